package com.belvidex.ffitness.library.tokenObserver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Asks the server for a new access token with the member's stored credentials, keeps it as pref
 * accessToken and tells the screens waiting for it. maxRequest counts the tries since the login.
 */
public class AccessTokenUtilities implements Subject {

	public static int maxRequest = 0;
	private static final int MAX_REQUESTS = 3;
	private static AccessTokenUtilities instance;
	private List<TokenObserver> observers = new ArrayList<TokenObserver>();

	public static AccessTokenUtilities getInstance() {
		if (instance == null) {
			instance = new AccessTokenUtilities();
		}
		return instance;
	}

	@Override
	public void registerObserver(TokenObserver o) {
		if (!observers.contains(o)) {
			observers.add(o);
		}
	}

	private void notifyObservers(Integer res) {
		List<TokenObserver> waiting = new ArrayList<TokenObserver>(observers);
		observers.clear();
		for (TokenObserver o : waiting) {
			o.onTokenChange(res);
		}
	}

	public void generateAccessToken(Activity activity, Context context, final ProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (maxRequest >= MAX_REQUESTS) {
			notifyObservers(0);
			return;
		}
		maxRequest++;
		final SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("username", prefs.getString("username", ""));
			jsonParams.put("password", prefs.getString("password", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RestClient.currentToken = "";
		RestClient.postJson(context, Constants.BASE_URL, ConstantsNew.GENERATE_ACCESS_TOKEN,
				new StringEntity(jsonParams.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					if (json.has("token")) {
						prefs.edit().putString("accessToken", json.getString("token")).commit();
						RestClient.currentToken = json.getString("token");
						notifyObservers(1);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				notifyObservers(0);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				notifyObservers(0);
			}
		});
	}
}
