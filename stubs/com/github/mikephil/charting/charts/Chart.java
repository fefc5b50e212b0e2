// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 * A view that keeps its data and settings. It draws the no-data text while it has no entries;
 * else the data (drawData) above a legend line for each labelled set. Description, marker,
 * touch and scroll settings are kept only.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
	private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("0.##");

	protected T mData = null;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Pixels per dp. */
	protected final float mDp;
	private final Legend mLegend = new Legend();
	private String mNoDataText = "No chart data available.";
	private String mDescription = "";
	private Typeface mDescriptionTypeface = null;
	private View mMarkerView = null;
	private boolean mDrawMarkerViews = true;
	private boolean mTouchEnabled = true;
	private boolean mScrollEnabled = true;
	private Entry[] mHighlighted = null;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDp = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(11 * mDp);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setDescriptionTypeface(Typeface tf) {
		mDescriptionTypeface = tf;
	}

	public void setMarkerView(View v) {
		mMarkerView = v;
	}

	public void setDrawMarkerViews(boolean enabled) {
		mDrawMarkerViews = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void disableScroll() {
		mScrollEnabled = false;
	}

	public void highlightValues(Entry[] highs) {
		mHighlighted = highs;
	}

	/** The set's formatter, or up to two decimals without trailing zeros. */
	protected static String format(ValueFormatter f, float v) {
		return f != null ? f.getFormattedValue(v) : DEFAULT_FORMAT.format(v);
	}

	/** Draws the data inside area. */
	protected abstract void drawData(Canvas canvas, RectF area);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.LEFT);
		if (!hasEntries()) {
			mPaint.setColor(Color.DKGRAY);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
			return;
		}
		float pad = 4 * mDp;
		float bottom = getHeight() - pad;
		if (mLegend.isEnabled()) {
			// one line per labelled set, the last set lowest; a stacked set lists its segments first
			for (int i = mData.getDataSetCount() - 1; i >= 0; i--) {
				DataSet set = mData.getDataSetByIndex(i);
				String[] stack = set instanceof BarDataSet ? ((BarDataSet) set).getStackLabels() : null;
				if (set.getLabel() == null && stack == null)
					continue;
				float x = pad;
				float y = bottom - mPaint.descent();
				if (stack == null) {
					x = drawLegendItem(canvas, x, y, set.getColor(0), set.getLabel());
				} else {
					for (int j = 0; j < stack.length; j++)
						x = drawLegendItem(canvas, x, y, set.getColor(j), stack[j]);
					drawLegendItem(canvas, x, y, null, set.getLabel());
				}
				bottom -= mPaint.getFontSpacing();
			}
		}
		drawData(canvas, new RectF(pad, pad, getWidth() - pad, bottom));
	}

	private float drawLegendItem(Canvas canvas, float x, float y, Integer color, String label) {
		float box = -mPaint.ascent() * 0.8f;
		if (color != null) {
			mPaint.setColor(color);
			canvas.drawRect(x, y - box, x + box, y, mPaint);
			x += box + 2 * mDp;
		}
		if (label != null) {
			mPaint.setColor(Color.DKGRAY);
			canvas.drawText(label, x, y, mPaint);
			x += mPaint.measureText(label);
		}
		return x + 6 * mDp;
	}

	private boolean hasEntries() {
		if (mData != null)
			for (int i = 0; i < mData.getDataSetCount(); i++)
				if (!mData.getDataSetByIndex(i).getYVals().isEmpty())
					return true;
		return false;
	}
}
