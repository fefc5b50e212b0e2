/*
 * Plain record of one sensor result with every field starting at zero; clone returns a
 * field-by-field copy, or null if cloning throws, and callers must cast it.
 */
package com.PrisaTro;

public class CCalcResultSensor implements Cloneable {
	public int DataType = 0;
	public int DataSeq = 0;
	public long TimeStamp = 0;
	public int RPM = 0;
	public int RPMPSD = 0;
	public int HFPSD = 0;
	public int LFPSD = 0;
	public int MFPSD = 0;
	public int SumPSD = 0;
	public int PSD0 = 0;
	public int PSD1 = 0;
	public int PSD2 = 0;

	public int RPM2 = 0;
	public int RPM2PSD = 0;
	public int AxisChange = 0;
	public double MixedProduct = 0;
	public int SpectrumEntropy = 0;
	
	public Object clone(){
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {	}
		return o;
	}

}
