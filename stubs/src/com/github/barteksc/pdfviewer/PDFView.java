package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * Stand-in for a PDF viewer (a renderer, not to be had here): it takes the file as the real view
 * does and shows its name instead of its pages.
 */
public class PDFView extends View {

	private File file;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (file != null) {
			paint.setColor(Color.BLACK);
			paint.setTextSize(getResources().getDisplayMetrics().density * 16);
			canvas.drawText("PDF: " + file.getName(), 20, getHeight() / 2f, paint);
		}
	}

	public class Configurator {

		private final File file;

		Configurator(File file) {
			this.file = file;
		}

		public void load() {
			PDFView.this.file = file;
			invalidate();
		}
	}
}
