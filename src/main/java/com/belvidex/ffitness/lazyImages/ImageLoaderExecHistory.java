package com.belvidex.ffitness.lazyImages;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Loads an exercise's image into a view, with a drawable while it loads or when it can't. */
public class ImageLoaderExecHistory {

	public ImageLoaderExecHistory(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView, int fallback) {
		Picasso.get().load(url).placeholder(fallback).error(fallback).into(imageView);
	}
}
