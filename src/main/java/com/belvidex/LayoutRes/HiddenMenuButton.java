package com.belvidex.LayoutRes;

import android.graphics.Bitmap;

/** A hidden row button of a given colour, icon and type; subclasses say what a tap does. */
public abstract class HiddenMenuButton implements SwipeControllerButtonHandler {

	private final int color;
	private final Bitmap icon;
	private final int type;

	public HiddenMenuButton(Integer color, Bitmap icon, Integer type) {
		this.color = color;
		this.icon = icon;
		this.type = type;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public Bitmap getIcon() {
		return icon;
	}

	public int getType() {
		return type;
	}
}
