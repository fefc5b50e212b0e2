/*
 * Drives a WebView in the activity and remembers the last URL loaded or posted as the home page,
 * so Refresh can repeat it. Init must run first because it binds the WebView and its client. The
 * client keeps IsLoadOK: it becomes true when a page whose URL begins with the home URL finishes
 * loading. After that, link navigation inside the view goes to an external browser. A load error
 * shows a bundled error page and clears the flag.
 */
package com.LorleLix.Common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.NorteTix.CAutoApp;

public class CWebBase   {
	Activity MyActivity;
	WebView webView = null;
	String HomeUrl = "http://www.autotest.example";
	byte[] HomePost = null;
	boolean IsLoadOK=false;

	public CWebBase(Activity theActivity) {
		super();
		MyActivity = theActivity;
	}

	public void Refresh() {								
		IsLoadOK=false;
		// After any PostURL call, Refresh sends the stored body again. Otherwise it reloads
		// HomeUrl with a GET.
		if (HomePost != null) {
			PostURL(HomeUrl, HomePost);
		} else {
			LoadURL(HomeUrl);
		}
	}

	
	public void Init(int HolderId,String URL) {
		HomeUrl  = URL;
		
		webView = (WebView) MyActivity.findViewById(HolderId);
		webView.addJavascriptInterface(MyActivity, "lorlelix");
		
		CAutoApp.InitWebView(null,webView);
		
		webView.setWebViewClient(webViewClient);
		// A null URL only configures the view and loads nothing.
		if (URL != null) {
			LoadURL(URL);
		}
	}
	
 
	public void LoadURL(String URL) {		
		HomeUrl = URL;
		webView.loadUrl(URL);		
		webView.invalidate();
	}

	// The form data goes in the request body, not in the address.
	public void PostURL(String URL, byte[] Data) {
		HomeUrl = URL;
		HomePost = Data;
		webView.postUrl(URL, Data);
		webView.invalidate();
	}
 
	public void setCacheMode(int Mod) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(Mod);
		 		
	}	
	
	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the URL itself. Returning true means the
			// external browser has taken it.
			boolean Ret=false;
			String Msg = String.format("IsLoadOK[%b][%s]", IsLoadOK, url);
			Log.i("lorlelix", Msg);
			if (IsLoadOK){ 				
				LoadURLBySpedBrower(url);
				Ret=true;
			}
			return Ret; 
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The error page does not match the home URL, so IsLoadOK stays false and links keep
			// loading inside the view until a home page loads.
			webView.loadUrl("file:///android_asset/web/error-network.html");
			IsLoadOK = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("lorlelix", url);
			if (IsHomeUrl(url)) {
				IsLoadOK = true;
			}
		}

		boolean IsHomeUrl(String url) {
			boolean Ret = false;
			if (HomeUrl != null) {
				int Len = Math.min(HomeUrl.length(), url.length());
				if (HomeUrl.compareToIgnoreCase(url.substring(0, Len)) == 0) {
					Ret = true;
				}
			}
			return Ret;
		}
	};

	public void LoadURLBySpedBrower(String Url) {
		// 默认浏览器					
		try {					
			Intent intent = MyActivity.getPackageManager().getLaunchIntentForPackage(CAutoApp.DefaultBrowser);
			// Without that browser the system picks one.
			if (intent == null) intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			Uri content_url = Uri.parse(Url);
			intent.setData(content_url);
			// If no app can handle the URI, the ActivityNotFoundException is caught and nothing
			// happens.
			MyActivity.startActivity(intent);		
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
}
