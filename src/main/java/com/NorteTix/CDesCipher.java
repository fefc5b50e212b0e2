/*
 * Wraps a DES encryptor and a decryptor that share one key and work on Base16 text. Input is
 * decoded through Base16Encoder, run through the cipher in ECB mode without padding, and the
 * result is encoded back. Both ciphers are set up once in the constructor and reused.
 */
package com.NorteTix;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CDesCipher {
	Cipher cipher=null;
	Cipher cipherd=null;
	public CDesCipher(String Key ,String InitPad)
	{		
		try {
			cipher=Cipher.getInstance("DES/ECB/NoPadding");
			cipherd=Cipher.getInstance("DES/ECB/NoPadding");
			// Only the first block-size bytes (8 for DES) of the key's default-charset bytes are
			// used; any exception during setup is swallowed.
			byte[] keyBytes=new byte[cipher.getBlockSize()];
			byte[] ivBytes =new byte[cipher.getBlockSize()];
			System.arraycopy( Key.getBytes(), 0, keyBytes, 0, keyBytes.length);
			System.arraycopy( InitPad.getBytes(), 0, ivBytes, 0, ivBytes.length);
			SecretKeySpec key = new SecretKeySpec(keyBytes,"DES");
			IvParameterSpec zeroIv = new IvParameterSpec(ivBytes);
			cipher.init(Cipher.ENCRYPT_MODE,key);
			cipherd.init(Cipher.DECRYPT_MODE,key);
		} catch ( Exception e) {}
	}
	String Crypt(String srcbase16)
	{
		byte[] bsrc=Base16Encoder.decode(srcbase16);
		byte[] dst=null;
		try {
			// With NoPadding the decoded input must be a whole number of 8-byte blocks; otherwise
			// the error is printed and null is returned.
			dst = cipher.doFinal(bsrc);
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return (dst==null) ? null : Base16Encoder.encode(dst);
	}
	String DeCrypt(String srcbase16)
	{
		byte[] bsrc=Base16Encoder.decode(srcbase16);
		String s=null;
		try {
			byte[] dst = cipherd.doFinal(bsrc);
			s=Base16Encoder.encode(dst);
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
