/*
 * Collects wave, sensor and motion analysis results, folds each into the current RPM or motion
 * test report, and decides when a report is finished. Finishing a report writes it to today's
 * storage through CStorageManager and replaces it with an empty one, either with or without
 * flushing today's data and saving the summary. Wave and sensor results share LastRPM,
 * ResultWavLast and InHand, and the motion check reads LastMixedProduct from the last sensor
 * result. GPS values arrive separately through NotifyGPS and are passed to both reports.
 */
package com.NorteTix;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;

public class CCalcResultCollector
{	
	public static final int	DataType_Wav =0;
	public static final int	DataType_Gyr =1;
	public static final int	DataType_Acc =2;
	public static final int	DataType_Motion =3;
	public static final int	DataType_Unknow=-1;
	
	public boolean InHand=false;
	public boolean IsMoving=false;
	public boolean LastInHand=false;
	public boolean LastIsMoving=false;
	
	public int DataType=DataType_Unknow;
	public int PauseTestTime=0;
	public int LastRPM=0;
	public int RPMJitter=0;
	/**
	 * -1 means no GPS speed; it stays -1 until NotifyGPS runs, and the GPS reader sets it back to
	 * -1 when the provider is lost.
	 */
	private int GPSSpeed=-1;
	long GPSEventTime=0;
	public double Longitude=0;
	public double Latitude=0;
	public float Altitude=0;
	double LastMixedProduct=0;
	
	public CCalcResultMotion 	ResultMotion		=new CCalcResultMotion();
	public CCalcResultSensor 	ResultSensor		=new CCalcResultSensor();	
	public CCalcResultWav		ResultWavLast		=new CCalcResultWav();
	public CRPMTestReport		RPMTestReport		=new CRPMTestReport();
	public CMotionTestReport	MotionTestReport	=new CMotionTestReport(false);
	public int GetGPSSpeed()
	{
		if(!CAutoApp.IsGpsEnabled())
		{
			return -1;
		}
		return GPSSpeed;
	}
	void CreateRPMTestReport()
	{				
		CStorageManager.Instance().GetToDayStorage().WriteData(RPMTestReport);
		RPMTestReport=null;
		RPMTestReport=new CRPMTestReport();
		CStorageManager.Instance().WriteToDayData();
		CStorageSummery.Instance().Save();		
	}
	/**
	 * Close uses this so that only the motion report's save step flushes storage, and that step
	 * runs after both reports are written.
	 */
	void CreateRPMTestReportNoSave()
	{
		CStorageManager.Instance().GetToDayStorage().WriteData(RPMTestReport);		
		RPMTestReport=null;
		RPMTestReport=new CRPMTestReport();
	}
	void CreateMotionTestReport()
	{				
		CStorageManager.Instance().GetToDayStorage().WriteData(MotionTestReport);
		MotionTestReport=null;
		MotionTestReport=new CMotionTestReport(IsMoving);		
		CStorageManager.Instance().WriteToDayData();
		CStorageSummery.Instance().Save();		
	}
	public void Close()
	{
		CreateRPMTestReportNoSave();
		CreateMotionTestReport();
	}
	public void NotifyGPS(int theGPSSpeed,double theLongitude,double theLatitude,float theAltitude)
	{
    	GPSEventTime=System.currentTimeMillis();
		GPSSpeed=theGPSSpeed;
    	Longitude=theLongitude;
    	Latitude=theLatitude;
    	Altitude=theAltitude;
	}
	public void SendResult2UI22(int DataType)
	{
		this.DataType=DataType;
	}
	void HdlResultWav(CCalcResultWav Result)
	{		
		// This compares with ResultWavLast before it is overwritten below, so the two zeros are
		// this result and the previous one; the report closes only if its wave jitter count
		// exceeds 20 or the phone is in hand.
		if(Result.RPM==0&&ResultWavLast.RPM==0)//连续两次为0,说明切换到其他状态了
			if(RPMTestReport.RPMJitterS>20 || 				  //通过波形来判断从行车到静止
					InHand
					)
		{//切换到其他状态了
			CreateRPMTestReport();
		}
		
		if(Result.RPM!=0)
		{
			// Jitter is the distance from the last nonzero RPM, e.g. 800 then 850 gives 50; a zero
			// RPM gives jitter 0 but keeps LastRPM for the next nonzero value.
			if(LastRPM>0)
				RPMJitter=java.lang.Math.abs(Result.RPM-LastRPM);
			else
				RPMJitter=0;
			LastRPM=Result.RPM;
		}else{
			RPMJitter=0;
		}
		ResultWavLast=(CCalcResultWav)Result.clone();
		RPMTestReport.CalcResultWav(InHand,ResultWavLast,RPMJitter,GPSSpeed);		
	}
	void HdlResultSensor(CCalcResultSensor Result,int RunningStatus)
	{
		switch(Result.DataType)
		{
		case 4://合并后的传感器结果
			{
				// This local jitter is measured against the last wave RPM and shadows the field.
				int RPMJitter=java.lang.Math.abs(Result.RPM-ResultWavLast.RPM);
				// Runs before the data is added, so entering the in-hand state closes the current
				// RPM report first.
				SetInHand(RunningStatus==CCalcResultMotion.RunningStatus_Inhand);
				if(InHand)
				{
					Result.RPM=0;
					Result.RPM2=0;
				}
				ResultSensor=(CCalcResultSensor)Result.clone();
				RPMTestReport.CalcResultSensor(ResultSensor,RPMJitter,InHand,GPSSpeed);				
			}break;
		default:{}break;
		};
		// Kept for every data type, not just for merged results.
		LastMixedProduct=Result.MixedProduct;
	}
	void CheckCreateMotionTestReport(CCalcResultMotion Result)
	{
		//没有GPS速度时根据运动状态决定是否存盘并CreateMotionTestReport
		int Num=MotionTestReport.MotionTestReport.getMotionTestCount();
		// Below 10 tests a report never closes, and at 1200 it always does; in between it closes
		// only while no GPS speed is known and one of three motion conditions holds, e.g. 500
		// tests at 40 km/h leaves it open.
		if(Num>=10)
		{
			if(Num>=1200)
			{
				CreateMotionTestReport();
			}else
			if(GPSSpeed<0)
			{
				if( Result.DriftageIndex<0.2&&
					Result.RunningStatus==CCalcResultMotion.RunningStatus_Stopped)
				{
					CreateMotionTestReport();
				}else if(Result.GyrY>1)
				{
					CreateMotionTestReport();
				}else if(!(Result.Tilt<CStorageDetail.Max_Valid_Tilt)&&
						!(LastMixedProduct<0.05))//手机不在车内放置的状态
				{
					CAutoApp.Tips("行驶时请把手机放置到稳定的位置");						
					CreateMotionTestReport();
				}
			} 
		}
	}
	void HdlResultMotion(CCalcResultMotion Result)
	{
		ResultMotion=(CCalcResultMotion)Result.clone();
		SetMoving(Result.RunningStatus==CCalcResultMotion.RunningStatus_Running);
		// The count checked next already includes this result, and a new report created there
		// takes IsMoving as set just above.
		MotionTestReport.GetData(Result, GPSSpeed);
		CheckCreateMotionTestReport(Result);
	}
	void SetInHand(boolean Flag)
	{
		// Only the change from not in hand to in hand closes the RPM report; repeated in-hand
		// results do not.
		if(Flag&&!InHand)
		{//由非InHand状态向InHand转换时，记录一次
			CreateRPMTestReport();
		}
		LastInHand=InHand;
		InHand=Flag;
	}
	void SetMoving(boolean Flag)
	{
		LastIsMoving=IsMoving;
		IsMoving=Flag;
	}
}
