// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.List;

/** Drawn as a polyline in its colour with a dot of the circle size at each entry; fill and highlight are kept only. */
public class LineDataSet extends BarLineScatterCandleDataSet {
	private int mCircleColor = ColorTemplate.getHoloBlue();
	private float mLineWidth = 1f;
	private float mCircleSize = 3f;
	private int mFillAlpha = 255;
	private int mFillColor = ColorTemplate.getHoloBlue();
	private int mHighLightColor = ColorTemplate.getHoloBlue();

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setFillAlpha(int alpha) {
		mFillAlpha = alpha;
	}

	public void setFillColor(int color) {
		mFillColor = color;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}
}
