/*
 * Plays stored reports back on the live charts and on the Today tab, and checks the windowing of
 * CCollectData and CCollectData06 on built reports. StorageTest writes day files before the
 * activity starts. tearDown stops the activity and then cleans and restarts storage, so each test
 * begins with no reports. A long press holds for one second of main looper time; a double tap is
 * two 50 ms taps 150 ms apart.
 */
package com.LorleLix.Main;

import static com.NorteTix.StorageTest.at;
import static com.NorteTix.StorageTest.day;
import static com.NorteTix.StorageTest.motion;
import static com.NorteTix.StorageTest.rpm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.LorleLix.R;
import com.LorleLix.Report.CReportRPMTest;
import com.LorleLix.TestApp;
import com.NorteTix.StorageTest;
import com.NorteTix.TimeUtils;
import com.Proto1Che8.Proto1Che8;
import com.github.mikephil.charting.data.ChartData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Jobs 11 and 14: stored reports on the live charts and the Today tab; the chart windows. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * The day of the stored reports, in the yyyyMMdd form of TimeUtils.toDateNum.
	 */
	static final int D = 20150520;
	ActivityController<MainActivity> c;

	@After
	public void tearDown() {
		if (c != null)
			TestApp.stop(c);
		StorageTest.clean();
		StorageTest.start();
	}

	static void touch(View v, int Action, long Down, long t, float x) {
		// Each event has downTime Down and eventTime Down + t at (x, 40) with no meta state, so
		// only x varies between events.
		v.dispatchTouchEvent(MotionEvent.obtain(Down, Down + t, Action, x, 40, 0));
	}

	static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 0, 50);
		// Advancing the main looper a full second passes the long-press timeout before ACTION_UP
		// arrives.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(v, MotionEvent.ACTION_UP, t, 1000, 50);
	}

	static void doubleTap(View v) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, 0, 50);
		touch(v, MotionEvent.ACTION_UP, t, 50, 50);
		// The second down comes 150 ms after the first, inside the double-tap timeout, so the
		// detector sees one double tap.
		touch(v, MotionEvent.ACTION_DOWN, t + 150, 0, 50);
		touch(v, MotionEvent.ACTION_UP, t + 150, 50, 50);
	}

	static String label(CFunc01View f) throws Exception {
		// The label of data set 1 carries the chart's mode text, newest data or the history time.
		return TestApp.data(f.lineChartRPM).getDataSetByIndex(1).getLabel();
	}

	@Test
	public void historyOnLiveCharts() throws Exception {
		StorageTest.clean();
		day(D, rpm(at(D, 9), 760, 760, 2, 50, 10));
		StorageTest.start();
		c = TestApp.startMain();
		CFunc01View f = (CFunc01View) CFuncBase.FuncBaseList[0];
		// The first long press leaves the chart on its newest data, as the label shows.
		longPress(f.lineChartRPM);
		assertTrue(label(f), label(f).contains("最新数据"));

		// A rightward fling, x from 50 to 250, steps back to the 09:00 report. Page index 2 takes
		// the same time stamp and is in history mode.
		TestApp.fling(f.lineChartRPM, 50, 250);
		assertTrue(label(f), label(f).endsWith("历史数据:05-20 09:00:00"));
		ChartData<?> l = TestApp.data(f.lineChartRPM);
		assertEquals(10, l.getDataSetByIndex(0).getYVals().size());
		assertEquals(760, l.getDataSetByIndex(0).getYVals().get(9).getVal(), 0);
		assertEquals(at(D, 9), CFuncBase.FuncBaseList[2].mTimeStamp);
		assertTrue(CFuncBase.FuncBaseList[2].IsPlayingHistory);
		// forced to a stamp with no report there, a chart keeps its place
		CFuncBase f3 = CFuncBase.FuncBaseList[2];
		f3.mTimeStamp = at(D, 8);
		f3.ForceDrawHistory = true;
		f3.DispChart(0);
		assertEquals(at(D, 8), f3.mTimeStamp);

		// A double tap while in history opens the RPM report activity, passing the shown stamp as
		// the TimeStamp extra.
		doubleTap(f.lineChartRPM);
		Intent i = Shadows.shadowOf(c.get()).getNextStartedActivity();
		assertEquals(CReportRPMTest.class.getName(), i.getComponent().getClassName());
		assertEquals(at(D, 9), i.getLongExtra("TimeStamp", 0));
		// A long press on ViewForTouch opens the same report activity.
		longPress(f.ViewForTouch);
		assertEquals(CReportRPMTest.class.getName(), Shadows.shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

		// A second long press on the chart returns it to its newest data.
		longPress(f.lineChartRPM);
		assertTrue(label(f), label(f).contains("最新数据"));
	}

	@Test
	public void todayTabShowsDaySummary() throws Exception {
		StorageTest.clean();
		long Now = System.currentTimeMillis();
		day(D, rpm(at(D, 9), 760, 760, 2, 50, 40), motion(at(D, 10), 40, 50, i -> 3, i -> 0));
		// Both today and day D are stored, so the tab first shows today, and a rightward fling
		// later steps back to D.
		day(TimeUtils.toDateNum(Now), rpm(Now, 720, 720, 2, 50, 40), motion(Now, 40, 80, i -> 1, i -> 0));
		StorageTest.start();
		c = TestApp.startMain();
		MainActivity m = c.get();
		((ViewGroup) m.findViewById(R.id.lllayout)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		View w = m.findViewById(R.id.WebViewToday);
		assertEquals("file:///android_asset/web/today.html", Shadows.shadowOf((android.webkit.WebView) w).getLastLoadedUrl());
		// GetTodayString is checked by literal substrings such as maxspeed: '80', so a change of
		// quoting or spacing breaks these checks.
		String s = m.TodayView.GetTodayString();
		assertTrue(s, s.contains("timestamp: '" + TimeUtils.format("MM月dd日", Now) + "'"));
		assertTrue(s, s.contains("maxspeed: '80'") && s.contains("rpmavg: '720'") && s.contains("driftage_2: '100%'"));

		// The rightward fling moves to the previous stored day, D, with its 50 speed and 760 RPM.
		TestApp.fling(w, 50, 250);
		s = m.TodayView.GetTodayString();
		assertTrue(s, s.contains("timestamp: '05月20日'") && s.contains("maxspeed: '50'") && s.contains("rpmavg: '760'"));
		assertTrue(s, s.contains("driftage_4: '11秒'"));
	}

	/**
	 * Builds a report stamped 1000000 with Num motion tests. Test i has DriftageIndex i, GPSSpeed
	 * 100 + i and one acceleration detail of -i - 0.6, or 0 when i is in Zero. Zero must be sorted
	 * for binarySearch.
	 */
	static Proto1Che8.TMotionTestReport report(int Num, int... Zero) {
		Proto1Che8.TMotionTestReport.Builder b = Proto1Che8.TMotionTestReport.newBuilder().setTimeStamp(1000000).setTestNum(Num);
		for (int i = 0; i < Num; i++) {
			Proto1Che8.TMotionTest.Builder t = Proto1Che8.TMotionTest.newBuilder().setDriftageIndex(i).setGPSSpeed(100 + i);
			b.addMotionTest(t.addAccDetail(java.util.Arrays.binarySearch(Zero, i) >= 0 ? 0 : -i - 0.6));
		}
		return b.build();
	}

	@Test
	public void chartWindows() {
		// drift clips of 60 seconds counted from the newest, and 10-second peaks
		CCollectData d = new CCollectData();
		// Windows of 60 tests count back from the newest, so 130 tests give 70..129, 10..69 and
		// 0..9. Loop1 returns 1000000 plus 1000 ms per test up to the window's end: 130000 for
		// window 0 and 10000 for window 2.
		assertEquals(1000000 + 130000, d.Loop1(report(130), 0));
		assertEquals(60, d.DriftageIndexL.size());
		assertEquals(70, d.DriftageIndexL.get(0).getVal(), 0);
		assertEquals(129, d.DriftageIndexL.get(59).getVal(), 0);
		d = new CCollectData();
		assertEquals(1000000 + 10000, d.Loop1(report(130), 2));
		assertEquals(10, d.DriftageIndexL.size());
		assertEquals(130, d.TotalNum);
		// 130 tests fill only three windows, so window 3 returns -1.
		assertEquals(-1, new CCollectData().Loop1(report(130), 3));
		d = new CCollectData();
		// Loop takes 10-second peaks: 25 tests give buckets at 0s, 10s and 20s. The third
		// DriftageIndex peak is 24, the last index, and the second speed peak is 100 + 19 = 119.
		d.Loop(report(25));
		assertEquals("[0s, 10s, 20s]", d.xVals.toString());
		assertEquals(24, d.DriftageIndexL.get(2).getVal(), 0);
		assertEquals(119, d.GPSSpeedL.get(1).getVal(), 0);

		// braking: 10-second peaks, the newest six seconds, and segments between still seconds
		CCollectData06 a = new CCollectData06();
		a.Loop(report(25));
		// For braking, the bucket peaks of -9.6, -19.6 and -24.6 show as 10, 20 and 25.
		assertEquals(10, a.AccDetailL.get(0).getVal(), 0);
		assertEquals(20, a.AccDetailL.get(1).getVal(), 0);
		assertEquals("[0s, 10s, 20s]", a.xVals.toString());
		assertEquals(25, a.AccDetailL.get(2).getVal(), 0);
		assertEquals(119, a.GPSSpeedL.get(1).getVal(), 0);
		a = new CCollectData06();
		// LoopDetailNow keeps the newest six tests. With 10 tests it returns 1000000 + 4000, the
		// start of test 4. With only 3 tests it returns the report's own stamp.
		assertEquals(1000000 + 4000, a.LoopDetailNow(report(10)));
		assertEquals(6, a.AccDetailL.size());
		assertEquals(1000000, new CCollectData06().LoopDetailNow(report(3)));
		// Zero details at tests 5 and 12 mark still seconds. Counted from the newest, the three
		// segments start 14000, 6000 and 0 ms after the stamp, each shown as six details with
		// TotalNum 3.
		long[] Start = { 14000, 6000, 0 };
		for (int p = 0; p < 3; p++) {
			a = new CCollectData06();
			assertEquals(1000000 + Start[p], a.LoopDetailHistory(report(20, 5, 12), p));
			assertEquals(3, a.TotalNum);
			assertEquals(6, a.AccDetailL.size());
		}
		assertEquals(-4, a.AccDetailL.get(1).getVal(), 0);
		// There is no fourth segment, so -1.
		assertEquals(-1, new CCollectData06().LoopDetailHistory(report(20, 5, 12), 3));
	}
}
