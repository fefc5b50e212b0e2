/*
 * Covers the day storage: CStorageManager's per-day CStorageDetail files, the CStorageSummery of
 * day figures, report validity and trimming, seeking and deleting across days, and the scores of
 * CStorageDetailAnylize. The static helpers build reports as the app feeds them (rpm, motion),
 * write a day file (day), wipe storage (clean) and reset both singletons as a fresh process would
 * (start). File tests run clean, then day files, then start, and call start again to prove the
 * written data is read back. tearDown leaves empty storage and fresh singletons.
 */
package com.NorteTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.Proto1Che8.Proto1Che8;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.function.IntToDoubleFunction;

/** Job 10 and the storage rules: day files, seeking, day summaries, scores. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * Three consecutive day numbers in the year-month-day digit form that at() splits.
	 */
	static final int D1 = 20150518, D2 = 20150519, D3 = 20150520;

	/** Mounts the storage and removes 1Che8 with all its files. */
	public static void clean() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(CAutoApp.GetBaseStorageDir());
	}

	/**
	 * Depth first, because File.delete does not remove a non-empty directory. listFiles returns
	 * null for a plain file or a missing path, and that ends the recursion.
	 */
	static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++)
			delete(l[i]);
		f.delete();
	}

	/** What MyApplication does at a new start of the process: scan the day files, read the summary. */
	public static void start() {
		// The flag is cleared first so each call acts as a first start; the summary instance is
		// replaced outright, then initialised from disk.
		CStorageManager.Initilized = false;
		CStorageManager.Initializ();
		CStorageSummery.sInstance = new CStorageSummery();
		CStorageSummery.Instance().Initilize();
	}

	public static long at(int Day, int Hour) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Day / 10000 is the year, Day / 100 % 100 the month (zero-based in Calendar, hence - 1)
		// and Day % 100 the day. clear() zeroes minutes' fractions too, so a Day and Hour always
		// give the same stamp.
		c.set(Day / 10000, Day / 100 % 100 - 1, Day % 100, Hour, 0);
		return c.getTimeInMillis();
	}

	/** An idle test at Time: Num wav results and Num sensor results, as CCalcResultCollector feeds them. */
	public static CRPMTestReport rpm(long Time, int Rpm, int SensorRpm, int Jitter, int Psd, int Num) {
		CRPMTestReport r = new CRPMTestReport();
		r.RPMTestReport.setTimeStamp(Time);
		CCalcResultWav w = new CCalcResultWav();
		CCalcResultSensor s = new CCalcResultSensor();
		w.RPM = Rpm;
		s.RPM = SensorRpm;
		s.RPMPSD = Psd;
		for (int i = 0; i < Num; i++) {
			r.CalcResultWav(false, w, Jitter, -1);
			// Each round adds one wav and one sensor result, and the sensor's distance from the
			// wav RPM goes in as its jitter: rpm(…, 1000, 500, …) gives 500 on every sensor
			// result.
			r.CalcResultSensor(s, Math.abs(SensorRpm - Rpm), false, -1);
		}
		return r;
	}

	/** A drive at Time: Num motion results with the drift index and braking peak of each second. */
	public static CMotionTestReport motion(long Time, int Num, int Speed, IntToDoubleFunction Drift, IntToDoubleFunction Acc) {
		CMotionTestReport m = new CMotionTestReport(true);
		m.MotionTestReport.setTimeStamp(Time);
		for (int i = 0; i < Num; i++) {
			CCalcResultMotion c = new CCalcResultMotion();
			c.DriftageIndex = Drift.applyAsDouble(i);
			// Only the drift index and a one-element AccDetail are set on each result.
			c.AccDetail = new double[] { Acc.applyAsDouble(i) };
			m.GetData(c, Speed);
		}
		return m;
	}

	/** Day's file as the app writes it: each report through WriteData, then WriteTo. */
	public static CStorageDetail day(int Day, Object... Reports) {
		CStorageDetail d = new CStorageDetail(Day);
		for (Object r : Reports) {
			if (r instanceof CRPMTestReport)
				d.WriteData((CRPMTestReport) r);
			else
				d.WriteData((CMotionTestReport) r);
		}
		// Reports pass through WriteData, which can trim or drop them, before WriteTo stores the
		// day under the file name derived from its number.
		d.WriteTo(CStorageManager.ToFileName(Integer.toString(Day)), false);
		return d;
	}

	@After
	public void tearDown() {
		clean();
		start();
	}

	@Test
	public void dateChangeStoresTheDayAndStartsTheNext() {
		clean();
		start();
		CStorageManager Old = CStorageManager.Instance();
		// The next day's report goes into today's storage; setting ToDay back makes the following
		// GetToDayStorage see a changed date. The manager is then replaced and holds two days, the
		// stored one with its single report at index 0.
		Old.GetToDayStorage().WriteData(rpm(at(D3, 23), 750, 750, 2, 50, 10));
		// started on D3, and the date has changed since
		Old.ToDay = D3;
		Old.ToDayStr = Integer.toString(D3);
		Old.GetToDayStorage();
		assertTrue(CStorageManager.Instance() != Old);
		assertEquals(2, CStorageManager.Instance().GetStorageCount());
		assertEquals(1, CStorageManager.Instance().GetStorage(0).getRPMTestReportCount());
	}

	@Test
	public void storedDayIsReadBackAtNextStart() {
		clean();
		start();
		long Now = System.currentTimeMillis();
		int Today = TimeUtils.toDateNum(Now);
		CStorageDetail d = CStorageManager.Instance().GetToDayStorage();
		d.WriteData(rpm(Now, 750, 750, 2, 50, 10));
		d.WriteData(motion(Now, 30, 40, i -> 3, i -> 0));
		CStorageManager.Instance().WriteToDayData();
		CStorageSummery.Instance().Save();

		// The path a day is stored under: the base folder, then the year, then the full day
		// number.
		File f = new File(Environment.getExternalStorageDirectory(), "1Che8/ReportData/" + Today / 10000 + "/" + Today);
		CStorageDetail Back = new CStorageDetail(Today).ReadFrom(f);
		start();
		// Both the file read directly and the day reloaded by start() must equal what was written.
		for (CStorageDetail b : new CStorageDetail[] { Back, CStorageManager.Instance().GetToDayStorage() }) {
			assertEquals(1, b.getRPMTestReportCount());
			assertEquals(1, b.getMotionTestReportCount());
			assertEquals(d.getRPMTestReport(0), b.getRPMTestReport(0));
			assertEquals(d.getMotionTestReport(0), b.getMotionTestReport(0));
		}
		// 30 results, all moving, lose 8 at the start and 1 at the end: 30 - 8 - 1 = 21.
		assertEquals(21, Back.getMotionTestReport(0).getMotionTestCount());
		assertEquals(750, CStorageSummery.Instance().SeekTestSummeryDate(Today, 0).getSummeryRPMTest().getAvgRPM());
	}

	static Proto1Che8.TRPMTestReport total(int Wav, int Sensor, int Noise, int S, int Best, int G, int B) {
		return Proto1Che8.TRPMTestReport.newBuilder().setWavNum(Wav).setSensorNum(Sensor).setNoiseNum(Noise)
				.setRPMJitterS(S).setRPMJitterBest(Best).setRPMJitterG(G).setRPMJitterB(B).build();
	}

	static Proto1Che8.TRPMTestReport suspect(int G, int B, int... Rpm) {
		// A base that counts as valid, with the two same-RPM counters and one wav entry per RPM
		// given.
		Proto1Che8.TRPMTestReport.Builder r = total(8, 8, 0, 50, 20, 0, 0).toBuilder().setSameRPMEqualG(G).setSameRPMEqualB(B);
		for (int v : Rpm)
			r.addRPMTest(Proto1Che8.TRPMTest.newBuilder().setResultWav(Proto1Che8.TResultWav.newBuilder().setRPM(v)));
		return r.build();
	}

	@Test
	public void rpmReportValidity() {
		assertTrue(CStorageDetail.IsValidTest(total(8, 8, 8, 19, 50, 0, 9)));
		// Seven wav or seven sensor results make a report invalid where eight can pass.
		assertFalse(CStorageDetail.IsValidTest(total(7, 8, 0, 10, 5, 0, 0)));
		assertFalse(CStorageDetail.IsValidTest(total(8, 7, 0, 10, 5, 0, 0)));
		assertFalse(CStorageDetail.IsValidTest(total(8, 8, 3, 30, 5, 9, 0)));
		assertTrue(CStorageDetail.IsValidTest(total(8, 8, 2, 50, 9, 0, 9)));
		assertTrue(CStorageDetail.IsValidTest(total(8, 8, 0, 50, 20, 5, 2)));
		assertTrue(CStorageDetail.IsValidTest(total(8, 8, 0, 40, 20, 4, 2)));
		// S of 40 passes and 41 fails with every other figure equal, so 40 is the edge for that
		// combination.
		assertFalse(CStorageDetail.IsValidTest(total(8, 8, 0, 41, 20, 4, 2)));

		assertFalse(CStorageDetail.MaybeInvalidRPMTest(total(8, 8, 0, 39, 0, 0, 0)));
		assertFalse(CStorageDetail.MaybeInvalidRPMTest(suspect(9, 4, 1000)));
		assertFalse(CStorageDetail.MaybeInvalidRPMTest(suspect(8, 4, 850, 950, 0)));
		// With G 8 against B 4, wav RPMs of 900, 1000 and 0, or just 0, make the report suspect,
		// while 850, 950 and 0 do not; raising G to 9 clears it.
		assertTrue(CStorageDetail.MaybeInvalidRPMTest(suspect(8, 4, 900, 1000, 0)));
		assertTrue(CStorageDetail.MaybeInvalidRPMTest(suspect(8, 4, 0)));

		// a suspect report from the app's counters is kept, and the day's clearing drops it alone
		clean();
		day(D1, rpm(at(D1, 8), 750, 750, 2, 50, 10), rpm(at(D1, 9), 1000, 500, 2, 50, 10));
		start();
		CStorageManager.Instance().ClearInvalidRPMTestReport(at(D1, 12));
		// Clearing at D2 leaves D1 alone. Only a clear at a stamp inside D1 empties it, and each
		// start() shows the change reached the file.
		CStorageManager.Instance().ClearAllTestReport(at(D2, 12));
		start();
		CStorageDetail d = CStorageManager.Instance().GetStorageTimeStamp(at(D1, 12));
		assertEquals(1, d.getRPMTestReportCount());
		assertEquals(750, d.getRPMTestReport(0).getRPM());
		CStorageManager.Instance().ClearAllTestReport(at(D1, 12));
		start();
		assertEquals(0, CStorageManager.Instance().GetStorageTimeStamp(at(D1, 12)).getRPMTestReportCount());
	}

	@Test
	public void motionReportTrimming() {
		CStorageDetail d = new CStorageDetail(D1);
		IntToDoubleFunction Still = i -> 0, Drift1 = i -> 1, Drift04 = i -> 0.4;
		// Sixteen results is the fewest that can pass: 15 fail even at speed 20. At speed 10 still
		// results pass; at 9, and with no speed (-1), the drift decides: 0.4 fails, all 1 passes,
		// one 0 among sixteen fails, yet one 0 among 32 with 0.5 passes.
		assertFalse(d.IsValidTest(motion(0, 15, 20, Still, Still).MotionTestReport));
		assertTrue(d.IsValidTest(motion(0, 16, 10, Still, Still).MotionTestReport));
		assertFalse(d.IsValidTest(motion(0, 16, 9, Drift04, Still).MotionTestReport));
		assertTrue(d.IsValidTest(motion(0, 16, -1, Drift1, Still).MotionTestReport));
		assertFalse(d.IsValidTest(motion(0, 16, -1, i -> i == 3 ? 0 : 1, Still).MotionTestReport));
		assertTrue(d.IsValidTest(motion(0, 32, -1, i -> i == 3 ? 0 : 0.5, Still).MotionTestReport));

		// 8 tests of the start, the last one and the still tests at both ends go
		long T = at(D1, 8);
		// Indices 0-7 go as the start, 29 as the last, and the still 8-9 and 27-28 at the ends,
		// leaving 10-26, 17 results.
		d.WriteData(motion(T, 30, 20, i -> i < 8 || i > 9 && i < 27 ? 3 : 0, Still));
		// This one trims to 10-24, 15 results, too few to keep, so one report remains.
		d.WriteData(motion(T, 28, 20, i -> i < 8 || i > 9 && i < 25 ? 3 : 0, Still));
		assertEquals(1, d.getMotionTestReportCount());
		Proto1Che8.TMotionTestReport m = d.getMotionTestReport(0);
		assertEquals(17, m.getMotionTestCount());
		assertEquals(17, m.getTestNum());
		// The stamp shifts by ten, the index of the first kept result.
		assertEquals(T - 10, m.getTimeStamp());
	}

	@Test
	public void seekOverDaysAndEnds() {
		clean();
		day(D1, rpm(at(D1, 8), 700, 700, 2, 50, 10), rpm(at(D1, 9), 710, 710, 2, 50, 10));
		day(D2, motion(at(D2, 8), 30, 40, i -> 3, i -> 0));
		day(D3, rpm(at(D3, 8), 720, 720, 2, 50, 10));
		start();
		// the summary rebuilt from the day files is read back whole at the next start
		start();
		assertEquals(D2, CStorageSummery.Instance().SeekTestSummeryDate(D2, 0).getDate());
		CStorageManager M = CStorageManager.Instance();
		// A new report's stamp stands for the live report, which a backward seek from 0 returns
		// first.
		long Live = new CRPMTestReport().RPMTestReport.getTimeStamp();
		assertEquals(Live, M.SeekRPMTestReportTimeStamp(0, -1).getTimeStamp());
		long[] Back = { at(D3, 8), at(D1, 9), at(D1, 8) };
		long t = Live;
		for (long b : Back)
			assertEquals(b, t = M.SeekRPMTestReportTimeStamp(t, -1).getTimeStamp());
		assertNull(M.SeekRPMTestReportTimeStamp(t, -1));
		// Forward seeks skip D2 too, and past the last stored report comes the live one. Direction
		// 0 needs an exact stamp, so the stamp plus one finds nothing.
		assertEquals(at(D3, 8), M.SeekRPMTestReportTimeStamp(at(D1, 9), 1).getTimeStamp());
		assertEquals(Live, M.SeekRPMTestReportTimeStamp(at(D3, 8), 1).getTimeStamp());
		assertEquals(at(D1, 9), M.SeekRPMTestReportTimeStamp(at(D1, 8) + 1, 1).getTimeStamp());
		assertNull(M.SeekRPMTestReportTimeStamp(at(D1, 8) + 1, 0));
		// Storages are indexed in day order with D1 at 0, so index 1 is D2, the one backward step
		// from D3; nothing lies before D1.
		assertEquals(M.GetStorage(1).getMotionTestReport(0), M.SeekMotionTestReportTimeStamp(at(D3, 8), -1));
		assertEquals(M.GetStorage(1), M.GetStorageTimeStampNext(at(D3, 8), -1));
		assertNull(M.GetStorageTimeStampNext(at(D1, 8), -1));

		// deleting: never the live report, only an exact stamp, and the day file keeps the change
		assertNull(M.RemoveRPMTestReportTimeStamp(0));
		assertNull(M.RemoveRPMTestReportTimeStamp(at(D1, 8) + 1));
		// The removed report comes back, and start() shows D1's file kept only the other.
		assertEquals(710, M.RemoveRPMTestReportTimeStamp(at(D1, 9)).getRPM());
		start();
		assertEquals(1, CStorageManager.Instance().GetStorageTimeStamp(at(D1, 8)).getRPMTestReportCount());
		assertNull(new CStorageDetail(D2).ReadFrom(new File(CAutoApp.GetBaseStorageDir(), "none")));
		// A day with no file gives null rather than an empty storage.
		assertNull(CStorageManager.Instance().GetStorageTimeStamp(at(20150517, 8)));
	}

	@Test
	public void daySummaryAndSeek() {
		CStorageSummery S = new CStorageSummery();
		CStorageDetail d = new CStorageDetail(D2);
		d.WriteData(rpm(at(D2, 8), 750, 750, 2, 50, 10));
		d.WriteData(rpm(at(D2, 9), 800, 800, 4, 150, 10));
		d.WriteData(motion(at(D2, 10), 40, 45, i -> 3, i -> i % 4 == 0 ? 0 : i));
		for (int Day : new int[] { D1, D2, D3, D2 }) {
			d.DateNum = Day;
			// Saving D2 a second time replaces its entry, so three dates remain.
			S.Save(d);
		}
		assertEquals(3, S.TestSummery.getTestSummeryDateCount());
		Proto1Che8.TTestSummeryDate s = S.SeekTestSummeryDate(D2, 0);
		Proto1Che8.TSummeryRPMTest r = s.getSummeryRPMTest();
		// 775, 3 and 100 are the means of the two tests (750 and 800, jitter 2 and 4, PSD 50 and
		// 150). The deviations 1 and 50 are the population ones of those pairs.
		assertEquals(775, r.getAvgRPM());
		assertEquals(3, r.getAvgRPMJitter());
		assertEquals(3, r.getBestRPMJitter());
		assertEquals(100, r.getBestRPMPSD());
		assertEquals(1, r.getStdRPMJitter());
		assertEquals(100, r.getAvgRPMPSD());
		assertEquals(50, r.getStdRPMPSD());
		assertEquals(10, r.getAbNoiseRate());
		Proto1Che8.TSummeryDriftageIndex di = s.getSummeryDriftageIndex();
		assertEquals(15, di.getNumCount());
		assertEquals(15, di.getNum(0));
		assertEquals(15, di.getNum(3));
		assertEquals(3.0, di.getMax(3), 1e-6);
		assertEquals(8, s.getSummeryAccDetail().getNum());
		assertEquals(38, s.getSummeryAccDetail().getMax());
		assertEquals(9, s.getSummeryAccDetail().getStd());

		assertEquals(D1, S.SeekTestSummeryDate(D2, -1).getDate());
		assertEquals(D3, S.SeekTestSummeryDate(D2, 1).getDate());
		assertNull(S.SeekTestSummeryDate(D1, -1));
		assertNull(S.SeekTestSummeryDate(D3, 1));
		// For a later date, direction 0 gives the last stored day and direction 1 the first.
		assertEquals(D3, S.SeekTestSummeryDate(20150601, 0).getDate());
		assertEquals(D1, S.SeekTestSummeryDate(20150601, 1).getDate());

		// a test far from the day's RPM counts in no jitter figure
		CStorageDetail f = new CStorageDetail(D3);
		CRPMTestReport Far = rpm(at(D3, 8), 750, 750, 2, 50, 8);
		CCalcResultWav w = new CCalcResultWav();
		w.RPM = 900;
		Far.CalcResultWav(false, w, 40, -1);
		w.RPM = 750;
		for (int i = 0; i < 4; i++)
			Far.CalcResultWav(false, w, 2, -1);
		f.WriteData(Far);
		S.Save(f);
		// With the 900 result excluded, only jitters of 2 remain, and their deviation is 0.
		assertEquals(0, S.SeekTestSummeryDate(D3, 0).getSummeryRPMTest().getStdRPMJitter());

		// an empty day sums to zeros
		S.Save(new CStorageDetail(D1));
		assertEquals(0, S.SeekTestSummeryDate(D1, 0).getSummeryDriftageIndex().getAvg(0), 0);
		assertEquals(0, S.SeekTestSummeryDate(D1, 0).getSummeryRPMTest().getAvgRPM());
		assertEquals(0, S.SeekTestSummeryDate(D1, 0).getSummeryAccDetail().getMax());
	}

	@Test
	public void scoresAndWinRate() {
		CStorageDetail d = new CStorageDetail(D2);
		d.WriteData(rpm(at(D2, 8), 750, 750, 3, 500, 20));
		// trimmed to 130, of which 110 count: 11 each above 6, 4..6 and 2..4; 25 stops, one a setback
		d.WriteData(motion(at(D2, 9), 139, 60, i -> i % 10 == 0 ? 7 : i % 10 == 1 ? 5 : i % 10 == 2 ? 3 : 1,
				i -> i > 10 && i % 5 == 0 ? (i == 65 ? 50 : 20) : 0));
		CStorageDetailAnylize a = new CStorageDetailAnylize(d);
		// The RPM figures are those of the single report: 750, jitter 3, PSD 500, and no noise.
		assertEquals(750, a.rpmavg);
		assertEquals(3, a.rpmjitter);
		assertEquals(500, a.rpmpsd);
		assertEquals(0, a.abnoise);
		assertEquals(60, a.maxspeed);
		assertEquals(70, a.driftage_2);
		assertEquals(11, a.driftage_6);
		assertEquals(25, a.stoptimes);
		assertEquals(1, a.setbacknum);
		assertEquals(90, a.rpmtestscore, 1e-9);
		assertEquals(84, a.softyscore, 1e-9);
		assertEquals(30, a.saftyscore, 1e-9);
		assertEquals(64.8, a.totalscore, 1e-9);
		assertEquals(72.24, a.winrate, 0.01);

		// below 50 the rate mirrors; a sensor far from the sound counts as noise
		CStorageDetail p = new CStorageDetail(D2);
		p.WriteData(rpm(at(D2, 8), 750, 850, 3, 500, 20));
		p.WriteData(motion(at(D2, 9), 130, 60, i -> 7, i -> i > 0 && i % 5 == 0 ? 50 : 0));
		a = new CStorageDetailAnylize(p);
		assertEquals(100, a.abnoise);
		// The sensor 100 RPM from the sound (850 against 750) on every result puts abnoise at 100
		// and halves the RPM score from 90 to 45.
		assertEquals(45, a.rpmtestscore, 1e-9);
		assertEquals(18, a.totalscore, 1e-9);
		assertEquals(10.03, a.winrate, 0.01);
	}
}
