/*
 * Registers a user by posting the user name, email and a url value as a signed, URL-encoded form
 * to the user endpoint. doInBackground runs on a worker thread and keeps only the message text
 * that ServerResponseParser.extractMessage pulls from the reply. onPostExecute passes that text,
 * or null after any failure, to MessageListener.onMessage on the main thread.
 */
package com.melvevo.pokefind.network;

import android.os.AsyncTask;

import com.melvevo.pokefind.search.MessageListener;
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
import java.net.URLEncoder;

public class UserRegistrationTask extends AsyncTask<Void, Void, Void> {

    /**
     * Null until a 200 reply is parsed, so onMessage receives null for any exception or non-200
     * status.
     */
    private String result;
    private String user;
    private String email;
    /**
     * Shadowed inside doInBackground by the local URL object, which is why the body reads
     * this.url.
     */
    private String url;
    private MessageListener callback;

    public UserRegistrationTask(MessageListener callback, String user,
                                String email, String url) {
        this.callback = callback;
        this.user = user;
        this.email = email;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... params) {

        HttpURLConnection urlConnection = null;
        try {

            String u = ApiConfig.userUrl();

            URL url = new URL(u);
            urlConnection = (HttpURLConnection) url.openConnection();

            try {

                urlConnection.setRequestMethod(ApiConfig.httpPost);
                // The "code" header holds signHmac over the method name, "+" and the user URL.
                urlConnection
                        .addRequestProperty(
                                "code",
                                HmacSigner.signHmac(ApiConfig.httpPost + "+"
                                        + u));
                String body = "user=" + URLEncoder.encode(String.valueOf(user), "UTF-8")
                        + "&email=" + URLEncoder.encode(String.valueOf(email), "UTF-8")
                        + "&url=" + URLEncoder.encode(String.valueOf(this.url), "UTF-8");

                urlConnection.setDoOutput(true);
                // Length is taken from the encoded body, the same bytes written below.
                urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
                urlConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                OutputStream out = new BufferedOutputStream(
                        urlConnection.getOutputStream());
                out.write(body.getBytes());
                out.flush();
                out.close();
                // Returns with result still null when the status is not 200.
                if (urlConnection.getResponseCode() != 200) {
                    return null;
                }

                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in, "UTF-8"));
                if (in != null) {
                    String line;
                    StringBuilder builder = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    String result = builder.toString();
                    // The local result shadows the field, so this.result is needed to keep the
                    // message for onPostExecute.
                    this.result = ServerResponseParser.extractMessage(result);
                }

            } catch (Exception e) {
                return null;
            }

        } catch (Exception e) {
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    protected void onPostExecute(Void v) {
        // Runs on the main thread once doInBackground returns, including after its early returns.
        callback.onMessage(result);
    }

}
