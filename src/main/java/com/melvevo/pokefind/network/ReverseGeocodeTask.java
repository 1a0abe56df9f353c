/*
 * Posts a coordinate pair to the gym endpoint and reports through a BooleanCallback whether the
 * server answered with an OK message. doInBackground signs the method and URL into a code header,
 * writes g_lat and g_lon as a fixed-length form body, and on HTTP 200 passes the joined body to
 * ServerResponseParser.isOkMessage. found starts false and changes only on that path, so a network
 * error, a non-200 code or an unreadable body all report false. The result is delivered on the UI
 * thread from onPostExecute.
 */
package com.melvevo.pokefind.network;

import android.content.Context;
import android.os.AsyncTask;

import com.melvevo.pokefind.callbacks.BooleanCallback;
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

public class ReverseGeocodeTask extends AsyncTask<Void, Void, Void> {

    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs those two steps
     * in that order.
     */
    boolean found;
    BooleanCallback listener;
    private String latitude;
    private String longitude;
    Context context;

    public ReverseGeocodeTask(Context context, BooleanCallback listener, String latitude, String longitude) {
        this.found = false;
        this.listener = listener;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection aHttpURLConnection = null;
        try {
            String url = ApiConfig.gymUrl();
            java.net.URL aUrl = new URL(url);

            aHttpURLConnection = (HttpURLConnection) aUrl.openConnection();
            aHttpURLConnection.setRequestMethod(ApiConfig.httpPost);
            aHttpURLConnection.addRequestProperty("code", HmacSigner.signHmac(ApiConfig.httpPost + "+" + url));

            // Example: latitude 10 and longitude 20 give g_lat=10&g_lon=20.
            String postParams = "g_lat=" + latitude + "&g_lon=" + this.longitude;
            aHttpURLConnection.setDoOutput(true);
            // Length and written bytes both come from getBytes(), so they agree as fixed-length
            // mode requires.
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
                        // isOkMessage judges the joined body; if it throws, found stays false.
                        this.found = ServerResponseParser.isOkMessage(sb.toString());
                    } catch (Exception e) {
                        // an unreadable response counts as not found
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
        deliverStatus(all);
    }

    /**
     * Always passes a value to the listener: false unless a 200 reply was judged OK.
     */
    protected void deliverStatus(Void result) {
        listener.onResult(found);
    }

}
