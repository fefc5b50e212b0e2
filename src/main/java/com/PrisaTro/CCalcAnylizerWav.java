/*
 * Wraps a native analyzer handle made at construction: Push feeds sample buffers, and Calc runs
 * the native step and returns the CalcResult field, not a new object.
 */
package com.PrisaTro;

public class CCalcAnylizerWav {
	public CCalcResultWav CalcResult = new CCalcResultWav();
	public long Anylizer = Create();
	
	public  void Destroy(){
		Destroy(Anylizer);
	}
	
	public CCalcResultWav Calc(){
		CalcBuff(Anylizer);
		return CalcResult;
	}		
	
	public void Push(short[] Buff){
		PushData(Anylizer, Buff);
	}
	
	private native long Create();
	private native void Destroy(long Anylizer);
	private native void PushData(long Anylizer, short[] Buff);
	private native void CalcBuff(long Anylizer);
}
