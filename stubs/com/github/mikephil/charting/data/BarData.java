// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {
	public BarData(List<String> xVals, List<? extends BarDataSet> dataSets) {
		super(xVals, dataSets);
	}

	public BarData(String[] xVals, BarDataSet dataSet) {
		super(Arrays.asList(xVals), Collections.singletonList(dataSet));
	}
}
