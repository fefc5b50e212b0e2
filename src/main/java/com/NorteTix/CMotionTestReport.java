/*
 * Builds one motion test report. The constructor starts an empty report with a timestamp and
 * zeroed statistics. Each GetData call updates the test count, the maximum GPS speed, the range of
 * deltaVelocityY and the maximum drift index, then appends the motion result as a test entry.
 */
package com.NorteTix;

import com.PrisaTro.CCalcResultMotion;
import com.Proto1Che8.Proto1Che8;

public class CMotionTestReport 
{		
	CCalcResultMotion ResultMotion=null;//运动测试结果
	
	/**
	 * The builder comes from the storage manager and is cleared in the constructor.
	 */
	public Proto1Che8.TMotionTestReport.Builder MotionTestReport=CStorageManager.Instance().CreateMotionTestReport();
	public Proto1Che8.TMotionTest.Builder MotionTest=Proto1Che8.TMotionTest.newBuilder();
	
	
	/**
	 * Set from the collector's IsMoving at creation; nothing in this class reads it.
	 */
	boolean IsRunning=false;//开始时是行车还是静止状态
	public CMotionTestReport(boolean IsRunning)
	{
		MotionTestReport.clear();
		MotionTestReport.setTimeStamp(System.currentTimeMillis());
		MotionTestReport.setTestNum(0);
		MotionTestReport.setMaxGSPSpeed(0);
		MotionTestReport.setMaxdeltaVelocityY(0);
		MotionTestReport.setMindeltaVelocityY(0);
		MotionTestReport.setMaxDriftageIndex(0);		
		
		this.IsRunning=IsRunning;
	}
	public void CalcResultMotion(CCalcResultMotion Result,int GPSSpeed)
	{		
		ResultMotion=(CCalcResultMotion)Result.clone();
	}
	boolean IsZeroTest(Proto1Che8.TMotionTest MotionTest)
	{//判断是否为零位测试,目前总是返回false
		return false;
	}
	void GetData(CCalcResultMotion Result,int GPSSpeed)	
	{			
		this.MotionTestReport.setTestNum(this.MotionTestReport.getTestNum()+1);
		if(GPSSpeed>MotionTestReport.getMaxGSPSpeed())
			MotionTestReport.setMaxGSPSpeed(GPSSpeed);
		// Max and min start at 0, so the max never drops below 0 and the min never rises above 0.
		if(Result.deltaVelocityY>MotionTestReport.getMaxdeltaVelocityY())
			MotionTestReport.setMaxdeltaVelocityY(Result.deltaVelocityY);
		if(Result.deltaVelocityY<MotionTestReport.getMindeltaVelocityY())
			MotionTestReport.setMindeltaVelocityY(Result.deltaVelocityY);
		// The drift index is kept in tenths, truncated to int, e.g. 0.37 becomes 3.7 and is stored
		// as 3 if above the current maximum.
		if(Result.DriftageIndex*10>MotionTestReport.getMaxDriftageIndex())
			MotionTestReport.setMaxDriftageIndex((int)(Result.DriftageIndex*10));			
		
		//-------------写入测试结果--------------
		WriteData(Result,GPSSpeed);
	}
	void WriteData(CCalcResultMotion Result,int GPSSpeed)	
	{
				
		//对单条测试进行写入
		MotionTest.clear();			
		//---------原始指标------------
		MotionTest.setGPSSpeed(GPSSpeed);
		
		//---------中间状态---------
		MotionTest.setStatusStd(Result.StatusStd);
				    
		//---------输出状态--------------
		MotionTest.setVelocityY(Result.VelocityY);
		MotionTest.setDeltaVelocityX(Result.deltaVelocityX);			
		MotionTest.setDeltaVelocityY(Result.deltaVelocityY);
		
		MotionTest.setDriftageIndex((int)(Result.DriftageIndex*10));//0.3会变为0,乘10之后情况就没那么严重了嘛。
		MotionTest.setDriftageIndex((int)(Result.DriftageIndex*10));
							
		MotionTest.setTilt(Result.Tilt);
		//--------------------本次测试原始数据----------
		for(int i=0;i<Result.AccDetail.length;i++)
		{
			MotionTest.addAccDetail(Result.AccDetail[i]);
		}
		MotionTest.setZeroFramesNum(0);
		
		//检测到零点时，给个0信息就够啦。
		int Num=MotionTestReport.getMotionTestCount();
		// Because IsZeroTest returns false, each call appends a new entry; the other branch would
		// replace the last entry and raise its ZeroFramesNum by one.
		if(Num<=0)
		{
			MotionTestReport.addMotionTest(MotionTest);
		}else
		{
			Proto1Che8.TMotionTest LastMotionTest=MotionTestReport.getMotionTest(Num-1);
			if(IsZeroTest(LastMotionTest))
			{
				MotionTest.setZeroFramesNum(LastMotionTest.getZeroFramesNum()+1);
				MotionTestReport.setMotionTest(Num-1,MotionTest);
			}else
			{
				MotionTestReport.addMotionTest(MotionTest);
			}
		}
		
	}		
	public int GetMotionTestCount()
	{
		return MotionTestReport.getMotionTestCount();
	}
}
