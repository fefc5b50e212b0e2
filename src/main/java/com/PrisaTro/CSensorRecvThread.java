/*
 * Runs a native sensor analyzer handle on its own thread: run loops on live receiving, or replays
 * the file named in the constructor. StopRunnging asks the native side to stop, then waits for run
 * to finish; Destroy releases the handle.
 */
package com.PrisaTro;

public class CSensorRecvThread extends Thread{
	public long Anylizer = 0;
	public CCalcResultSensor SensorResultAcc = new CCalcResultSensor();
	public CCalcResultSensor SensorResultGyr = new CCalcResultSensor();
	public CCalcResultMotion MotionResult = new CCalcResultMotion();
	String FileName = null;
	
	public CSensorRecvThread(String TestFileName){
		Anylizer = Create();
		FileName = TestFileName;		
	}
	
	public CCalcResultMotion DoCalcMotion(int GPSSpeed){
		// Returns the shared MotionResult only when the native call returns 0, otherwise null.
		return CalcMotion(Anylizer, GPSSpeed) == 0 ? MotionResult : null;
	}
	
	public void Destroy(){
		Destroy(Anylizer);
	}
	
	public void DoRecvLoop(){
		RecvLoop(Anylizer);
	}
	
	public void DoReadFileLoop(String FileName){
		ReadFileLoop(Anylizer, FileName);
	}
	
	public void run(){
		setPriority(Thread.MAX_PRIORITY);
        if (FileName == null) {
            DoRecvLoop();
        }
        else {
            DoReadFileLoop(FileName);
        }
		
	}
	
	public void StopRunnging(){
		StopRecv(Anylizer);
		try {
			// join blocks until run, and with it the native loop, has returned.
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void OpenStorageFile(String FileName){
		OpenSaveFile(Anylizer, FileName);
	}
	
	private native long Create();
    private native void StopRecv(long Anylizer);
    private native void RecvLoop(long Anylizer);
    private native void ReadFileLoop(long Anylizer, String FileName);
    private native void Destroy(long Anylizer);
    private native int CalcMotion(long Anylizer, int GPSSpeed);
    private native void OpenSaveFile(long Anylizer, String FileName);	
}
