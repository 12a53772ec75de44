package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (the push service can't be had here): it only keeps the
 * application context for the push client.
 */
public class FirebaseApp {

	private static Context context;

	public static FirebaseApp initializeApp(Context c) {
		context = c.getApplicationContext();
		return new FirebaseApp();
	}

	public static Context getContext() {
		return context;
	}
}
