/*
 * Fetches a list file through the API, stores the parsed result in PokemonRepository.allPokemon,
 * then notifies a FailureCallback on the UI thread. doInBackground builds a GET URL that carries
 * the file location as a query parameter, signs the method and URL into a code header, and reads
 * the body line by line. Only an HTTP 200 body is parsed; any other code or any exception leaves
 * allPokemon unchanged. onPostExecute then calls the listener with no result value.
 */
package com.melvevo.pokefind.network;

import android.content.Context;
import android.os.AsyncTask;

import com.melvevo.pokefind.callbacks.FailureCallback;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.HmacSigner;
import com.melvevo.pokefind.utils.PokemonRepository;
import com.melvevo.pokefind.utils.ServerResponseParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GenFileTask extends AsyncTask<Void, Void, Void> {

    FailureCallback listener;
    Context context;

    public GenFileTask(Context context, FailureCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection aHttpURLConnection = null;
        try {
            String url = ApiConfig.pokemonUrl() + "?genFile=https://s3.amazonaws.com/example-bucket/pokemons_short_gen2.txt";
            java.net.URL aUrl = new URL(url);

            aHttpURLConnection = (HttpURLConnection) aUrl.openConnection();
            aHttpURLConnection.setRequestMethod(ApiConfig.httpGet);
            // The signature covers httpGet, '+' and the exact URL opened, so any change to the URL
            // string has to happen before this line.
            aHttpURLConnection.addRequestProperty("code", HmacSigner.signHmac(ApiConfig.httpGet + "+" + url));
            int responseCode = aHttpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inStream = aHttpURLConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                if (inStream != null) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        // readLine drops the line breaks, so the parser receives the whole body as
                        // one joined string.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        // allPokemon is a shared static field; it is replaced only when parsing
                        // succeeds, and the write happens on this background thread.
                        PokemonRepository.allPokemon = ServerResponseParser.parsePokemons(this.context, sb.toString());
                    } catch (Exception e) {
                        // an unreadable response keeps the current list
                    }
                }
            }
        } catch (Exception e) {
            if (aHttpURLConnection != null) {
                aHttpURLConnection.disconnect();
            }
        } finally {
            // Runs on every path, so the connection is released after both success and failure.
            if (aHttpURLConnection != null) {
                aHttpURLConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void all) {
        deliverGenFile(all);
    }

    /**
     * Calls onFailure with no argument; nothing in the call tells the listener whether allPokemon
     * was replaced.
     */
    protected void deliverGenFile(Void result) {
        listener.onFailure();
    }

}
