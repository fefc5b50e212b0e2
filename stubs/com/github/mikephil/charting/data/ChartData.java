// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The x labels and the data sets of one chart. */
public abstract class ChartData<T extends DataSet> {
	private final List<String> mXVals;
	private final List<T> mDataSets;
	private Typeface mValueTypeface = null;

	protected ChartData(List<String> xVals, List<? extends T> dataSets) {
		mXVals = xVals;
		mDataSets = new ArrayList<T>(dataSets);
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return mDataSets.get(index);
	}

	public void addDataSet(T set) {
		mDataSets.add(set);
	}

	/** The largest value over all sets (a stacked bar counts as its sum); 0 without entries. */
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (T set : mDataSets)
			for (Entry e : set.getYVals())
				max = Math.max(max, e.getVal());
		return max == -Float.MAX_VALUE ? 0f : max;
	}

	/** The smallest value over all sets; 0 without entries. */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (T set : mDataSets)
			for (Entry e : set.getYVals())
				min = Math.min(min, e.getVal());
		return min == Float.MAX_VALUE ? 0f : min;
	}

	/** Applies to the sets held now. */
	public void setDrawValues(boolean enabled) {
		for (T set : mDataSets)
			set.setDrawValues(enabled);
	}

	/** Applies to the sets held now. */
	public void setValueFormatter(ValueFormatter f) {
		for (T set : mDataSets)
			set.setValueFormatter(f);
	}

	public void setValueTypeface(Typeface tf) {
		mValueTypeface = tf;
	}
}
