package com.LorleLix.Common;

import android.content.Context;
import android.util.Log;

import com.NorteTix.CAutoApp;
import com.NorteTix.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The app's handler of uncaught exceptions: it writes the exception and its stack trace to
 * crash_<time>.txt in the app's storage folder, then hands it on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final static String TAG = CrashHandler.class.getSimpleName();
	private static final CrashHandler Instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler DefaultHandler = null;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return Instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler Current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init in the same process must not hand on to this handler itself.
		if (Current != this) {
			DefaultHandler = Current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		SaveCrashInfo(thread, ex);
		if (DefaultHandler != null) {
			DefaultHandler.uncaughtException(thread, ex);
		}
	}

	void SaveCrashInfo(Thread thread, Throwable ex) {
		File Dir = CAutoApp.GetBaseStorageDir();
		if (Dir == null) {
			return;
		}
		Date Now = new Date();
		String Name = "crash_" + TimeUtils.format("yyyyMMdd_HHmmss", Now) + ".txt";
		try {
			PrintWriter Writer = new PrintWriter(new FileWriter(new File(Dir, Name)));
			Writer.println(Now + " thread " + thread.getName());
			ex.printStackTrace(Writer);
			Writer.close();
		} catch (IOException e) {
			Log.e(TAG, "crash record not written", e);
		}
	}
}
