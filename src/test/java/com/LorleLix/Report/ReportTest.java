/*
 * Seeds day files with StorageTest's helpers, starts the store, and opens report activities with a
 * TimeStamp extra. The tests check each report's title, the x labels of its first chart row,
 * paging through 30-day windows by fling or DispReportDetail, the setup menu's screenshot and
 * share, and the drift report's stepping over days without drift. Each test cleans the store
 * before seeding and starts it after. tearDown cleans and starts it again after every test, so the
 * next one begins from an empty, running store. The helpers turn day numbers into noon timestamps
 * and chart labels.
 */
package com.LorleLix.Report;

import static com.NorteTix.StorageTest.at;
import static com.NorteTix.StorageTest.day;
import static com.NorteTix.StorageTest.motion;
import static com.NorteTix.StorageTest.rpm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.LorleLix.TestApp;
import com.LorleLix.R;
import com.NorteTix.CStorageSummery;
import com.NorteTix.StorageTest;
import com.NorteTix.TimeUtils;
import com.Proto1Che8.Proto1Che8;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 12: the report screens; the 30-day windows and the drift report's search. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * Every seeded day is counted from this day number, in the form TimeUtils.toDateNum returns.
	 */
	static final int D0 = 20150401;

	@After
	public void tearDown() {
		StorageTest.clean();
		StorageTest.start();
	}

	/**
	 * Counts from noon, so a day of 23 or 25 hours still lands inside the target day. For example,
	 * plus(20150401, 30) is 20150501.
	 */
	static int plus(int Day, int n) {
		return TimeUtils.toDateNum(at(Day, 12) + n * 86400000L);
	}

	/**
	 * Gives a label in the form the charts show, such as 04-01 for D0.
	 */
	static String mmdd(int Day) {
		return TimeUtils.format("MM-dd", at(Day, 12));
	}

	/** The labels of the chart the report list shows. */
	static List<String> labels(CReportActivityBase r) throws Exception {
		// A fresh first row is taken from the adapter, so a report only passes if that row holds
		// an hbar_chart_item.
		ListView l = r.findViewById(R.id.ChartList);
		return TestApp.data(l.getAdapter().getView(0, null, l).findViewById(R.id.hbar_chart_item)).getXVals();
	}

	static <T extends CReportActivityBase> T open(Class<T> c, long TimeStamp) {
		// Idling the looper for 200 ms lets the work the activity posts at start finish before the
		// views are read.
		T r = Robolectric.buildActivity(c, new Intent().putExtra("TimeStamp", TimeStamp)).setup().get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return r;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void reportScreens() throws Exception {
		StorageTest.clean();
		// Seeds 35 days, each with one RPM and one motion record at fixed hours. The fourth RPM
		// argument cycles 2, 3, 4 by day, and every fifth motion sample gets 0 instead of 20.
		for (int i = 0; i < 35; i++)
			day(plus(D0, i), rpm(at(plus(D0, i), 8), 750, 750, 2 + i % 3, 50, 10), motion(at(plus(D0, i), 9), 40, 45, n -> 3, n -> n % 5 == 0 ? 0 : 20));
		StorageTest.start();
		long Last = at(plus(D0, 34), 12);
		Class<?>[] All = { CReportRPMTest.class, CReportRPMSensor.class, CReportRPMAbnoise.class, CReportAccDetail.class, CReportDriftageIndex.class };
		String[] Titles = { "静止时发动转速及变化", "车身抖动", "异响粗检-异响率", "顿挫刹车", "车漂检测" };
		for (int i = 0; i < All.length; i++) {
			CReportActivityBase r = open((Class<CReportActivityBase>) All[i], Last);
			assertEquals(Titles[i], ((TextView) r.findViewById(R.id.report_win_title)).getText().toString());
			List<String> x = labels(r);
			// Opened at day 34, the four day reports show the 30 newest days, newest first: day 34
			// first and day 34 - 29 = 5 last. The drift report lists speed bands instead.
			if (i < 4) {
				assertEquals(30, x.size());
				assertEquals(mmdd(plus(D0, 34)), x.get(0));
				assertEquals(mmdd(plus(D0, 5)), x.get(29));
			} else
				assertEquals("[50km/h, 总]", x.toString());
		}

		CReportRPMTest r = open(CReportRPMTest.class, Last);
		ListView l = r.findViewById(R.id.ChartList);
		// A rightward fling goes to the older window, days 29 back to 0.
		TestApp.fling(l, 50, 250);
		assertEquals(mmdd(plus(D0, 29)), labels(r).get(0));
		assertEquals(mmdd(D0), labels(r).get(29));
		TestApp.fling(l, 250, 50);
		// A leftward fling goes forward from day 30, so six rows, with day 30 the sixth.
		assertEquals(6, labels(r).size());
		assertEquals(mmdd(plus(D0, 30)), labels(r).get(5));
		// the 30 rows from day 6 on, today's included, are one window with none after it
		assertEquals(at(plus(D0, 6), 12), r.DispReportDetail(at(plus(D0, 6), 12), 1));
		// The toast reads no data.
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

		r.findViewById(R.id.btn_report_setup).performClick();
		r.menuWindow.getContentView().findViewById(R.id.ReportScreenShot).performClick();
		// The picture's name carries the same title as the first report.
		File png = new File(Environment.getExternalStorageDirectory(), "autoapp.example/share/lorlelix_静止时发动转速及变化.png");
		assertTrue(png.length() > 0);
		png.delete();
		r.findViewById(R.id.btn_report_setup).performClick();
		r.menuWindow.getContentView().findViewById(R.id.ReportShareTo).performClick();
		Intent Share = Shadows.shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, Share.getAction());
		// Sharing writes the picture again after it was deleted above.
		assertTrue(png.length() > 0);
		png.delete();
		r.findViewById(R.id.btn_back).performClick();
		assertTrue(r.isFinishing());
	}

	@Test
	public void windowsAndDriftSearch() throws Exception {
		StorageTest.clean();
		// Four days in a row. A and C hold motion records, B and D hold RPM records, and C's
		// motion record has 100 where A's has 45.
		int A = D0, B = plus(D0, 1), C = plus(D0, 2), D = plus(D0, 3);
		day(A, motion(at(A, 9), 40, 45, n -> 3, n -> 0));
		day(B, rpm(at(B, 8), 750, 750, 2, 50, 10));
		day(C, motion(at(C, 9), 40, 100, n -> 3, n -> 0));
		day(D, rpm(at(D, 8), 750, 750, 2, 50, 10));
		StorageTest.start();

		// fewer rows than a window: the window runs forward from the first row, and there is no next one
		CReportRPMTest r = open(CReportRPMTest.class, at(A, 12));
		// Five rows, more than the four seeded days.
		assertEquals(5, labels(r).size());
		assertEquals(at(A, 12), r.DispReportDetail(at(A, 12), 1));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		// Clearing the summary and the toasts means the backward step from C finds nothing, so it
		// returns C's own timestamp. Without the reset, the earlier toast would pass the check on
		// its own.
		CStorageSummery.Instance().TestSummery.clear();
		ShadowToast.reset();
		assertEquals(at(C, 12), r.DispReportDetail(at(C, 12), -1));
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

		// the drift report passes over days without drift
		StorageTest.start();
		// The store is started again so that the drift report sees the seeded days after the
		// summary was cleared above.
		CReportDriftageIndex d = open(CReportDriftageIndex.class, at(C, 12));
		assertEquals("[100km/h, 总]", labels(d).toString());
		// Stepping back from C passes B, which has no motion record, and lands on A. Stepping
		// forward from A passes B again and lands on C.
		assertEquals(A, TimeUtils.toDateNum(d.DispReportDetail(at(C, 12), -1)));
		assertEquals("[50km/h, 总]", labels(d).toString());
		assertEquals(C, TimeUtils.toDateNum(d.DispReportDetail(at(A, 12), 1)));
		assertEquals("[100km/h, 总]", labels(d).toString());
		// a record of fewer bands shows the bands it has
		assertEquals(0, d.Display(Proto1Che8.TSummeryDriftageIndex.newBuilder().addAllMax(Arrays.asList(2f, 0f, 3f))
				.addAllAvg(Arrays.asList(1f, 0f, 1f)).addAllStd(Arrays.asList(0f, 0f, 1f)).build(), at(A, 12)));
		// The record above has three values in each list, and Display must return 0 for it before
		// its two bands are read.
		assertEquals("[50km/h, <40km/h]", labels(d).toString());
	}
}
