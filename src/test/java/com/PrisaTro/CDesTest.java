package com.PrisaTro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: a text encoded and decoded again by the native DES comes back unchanged. */
@RunWith(RobolectricTestRunner.class)
public class CDesTest {
	@Test
	public void checkRoundTrips() {
		assertEquals(0, CDes.Check());
	}
}
