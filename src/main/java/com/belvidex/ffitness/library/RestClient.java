package com.belvidex.ffitness.library;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Locale;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * The app's one HTTP client for the gym's server. Authenticated calls set currentToken first; it is
 * sent as a bearer token.
 */
public class RestClient {

	public static String lang = "pt_PT";
	public static Locale myLocale = new Locale("pt", "PT");
	public static String currentToken = "";
	/** The server every call goes to; Constants.BASE_URL unless pointed elsewhere. */
	public static String server = Constants.BASE_URL;

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(final String url, final RequestParams params, final AsyncHttpResponseHandler responseHandler) {
		if (responseHandler instanceof JsonAnswer) {
			((JsonAnswer) responseHandler).call = new Runnable() {
				@Override
				public void run() {
					get(url, params, responseHandler);
				}
			};
		}
		client.addHeader("Authorization", "Bearer " + currentToken);
		client.get(server + url, params, responseHandler);
	}

	public static void postJson(final Context context, final String baseUrl, final String url, final HttpEntity entity, final AsyncHttpResponseHandler responseHandler) {
		if (responseHandler instanceof JsonAnswer) {
			((JsonAnswer) responseHandler).call = new Runnable() {
				@Override
				public void run() {
					postJson(context, baseUrl, url, entity, responseHandler);
				}
			};
		}
		client.addHeader("Authorization", "Bearer " + currentToken);
		client.post(context, baseUrl.replace(Constants.BASE_URL, server) + url, entity, "application/json", responseHandler);
	}
}
