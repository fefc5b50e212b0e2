// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

/** A bar; a stacked one keeps its segments and its value is their sum. */
public class BarEntry extends Entry {
	private final float[] mVals;

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
		mVals = null;
	}

	public BarEntry(float[] vals, int xIndex) {
		super(sum(vals), xIndex);
		mVals = vals;
	}

	/** The segments of a stacked bar, or null. */
	public float[] getVals() {
		return mVals;
	}

	private static float sum(float[] vals) {
		float s = 0;
		for (float v : vals)
			s += v;
		return s;
	}
}
