// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/** What the legend and the axes share: whether they are shown, and their typeface (kept only). */
public abstract class ComponentBase {
	private boolean mEnabled = true;
	private Typeface mTypeface = null;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setTypeface(Typeface tf) {
		mTypeface = tf;
	}
}
