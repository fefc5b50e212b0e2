/*
 * Loops asking the sensor receive thread for the next motion result, bundles it with the gyro
 * sensor result and the current wave analysis, and posts the bundle to a Handler as a message with
 * arg1 set to 1. The loop and the thread end when DoCalcMotion returns null.
 */
package com.NorteTix;

import android.os.Handler;
import android.os.Message;

import com.PrisaTro.CCalcAnylizerWav;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CSensorRecvThread;

public class CCalcThreadMotion extends Thread
{
	Handler HandlerMotion=null;
	CSensorRecvThread RecvThread=null;
	CCalcResultCollector CalcResultCollector=null;
	CCalcAnylizerWav AnylizerWav=null;
	public CCalcThreadMotion(CSensorRecvThread inRecvThread,CCalcResultCollector CalcResultCollector,
			Handler HandlerMotion,CCalcAnylizerWav AnylizerWav)
	{
		RecvThread=inRecvThread;
		this.HandlerMotion=HandlerMotion;
		this.CalcResultCollector=CalcResultCollector;
		this.AnylizerWav=AnylizerWav;
	}
	public void StopRunning()
	{
    	try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void run()
	{
		while(true)
		{
			CCalcResultMotion CalcResult=RecvThread.DoCalcMotion(CalcResultCollector.GetGPSSpeed());
			if(CalcResult==null)return;//返回null时结束线程
			CResultMotionSensor ResultMotionSensor=new CResultMotionSensor();
			ResultMotionSensor.ResultMotion=CalcResult;
			ResultMotionSensor.ResultSensor=RecvThread.SensorResultGyr;			
			ResultMotionSensor.ResultWav=AnylizerWav.Calc();		
			// Marks it as a merged result, the only DataType that
			// CCalcResultCollector.HdlResultSensor handles; this changes the SensorResultGyr
			// object the receive thread holds.
			ResultMotionSensor.ResultSensor.DataType=4;//合并后的传感器结果
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = ResultMotionSensor;   
			HandlerMotion.sendMessage(msg);//交给Handler处理
		}	
	}
}
