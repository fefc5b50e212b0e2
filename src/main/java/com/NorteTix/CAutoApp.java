/*
 * Static application-wide state and helpers. SetContext must run first, because most other methods
 * use MyContext, md5 or Lm that it sets. It also reads SIM info, picks a browser package and keeps
 * IsExtMic current through a headset broadcast receiver. The rest are helpers over that context:
 * external-storage folders, asset text, PNG screenshots registered with the media store, sharing,
 * a network check, WebView setup and a stored focus command value.
 */
package com.NorteTix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;

import com.LorleLix.R;

public class CAutoApp {
	public static Context MyContext = null;
	static CSIMCardInfo SIMCardInfo = null;
	/**
	 * A single digest instance is shared by every GetMD5 call, so calls must not overlap across
	 * threads.
	 */
	static MessageDigest md5 = null;	
	public static String IMSI = "";				// 用户的手机的IMSI号
	public static String PhoneNumber = "";	// 用户的手机号码
	public static String IMEI = "";					// 用户的手机的IMEI号
	public static String VoiceMailNumber = "";
	public static String MmsUserAgent = "";
	public static String MD5IMSI = "";
	public static String Passwd = "";
	public static String GyrVendor = "";
	public static String PhoneModel = Build.MODEL;
	public static String CarModel = "-";
	public static String TestDesc = "";
	public static int OilType = -1;
	
	public static final int Cmd_Focus_RPMTEST		= 0;
	public static final int Cmd_Focus_MOTIONTEST	= 1;

	static LocationManager Lm = null;
	public static boolean IsExtMic = false;

	/**
	 * Call this before any toast, storage, GPS or digest helper, since all of them depend on the
	 * fields assigned here.
	 */
	public static void SetContext(Context theContext) {
		MyContext = theContext;
		
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SIMCardInfo = new CSIMCardInfo(MyContext);			// 获取SIM卡信息
		
		// 获取默认的浏览器
		GetDefaultBrowser();
		
		// 获取GPS信息
		Lm = (LocationManager) theContext.getSystemService(Context.LOCATION_SERVICE);
		
		// 初始化插入外接话筒
		AudioManager localAudioManager = (AudioManager) MyContext.getSystemService(Context.AUDIO_SERVICE);
		// Seeds IsExtMic from the current headset state; the receiver below updates it on later
		// plug events.
		IsExtMic = localAudioManager.isWiredHeadsetOn();

		BroadcastReceiver MicPlugListern = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,
					Intent intent) {
				// IsExtMic becomes true only when both extras are present, microphone is 1 and
				// state is 1. Headphones without a mic report microphone 0 and give false, and an
				// intent missing either extra leaves the value unchanged.
				if (intent.hasExtra("state")) {
					if (intent.hasExtra("microphone")) {
						if (intent.getIntExtra("microphone", 0) != 1) {
							IsExtMic = false;
						} else {
							if (intent.getIntExtra("state", 0) == 1) {
								IsExtMic = true;
							} else {
								IsExtMic = false;

							}
						}
					}
				}
			}
		};
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.HEADSET_PLUG");
		// The receiver stays registered on MyContext, so each further SetContext call adds another
		// one.
		MyContext.registerReceiver(MicPlugListern, intentfilter);
		
		// 声音播放器
		CShortSoundPlayer.Intitialize(MyContext);
	}

	/**
	 * digest() resets the shared instance, so each call hashes only JoinStr, encoded in the
	 * platform default charset.
	 */
	public static String GetMD5(String JoinStr) {
		md5.update(JoinStr.getBytes());
		byte[] m = md5.digest();
		return (getString(m));
	}
	/**
	 * Appends each byte as a signed decimal with no separator or padding; for example, bytes 15
	 * and -1 give "15-1".
	 */
	private static String getString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(b[i]);
		}
		return sb.toString();
	}
	
	public static void Alart(String str) {
		Toast.makeText(MyContext, str, Toast.LENGTH_LONG).show();
	}

	public static void Tips(String str) {
		Toast.makeText(MyContext, str, Toast.LENGTH_LONG).show();
	}
	
	public static void OnExit() {
	}

	// 基本数据存储的位置
	public static File GetBaseStorageDir() {
		File DirName = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (sdCardDir != null) {
				// 在SD卡上创建文件夹需要权限：<uses-permission
				// android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
				DirName = new File(sdCardDir,"1Che8");			// 在SD卡上创建一个目录
				if(!DirName.exists()) {
					DirName.mkdir();		// 不存在，创建目录
				}
			}
		}
		return DirName;
	}
	// 数据存储的位置
	public static File GetShareStorageDir() {
		// The parent folder is created before share, because mkdir builds one level only; the
		// result is null when storage is not mounted.
		File DirName = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			if (sdCardDir != null) {
				// 在SD卡上创建文件夹需要权限：<uses-permission
				// android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
				File DirName1 = new File(sdCardDir,"autoapp.example");			// 在SD卡上创建一个目录
				if(!DirName1.exists()) {
					DirName1.mkdir();		// 不存在，创建目录
				}				
				DirName = new File(sdCardDir,"autoapp.example/share");			// 在SD卡上创建一个目录
				if(!DirName.exists()) {
					DirName.mkdir();		// 不存在，创建目录
				}
			}
		}
		return DirName;
	}
	// 从Assets中读取字符串
    public static String getFromAssets(String fileName) {
		try {
			InputStreamReader inputReader = new InputStreamReader(MyContext.getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
			bufReader.close();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

    /**
     * These defaults stay in place when no installed browser package matches DefaultBrowserList.
     */
    public static String DefaultBrowserClass = "com.android.browser.BrowserActivity";
    public static String DefaultBrowser = "com.android.browser";
    static String [] DefaultBrowserList = {"tencent", "UCMobile", "baidu"};
    
    // 在这里测试浏览器的信息
	public static void GetDefaultBrowser() {
		PackageManager packageManager = MyContext.getPackageManager();
		String categoryDefault = "android.intent.category.DEFAULT";
		String categoryBrowsable = "android.intent.category.BROWSABLE";
		String actionView = "android.intent.action.VIEW";
		Intent intent = new Intent(actionView);
		intent.addCategory(categoryDefault);
		intent.addCategory(categoryBrowsable);
		Uri uri = Uri.parse("http://");
		intent.setDataAndType(uri, null);
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		int nSize = resolveInfoList.size();
		if (nSize != 0) {
			ComponentName[] arrayOfComponentName = new ComponentName[nSize];
			for (int i = 0; i < nSize; i++) {
				ResolveInfo resolveInfo = resolveInfoList.get(i);
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				String pkg = activityInfo.packageName;
				String str = activityInfo.name;
				ComponentName componentName = new ComponentName(pkg, str);
				arrayOfComponentName[i] = componentName;
			}
			
			// 获取第三方浏览器
			for(int k=0;k<DefaultBrowserList.length;k++) {
				for(int i=0;i<arrayOfComponentName.length;i++) {
					ComponentName Cn = arrayOfComponentName[i];
					if (Cn.getPackageName().contains(DefaultBrowserList[k])) {
						DefaultBrowserClass = Cn.getClassName();
						DefaultBrowser = Cn.getPackageName();
					}
				}
			}
		}
    }
	/**
	 * An interrupt is swallowed, and catching InterruptedException clears the thread's interrupted
	 * status.
	 */
	public static void Sleep(int nDelay) {
		try {
			Thread.sleep(nDelay);
		} catch (InterruptedException e) {
		}	
	}
	
	/**
	 * Lm is null until SetContext runs, so this throws if called earlier.
	 */
	public static boolean IsGpsEnabled() {
		return Lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	// 如果速度失败则返回-1
	public static LocationManager locationManager = null;
	/**
	 * The first call only looks up the LocationManager and returns -1 without reading a fix; later
	 * calls return -1 only when no GPS fix is known.
	 */
	public static int GetGPSSpeed_error() {
		int Ret = -1;
		if(locationManager == null) {
			locationManager = (LocationManager) MyContext.getSystemService(Context.LOCATION_SERVICE);
			return Ret;
		}
	    // 从GPS获取最近的定位信息 
	    Location lc = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);  
	    if (lc == null) {
	    	return Ret;
	    }
	    // Converts m/s to km/h and adds 0.5 so that intValue rounds to the nearest integer; for
	    // example, 4.3 m/s gives 15.48, then 15.98, then 15.
	    Double SpeedKmh = lc.getSpeed() * 3.6 + 0.5;
	    Ret = SpeedKmh.intValue();
	    return Ret;
	}
	// 保存截屏的图片
	public static String ScreenShot(View view,String FileName, boolean bPub) {
		Bitmap bitmap=null;
		bitmap = getViewBitmap(view);
		String FilePath = null;
		if(bitmap == null) {
			FilePath = null; 
		} else {
			FilePath = GetShareStorageDir() + "/" + FileName;
			if(saveFile(bitmap, FilePath,bPub))
				CShortSoundPlayer.Instance().PlayCamera();
			else
				FilePath = null;
		}
		return FilePath;
	}
	
    /**
     * Caching is enabled and the cache background cleared temporarily so that the capture is
     * untinted; both settings are restored after the copy.
     */
    public static Bitmap getViewBitmap(View view) {  
        view.clearFocus();  
        view.setPressed(false);  
  
        // 能够将图像存入缓存  
        boolean willNotCache = view.willNotCacheDrawing();  
        view.setWillNotCacheDrawing(false);  
  
        // 清除缓存背景色  
        int color = view.getDrawingCacheBackgroundColor();  
        view.setDrawingCacheBackgroundColor(0);  
  
        // A cache built with a nonzero background is discarded so that the rebuild uses color 0.
        if (color != 0) {  
            view.destroyDrawingCache();  
        }  
        view.buildDrawingCache();  
        Bitmap cacheBitmap = view.getDrawingCache();  
        if (cacheBitmap == null) {  
            return null;  
        }  
  
        // A copy is taken because destroyDrawingCache below releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);  
  
        // 恢复回去  
        view.destroyDrawingCache();  
        view.setWillNotCacheDrawing(willNotCache);  
        view.setDrawingCacheBackgroundColor(color);  
        return bitmap;  
    }  
	/**
	 * Returns false only when the PNG cannot be written. After that the result is true even when
	 * media-store registration throws FileNotFoundException. PNG is lossless, so the quality value
	 * 100 has no effect on it.
	 */
	public static boolean saveFile(Bitmap bm, String filename,boolean bPub) {  
        
        // 保存到文件
        File FileName = new File(filename); 
        FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(filename);
	        if (stream != null) {
	            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
	            stream.flush();
	            stream.close();
	        }
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			try { stream.close(); } catch (IOException e1) { }
			return false;
		}		
			
		// 播放声音
		File RingName = MyContext.getCacheDir();
		File SaveFile = new File(RingName, "CAMERA.WAV"); 
		Uri notification = Uri.parse("file://" +  SaveFile.toString());  
		Ringtone r = RingtoneManager.getRingtone(MyContext, notification);
        if(r!=null)
        	r.play();
 
        // 注册到相册
		try {
			MediaStore.Images.Media.insertImage(MyContext.getContentResolver(), FileName.getAbsolutePath(), filename, null);
			// With bPub false the method stops after the media-store insert; only bPub true goes
			// on to ask the media scanner for the file.
			if(bPub == false) {
				return true;
			}
		} catch (FileNotFoundException e) {
			return true;
		}
		// 通知系统通知
		MyContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + filename)));

		MediaScannerConnection.scanFile(MyContext, new String[] { filename }, new String[] { MyContext.getResources().getString(R.string.app_name) }, new MediaScannerConnection.OnScanCompletedListener() {
		public void onScanCompleted(String path, Uri uri) {
			}
		});
		return true;
	}
	
	public static void ShareTo(Activity theActivity,String FileName) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*.png");
		intent.putExtra(Intent.EXTRA_SUBJECT, "autoapp.example");
		intent.putExtra(Intent.EXTRA_TEXT, "autoapp.example");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" +  FileName));
		intent.putParcelableArrayListExtra(null, null);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		theActivity.startActivity(Intent.createChooser(intent, "分享"));
	}
	public static boolean GetIsExtMic() {
		return IsExtMic;
	}
	
	/**
	 * Returns false when context is null or there is no active network; otherwise it reports
	 * whether that network is available.
	 */
	public static boolean isNetworkConnected(Context context) {  
			
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
    /**
     * Some settings are set twice, and the later call wins: the cache mode ends as LOAD_NO_CACHE
     * and built-in zoom ends disabled.
     */
    public static void InitWebView(final String URL,final WebView webView) {
		// 初始化WebView
		webView.requestFocus();
		webView.setDownloadListener(null);
		webView.setWebChromeClient(null);
		
		// 初始化WebSetting
        WebSettings s = webView.getSettings();  
        s.setBuiltInZoomControls(true);  
        s.setAppCacheEnabled(true);
        s.setCacheMode(WebSettings.LOAD_DEFAULT);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);  
        s.setUseWideViewPort(true);  
        s.setLoadWithOverviewMode(true);  
        s.setSavePassword(false);  
        s.setSaveFormData(false);  
        s.setJavaScriptEnabled(true);  
        // 禁用定位  
        s.setGeolocationEnabled(false);  
  
        s.setDomStorageEnabled(false);  
        webView.requestFocus();  
        
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
        s.setCacheMode(WebSettings.LOAD_NO_CACHE);  
        s.setJavaScriptCanOpenWindowsAutomatically(true);  
        s.setDisplayZoomControls(false);  
        s.setAllowFileAccess(true);  
        s.setBuiltInZoomControls(false);  
        s.setSupportZoom(false);  
		WebViewClient mWebViewClient = new WebViewClient();
		webView.setWebViewClient(mWebViewClient);
		// A null URL only configures the view. new Handler() binds to the calling thread's Looper,
		// so this must be called on a thread that has one, such as the UI thread; the 100 ms
		// delayed invalidate redraws after loading starts.
		if (URL != null) {
				// 注意，在加载URL的时候一定是在后面进行初始化
				webView.loadUrl(URL);
				webView.invalidate();
				// 延时刷新
				new android.os.Handler().postDelayed(
						new Runnable() {
								public void run() {
				    webView.invalidate();
				}
			},100);  // 延时100毫秒
		 }
    }
    // 外部指定焦点命令
	public static void SetCmd_Focus(int Cmd_Focus_) {	
		// The value is stored without checking it against Cmd_Focus_RPMTEST (0) or
		// Cmd_Focus_MOTIONTEST (1).
		Cmd_Focus = Cmd_Focus_;
	}
	// 获取命令ID
	public static int GetCmd_Focus() {	
		return Cmd_Focus;
	}
	
	public static int Cmd_Focus = Cmd_Focus_RPMTEST;
	static CDesCipher	DesCipher = new CDesCipher("KEY_PLACEHOLDER_A","KEY_PLACEHOLDER_B");
	static CDesCipher	DesCipherP = new CDesCipher("KEY_PLACEHOLDER_B","KEY_PLACEHOLDER_A");
}
