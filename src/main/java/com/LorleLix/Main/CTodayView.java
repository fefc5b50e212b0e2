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
    CStorageDetail theStorageDetail=null;
    WebView webView=null;
    
    public CTodayView(Activity theActivity) {
           super(-1);
           MyActivity=theActivity;
           this.mTimeStamp=System.currentTimeMillis();
           webView=(WebView) theActivity.findViewById(R.id.WebViewToday);
           webView.addJavascriptInterface(this, "lorlelix");
           CAutoApp.InitWebView(null, webView);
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
		 String json=doGetTodayString();
		 return json; 
      }		  
	}
    
    public String doGetTodayString()
    {
		     CStorageDetail StorageDetail=theStorageDetail;
		     String JasonStr;
		     if(StorageDetail==null)
		     {
		     	JasonStr="{}";
		     }
		     else
		     {
				 long TimeStamp=StorageDetail.GetTimeStamp();
				 CStorageDetailAnylize Data= new CStorageDetailAnylize(StorageDetail);
				 JasonStr="{";
				 String today_date=TimeUtils.format("yyyy年MM月dd日",new Date(TimeStamp)).substring(5);
				 JasonStr+=String.format("timestamp: '%s',", today_date);				 
				 String Str;
				 if(Data.drivingtime>=3600)
				 	Str = String.format("%d小时%d分", Data.drivingtime/3600,Data.drivingtime%3600/60);
				 else
				 	Str = String.format("%d分", Data.drivingtime%3600/60);
				 
				 JasonStr+=String.format(" drivingtime: '%s', ", Str); 
				 
				 JasonStr+=String.format(" maxspeed: '%d', ", Data.maxspeed); 
				 JasonStr+=String.format(" avgspeed: '%d', ", Data.avgspeed);
				 
				 JasonStr+=String.format(" driftage_2: '%d%%', ", Data.driftage_2);
				 JasonStr+=String.format(" driftage_4: '%d秒', ", Data.driftage_4);
				 JasonStr+=String.format(" driftage_6: '%d秒', ", Data.driftage_6);
				 JasonStr+=String.format(" driftage_high: '%d秒', ", Data.driftage_high);
				 JasonStr+=String.format(" stoptimes: '%d次', ", Data.stoptimes);
				 JasonStr+=String.format(" setbacknum: '%d次', ", Data.setbacknum);
				 
				 JasonStr+=String.format(" abnoise: '%d%%', ", Data.abnoise);
				 JasonStr+=String.format(" rpmjitter: '%d', ", Data.rpmjitter);
				 JasonStr+=String.format(" rpmpsd: '%d', ", Data.rpmpsd); 
				 JasonStr+=String.format(" rpmavg: '%d', ", Data.rpmavg); 
				 
				 JasonStr+=String.format(" saftyscore: '%.1f', ", Data.saftyscore/20.0); 
				 JasonStr+=String.format(" softyscore: '%.1f', ", Data.softyscore/20.0); 
				 JasonStr+=String.format(" rpmtestscore: '%.1f', ", Data.rpmtestscore/20.0); 
				 JasonStr+=String.format(" totalscore: '%.1f', ", Data.totalscore/20.0);
				 JasonStr+=String.format(" winrate: '%.1f'", Data.winrate);
				 JasonStr+="}";
		     }
		     return JasonStr;
    	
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
    
    return 0;
}
}
