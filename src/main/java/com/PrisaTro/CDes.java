/*
 * Declares native encode and decode over byte arrays with a key; Check round-trips a fixed string
 * and returns 0 if the decoded text matches, otherwise -1.
 */
package com.PrisaTro;

public class CDes {
	public static native void Encode(byte[] Src, byte[] Dst, byte[] Key);
	public static native void Decode(byte[] Src, byte[] Dst, byte[] Key);
	
	CDes(){}
	
	public static int Check(){		
		String SRC = "aaaaaaaaaaaaaaaaaaaabfdfd";
		String key = "aaaaaaaaaaaaaaaaaaaabfdfd";
		
		// Rounds up to whole 8-byte blocks: 25 bytes give 32.
		byte[] BufOut = new byte[(SRC.length() + 7) / 8 * 8];
		byte[] BufOut2 = new byte[(SRC.length() + 7) / 8 * 8];
		Encode(SRC.getBytes(), BufOut, key.getBytes());
		Decode(BufOut, BufOut2, key.getBytes());
		String Check = new String(BufOut2);
		int Idx = Check.indexOf(0);
		if (Idx > 0) {
			Check = Check.substring(0, Idx);
		}
		
		return (Check.compareTo(SRC) == 0) ? 0 : -1;
	}
}
