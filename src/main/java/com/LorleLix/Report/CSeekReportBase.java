package com.LorleLix.Report;

import android.annotation.SuppressLint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pages a report by a horizontal fling on its chart list, as com.LorleLix.Main.CSeekBase does
 * for the live charts: a leftward fling seeks Seek(1), a rightward one Seek(-1).
 */
public abstract class CSeekReportBase {

    abstract long Seek(int Next);

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            final int FLING_MIN_DISTANCE = 20;
            final int FLING_MIN_VELOCITY = 0;

            if (e1 == null || e2 == null) {
                return false;
            }

            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                Seek(1);
                return true;
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                Seek(-1);
                return true;
            }
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    void ViewSetOnTouchListener(View theView) {
        final GestureDetector mGestureDetector = new GestureDetector(theView.getContext(),
                new MyGestureListener());
        theView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event; the list still gets them all, so it keeps scrolling.
                mGestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }
}
