/*
 * Sends the device's latitude and longitude as a signed form POST to the pokestop endpoint and
 * reports whether the server answered with an OK message. The constructor only stores inputs;
 * AsyncTask runs doInBackground on a worker thread, which sets the succeeded flag, then
 * onPostExecute hands that flag to the BooleanCallback on the main thread. Any failure leaves the
 * flag false.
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

public class PokestopQueryTask extends AsyncTask<Void, Void, Void> {

	Context context;

	BooleanCallback callback;

	/**
	 * Written only in doInBackground and read only in onPostExecute; stays false unless a 200
	 * reply is read and parsed.
	 */
	boolean succeeded = false;

	private String latitude;
	private String longitude;

	public PokestopQueryTask(Context context, BooleanCallback callback,
			String latitude, String longitude) {

		this.callback = callback;
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpURLConnection urlConnection = null;
		try {

			String u = ApiConfig.pokestopUrl();

			URL url = new URL(u);
			urlConnection = (HttpURLConnection) url.openConnection();

			try {

				urlConnection.setRequestMethod(ApiConfig.httpPost);
				// The "code" header carries whatever HmacSigner.signHmac returns for the method
				// name, a plus sign and the full endpoint URL, so the method and URL used here
				// must match what is signed.
				urlConnection
						.addRequestProperty(
								"code",
								HmacSigner.signHmac(ApiConfig.httpPost + "+"
										+ u));
				String body = "ps_lat=" + latitude + "&ps_lon=" + longitude;

				urlConnection.setDoOutput(true);
				// The fixed length must equal the bytes written below, and both come from
				// body.getBytes(), e.g. "ps_lat=1.5&ps_lon=2.5" is 21 bytes.
				urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = new BufferedOutputStream(
						urlConnection.getOutputStream());
				out.write(body.getBytes());
				out.flush();
				out.close();
				// Any non-200 status ends the task here, so the callback gets false.
				if (urlConnection.getResponseCode() != 200) {
					return null;
				}

				InputStream in = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in, "UTF-8"));
				if (in != null) {
					String line;
					StringBuilder builder = new StringBuilder();
					// readLine strips line breaks, so a reply of "a\nb" is parsed as "ab".
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					String result = builder.toString();
					succeeded = ServerResponseParser.isOkMessage(result);
				}

			} catch (Exception e) {
				return null;
			}

		} catch (Exception e) {
			return null;
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;
	}

	protected void onPostExecute(Void v) {
		callback.onResult(succeeded);
	}
}
