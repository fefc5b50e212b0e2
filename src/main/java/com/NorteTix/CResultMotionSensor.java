/*
 * Holds one motion result, one sensor result and one wave result together; all three stay null
 * until assigned.
 */
package com.NorteTix;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;

class CResultMotionSensor
{
	public CCalcResultMotion ResultMotion;
	public CCalcResultSensor ResultSensor;
	public CCalcResultWav ResultWav;

	public CResultMotionSensor()
	{
		ResultMotion=null;
		ResultSensor=null;
		ResultWav=null;
	}
}
