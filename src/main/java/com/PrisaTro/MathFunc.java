/*
 * Static numeric helpers for peak analysis: FindPeaks finds local maxima, ExtractPeaksSeq and
 * FindNearstPeak filter or match those indices, the area methods sum the slopes beside a peak, and
 * XCorr builds an autocorrelation while ranking its largest lags. Array trimming, extreme search,
 * entropy, deviation, timestamp and print helpers sit alongside. The static methods keep no state
 * between calls.
 */
package com.PrisaTro;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class MathFunc {
	double Pi = Math.PI;

	/*
	 * Sorts the index array with the given comparator through a boxed copy.
	 */
	static void sort(int[] idx, Comparator<Integer> c) {
		// Arrays.sort takes a Comparator only for object arrays, and that sort is stable, so equal
		// keys keep their order.
		Integer[] Idx = new Integer[idx.length];
		int i;

		for (i = 0; i < idx.length; i++)
			Idx[i] = idx[i];

		Arrays.sort(Idx, c);

		for (i = 0; i < idx.length; i++)
			idx[i] = Idx[i].intValue();
	}

	public static void TestSuit1() {
		double[] X = { 0.1, 0.2, 0.1, 0.2, 0.2, 0.2, 0.1, 0.2, 0.2, 0.2 };
		int[] Peaks = FindPeaks(X);
		int[] PeakSeq;

		for (int i = 0; i < Peaks.length; i++) {
			PeakSeq = ExtractPeaksSeq(X, Peaks, 0, X.length);
			if (PeakSeq.length <= 2)
				continue;
		}
	}

	static double[] ArrayVal(double[] X, int[] ArrayIdxs) {
		double[] V;
		if (X.length < ArrayIdxs.length)
			return null;
		V = new double[ArrayIdxs.length];
		for (int i = 0; i < V.length; i++)
			V[i] = X[ArrayIdxs[i]];
		return V;
	}
	
    /**
     * Copies the first NewLen values when NewLen fits; a larger NewLen returns the same array
     * unchanged.
     */
    public static int[] CutArray(int[] Array, int NewLen){
        if (NewLen <= Array.length) {        	
        	int[] NewArray = new int[NewLen];
        	System.arraycopy(Array, 0, NewArray, 0, NewArray.length);
        	Array = NewArray;        	
        }
        return Array;        
    }
    
    public static double[] CutArray(double[] Array, int NewLen){
        if (NewLen <= Array.length) {        	
        	double[] NewArray = new double[NewLen];
        	System.arraycopy(Array, 0, NewArray, 0, NewArray.length);
        	Array = NewArray;        	
        }
        return Array;        
    }
	
	public static final double[] PeaksArea(double[] X, int[] Peaks){
		return ArrayVal(X, Peaks);
	}
	
	/**
	 * A peak with nothing summed on its right divides by zero, giving infinity or NaN.
	 */
	public static final double[] PeaksBalanceCoeff(double[] X, int[] Peaks){
		double[] Coeff = new double[Peaks.length];
		
		for (int i = 0; i < Peaks.length; i++) {
			Coeff[i] = PeakLeftArea(X, Peaks[i]) / PeakRightArea(X, Peaks[i]);
		}
		
		return Coeff;		 		
	}
	
	/**
	 * X = {1, 3, 2} with peak 1 gives 3 + left 1 + right 2 = 6.
	 */
	public static final double PeakArea(double[] X, int PeakIdx){
		return X[PeakIdx] + PeakLeftArea(X, PeakIdx) + PeakRightArea(X, PeakIdx);
	}
	
    /**
     * Walks left while the previous value is at most 0.01 above the current one, adding each
     * previous value; X = {1, 2, 3} with peak 2 gives 2 + 1 = 3.
     */
    public static final double PeakLeftArea(double[] X, int PeakIdx) {
        double Area = 0;
        for (int i = PeakIdx; i >= 1; i--) {
            double Diff = (X[i] - X[i - 1]);
            if (MathFunc.GetDoubleSign(Diff) >= 0) {
            	Area += X[i - 1];
            } else {
                break;
            }
            
        }
        return Area;
    }

    /**
     * Walks right while the next value is at most 0.01 above the current one, adding each next
     * value. X = {3, 2, 1} with peak 0 gives 2 + 1 = 3.
     */
    public static final double PeakRightArea(double[] X, int PeakIdx) {
        double Area = 0;
        for (int i = PeakIdx; i < X.length - 1; i++) {
            double Diff = (X[i] - X[i + 1]);
            if (MathFunc.GetDoubleSign(Diff) >= 0) {
                Area += X[i + 1];
            } else {
                break;
            }            
        }
        return Area;
    }
	
	/**
	 * Differences within 0.01 count as 0: 0.005 gives 0, 0.02 gives 1, -0.02 gives -1.
	 */
	static final int GetDoubleSign(double Val) {
		double Th = 0.01;
		return (Val > Th) ? 1 : (Val < -Th) ? -1 : 0;
	}
	
	public static final int[] FindPeaks(double[] X) {
		int[] locs;
		int locsIdx;

		double Ph = 0.04;
		double Th = 0.01;
		if (X.length < 3)
			return null;
		locs = new int[X.length - 1];
		locsIdx = 0;

		int LMin = 0;
		for (int i = 1; i < X.length - 1; i++) {
			if (X[i] < X[LMin]) {
				LMin = i;
			}

			if (X[i] < Th)
				continue;
			double LDiff = X[i] - X[i - 1];
			double RDiff = X[i + 1] - X[i];
			// A strict rise into i is required, and the product check below then demands a strict
			// fall after it, so flat tops like 0.2, 0.2 never count.
			if (LDiff <= 0)
				continue;
			// 对信号进行差分，差分信号每个峰值两边的点都是一正一负，相乘后是个负值，与0比较，认为是峰值
			if (LDiff * RDiff >= 0)
				continue;
			// 峰值不能离当前最小值太远
			if (X[i] - X[LMin] < Ph)
				continue;
			// {0, 0.1, 0.05} yields peak 1: 0.1 is at least Th, it rises then falls, and it is 0.1
			// above the running minimum 0.
			locs[locsIdx] = i;
			locsIdx++;
		}
		return (locsIdx == 0) ? null : CutArray(locs,locsIdx);
	}

	/*
	 * Keeps the peaks that lie close to a multiple of the base peak (halved when it is above the threshold).
	 */
	public static final int[] ExtractPeaksSeq(double[] X, int[] Peaks, int BasePeaksIdx, int Threshold) {
		int Th = (Threshold <= 0) ? 0 : Threshold;
		int[] PeaksSeq;
		PeaksSeq = new int[Peaks.length];

		int BasePeak = Peaks[BasePeaksIdx];
		int PeaksSeqIdx = 0;
		PeaksSeq[PeaksSeqIdx] = BasePeak;
		PeaksSeqIdx++;
		if (BasePeak / 2 > Th)
			BasePeak = BasePeak / 2;
		for (int i = 1; i < Peaks.length; i++) {
			int Peak = Peaks[i];
			// A peak is dropped only when it lies at least 2·i from both neighboring multiples of
			// BasePeak, so later peaks get a wider tolerance. BasePeak 10, i 1: 21 is 1 above 20
			// and is kept; 25 is 5 from both 20 and 30 and is dropped.
			if (Peak - Peak / BasePeak * BasePeak >= i * 2
					&& (Peak + BasePeak - 1) / BasePeak * BasePeak - Peak >= i * 2)
				continue;
			PeaksSeq[PeaksSeqIdx] = Peak;
			PeaksSeqIdx++;
		}
		return CutArray(PeaksSeq,PeaksSeqIdx);
	}

	static boolean IsPeak(int[] Peaks, int Idx) {
		for (int i = 0; i < Peaks.length; i++) {
			if (Peaks[i] == Idx)
				return true;
		}
		return false;
	}

	/**
	 * Angle in [0, 2π): acos gives [0, π] and negative y mirrors it, so (0, -1) gives 2π − π/2 =
	 * 3π/2; the origin gives NaN.
	 */
	static double CalcPhase(double x, double y) {
		double Phase = Math.acos(
				x / (Math.sqrt((x) * (x) + (y) * (y))));
		if (y < 0)
			Phase = 2 * Math.PI - Phase;
		return Phase;
	}

	/*
	 * Cross-correlation of X with itself for lags lmin..lmax; MaxList keeps the indices of the largest values in descending order.
	 */
	static double[] XCorr(double[] X, int lmin, int lmax, int[] MaxList) {
		double[] C;
		int CIdx;

		C = new double[lmax - lmin + 1];
		for (int m = lmin; m <= lmax; m++) {
			CIdx = m - lmin;
			C[CIdx] = 0;
			int i;
			for (int n = 0; n < X.length; n++) {
				if (n + m >= X.length)
					break;
				C[CIdx] += X[n + m] * X[n];
			}

			// MaxList holds indices into C; CIdx is inserted before the first entry it equals or
			// beats, shifting the rest down and dropping the last. With MaxList {0, 0} and C {5,
			// 7}, CIdx 1 beats 5, giving {1, 0}.
			for (i = 0; i < MaxList.length; i++) {
				if (!(C[CIdx] >= C[MaxList[i]]))
					continue;
				if (C[CIdx] >= C[MaxList[i]]) {
					System.arraycopy(MaxList, i, MaxList, i + 1,
							MaxList.length - i - 1);
					MaxList[i] = CIdx;
				} else {
					MaxList[i] = CIdx;
				}
				break;
			}
		}
		return C;
	}

	/**
	 * Same ranking as the double version; each product is widened to long, so the multiply cannot
	 * overflow.
	 */
	static long[] XCorr(int[] X, int lmin, int lmax, int[] MaxList) { 
		long[] C;
		int CIdx;
		
		C = new long[lmax - lmin + 1];
		for (int m = lmin; m <= lmax; m++) {
			CIdx = m - lmin;
			C[CIdx] = 0;
			int i;
			for (int n = 0; n < X.length; n++) {
				if (n + m >= X.length) break;
				C[CIdx] += (long) X[n + m] * X[n];
			}

			for (i = 0; i < MaxList.length; i++) {

				if (C[CIdx] >= C[MaxList[i]]) {
					System.arraycopy(MaxList, i, MaxList, i + 1,
							MaxList.length - i - 1);
					MaxList[i] = CIdx;
					break;
				}
			}
		}
		return C;
	}	

	// 为了识别突击加减速调整频率，查看是否在上次主频临近的峰值
	static final int FindNearstPeak(int[] Peaks, int Idx) {
		// With ascending Peaks, returns an exact match, or the nearer neighbor when Idx lies
		// strictly between two adjacent peaks, else -1. Peaks {10, 20} with Idx 16: D1 is 6, D2 is
		// 4, so it returns 1.
		for (int i = 0; i < Peaks.length; i++) {
			if (Idx == Peaks[i]) return i;
			if (i == Peaks.length - 1) return (-1);
			if (Idx == Peaks[i + 1]) return i + 1;

			int D1 = Idx - Peaks[i];
			int D2 = Peaks[i + 1] - Idx;
			if (D1 <= 0 || D2 <= 0) continue;

			if (D2 <= D1) i++;	// nearer peak wins, ties go to the right one
			return i;
		}
		return -1;
	}
	
	/**
	 * Entropy in nats of X scaled by sum: {1, 1} with sum 2 gives ln 2 ≈ 0.693; a zero entry gives
	 * 0·ln 0 = NaN.
	 */
	static double Entropy(double[] X, double sum){
		double H = 0;
		for (int i=0;i<X.length;i++) {
			double p = X[i] / sum;
			H += Math.log(p)*p;
		}
		
		return -H;	
	}	
	
	public static Date TimeStr2Date(String str) {
		SimpleDateFormat DF = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		if (str.contains("_")) DF = new SimpleDateFormat("yyyyMMddHHmmss_SSS");
		
        try {
			return DF.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
	
	public static String LongTime2Str(long Time, String Format){
		String s = Format.isEmpty() ? "yyyyMMddHHmmss.SSS" :Format;		
		SimpleDateFormat DF = new SimpleDateFormat(s);		
		return DF.format(new Date(Time));
	}
	
	/**
	 * The running maximum starts at 0, so with no positive value the result is index 0; ties keep
	 * the first.
	 */
	public static int FindMax(double[] X){
		int MaxIdx = 0;
		double MaxVal = 0;		
		for (int i=0;i<X.length;i++){
			if (X[i] > MaxVal){
				MaxIdx = i; 
				MaxVal = X[i];
			}
		}
		return MaxIdx;
	}
	
	public static int FindMax(double[] X, int Last){
		int MaxIdx = 0;
		double MaxVal = 0;		
		for (int i=0;i<Last;i++){
			if (X[i] > MaxVal){
				MaxIdx = i; 
				MaxVal = X[i];
			}
		}
		return MaxIdx;
	}
	
	public static int FindMax(int[] X){
		int MaxIdx = 0;
		int MaxVal = 0;		
		for (int i=0;i<X.length;i++){
			if (X[i] > MaxVal){
				MaxIdx = i; 
				MaxVal = X[i];
			}
		}
		return MaxIdx;
	}
	
	public static int FindMin(int[] X){
		int MinIdx = 0;
		int MinVal = Integer.MAX_VALUE;		
		for (int i=0;i<X.length;i++){
			if (X[i] < MinVal){
				MinIdx = i; 
				MinVal = X[i];
			}
		}
		return MinIdx;
	}
	
	public static int FindMin(double[] X){
		int MinIdx = 0;
		double MinVal = Double.MAX_VALUE;		
		for (int i=0;i<X.length;i++){
			if (X[i] < MinVal){
				MinIdx = i; 
				MinVal = X[i];
			}
		}
		return MinIdx;
	}
	
	public static void PrintX(String Format, double[] x){
		for(int i=0;i<x.length;i++){
			System.out.printf(Format, x[i]);
		}
		System.out.printf("\n");
	}
	
	public static int PrintPlot(double[] x){
		System.out.printf("plot([");
		for(int i=0;i<x.length;i++){
			System.out.printf("%f ", x[i]);
		}
		System.out.printf("]);\n");
		return 0;
	}	
	
	static public double Dot3(float[]VecA, float[]VecB){
		double d=0.0;		
		for(int i=0;i<3;i++){
			d += ((double)VecA[i]) * ((double)VecB[i]);
		}
		return d;
	}
	
	/**
	 * Sample deviation with divisor n − 1 about the given mean; {1, 3} with mean 2 gives √2 ≈
	 * 1.414, and fewer than two values give 0.
	 */
	public static double stdev(double[] v, double m){ // Computation of standard deviation
		double s=0.0;
		if (v.length<=1) return 0.0;
		for(int i=0;i<v.length;i++){s+=(v[i]-m)*(v[i]-m);}
		return Math.sqrt(s/(v.length-1.0));
	}
		
}
