/*
 * Shows an HTML help page inside a dialog that fills the screen width and the height below the
 * status bar. The numeric ShowDialog turns a page number into a bundled asset URL and passes it to
 * the string form. That form builds a new dialog, sizes it, has CAutoApp set up its WebView and
 * wires the back button. Pressing back dismisses the dialog and clears the field.
 */
package com.LorleLix.Common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.NorteTix.CAutoApp;
import com.LorleLix.R;

public class CHelpDialog implements View.OnClickListener {
	Activity     MyActivity = null;     
 	
	public CHelpDialog(Activity theActivity) {
		super();
		MyActivity = theActivity;
	}
	
	Dialog dialog = null;
	WebView webView = null;
    private void setParams(WindowManager.LayoutParams lay){    	
    	DisplayMetrics dm = new DisplayMetrics();
    	MyActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
 	  
    	Rect rect= new Rect(); 
    	View view = MyActivity.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        // statusBarHeight是上面所求的状态栏的高度
        int statusBarHeight = rect.top;        
        // The visible frame's top equals the status bar height, so a 1920-pixel screen with its
        // frame starting at 72 gives a dialog height of 1848.
        lay.height = dm.heightPixels - statusBarHeight;
    	lay.width = dm.widthPixels;
    }
    
	public void ShowDialog(int Id) {		
		String StrURL = String.format("file:///android_asset/help/page%d.html", Id);
		ShowDialog(StrURL);		
	}
	
	public void ShowDialog(String URL) {
		dialog = new Dialog(MyActivity, R.style.HelpDialog);
		dialog.setContentView(R.layout.help_view);
		
		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
    	// setParams writes the size straight into the window's attribute object before the dialog
    	// is shown.
    	setParams(lay);
       	
		webView=(WebView)dialog.findViewById(R.id.webViewHelp);
		CAutoApp.InitWebView(URL, webView);
		dialog.show();
		dialog.getWindow().setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN    );		
		
		View btn_back = dialog.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back : 
				back_to_main(v); 
				break ;
		}
	}
    
	public void back_to_main(View v) {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field lets a repeated back_to_main call do nothing.
			dialog = null;
		}
	}	
}
