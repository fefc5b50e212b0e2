// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import java.util.List;

/** Pie slices, one per entry, in the colours in order; the slice space is kept only. */
public class PieDataSet extends DataSet {
	private float mSliceSpace = 0f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setSliceSpace(float space) {
		mSliceSpace = space;
	}
}
