/*
 * Posts a location query with paging and distance to the trade radius endpoint and hands the
 * parsed Trade list to a PokemonListCallback on the UI thread. doInBackground signs the POST
 * method and URL into a code header, writes the form body in fixed-length mode, and parses the
 * reply only on HTTP 200. pokemons stays null unless parsing succeeds, so after a network error, a
 * non-200 code or an unreadable body the listener receives null.
 */
package com.melvevo.pokefind.network;

import android.os.AsyncTask;

import com.melvevo.pokefind.callbacks.PokemonListCallback;
import com.melvevo.pokefind.items.Trade;
import com.melvevo.pokefind.utils.ApiConfig;
import com.melvevo.pokefind.utils.HmacSigner;
import com.melvevo.pokefind.utils.ServerResponseParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class NearbySearchTask extends AsyncTask<Void, Void, Void> {

    private PokemonListCallback listener;
    /**
     * The coordinates are already strings and go into the form body as given, with no URL
     * encoding.
     */
    private String latitude;
    private String longitude;
    /**
     * skip, limit and distance are written into the body verbatim; the task checks no ranges.
     */
    private int skip;
    private int limit;
    private int distance;
    /**
     * Null until a 200 response parses; deliverNearby reads it after doInBackground has finished.
     */
    private ArrayList<Trade> pokemons;

    public NearbySearchTask(PokemonListCallback listener, String latitude, String longitude, int skip, int limit, int distance) {
        this.listener = listener;
        this.latitude = latitude;
        this.longitude = longitude;
        this.skip = skip;
        this.limit = limit;
        this.distance = distance;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection aHttpURLConnection = null;
        try {
            String url = ApiConfig.tradeUrl() + "/radius";
            java.net.URL aUrl = new URL(url);

            aHttpURLConnection = (HttpURLConnection) aUrl.openConnection();
            aHttpURLConnection.setRequestMethod(ApiConfig.httpPost);
            aHttpURLConnection.addRequestProperty("code", HmacSigner.signHmac(ApiConfig.httpPost + "+" + url));

            // Example: lat 1.5, lon 2.5, skip 0, limit 20, distance 5 give
            // lat=1.5&lon=2.5&skip=0&limit=20&distance=5.
            String postParams = "lat=" + latitude + "&lon=" + longitude + "&skip=" + this.skip + "&limit=" + this.limit + "&distance=" + this.distance;
            aHttpURLConnection.setDoOutput(true);
            // The declared length comes from the same getBytes() conversion that writes the body
            // below, so the two byte counts match, as fixed-length streaming requires.
            aHttpURLConnection.setFixedLengthStreamingMode(postParams.getBytes().length);
            aHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream outputStream = new BufferedOutputStream(aHttpURLConnection.getOutputStream());
            outputStream.write(postParams.getBytes());
            outputStream.flush();
            // Closing finishes sending the body; getResponseCode below then waits for the server's
            // reply.
            outputStream.close();

            int responseCode = aHttpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inStream = aHttpURLConnection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                if (inStream != null) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        // If the parser throws, pokemons keeps its null value.
                        this.pokemons = ServerResponseParser.parseTrades(sb.toString());
                    } catch (Exception e) {
                        // an unreadable response leaves the list unset
                    }
                }
            }
        } catch (Exception e) {
            if (aHttpURLConnection != null) {
                aHttpURLConnection.disconnect();
            }
        } finally {
            if (aHttpURLConnection != null) {
                aHttpURLConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void all) {
        deliverNearby(all);
    }

    /**
     * Runs on the UI thread through onPostExecute and passes the list field as it stands.
     */
    protected void deliverNearby(Void result) {
        listener.onPokemonList(pokemons);
    }
}
