/*
 * Collects the statistics of one RPM test run into a report builder taken from CStorageManager.
 * Each wave or sensor result is first appended to the report as a raw entry, then counted against
 * fixed good and bad thresholds. Sensor results set RPMSensor, and later wave results are compared
 * with it, so a wave result only counts as matching after a sensor RPM within 40 of it has arrived
 * (RPMSensor starts at 0). The three message builders are shared and reused: each call clears one,
 * refills it, and appends it.
 */
package com.NorteTix;

import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.PrisaTro.CMovingAverage;
import com.Proto1Che8.Proto1Che8;

public class CRPMTestReport 
{
	
	public Proto1Che8.TRPMTestReport.Builder RPMTestReport;
	public Proto1Che8.TRPMTest.Builder RPMTest;
	public Proto1Che8.TResultSensor.Builder ResultSensor;
	public Proto1Che8.TResultWav.Builder ResultWav;
	
	/**
	 * RPMJitterS holds the latest moving average of sensor jitter, while RPMJitterSS and
	 * RPMJitterSN are the running sum and count behind the overall mean stored in the report.
	 */
	public int RPMWav;  //最近一次波形计算出的转速
	public int RPMSensor;
	public int RPMJitterS;
	CMovingAverage RPMPSDBestAvg;
	CMovingAverage RPMJitterBestAvg;
	CMovingAverage RPMJitterSAvg;
	int RPMJitterSS;
	int RPMJitterSN;
	
	public CRPMTestReport()
	{
		RPMWav=0;
		RPMSensor=0;
		// 10000 is the starting jitter value, matching the report's RPMJitterS until the first
		// sensor result replaces it.
		RPMJitterS=10000;
		RPMPSDBestAvg=new CMovingAverage(10);
		RPMJitterBestAvg=new CMovingAverage(10);
		RPMJitterSAvg=new CMovingAverage(10);
		RPMJitterSS=0;
		RPMJitterSN=0;

		RPMTestReport = CStorageManager.Instance().CreateRPMTestReport();
		RPMTest=Proto1Che8.TRPMTest.newBuilder();
		ResultSensor = Proto1Che8.TResultSensor.newBuilder();
		ResultWav = Proto1Che8.TResultWav.newBuilder();
		
		Proto1Che8.TRPMTestReport.Builder RR;
		RR=RPMTestReport;
		RR.clear();
		RR.setTimeStamp(System.currentTimeMillis());
		RR.setSameRPMEqualG(0);
		RR.setSameRPMEqualB(0);
		RR.setRPMJitterG(0);
		RR.setRPMJitterB(0);
		RR.setTotalPSD(0);
		RR.setSensorNum(0);
		RR.setBurnRateG(0);
		RR.setBurnRateB(0);
		RR.setMinRPM(0);
		RR.setWavNum(0);
		RR.setNoiseNum(0);
		RR.setNeutralNumR(0);
		RR.setRPMJitterS(10000);
		// Primes the PSD and jitter averages with a first sample of 10000 and 100, so the earliest
		// averages start from these values rather than only from real results.
		RPMPSDBestAvg.Calc(10000);
		RPMJitterBestAvg.Calc(100);
	}
		
	public void CalcResultWav(boolean InHand,CCalcResultWav Result,int RPMJitter,int GPSSpeed)
	{
		// The raw entry is written before any check, so results with RPM 0 are recorded too.
		WriteData(Result,RPMJitter,GPSSpeed);
		
		if(Result.RPM==0)
		{
			RPMTestReport.setNoiseNum(RPMTestReport.getNoiseNum()+1);
		}
		else
		{
			RPMWav=Result.RPM;
			RPMTestReport.setWavNum(RPMTestReport.getWavNum()+1);
			RPMTestReport.setRPMJitterTotal(RPMTestReport.getRPMJitterTotal()+RPMJitter);
			RPMTestReport.setBurnRateTotal(RPMTestReport.getBurnRateTotal()+Result.BurnRate);
			// Jitter below 5 counts as good and above 20 as bad; values from 5 to 20 count as
			// neither.
			if(RPMJitter<5)
			{
				RPMTestReport.setRPMJitterG(RPMTestReport.getRPMJitterG()+1);
			}
			if(RPMJitter>20)
			{
				RPMTestReport.setRPMJitterB(RPMTestReport.getRPMJitterB()+1);
			}
			// A burn rate below -150 counts as good and one above 0 counts as bad, so -150 through
			// 0 counts as neither.
			if(Result.BurnRate<-150)
			{
				RPMTestReport.setBurnRateG(RPMTestReport.getBurnRateG()+1);
			}
			if(Result.BurnRate>0)
			{
				RPMTestReport.setBurnRateB(RPMTestReport.getBurnRateB()+1);
			}
			if(IsSameRPM(RPMSensor,Result.RPM))
			{
				RPMTestReport.setSameRPMEqualG(RPMTestReport.getSameRPMEqualG()+1);
				// A MinRPM of 0 means unset, so the first matching RPM always sets it: with 0
				// stored, 800 sets 800, and a later 750 lowers it to 750.
				if((Result.RPM<RPMTestReport.getMinRPM())||(0==RPMTestReport.getMinRPM()))
				{
					RPMTestReport.setMinRPM(Result.RPM);
				}
				int avg=RPMJitterBestAvg.Calc(RPMJitter);
				// The best jitter is the smallest moving average seen, with 0 or below meaning
				// unset; the RPM at that moment is stored with it.
				if((avg<RPMTestReport.getRPMJitterBest())||(0>=RPMTestReport.getRPMJitterBest()))
				{
					RPMTestReport.setRPMJitterBest(avg);
					RPMTestReport.setRPM(Result.RPM);
				}
			}
			else if(InHand==false)
			{
				RPMTestReport.setSameRPMEqualB(RPMTestReport.getSameRPMEqualB()+1);
			}
		}
	}
	
	/**
	 * True when the two values differ by less than 40 in either direction: 800 and 839 match,
	 * while 800 and 840 do not.
	 */
	public static boolean IsSameRPM(int RPM1,int RPM2)
	{
		boolean Ret=false;
		if(Math.abs(RPM1-RPM2)<40)
		{
			Ret=true;
		}
		return Ret;
	}
	
	public void DoNeutral()
	{
		RPMTestReport.setNeutralNumR(RPMTestReport.getNeutralNumR()+1);
	}
	

	public void CalcResultSensor(CCalcResultSensor Result,int RPMJitter,boolean InHand,int GPSSpeed)
	{		
		WriteData(Result,GPSSpeed,InHand);
				
		// The jitter average and mean are updated even when InHand is true. SN is incremented
		// before the division, so it is never zero, and the mean truncates: a sum of 25 over 2
		// gives 12.
		RPMJitterS=RPMJitterSAvg.Calc(RPMJitter);

		RPMJitterSS+=RPMJitter;
		RPMJitterSN++;
		RPMTestReport.setRPMJitterS(RPMJitterSS/RPMJitterSN);
		
		if(InHand==false)
		{
			RPMSensor=Result.RPM;
			RPMTestReport.setSensorNum(RPMTestReport.getSensorNum()+1);
			RPMTestReport.setTotalPSD(RPMTestReport.getTotalPSD()+Result.RPMPSD);
			// A PSD below 100 counts as good and one above 1000 counts as bad.
			if(Result.RPMPSD<100)
			{
				RPMTestReport.setRPMPSDG(RPMTestReport.getRPMPSDG()+1);
			}
			if(Result.RPMPSD>1000)
			{
				RPMTestReport.setRPMPSDB(RPMTestReport.getRPMPSDB()+1);
			}
			int avg=RPMPSDBestAvg.Calc(Result.RPMPSD);
			if((avg<RPMTestReport.getRPMPSDBest())||(0>=RPMTestReport.getRPMPSDBest()))
			{
				RPMTestReport.setRPMPSDBest(avg);
			}
		}
	}
	
	/**
	 * Always false when InHand is true; otherwise compares the last wave RPM with the last sensor
	 * RPM using the same limit of 40 as IsSameRPM.
	 */
	boolean IsRPMEqual(boolean InHand)
	{
		boolean Ret=false;
		if (InHand==false)
		{
			if(Math.abs(RPMWav-RPMSensor)<40)
			{
				Ret=true;
			}
		}

		return Ret;
	}
	
	private void WriteData(CCalcResultSensor Result,int GPSSpeed,boolean InHand)
	{
		ResultSensor.clear();
		// When InHand is true, only RPM and RPMPSD are zeroed; the other PSD fields are still
		// copied from the result.
		if (InHand==true)
		{
			ResultSensor.setRPM(0);
			ResultSensor.setRPMPSD(0);
		}
		else
		{
			ResultSensor.setRPM(Result.RPM);
			ResultSensor.setRPMPSD(Result.RPMPSD);
		}
		ResultSensor.setHFPSD(Result.HFPSD);
		ResultSensor.setLFPSD(Result.LFPSD);
		ResultSensor.setSumPSD(Result.SumPSD);
		ResultSensor.setPSD0(Result.PSD0);
		ResultSensor.setRPM2(Result.RPM2);
		ResultSensor.setRPM2PSD(Result.RPM2PSD);
		ResultSensor.setAxisChange(Result.AxisChange);
		ResultSensor.setMFPSD(Result.MFPSD);
		ResultSensor.setMixedProduct((int) Result.MixedProduct);
		
		// Clearing RPMTest drops any wave part left from an earlier call, so each entry carries
		// exactly one kind of result.
		RPMTest.clear();
		RPMTest.setResultSensor(ResultSensor);
		RPMTest.setGPSSpeed(GPSSpeed);
		RPMTestReport.addRPMTest(RPMTest);
	}
	
	private void WriteData(CCalcResultWav Result,int RPMJitter,int GPSSpeed)
	{
		ResultWav.clear();
		ResultWav.setRPM(Result.RPM);
		ResultWav.setRPMRate(Result.RPMRate);
		ResultWav.setBurnRate(Result.BurnRate);
		ResultWav.setRPMJitter(RPMJitter);
		ResultWav.setRPM2(Result.RPM2);
		ResultWav.setRPM2Rate(Result.RPM2Rate);
		ResultWav.setSpectrumEntropy(Result.SpectrumEntropy);
		ResultWav.setNoiseNum(Result.NoiseNum);

		RPMTest.clear();
		RPMTest.setResultWav(ResultWav);
		RPMTest.setGPSSpeed(GPSSpeed);
		RPMTestReport.addRPMTest(RPMTest);
	}
 
}
