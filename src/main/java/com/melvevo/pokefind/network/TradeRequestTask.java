/*
 * Sends a trade request as a signed form POST: trade id, both pokemon ids, both cp values and both
 * user ids. doInBackground runs on a worker thread and stores ServerResponseParser.isNoError of
 * the reply in accepted. onPostExecute then reports one boolean to ToggleListener.onEnabledChanged
 * on the main thread, with false for any failure.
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

public class TradeRequestTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Null until a 200 reply is parsed; any exception or other status leaves it null.
	 */
	private Boolean accepted;
	private String tradeId;
	private String pokemonId;
	private String cp;
	private String pokemonExchId;
	private String cpExch;
	private String userId;
	private String userExchId;

	private ToggleListener callback;

	public TradeRequestTask(ToggleListener callback, String tradeId,
			String pokemonId, String cp, String pokemonExchId, String cpExch,
			String userId, String userExchId) {

		this.callback = callback;
		this.tradeId = tradeId;
		this.pokemonId = pokemonId;
		this.cp = cp;
		this.pokemonExchId = pokemonExchId;
		this.cpExch = cpExch;
		this.userId = userId;
		this.userExchId = userExchId;
	}

	@Override
	protected Void doInBackground(Void... params) {

		HttpURLConnection urlConnection = null;
		try {

			String u = ApiConfig.tradeUrl();

			URL url = new URL(u);
			urlConnection = (HttpURLConnection) url.openConnection();

			try {

				urlConnection.setRequestMethod(ApiConfig.httpPost);
				// The header value comes from signHmac over the method, a plus sign and the trade
				// URL, so both must stay the same strings used for the connection.
				urlConnection
						.addRequestProperty(
								"code",
								HmacSigner.signHmac(ApiConfig.httpPost + "+"
										+ u));
				// Values are concatenated without encoding, so each must already be form-safe,
				// e.g. "tradeId=7&pokemonId=25&cp=300&...&userExchId=9".
				String body = "tradeId=" + tradeId + "&pokemonId=" + pokemonId
						+ "&cp=" + cp + "&pokemonExchId=" + pokemonExchId
						+ "&cpExch=" + cpExch + "&userId=" + userId
						+ "&userExchId=" + userExchId;

				urlConnection.setDoOutput(true);
				// The declared length comes from the same getBytes() call pattern as the write, so
				// they agree.
				urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				OutputStream out = new BufferedOutputStream(
						urlConnection.getOutputStream());
				out.write(body.getBytes());
				out.flush();
				out.close();
				// Non-200 statuses skip the read, leaving accepted null.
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
					// The reply is read with line breaks removed, so it is parsed as one joined
					// string.
					accepted = ServerResponseParser.isNoError(result);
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
		// no result is set when the request failed
		callback.onEnabledChanged(accepted != null && accepted);
	}
}
