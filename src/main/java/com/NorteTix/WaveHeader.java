/*
 * Builds the 44-byte RIFF/WAVE header that goes before PCMSize bytes of 16-bit mono PCM at fs
 * samples per second.
 */
package com.NorteTix;

public class WaveHeader {
	// 16位单声道PCM数据的WAV文件头，44字节
	public static byte[] GetWaveHead(int PCMSize, int fs) {
		byte[] Head = new byte[44];
		PutStr(Head, 0, "RIFF");
		// The RIFF size counts everything after this field: the 36 header bytes that follow plus
		// the data. For example, 32000 PCM bytes give 32036.
		PutInt(Head, 4, PCMSize + 36, 4);
		PutStr(Head, 8, "WAVEfmt ");
		PutInt(Head, 16, 16, 4);		// fmt块的大小
		PutInt(Head, 20, 1, 2);			// PCM
		PutInt(Head, 22, 1, 2);			// 单声道
		PutInt(Head, 24, fs, 4);
		PutInt(Head, 28, fs * 2, 4);	// 每秒字节数
		PutInt(Head, 32, 2, 2);			// 每帧字节数
		PutInt(Head, 34, 16, 2);		// 位数
		PutStr(Head, 36, "data");
		PutInt(Head, 40, PCMSize, 4);
		return Head;
	}

	static void PutStr(byte[] Head, int Pos, String s) {
		for (int i = 0; i < s.length(); i++) {
			Head[Pos + i] = (byte) s.charAt(i);
		}
	}

	// 小端字节序
	static void PutInt(byte[] Head, int Pos, int Val, int Len) {
		for (int i = 0; i < Len; i++) {
			// Writes the lowest byte first, so Val 16000 with Len 4 gives 0x80, 0x3E, 0, 0.
			Head[Pos + i] = (byte) (Val >> (8 * i));
		}
	}
}
