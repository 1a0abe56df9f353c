/*
 * Posts a sighting of a pokemon to the co-location endpoint as a signed form: latitude, longitude,
 * time of day and pokemon id. doInBackground sends it on a worker thread and sets the succeeded
 * flag from ServerResponseParser.isOkMessage. onPostExecute then gives that flag to the
 * BooleanCallback on the main thread. Any exception or non-200 status leaves the flag false.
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

public class ReportLocationTask extends AsyncTask<Void, Void, Void> {

	Context context;

	BooleanCallback callback;

	/**
	 * Set only after a 200 reply is read, so false covers every failure path.
	 */
	boolean succeeded = false;

	private String latitude;
	private String longitude;
	private String timeOfDay;
	private String pokemonId;

	public ReportLocationTask(Context context, BooleanCallback callback,
			String latitude, String longitude, String timeOfDay, String pokemonId) {

		this.callback = callback;
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timeOfDay = timeOfDay;
		this.pokemonId = pokemonId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpURLConnection urlConnection = null;
		try {

			String u = ApiConfig.coLocationUrl();

			URL url = new URL(u);
			urlConnection = (HttpURLConnection) url.openConnection();

			try {

				urlConnection.setRequestMethod(ApiConfig.httpPost);
				// The header value is signHmac of the method, "+" and the endpoint URL; the same
				// URL string is both opened and signed.
				urlConnection
						.addRequestProperty(
								"code",
								HmacSigner.signHmac(ApiConfig.httpPost + "+"
										+ u));
				// Values go in as passed, with no encoding, so callers must pass form-safe text,
				// e.g. "l_lat=1&l_lon=2&l_time_of_day=night&p_id=25".
				String body = "l_lat=" + latitude + "&l_lon=" + longitude
						+ "&l_time_of_day=" + timeOfDay + "&p_id=" + pokemonId;

				urlConnection.setDoOutput(true);
				// The streamed length is the byte count of the same body written below.
				urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = new BufferedOutputStream(
						urlConnection.getOutputStream());
				out.write(body.getBytes());
				out.flush();
				out.close();
				// A non-200 status returns before reading, keeping succeeded false.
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
					// Line breaks were dropped while reading, so the parser sees the reply as one
					// line.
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
		// Runs on the main thread after doInBackground, including after its early returns.
		callback.onResult(succeeded);
	}
}
