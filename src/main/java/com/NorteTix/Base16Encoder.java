/*
 * Converts bytes to upper-case hex, two digits per byte with the high nibble first, and converts
 * hex back; decode drops a trailing odd character.
 */
package com.NorteTix;

public class Base16Encoder {
	static final String Digits = "0123456789ABCDEF";

	public static byte[] decode(String hex) {
		byte[] Data = new byte[hex.length() / 2];
		for (int i = 0; i < Data.length; i++) {
			Data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return Data;
	}

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// The & 0xF after the shift drops the sign bits that b >> 4 carries for a negative
			// byte.
			sb.append(Digits.charAt((b >> 4) & 0xF)).append(Digits.charAt(b & 0xF));
		}
		return sb.toString();
	}
}
