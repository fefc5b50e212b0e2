/*
 * Draws Count dots in a horizontal row centred in the view, one Spacing apart, and draws the dot
 * at Index 1.5 times as large and in another colour. setCount measures and redraws the view,
 * because the count alone sets the measured width; setIndex only redraws it.
 */
package com.LorleLix.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page; the current page's dot is larger and green.
 */
public class IndicationDotList extends View {
	private int Count = 0;
	private int Index = 0;
	private final float Radius;
	private final float Spacing;
	private final Paint DotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndicationDotList(Context context, AttributeSet attrs) {
		super(context, attrs);
		float Density = getResources().getDisplayMetrics().density;
		Radius = 3 * Density;
		Spacing = 12 * Density;
	}

	public void setCount(int count) {
		Count = count;
		requestLayout();
		invalidate();
	}

	public void setIndex(int index) {
		Index = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (Count * Spacing), widthMeasureSpec),
				resolveSize((int) Spacing, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This centres the row. With Count 3, Spacing 24 px and width 100, the first dot is at
		// (100 - 48) / 2 = 26 and the last at 74. An Index outside 0..Count-1 highlights no dot.
		float x = (getWidth() - (Count - 1) * Spacing) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < Count; i++) {
			DotPaint.setColor(i == Index ? 0xFF228B22 : 0xFFB0B0B0);
			canvas.drawCircle(x + i * Spacing, y, i == Index ? Radius * 1.5f : Radius, DotPaint);
		}
	}
}
