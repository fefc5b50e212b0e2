/*
 * A plain report message made of a type code (one of the four constants), a number and text,
 * filled by the three-argument constructor or through the public fields.
 */
package com.LorleLix.Common;

public class CTestReportEntity{
	static final int MsgType_Good   = 0;
	static final int MsgType_Bad    = 1;
	static final int MsgType_Info   = 2;
	static final int MsgType_DoRight= 3;
	
	private final static String TAG = CTestReportEntity.class.getSimpleName();		
	public CTestReportEntity(){
	}
	public CTestReportEntity(int aMsgType,int aNum,String aMsg){
		this.MsgType= aMsgType;
		this.Num    = aNum;
		this.Msg    = aMsg;
	}
	public int MsgType=0;
	public int Num=0; 
	public String Msg;	
}
