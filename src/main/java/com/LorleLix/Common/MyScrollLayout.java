package com.LorleLix.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children side by side, each one screen wide, and shows one of them at a time.
 * The listener hears OnViewChange(index) after every change of screen. Only with touch handling
 * on does a horizontal fling go to the next (leftward) or the previous (rightward) screen.
 */
public class MyScrollLayout extends ViewGroup {
	private int mCurScreen = 0;
	private boolean EnableTouchHdl = false;
	private OnViewChangeListener mOnViewChangeListener = null;
	private GestureDetector mGestureDetector;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true keeps the rest of the gesture coming to this layout.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				final int FLING_MIN_DISTANCE = 20;

				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e1.getX() - e2.getX();
				if (Math.abs(dx) <= FLING_MIN_DISTANCE || Math.abs(dx) <= Math.abs(e1.getY() - e2.getY())) {
					return false;
				}
				snapToScreen(dx > 0 ? mCurScreen + 1 : mCurScreen - 1);
				return true;
			}
		});
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public void SetEnableTouchHdl(boolean flag) {
		EnableTouchHdl = flag;
	}

	public int GetCurrScreen() {
		return mCurScreen;
	}

	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		boolean Changed = (whichScreen != mCurScreen);
		mCurScreen = whichScreen;
		// Before the first layout the width is 0; onLayout scrolls there again.
		scrollTo(mCurScreen * getWidth(), 0);
		if (Changed && mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int Width = MeasureSpec.getSize(widthMeasureSpec);
		int ChildWidthSpec = MeasureSpec.makeMeasureSpec(Width, MeasureSpec.EXACTLY);
		int Height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(ChildWidthSpec, heightMeasureSpec);
			Height = Math.max(Height, child.getMeasuredHeight());
		}
		setMeasuredDimension(Width, resolveSize(Height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int Width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * Width, 0, (i + 1) * Width, child.getMeasuredHeight());
		}
		scrollTo(mCurScreen * Width, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, also those that a child (a help icon) takes.
		boolean Handled = EnableTouchHdl && mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || Handled;
	}
}
