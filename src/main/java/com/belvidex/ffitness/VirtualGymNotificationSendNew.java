/*
 * Checks that the reply isn't blank, then posts it as JSON with the member number and the staff
 * member and subject ids taken from the intent's extras. The subject shown as the title is decoded
 * with decodeFromNonLossyAscii. A successful answer sets the result and closes the screen. Any
 * other answer shows a message and leaves the text in place for another try.
 */
package com.belvidex.ffitness;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvidex.ffitness.library.Constants;
import com.belvidex.ffitness.library.ConstantsNew;
import com.belvidex.ffitness.library.JsonAnswer;
import com.belvidex.ffitness.library.LayoutUtilities;
import com.belvidex.ffitness.library.RestClient;

import org.json.JSONObject;

import cz.msebera.android.httpclient.entity.StringEntity;

/** Writes a reply in a thread to its staff member; answers 1001 once it is sent. */
public class VirtualGymNotificationSendNew extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_notification);
		final Bundle extras = getIntent().getExtras();
		getSupportActionBar().setTitle(LayoutUtilities.decodeFromNonLossyAscii(extras.getString("assunto")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((TextView) findViewById(R.id.textViewTo)).setText(extras.getString("clientManager"));
		final EditText message = (EditText) findViewById(R.id.editTextMessage);
		findViewById(R.id.buttonSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A message of only spaces counts as empty: it shows notification_4 and nothing is
				// sent.
				if (message.getText().toString().trim().length() == 0) {
					showMessage(getString(R.string.notification_4));
					return;
				}
				SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
				try {
					// The clientManagerNum extra is sent as numFuncionario.
					JSONObject jsonParams = new JSONObject().put("numSocio", prefs.getString("numSocio", ""))
							.put("numFuncionario", extras.getString("clientManagerNum"))
							.put("fk_idFuncionarioMensagensAssunto", extras.getString("fk_idFuncionarioMensagensAssunto"))
							.put("mensagem", message.getText().toString());
					RestClient.currentToken = prefs.getString("accessToken", "accessToken");
					RestClient.postJson(VirtualGymNotificationSendNew.this, Constants.BASE_URL, Constants.URL_POST_SEND_NOTIFICATION,
							new StringEntity(jsonParams.toString(), "UTF-8"), new JsonAnswer(VirtualGymNotificationSendNew.this) {
						@Override
						protected void onJson(JSONObject json) {
							if (json.optInt("successSendNotification") == 1) {
								setResult(ConstantsNew.SEND_NOTIFICATION_REQUEST_SUCCESS);
								finish();
							} else {
								// The server's own message is shown when the answer has one, and
								// notification_3 otherwise.
								showMessage(json.optString("message", getString(R.string.notification_3)));
							}
						}
					});
				} catch (Exception e) {
					// If building the JSON or the entity throws, the error is only printed and
					// nothing is sent.
					e.printStackTrace();
				}
			}
		});
	}

	private void showMessage(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", null).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button only closes the screen, with no result set.
		finish();
		return true;
	}
}
