package com.belvidex.ffitness.library;

import android.app.Activity;

import com.belvidex.ffitness.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.ffitness.library.tokenObserver.TokenObserver;
import com.belvidex.ffitness.navigationdrawer.MainActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * A server answer read as JSON. A body "status" outside 200–299 means the access token was
 * refused: a new one is asked for and RestClient makes the same call again, or the member is
 * logged out when none can be had. A failed call, or an answer that can't be read, tells the
 * member that the server could not be reached.
 */
public abstract class JsonAnswer extends AsyncHttpResponseHandler implements TokenObserver {

	private final Activity activity;
	/** Makes this answer's call again; set by RestClient. */
	Runnable call;

	public JsonAnswer(Activity activity) {
		this.activity = activity;
	}

	protected abstract void onJson(JSONObject json) throws Exception;

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		try {
			JSONObject json = new JSONObject(new String(response, "UTF-8"));
			if (json.has("status") && (json.getInt("status") < 200 || json.getInt("status") > 299)) {
				AccessTokenUtilities.getInstance().registerObserver(this);
				AccessTokenUtilities.getInstance().generateAccessToken(activity, activity, null);
				return;
			}
			onJson(json);
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(statusCode, headers, response, e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
		LayoutUtilities.showNoCommunication(activity);
	}

	@Override
	public void onTokenChange(Integer res) {
		if (res == 1) {
			call.run();
		} else {
			MainActivity.logout(activity);
		}
	}
}
