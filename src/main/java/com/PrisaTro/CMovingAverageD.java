/*
 * Double moving average whose ring buffer starts at zero; until DATANUM values arrive, Calc
 * divides by the count seen so far, so early averages are not diluted by empty slots.
 */
package com.PrisaTro;

public class CMovingAverageD {
	private double[] Data;
	double Sum;
	int Num;
	int N;
	int DATANUM;
	
	void Init() {
		Data = null;
		Sum = 0;
		Num = 0;
		N = 1;
	}
	public CMovingAverageD(int DataNum) {
		Init();
		DATANUM = DataNum;
		Data = new double[DATANUM];
		for (int i = 0; i < DATANUM; i++) {
			Data[i] = 0;
		}
	}
	
	public double Calc(double Val) {
		int i = Num % DATANUM;
		Sum = Sum - Data[i];
		Data[i] = Val;
		Sum = Sum + Val;
		Num++;
		// N stops at DATANUM: with 3 slots, the second call divides by 2 and the fifth by 3.
		N = Math.min(DATANUM, Num);
		return Sum / N;
	}
	
	public int GetNum() {
		return N;
	}
	
	public double GetAvg() {
		return Sum / N;
	}
	
	public double GetSum() {
		return Sum;
	}
	
	public double GetMax() {
		double M = -Double.MAX_VALUE;
		for (int i = 0; i < N; i++) {
			M = Math.max(M, Data[i]);
		}
		return M;
	}
	
	/**
	 * Like GetAvg, the deviation covers the N slots written so far.
	 */
	public double GetStd() {
		return MathFunc.stdev(MathFunc.CutArray(Data, N), Sum / N);
	}
}
