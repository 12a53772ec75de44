package com.belvidex.ffitness.library;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * A server answer read as JSON. A failed call, or an answer that can't be read, tells the member
 * that the server could not be reached.
 */
public abstract class JsonAnswer extends AsyncHttpResponseHandler {

	private final Context context;

	public JsonAnswer(Context context) {
		this.context = context;
	}

	protected abstract void onJson(JSONObject json) throws Exception;

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		try {
			onJson(new JSONObject(new String(response, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			onFailure(statusCode, headers, response, e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			LayoutUtilities.showNoCommunication(context);
		}
	}
}
