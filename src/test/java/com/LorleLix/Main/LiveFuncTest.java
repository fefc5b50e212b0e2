/*
 * Runs each live function page on sensor data written by TestApp and waits until its charts, text,
 * rating and sounds settle before checking them. The RPM page also reads microphone samples from a
 * shadow AudioRecord source. The last test writes a dated Sensor.txt under the result base path,
 * replays it through the drift page and pages its clips by fling. start must run before any
 * FuncBaseList lookup; tearDown stops the activity and deletes a replay file so the tests stay
 * independent.
 */
package com.LorleLix.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.LorleLix.Common.MyScrollLayout;
import com.LorleLix.R;
import com.LorleLix.TestApp;
import com.NorteTix.CAutoApp;
import com.NorteTix.CResultSaveFileName;
import com.NorteTix.CShortSoundPlayer;
import com.NorteTix.CStorageDetailAnylize;
import com.NorteTix.CStorageManager;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Jobs 3-7: the live function pages; job 19: a replay through the same pages. */
@RunWith(RobolectricTestRunner.class)
public class LiveFuncTest {
	ActivityController<MainActivity> c;
	File Replay;

	@After
	public void tearDown() {
		if (c != null) {
			TestApp.stop(c);
		}
		if (Replay != null) {
			Replay.delete();
		}
	}

	/** Starts the main screen and snaps the function pages to Page (0..4) as the command strip does. */
	void start(int Page) {
		c = TestApp.startMain();
		((MyScrollLayout) c.get().findViewById(R.id.ScrollFuncCmd)).snapToScreen(Page);
	}

	/**
	 * Returns the y values of data set Set, or an empty array while the chart has no data, so
	 * waitFor conditions can poll before the first draw.
	 */
	static float[] vals(Chart<?> ch, int Set) {
		ChartData<?> d = TestApp.data(ch);
		if (d == null) {
			return new float[0];
		}
		List<? extends Entry> l = d.getDataSetByIndex(Set).getYVals();
		float[] r = new float[l.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = l.get(i).getVal();
		}
		return r;
	}

	/**
	 * An empty label before any data exists makes endsWith checks false instead of throwing.
	 */
	static String label(Chart<?> ch, int Set) {
		ChartData<?> d = TestApp.data(ch);
		return d == null ? "" : d.getDataSetByIndex(Set).getLabel();
	}

	/** The repeat counts of the sounds played since the app started (the stand-in gives all sounds one id). */
	static String played() {
		// Reads the player's private SoundPool and the shadow's private list of playbacks by
		// reflection. Each loop count is appended with a trailing comma, so two plays with loop 3
		// give "3,3,".
		Object p = ReflectionHelpers.getField(CShortSoundPlayer.Instance(), "soundPool");
		List<ShadowSoundPool.Playback> l = ReflectionHelpers.getField(Shadows.shadowOf((android.media.SoundPool) p), "playedSounds");
		String s = "";
		for (ShadowSoundPool.Playback b : l) {
			s += b.loop + ",";
		}
		return s;
	}

	@Test
	public void idleRPMShowsRPMJitterChartBarsAndStars() throws Exception {
		TestApp.writeSensors(TestApp.LIVE_SENSORS, 16, 0, 0, 0, 25);
		// The engine goes between 750 and about 790 RPM every two seconds.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long n = 0, k = 0;

			@Override
			public int readInShortArray(short[] d, int off, int size, boolean blocking) {
				// k counts samples within a period, and an 8-sample pulse of 20000 starts each
				// period. The period is 320 samples while n / 16000 is even and 300 while it is
				// odd. Sleeping size / 8 ms paces the feed at 8 samples per millisecond, so each
				// 16000-sample phase lasts two seconds.
				for (int i = 0; i < size; i++, n++, k = (k + 1) % ((n / 16000) % 2 == 0 ? 320 : 300)) {
					d[off + i] = (short) (k < 8 ? 20000 : 0);
				}
				SystemClock.sleep(size / 8);
				return size;
			}
		});
		start(0);
		final CFunc01View f = (CFunc01View) CFuncBase.FuncBaseList[0];
		// Waits for three jitter bars with a positive middle bar and for the RPM text to leave 0.
		assertTrue(TestApp.waitFor(15, () -> vals(f.barChartRPMJitter, 0).length == 3 && vals(f.barChartRPMJitter, 0)[1] > 0
				&& !"0".equals(f.RPM.getText().toString())));

		int rpm = Integer.parseInt(f.RPM.getText().toString());
		assertTrue(rpm >= 740 && rpm <= 810);
		float[] r = vals(f.lineChartRPM, 0), j = vals(f.lineChartRPM, 1);
		assertTrue(r.length >= 5);
		for (int i = 1; i < r.length; i++) {
			if (r[i] > 0 && r[i - 1] > 0) {
				// Line set 1 is ten times the absolute step of set 0 wherever both neighbouring
				// RPM points are positive; for example, 760 then 780 gives 200.
				assertEquals(Math.abs(r[i] - r[i - 1]) * 10, j[i], 0);
			}
		}
		float[] b = vals(f.barChartRPMJitter, 0);
		assertTrue(b[0] <= b[1] && b[1] <= b[2]);
		double Score = CStorageDetailAnylize.CalcRPMJitterScore(b[0], b[1], b[2]);
		// The rating is the score divided by 20, so a score of 80 gives 4.0.
		assertEquals(Score / 20, f.ratingBar.getRating(), 0.15);
		assertTrue(f.ratingBar.getRating() < 5);
	}

	@Test
	public void bodyShakeShowsVibrationRPMAndPSD() throws Exception {
		TestApp.writeSensors(TestApp.LIVE_SENSORS, 16, 0, 0, 0, 25);
		TestApp.feedPulses(25);
		start(1);
		final CFunc02View f = (CFunc02View) CFuncBase.FuncBaseList[1];
		assertTrue(TestApp.waitFor(15, () -> vals(f.barChartRPMPSD, 0).length == 3 && vals(f.barChartRPMPSD, 0)[1] > 0));

		assertEquals("750", f.RPM.getText().toString());
		int psd = Integer.parseInt(f.RPMPSD.getText().toString());
		// The PSD text must be 450 within 20, and the newest points on the line chart equal the
		// texts.
		assertEquals(450, psd, 20);
		float[] r = vals(f.lineChartRPM, 0), p = vals(f.lineChartRPM, 1);
		assertEquals(750, r[r.length - 1], 0);
		assertEquals(psd, p[p.length - 1], 0);
		float[] b = vals(f.barChartRPMPSD, 0);
		assertEquals(450, b[1], 20);
		assertEquals(CStorageDetailAnylize.CalcRPMPSDScore(b[0], b[1], b[2]) / 20, f.ratingBar.getRating(), 0.1);
	}

	@Test
	public void abnormalNoiseComparesSoundAndVibrationRPM() throws Exception {
		TestApp.writeSensors(TestApp.LIVE_SENSORS, 12, 0, 0, 0, 25);
		TestApp.feedPulses(25);
		start(2);
		final CFunc03View f = (CFunc03View) CFuncBase.FuncBaseList[2];
		assertTrue(TestApp.waitFor(12, () -> vals(f.lineChartRPM, 0).length >= 3));

		assertEquals("750", f.RPMWav.getText().toString());
		assertEquals("750", f.RPMSensor.getText().toString());
		assertEquals(750, vals(f.lineChartRPM, 0)[2], 0);
		assertEquals(750, vals(f.lineChartRPM, 1)[2], 0);
		assertEquals("100", f.TextScore.getText().toString());
		// Equal sound and vibration RPM give a score of 100 and a rating of 10.
		assertEquals(10, f.ratingBar.getRating(), 0);
	}

	@Test
	public void driftShowsIndexGPSChartsAndBeeps() throws Exception {
		TestApp.writeSensors(TestApp.LIVE_SENSORS, 3, 7, 0.8, 0, 0);
		TestApp.feedPulses(25);
		start(3);
		final CFunc04View f = (CFunc04View) CFuncBase.FuncBaseList[3];
		assertTrue(TestApp.waitFor(12, () -> vals(f.Chart1, 0).length >= 6));

		assertEquals("8.0", f.DriftageIndex04.getText().toString());
		assertEquals(CAutoApp.IsGpsEnabled() ? "无信号" : "未开启", f.GPSSpeed04.getText().toString());
		float[] clip = vals(f.Chart1, 0);
		assertEquals(0, clip[0], 0);
		// The newest clip rises from 0 to 80, ten times the 8.0 shown, and the label's (1/1) marks
		// a single clip.
		assertEquals(80, clip[clip.length - 1], 0);
		assertTrue(label(f.Chart1, 1).endsWith("(1/1)"));
		assertEquals(80, vals(f.Chart2, 0)[0], 0);
		// DriftageIndex 8 beeps 8 / 2 - 1 = 3 more times.
		assertTrue(played().startsWith("3,3,"));
	}

	@Test
	public void brakingJoltShowsValueChartsAndSound() throws Exception {
		TestApp.writeSensors(TestApp.LIVE_SENSORS, 2, 11, 0, -2.0, 0);
		TestApp.feedPulses(25);
		start(4);
		final CFunc06View f = (CFunc06View) CFuncBase.FuncBaseList[4];
		// ten seconds analysed, and a second for the page to show them
		assertTrue(TestApp.waitFor(15, () -> CStorageManager.Instance().GetMotionTestReportNow().getMotionTestCount() >= 10));
		// With a false condition, waitFor just waits the full second for the page to draw.
		TestApp.waitFor(1, () -> false);

		// The braking value shows as 20, and 20 also heads the peak chart and the 60-point detail
		// chart.
		assertEquals("20", f.AccSetBack06.getText().toString());
		assertEquals(CAutoApp.IsGpsEnabled() ? "无信号" : "未开启", f.GPSSpeed06.getText().toString());
		assertEquals(20, vals(f.Chart2, 0)[0], 0);
		float[] detail = vals(f.Chart1, 0);
		assertEquals(60, detail.length);
		assertEquals(20, detail[0], 0);
		// A brake sound, once in ten seconds.
		assertEquals("0,", played());
	}

	@Test
	public void replayRunsTheFileThroughTheDriftPage() throws Exception {
		// Deleting the live sensor file keeps the page idle until StartTesting replays the written
		// file.
		TestApp.LIVE_SENSORS.delete();
		start(3);
		Replay = TestApp.writeSensors(new File(CResultSaveFileName.GetBasePath(), "20150520/080026/Sensor.txt"), 3, 127, 0.8, 0, 0);
		c.get().StartTesting();
		final CFunc04View f = (CFunc04View) CFuncBase.FuncBaseList[3];
		// The replay yields 130 motion tests, so the peak chart has 13 ten-second bars and the
		// clip chart holds three windows, labelled (3/3).
		assertTrue(TestApp.waitFor(20, () -> CStorageManager.Instance().GetMotionTestReportNow().getMotionTestCount() == 130));
		TestApp.waitFor(1, () -> false);

		assertEquals("8.0", f.DriftageIndex04.getText().toString());
		assertEquals(13, vals(f.Chart2, 0).length);
		assertTrue(label(f.Chart1, 1).endsWith("(3/3)"));
		// A fling to the right shows the clip before, down to the first ten seconds.
		TestApp.fling(f.Chart1, 20, 300);
		assertTrue(label(f.Chart1, 1).endsWith("(2/3)"));
		// The middle clip is a full 60 points. The first clip holds the remaining 10, rising from
		// 0 to 80.
		assertEquals(60, vals(f.Chart1, 0).length);
		TestApp.fling(f.Chart1, 20, 300);
		float[] first = vals(f.Chart1, 0);
		assertTrue(label(f.Chart1, 1).endsWith("(1/3)"));
		assertEquals(10, first.length);
		assertEquals(0, first[0], 0);
		assertEquals(80, first[9], 0);
		// A leftward fling moves forward again, to (2/3).
		TestApp.fling(f.Chart1, 300, 20);
		assertTrue(label(f.Chart1, 1).endsWith("(2/3)"));
	}

}
