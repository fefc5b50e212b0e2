/*
 * Throws from a thread named tester. It then checks that exactly one crash_ file appears in 1Che8
 * on mounted external storage and that the file holds the thread name and the exception's message.
 */
package com.LorleLix.Common;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Job 18: an uncaught exception is written to 1Che8/crash_<time>.txt before it goes on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void uncaughtExceptionIsRecorded() throws Exception {
		// Marks external storage as mounted before the crash, so the storage directory is usable
		// when the record is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread t = new Thread(() -> {
			throw new IllegalStateException("engine stalled");
		}, "tester");
		t.start();
		// join waits for the handler to finish, because the handler runs on the dying thread
		// itself.
		t.join();
		File[] Crash = new File(Environment.getExternalStorageDirectory(), "1Che8").listFiles((d, n) -> n.startsWith("crash_"));
		assertEquals(1, Crash.length);
		String Text = new String(Files.readAllBytes(Crash[0].toPath()), "UTF-8");
		assertTrue(Text.contains("thread tester"));
		assertTrue(Text.contains("IllegalStateException: engine stalled"));
		// The file is deleted so that a later run again finds exactly one.
		Crash[0].delete();
	}
}
