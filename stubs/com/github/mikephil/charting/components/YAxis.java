// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/** The value axis: its range follows the data unless a bound is set, and it starts at zero by default. */
public class YAxis extends ComponentBase {
	private int mLabelCount = 6;
	private boolean mStartAtZero = true;
	private Float mAxisMin = null;
	private Float mAxisMax = null;
	private ValueFormatter mValueFormatter = null;
	private boolean mGridDashedLine = true;

	public void setLabelCount(int count) {
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	public void setAxisMinValue(float min) {
		mAxisMin = min;
	}

	public void setAxisMaxValue(float max) {
		mAxisMax = max;
	}

	public void resetAxisMinValue() {
		mAxisMin = null;
	}

	public void resetAxisMaxValue() {
		mAxisMax = null;
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public void disableGridDashedLine() {
		mGridDashedLine = false;
	}

	public float getAxisMin(float dataMin) {
		if (mAxisMin != null)
			return mAxisMin;
		return mStartAtZero ? Math.min(0f, dataMin) : dataMin;
	}

	public float getAxisMax(float dataMax) {
		if (mAxisMax != null)
			return mAxisMax;
		return mStartAtZero ? Math.max(0f, dataMax) : dataMax;
	}
}
