// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {
	public CombinedChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
