// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * A chart on x/y axes. Each x index has a slot; bar sets are drawn as bars side by side in it
 * (stacked bars as segments in their colours), line sets as polylines through the slot centres.
 * The value labels of the left axis (or the right one when only it is enabled) go on the left,
 * the x labels below; a horizontal chart turns this by a quarter. Zoom, shadow and
 * whole-stack settings are kept only.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private boolean mPinchZoom = false;
	private boolean mDrawGridBackground = true;
	/**
	 * Both flags are only stored: bars never get the library's bar shadow, and a stacked bar's
	 * value label is always its sum. That matches the library with whole-stack values on; with
	 * them off, the library labels each segment instead.
	 */
	private boolean mDrawBarShadow = false;
	private boolean mDrawValuesForWholeStack = true;

	// the plot area and the value range of the drawing in progress
	private final RectF mContent = new RectF();
	private float mMin;
	private float mMax;

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		mDrawBarShadow = enabled;
	}

	public void setDrawValuesForWholeStack(boolean enabled) {
		mDrawValuesForWholeStack = enabled;
	}

	/** True when the x slots run downwards and the values to the right. */
	boolean isHorizontal() {
		return false;
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		boolean hor = isHorizontal();
		// Only this one axis sets the range and the value labels. The right axis is never drawn
		// here, and the x axis's enabled flag is never read, unlike the library, which draws each
		// enabled axis and hides a disabled one.
		YAxis axis = mAxisLeft.isEnabled() || !mAxisRight.isEnabled() ? mAxisLeft : mAxisRight;
		mMin = axis.getAxisMin(mData.getYMin());
		mMax = axis.getAxisMax(mData.getYMax());
		if (mMax <= mMin)
			mMax = mMin + 1;

		List<String> xVals = mData.getXVals();
		int slots = xVals.size();
		int barSets = 0;
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			DataSet set = mData.getDataSetByIndex(i);
			if (set instanceof BarDataSet)
				barSets++;
			for (Entry e : set.getYVals())
				slots = Math.max(slots, e.getXIndex() + 1);
		}

		// Exactly count evenly spaced labels from mMin to mMax are drawn, where the library treats
		// the count as a hint and rounds to even steps; e.g. a range of 0 to 7 with 6 labels gives
		// 0, 1.4, 2.8, 4.2, 5.6, 7.
		int count = Math.max(2, axis.getLabelCount());
		String[] labels = new String[count];
		float labelWidth = 0;
		for (int i = 0; i < count; i++) {
			labels[i] = format(axis.getValueFormatter(), mMin + (mMax - mMin) * i / (count - 1));
			labelWidth = Math.max(labelWidth, mPaint.measureText(labels[i]));
		}
		float xWidth = 0;
		for (String s : xVals)
			xWidth = Math.max(xWidth, mPaint.measureText(s));
		float line = mPaint.getFontSpacing();
		float gap = 4 * mDp;
		float middle = -(mPaint.ascent() + mPaint.descent()) / 2;
		if (hor)
			mContent.set(area.left + xWidth + gap, area.top, area.right - labelWidth, area.bottom - line);
		else
			mContent.set(area.left + labelWidth + gap, area.top + line, area.right - gap, area.bottom - line);
		float start = hor ? mContent.top : mContent.left;
		float slot = (hor ? mContent.height() : mContent.width()) / slots;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(1);
		if (mDrawGridBackground) {
			mPaint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(mContent, mPaint);
		}
		// value labels, each with a grid line
		mPaint.setTextAlign(hor ? Paint.Align.CENTER : Paint.Align.RIGHT);
		for (int i = 0; i < count; i++) {
			float p = valuePos(mMin + (mMax - mMin) * i / (count - 1));
			mPaint.setColor(Color.LTGRAY);
			if (hor)
				canvas.drawLine(p, mContent.top, p, mContent.bottom, mPaint);
			else
				canvas.drawLine(mContent.left, p, mContent.right, p, mPaint);
			mPaint.setColor(Color.DKGRAY);
			if (hor)
				canvas.drawText(labels[i], p, mContent.bottom + line - mPaint.descent(), mPaint);
			else
				canvas.drawText(labels[i], mContent.left - gap, p + middle, mPaint);
		}
		// x labels, leaving out as many as needed to keep them apart
		mPaint.setTextAlign(hor ? Paint.Align.RIGHT : Paint.Align.CENTER);
		int step = Math.max(1, (int) Math.ceil((hor ? line : xWidth + gap) / slot));
		for (int i = 0; i < xVals.size(); i += step) {
			float p = start + (i + 0.5f) * slot;
			if (hor)
				canvas.drawText(xVals.get(i), mContent.left - gap, p + middle, mPaint);
			else
				canvas.drawText(xVals.get(i), p, mContent.bottom + line - mPaint.descent(), mPaint);
		}

		int bar = 0;
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			DataSet set = mData.getDataSetByIndex(i);
			List<? extends Entry> entries = set.getYVals();
			if (set instanceof BarDataSet) {
				float width = slot * 0.8f / barSets;
				for (int j = 0; j < entries.size(); j++) {
					Entry e = entries.get(j);
					float[] vals = e instanceof BarEntry ? ((BarEntry) e).getVals() : null;
					float c0 = start + slot * (e.getXIndex() + 0.1f) + bar * width;
					float c1 = c0 + width;
					float sum = 0;
					for (int k = 0; k < (vals == null ? 1 : vals.length); k++) {
						float v = vals == null ? e.getVal() : vals[k];
						float p0 = valuePos(clamp(sum));
						float p1 = valuePos(clamp(sum + v));
						mPaint.setColor(set.getColor(vals == null ? j : k));
						if (hor)
							canvas.drawRect(Math.min(p0, p1), c0, Math.max(p0, p1), c1, mPaint);
						else
							canvas.drawRect(c0, Math.min(p0, p1), c1, Math.max(p0, p1), mPaint);
						sum += v;
					}
					float p = valuePos(clamp(sum));
					float c = (c0 + c1) / 2;
					if (hor)
						drawValue(canvas, set, e.getVal(), p + gap + labelWidth / 2, c + middle);
					else
						drawValue(canvas, set, e.getVal(), c, p - gap);
				}
				bar++;
			} else if (set instanceof LineDataSet) {
				LineDataSet lineSet = (LineDataSet) set;
				Path path = new Path();
				float[] pts = new float[entries.size() * 2];
				for (int j = 0; j < entries.size(); j++) {
					Entry e = entries.get(j);
					float c = start + (e.getXIndex() + 0.5f) * slot;
					float p = valuePos(e.getVal());
					pts[2 * j] = hor ? p : c;
					pts[2 * j + 1] = hor ? c : p;
					if (j == 0)
						path.moveTo(pts[0], pts[1]);
					else
						path.lineTo(pts[2 * j], pts[2 * j + 1]);
				}
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(lineSet.getLineWidth() * mDp);
				mPaint.setColor(lineSet.getColor(0));
				canvas.drawPath(path, mPaint);
				mPaint.setStyle(Paint.Style.FILL);
				for (int j = 0; j < entries.size(); j++) {
					mPaint.setColor(lineSet.getCircleColor());
					canvas.drawCircle(pts[2 * j], pts[2 * j + 1], lineSet.getCircleSize() * mDp, mPaint);
					drawValue(canvas, set, entries.get(j).getVal(), pts[2 * j], pts[2 * j + 1] - gap);
				}
			}
		}
	}

	private void drawValue(Canvas canvas, DataSet set, float value, float x, float y) {
		if (set.isDrawValues()) {
			mPaint.setColor(Color.DKGRAY);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(format(set.getValueFormatter(), value), x, y, mPaint);
		}
	}

	private float clamp(float v) {
		return Math.max(mMin, Math.min(mMax, v));
	}

	private float valuePos(float v) {
		float f = (v - mMin) / (mMax - mMin);
		return isHorizontal() ? mContent.left + f * mContent.width() : mContent.bottom - f * mContent.height();
	}
}
