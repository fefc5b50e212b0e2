/*
 * Orders indices by the Data values they point to, largest first, and fits MathFunc.sort.
 */
package com.PrisaTro;

import java.util.Comparator;

class PeaksComparator implements Comparator<Integer>{
	double[] Data;
	
	PeaksComparator(double[] DataTmp){
		Data = DataTmp;
		
	}
	@Override
	public int compare(Integer Idx1, Integer Idx2) {
		return Double.compare(Data[Idx2], Data[Idx1]);		
	}
}
