package com.belvidex.ffitness.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvidex.ffitness.MediaFullScreen;
import com.belvidex.ffitness.R;
import com.squareup.picasso.Picasso;

public class LayoutUtilities {

	public static int emojiIndisponivel = 0;
	public static int languageProduction = 0;

	/** The text with each \\uXXXX escape (as the server and push messages send it) turned into its character. */
	public static String decodeFromNonLossyAscii(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder decoded = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (text.startsWith("\\u", i) && i + 6 <= text.length()) {
				try {
					decoded.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				} catch (NumberFormatException e) {
					// not an escape: kept as it is
				}
			}
			decoded.append(text.charAt(i));
		}
		return decoded.toString();
	}

	public static int dp2px(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** Puts the drawable, size px square, at the left of the text. */
	public static void setLeftDrawable(Context context, TextView textView, int drawableRes, int size) {
		Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
		drawable.setBounds(0, 0, size, size);
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * The exercise's image, specification and agonist muscle; with videoOptions ({thumbnail url,
	 * video page}) also the video's thumbnail, which opens the page in full screen.
	 */
	public static void showExerciseInfoDialog(final Activity activity, String tag, Bitmap image, final String[] videoOptions, String especificacao, String musculo) {
		View view = View.inflate(activity, R.layout.exercise_data_dialog, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageViewExercise);
		if (image != null) {
			imageView.setImageBitmap(image);
		} else {
			imageView.setImageResource(R.drawable.no_exercise);
		}
		imageView.setTag(tag);
		((TextView) view.findViewById(R.id.textViewEspecificacao)).setText(especificacao);
		TextView textViewMusculo = (TextView) view.findViewById(R.id.textViewMusculo);
		textViewMusculo.setText(musculo);
		textViewMusculo.setVisibility(musculo == null ? View.GONE : View.VISIBLE);
		ImageView video = (ImageView) view.findViewById(R.id.imageViewVideo);
		if (videoOptions != null) {
			video.setVisibility(View.VISIBLE);
			Picasso.get().load(videoOptions[0].replace(Constants.BASE_URL, RestClient.server)).placeholder(R.drawable.no_exercise).into(video);
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent fullScreen = new Intent(activity, MediaFullScreen.class);
					fullScreen.putExtra("webViewDirectLink", videoOptions[1]);
					activity.startActivity(fullScreen);
				}
			});
		}
		new AlertDialog.Builder(activity).setView(view).setPositiveButton("Ok", null).show();
	}

	/** Tells the member that the server could not be reached. */
	public static void showNoCommunication(Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.no_comunication).setMessage(R.string.no_comunication_message)
				.setPositiveButton("Ok", null).show();
	}

	/** Tells a member who is not (or no longer) a client that he can't record training data. */
	public static void showNotClientMessage(Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.atention).setMessage(R.string.not_client_message)
				.setPositiveButton("Ok", null).show();
	}
}
