/*
 * Lets chart views page through stored records by timestamp and keeps views with the same DispSeq
 * on the same record. Each instance adds itself to a static list in its constructor and leaves it
 * through `Close`. `DispChart` asks the subclass for the record to show, then copies the result to
 * its peers. Gestures drive it: a left fling goes to the next record, a right fling to the
 * previous, a long press returns to live data and a double tap opens the report.
 */
package com.LorleLix.Main;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.NorteTix.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

//图表共同的处理类
public abstract class CSeekBase {

	static ArrayList<CSeekBase> SeekBaseList = new ArrayList<CSeekBase>();

	boolean IsPlayingHistory = false;
	/**
	 * True means the next `DispChart(0)` in history mode must redraw once; peers get it set
	 * through `ForceSameDisplayingIndex`.
	 */
	boolean ForceDrawHistory = true;

	int DispSeq = 0;

	/**
	 * Zero stands for the live, newest data.
	 */
	long mTimeStamp = 0;
	
	public CSeekBase(int DispSeq) {
		this.DispSeq = DispSeq;
		SeekBaseList.add(this);
	}

	void Close() {
		SeekBaseList.remove(this);
	}


	public void OnLongPress(View v) {
		SetPlayingHistory(false);
		DispChart(0);
	}

	/**
	 * Peers in the same DispSeq group copy this view's record and mode and are marked to redraw;
	 * this view clears its own flag because it has just drawn.
	 */
	void ForceSameDisplayingIndex() {
		for (CSeekBase FuncBase : SeekBaseList) {
			if (FuncBase.DispSeq != DispSeq) {
				continue;
			}

			if (FuncBase == this) {
				FuncBase.ForceDrawHistory = false;
			} else {
				FuncBase.mTimeStamp = mTimeStamp;
				FuncBase.IsPlayingHistory = IsPlayingHistory;
				FuncBase.ForceDrawHistory = true;
			}
		}
	}

	
	/**
	 * Both formats cut the same pattern: for today, index 11 drops "yyyy-MM-dd " and leaves
	 * "HH:mm:ss"; otherwise index 5 drops "yyyy-" and leaves "MM-dd HH:mm:ss".
	 */
	String FormatTimeStamp(long TimeStamp) {
		Date d = new Date(TimeStamp);
		
		if (TimeUtils.isToday(d)) {
			return TimeUtils.format("yyyy-MM-dd HH:mm:ss", d).substring(11);
		} else {
			return TimeUtils.format("yyyy-MM-dd HH:mm:ss", d).substring(5);
		}
		
	}

	public void SetPlayingHistory(boolean flag) {
		IsPlayingHistory = flag;
	}

	public abstract long DispChartTimeStamp(long TimeStamp, int next);

	/**
	 * With next 0 in history mode it redraws only when forced and never moves to another record;
	 * in live mode it resets to 0 and loads the newest. A negative result keeps the old stamp and
	 * skips syncing peers.
	 */
	public void DispChart(int next) {
		if (next == 0) {
			if (IsPlayingHistory) {
				if (ForceDrawHistory) {
					long TimeStamp = DispChartTimeStamp(mTimeStamp, 0);
					if (TimeStamp >= 0) {
						mTimeStamp = TimeStamp;
					}
					ForceDrawHistory = false;
				}
				return;
			} else {
				mTimeStamp = 0;
			}
		}

		long TimeStamp = DispChartTimeStamp(mTimeStamp, next);
		if (TimeStamp >= 0) {
			mTimeStamp = TimeStamp;
			ForceSameDisplayingIndex();
		}
	

	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		public View v;
		
		@Override
		public final boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			final int FLING_MIN_DISTANCE = 20;
			final int FLING_MIN_VELOCITY = 0;

			if (e1 == null || e2 == null) {
				return false;
			}

			// Needs more than 20 px of horizontal travel with any nonzero speed; a fling that is
			// too short still returns true.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				DispChart(1);
				return true;
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				DispChart(-1);
				return true;
			}

			return true;
		}

		@Override
		public final void onLongPress(MotionEvent e) {
			OnLongPress(v);
		}


		@Override
		public final void onShowPress(MotionEvent e) {
		}

		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public final boolean onDoubleTapEvent(MotionEvent e) {
			// Matches the up phase of the second tap, so the report opens on release.
			if ((e.getAction() & MotionEvent.ACTION_UP) == MotionEvent.ACTION_UP) {
				DispReport();
				return true;
			}
			return false;
		}
	};

	View LastOnTouchView = null;

	/**
	 * Each call builds its own detector bound to that view, and `onDown` returning true keeps the
	 * rest of the gesture flowing to it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	void ViewSetOnTouchListener(View theChart) {
		// 手势识别侦听器
		
		final MyGestureListener mGestureListener = new MyGestureListener();
		mGestureListener.v = theChart;

		// 创建手势识别
		final GestureDetector mGestureDetector = new GestureDetector(theChart.getContext(),
				mGestureListener);
		android.view.View.OnTouchListener Listener = new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LastOnTouchView = v;

				// 将触屏事件转给我们的手势识别
				return mGestureDetector.onTouchEvent(event);
			}
		};
		
		theChart.setOnTouchListener(Listener);
	}



	public abstract void DispReport();

	enum LongPressAction {
		PlayNewstData,
		OpenReportActivity
	}
}
