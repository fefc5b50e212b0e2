/*
 * Shows one stored day's driving summary in a WebView and exposes its figures to page scripts
 * through the JavaScript bridge method GetTodayString. Disp stores a CStorageDetail chosen through
 * CStorageManager and reloads the bundled today page. GetTodayString builds its string from that
 * detail. Both hold this object's lock, because bridge calls arrive off the UI thread.
 */
package com.LorleLix.Main;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.NorteTix.CAutoApp;
import com.NorteTix.CStorageDetail;
import com.NorteTix.CStorageDetailAnylize;
import com.NorteTix.CStorageManager;
import com.NorteTix.TimeUtils;
import com.LorleLix.R;

import java.util.Date;

public class CTodayView extends CSeekBase{
    Activity MyActivity=null;
    /**
     * Detail last passed to Disp, or null before the first one; written and read only under the
     * lock on this.
     */
    CStorageDetail theStorageDetail=null;
    WebView webView=null;
    
    public CTodayView(Activity theActivity) {
           super(-1);
           MyActivity=theActivity;
           this.mTimeStamp=System.currentTimeMillis();
           webView=(WebView) theActivity.findViewById(R.id.WebViewToday);
           // Page scripts reach GetTodayString under the name lorlelix.
           webView.addJavascriptInterface(this, "lorlelix");
           CAutoApp.InitWebView(null, webView);
           // The no-argument Handler runs this 200 ms later on the constructing thread's looper,
           // then loads the detail for the current time and attaches CSeekBase's touch listener.
           new Handler().postDelayed(new Runnable() 
           {
           	public void run() 
           	{
         	  mTimeStamp=System.currentTimeMillis(); 
         	  DispChartTimeStamp(mTimeStamp,0);	
         	  View v=MyActivity.findViewById(R.id.WebViewToday);
           	  ViewSetOnTouchListener(v);
           	}
           }, 200);                     
       }
    
    void RefreshDisplay()
    {		       
		CStorageManager.TimeStamp2Int(mTimeStamp);
		CStorageManager.Instance().GetToDay();
  	    // Reloads the page without changing theStorageDetail, so the bridge keeps serving the
  	    // detail last given to Disp; the delayed invalidate repaints once more a second later.
  	    webView.loadUrl("file:///android_asset/web/today.html");
  	    webView.invalidate();
  	    new Handler().postDelayed(new Runnable() 
        {
           public void run() 
           {
        	webView.invalidate();
           }
        }, 1000);  
    }
    
    @Override
    public void DispReport() {}
    
	@Override
	public long DispChartTimeStamp(long TimeStamp, int Next) 
	{
    	// Returns the found detail's own time stamp, or the input unchanged when the manager finds
    	// none, so a caller can keep stepping from the returned value.
    	CStorageDetail StorageDetail=CStorageManager.Instance().GetStorageTimeStampNext(TimeStamp,Next);
    	if(StorageDetail!=null)
    	{
    		Disp(StorageDetail);    		
    		TimeStamp=StorageDetail.GetTimeStamp();
    	}
		return TimeStamp;
	}
    
	@JavascriptInterface
	public String GetTodayString() 
	{
	  synchronized(this)
	  {
		 return doGetTodayString();
      }		  
	}
    
    public String doGetTodayString()
    {
		     CStorageDetail StorageDetail=theStorageDetail;
		     String JsonStr;
		     if(StorageDetail==null)
		     {
		     	// With no detail yet the page gets an empty object rather than null.
		     	JsonStr="{}";
		     }
		     else
		     {
				 long TimeStamp=StorageDetail.GetTimeStamp();
				 CStorageDetailAnylize Data= new CStorageDetailAnylize(StorageDetail);
				 // The result is a JavaScript object literal with bare keys and single-quoted
				 // values, not strict JSON.
				 JsonStr="{";
				 // substring(5) drops the four-digit year and the character after it, leaving
				 // month and day.
				 String today_date=TimeUtils.format("yyyy年MM月dd日",new Date(TimeStamp)).substring(5);
				 JsonStr+=String.format("timestamp: '%s',", today_date);				 
				 String Str;
				 // drivingtime is treated as seconds: 5000 gives 5000/3600 = 1 hour and
				 // 5000%3600/60 = 23 minutes, while 150 gives only 2 minutes.
				 if(Data.drivingtime>=3600)
				 	Str = String.format("%d小时%d分", Data.drivingtime/3600,Data.drivingtime%3600/60);
				 else
				 	Str = String.format("%d分", Data.drivingtime%3600/60);
				 
				 JsonStr+=String.format(" drivingtime: '%s', ", Str); 
				 
				 JsonStr+=String.format(" maxspeed: '%d', ", Data.maxspeed); 
				 JsonStr+=String.format(" avgspeed: '%d', ", Data.avgspeed);
				 
				 JsonStr+=String.format(" driftage_2: '%d%%', ", Data.driftage_2);
				 JsonStr+=String.format(" driftage_4: '%d秒', ", Data.driftage_4);
				 JsonStr+=String.format(" driftage_6: '%d秒', ", Data.driftage_6);
				 JsonStr+=String.format(" driftage_high: '%d秒', ", Data.driftage_high);
				 JsonStr+=String.format(" stoptimes: '%d次', ", Data.stoptimes);
				 JsonStr+=String.format(" setbacknum: '%d次', ", Data.setbacknum);
				 
				 JsonStr+=String.format(" abnoise: '%d%%', ", Data.abnoise);
				 JsonStr+=String.format(" rpmjitter: '%d', ", Data.rpmjitter);
				 JsonStr+=String.format(" rpmpsd: '%d', ", Data.rpmpsd); 
				 JsonStr+=String.format(" rpmavg: '%d', ", Data.rpmavg); 
				 
				 // Scores are divided by 20.0 and printed to one decimal, so a stored 90 appears
				 // as 4.5; winrate below is printed unscaled.
				 JsonStr+=String.format(" saftyscore: '%.1f', ", Data.saftyscore/20.0); 
				 JsonStr+=String.format(" softyscore: '%.1f', ", Data.softyscore/20.0); 
				 JsonStr+=String.format(" rpmtestscore: '%.1f', ", Data.rpmtestscore/20.0); 
				 JsonStr+=String.format(" totalscore: '%.1f', ", Data.totalscore/20.0);
				 JsonStr+=String.format(" winrate: '%.1f'", Data.winrate);
				 JsonStr+="}";
		     }
		     return JsonStr;
    	
   }
	
public long Disp(CStorageDetail StorageDetail)
{
  synchronized (this) {
	theStorageDetail=StorageDetail;
  }
  webView.loadUrl("file:///android_asset/web/today.html");
  webView.invalidate();
  new Handler().postDelayed(new Runnable() 
     {
        public void run() 
        {
     	  webView.invalidate();
        }
     }, 1000);  
    
    // Always returns 0, unlike DispChartTimeStamp, which returns a time stamp.
    return 0;
}
}
