/*
 * Keeps one day's test results in a protobuf builder, screening RPM and motion reports before they
 * are added, and loads or saves that day as a serialized file. WriteData runs the static and
 * instance checks, trims motion reports with ClearValidTest, stamps car details from CAutoApp and
 * appends the report to the shared TestDaily builder. ReadFrom replaces the builder's contents
 * from a file, drops reports whose timestamp falls on a date other than DateNum, and rewrites the
 * file when it drops any. WriteTo adds device fields, folds elapsed driving time into the record
 * and serializes it, optionally skipping when the result would not be larger than the existing
 * file.
 */
package com.NorteTix;

import android.annotation.SuppressLint;

import com.Proto1Che8.Proto1Che8;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * TestDaily holds every accepted report for the day; FileName is set only by a successful ReadFrom
 * and is the target of WriteOrigName.
 */
public class CStorageDetail {
	//===== static variable 
	public static double Max_Valid_Tilt = 0.03;


	//===== instance variable
	public int DateNum = 0;
	/**
	 * Wall-clock milliseconds marking the start of the current driving interval; CalcDrivingTime
	 * resets it each time it adds time.
	 */
	public long BegingDriving = -1;
	/**
	 * Largest GPS speed seen by the motion IsValidTest across calls, starting at -1; while it
	 * stays at or below zero, CalcDrivingTime records nothing.
	 */
	public int GlobalGPSSpeedMax = -1;

	//===== instance attribute
	Proto1Che8.TTestDaily.Builder TestDaily = Proto1Che8.TTestDaily.newBuilder();
	File FileName = null;

	//===== constructor
	public CStorageDetail(int InDateNum) {
		BegingDriving = System.currentTimeMillis();
		DateNum = InDateNum;
	}

	public long GetTimeStamp() {
		return CStorageManager.Int2TimeStamp(DateNum);
	}

	//===== static method
	static boolean IsValidTest(Proto1Che8.TRPMTestReport Total) {
		// An RPM report needs at least 8 wav and 8 sensor samples. Jitter under 20 passes at once;
		// otherwise the report fails if more than a third of the wavs are noisy, and passes on a
		// good best jitter, G jitter above twice B, or jitter up to 40. Example: WavNum 12,
		// NoiseNum 3, RPMJitterS 30, RPMJitterBest 15, G 25, B 10: 9 is not above 12, and 25 > 20,
		// so it is valid.
		boolean valid = false;
		if (Total.getWavNum() < 8)
			return false;
		if (Total.getSensorNum() < 8)
			return false;
		if (Total.getRPMJitterS() < 20) {
			valid = true;
		} else {
			// check if it is noisy test
			if (Total.getNoiseNum() * 3 > Total.getWavNum())
				return false;

			if (Total.getRPMJitterBest() < 10) {
				valid = true;
			} else if (Total.getRPMJitterG() > 2 * Total.getRPMJitterB()) {
				valid = true;
			} else if (Total.getRPMJitterS() <= 40) {
				valid = true;
			}
		}
		return valid;
	}

	public static boolean MaybeInvalidRPMTest(Proto1Che8.TRPMTestReport Total) {
		// Only flags reports with jitter of at least 40 whose SameRPMEqualG is not more than twice
		// SameRPMEqualB; it then averages the positive result RPMs with integer division. RPMs 800
		// and 1000 average exactly 900, which is not above 900, so the report is not flagged; a
		// report with no positive RPM is flagged.
		boolean invalid = false;
		if (Total.getRPMJitterS() < 40)
			return false;
		if (2 * Total.getSameRPMEqualB() < Total.getSameRPMEqualG())
			return false;

		// check maybe invalid test
		int RPMSum = 0, RPMNum = 0, Num = Total.getRPMTestCount();
		for (int i = 0; i < Num; i++) {
			Proto1Che8.TRPMTest RPMTest = Total.getRPMTest(i);
			if (RPMTest.getResultWav().getRPM() > 0) {
				RPMSum += RPMTest.getResultWav().getRPM();
				RPMNum++;
			}
		}
		if (RPMNum == 0)
			invalid = true;
		else if (RPMSum / RPMNum > 900)
			invalid = true;
		return invalid;
	}

	static boolean IsZeroTest(Proto1Che8.TMotionTest MotionTest) {
		// A test counts as zero when the scaled Y velocity change stays under 5 and the drift
		// stays under 5; a delta of 0.1 gives 3.6, so with drift 4 the test is zero.
		return (Math.abs(MotionTest.getDeltaVelocityY() * 36.0) < 5)
				&& (MotionTest.getDriftageIndex() < 5);

	}

	static void ClearValidTest(Proto1Che8.TMotionTestReport.Builder MotionTestReport) {
		// Removes up to the first 8 tests and the last test unconditionally, then leading zero
		// tests while more than one remains, then trailing zero tests, which can empty the list.
		// DelNum sums ZeroFramesNum + 1 over every removed test and is subtracted from TestNum;
		// TimeStampFix counts only removals at the front and is taken off the timestamp. Example:
		// eight leading tests with 2 zero frames each, plus a last test with 0, give DelNum 25 and
		// TimeStampFix 24.
		long TimeStamp = MotionTestReport.getTimeStamp();
		int TimeStampFix = 0;

		int MaxNum = MotionTestReport.getMotionTestCount();
		if (MaxNum > 8) {
			MaxNum = 8;
		}
		//===== first: speed template
		int DelNum = 0;
		for (int i = 0; i < MaxNum; i++) {
			// Reads index 0 on each pass, because removing the head shifts the next test into that
			// slot.
			Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(0);
			DelNum += MotionTest.getZeroFramesNum() + 1;
			TimeStampFix += MotionTest.getZeroFramesNum() + 1;
			MotionTestReport.removeMotionTest(0);
		}

		//===== second: wait template
		int Idx = MotionTestReport.getMotionTestCount() - 1;
		if (Idx >= 0) {
			Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(Idx);
			DelNum += MotionTest.getZeroFramesNum() + 1;
			MotionTestReport.removeMotionTest(Idx);
		}
		//===== if two test first will be speed template
		while (MotionTestReport.getMotionTestCount() > 1) {
			Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(0);
			if (IsZeroTest(MotionTest)) {
				DelNum += MotionTest.getZeroFramesNum() + 1;
				TimeStampFix += MotionTest.getZeroFramesNum() + 1;
				MotionTestReport.removeMotionTest(0);
			} else {
				break;
			}
		}

		//===== if two test last will be twit template
		int Num = MotionTestReport.getMotionTestCount();
		// Counting down from the end lets the last element be removed without shifting the tests
		// still to be checked.
		while ((--Num) >= 0) {
			Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(Num);
			if (IsZeroTest(MotionTest)) {
				DelNum += MotionTest.getZeroFramesNum() + 1;
				MotionTestReport.removeMotionTest(Num);
			} else {
				break;
			}
		}

		//===== fix motion test
		MotionTestReport.setTestNum(MotionTestReport.getTestNum() - DelNum);
		MotionTestReport.setTimeStamp(TimeStamp - TimeStampFix);
	}


	//===== non-static method
	boolean IsValidTest(Proto1Che8.TMotionTestReport.Builder MotionTestReport) {
		// Requires 16 tests and ignores the last 3 when scanning; it also raises GlobalGPSSpeedMax
		// as a side effect, even when the result is false.
		boolean valid = false;
		if (MotionTestReport.getMotionTestCount() < 16)
			return false;

		int DriftageIndexSum = 0, DriftageIndexMax = 0;
		int GPSSpeedMax = -1, Num = MotionTestReport.getMotionTestCount() - 3;
		int SilentNum = 0;
		for (int i = 0; i < Num; i++) {
			Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
			DriftageIndexSum += MotionTest.getDriftageIndex();
			DriftageIndexMax = Math.max(DriftageIndexMax, MotionTest.getDriftageIndex());
			GPSSpeedMax = Math.max(GPSSpeedMax, MotionTest.getGPSSpeed());
			if (MotionTest.getDriftageIndex() < 5)
				SilentNum++;
		}
		GlobalGPSSpeedMax = Math.max(GlobalGPSSpeedMax, GPSSpeedMax);
		// Any GPS speed of 10 or more accepts the report before the drift rules are checked.
		if (GPSSpeedMax >= 10)
			return true;

		// Silent tests must be fewer than one sixteenth of those scanned; with 13 scanned, a
		// single silent test gives 16, which is not below 13, so the report is rejected.
		if (SilentNum * 16 < Num
				&& (DriftageIndexMax >= 10 || (DriftageIndexSum / Num) >= 3)) {
			valid = true;
		}
		return valid;
	}

	void WriteData(CRPMTestReport Report) {
		// build() snapshots the builder for the static checks. A report flagged as possibly
		// disturbed is still kept; the tip shows only while RPM test focus is active.
		if (IsValidTest(Report.RPMTestReport.build()) == true) {

			if (MaybeInvalidRPMTest(Report.RPMTestReport.build()) == true) {
				if (CAutoApp.GetCmd_Focus() == CAutoApp.Cmd_Focus_RPMTEST) {
					CAutoApp.Tips("疑似干扰数据，请把手机放到车内稳定位置");
				}
			}

			Proto1Che8.TRPMTestReport.Builder RPMTestReport = Report.RPMTestReport;
			RPMTestReport.setCarModel(CAutoApp.CarModel);
			RPMTestReport.setDesc(CAutoApp.TestDesc);
			RPMTestReport.setOilType(CAutoApp.OilType);
			// The report's pending RPMTest is appended to its own list before the report joins
			// TestDaily.
			RPMTestReport.addRPMTest(Report.RPMTest);
			TestDaily.addRPMTestReport(RPMTestReport);
		}
	}

	void WriteData(CMotionTestReport Report) {
		// ClearValidTest changes the caller's builder in place. The check then runs again because
		// trimming can drop the report below 16 tests or out of the drift rules, and a rejected
		// report keeps its trimmed state.
		if (IsValidTest(Report.MotionTestReport) == true) {
			// fix motion test report timestamp
			ClearValidTest(Report.MotionTestReport);
			if (IsValidTest(Report.MotionTestReport) == false) {
				if (CAutoApp.GetCmd_Focus() == CAutoApp.Cmd_Focus_MOTIONTEST) {
					CAutoApp.Tips("行驶时请把手机放置到稳定的位置");
				}
			} else {

				Proto1Che8.TMotionTestReport.Builder MotionTestReport
						= Report.MotionTestReport;
				MotionTestReport.setCarModel(CAutoApp.CarModel);
				MotionTestReport.setDesc(CAutoApp.TestDesc);
				MotionTestReport.setOilType(CAutoApp.OilType);
				TestDaily.addMotionTestReport(MotionTestReport);
			}
		}
	}

	public int getRPMTestReportCount() {
		return TestDaily.getRPMTestReportCount();
	}

	public int getMotionTestReportCount() {
		return TestDaily.getMotionTestReportCount();
	}

	public Proto1Che8.TRPMTestReport getRPMTestReport(int Idx) {
		// An out-of-range index gives null here and is ignored by the remove methods, so it never
		// reaches the protobuf bounds check.
		if (Idx < 0 || Idx >= TestDaily.getRPMTestReportCount())
			return null;
		return TestDaily.getRPMTestReport(Idx);
	}

	public void removeRPMTestReport(int Idx) {
		if (Idx < 0 || Idx >= TestDaily.getRPMTestReportCount())
			return;
		TestDaily.removeRPMTestReport(Idx);
	}

	public void removeMotionTestReport(int Idx) {
		if (Idx < 0 || Idx >= TestDaily.getMotionTestReportCount())
			return;
		TestDaily.removeMotionTestReport(Idx);
	}

	public Proto1Che8.TMotionTestReport getMotionTestReport(int Idx) {
		if (Idx < 0 || Idx >= TestDaily.getMotionTestReportCount())
			return null;
		return TestDaily.getMotionTestReport(Idx);
	}

	/**
	 * Returns this on success, and null for a null source, an empty file (deleted first), or an
	 * open or read failure, each failure raising an alert. After a read error TestDaily has
	 * already been cleared and may hold a partial merge.
	 */
	@SuppressLint("DefaultLocale")
	public CStorageDetail ReadFrom(File Source) {
		CStorageDetail daily = this;
		//===== check file length
		if (Source == null)
			daily = null;
		else if (Source.length() <= 0) {
			Source.delete();
			daily = null;
		} else {
			//===== try to open file
			FileInputStream Stream;
			try {
				Stream = new FileInputStream(Source);
			} catch (FileNotFoundException e) {
				CAutoApp.Alart(String.format("Unable to open read file[%s] while[%s]",
						Source.getName(), e.getMessage()));
				return null;
			}

			//===== try to read file
			try {

				// Clearing first makes the file replace, not extend, any reports already held.
				TestDaily.clear();
				TestDaily.mergeFrom(Stream);
				Stream.close();
			} catch (IOException e) {
				CAutoApp.Alart(String.format("Unable to read file[%s] while[%s]",
						Source.getName(), e.getMessage()));
				try { Stream.close(); } catch (IOException e1) { }
				return null;
			}
			FileName = Source;
			CheckData();
		}
		return daily;
	}

	void CheckData() {
		boolean NeedWrite = false;
		// Walks backwards so removing a report does not shift indices still to be visited.
		for (int Idx = TestDaily.getRPMTestReportCount() - 1; Idx >= 0; Idx--) {
			Proto1Che8.TRPMTestReport RPMTestReport = TestDaily.getRPMTestReport(Idx);
			if (RPMTestReport == null)
				break;
			long TimeStamp = RPMTestReport.getTimeStamp();
			int date8 = CStorageManager.TimeStamp2Int(TimeStamp);
			if (date8 != DateNum) {
				TestDaily.removeRPMTestReport(Idx);
				NeedWrite = true;
			}
		}

		for (int Idx = TestDaily.getMotionTestReportCount() - 1; Idx >= 0; Idx--) {
			Proto1Che8.TMotionTestReport MotionTestReport = TestDaily.getMotionTestReport(Idx);
			if (MotionTestReport == null)
				break;
			long TimeStamp = MotionTestReport.getTimeStamp();
			int date8 = CStorageManager.TimeStamp2Int(TimeStamp);
			if (date8 != DateNum) {
				TestDaily.removeMotionTestReport(Idx);
				NeedWrite = true;
			}
		}
		// Rewrites without the size check, so the smaller serialized record still overwrites the
		// longer file.
		if (NeedWrite)
			WriteOrigName();
	}

	public void WriteOrigName() {
		if (FileName != null)
			WriteTo(FileName, false);
	}

	void CalcDrivingTime() {
		// Elapsed seconds are truncated, so 90,500 ms adds 90. Without a positive GPS speed the
		// start time is not reset, and that period is counted by the next call that records time.
		if (BegingDriving > 0 && GlobalGPSSpeedMax > 0) {
			long UsedTime = System.currentTimeMillis() - BegingDriving;
			BegingDriving = System.currentTimeMillis();
			UsedTime /= 1000;
			if (TestDaily.hasDrivingTime())
				TestDaily.setDrivingTime(TestDaily.getDrivingTime() + (int) UsedTime);
			else
				TestDaily.setDrivingTime((int) UsedTime);
		}
	}

	/**
	 * Device fields and driving time are updated in memory before the skip checks, so a skipped
	 * write may still advance BegingDriving. With CheckValid, nothing is written when there are no
	 * reports or when the serialized size is not larger than the existing file.
	 */
	@SuppressLint("DefaultLocale")
	public void WriteTo(File Target, boolean CheckValid) {
		//===== check file
		if (Target == null) {
			CAutoApp.Alart("CDataStorage.WriteTo(): Unable to write file, FileName is null");
			return;
		}

		//===== fill the missing parts
		TestDaily.setUID(CAutoApp.IMSI);
		TestDaily.setPhone(CAutoApp.PhoneNumber);
		TestDaily.setIMSI(CAutoApp.MD5IMSI);
		TestDaily.setIMEI(CAutoApp.IMEI);
		TestDaily.setPhoneModel(CAutoApp.PhoneModel);
		TestDaily.setSensorModel(CAutoApp.GyrVendor);

		CalcDrivingTime();
		if (CheckValid == true) {
			// skip writing when there is nothing new compared to the existing file
			if (TestDaily.getMotionTestReportCount() == 0 && TestDaily.getRPMTestReportCount() == 0) {
				return;
			}
			long OrigFileLen = 0;
			if (Target.exists())
				OrigFileLen = Target.length();
			long Size = TestDaily.build().getSerializedSize();
			if (Size <= OrigFileLen) {
				return;
			}
		}

		//===== try to open file
		FileOutputStream Stream;
		try {
			Stream = new FileOutputStream(Target);
		} catch (FileNotFoundException e) {
			CAutoApp.Alart(String.format("Unable to open file[%s] while[%s]",
					Target.getName(), e.getMessage()));
			return;
		}

		//===== try to write file
		try {
			TestDaily.build().writeTo(Stream);
			Stream.flush();
			Stream.close();
		} catch (IOException e) {
			CAutoApp.Alart(String.format("Unable to while file[%s] while[%s]",
					Target.getName(), e.getMessage()));
			try { Stream.close(); } catch (IOException e1) { }
		}
	}

	public int GetDrivingTime() {
		return TestDaily.getDrivingTime();
	}
}
