/*
 * Checks, through public fields and protobuf builders, how the RPM report, the motion report and
 * the result collector tally results, plus the OBD log written while the main activity runs. The
 * static helpers set only the fields the rules read, and sensor() marks its result with DataType
 * 4, the type the collector test shows being merged. The collector test is one sequence, since
 * each step depends on the report state the steps before it left.
 */
package com.NorteTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.LorleLix.Main.MainActivity;
import com.LorleLix.TestApp;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.Proto1Che8.Proto1Che8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 20 (OBD lines), and the rules of the RPM and motion reports and of their collector. */
@RunWith(RobolectricTestRunner.class)
public class ReportRulesTest {
	static CCalcResultWav wav(int RPM, int BurnRate) {
		CCalcResultWav w = new CCalcResultWav();
		w.RPM = RPM;
		w.BurnRate = BurnRate;
		return w;
	}

	static CCalcResultSensor sensor(int RPM, int RPMPSD) {
		CCalcResultSensor s = new CCalcResultSensor();
		s.DataType = 4;
		s.RPM = RPM;
		s.RPMPSD = RPMPSD;
		return s;
	}

	static CCalcResultMotion motion(int Status, double DriftageIndex, double GyrY, double dvy) {
		CCalcResultMotion m = new CCalcResultMotion();
		m.RunningStatus = Status;
		m.DriftageIndex = DriftageIndex;
		m.GyrY = GyrY;
		m.deltaVelocityY = dvy;
		// AccDetail holds dvy and its negation, so a dvy of -8 reads back as 8 in the second
		// entry.
		m.AccDetail = new double[] { dvy, -dvy };
		return m;
	}

	@Test
	public void obdReadingsAreWrittenToTheTestsFolder() throws Exception {
		TestApp.LIVE_SENSORS.delete();
		ActivityController<MainActivity> c = TestApp.startMain();
		try {
			// The manager is read by reflection from the started activity's AutoMgr field.
			CAutoMgr Mgr = ReflectionHelpers.getField(c.get(), "AutoMgr");
			// Five calls give two lines. The assertions fit a line written on each speed notice,
			// carrying the latest RPM, that speed and the latest load, in that order, so the load
			// of 35 appears in both.
			Mgr.NotifyOBDRPM(820);
			Mgr.NotifyOBDLoad(35);
			Mgr.NotifyOBDSpeed(42);
			Mgr.NotifyOBDRPM(1500);
			Mgr.NotifyOBDSpeed(60);
			// The first eight characters of StartDate name the day folder and the next six the
			// time folder.
			String d = CAutoMgr.StartDate;
			File f = new File(Environment.getExternalStorageDirectory(),
					"LorleLixData/" + d.substring(0, 8) + "/" + d.substring(8, 14) + "/OBD.txt");
			List<String> l = Files.readAllLines(f.toPath());
			assertEquals(2, l.size());
			assertTrue(l.get(0), l.get(0).endsWith(" 820 42 35"));
			assertTrue(l.get(1), l.get(1).endsWith(" 1500 60 35"));
		} finally {
			TestApp.stop(c);
		}
	}

	@Test
	public void rpmReportCountsWavResults() {
		CRPMTestReport r = new CRPMTestReport();
		// The sensor result comes first; its RPM of 750 is what the later wav RPMs are compared
		// with.
		r.CalcResultSensor(sensor(750, 50), 0, false, -1);
		r.CalcResultWav(false, wav(760, -200), 3, -1);
		r.CalcResultWav(false, wav(800, 10), 40, -1);
		r.CalcResultWav(false, wav(740, -100), 10, -1);
		r.CalcResultWav(false, wav(0, 0), 0, -1);
		r.CalcResultWav(true, wav(900, 0), 0, -1);
		Proto1Che8.TRPMTestReport t = r.RPMTestReport.build();
		// Of five wav calls four count as wav results and the RPM of 0 as noise. Jitters 3 and 10
		// are good and 40 bad, and 53 = 3 + 40 + 10.
		assertEquals(4, t.getWavNum());
		assertEquals(1, t.getNoiseNum());
		assertEquals(2, t.getRPMJitterG());
		assertEquals(1, t.getRPMJitterB());
		assertEquals(53, t.getRPMJitterTotal());
		assertEquals(1, t.getBurnRateG());
		// Of the burn rates -200 and -100, one is counted good and one bad.
		assertEquals(1, t.getBurnRateB());
		// Within 40 of the sensor's 750 is the same RPM; in hand a mismatch is not counted.
		assertEquals(2, t.getSameRPMEqualG());
		assertEquals(1, t.getSameRPMEqualB());
		// The zero RPM and the in-hand 900 set neither the minimum nor the report's RPM, so 740 is
		// both.
		assertEquals(740, t.getMinRPM());
		// The averages start from a window of 100: (903 + 5) / 10 = 90, then (813 + 5) / 10.
		assertEquals(81, t.getRPMJitterBest());
		assertEquals(740, t.getRPM());
		// Six entries: the sensor result plus each of the five wav calls. The in-hand call is kept
		// with its jitter stored as 0, and index 2 is the 800 result.
		assertEquals(6, t.getRPMTestCount());
		assertEquals(0, t.getRPMTest(5).getResultWav().getRPMJitter());
		assertEquals(800, t.getRPMTest(2).getResultWav().getRPM());
	}

	@Test
	public void rpmReportCountsSensorResultsOutOfHand() {
		CRPMTestReport r = new CRPMTestReport();
		r.CalcResultSensor(sensor(750, 50), 0, false, 20);
		r.CalcResultSensor(sensor(760, 1500), 30, true, 20);
		r.CalcResultSensor(sensor(770, 1200), 6, false, 20);
		r.CalcResultSensor(sensor(780, 500), 4, false, 20);
		Proto1Che8.TRPMTestReport t = r.RPMTestReport.build();
		// Three out-of-hand results count: PSD 1750 = 50 + 1200 + 500 and sensor jitter 10 = 0 + 6
		// + 4, with the in-hand 1500 and 30 left out.
		assertEquals(3, t.getSensorNum());
		assertEquals(1750, t.getTotalPSD());
		assertEquals(1, t.getRPMPSDG());
		assertEquals(1, t.getRPMPSDB());
		assertEquals(10, t.getRPMJitterS());
		// RPMSensor keeps the last counted RPM.
		assertEquals(780, r.RPMSensor);
		// In hand the entry keeps neither RPM nor PSD.
		assertEquals(0, t.getRPMTest(1).getResultSensor().getRPM());
		assertEquals(0, t.getRPMTest(1).getResultSensor().getRPMPSD());
		assertEquals(1200, t.getRPMTest(2).getResultSensor().getRPMPSD());
		// The GPS speed passed as the last argument is stored on every entry.
		assertEquals(20, t.getRPMTest(3).getGPSSpeed());
	}

	@Test
	public void motionReportKeepsPeaksAndTests() {
		CMotionTestReport r = new CMotionTestReport(false);
		r.GetData(motion(1, 2.5, 0, 3), 30);
		r.GetData(motion(1, 6.2, 0, -8), 55);
		r.GetData(motion(0, 0.1, 0, 1), 10);
		Proto1Che8.TMotionTestReport t = r.MotionTestReport.build();
		assertEquals(3, t.getTestNum());
		assertEquals(55, t.getMaxGSPSpeed());
		// The velocity peaks span all three results, the stopped one included: 3 is the highest
		// and -8 the lowest.
		assertEquals(3, t.getMaxdeltaVelocityY(), 0);
		assertEquals(-8, t.getMindeltaVelocityY(), 0);
		// Drift indices are stored as integers scaled by ten: 6.2 becomes the peak 62 and 2.5 the
		// first entry's 25.
		assertEquals(62, t.getMaxDriftageIndex());
		assertEquals(3, r.GetMotionTestCount());
		assertEquals(25, t.getMotionTest(0).getDriftageIndex());
		assertEquals(55, t.getMotionTest(1).getGPSSpeed());
		assertEquals(8, t.getMotionTest(1).getAccDetail(1), 0);
	}

	@Test
	public void collectorStartsNewReportsWhenTheStateChanges() {
		CCalcResultCollector c = new CCalcResultCollector();
		CRPMTestReport r0 = c.RPMTestReport;
		c.HdlResultSensor(sensor(750, 50), 0);
		c.HdlResultWav(wav(750, 0));
		c.HdlResultWav(wav(780, 0));
		// 30 is the step between the two wav RPMs, 780 - 750.
		assertEquals(30, c.RPMJitter);
		c.HdlResultWav(wav(0, 0));
		assertSame(r0, c.RPMTestReport);
		// A second silent result after a jittery run ends the report.
		c.HdlResultWav(wav(0, 0));
		CRPMTestReport r1 = c.RPMTestReport;
		assertNotSame(r0, r1);
		// Taking the phone in hand ends the report once, and zeroes the sensor RPM.
		c.HdlResultSensor(sensor(750, 50), 2);
		assertTrue(c.InHand);
		assertEquals(0, c.ResultSensor.RPM);
		CRPMTestReport r2 = c.RPMTestReport;
		assertNotSame(r1, r2);
		// A repeated in-hand result ends nothing again, and a second argument of 0 clears InHand
		// without a new report.
		c.HdlResultSensor(sensor(750, 50), 2);
		c.HdlResultSensor(sensor(750, 50), 0);
		assertSame(r2, c.RPMTestReport);
		assertFalse(c.InHand);
		// Only merged sensor results count.
		CCalcResultSensor Other = sensor(900, 50);
		Other.DataType = 1;
		c.HdlResultSensor(Other, 2);
		// ResultSensor still holds the 750 of the last merged result, not the 900 of the ignored
		// one.
		assertEquals(750, c.ResultSensor.RPM);

		// Without GPS speed a stop after ten tests ends the motion report, while driving goes on.
		CMotionTestReport m0 = c.MotionTestReport;
		for (int i = 0; i < 9; i++) {
			c.HdlResultMotion(motion(0, 0, 0, 0));
		}
		assertSame(m0, c.MotionTestReport);
		// The tenth stopped result in a row is the one that replaces the report.
		c.HdlResultMotion(motion(0, 0, 0, 0));
		CMotionTestReport m1 = c.MotionTestReport;
		assertNotSame(m0, m1);
		// Twelve moving results with a drift of 5 set IsMoving and keep the report.
		for (int i = 0; i < 12; i++) {
			c.HdlResultMotion(motion(1, 5, 0, 0));
		}
		assertTrue(c.IsMoving);
		assertSame(m1, c.MotionTestReport);
		// Only GyrY differs from the results before, and its value of 2 while moving ends the
		// report.
		c.HdlResultMotion(motion(1, 5, 2, 0));
		CMotionTestReport m2 = c.MotionTestReport;
		assertNotSame(m1, m2);
		// With a GPS speed a stop does not end it.
		c.NotifyGPS(0, 0, 0, 0);
		for (int i = 0; i < 12; i++) {
			c.HdlResultMotion(motion(0, 0, 0, 0));
		}
		assertSame(m2, c.MotionTestReport);
	}
}
