// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import java.util.List;

/** The sets drawn on x/y axes: line sets and bar sets. */
public abstract class BarLineScatterCandleDataSet extends DataSet {
	protected BarLineScatterCandleDataSet(List<? extends Entry> yVals, String label) {
		super(yVals, label);
	}
}
