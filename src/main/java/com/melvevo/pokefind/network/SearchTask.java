/*
 * Searches around a coordinate for up to three kinds of result and returns them through a
 * ResultsCallback. The constructor starts all three lists empty. doInBackground builds a form body
 * with fixed paging (skip 0, limit 50, distance 5), adds a flag for each requested kind and an
 * optional pokemonId, signs the POST, and reads the reply only on HTTP 200.
 * ServerResponseParser.parseLocations returns a list of lists that replaces the empty ones only
 * when it holds exactly three entries, so on any failure the listener receives three empty lists.
 */
package com.melvevo.pokefind.network;

import android.content.Context;
import android.os.AsyncTask;

import com.melvevo.pokefind.callbacks.ResultsCallback;
import com.melvevo.pokefind.items.ContactInfo;
import com.melvevo.pokefind.items.ItemDetails;
import com.melvevo.pokefind.items.ListingDetails;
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

public class SearchTask extends AsyncTask<Void, Void, Void> {

    ResultsCallback listener;
    Context context;
    private String latitude;
    private String longitude;
    private String pokemonId;
    /**
     * Each flag adds its parameter only when true; false is never sent, so the server sees the
     * parameter as absent.
     */
    private boolean includeGyms;
    private boolean includePokemon;
    private boolean includePokestops;
    /**
     * Start empty in the constructor, so a failed request delivers empty lists, not null.
     */
    private ArrayList<ListingDetails> pokemons;
    private ArrayList<ItemDetails> gyms;
    private ArrayList<ContactInfo> pokestops;

    /**
     * The boolean arguments come in the order gym, pokemons, pokestops and are stored in that
     * order.
     */
    public SearchTask(Context context, ResultsCallback listener, String id, String latitude, String longitude, boolean gym, boolean pokemons, boolean pokestops) {
        this.pokemons = new ArrayList<>();
        this.gyms = new ArrayList<>();
        this.pokestops = new ArrayList<>();
        this.listener = listener;
        this.context = context;
        this.pokemonId = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.includeGyms = gym;
        this.includePokemon = pokemons;
        this.includePokestops = pokestops;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection aHttpURLConnection = null;
        try {
            String url = ApiConfig.locationRadiusUrl();
            java.net.URL aUrl = new URL(url);

            aHttpURLConnection = (HttpURLConnection) aUrl.openConnection();
            aHttpURLConnection.setRequestMethod(ApiConfig.httpPost);
            aHttpURLConnection.addRequestProperty("code", HmacSigner.signHmac(ApiConfig.httpPost + "+" + url));

            // Example: lat 1, lon 2, only pokemons requested and id 25 give
            // lat=1&lon=2&skip=0&limit=50&distance=5&isPokemon=true&pokemonId=25.
            String postParams = "lat=" + latitude;
            postParams += "&lon=" + longitude;
            postParams += "&skip=" + 0;
            postParams += "&limit=" + 50;
            postParams += "&distance=" + 5;

            if (includeGyms) {
                postParams += "&isGym=" + includeGyms;
            }
            if (includePokemon) {
                postParams += "&isPokemon=" + includePokemon;
            }
            if (includePokestops) {
                postParams += "&isPokestop=" + includePokestops;
            }
            // A null id leaves the parameter out; an empty string would still send pokemonId=.
            if (pokemonId != null) {
                postParams += "&pokemonId=" + pokemonId;
            }
            aHttpURLConnection.setDoOutput(true);
            // Length and written bytes both come from getBytes(), so they agree as fixed-length
            // streaming requires.
            aHttpURLConnection.setFixedLengthStreamingMode(postParams.getBytes().length);
            aHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream outputStream = new BufferedOutputStream(aHttpURLConnection.getOutputStream());
            outputStream.write(postParams.getBytes());
            outputStream.flush();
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
                        // The raw ArrayList type is not checked here; the assignments below depend
                        // on the parser putting the matching element type in each slot.
                        ArrayList<ArrayList> lists = ServerResponseParser.parseLocations(sb.toString());
                        // The parser orders its lists pokemons, pokestops, gyms, which differs
                        // from the callback's argument order. Any size other than 3 keeps the
                        // empty lists.
                        if (lists != null && lists.size() == 3) {
                            pokemons = lists.get(0);
                            pokestops = lists.get(1);
                            gyms = lists.get(2);
                        }
                    } catch (Exception e) {
                        // an unreadable response keeps the empty results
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
        deliverResults(all);
    }

    /**
     * Arguments go out as pokemons, gyms, pokestops, matching the callback's parameter order
     * rather than the parser's list order.
     */
    protected void deliverResults(Void result) {
        listener.onResults(pokemons, gyms, pokestops);
    }
}
