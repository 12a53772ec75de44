package com.belvidex.ffitness.library;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

	private SharedPreferences prefs;

	public PreferencesHelper(Context context) {
		prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolAutomaticLogin() {
		return prefs.getBoolean("automaticLogin", true);
	}
}
