/*
 * On construction, reads five telephony values into CAutoApp's static fields and stores the MD5 of
 * the IMSI, so those fields are filled only once an instance has been made.
 */
package com.NorteTix;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the subscriber data into CAutoApp. A value the phone refuses (no permission, no SIM)
 * stays empty.
 */
public class CSIMCardInfo {
	TelephonyManager Tm = null;

	public CSIMCardInfo(Context theContext) {
		Tm = (TelephonyManager) theContext.getSystemService(Context.TELEPHONY_SERVICE);
		CAutoApp.IMSI = Read(0);
		CAutoApp.PhoneNumber = Read(1);
		CAutoApp.IMEI = Read(2);
		CAutoApp.VoiceMailNumber = Read(3);
		CAutoApp.MmsUserAgent = Read(4);
		CAutoApp.MD5IMSI = CAutoApp.GetMD5(CAutoApp.IMSI);
	}

	/**
	 * Any index above 3 reads the MMS user agent. A RuntimeException, such as a SecurityException,
	 * or a null result comes back as an empty string.
	 */
	String Read(int Idx) {
		String Ret = null;
		try {
			switch (Idx) {
			case 0: Ret = Tm.getSubscriberId(); break;
			case 1: Ret = Tm.getLine1Number(); break;
			case 2: Ret = Tm.getDeviceId(); break;
			case 3: Ret = Tm.getVoiceMailNumber(); break;
			default: Ret = Tm.getMmsUserAgent(); break;
			}
		} catch (RuntimeException e) {
		}
		return (Ret == null) ? "" : Ret;
	}
}
