package com.belvidex.LayoutRes;

import android.graphics.Bitmap;

/** A button that a swiped row reveals: its colour, its icon and what a tap on it does. */
public interface SwipeControllerButtonHandler {

	int getColor();

	Bitmap getIcon();

	void onButtonClick(int position);
}
