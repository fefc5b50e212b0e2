/*
 * Integer moving average over a fixed ring buffer: the first Calc fills every slot with the first
 * value, then each call replaces the oldest slot and returns the rounded window mean.
 */
package com.PrisaTro;

public class CMovingAverage {
	int Num = 0;
	int[] Data = null;
	int LastSumWin = 0;
	int SumWin = 0;
	int Value = 0;
	int Idx = 0;
	int SumSE = 0;
	int IdxMSE = 0;
	
	public CMovingAverage(int DataNum){
		Data = new int[DataNum];
	}
		
	public int Calc(int Val){
		if (Num == 0){
			for (int i=0;i<Data.length;i++){
				Data[i] = Val;
			}
			SumWin = Data.length * Val;
			LastSumWin = Data.length * Val;
		}
		Num++;
		return CalcImpl(Val);
	}
	
	int CalcImpl(int Val){
		int Tmp = SumWin;
		SumWin = SumWin + Val - Data[Idx];
		LastSumWin = Tmp;
		Data[Idx] = Val;
		Idx++;
		Idx = (Idx < Data.length) ? Idx : 0;
		return AvgInt();
	}
	
	int SumWind(){
		return SumWin;
	}
		
	double AvgDouble(){
		return (double)SumWin / Data.length;
	}
	
	int AvgInt(){
		// Adds half the length before dividing so the result rounds: a sum of 10 over 4 slots
		// gives (10 + 2) / 4 = 3.
		return (SumWin + Data.length / 2) / Data.length;
	}
	
	public int GetNum(){
		return Num;
	}
	
	public int GetDataNum(){
		return Data.length;
	}
	
	double LastAvgDouble(){
		return (double)LastSumWin / Data.length;
	}
}
