package com.belvidex.ffitness.library;

import android.content.Context;
import android.widget.MediaController;

/** The full-screen video's play controls. */
public class MyMediaController extends MediaController {

	public MyMediaController(Context context) {
		super(context);
	}
}
