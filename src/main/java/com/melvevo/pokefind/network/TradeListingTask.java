/*
 * Posts a trade listing: the offered pokemon, the user, its cp, up to three wanted pokemon and the
 * listing location. Each value is URL-encoded into a signed form POST on a worker thread, and the
 * reply is checked with ServerResponseParser.isNoError. The result sits in accepted until
 * onPostExecute, on the main thread, turns it into one boolean for
 * ToggleListener.onEnabledChanged.
 */
package com.melvevo.pokefind.network;

import android.os.AsyncTask;

import com.melvevo.pokefind.search.ToggleListener;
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

public class TradeListingTask extends AsyncTask<Void, Void, Void> {

	private String pokemonTNum;
	private String userT;
	private String cp;
	private String pokemonE1Num;
	/**
	 * Boxed so it stays null until a reply has been parsed, separating "no answer" from a parsed
	 * false.
	 */
	private Boolean accepted;
	private String pokemonE2Num;
	private String pokemonE3Num;
	private String longitude;
	private String latitude;

	private ToggleListener callback;

	public TradeListingTask(ToggleListener callback, String pokemonTNum,
			String userT, String cp, String pokemonE1Num, String pokemonE2Num,
			String pokemonE3Num, String latitude, String longitude) {

		this.callback = callback;
		this.pokemonTNum = pokemonTNum;
		this.userT = userT;
		this.cp = cp;
		this.pokemonE1Num = pokemonE1Num;
		this.pokemonE2Num = pokemonE2Num;
		this.pokemonE3Num = pokemonE3Num;
		this.latitude = latitude;
		this.longitude = longitude;
		this.userT = userT;
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpURLConnection urlConnection = null;
		try {

			String u = ApiConfig.tradeListingUrl();

			URL url = new URL(u);
			urlConnection = (HttpURLConnection) url.openConnection();

			try {

				urlConnection.setRequestMethod(ApiConfig.httpPost);
				// The "code" header is signHmac over the method name, "+" and the listing URL.
				urlConnection
						.addRequestProperty(
								"code",
								HmacSigner.signHmac(ApiConfig.httpPost + "+"
										+ u));
				// Field order: offered pokemon, user, cp, first wanted pokemon, optional second
				// and third, then longitude before latitude. Each value is form-encoded.
				String body = "pokemon_t_num=" + URLEncoder.encode(pokemonTNum, "UTF-8") + "&user_t="
						+ URLEncoder.encode(userT, "UTF-8") + "&cp=" + URLEncoder.encode(cp, "UTF-8")
						+ "&pokemon_e1_num=" + URLEncoder.encode(pokemonE1Num, "UTF-8");
				// An empty second or third wanted pokemon drops that field entirely, e.g. e2 ""
				// and e3 "25" send only pokemon_e3_num=25 after pokemon_e1_num.
				if (!pokemonE2Num.equals("")) {
					body += "&pokemon_e2_num=" + URLEncoder.encode(pokemonE2Num, "UTF-8");
				}
				if (!pokemonE3Num.equals("")) {
					body += "&pokemon_e3_num=" + URLEncoder.encode(pokemonE3Num, "UTF-8");
				}
				// URLEncoder form-encodes the coordinates too, e.g. a space becomes "+" and a
				// comma becomes "%2C".
				body += "&t_lon=" + URLEncoder.encode(longitude, "UTF-8") + "&t_lat=" + URLEncoder.encode(latitude, "UTF-8");

				urlConnection.setDoOutput(true);
				// The fixed length counts the already-encoded body, which is what is written
				// below.
				urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = new BufferedOutputStream(
						urlConnection.getOutputStream());
				out.write(body.getBytes());
				out.flush();
				out.close();
				// A non-200 status returns with accepted still null.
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
					// Only reached after a 200 reply has been read in full; line breaks in it are
					// dropped.
					accepted = ServerResponseParser.isNoError(result);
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
		// no result is set when the request failed
		callback.onEnabledChanged(accepted != null && accepted);
	}
}
