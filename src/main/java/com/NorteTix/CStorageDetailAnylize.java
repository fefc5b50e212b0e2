/*
 * Scores one day of stored test data. The constructor walks every RPM test report and then every
 * motion test report in a CStorageDetail, adding counts and sums into the public fields. CalcAvg
 * then turns those sums into averages and percentages, builds three sub-scores, blends them into
 * totalscore and reads a win rate from the normal-distribution table. Accumulation and finishing
 * share the same fields, so until CalcAvg runs the fields hold raw sums, and a second CalcAvg call
 * would divide already-averaged values again.
 */
package com.NorteTix;

import com.Proto1Che8.Proto1Che8.TMotionTest;
import com.Proto1Che8.Proto1Che8.TMotionTestReport;
import com.Proto1Che8.Proto1Che8.TRPMTest;
import com.Proto1Che8.Proto1Che8.TRPMTestReport;

public class CStorageDetailAnylize {
	//Standard normal cumulative distribution, indexed by sigma * 100
	static double[] NormdistList = {0.5, 0.503989356, 0.507978314,0.511966473, 
		0.515953437,0.519938806, 0.523922183, 0.52790317, 0.531881372, 0.535856393,
		0.539827837,0.543795313,0.547758426,0.551716787,0.555670005,0.559617692,
		0.563559463,0.567494932,0.571423716,0.575345435,
		0.579259709,0.583166163,0.587064423,0.590954115, 0.594834872,
		0.598706326,0.602568113,0.606419873,0.610261248,0.614091881,
		0.617911422,0.621719522,0.625515835, 0.629300019, 0.633071736, 
		0.636830651, 0.640576433,0.644308755, 0.648027292, 0.651731727, 
		0.655421742, 0.659097026,0.662757273,0.666402179,0.670031446,
		0.67364478,0.67724189,0.680822491,0.684386303,0.687933051,
		0.691462461,0.694974269,0.698468212,0.701944035,0.705401484,
		0.708840313,0.712260281,0.715661151,0.719042691,0.722404675,
		0.725746882,0.729069096,0.732371107,0.735652708,0.7389137,
		0.742153889,0.745373085,0.748571105,0.75174777,0.754902906,
		0.758036348,0.761147932,0.764237502,0.767304908,0.770350003,
		0.773372648,0.776372708,0.779350054,0.782304562,0.785236116,
		0.788144601,0.791029912,0.793891946,0.796730608,0.799545807,
		0.802337457,0.805105479,0.807849798,0.810570345,0.813267057,
		0.815939875,0.818588745,0.82121362,0.823814458,0.82639122,
		0.828943874,0.831472393,0.833976754,0.836456941,0.83891294,
		0.841344746,0.843752355,0.84613577,0.848494997,0.85083005,
		0.853140944,0.8554277,0.857690346,0.85992891,0.862143428,
		0.864333939,0.866500487,0.868643119,0.870761888,0.872856849,
		0.874928064,0.876975597,0.878999516,0.880999893,0.882976804,
		0.88493033,0.886860554,0.888767563,0.890651448,0.892512303,
		0.894350226,0.896165319,0.897957685,0.899727432,0.901474671,
		0.903199515,0.904902082,0.906582491,0.908240864,0.909877328,
		0.911492009,0.913085038,0.914656549,0.916206678,0.917735561,
		0.919243341,0.920730159,0.922196159,0.92364149,0.9250663, 
		0.92647074,0.927854963,0.929219123,0.930563377,0.931887882,
		0.933192799,0.934478288,0.935744512,0.936991636,0.938219823,
		0.939429242,0.940620059,0.941792444,0.942946567,0.944082597,
		0.945200708,0.946301072,0.947383862,0.948449252,0.949497417,
		0.950528532,0.951542774,0.952540318,0.953521342,0.954486023,
		0.955434537,0.956367063,0.957283779,0.958184862,0.959070491,
		0.959940843,0.960796097,0.96163643,0.96246202,0.963273044,
		0.964069681,0.964852106,0.965620498,0.966375031,0.967115881,
		0.967843225,0.968557237,0.969258091,0.969945961,0.97062102,
		0.97128344,0.971933393,0.97257105,0.973196581,0.973810155,
		0.97441194,0.975002105,0.975580815,0.976148236,0.976704532,
		0.977249868,0.977784406,0.978308306,0.97882173,0.979324837,
		0.979817785,0.98030073,0.980773828,0.981237234,0.9816911,
		0.982135579,0.982570822,0.982996977,0.983414193,0.983822617,
		0.984222393,0.984613665,0.984996577,0.985371269,0.985737882,
		0.986096552,0.986447419,0.986790616,0.987126279,0.987454539,
		0.987775527,0.988089375,0.988396208,0.988696156,0.988989342,
		0.98927589,0.989555923,0.989829561,0.990096924,0.99035813,
		0.990613294,0.990862532,0.991105957,0.991343681,0.991575814,
		0.991802464,0.99202374,0.992239746,0.992450589,0.992656369,
		0.992857189,0.993053149,0.993244347,0.993430881,0.993612845,
		0.993790335,0.993963442,0.994132258,0.994296874,0.994457377,
		0.994613854,0.994766392,0.994915074,0.995059984,0.995201203,
		0.995338812,0.995472889,0.995603512,0.995730757,0.995854699,
		0.995975411,0.996092967,0.996207438,0.996318892,0.996427399,
		0.996533026,0.99663584,0.996735904,0.996833284,0.996928041,
		0.997020237,0.997109932,0.997197185,0.997282055,0.997364598,
		0.99744487,0.997522925,0.997598818,0.9976726,0.997744323,
		0.997814039,0.997881795,0.997947641,0.998011624,0.998073791,
		0.998134187,0.998192856,0.998249843,0.99830519,0.998358939,
		0.99841113,0.998461805,0.998511001,0.998558758,0.998605113,
		0.998650102};
	public long  timestamp = 0;

	public int  drivingtime = 0;
	public int  maxspeed = 0;
	public int  avgspeed = 0;
	/**
	 * Counts samples with positive GPS speed; until CalcAvg divides, avgspeed holds the sum of
	 * those speeds, not their average.
	 */
	public int  numspeed = 0;
	/**
	 * Counts binned drift samples; each one lands in exactly one of driftage_2, driftage_4,
	 * driftage_6 or driftage_high by its index divided by 10 (below 2, below 4, below 6,
	 * otherwise).
	 */
	public int  driftagenum = 0;
	public int  driftage_2 = 0;
	public int  driftage_4 = 0;
	public int  driftage_6 = 0;
	public int  driftage_high = 0;
	/**
	 * stoptimes counts acceleration segments found by CalcMotionTestAccDetail, and setbacknum
	 * counts those whose peak exceeded 45.
	 */
	public int  stoptimes = 0;
	public int  setbacknum = 0;
	/**
	 * Counts wav results; rpmjitter and rpmavg hold sums over these samples until CalcAvg divides
	 * them.
	 */
	public int  rpmnum = 0;
	/**
	 * Counts sensor results from reports that passed the jitter check; abnoise counts mismatches
	 * against the wav RPM and rpmpsd sums PSD values over the same samples.
	 */
	public int  rpmsensornum = 0;
	public int  abnoise = 0;
	public int  rpmjitter = 0;
	public int  rpmpsd = 0;
	public int	rpmavg = 0;
	public double saftyscore = 0;
	public double softyscore = 0;
	public double rpmtestscore = 0;
	public double totalscore = 0;
	public double winrate = 0;
	
	public CStorageDetailAnylize(CStorageDetail StorageDetail){
		Calc(StorageDetail);
	}
	
	void CalcAvg(){
		if(numspeed > 0){
			avgspeed = avgspeed/numspeed;
		}
		if(driftagenum > 0){
			// Only driftage_2 becomes a percentage; the other bins stay raw counts because the
			// safety score below divides them itself.
			driftage_2 = (int) (driftage_2*100.0/driftagenum);
		}
		double ScoreRPMJitter = 100.0;
		if(rpmnum > 0){
			rpmjitter = rpmjitter/rpmnum;
			rpmavg = rpmavg/rpmnum;
			// The same value is passed for all three arguments, so the score reduces to 100 -
			// min(x, 30) / 30 * 100; an average jitter of 15 scores 50.
			ScoreRPMJitter = CalcRPMJitterScore(rpmjitter,rpmjitter,rpmjitter);
		}
		double ScoreRPMPSD = 100.0;
		double ScoreAbnoise = 100.0;
		if(rpmsensornum > 0){
			// abnoise becomes the percentage of sensor samples that disagreed with the wav RPM,
			// and its score is 100 minus that, e.g. 20 gives 80.
			abnoise = (int) (abnoise*100.0/rpmsensornum);
			rpmpsd = rpmpsd/rpmsensornum;
			ScoreRPMPSD = CalcRPMPSDScore(rpmpsd,rpmpsd,rpmpsd);
			ScoreAbnoise = 100-abnoise;
		}
		// With no RPM data every sub-score stays at 100. Example: jitter score 50, PSD score 50
		// and noise score 80 give 12.5 + 15 + 36 = 63.5, which is truncated to 63.
		rpmtestscore = (int) ((0.25 * ScoreRPMJitter + 0.3 * ScoreRPMPSD + 0.45 * ScoreAbnoise));
				
		softyscore = 100.0;
		if(stoptimes > 0){
			// Each setback costs four times its share of stops: 1 setback in 8 stops removes 50
			// points, and the result is clamped at 0 below.
			softyscore -= 100.0 * setbacknum / stoptimes * 4.0;
		}
		if(softyscore < 0){
			softyscore = 0;
		}
		
		saftyscore = 100.0;
		if(driftagenum > 0){
			// Bins are weighted 1, 2 and 4 by their percentage of binned samples. For example, 10,
			// 5 and 2 out of 100 remove 10, 10 and 8 points, leaving 72.
			saftyscore -= 100.0 * driftage_4 / driftagenum;
			saftyscore -= 100.0 * driftage_6 / driftagenum * 2.0;
			saftyscore -= 100.0 * driftage_high / driftagenum * 4.0;
		}
		
		if(saftyscore < 0){
			saftyscore = 0;
		}
	
		// Example: 0.4 * 72 + 0.2 * 50 + 0.4 * 63 = 64.
		totalscore = 0.4 * saftyscore + 0.2 * softyscore + 0.4 * rpmtestscore;
		
		double segma = 0;
		if(totalscore > 50){
			segma = Math.abs((totalscore - 50) / 25);
		}else{
			segma = Math.abs((50 - totalscore) / 25);
		}
		// The distance from 50, in units of 25, is used as sigma to index the table. A total of 75
		// gives sigma 1.0, index 100 and entry 0.841344746, so winrate becomes 84.13. A total of
		// 25 gives the same lookup mirrored to 15.87. A sigma past the table's end gives 100, or 0
		// below 50.
		int segmaIdx = (int) (100 * segma);
		if(segmaIdx < NormdistList.length){
			winrate = NormdistList[segmaIdx];
		}else{
			winrate = 1.0f;
		}
		if(totalscore < 50){
			winrate = 1.0f - winrate;
		}
		winrate = winrate * 100;
	}
	/**
	 * RPM reports are folded in first, then motion reports, then the driving time, and CalcAvg
	 * comes last because it needs every sum complete.
	 */
	void Calc(CStorageDetail StorageDetail){
		for(int i=0;i<StorageDetail.getRPMTestReportCount();i++){
			TRPMTestReport RPMTestReport = StorageDetail.getRPMTestReport(i);
			CalcRPMTestReport(RPMTestReport);
		}
		for(int i=0;i<StorageDetail.getMotionTestReportCount();i++){
			TMotionTestReport MotionTestReport = StorageDetail.getMotionTestReport(i);
			CalcMotionTestDriftage(MotionTestReport);
			CalcMotionTestAccDetail(MotionTestReport);
		}
		drivingtime = StorageDetail.GetDrivingTime();
		CalcAvg();
	}
	
	/**
	 * Needs at least 121 samples, since Num is turned into the last index. It walks backward and
	 * skips samples that IsTestZeroAccDetail accepts. At each other sample it takes the index j
	 * returned by SeekZeroDetail and the peak between i and j, counts one stop, and counts a
	 * setback when the peak exceeds 45.
	 */
	void CalcMotionTestAccDetail(TMotionTestReport MotionTestReport){
		int Num = MotionTestReport.getMotionTestCount();
		Num = Num-1;
		if(Num < 120){
			return;
		}
		int j = 0;
		boolean IsValid = false;
		for(int i=Num;i>=0;i--){
			TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
			if(MotionTest == null){
				// A missing sample ends the scan for this report, keeping the stops already
				// counted.
				return;
			}
			if(CStorageSummery.IsTestZeroAccDetail(MotionTest)){
				continue;
			}else{
				j = CStorageSummery.SeekZeroDetail(MotionTestReport, i);
				double V = CStorageSummery.GetMaxAccDetail(MotionTestReport, i,j);
				// After the loop's decrement, scanning continues from j - 1.
				i = j;
				if(V > 45){
					setbacknum++;
				}
				stoptimes++;
			}
			
		}
	}
	
	/**
	 * Speed statistics use every sample. Drift binning needs at least 30 samples and skips the
	 * first and last 10.
	 */
	void CalcMotionTestDriftage(TMotionTestReport MotionTestReport){
		int Num = MotionTestReport.getMotionTestCount();
		for(int i=0;i<Num;i++){
			TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
			if(MotionTest.getGPSSpeed()>0){
				avgspeed += MotionTest.getGPSSpeed();
				maxspeed = Math.max(maxspeed, MotionTest.getGPSSpeed());
				numspeed ++;
			}
		}
		if(Num < 30){
			return;
		}

		for(int i=10;i<Num-10;i++){
			TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
			driftagenum ++;
			// The raw index is scaled down by 10; a raw value of 35 becomes 3.5 and falls in
			// driftage_4.
			double DriftageIndex = MotionTest.getDriftageIndex() / 10.0;
			if(DriftageIndex < 2){
				driftage_2 ++;
			}else if(DriftageIndex < 4){
				driftage_4 ++;
			}else if(DriftageIndex < 6){
				driftage_6++;
			}else{
				driftage_high++;
			}
 		}
	}
	
	/**
	 * Reports shorter than 30 samples, or flagged by MaybeInvalidRPMTest, add nothing.
	 */
	void CalcRPMTestReport(TRPMTestReport RPMTestReport){
		int Num = RPMTestReport.getRPMTestCount();
		if(Num < 30){
			return;
		}
		if(CStorageDetail.MaybeInvalidRPMTest(RPMTestReport)){
			return;
		}
		int LastRPM = 0;
		int SensorRPM = 0;
		int LastSensorRPM = -1;
		int theabnoise=0;
		int therpmpsd = 0;
		int thenum = 0;
		int RPMSensorJitter = 0;
		// Only samples 10 through Num - 11 are read, and a missing sample stops the loop.
		for(int i=10;i<Num-10;i++){
			TRPMTest RPMTest = RPMTestReport.getRPMTest(i);
			if(RPMTest == null){
				break;
			}
			if(RPMTest.hasResultSensor()){
				// A sensor result needs a preceding wav result with non-zero RPM to compare
				// against, so earlier sensor samples are skipped.
				if(LastRPM == 0){
					continue;
				}
				SensorRPM = RPMTest.getResultSensor().getRPM();
				if(SensorRPM == 0){
					continue;
				}
				if(!CRPMTestReport.IsSameRPM(LastRPM, SensorRPM)){
					theabnoise++;
				}
				// The first sensor RPM seeds LastSensorRPM, so it adds zero jitter.
				if(LastSensorRPM < 0){
					LastSensorRPM = SensorRPM;
				}
				RPMSensorJitter += Math.abs(SensorRPM - LastSensorRPM);
				LastSensorRPM = SensorRPM;
				therpmpsd += RPMTest.getResultSensor().getRPMPSD();
				thenum++;
			}else if(RPMTest.hasResultWav()){
				LastRPM = RPMTest.getResultWav().getRPM();
				// Wav sums go straight into the fields, so they still count when this report's
				// sensor totals are dropped below.
				rpmjitter += RPMTest.getResultWav().getRPMJitter();
				rpmavg += RPMTest.getResultWav().getRPM();
				rpmnum++;
			}
		}
		if(thenum > 0){
			// Integer division is used here. A jitter sum of 600 over 10 sensor samples averages
			// 60, which is above 50, so none of this report's sensor totals are added.
			if(RPMSensorJitter / thenum > 50){
				return;
			}
		}
		rpmsensornum += thenum;
		abnoise += theabnoise;
		rpmpsd += therpmpsd;
	}
	
	/**
	 * Clamps both inputs to 30 and maps 0 to 100 and 30 to 0 linearly, then blends best and avg
	 * 0.3 to 0.7.
	 */
	public static double CalcRPMJitterScore(double best, double avg, double std){
		if(best > 30){
			best = 30;
		}
		if(avg > 30){
			avg = 30;
		}
		best = 100 - best/30*100;
		avg = 100 - avg/30*100;
		return 0.3 * best + 0.7 * avg;
	}
	
	/**
	 * Same mapping with a ceiling of 2000; an input of 1000 scores 50.
	 */
	public static double CalcRPMPSDScore(double best, double avg, double std){
		if(best > 2000){
			best = 2000;
		}
		if(avg > 2000){
			avg = 2000;
		}
		best = 100 - best/2000*100;
		avg = 100 - avg/2000*100;
		return 0.3 * best + 0.7 * avg;
	}
}
