package com.LorleLix;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.LorleLix.Main.MainActivity;
import com.github.mikephil.charting.data.ChartData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.Callable;

/** What the tests share: the app as a user starts it, and the inputs of this machine's stand-ins. */
public class TestApp {
	/** The sample file that live testing reads (LORLELIX_SENSOR_FILE, set by the build). */
	public static final File LIVE_SENSORS = new File(System.getenv("LORLELIX_SENSOR_FILE"));

	/** Mounts the storage and starts MainActivity past the preview, with window focus. */
	public static ActivityController<MainActivity> startMain() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Config", 0).edit().putBoolean("IsNormalRunning", true).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** Ends the activity and what it started; the live sample file goes with it. */
	public static void stop(ActivityController<MainActivity> c) {
		c.pause().stop().destroy();
		LIVE_SENSORS.delete();
		ShadowAudioRecord.clearSource();
	}

	/** The microphone hears a sharp pulse PulsesPerSecond times a second (8 kHz, 16 bit), in real time. */
	public static void feedPulses(final int PulsesPerSecond) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long n = 0;

			@Override
			public int readInShortArray(short[] d, int off, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					d[off + i] = (short) ((n % (8000 / PulsesPerSecond)) < 8 ? 20000 : 0);
				}
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
	}

	/**
	 * Writes samples at 200 Hz, a still gyroscope and the accelerometer (m/s², x lateral, y forward,
	 * z up) with gravity on z and a vibration of VibrationHz: Still seconds at rest, then Moving
	 * seconds with the steady part ax, ay.
	 */
	public static File writeSensors(File f, int Still, int Moving, double ax, double ay, int VibrationHz) throws IOException {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			for (int i = 0; i < (Still + Moving) * 200; i++) {
				long t = 1431000000000L + i * 5;
				boolean m = i >= Still * 200;
				double v = VibrationHz > 0 ? 0.3 * Math.sin(2 * Math.PI * VibrationHz * i / 200.0) : 0;
				w.write(String.format("1 %d %.4f %.4f %.4f\n", t, m ? ax : 0, m ? ay : 0, 9.81 + v));
				w.write(String.format("4 %d 0 0 0\n", t));
			}
		}
		return f;
	}

	/** The data a chart keeps (the stand-in has no getter). */
	public static ChartData<?> data(View Chart) {
		return ReflectionHelpers.getField(Chart, "mData");
	}

	/** A horizontal fling on v from x From to x To. */
	public static void fling(View v, float From, float To) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, From, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (From + To) / 2, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, To, 40, 0));
	}

	/** Runs the main looper until Done holds, for at most Seconds. */
	public static boolean waitFor(int Seconds, Callable<Boolean> Done) throws Exception {
		long End = System.currentTimeMillis() + Seconds * 1000L;
		while (System.currentTimeMillis() < End) {
			ShadowLooper.idleMainLooper();
			if (Done.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
