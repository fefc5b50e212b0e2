/*
 * Checks the home and forum web tabs on a started MainActivity. It covers the home page's URL, the
 * forum's posted login, the local error page, when a link leaves for a browser, and how
 * ShowRedPointTip sets the tab tips. A browser activity is registered with the package manager
 * first, so the link checks can target it by package.
 */
package com.LorleLix.Common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LorleLix.Main.MainActivity;
import com.LorleLix.R;
import com.LorleLix.TestApp;
import com.NorteTix.CAutoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Job 15: the home and forum tabs' web pages, their error page, links to the browser and the red tips. */
@RunWith(RobolectricTestRunner.class)
public class CWebBaseTest {
	@Test
	public void webTabsLoadShowErrorPageOpenLinksInBrowserAndRedTips() {
		ActivityController<MainActivity> c = TestApp.startMain();
		MainActivity m = c.get();
		ComponentName Browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		ShadowPackageManager Pm = shadowOf(m.getPackageManager());
		// Registers com.android.browser with a launcher filter, so the app finds its configured
		// browser installed.
		Pm.addActivityIfNotPresent(Browser);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		Pm.addIntentFilterForActivity(Browser, f);

		WebView Home = m.findViewById(R.id.WebMain), Bbs = m.findViewById(R.id.WebBBS);
		assertTrue(shadowOf(Home).getLastLoadedUrl().startsWith("http://www.autohub.example/all.html?uin="));
		// the forum's login goes in the body of an encrypted request, again at each visit
		CWebBase Forum = ReflectionHelpers.getField(m, "WebBBS");
		// Refresh fills HomeUrl and HomePost. The forum view's last loaded URL stays null, since
		// its page comes from the posted body.
		Forum.Refresh();
		assertEquals("https://bbs.autohub.example", Forum.HomeUrl);
		assertTrue(new String(Forum.HomePost).startsWith("uin="));
		assertNull(shadowOf(Bbs).getLastLoadedUrl());
		WebViewClient Client = shadowOf(Bbs).getWebViewClient();
		// A host lookup error makes the client load the bundled error page.
		Client.onReceivedError(Bbs, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://bbs.autohub.example");
		assertEquals("file:///android_asset/web/error-network.html", shadowOf(Bbs).getLastLoadedUrl());
		// before a page has loaded the web view follows the link itself
		assertFalse(Client.shouldOverrideUrlLoading(Bbs, "http://bbs.autohub.example/a.html"));
		assertNull(shadowOf(m).getNextStartedActivity());
		// the error page is no loaded page
		Client.onPageFinished(Bbs, "file:///android_asset/web/error-network.html");
		assertFalse(Client.shouldOverrideUrlLoading(Bbs, "http://bbs.autohub.example/a.html"));
		Client.onPageFinished(Bbs, "https://bbs.autohub.example/");
		// Once a real page has finished, a link returns true and starts an ACTION_VIEW intent for
		// the configured browser package with the link as its data.
		assertTrue(Client.shouldOverrideUrlLoading(Bbs, "http://bbs.autohub.example/a.html"));
		Intent Open = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, Open.getAction());
		assertEquals("com.android.browser", Open.getComponent().getPackageName());
		assertEquals("http://bbs.autohub.example/a.html", Open.getDataString());
		// without the configured browser the system picks one
		CAutoApp.DefaultBrowser = "com.none.browser";
		assertTrue(Client.shouldOverrideUrlLoading(Bbs, "http://bbs.autohub.example/b.html"));
		// The default is put back before the assertions below, so a failure leaves DefaultBrowser
		// as the other tests expect it.
		CAutoApp.DefaultBrowser = "com.android.browser";
		Open = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, Open.getAction());
		assertNull(Open.getComponent());

		RedTipTextView HomeTab = m.findViewById(R.id.HomePage), BbsTab = m.findViewById(R.id.BBSPage);
		// red() looks for an opaque pure red pixel, so the home tab starts with no tip.
		assertFalse(red(HomeTab));
		m.ShowRedPointTip("用车大全", 0);
		m.ShowRedPointTip("车友", 0);
		assertTrue(red(HomeTab));
		assertTrue(red(BbsTab));
		// Passing 1 clears the forum tab's tip but leaves the tab itself visible.
		m.ShowRedPointTip("车友", 1);
		assertFalse(red(BbsTab));
		assertEquals(View.VISIBLE, BbsTab.getVisibility());
		TestApp.stop(c);
	}

	/**
	 * Renders the view into an ARGB bitmap of its own size and scans every pixel for opaque pure
	 * red, the tip paint's colour. A view with zero width or height makes createBitmap throw.
	 */
	static boolean red(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) == 0xFFFF0000) {
					return true;
				}
			}
		}
		return false;
	}
}
