package com.LorleLix;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's LocationManager. Robolectric refuses the GpsStatus listener on SDK 35 whatever the
 * app's target; Android gives it to the app's target (22), so here it is kept as Android would.
 */
@Implements(LocationManager.class)
public class HostLocationManager extends ShadowLocationManager {
	@Override
	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return true;
	}
}
