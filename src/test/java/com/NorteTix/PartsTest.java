/*
 * Robolectric checks on four helpers run on their own: the DES cipher wrapper against the native
 * DES routine, the short-sound player's white-noise toggle, the WAV save thread, and the
 * sample-line reader. mount() marks external storage as mounted and caches its directory in Sd
 * before every test, and the WAV and reader tests build their expected paths under Sd.
 */
package com.NorteTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.PrisaTro.CDes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;

/** Job 22: the parts of com.NorteTix that nothing in the app calls work when called. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	File Sd;

	@Before
	public void mount() {
		// Set before the directory is read, so every test starts with storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Sd = Environment.getExternalStorageDirectory();
	}

	@Test
	public void desCipherEncryptsLikeTheNativeDesAndDecryptsBack() {
		String Plain = "0123456789ABCDEF00FF10203040A0B0";
		byte[] Native = new byte[16];
		// Reference result: the 32 hex characters decode to 16 bytes, two 8-byte DES blocks, which
		// the native routine encodes with the 8-byte key; the wrapper's hex output must equal the
		// hex of this buffer.
		CDes.Encode(Base16Encoder.decode(Plain), Native, "testkey1".getBytes());
		CDesCipher c = new CDesCipher("testkey1", "initpad1");
		String Secret = c.Crypt(Plain);
		assertEquals(Base16Encoder.encode(Native), Secret);
		assertEquals(Plain, c.DeCrypt(Secret));
		// a text that is no whole number of blocks fails as null
		assertNull(c.Crypt("00FF"));
		// "00FF" is two bytes, not a multiple of the 8-byte block, so both directions are expected
		// to give null.
		assertNull(c.DeCrypt("00FF"));
	}

	/** The white noise toggles, and after a stop the next toggle starts it again. */
	@Test
	public void whiteNoiseStartsAgainAfterAStop() {
		// The player is initialised with the application context before Instance() is fetched, the
		// order the test relies on.
		CShortSoundPlayer.Intitialize(RuntimeEnvironment.getApplication());
		CShortSoundPlayer p = CShortSoundPlayer.Instance();
		p.PlayWhiteNoise();
		p.StopPlayWhiteNoise();
		p.PlayWhiteNoise();
		// After play, stop and play again, the field must not hold -1, the value the test takes to
		// mean stopped.
		assertNotEquals(-1, p.WhiteNoieStop);
	}

	/**
	 * Reads at most n bytes, so the buffer's limit is the count actually read and a shorter file
	 * shows in limit(). Little-endian order matches the integer fields of a WAV header.
	 */
	static ByteBuffer read(File f, int n) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			return ByteBuffer.wrap(in.readNBytes(n)).order(ByteOrder.LITTLE_ENDIAN);
		}
	}

	/** A file ends past 15,000,000 data bytes and the next one starts; each header tells its own size. */
	@Test
	public void saveThreadWritesWavFiles() throws Exception {
		CAutoMgr.StartDate = "20240102030405";
		// 7,500,001 samples are 15,000,002 bytes of 16-bit PCM, just past the 15,000,000-byte
		// limit, so R1 closes after the first buffer and the two small ones land in R2. poll()
		// returns null once the three buffers are taken, and the thread is then expected to exit
		// and call SaveThreadExited.
		final ArrayDeque<short[]> q = new ArrayDeque<short[]>(Arrays.asList(new short[7500001],
				new short[] { 1, -2, 300 }, new short[] { -32768, 32767 }));
		// One-element array, so the anonymous callback can set the flag while the variable stays
		// effectively final.
		final boolean[] Exited = { false };
		CSaveThreadWav t = new CSaveThreadWav(new WavSaveThreadInterface() {
			public short[] GetWavSaveBuff() {
				return q.poll();
			}

			public void SaveThreadExited() {
				Exited[0] = true;
			}
		});
		t.start();
		// Waits at most 20 seconds; a thread still running then fails the Exited check instead of
		// hanging the run.
		t.join(20000);
		assertTrue(Exited[0]);
		File Dir = new File(Sd, "LorleLixData/20240102/030405");
		File R1 = new File(Dir, "R1.wav");
		assertEquals(44 + 15000002, R1.length());
		ByteBuffer b = read(R1, 44);
		// RIFF size is file length minus 8: 15,000,002 + 36 = 15,000,038. The data size at offset
		// 40 counts the data bytes alone.
		assertEquals(15000038, b.getInt(4));
		assertEquals(15000002, b.getInt(40));
		R1.delete();
		b = read(new File(Dir, "R2.wav"), 100);
		// Asking for 100 bytes yields 54: 44 header bytes plus five samples of two bytes each.
		assertEquals(54, b.limit());
		String Head = new String(b.array(), 0, 44, "US-ASCII");
		assertTrue(Head.startsWith("RIFF") && Head.startsWith("WAVEfmt ", 8) && Head.startsWith("data", 36));
		// 46 = 54 - 8. The fields that follow expect one channel, 8000 Hz, 16 bits per sample and
		// 10 data bytes.
		assertEquals(46, b.getInt(4));
		assertEquals(1, b.getShort(22));
		assertEquals(8000, b.getInt(24));
		assertEquals(16, b.getShort(34));
		assertEquals(10, b.getInt(40));
		b.position(44);
		short[] Pcm = new short[5];
		// From offset 44 the little-endian short view gives the samples of both buffers in queue
		// order, the extreme short values included.
		b.asShortBuffer().get(Pcm);
		assertArrayEquals(new short[] { 1, -2, 300, -32768, 32767 }, Pcm);
	}

	/** Five-field lines are read until a line of another form; with no file nothing is read, and the open is tried again. */
	@Test
	public void resultReadReadsSampleLines() throws Exception {
		CResultRead r = new CResultRead("Sensor");
		long[] t = new long[2];
		float[] d = new float[6];
		// No file exists yet, so Read returns 0; the later call with the file present shows the
		// open is tried again.
		assertEquals(0, r.Read(t, d));
		File f = new File(Sd, "LorleLixTest/1/Sensor.txt");
		f.getParentFile().mkdirs();
		// Three five-field lines, then one of another form; each line gives a time in its second
		// field and three floats after it.
		Files.write(f.toPath(), "1 1000 0.5 -1 9.81\n4 1005 0 0.25 0\n1 1010 1 2 3\nbad line\n".getBytes());
		// With room for two samples, the first call reads two lines: times 1000 and 1005 go to t
		// and three floats per line go to d in order. The leading field (1, 4) lands in neither
		// array.
		assertEquals(2, r.Read(t, d));
		assertArrayEquals(new long[] { 1000, 1005 }, t);
		assertArrayEquals(new float[] { 0.5f, -1, 9.81f, 0, 0.25f, 0 }, d, 0);
		// The next call gets only the third line, because "bad line" stops the reading; its values
		// fill the first slots.
		assertEquals(1, r.Read(t, d));
		assertEquals(1010, t[0]);
		assertEquals(3, d[2], 0);
		r.Close();
		f.delete();
	}
}
