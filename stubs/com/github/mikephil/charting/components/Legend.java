// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.components;

/** The chart draws the legend as lines of set labels below the data; the position is kept only. */
public class Legend extends ComponentBase {
	public enum LegendPosition {
		BELOW_CHART_CENTER, RIGHT_OF_CHART_INSIDE
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_CENTER;

	public void setPosition(LegendPosition pos) {
		mPosition = pos;
	}
}
