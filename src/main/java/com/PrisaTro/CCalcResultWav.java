/*
 * Wave analysis result; Init zeroes the counters but leaves DataSeq and Spectrum as they are, and
 * clone is shallow, so copies share Spectrum.
 */
package com.PrisaTro;

public class CCalcResultWav implements Cloneable {
	public int RPM;
	public int RPMRate;
	public int BurnRate;
	public int RPM2;
	public int RPM2Rate;
	public int SpectrumEntropy;

	public int DataSeq;
	public int NoiseNum;
	public double[] Spectrum;


	void Init() {
		RPM = 0;
		RPMRate = 0;
		BurnRate = 0;
		RPM2 = 0;
		RPM2Rate = 0;
		SpectrumEntropy = 0;
		NoiseNum = 0;
	}

	public Object clone(){
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {	}
		return o;
	}

}
