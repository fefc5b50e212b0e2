/*
 * A transparent, focusable popup menu inflated from a layout, half the screen width plus 50 pixels
 * wide and as tall as its content. Each of the six item views shares one wrapper listener. The
 * wrapper passes the click to the caller's listener and then closes the menu. A touch released
 * above the pop_layout2 panel also closes it.
 */
package com.LorleLix.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.LorleLix.R;

public class MainPopupMenu extends PopupWindow {
	private View mMenuView;	 
	public MainPopupMenu(Activity context, View.OnClickListener itemsOnClick) {
		 super(context);
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 mMenuView = inflater.inflate(R.layout.popmenu_main, null);
	
		 int w = context.getWindowManager().getDefaultDisplay().getWidth();

		 this.setContentView(mMenuView);		 
	     // For example, a 1080-pixel-wide display gives a width of 590.
	     this.setWidth(w/2 + 50);
	     this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	     this.setFocusable(true);
	     this.setAnimationStyle(R.style.mystyle);
	     ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);	    
	     this.setBackgroundDrawable(dw);
	    
	     
	     View.OnClickListener  TmpListener= new View.OnClickListener() {
			    public void onClick(View v) {
			    	// The caller's handler runs first and dismissal comes after, so the handler
			    	// still sees the menu open.
			    	itemsOnClick.onClick(v);
					dismiss();
			    }
	     };
 
	     mMenuView.findViewById(R.id.ShareTo).setOnClickListener(TmpListener);	     
	     mMenuView.findViewById(R.id.ScreenShot).setOnClickListener(TmpListener);	     
	     mMenuView.findViewById(R.id.DelReport).setOnClickListener(TmpListener);	     
	     mMenuView.findViewById(R.id.ClearInvalidReport).setOnClickListener(TmpListener);	     
	     mMenuView.findViewById(R.id.ClearAllReport).setOnClickListener(TmpListener);	
	     mMenuView.findViewById(R.id.MenuHelp).setOnClickListener(TmpListener);
	      
	     mMenuView.setOnTouchListener(new View.OnTouchListener() {
		    public boolean onTouch(View v, MotionEvent event) {
			    // getTop and event.getY are both measured from the top of mMenuView. A y smaller
			    // than the panel's top therefore means the touch landed in the space above the
			    // items.
			    int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
			    int y=(int) event.getY();
			    if(event.getAction()==MotionEvent.ACTION_UP&&y<height){
			    	dismiss();
			    }				    	
			    // Every touch on the background is consumed, whether or not it closes the menu.
			    return true;
			}
	     });
	 }
	}
