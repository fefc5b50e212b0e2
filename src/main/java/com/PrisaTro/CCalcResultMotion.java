/*
 * Holds one motion calculation result in public fields; RunningStatus takes one of the three
 * RunningStatus codes and starts as stopped.
 */
package com.PrisaTro;

public class CCalcResultMotion implements Cloneable{
	public double StatusStd = 0.0;
	public int	 RunningStatus = RunningStatus_Stopped;
	public final static int RunningStatus_Running = 1;
	public final static int RunningStatus_Stopped = 0;
	public final static int RunningStatus_Inhand = 2;
	
	public double Tilt = 0.0;
	public double DriftageIndex = 0.0;
	public boolean DriftageBeep = false; 
	
	public double Velocity = 0.0;
	public double VelocityX = 0.0;
	public double VelocityY = 0.0;
	
	public double AutoAcc1 = 0.0;
	public double AutoAcc2 = 0.0;
	public double AutoAcc3 = 0.0;
	
	public double GyrY = 0.0;
	public double[] AccDetail;
	public double AccDetailSegma = 0.0;
	
	public double deltaVelocity = 0.0;
	public double deltaVelocityX = 0.0;
	public double deltaVelocityY = 0.0;
	
	/**
	 * Object.clone copies fields shallowly, so the copy shares the AccDetail array; null comes
	 * back only if cloning throws.
	 */
	public Object clone(){
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {	}
		return o;
	}
}
