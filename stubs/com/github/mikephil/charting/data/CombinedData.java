// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import java.util.List;

/** Line sets and bar sets on the same axes. */
public class CombinedData extends ChartData<BarLineScatterCandleDataSet> {
	public CombinedData(List<String> xVals, List<? extends BarLineScatterCandleDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
