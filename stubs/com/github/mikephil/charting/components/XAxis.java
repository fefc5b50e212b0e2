// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.components;

/** The x labels are drawn along the bottom (beside the bars of a horizontal bar chart). */
public class XAxis extends ComponentBase {
	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.BOTTOM;

	public void setPosition(XAxisPosition pos) {
		mPosition = pos;
	}
}
