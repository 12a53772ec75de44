package com.belvidex.ffitness.library;

import android.app.Activity;
import android.app.AlertDialog;

import com.belvidex.ffitness.R;

/** Tells the member that this version of the app is too old for the gym's server. */
public class UpdateUtilities {

	private Activity activity;

	public UpdateUtilities(Activity activity) {
		this.activity = activity;
	}

	public void showUpdateMessage() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.atention)
				.setMessage(R.string.update_message)
				.setCancelable(false)
				.setPositiveButton("Ok", null)
				.show();
	}
}
