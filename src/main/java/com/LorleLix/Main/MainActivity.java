/*
 * Runs the app's screen in one of two modes chosen by a flag in the Config preferences. The first
 * launch shows a preview page and sets the flag. Later launches build swipeable tabs: function
 * screens, the today summary and two web views. A CAutoMgr runs only while the first tab is shown.
 * It posts CCalcResultCollector messages to UIHandler, which hands them to CFuncBase for the
 * current function screen. Stopping the activity closes the manager and saves the function screen
 * index and the day's data. The saved index is restored on the next window focus.
 */
package com.LorleLix.Main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorteTix.CAutoApp;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CCalcResultCollector;
import com.NorteTix.CResultSaveFileName;
import com.NorteTix.CStorageManager;
import com.NorteTix.CStorageSummery;
import com.LorleLix.Common.CHelpDialog;
import com.LorleLix.Common.CWebBase;
import com.LorleLix.Common.IndicationDotList;
import com.LorleLix.Common.MainPopupMenu;
import com.LorleLix.Common.MyScrollLayout;
import com.LorleLix.Common.OnViewChangeListener;
import com.LorleLix.Common.RedTipTextView;
import com.LorleLix.R;
import com.LorleLix.Report.CReportRPMTest;

public class MainActivity extends Activity 
        implements OnViewChangeListener,OnClickListener {
	CWebBase WebMain=null;
	CWebBase WebBBS=null;
	CTodayView TodayView=null;		
	CHelpDialog HelpDialog=null;
	View RootView=null;
	/**
	 * True only when the main layout was inflated; lifecycle methods check it because in preview
	 * mode the scroll layouts and web views are never looked up.
	 */
	boolean IsNormalRunning=false;
	static final String  prefIsIsNormalRunning="IsNormalRunning"; 
	static final String  prefScrollFuncViewIdx="ScrollFuncViewIdx";   
	/**
	 * Function screen to restore on the next window focus; -1 means nothing is pending.
	 */
	int ViewIdx=-1;
	/**
	 * Created on the main thread with the activity, so collector results posted by CAutoMgr are
	 * applied on the UI thread.
	 */
	Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			CCalcResultCollector Collector = (CCalcResultCollector) msg.obj;
			CFuncBase.DispResultCollector(Collector, mScrollFunc.GetCurrScreen());			
		}
	};
	SharedPreferences  pref = null;
	int[] HelpIdList = {R.id.Help01,R.id.Help02,R.id.Help03,R.id.Help04,R.id.Help05};
	OnClickListener HelpOnClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
            // The image at position i in HelpIdList opens help page i+1, so the five images open
            // pages 1 to 5.
            for(int i=0;i<HelpIdList.length;i++)
            {
		        if (v.getId() == HelpIdList[i]) {
		        	HelpDialog.ShowDialog(i+1);
		        }
             }			
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = this.getSharedPreferences("Config",MODE_PRIVATE);
        IsNormalRunning=pref.getBoolean(prefIsIsNormalRunning, false);
        if(IsNormalRunning)
        {
	  	    setContentView(R.layout.main_activity);
   	        // Saved by doExit and applied later in onWindowFocusChanged rather than here.
   	        ViewIdx=pref.getInt(prefScrollFuncViewIdx, 0);
   	        Initialize();
        }
        else
        {
  	        setContentView(R.layout.preview);
  	        // The flag is committed before the preview is shown, so the next launch takes the main
  	        // path even if ClosePreview is never called.
  	        SharedPreferences.Editor editor=pref.edit();
  	        editor.putBoolean(prefIsIsNormalRunning, true);
  	        editor.commit();
   	        InitWebView("file:///android_asset/web/preview.html",R.id.webpreview);
        }
    }
    
    public void Initialize()
    {
 	    // init must run first because it looks up the scroll layouts and tab labels that the
 	    // lifecycle, menu and bridge methods use.
 	    init();
        CFuncBase.Initilize(this);
 	    WebMain=new CWebBase(this);
 	    WebMain.Init(R.id.WebMain,null);
 	    WebMain.LoadURL("http://www.autohub.example/all.html?uin="+CAutoApp.MD5IMSI);
 	    WebBBS=new CWebBase(this);
 	    String Login=String.format("uin=%s&passwd=%s", CAutoApp.MD5IMSI,CAutoApp.Passwd);
 	    WebBBS.Init(R.id.WebBBS,null);
 	    WebBBS.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
 	    WebBBS.PostURL("https://bbs.autohub.example",Login.getBytes());
 	    TodayView=new CTodayView(this);        
 	    InitWebView("file:///android_asset/web/formore.html",R.id.webformore);
        InitHelpdalog();    	
    }
    
    void InitHelpdalog()
    {
   	    HelpDialog=new CHelpDialog(this);
        for(int i=0;i<HelpIdList.length;i++)
        {
   		  ImageView Img = (ImageView) findViewById(HelpIdList[i]);
   		  Img.setOnClickListener(HelpOnClickListener);
        }    	
    }
    
    @Override
    protected void onDestroy() {
      super.onDestroy();
      if(IsNormalRunning)
      {
      	StopWorking();
      	CAutoApp.OnExit();
      }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(IsNormalRunning)
    	{
    		// Live work restarts on resume only when the first tab is showing, matching
    		// OnViewChange, which runs it only on tab 0.
    		if(mScrollMain.GetCurrScreen()==0)
    			StartWorking();
    	}
    }
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	if(hasFocus)
    	{
    		// Snaps both function layouts once, then clears ViewIdx so later focus changes keep
    		// the user's position.
    		if(ViewIdx>=0)
    		{
    			mScrollFuncCmd.snapToScreen(ViewIdx);
    			mScrollFunc.snapToScreen(ViewIdx);
    			ViewIdx=-1;
    		}
    	}
    }
    
    void doExit()
    {
      // Runs from both onStop and close_window, so it can run twice before the process ends; the
      // second StopWorking call finds AutoMgr null and does nothing.
      if(IsNormalRunning)
      {
      	StopWorking();
   	    // The current function screen is committed so onCreate can restore it on the next launch.
   	    int theViewIdx=mScrollFunc.GetCurrScreen();
  	    SharedPreferences.Editor editor=pref.edit();
  	    editor.putInt(prefScrollFuncViewIdx, theViewIdx);
  	    editor.commit();
      	CStorageManager.Instance().WriteToDayData();
      	CStorageSummery.Instance().Save();
      }
    }
    
    @Override
    protected void onStop() {
      super.onStop();
      doExit();
    }
    
    @Override
    protected void onStart() {
      super.onStart();
    }
    
  public  void close_window()
  {
	  doExit();
      finish();	  
	  // doExit runs first, so the data is saved before System.exit ends the process.
	  System.exit(0);
  }

    private MyScrollLayout mScrollMain;
    private MyScrollLayout mScrollFuncCmd;
    private MyScrollLayout mScrollFunc;
    private IndicationDotList FuncIndication;
    private LinearLayout[] mImageViews;
    private int mViewCount;
    private int mCurSel;
    private ImageView ImageMenu;
    private TextView TestFunc;
    private TextView Today;
    private TextView HomePage;
    private TextView BBSPage;
     
    private void init() {
    	RootView=findViewById(R.id.MainActivity);
        TestFunc=(TextView)findViewById(R.id.TestFunc);
        Today=(TextView) findViewById(R.id.Today);
        HomePage=(TextView) findViewById(R.id.HomePage);
        BBSPage=(TextView) findViewById(R.id.BBSPage);
        mScrollMain = (MyScrollLayout) findViewById(R.id.ScrollMain);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lllayout);
        // The tab count comes from the main scroll layout's children; the button row lllayout
        // needs at least that many children, and each button's tag stores its index for onClick.
        mViewCount = mScrollMain.getChildCount();
        mImageViews = new LinearLayout[mViewCount];
        for (int i = 0; i < mViewCount; i++) {
            mImageViews[i] = (LinearLayout) linearLayout.getChildAt(i);  
            mImageViews[i].setEnabled(true);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setTag(i);
        }
        mCurSel = 0;
        mImageViews[mCurSel].setEnabled(false);
        mScrollMain.SetOnViewChangeListener(this);
        
        ImageMenu = (ImageView) findViewById(R.id.btr_main_setup);
		ImageMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ShowMainMenu(MainActivity.this);
			}
		});
		mScrollFuncCmd=(MyScrollLayout) findViewById(R.id.ScrollFuncCmd);
		mScrollFunc = (MyScrollLayout) findViewById(R.id.ScrollFunc);
		FuncIndication = (IndicationDotList) findViewById(R.id.FuncIndication);
		FuncIndication.setCount(mScrollFunc.getChildCount());
        // Swiping the command strip moves the function layout and dot indicator to the same index;
        // indices below 3 set RPM test focus, the rest motion test focus.
        OnViewChangeListener tmpListener = new OnViewChangeListener() {
			@Override
			public void OnViewChange(int ViewIdx) {
				FuncIndication.setIndex(ViewIdx);
				mScrollFunc.snapToScreen(ViewIdx);
				if(ViewIdx<3)
					CAutoApp.SetCmd_Focus(CAutoApp.Cmd_Focus_RPMTEST);
				else
					CAutoApp.SetCmd_Focus(CAutoApp.Cmd_Focus_MOTIONTEST);					
			}
		};
		mScrollFuncCmd.SetOnViewChangeListener(tmpListener);
		mScrollFuncCmd.SetEnableTouchHdl(true);		
    }
    
  MainPopupMenu menuWindow;

  private OnClickListener itemsOnClick = new OnClickListener() 
  {
	 public void onClick(View v) 
	 {	
		int viewID=v.getId();
		switch(viewID)
		{
		 case R.id.ShareTo:Share();break;
		 case R.id.ScreenShot:ScreenShot();break;
		 case R.id.DelReport:DelReport();break;
		 case R.id.ClearInvalidReport:ClearInvalidReport();break;
		 case R.id.ClearAllReport:ClearAllReport();break;
		 case R.id.MenuHelp:
			 			   // Help applies only on the first tab and only to command screens 0 to
			 			   // 4, matching help pages 1 to 5.
			 			   if(mScrollMain.GetCurrScreen()==0)
 						   {
			 		          int Idx=mScrollFuncCmd.GetCurrScreen();
			 		          if((Idx>=0)&&(Idx<=4))
			 		        	  HelpDialog.ShowDialog(Idx+1);
 						   }break;		
 		 default:break;
		 }
     }
};    
  
public void ShowMainMenu(Activity context) {
/**主菜单*/
  menuWindow = new MainPopupMenu(this, itemsOnClick);
  menuWindow.showAtLocation((View) this.findViewById(R.id.btr_main_setup),
          Gravity.TOP| Gravity.RIGHT, 10, 100);
}		

    /**
     * 设置当前的点
     * 
     * @param index
     */
    private void setCurPoint(int index) {
        // Out-of-range or unchanged indices return early, so a second call with the same index
        // from onClick and OnViewChange does nothing.
        if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
            return;
        }      
        mImageViews[mCurSel].setEnabled(true);  
        mImageViews[index].setEnabled(false);
        mCurSel = index;
        // The selected tab's label gets the highlight colour and the others black; any index of 3
        // or more highlights BBSPage.
        if(index==0)
        {
        	this.TestFunc.setTextColor(0xFF228B22);
        	this.Today.setTextColor(Color.BLACK);
        	this.HomePage.setTextColor(Color.BLACK);
        	this.BBSPage.setTextColor(Color.BLACK);
        }
        else if(index==1)
        {
        	this.TestFunc.setTextColor(Color.BLACK);
        	this.Today.setTextColor(0xFF228B22);
        	this.HomePage.setTextColor(Color.BLACK);
        	this.BBSPage.setTextColor(Color.BLACK);
        }
        else if(index==2)
        {
        	this.TestFunc.setTextColor(Color.BLACK);
        	this.Today.setTextColor(Color.BLACK);
        	this.HomePage.setTextColor(0xFF228B22);
        	this.BBSPage.setTextColor(Color.BLACK);
        }
        else
        {
        	this.TestFunc.setTextColor(Color.BLACK);
        	this.Today.setTextColor(Color.BLACK);
        	this.HomePage.setTextColor(Color.BLACK);
        	this.BBSPage.setTextColor(0xFF228B22);
        }
    }

    @Override
    public void OnViewChange(int ViewIdx) {
    	// Live CAutoMgr work runs only while tab 0 is showing; switching to any other tab closes
    	// the manager.
    	if(0==ViewIdx)
    		StartWorking();
    	else
    		StopWorking();
    		
        setCurPoint(ViewIdx);
        // Tabs 1 to 3 reload their content each time they are shown.
        if(1==ViewIdx)
        	TodayView.RefreshDisplay();
        if(2==ViewIdx)
        {
        	WebMain.Refresh();
        }
        if(3==ViewIdx)
        {
        	WebBBS.Refresh();
        }
    }

    @Override
    public void onClick(View v) {
    	int pos = (Integer) (v.getTag());
        // setCurPoint runs before the snap, so if the layout then reports the change, the second
        // setCurPoint returns early.
        setCurPoint(pos);
        mScrollMain.snapToScreen(pos);
    }
    
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	       boolean RC=true;
	       switch (keyCode) {
                     // The menu key is consumed with no action, and back ends the process through
                     // close_window instead of the default handling.
                     case KeyEvent.KEYCODE_MENU: break;	         
	                 case KeyEvent.KEYCODE_BACK: close_window(); break;
	                 default: RC=super.onKeyDown(keyCode, event); break;
	                }
	         return RC;
	   }    
  
  CAutoMgr AutoMgr= null;
  
  public void StartTesting()
  {	
	  // Stopping first leaves AutoMgr null, so the check below always passes and the manager
	  // reopens reading Sensor.txt under the result base path instead of the null name that
	  // StartWorking passes.
	  StopWorking();
	  if(AutoMgr==null)
	  {		  
		  AutoMgr= new CAutoMgr(); 
		  String FileName=CResultSaveFileName.GetBasePath();			 
		  FileName=FileName+"/20150520/080026/Sensor.txt";
		  AutoMgr.Open(this,UIHandler,FileName);		 
	  }
  }
  
  public void StopWorking()
  {
	 // Closing and nulling lets StartWorking create a fresh manager; a second call does nothing.
	 if(AutoMgr!=null)
	 { 			 
	   AutoMgr.Close();
	   AutoMgr = null;	 
	 }	 
  }
  
  public void StartWorking()
	{
		// Does nothing while a manager is open, so repeated tab switches and resumes never open a
		// second one.
		if(AutoMgr==null)
		{
			AutoMgr= new CAutoMgr();
			AutoMgr.Open(this,UIHandler,null);    	
		}
	}

  public void Share()
  {
	 // Tab 0 shares the current function screen and tab 1 the today screen; other tabs share
	 // nothing.
	 if(mCurSel==0)
	 {
		 int s=mScrollFunc.GetCurrScreen();
	     int[] FuncList={s};
		 ShareImpl(FuncList);
	 }
	 else if(1==mCurSel)
	 {
		 String Name=ScreenShotToday(false);;
 		 if(Name!=null)
 		 {
 			CAutoApp.ShareTo(this,Name);
 		 }
	 }
  }
  
  String ScreenShotChild(int i,boolean notify)
  {
		// The whole RootView is captured, so the wanted child is snapped into view first and the
		// previous screen is restored after the shot; a null view name returns before that
		// restore.
		View v=mScrollFunc.getChildAt(i);
		int origidx=mScrollFunc.GetCurrScreen();
		mScrollFunc.snapToScreen(i);
		String ViewName=CFuncBase.GetViewName(i);
		if(ViewName==null)
		  return null;
		String Name="lorlelix_"+ViewName+".png";
		String FileName=CAutoApp.ScreenShot(RootView, Name,notify);
		mScrollFunc.snapToScreen(origidx);
		return FileName;
  }  
  
  String ScreenShotToday(boolean notify)
  {
		// Uses the same file name on every call.
		String ViewName="今日历程";
		String Name="lorlelix_"+ViewName+".png";
	   String FileName=CAutoApp.ScreenShot(RootView,Name,notify);
	   return FileName;
  }  
  
  public void ScreenShot()
  {
	 if(mCurSel==0)
	 {
		 ScreenShotChild(mScrollFunc.GetCurrScreen(),true);
	 }
	 else if(1==mCurSel)
	 {
		 ScreenShotToday(true);
	 }	  
  }
  
  
  public void ShareImpl(int[] FuncList)
  {
	  {
		 // Only the first element is used; an empty array throws ArrayIndexOutOfBoundsException.
		 String Name=ScreenShotChild(FuncList[0],false);
		 if(Name!=null)
		 {
		   CAutoApp.ShareTo(this,Name);
		 }			 
	  }
  } 
  
  public void OpenReport()
  {
	       Intent intent = new Intent();
  	       intent.setClass(this, CReportRPMTest.class);
  	       startActivity(intent);	
  }

  public void DelReport()
  {
		// Each report action targets the CFuncBase for the current function screen and does
		// nothing when there is none.
		CFuncBase FuncBase=CFuncBase.GetFuncByIdx(mScrollFunc.GetCurrScreen());
		if(FuncBase!=null)
		  FuncBase.DelCurrReport();
  } 
  
  public void ClearInvalidReport()
  {
		CFuncBase FuncBase=CFuncBase.GetFuncByIdx(mScrollFunc.GetCurrScreen());
		if(FuncBase!=null)
		  FuncBase.ClearInvalidReport();
  }  

  public void  ClearAllReport()
  {
		CFuncBase FuncBase=CFuncBase.GetFuncByIdx(mScrollFunc.GetCurrScreen());
		if(FuncBase!=null)
		  FuncBase.ClearAllReport();
  }  
  
  
 public void InitWebView(String URL,int id)
  {
		WebView webView=(WebView) findViewById(id);
		// The activity itself is the bridge, so these pages can call ClosePreview and
		// ShowRedPointTip.
		webView.addJavascriptInterface(this, "lorlelix");
		CAutoApp.InitWebView(URL,webView);
  } 
 
 @JavascriptInterface
 public void ClosePreview() 
 {
	 // Acts only in preview mode; the new instance reads the flag committed in onCreate and opens
	 // the main layout.
	 if(!IsNormalRunning)
	 {
		 finish();
	     Intent intent = new Intent(this,MainActivity.class);
	     startActivity(intent);
	 }
 }
 
 @JavascriptInterface
 public void ShowRedPointTip(String name,int flag) 
 {
	 RedTipTextView RTips=null;
	 // Only the two tab labels matching these names can show a tip, and any other name is ignored;
	 // the casts need those views to be RedTipTextView in the layout.
	 if("用车大全".equals(name))
	 	RTips=(RedTipTextView)HomePage;
	 else if("车友".equals(name))
	  	RTips=(RedTipTextView)BBSPage;
	 else
		return;
	 // a page's script calls this on a background thread
	 final RedTipTextView Tip=RTips;
	 runOnUiThread(new Runnable() {
		 public void run() {
			 // Flag 0 shows the tip, and any other value hides it.
			 if(flag==0)
				  Tip.setVisibility(View.VISIBLE);
			 else
				  Tip.setVisibility(RedTipTextView.RED_TIPS_INVISIBLE);
		 }
	 });
 }
 
}
