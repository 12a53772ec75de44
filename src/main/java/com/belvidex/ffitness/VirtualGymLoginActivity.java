package com.belvidex.ffitness;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;

/**
 * The login form: keeps the username and password where the launcher's loginUser() reads them,
 * then logs in through that same request and its answers.
 */
public class VirtualGymLoginActivity extends VirtualGymMainLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText username = (EditText) findViewById(R.id.editTextUsername);
		final EditText password = (EditText) findViewById(R.id.editTextPassword);
		findViewById(R.id.buttonEnter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).edit()
						.putString("username", username.getText().toString())
						.putString("password", password.getText().toString()).commit();
				try {
					loginUser();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
