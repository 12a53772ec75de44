package com.belvidex.ffitness.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class LayoutUtilities {

	public static int emojiIndisponivel = 0;
	public static int languageProduction = 0;

	public static int dp2px(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Puts the drawable, size px square, at the left of the text. */
	public static void setLeftDrawable(Context context, TextView textView, int drawableRes, int size) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
		drawable.setBounds(0, 0, size, size);
		textView.setCompoundDrawables(drawable, null, null, null);
	}
}
