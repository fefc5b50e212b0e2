/*
 * When the process starts, the app loads a native library and sets up the storage singletons, the
 * crash handler and CAutoApp's context. It then acquires a screen-bright wake lock, kept in the
 * public field wl.
 */
package com.LorleLix.Common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.NorteTix.CAutoApp;
import com.NorteTix.CStorageManager;
import com.NorteTix.CStorageSummery;

public class MyApplication extends Application {
	static {
		System.loadLibrary("PrisaTro");
		 
	}

	public PowerManager.WakeLock wl; 
	SharedPreferences pref = null; 
	final static String prefIsRun = "IsRun2";
	
	@Override
	public void onCreate() { 
		 
		// Both storage initialisers run before super.onCreate.
		CStorageManager.Initializ();
		CStorageSummery.Instance().Initilize();
	 
		super.onCreate();
		CrashHandler catchHandler = CrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		 
		CAutoApp.SetContext(getApplicationContext());
		 
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);                                              
		wl=pm.newWakeLock(  PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"My Tag");
		wl.acquire();	//拿上WAKE LOCK的权限，不让该手机休眠。			
	}
}
