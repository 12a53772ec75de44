/*
 * Registers a new client: the four text fields are sent as a JSON body to REGIST_URL with no
 * access token. A successRegistClient of 1 shows a toast and closes the screen. Any other value
 * shows the server's message, or a generic one, in a dialog. An unreadable answer or a failed call
 * also ends in a dialog.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.RestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/** Registers a new client with the gym; he can then log in. */
public class VirtualGymRegistActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		findViewById(R.id.buttonRegistClient).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A JSONException while building the body is only logged, and the member sees
					// nothing.
					registClient();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	private void registClient() throws JSONException {
		JSONObject jsonParams = new JSONObject();
		jsonParams.put("nome", text(R.id.editTextName));
		jsonParams.put("email", text(R.id.editTextEmail));
		jsonParams.put("username", text(R.id.editTextUsername));
		jsonParams.put("password", text(R.id.editTextPassword));
		// The shared token is cleared so that no earlier member's token goes with this request.
		RestClient.currentToken = "";
		// A plain AsyncHttpResponseHandler is used rather than JsonAnswer, so a "status" field in
		// the answer never starts a token renewal here.
		RestClient.postJson(this, Constants.BASE_URL, Constants.REGIST_URL, new StringEntity(jsonParams.toString(), "UTF-8"), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject json = new JSONObject(new String(response, "UTF-8"));
					// getInt throws when the field is missing, and that ends in the generic
					// failure message below.
					if (json.getInt("successRegistClient") == 1) {
						Toast.makeText(getBaseContext(), R.string.regist_done, Toast.LENGTH_LONG).show();
						finish();
					} else {
						// optString falls back to the generic failure text when the answer has no
						// message.
						showMessage(json.optString("message", getString(R.string.regist_failed)));
					}
				} catch (Exception e) {
					showMessage(getString(R.string.regist_failed));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				// This fires when the call itself fails, which is told apart from an answer that
				// can't be read.
				showMessage(getString(R.string.no_comunication_message));
			}
		});
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.regist_button).setMessage(message).setPositiveButton("Ok", null).show();
	}
}
