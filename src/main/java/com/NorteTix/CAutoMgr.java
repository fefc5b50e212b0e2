/*
 * Runs one test session. Open stamps StartDate, which AudioRec uses for folder names. It then
 * wires a shared result collector to the sensor, motion-calculation, audio-listen, OBD-save and
 * GPS components and starts three threads. Motion results come back through HandlerMotion, are
 * merged into the collector and forwarded to the UI handler. OBD notifications cache RPM and load,
 * and a speed update writes a row. Close stops everything, but only after Open has run.
 */
package com.NorteTix;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.PrisaTro.CCalcAnylizerWav;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CSensorRecvThread;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CAutoMgr {
	/**
	 * Set by Open in yyyyMMddHHmmss form; it must be set before any recording opens a file.
	 */
	public static String StartDate = "";
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");	// 设置日期格式
	CCalcResultCollector ResultCollector = null;
	CSensorRecvThread SensorRecvThread = null;
	CListenThreadWav ListenThreadWav = null;
	CSaveThreadWav SaveThreadWav = null;	
	CResultSave ResultSave = null;
	CGPSReader GpsReader = null;
	CCalcAnylizerWav AnylizerWav = new CCalcAnylizerWav();
	CCalcThreadMotion CalcThreadMotion = null;
	int nRPM = 0;
	int nSpeed = 0;
	int EngineLoad = 0;
	
	Activity TheActivity = null;
	Handler UIHandler = null;
	
	String TestFileName = null;
	long TimeStamp = 0;
	public void NotifyOBDRPM(int RPM) {
		nRPM = RPM;
	}
	public void NotifyOBDLoad(int obdval) {
		EngineLoad = obdval;
	}
	/**
	 * Only a speed update writes a row: RPM, then load, then speed produce one row with all three
	 * values. ResultSave is null until Open runs.
	 */
	public void NotifyOBDSpeed(int obdval) {
		nSpeed = obdval;
		ResultSave.WriteRPM(nRPM,nSpeed,EngineLoad);
	}
	public void Open(Activity TheActivity,final Handler UIHandler,String TestFileName) {
		this.TheActivity = TheActivity;
		this.UIHandler = UIHandler;
		this.TestFileName = TestFileName;
		
		ResultCollector = null;
		ResultCollector = new CCalcResultCollector();
		
		// 传感器结果过来
		Handler HandlerMotion = new Handler(){
			public void handleMessage(Message msg) {
				CResultMotionSensor ResultMotionSensor = (CResultMotionSensor)msg.obj;
				CCalcResultSensor ResultSensor = ResultMotionSensor.ResultSensor;
				CCalcResultMotion ResultMotion = ResultMotionSensor.ResultMotion;
				ResultCollector.HdlResultSensor(ResultSensor,ResultMotion.RunningStatus);
				ResultCollector.HdlResultMotion(ResultMotion);
				ResultCollector.HdlResultWav(ResultMotionSensor.ResultWav);

				// 发送给UI
				Message UIMsg = new Message(); 
				// arg1 1 marks a collector update, and obj is the same collector object every
				// time, so the UI reads shared live state.
				UIMsg.arg1 = 1; 
				UIMsg.obj = ResultCollector;
				UIHandler.sendMessage(UIMsg); 
			}
		};		
		TimeStamp = System.currentTimeMillis();
	    Date Now = new Date(System.currentTimeMillis());
		// Set before any thread starts, so files opened from those threads see the new session
		// stamp.
		StartDate = sdf.format(Now);
		
		// 启动传感器和计算线程，传感器结果送交给运动状态判断线程
		SensorRecvThread = new CSensorRecvThread(TestFileName);
		SensorRecvThread.OpenStorageFile(new CResultSaveFileName("Sensor").GetFileName());
		CalcThreadMotion = new CCalcThreadMotion(SensorRecvThread,ResultCollector,HandlerMotion,AnylizerWav);
		ListenThreadWav = new CListenThreadWav(AnylizerWav);
		ResultSave = new CResultSave("OBD");
		
		// 启动GPS数据接收
		GpsReader = new CGPSReader();
		GpsReader.Open(TheActivity, ResultCollector);
		
		// 启动线程
		SensorRecvThread.start();		// 传感器线程
		CalcThreadMotion.start();		// 传感器结果判断线程
		ListenThreadWav.start();		// 声音接收线程
	}
	
	public void Close() {
		// ResultCollector is non-null only after Open, which guards the calls below against null
		// components.
		if(ResultCollector != null) {
			SensorRecvThread.StopRunnging();
			CalcThreadMotion.StopRunning();
			ListenThreadWav.StopRunning();
			GpsReader.Close();
			ResultCollector.Close();
			AnylizerWav.Destroy();
			SensorRecvThread.Destroy();
		}
	}
}
