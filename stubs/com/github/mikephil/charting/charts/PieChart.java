// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

/** One slice per entry of the first set, sized by its share, from the rotation angle on; hole, centre text and slice text settings are kept only. */
public class PieChart extends Chart<PieData> {
	private int mHoleColor = 0xFFFFFFFF;
	private Typeface mCenterTextTypeface = null;
	private float mHoleRadius = 50f;
	private boolean mDrawCenterText = true;
	private boolean mDrawHole = true;
	/**
	 * Starts at 0, the three o'clock direction of drawArc, while the library starts at 270, the
	 * top. Rotation by touch and percent values are only stored here, unlike the library.
	 */
	private float mRotationAngle = 0f;
	private boolean mRotationEnabled = true;
	private boolean mUsePercentValues = false;
	private boolean mDrawSliceText = true;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	public void setCenterTextTypeface(Typeface tf) {
		mCenterTextTypeface = tf;
	}

	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setDrawSliceText(boolean enabled) {
		mDrawSliceText = enabled;
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		DataSet set = mData.getDataSetByIndex(0);
		List<? extends Entry> entries = set.getYVals();
		float total = 0;
		for (Entry e : entries)
			total += Math.abs(e.getVal());
		if (total <= 0)
			return;
		float r = Math.min(area.width(), area.height()) / 2;
		RectF oval = new RectF(area.centerX() - r, area.centerY() - r, area.centerX() + r, area.centerY() + r);
		float angle = mRotationAngle;
		mPaint.setStyle(Paint.Style.FILL);
		for (int j = 0; j < entries.size(); j++) {
			float sweep = 360f * Math.abs(entries.get(j).getVal()) / total;
			mPaint.setColor(set.getColor(j));
			canvas.drawArc(oval, angle, sweep, true, mPaint);
			angle += sweep;
		}
	}
}
