/*
 * Shows a popup menu with two report actions, share and screenshot. The constructor inflates
 * popmenu_report into a focusable popup with a transparent background. Its width is half the
 * display width plus 50 pixels. Both item views share one click listener, which forwards the tap
 * to the owner's IOnMenuItemClick and then closes the popup. A touch listener on the content view
 * also closes it when a finger is lifted above the pop_layout_report panel.
 */
package com.LorleLix.Main;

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

public class ReportPopupMenu extends PopupWindow{
	/**
	 * Callbacks the owner receives from the two menu items; the popup closes itself after either
	 * call, so implementations need not dismiss it.
	 */
	public interface IOnMenuItemClick
	{
		void Share();
		void ScreenShot();		
	}
	
	private View mMenuView;
	@SuppressWarnings("deprecation")
	public ReportPopupMenu(Activity context, IOnMenuItemClick MenuListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popmenu_report, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// w sets the popup width as w / 2 + 50 below; e.g. a 1080-pixel-wide display gives a
		// 590-pixel popup.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(w / 2 + 50);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setAnimationStyle(R.style.mystyle);// 设置动画
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 实例化一个ColorDrawable颜色为全透明
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		View.OnClickListener TmpListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ReportShareTo:
					MenuListener.Share();
					break;
				case R.id.ReportScreenShot:
					MenuListener.ScreenShot();
					break;
				default:
					break;
				}
				// Runs after every click, including ids the switch does not handle, so a tap on
				// either item always closes the menu.
				dismiss();
			}
		};
		mMenuView.findViewById(R.id.ReportShareTo).setOnClickListener(TmpListener);
		mMenuView.findViewById(R.id.ReportScreenShot).setOnClickListener(
				TmpListener);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// The panel's top edge is compared with the touch's y position; a release above
				// that edge counts as a tap outside the menu and closes it.
				int top = mMenuView.findViewById(R.id.pop_layout_report)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including those that do
				// not close the popup.
				return true;
			}
		});

	}

}
