/*
 * Plain JUnit checks, without Robolectric, of MathFunc's peak helpers and cross-correlation,
 * PeaksComparator's ordering and CMovingAverage's double average, each on hand-sized arrays.
 */
package com.PrisaTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The peak, correlation and averaging rules of MathFunc and its helpers. */
public class MathFuncTest {
	@Test
	public void peaksAndCorrelation() {
		double[] X = { 1, 2, 3, 2, 1 };
		assertEquals(3, MathFunc.PeakRightArea(X, 2), 0);
		assertEquals(1, MathFunc.PeaksBalanceCoeff(X, new int[] { 2 })[0], 0);
		assertArrayEquals(new int[] { 10, 20 }, MathFunc.ExtractPeaksSeq(X, new int[] { 10, 20, 35 }, 0, 100));

		int[] Max = { 0, 0 };
		// Lags 0 to 2 of 1, 2, 3, 1: 1+4+9+1 = 15, 2+6+3 = 11, 3+2 = 5.
		assertArrayEquals(new double[] { 15, 11, 5 }, MathFunc.XCorr(new double[] { 1, 2, 3, 1 }, 0, 2, Max), 0);
		// The int overload returns longs: two products of 50000 × 50000 sum to 5,000,000,000,
		// beyond int range.
		assertArrayEquals(new long[] { 2L * 50000 * 50000, 50000L * 50000 },
				MathFunc.XCorr(new int[] { 50000, 50000 }, 0, 1, new int[] { 0 }));

		PeaksComparator c = new PeaksComparator(new double[] { 5, 5, 7 });
		assertEquals(0, c.compare(0, 1));
		// Larger values sort first: index 2, holding 7, comes before index 0, holding 5, and equal
		// values compare as 0.
		assertEquals(-1, c.compare(2, 0));
	}

	@Test
	public void movingAverageInDouble() {
		CMovingAverage a = new CMovingAverage(2);
		a.Calc(1);
		a.Calc(2);
		// A window of 2 over 1 and 2 gives 1.5, with no integer rounding.
		assertEquals(1.5, a.AvgDouble(), 0);
	}
}
