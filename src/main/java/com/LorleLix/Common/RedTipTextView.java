package com.LorleLix.Common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.LorleLix.R;

/**
 * A TextView with a small red tip dot at the top right of its text. The tip's state takes the
 * values of the attr redTipsVisibility: 0 visible, 1 invisible, 2 gone.
 */
public class RedTipTextView extends TextView {
	public static final int RED_TIPS_VISIBLE = 0;
	public static final int RED_TIPS_INVISIBLE = 1;
	public static final int RED_TIPS_GONE = 2;

	private int TipsVisibility = RED_TIPS_INVISIBLE;
	private final Paint TipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RedTipTextView);
		TipsVisibility = a.getInt(R.styleable.RedTipTextView_redTipsVisibility, RED_TIPS_INVISIBLE);
		a.recycle();
		TipsPaint.setColor(Color.RED);
	}

	/**
	 * Takes the tip's values, as MainActivity.ShowRedPointTip passes them: View.VISIBLE (0) shows
	 * the tip, 1 or 2 hides it while the text stays shown. View.INVISIBLE (4) and View.GONE (8)
	 * still hide the view itself.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == RED_TIPS_INVISIBLE || visibility == RED_TIPS_GONE) {
			TipsVisibility = visibility;
		} else {
			if (visibility == VISIBLE) {
				TipsVisibility = RED_TIPS_VISIBLE;
			}
			super.setVisibility(visibility);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (TipsVisibility != RED_TIPS_VISIBLE) {
			return;
		}
		float Radius = 4 * getResources().getDisplayMetrics().density;
		float x = Math.min(getCompoundPaddingLeft() + getLayout().getLineRight(0) + Radius, getWidth() - Radius);
		float y = Math.max(getBaseline() + getPaint().ascent(), Radius);
		canvas.drawCircle(x, y, Radius, TipsPaint);
	}
}
