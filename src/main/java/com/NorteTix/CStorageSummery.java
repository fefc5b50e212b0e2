/*
 * Keeps one summary entry per day of stored test data and persists the whole set as one protobuf
 * file named "ReportSummery" in the app's base storage directory. Initilize loads the file, or
 * rebuilds it from every day CStorageManager holds if the file is missing or empty. Each Save call
 * recomputes the RPM, driftage-index and acceleration summaries for one day into the reusable
 * TestSummeryDate builder. It then replaces or appends that day's entry in TestSummery by date and
 * rewrites the file. SeekTestSummeryDate lets callers step through the stored days.
 */
package com.NorteTix;

import com.PrisaTro.CMovingAverageD;
import com.Proto1Che8.Proto1Che8;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CStorageSummery 
{
	/**
	 * Created when the class loads; nothing is read from disk until Initilize is called.
	 */
	static CStorageSummery sInstance = new CStorageSummery();
	/**
	 * Holds every day's entry in insertion order; it is the object read from and written to the
	 * summary file.
	 */
	public Proto1Che8.TTestSummery.Builder	TestSummery;
	/**
	 * Scratch builder refilled on every Save; its contents are copied into TestSummery as the
	 * day's entry.
	 */
	public Proto1Che8.TTestSummeryDate.Builder TestSummeryDate;
	public Proto1Che8.TSummeryRPMTest.Builder SummeryRPMTest;

	/**
	 * Guards WriteTo: an existing file is only overwritten after it parsed without error or was
	 * found missing.
	 */
	boolean ReadSuccess = false;
	
	static public CStorageSummery Instance(){
		return sInstance;
	}
	public CStorageSummery(){
		TestSummery = Proto1Che8.TTestSummery.newBuilder();
		TestSummeryDate = Proto1Che8.TTestSummeryDate.newBuilder();
		SummeryRPMTest = Proto1Che8.TSummeryRPMTest.newBuilder();
		TestSummeryDate.clear();
	}
	
	public void Initilize(){
		ReadFrom("ReportSummery");
	}
	
	/**
	 * Does nothing when no stored day matches the timestamp.
	 */
	public void Save(long TimeStamp){
		CStorageDetail StorageDetail = CStorageManager.Instance().GetStorageTimeStamp(TimeStamp);
		if(StorageDetail != null){
			Save(StorageDetail);
		}
	}
	
	/**
	 * Unlike the timestamp overload, this passes the result on without a null check.
	 */
	public void Save(){
		CStorageDetail StorageDetail = CStorageManager.Instance().GetToDayStorage();
		Save(StorageDetail);
	}
	
	/**
	 * Returns the index of the first entry with this date, or -1 when none matches.
	 */
	int FindTestSummeryDate(int DateNum){
		int CurIdx = -1;
		for(int i=0;i<TestSummery.getTestSummeryDateCount();i++){
			Proto1Che8.TTestSummeryDate Test = TestSummery.getTestSummeryDate(i);
			int theDateNum = Test.getDate();
			if(theDateNum == DateNum){
				CurIdx = i;
				break;
			}
		}
		return CurIdx;
	}
	
	/**
	 * The three calculations must run before the add or set, because that call copies the
	 * builder's state at that moment.
	 */
	public void Save(CStorageDetail StorageDetail){
		CalcSummeryRPMTest(StorageDetail);
		CalcSummeryDriftageIndex(StorageDetail);	
		CalcSummeryAccDetail(StorageDetail);
		
		TestSummeryDate.setDate(StorageDetail.DateNum);
		
		int idx = FindTestSummeryDate(StorageDetail.DateNum);
		if(idx<0){
			TestSummery.addTestSummeryDate(TestSummeryDate);
		}
		else{
			TestSummery.setTestSummeryDate(idx, TestSummeryDate);
		}
		
		WriteTo("ReportSummery");
	}
	
	/**
	 * Runs three passes over the day's RPM reports. Pass one averages the report RPMs. Pass two
	 * keeps reports within 100 of that average and gathers averages and best values. Pass three
	 * sums squared deviations for the standard deviations. For example, report RPMs 2000, 2100 and
	 * 1800 give 1966; only 2000 is within 100, so only that report feeds passes two and three.
	 */
	void CalcSummeryRPMTest(CStorageDetail StorageDetail){
		int AvgRPM 			= 0;
		int BestRPMJitter 	= 0;
		int AvgRPMJitter 	= 0;
		int StdRPMJitter	= 0;
		int BestRPMPSD 		= 0;
		int AvgRPMPSD 		= 0;
		int StdRPMPSD 		= 0;
		int SameRPMEqualG	= 0;
		int SameRPMEqualB	= 0;
		int ReportNum 		= 0;
		int PreAvgRPM		= 0;
		Proto1Che8.TSummeryRPMTest.Builder builder = TestSummeryDate.getSummeryRPMTestBuilder();
		
		// Zero every field first, so each early return below leaves an all-zero summary rather
		// than the previous day's values.
		builder.clear();
		builder.setNum(0);
		builder.setAvgRPM(0);
		builder.setBestRPMJitter(0);
		builder.setAvgRPMJitter(0);
		builder.setStdRPMJitter(0);
		builder.setBestRPMPSD(0);
		builder.setAvgRPMPSD(0);
		builder.setStdRPMPSD(0);
		builder.setAbNoiseRate(0);
		
		
		for(int i=0;i<StorageDetail.getRPMTestReportCount();i++){
			Proto1Che8.TRPMTestReport RPMTestReport = StorageDetail.getRPMTestReport(i);
			
			if(CStorageDetail.MaybeInvalidRPMTest(RPMTestReport)) continue;
			if(RPMTestReport.getRPM()==0) continue;
			
			PreAvgRPM += RPMTestReport.getRPM();
			ReportNum ++;
		}	
		if(ReportNum==0) return;
		
		// Integer average, so remainders are dropped.
		PreAvgRPM /= ReportNum;
		ReportNum = 0;
		
		int AvgRPMJitterNum = 0;
		int AvgRPMPSDNum = 0;
		int bestCalcNum = 0;
		for(int i=0;i<StorageDetail.getRPMTestReportCount();i++){
			Proto1Che8.TRPMTestReport RPMTestReport = StorageDetail.getRPMTestReport(i);
			
			if(CStorageDetail.MaybeInvalidRPMTest(RPMTestReport)) continue;
			if(Math.abs(PreAvgRPM - RPMTestReport.getRPM())>100)   continue;
			if(RPMTestReport.getRPM()==0) continue;
			int MinRPMPSD = Integer.MAX_VALUE;
			int MinRPMJitter = Integer.MAX_VALUE;
			
			// Average RPM is weighted by each report's WavNum, so a report with more samples
			// counts more.
			ReportNum += RPMTestReport.getWavNum();
			AvgRPM += RPMTestReport.getRPM()*RPMTestReport.getWavNum();
		
			SameRPMEqualG += RPMTestReport.getSameRPMEqualG();
			SameRPMEqualB += RPMTestReport.getSameRPMEqualB();
		
			
			CMovingAverageD BestRPMJitterAvg = new CMovingAverageD(8);
			// The first four and last four tests of each report are skipped; a report with eight
			// or fewer tests adds nothing here.
			for(int j=4;j<RPMTestReport.getRPMTestCount()-4;j++){
				Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(j);
				if(RPMTest.getResultWav().getRPM()==0) continue;
				if(Math.abs(RPMTest.getResultWav().getRPM() - PreAvgRPM)<100){
		
					AvgRPMJitterNum++;
					AvgRPMJitter += RPMTest.getResultWav().getRPMJitter();
					BestRPMJitterAvg.Calc(RPMTest.getResultWav().getRPMJitter());
					// The best jitter of a report is the lowest 8-point moving average seen, taken
					// after each sample is added.
					MinRPMJitter = Math.min((int)BestRPMJitterAvg.GetAvg(),MinRPMJitter);
					
				}
				
			}
			
			CMovingAverageD BestRPMPSDAvg = new CMovingAverageD(8);
			for(int j=4;j<RPMTestReport.getRPMTestCount()-4;j++){
				Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(j);
				if(RPMTest.getResultSensor().getRPM()==0) continue;
				
				AvgRPMPSDNum++;
				AvgRPMPSD += RPMTest.getResultSensor().getRPMPSD();
				BestRPMPSDAvg.Calc(RPMTest.getResultSensor().getRPMPSD());
				MinRPMPSD = Math.min((int)BestRPMPSDAvg.GetAvg(),MinRPMPSD);
				
			}
			
			// Reports where no sample qualified keep the MAX_VALUE sentinel and add nothing, yet
			// still count in bestCalcNum.
			if(MinRPMJitter<Integer.MAX_VALUE)
				BestRPMJitter += MinRPMJitter;
			if(MinRPMPSD<Integer.MAX_VALUE)
				BestRPMPSD += MinRPMPSD;
			
			bestCalcNum ++;
		}
		if(ReportNum==0) return;
		if(AvgRPMJitterNum==0) return;
		if(AvgRPMPSDNum==0) return;
		if(bestCalcNum==0) return;
		if(SameRPMEqualG+SameRPMEqualB==0) return;
		
		AvgRPM = AvgRPM/ReportNum;
		AvgRPMJitter = AvgRPMJitter/AvgRPMJitterNum;
		AvgRPMPSD = AvgRPMPSD/AvgRPMPSDNum;
		// Percentage of abnormal results, e.g. 10 abnormal and 30 normal gives 10*100/40 = 25.
		int AbNoiseRate = SameRPMEqualB*100/(SameRPMEqualG+SameRPMEqualB);
		
		BestRPMJitter = BestRPMJitter/bestCalcNum;
		BestRPMPSD = BestRPMPSD/bestCalcNum;
		
		
		// A best value above the average is replaced by half the average, e.g. average jitter 40
		// and best 50 gives 20.
		if(BestRPMJitter>AvgRPMJitter){
			BestRPMJitter = AvgRPMJitter/2;
		}
		if(BestRPMPSD>AvgRPMPSD){
			BestRPMPSD = AvgRPMPSD/2;
		}
		
		AvgRPMJitterNum = 0;
		AvgRPMPSDNum = 0;
		for(int i=0;i<StorageDetail.getRPMTestReportCount();i++){
			Proto1Che8.TRPMTestReport RPMTestReport = StorageDetail.getRPMTestReport(i);
			
			if(CStorageDetail.MaybeInvalidRPMTest(RPMTestReport)) continue;
			if(RPMTestReport.getRPM()==0) continue;
			if(Math.abs(PreAvgRPM - RPMTestReport.getRPM())>100)   continue;
		
			for(int j=4;j<RPMTestReport.getRPMTestCount()-4;j++){
				Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(j);
				if(RPMTest.getResultWav().getRPM()==0) continue;
				if(Math.abs(RPMTest.getResultWav().getRPM() - PreAvgRPM)>=100) continue;
			
				AvgRPMJitterNum++;
				int Jitter = RPMTest.getResultWav().getRPMJitter()-AvgRPMJitter;
				StdRPMJitter += Jitter*Jitter;
			}
		
			for(int j=4;j<RPMTestReport.getRPMTestCount()-4;j++){
				Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(j);
				if(RPMTest.getResultSensor().getRPM()==0) continue;
			
				AvgRPMPSDNum++;
				int PSDDiff = RPMTest.getResultSensor().getRPMPSD()-AvgRPMPSD;
				StdRPMPSD += PSDDiff*PSDDiff;
			}
		}
		
		if(AvgRPMJitterNum==0) return;
		if(AvgRPMPSDNum==0) return;
		
		// Population standard deviation: squared deviations summed as ints, divided by the sample
		// count, then square-rooted and truncated.
		StdRPMJitter = (int)Math.sqrt(StdRPMJitter/AvgRPMJitterNum);
		StdRPMPSD = (int)Math.sqrt(StdRPMPSD/AvgRPMPSDNum);
		
		builder.clear();
		// Num records the jitter sample count from the third pass, not the number of reports.
		builder.setNum(AvgRPMJitterNum);
		builder.setAvgRPM(AvgRPM);
		builder.setBestRPMJitter(BestRPMJitter);
		builder.setAvgRPMJitter(AvgRPMJitter);
		builder.setStdRPMJitter(StdRPMJitter);
		builder.setBestRPMPSD(BestRPMPSD);
		builder.setAvgRPMPSD(AvgRPMPSD);
		builder.setStdRPMPSD(StdRPMPSD);
		builder.setAbNoiseRate(AbNoiseRate);

	}

	/**
	 * Upper bounds of the speed bands used by GetSpeedIdx; entry 0 is never returned by it.
	 */
	public final static int SpeedList[] = {
		-1,
		0,
		40,
		50,
		60,
		70,
		80,
		90,
		100,
		110,
		120,
		130,
		140,
		150,
		160
	};
	
	/**
	 * Returns the first index from 1 whose bound is at least Speed, capped at the last index. For
	 * example, speed 45 gives 3 (bound 50), speed 0 or below gives 1, and 200 gives 14.
	 */
	public static int GetSpeedIdx(int Speed){
		int idx = 1;
		while(idx<SpeedList.length-1 && SpeedList[idx]<Speed){
			idx++;
		}
		return idx;
	}
	/**
	 * Builds population mean, standard deviation and maximum of the driftage index, first over all
	 * samples and then per speed band. The output lists hold one overall entry followed by one
	 * entry for each of indexes 1 to 14.
	 */
	void CalcSummeryDriftageIndex(CStorageDetail StorageDetail){
		int 	Num[] = new int[SpeedList.length];
		float	Sum[] = new float[SpeedList.length];
		float   Max[] = new float[SpeedList.length];
		float   Std2[] = new float[SpeedList.length]; 
		
		int 	AllNum = 0;
		float	AllSum = 0;
		float   AllMax = 0;
		float   AllStd2 = 0;
		
		
		for(int i=0;i<StorageDetail.getMotionTestReportCount();i++){
			Proto1Che8.TMotionTestReport MotionTestReport = StorageDetail.getMotionTestReport(i);
			
			final int start = 8;
			// The first eight and last eight tests of every report are left out.
			int TotalNum = MotionTestReport.getMotionTestCount()-start;
			
			boolean IsValid = false;
			for(int j=start;j<TotalNum;j++){
				Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(j);
				// A report counts only if some test in that window reaches a raw index of 20,
				// which is 2.0 after scaling.
				if(MotionTest.getDriftageIndex()>=20){
					IsValid = true;
					break;
				}
			}
			if(IsValid == false) continue;
			
			for(int j=start;j<TotalNum;j++){
				Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(j);
				
				// Raw values are tenths, so a stored 35 becomes 3.5.
				float DI = MotionTest.getDriftageIndex()/10f;
				
				int idx = GetSpeedIdx(MotionTest.getGPSSpeed());
				Num[idx] ++;
				Sum[idx] += DI;
				if((idx==0 && DI < 1.0) ||  idx!=0){
					Max[idx] = Math.max(Max[idx], DI);
				}
				
				AllNum ++;
				AllSum += DI;
				AllMax = Math.max(AllMax, DI);				
			}
		}
		
		// Repeats the same report filter so the deviations are taken over exactly the samples
		// averaged above.
		for(int i=0;i<StorageDetail.getMotionTestReportCount();i++){
			Proto1Che8.TMotionTestReport MotionTestReport = StorageDetail.getMotionTestReport(i);
			
			final int start = 8;
			int TotalNum = MotionTestReport.getMotionTestCount()-start;
			
			boolean IsValid = false;
			for(int j=start;j<TotalNum;j++){
				Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(j);
				if(MotionTest.getDriftageIndex()>=20){
					IsValid = true;
					break;
				}
			}
			if(IsValid == false) continue;
			
			for(int j=start;j<TotalNum;j++){
				Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(j);
				
				int idx = GetSpeedIdx(MotionTest.getGPSSpeed());
				if(Num[idx]==0) continue;
				
				float DI = MotionTest.getDriftageIndex()/10f;
				
				{
					float V = DI - Sum[idx]/Num[idx];
					Std2[idx] += V*V;
				}
				
				float V = DI - AllSum/AllNum;
				AllStd2 += V*V;
			}
		}
		
		Proto1Che8.TSummeryDriftageIndex.Builder builder = TestSummeryDate.getSummeryDriftageIndexBuilder();
		builder.clear();
		builder.addNum(AllNum);
		builder.addAvg(AllNum>0 ? AllSum/AllNum : 0);
		builder.addStd(AllNum>0 ? (float)Math.sqrt(AllStd2/AllNum) : 0);
		builder.addMax(AllMax);
		
		for(int idx=1;idx<SpeedList.length;idx++){
			float avg = 0;
			float std = 0;
			float m = 0;
			if(Num[idx]>0){				
				avg = Sum[idx]/Num[idx];
				std = (float)Math.sqrt(Std2[idx]/Num[idx]);
				m = Max[idx];
			}
			
			builder.addNum(Num[idx]);
			builder.addAvg(avg);
			builder.addStd(std);
			builder.addMax(m);
		}
	}
	/**
	 * Returns the largest absolute acceleration value over tests begin+1 through end inclusive;
	 * note end is the first parameter.
	 */
	static double GetMaxAccDetail(Proto1Che8.TMotionTestReport MotionTestReport,int end,int begin){
		double MaxV = 0;
		
		for(int i=begin+1;i<=end;i++){
			Proto1Che8.TMotionTest MotionTest  = MotionTestReport.getMotionTest(i);
			if(MotionTest==null) break;
			
			for(int j=0;j<MotionTest.getAccDetailCount();j++){
				MaxV = Math.max(MaxV, Math.abs(MotionTest.getAccDetail(j)));
			}
		}
		
		return MaxV;
	}
	
	/**
	 * True when every value is within 0.0001 of zero, including when there are no values.
	 */
	public static boolean IsTestZeroAccDetail(Proto1Che8.TMotionTest MotionTest){
		int j;
		for(j=0;j<MotionTest.getAccDetailCount();j++){
			double v = Math.abs(MotionTest.getAccDetail(j));
			if(v>0.0001){
				break;
			}
		}
		
		return j>=MotionTest.getAccDetailCount();
	}
	
	/**
	 * Scans backwards from end-1 for the nearest all-zero test and returns its index, or -1 when
	 * none is found.
	 */
	public static int SeekZeroDetail(Proto1Che8.TMotionTestReport MotionTestReport,int end){
		int i;
		for(i=end-1;i>=0;i--){
			Proto1Che8.TMotionTest MotionTest  = MotionTestReport.getMotionTest(i);
			if(MotionTest==null) break;
			
			if(IsTestZeroAccDetail(MotionTest)) break;
		}
		return i;
	}
	
	/**
	 * Walks tests from last to first and splits them into runs of non-zero tests bounded by
	 * all-zero tests. Each run's peak absolute value goes into the moving average. For tests
	 * Z,N,N,Z,N, the runs are {4} and {1,2}.
	 */
	CMovingAverageD CalcAccDetailDetail(Proto1Che8.TMotionTestReport MotionTestReport,CMovingAverageD AccDetailgAvg){
		int Num = MotionTestReport.getMotionTestCount()-1;
		for(int i=Num;i>=0;i--){
			Proto1Che8.TMotionTest MotionTest  = MotionTestReport.getMotionTest(i);
			if(MotionTest==null) break;
			
			if(IsTestZeroAccDetail(MotionTest)) continue;
			
			int zeroIdx = SeekZeroDetail(MotionTestReport,i);		
			double V = GetMaxAccDetail(MotionTestReport, i, zeroIdx);
			
             AccDetailgAvg.Calc(V);
			
            // Jumping to the zero test makes the loop's decrement step past it; with -1 the loop
            // ends.
            i = zeroIdx;
		}
		return AccDetailgAvg;
	}
	void CalcSummeryAccDetail(CStorageDetail StorageDetail)
	{
		// One average spans every motion report of the day, so all runs share the 1000-point
		// window.
		CMovingAverageD AccDetailgAvg = new CMovingAverageD(1000);
		
		
		for(int i=0;i<StorageDetail.getMotionTestReportCount();i++){
			Proto1Che8.TMotionTestReport MotionTestReport = StorageDetail.getMotionTestReport(i);
			
			AccDetailgAvg = CalcAccDetailDetail(MotionTestReport, AccDetailgAvg);
			
		}
		
		Proto1Che8.TSummeryAccDetail.Builder builder = TestSummeryDate.getSummeryAccDetailBuilder();
		
		builder.clear();
		builder.setNum(AccDetailgAvg.GetNum());
		builder.setAvg((int)AccDetailgAvg.GetAvg());
		builder.setMax((int)AccDetailgAvg.GetMax());
		builder.setStd((int)AccDetailgAvg.GetStd());
	}
	
	boolean IsBetterSensor(Proto1Che8.TRPMTestReport A,Proto1Che8.TRPMTestReport B)
	{
		// Ties count as A being better; false only when B's best PSD is strictly higher.
		if(B.getRPMPSDBest()>A.getRPMPSDBest()) return false;
		
		return true;
	}
	
	boolean IsBetterWav(Proto1Che8.TRPMTestReport A,Proto1Che8.TRPMTestReport B)
	{
		// B is rejected outright when its abnormal count exceeds 20% of its WavNum, e.g. more than
		// 10 of 50.
		if(B.getSameRPMEqualB()>B.getWavNum()*0.2) return false;
		
		if(B.getRPMJitterBest()>A.getRPMJitterBest()) return false;
		
		return true;
	}
	
	void ReadFrom(String sFileName){
		FileInputStream Stream;
		
		TestSummery.clear();

		if(sFileName == null) return;
		File DirName = CAutoApp.GetBaseStorageDir();
		if(DirName == null) return;
		
		File FileName = new File(DirName,sFileName);
		// A zero-length file is deleted, so it is treated like a missing one and rebuilt.
		if(FileName.length()<=0){
			FileName.delete();
		}
		if(!FileName.exists()) {			
			// Set before rebuilding so each Save below may write the new file; each Save rewrites
			// the whole file.
			ReadSuccess = true;			
			int Num = CStorageManager.Instance().GetStorageCount();
			for(int i=0;i< Num;i++){
				CStorageDetail StorageDetail = CStorageManager.Instance().GetStorage(i);
				if(StorageDetail!=null) Save(StorageDetail);
			}
			
			
			return;
		}
		
		try {
			Stream = new FileInputStream(FileName);
		} catch (FileNotFoundException e1) {
			return;
		}
		try {
			TestSummery.clear();
			TestSummery.mergeFrom(Stream);
			Stream.close();
			ReadSuccess = true;
		} catch (IOException e) {
			try { Stream.close(); } catch (IOException e1) { }
		}
		
	}
	public void WriteTo(String sFileName){
		FileOutputStream Stream;
	
		if(sFileName == null) return;
		
		File DirName = CAutoApp.GetBaseStorageDir();
		if(DirName == null) return;
		
		File FileName = new File(DirName,sFileName);	
		if(FileName.exists()&&ReadSuccess==false) return;
			
		try {
			Stream = new FileOutputStream(FileName);
		} catch (FileNotFoundException e) {
			return ;
		}
		try {
			
			// Device and sensor fields from CAutoApp are written into the header on every write.
			TestSummery.setUID(CAutoApp.IMSI);
			TestSummery.setPhone(CAutoApp.PhoneNumber);		
			TestSummery.setIMSI(CAutoApp.MD5IMSI);	
			TestSummery.setIMEI(CAutoApp.IMEI);
			TestSummery.setPhoneModel(CAutoApp.PhoneModel);
			TestSummery.setSensorModel(CAutoApp.GyrVendor);
			
			
			TestSummery.build().writeTo(Stream);
			Stream.flush();
			Stream.close();
		} catch (IOException e) {
			try { Stream.close(); } catch (IOException e1) { }
		}
	}
	
	/**
	 * Finds the entry for DateNum; Next 0 returns it, a negative Next returns the entry before it
	 * (null if it is first), and a positive Next returns the one after it (null at the end).
	 */
	public Proto1Che8.TTestSummeryDate SeekTestSummeryDate(int DateNum,int Next){
		Proto1Che8.TTestSummeryDate TestSummeryDate = null;
		int Idx = -1;
		Proto1Che8.TTestSummeryDate TestSummeryDatePrev = null;
		int i;
		for(i=0;i<TestSummery.getTestSummeryDateCount();i++){
			TestSummeryDate = TestSummery.getTestSummeryDate(i);
			
			int theDateNum = TestSummeryDate.getDate();
			if(DateNum == theDateNum){
				Idx = i;
				break;
			}
			TestSummeryDatePrev = TestSummeryDate;
		}
		
		if(Next==0) return TestSummeryDate;
		
		if(Next < 0){
			TestSummeryDate = TestSummeryDatePrev;
			return TestSummeryDate;
		}
		
		Idx++;
		if(Idx<TestSummery.getTestSummeryDateCount()){
			TestSummeryDate = TestSummery.getTestSummeryDate(Idx);
		}
		else{
			TestSummeryDate = null;
		}
		
		return TestSummeryDate;
	}
}
