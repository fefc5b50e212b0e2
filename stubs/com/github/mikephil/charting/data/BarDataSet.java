// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import java.util.List;

/** Bars: an unstacked bar takes the colour of its index, a stacked bar's segments the colours in order. */
public class BarDataSet extends BarLineScatterCandleDataSet {
	private String[] mStackLabels = null;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** Labels of the stack segments, shown in the legend with their colours. */
	public void setStackLabels(String[] labels) {
		mStackLabels = labels;
	}

	public String[] getStackLabels() {
		return mStackLabels;
	}
}
