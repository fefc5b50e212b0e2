// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** What every data set keeps: its entries (the list it is given), label, colours and value-label settings. */
public abstract class DataSet {
	private final List<? extends Entry> mYVals;
	private final String mLabel;
	private final List<Integer> mColors = new ArrayList<Integer>();
	private boolean mDrawValues = true;
	private ValueFormatter mValueFormatter = null;

	protected DataSet(List<? extends Entry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
		mColors.add(ColorTemplate.getHoloBlue());
	}

	public List<? extends Entry> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColors.clear();
		mColors.add(color);
	}

	public void setColors(int[] colors) {
		mColors.clear();
		for (int c : colors)
			mColors.add(c);
	}

	public void setColors(List<Integer> colors) {
		mColors.clear();
		mColors.addAll(colors);
	}

	/** The colours repeat when there are fewer than entries (or stack segments). */
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValues() {
		return mDrawValues;
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}
}
