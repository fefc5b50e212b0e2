/*
 * Drives MainActivity under Robolectric through TestApp.startMain and TestApp.stop. It checks the
 * main tabs and the testing they start or stop, the running-status icon fed from a sensor file
 * written first, the function page scrollers with their dots and help, the setup menu's actions on
 * today's stored reports, and the back key. Every test stops each activity it starts. The two
 * tests that seed today's report file also clear today's reports in a finally block, so the next
 * test does not see them. The static helpers read drawn or shadowed state and do the clicks the
 * tests repeat.
 */
package com.LorleLix.Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorleLix.Common.IndicationDotList;
import com.LorleLix.Common.MyScrollLayout;
import com.LorleLix.R;
import com.LorleLix.TestApp;
import com.NorteTix.CStorageDetail;
import com.NorteTix.CStorageManager;
import com.Proto1Che8.Proto1Che8.TRPMTestReport;
import com.Proto1Che8.Proto1Che8.TTestDaily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.security.Permission;

/** Jobs 2, 8, 9, 13 and 17: the main screen's tabs, running status, function pages, menu and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Opaque ARGB colours: GREEN is what the selected tab's text and the current page's dot must
	 * show, BLACK an unselected tab's text.
	 */
	static final int GREEN = 0xFF228B22, BLACK = 0xFF000000;

	@Test
	public void tabHeadersSnapColourAndStartOrStopTesting() {
		// startMain sets IsNormalRunning, which skips the preview, and gives the window focus, so
		// tab 0 is current and testing is expected to be running already.
		ActivityController<MainActivity> c = TestApp.startMain();
		MainActivity m = c.get();
		MyScrollLayout main = m.findViewById(R.id.ScrollMain);
		TextView test = m.findViewById(R.id.TestFunc), today = m.findViewById(R.id.Today), home = m.findViewById(R.id.HomePage);
		// Each header is clicked through its parent view, so the click handler the test relies on
		// sits on the parent, not on the TextView.
		assertNotNull(m.AutoMgr);
		((View) today.getParent()).performClick();
		assertEquals(1, main.GetCurrScreen());
		assertEquals(GREEN, today.getCurrentTextColor());
		assertEquals(BLACK, test.getCurrentTextColor());
		// Leaving tab 0 must stop testing, which shows here as AutoMgr becoming null; returning to
		// tab 0 below must set it again.
		assertNull(m.AutoMgr);
		((View) home.getParent()).performClick();
		assertEquals(2, main.GetCurrScreen());
		assertEquals(GREEN, home.getCurrentTextColor());
		assertEquals(BLACK, today.getCurrentTextColor());
		((View) test.getParent()).performClick();
		assertEquals(0, main.GetCurrScreen());
		assertEquals(GREEN, test.getCurrentTextColor());
		assertNotNull(m.AutoMgr);
		TestApp.stop(c);
	}

	@Test
	public void runningStatusShowsInHandMovingStoppedAndSeconds() throws Exception {
		// one letter a second: S stopped, M moving (lateral shake), H in hand (turning)
		String Phases = "SMMHHSSSSSSSS";
		// Phases is 13 seconds long, so at 200 samples a second the loop writes 2600 sample pairs.
		try (FileWriter w = new FileWriter(TestApp.LIVE_SENSORS)) {
			for (int i = 0; i < Phases.length() * 200; i++) {
				// Each letter covers 200 samples 5 ms apart, so i / 200 is the second; for
				// example, i = 450 falls in second 2, an M.
				char p = Phases.charAt(i / 200);
				long t = 1431000000000L + i * 5;
				// Type 1 lines are accelerometer samples with gravity on z. In an M second, x
				// flips between 1 and -1 every 20 samples, which is a 40-sample period, or 5 Hz at
				// 200 Hz.
				w.write("1 " + t + " " + (p == 'M' ? (i % 40 < 20 ? 1 : -1) : 0) + " 0 9.81\n");
				// Type 4 lines, as in TestApp.writeSensors, are all zero except for the third
				// value, which is 1 only in H seconds.
				w.write("4 " + t + " 0 0 " + (p == 'H' ? 1 : 0) + "\n");
			}
		}
		ActivityController<MainActivity> c = TestApp.startMain();
		final ImageView Icon = c.get().findViewById(R.id.RunningStatus);
		final TextView Seconds = c.get().findViewById(R.id.StatusSeconds);
		// The waits are chained: each icon must appear within its own window, counted from when
		// the previous one was seen, so the three are required in this order.
		assertTrue(TestApp.waitFor(6, () -> icon(Icon) == R.drawable.qichepao60));
		assertTrue(TestApp.waitFor(4, () -> icon(Icon) == R.drawable.shouchi60));
		assertTrue(TestApp.waitFor(4, () -> icon(Icon) == R.drawable.fadongji60));
		// The label must read one digit from 3 to 9 followed by s. The eight trailing S seconds
		// give the counter room to get there.
		assertTrue(TestApp.waitFor(8, () -> Seconds.getText().toString().matches("[3-9]s")));
		TestApp.stop(c);
	}

	/**
	 * Robolectric's drawable shadow records the resource id a drawable was made from, so this
	 * gives the id of the icon now shown.
	 */
	static int icon(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void flingChangesPageAndDotsHelpIconOpensItsPageAndPageIsRemembered() {
		ActivityController<MainActivity> c = TestApp.startMain();
		MainActivity m = c.get();
		IndicationDotList Dots = m.findViewById(R.id.FuncIndication);
		View Cmd = m.findViewById(R.id.ScrollFuncCmd);
		// A drag from x 250 to x 50 on the command scroller is a leftward fling. It must move
		// ScrollFunc, and not only the view touched, to page 1, and the dots must follow.
		TestApp.fling(Cmd, 250, 50);
		assertEquals(1, ((MyScrollLayout) m.findViewById(R.id.ScrollFunc)).GetCurrScreen());
		assertEquals(GREEN, dot(Dots, 1));
		assertNotEquals(GREEN, dot(Dots, 0));

		// Help02's dialog must load page2.html; helpUrl reads it from the most recent dialog.
		m.findViewById(R.id.Help02).performClick();
		assertEquals("file:///android_asset/help/page2.html", helpUrl());
		TestApp.stop(c);

		// A second activity, started after stop, must come back on page 1 in both scrollers, so
		// the page outlives the activity.
		c = TestApp.startMain();
		assertEquals(1, ((MyScrollLayout) c.get().findViewById(R.id.ScrollFunc)).GetCurrScreen());
		assertEquals(1, ((MyScrollLayout) c.get().findViewById(R.id.ScrollFuncCmd)).GetCurrScreen());
		TestApp.stop(c);
	}

	/**
	 * Draws the dot list into a bitmap and reads one pixel on its middle row. The dots are taken
	 * as a row of five slots, s = 12 dp wide, centred in the view, and the pixel is read at the
	 * left of slot i. For example, at density 2 and width 400, s = 24 and dot 1 is read at x =
	 * (400 - 120) / 2 + 24 = 164.
	 */
	static int dot(IndicationDotList d, int i) {
		Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		float s = 12 * d.getResources().getDisplayMetrics().density;
		return b.getPixel((int) ((d.getWidth() - 5 * s) / 2 + i * s), d.getHeight() / 2);
	}

	/**
	 * Only the latest dialog is read, so the help dialog must be the last one opened before this
	 * call.
	 */
	static String helpUrl() {
		WebView v = ShadowDialog.getLatestDialog().findViewById(R.id.webViewHelp);
		return shadowOf(v).getLastLoadedUrl();
	}

	/** Today's stored reports: one valid, one that may be invalid (jitter 50, no RPM). */
	static File seedToday() throws Exception {
		// Storage is mounted first, so that the external directory below exists to write into.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		long Now = System.currentTimeMillis();
		// The folder is GetToDay() / 10000 and the file is named GetToDay(); for a day number such
		// as 20150401, the folder is 2015.
		File Day = new File(Environment.getExternalStorageDirectory(),
				"1Che8/ReportData/" + (CStorageManager.Instance().GetToDay() / 10000) + "/" + CStorageManager.Instance().GetToDay());
		Day.getParentFile().mkdirs();
		try (FileOutputStream Out = new FileOutputStream(Day)) {
			// The report from a minute ago has RPMJitterS 50, which the clear-invalid menu item
			// must remove. The report from half a minute ago keeps the default of 0 and must stay.
			TTestDaily.newBuilder().addRPMTestReport(TRPMTestReport.newBuilder().setTimeStamp(Now - 60000).setRPMJitterS(50))
					.addRPMTestReport(TRPMTestReport.newBuilder().setTimeStamp(Now - 30000)).build().writeTo(Out);
		}
		// Confirms the written file parses as today's storage before any test relies on it.
		assertNotNull(CStorageManager.Instance().GetToDayStorage().ReadFrom(Day));
		return Day;
	}

	/**
	 * The setup click must come first, because the item is looked up in menuWindow's content view,
	 * which that click shows.
	 */
	static void menu(MainActivity m, int Item) {
		m.findViewById(R.id.btr_main_setup).performClick();
		m.menuWindow.getContentView().findViewById(Item).performClick();
	}

	@Test
	public void mainMenuSharesShootsRefusesLiveDeleteClearsAndHelps() throws Exception {
		// Twenty still seconds feed live testing so that a result can arrive; the clear-invalid
		// step waits for one.
		TestApp.writeSensors(TestApp.LIVE_SENSORS, 20, 0, 0, 0, 0);
		seedToday();
		ActivityController<MainActivity> c = TestApp.startMain();
		MainActivity m = c.get();
		// The counts below are read from this one instance after each menu action, so the actions
		// must change it in place.
		CStorageDetail Today = CStorageManager.Instance().GetToDayStorage();
		try {
			menu(m, R.id.ScreenShot);
			// The picture's name carries the page title, and it must decode to a bitmap of
			// positive width. It is deleted so that ShareTo has to write it again.
			File Png = new File(Environment.getExternalStorageDirectory(), "autoapp.example/share/lorlelix_发动机怠速检测.png");
			byte[] b = Files.readAllBytes(Png.toPath());
			assertTrue(BitmapFactory.decodeByteArray(b, 0, b.length).getWidth() > 0);
			Png.delete();
			menu(m, R.id.ShareTo);
			// ShareTo must wrap an ACTION_SEND that carries the picture's file URI in a chooser,
			// and must leave the file in place.
			Intent Chooser = shadowOf(m).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, Chooser.getAction());
			Intent Send = Chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, Send.getAction());
			assertEquals(Uri.parse("file://" + Png), Send.getParcelableExtra(Intent.EXTRA_STREAM));
			assertTrue(Png.exists());
			// with no storage there is no picture, and nothing to share
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			menu(m, R.id.ShareTo);
			assertNull(shadowOf(m).getNextStartedActivity());
			// Storage is mounted again so that the later menu actions can write.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

			menu(m, R.id.DelReport);
			// The toast says only historical data can be deleted, and both seeded reports must
			// remain.
			assertEquals("只能删除历史数据", ShadowToast.getTextOfLatestToast());
			assertEquals(2, Today.getRPMTestReportCount());

			// the live page's report is today's once a result has come
			assertTrue(TestApp.waitFor(5, () -> CFuncBase.GetFuncByIdx(0).mTimeStamp != 0));
			menu(m, R.id.ClearInvalidReport);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The title asks whether to clear today's data marked as possibly disturbed.
			// Confirming it, then idling the looper to let the action run, must remove the report
			// with jitter 50 and keep the one with 0.
			assertEquals("清除今天所有标记为可能被干扰的测试数据吗？", shadowOf(d).getTitle());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(1, Today.getRPMTestReportCount());
			assertEquals(0, Today.getRPMTestReport(0).getRPMJitterS());
			menu(m, R.id.ClearAllReport);
			d = ShadowAlertDialog.getLatestAlertDialog();
			// The title asks whether to clear all of today's data; confirming it must leave no
			// reports.
			assertEquals("清除今天所有的测试数据吗？", shadowOf(d).getTitle());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(0, Today.getRPMTestReportCount());

			// The main menu's help opens page1.html, where Help02 opened page2.html.
			menu(m, R.id.MenuHelp);
			assertEquals("file:///android_asset/help/page1.html", helpUrl());
		} finally {
			// Runs even if an assertion fails, so today's seeded reports do not reach later tests.
			CStorageManager.Instance().ClearAllTestReport(System.currentTimeMillis());
			TestApp.stop(c);
		}
	}

	@Test
	public void backKeySavesPageAndDayDataAndExits() throws Exception {
		File Day = seedToday();
		ActivityController<MainActivity> c = TestApp.startMain();
		MainActivity m = c.get();
		((MyScrollLayout) m.findViewById(R.id.ScrollFuncCmd)).snapToScreen(2);
		// on the today tab, with testing (which also stores the day) stopped
		((View) m.findViewById(R.id.Today).getParent()).performClick();
		// Before this, ScrollFuncCmd was snapped to page 2 and the today tab chosen. Deleting the
		// seeded file means a file with two reports afterwards can only come from the activity
		// writing the day out on back.
		Day.delete();
		// The previous manager is kept and restored in finally, so the rest of the run goes on
		// under it.
		SecurityManager Old = System.getSecurityManager();
		// close_window ends the process with System.exit: refused here, the JVM goes on
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only exit is refused.
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int Status) {
				// The status goes into the message so that the catch can check it was 0.
				throw new SecurityException("exit " + Status);
			}
		});
		try {
			m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// If the back key returns normally, it never reached System.exit, and the test fails.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(Old);
		}
		try {
			// After the refused exit, the activity must be finishing, page 2 must be stored as
			// ScrollFuncViewIdx, and the day file must hold both reports again.
			assertTrue(m.isFinishing());
			assertEquals(2, m.getSharedPreferences("Config", 0).getInt("ScrollFuncViewIdx", -1));
			assertEquals(2, new CStorageDetail(CStorageManager.Instance().GetToDay()).ReadFrom(Day).getRPMTestReportCount());
		} finally {
			CStorageManager.Instance().ClearAllTestReport(System.currentTimeMillis());
			TestApp.stop(c);
		}
	}
}
