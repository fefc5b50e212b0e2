/*
 * Checks the first start: with the Config preferences cleared, MainActivity loads the preview
 * page, and ClosePreview starts MainActivity again through an intent and finishes the first
 * instance. A second instance built from that intent must show the main screen. The test then
 * draws the whole window into target/main-screen.png, at the 360 by 640 dp xhdpi screen the class
 * configuration sets.
 */
package com.LorleLix.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.LorleLix.R;
import com.LorleLix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Job 1, and the README's start command: the first start shows the preview, the next the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {
	@Test
	public void firstStartShowsPreviewThenMainScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// Clearing Config makes this a first start, whereas TestApp.startMain sets IsNormalRunning
		// to skip the preview.
		app.getSharedPreferences("Config", 0).edit().clear().commit();

		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		WebView preview = first.get().findViewById(R.id.webpreview);
		assertEquals("file:///android_asset/web/preview.html", Shadows.shadowOf(preview).getLastLoadedUrl());
		first.get().ClosePreview();
		// The started intent is reused to build the second activity, so it must name MainActivity.
		Intent restart = Shadows.shadowOf(first.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(first.get().isFinishing());
		first.destroy();

		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, restart).setup();
		MainActivity main = second.get();
		assertNotNull(main.findViewById(R.id.ScrollMain));
		// Window focus is given as on a device, as TestApp.startMain also does.
		second.windowFocusChanged(true);
		// with a sample file named (README), live testing shows its results meanwhile
		TestApp.waitFor(TestApp.LIVE_SENSORS.exists() ? 5 : 0, () -> false);

		// At xhdpi, density 2, the decor view is laid out at 720 by 1280 pixels, and the bitmap
		// takes that size.
		View decor = main.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		second.pause().stop().destroy();
	}
}
