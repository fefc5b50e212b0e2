// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/** Bars from the left, one row per x index from the top down, labels on the left. */
public class HorizontalBarChart extends BarChart {
	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	boolean isHorizontal() {
		return true;
	}
}
