/*
 * Drives GPS through Robolectric's location manager shadow, with the GPS feature and provider
 * turned on before the activity starts. It then moves the function strip between screens 3 and 4
 * (pages 4 and 5). On each page the speed text goes from the no-signal text to a speed from a
 * simulated location, and then to the off text once the provider is disabled. Tapping the speed
 * area then opens the location settings.
 */
package com.LorleLix.Main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.LorleLix.Common.MyScrollLayout;
import com.LorleLix.R;
import com.LorleLix.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 16: GPS speed on pages 4 and 5, "无信号" without a fix, "未开启" with GPS off opening the settings. */
@RunWith(RobolectricTestRunner.class)
public class GpsDisplayTest {
	@Test
	public void gpsSpeedNoSignalAndOffOnDriftAndBrakePages() throws Exception {
		Context App = RuntimeEnvironment.getApplication();
		shadowOf(App.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		ShadowLocationManager Gps = shadowOf((LocationManager) App.getSystemService(Context.LOCATION_SERVICE));
		Gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TestApp.writeSensors(TestApp.LIVE_SENSORS, 20, 0, 0, 0, 0);
		ActivityController<MainActivity> c = TestApp.startMain();
		MainActivity m = c.get();
		// The function strip's snapToScreen selects the page whose GPS text is checked; index 3 is
		// page 4.
		MyScrollLayout Cmd = m.findViewById(R.id.ScrollFuncCmd);
		View Page4 = m.findViewById(R.id.LayoutFunc04), Page5 = m.findViewById(R.id.LayoutFunc06);
		final TextView Speed4 = Page4.findViewById(R.id.GPSSpeed04), Speed5 = Page5.findViewById(R.id.GPSSpeed06);
		try {
			Cmd.snapToScreen(3);
			assertTrue(TestApp.waitFor(4, () -> Speed4.getText().toString().equals("无信号")));
			Location Fix = new Location(LocationManager.GPS_PROVIDER);
			// Location speed is in metres per second, so 10 m/s × 3.6 = 36, the km/h shown.
			Fix.setSpeed(10);
			Gps.simulateLocation(Fix);
			assertTrue(TestApp.waitFor(4, () -> Speed4.getText().toString().equals("36")));
			Cmd.snapToScreen(4);
			assertTrue(TestApp.waitFor(4, () -> Speed5.getText().toString().equals("36")));
			// Disabling the provider after a location has arrived must still replace the speed
			// shown.
			Gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			assertTrue(TestApp.waitFor(4, () -> Speed5.getText().toString().equals("未开启")));
			Page5.findViewById(R.id.LayoutGPSSpeed).performClick();
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
			Cmd.snapToScreen(3);
			// Page 4 must show the off text too once it is the current screen again.
			assertTrue(TestApp.waitFor(4, () -> Speed4.getText().toString().equals("未开启")));
			Page4.findViewById(R.id.LayoutGPSSpeed).performClick();
			// Each page's speed area opens the location source settings on its own.
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
		} finally {
			TestApp.stop(c);
		}
	}
}
