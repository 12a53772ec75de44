package com.belvidex.ffitness;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host as a device behaves: a spinner's new selection reaches its listener after the spinner
 * lays out the selected view (Robolectric's own shadow calls the listener at once, with no view).
 */
@Implements(AbsSpinner.class)
public class ShadowSpinnerAsOnDevice extends org.robolectric.shadows.ShadowAbsSpinner {

	@RealObject
	private AbsSpinner realSpinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		reflector(SpinnerReflector.class, realSpinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
