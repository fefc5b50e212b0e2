/*
 * Drives the app's chart screens from a static table of screen instances. `Initilize` binds each
 * screen to the Activity, and `DispResultCollector` then sends every result collector to the
 * current screen's wave, sensor and motion displays, its running-status icon and its drift and
 * braking beeps. Each screen also builds confirmation dialogs that delete or clear stored test
 * reports, and sets up its pie, bar and line charts. The chart setup attaches the gesture handling
 * inherited from CSeekBase. `Initilize` must run before `DispResultCollector`, and `Init` before
 * any chart setup, because both read `TheActivity`, `mTf` or `s_Activity`.
 */
package com.LorleLix.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.NorteTix.CAutoApp;
import com.NorteTix.CCalcResultCollector;
import com.NorteTix.CShortSoundPlayer;
import com.NorteTix.CStorageManager;
import com.NorteTix.TimeUtils;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.MathFunc;
import com.LorleLix.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.Date;

//图表共同的处理类
public abstract class CFuncBase extends CSeekBase {
	/**
	 * `DispStatusNew` only ever passes the first three values; starting at UNKNOW makes the very
	 * first status take the icon-switching branch.
	 */
	public static final int RUNNING_STATUS_INHAND = 0;
	public static final int RUNNING_STATUS_MOVING = 1;
	public static final int RUNNING_STATUS_NOTMOVING = 2;
	public static final int RUNNING_STATUS_UNKNOW = 3;

	/**
	 * Set by `Initilize` and read by `DispResultCollector`, so it stays null until `Initilize` has
	 * run.
	 */
	static Activity s_Activity = null;

	Activity TheActivity = null;
	View LineChartView = null;
	View PieChartView = null;
	/**
	 * Touch target found by id in `InitPieChart` or `InitBarChart`; a long press on it opens the
	 * report instead of returning to live data.
	 */
	View ViewForTouch = null;

	/**
	 * Loaded in `Init`; `InitBarChart` applies it to the legend and axes, so `Init` must come
	 * first or those get a null typeface.
	 */
	private Typeface mTf = null;

	public abstract Class<?> GetReportClass();

	public CFuncBase(int dispSeq) {
		super(dispSeq);
	}

	public int RunningStatus = RUNNING_STATUS_UNKNOW;
	/**
	 * Start of the current status, reset whenever the status changes, so the seconds shown are
	 * time spent in that status.
	 */
	long LastStatusTime = System.currentTimeMillis();
	/**
	 * Zero so the first braking beep is never held back by the 10 second throttle.
	 */
	long LastNotifyAccDetailTime = 0;
	long TipsTime = -1;

	public abstract TextView GetStatusSecondsTextView();

	public abstract ImageView GetImageStatusImageView();

	/**
	 * A repeated status only refreshes the elapsed text, e.g. 12,345 ms since the last change
	 * shows "12s". A new status swaps the icon and restarts the clock, and leaves the text as it
	 * was until the next call.
	 */
	void DispRunningStatus(int Status) {
		TextView StatusSeconds = GetStatusSecondsTextView();
		ImageView ImageStatus = GetImageStatusImageView();

		if (RunningStatus == Status) {
			// 相同状态显示持续秒数
			long Time = System.currentTimeMillis() - LastStatusTime;
			StatusSeconds.setText(Long.toString(Time / 1000) + "s");
		} else {
			switch (Status) {
			case RUNNING_STATUS_MOVING:
				ImageStatus.setImageResource(R.drawable.qichepao60);
				break;

			case RUNNING_STATUS_NOTMOVING:
				ImageStatus.setImageResource(R.drawable.fadongji60);
				break;

			// Covers RUNNING_STATUS_INHAND and any other value.
			default:
				ImageStatus.setImageResource(R.drawable.shouchi60);
			}
			RunningStatus = Status;
			LastStatusTime = System.currentTimeMillis();
		}
	}

	void Init(Activity inActivity) {
		TheActivity = inActivity;

		mTf = Typeface.createFromAsset(TheActivity.getAssets(),
				"OpenSans-Regular.ttf");
	}

	public abstract long DelCurrReportImpl(long TimeStamp);

	/**
	 * Deletion is offered only while a stored record is shown; a zero timestamp or live mode just
	 * raises an alert.
	 */
	public void DelCurrReport() {
		if (0 == mTimeStamp || !IsPlayingHistory) {
			CAutoApp.Alart("只能删除历史数据");
			return;
		}
		// Captured because `DispChart(+1)` below moves `mTimeStamp` to another record before the
		// delete runs. This keeps the confirmed delete on the record that was on screen when the
		// dialog opened.
		final long TimeStamp = mTimeStamp;

		AlertDialog.Builder theDialog = new AlertDialog.Builder(TheActivity);

		theDialog.setTitle("当前显示的是没用或受干扰的测试数据，需要删除吗？");
		theDialog.setIcon(android.R.drawable.ic_dialog_info);
		theDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog,
					int which) {
				// Moves the display off the record first, then deletes it. A result of zero or
				// less is reported as already deleted; otherwise the returned stamp is formatted
				// through `FormatTimeStamp`.
				DispChart(+1);
				long TimeStampDel = DelCurrReportImpl(TimeStamp);

				if (TimeStampDel <= 0) {
					CAutoApp.Alart("数据已经被删除");
				} else {
					CAutoApp.Alart(String.format("始自%s的历史数据已经被删除",
							FormatTimeStamp(TimeStampDel)));
				}
			}
		});
		theDialog.setNegativeButton("返回", null);
		theDialog.show();
	}

	/**
	 * Opens the screen's report activity with the shown record's timestamp as the "TimeStamp"
	 * extra. In live mode (`mTimeStamp` 0) nothing happens.
	 */
	@Override
	public void DispReport() {

		if (0 != mTimeStamp) {
			Intent intent = new Intent(TheActivity, GetReportClass());

			// 通过Bundle对象存储需要传递的数据
			Bundle b = new Bundle();
			b.putLong("TimeStamp", mTimeStamp);

			// 把bundle对象assign给Intent
			intent.putExtras(b);

			TheActivity.startActivity(intent);
		}

	}

	/**
	 * Shows a picker limited to 0..100 that does not wrap past either end. Both buttons only
	 * dismiss the dialog.
	 */
	public void showDatePickDialog() {
		final Dialog d = new Dialog(TheActivity);
		d.setTitle("NumberPicker");
		d.setContentView(R.layout.datepickdialog);
		Button b1 = (Button) d.findViewById(R.id.button1);
		Button b2 = (Button) d.findViewById(R.id.button2);
		final NumberPicker np = (NumberPicker) d.findViewById(R.id.numberPicker1);
		np.setMaxValue(100);
		np.setMinValue(0);
		np.setWrapSelectorWheel(false);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			}
		});
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}
	
	/**
	 * Only the pie or bar touch view opens a report; every other view, including the line chart,
	 * falls back to CSeekBase and returns to live data.
	 */
	@Override
	public void OnLongPress(View v) {
		if (v == ViewForTouch) {
			DispReport();
		} else {
			super.OnLongPress(v);
		}
	}

	/**
	 * Package-private and not final, so a subclass can point clearing at a different store.
	 */
	void ClearInvalidReportImpl (long TimeStamp){
		CStorageManager.Instance().ClearInvalidRPMTestReport(TimeStamp);
	}
	
	void ClearAllReportImpl (long TimeStamp){
		CStorageManager.Instance().ClearAllTestReport(TimeStamp);
	}
	
	/**
	 * The title names today or the record's day. On confirm, `mTimeStamp` is read when the button
	 * is pressed, not when the dialog opened, and the chart then steps back one record.
	 */
	public void ClearInvalidReport() {
		AlertDialog.Builder theDialog = new AlertDialog.Builder(TheActivity);

		if (TimeUtils.isToday(new Date(mTimeStamp))) {
			theDialog.setTitle("清除今天所有标记为可能被干扰的测试数据吗？");
		} else {
			theDialog.setTitle(String.format("清除%s所有标记为可能被干扰的测试数据吗？", TimeUtils.format("yyyy-MM-dd", new Date(mTimeStamp))));
		}
		
		theDialog.setIcon(android.R.drawable.ic_dialog_info);
		theDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						ClearInvalidReportImpl(mTimeStamp);
						
						DispChart(-1);
					}
				});
		theDialog.setNegativeButton("返回", null);
		theDialog.show();
	}
	
	/**
	 * Same flow as `ClearInvalidReport`, but it clears every test report for the shown record's
	 * day.
	 */
	public void ClearAllReport() {
		AlertDialog.Builder theDialog = new AlertDialog.Builder(TheActivity);

		if (TimeUtils.isToday(new Date(mTimeStamp))) {
			theDialog.setTitle("清除今天所有的测试数据吗？");
		} else {
			theDialog.setTitle(String.format("清除%s所有的测试数据吗？", TimeUtils.format("yyyy-MM-dd", new Date(mTimeStamp))));
		}
		
		theDialog.setIcon(android.R.drawable.ic_dialog_info);
		theDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,
							int which) {
						ClearAllReportImpl(mTimeStamp);
						
						DispChart(-1);
					}
				});
		theDialog.setNegativeButton("返回", null);
		theDialog.show();
	}

	/**
	 * Touch is turned off on the pie itself. Gestures go to a separate view looked up by id, and
	 * if that id is not found the chart gets no gestures at all.
	 */
	final void InitPieChart(PieChart theChart, int id) {
		PieChartView = theChart;

		
		theChart.setHoleColor(Color.rgb(235, 235, 235));

		theChart.setCenterTextTypeface(Typeface.createFromAsset(
				TheActivity.getAssets(), "OpenSans-Light.ttf"));
		theChart.setHoleRadius(95f);

		theChart.setDescription("");
		
		
		theChart.setDrawCenterText(false);
		theChart.setDrawHoleEnabled(false);
		theChart.setRotationAngle(0);
		theChart.setRotationEnabled(false);
		theChart.setUsePercentValues(false);
		theChart.setDrawSliceText(false);

		theChart.setNoDataText("暂无最新数据");
		theChart.disableScroll();
		
		theChart.setTouchEnabled(false);
		
		ViewForTouch = TheActivity.findViewById(id);
		if (ViewForTouch != null) {
			ViewSetOnTouchListener(ViewForTouch);
		}
	}

	/**
	 * FormatString is applied to every y-axis label, e.g. "%.1f" turns 3.14159 into "3.1", using
	 * the default locale of String.format.
	 */
	final void InitBarChart(BarChart theChart, int id, final String FormatString) {
		theChart.setDescription(null);
		theChart.setDescriptionTypeface(null);
		theChart.setMarkerView(null);
		theChart.disableScroll();
		theChart.setTouchEnabled(false);
		
		// scaling/dragging
		theChart.setPinchZoom(false);

		theChart.setDrawBarShadow(false);
		theChart.setDrawGridBackground(true);
		theChart.setDrawValuesForWholeStack(true);
		
		theChart.disableScroll();

		Legend l = theChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);

		l.setTypeface(mTf);

		XAxis xl = theChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setTypeface(mTf);

		YAxis yl = theChart.getAxisLeft();
		YAxis yr = theChart.getAxisRight();
		yr.setEnabled(false);

		ValueFormatter vf = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.format(FormatString, value);
			}
		};

		yl.setTypeface(mTf);
		yr.setTypeface(mTf);

		yl.setValueFormatter(vf);
		yr.setValueFormatter(vf);

		yl.disableGridDashedLine();
		yr.disableGridDashedLine();

		
		theChart.setDescription("");
		theChart.setNoDataText("暂无最新数据");
		theChart.disableScroll();
		theChart.setTouchEnabled(false);
		
		ViewForTouch = TheActivity.findViewById(id);
		if (ViewForTouch != null) {
			ViewSetOnTouchListener(ViewForTouch);
		}
		
	}

	/**
	 * Unlike the pie and bar setups, gestures attach to the chart itself and `ViewForTouch` is
	 * left alone. A long press here therefore goes back to live data rather than opening a report.
	 */
	final void InitLineChart(LineChart theChart) {
		
		LineChartView = theChart;

		Typeface tf = Typeface.createFromAsset(TheActivity.getAssets(),
				"OpenSans-Regular.ttf");

		theChart.setNoDataText("暂无最新数据");

		// description text
		theChart.setDescription("");
		theChart.disableScroll();

		// Scaling/dragging
		theChart.setDrawGridBackground(false);
		theChart.setPinchZoom(false);

		XAxis xl = theChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setTypeface(tf);

		YAxis yl = theChart.getAxisLeft();
		yl.setTypeface(tf);
		// Five labels from zero, each rounded to a whole number, e.g. 12.6 shows as "13".
		yl.setLabelCount(5);
		yl.setStartAtZero(true);

		ValueFormatter vf = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.format("%.0f", value);
			}
		};
		yl.setValueFormatter(vf);

		theChart.getAxisRight().setEnabled(false);
		
		ViewSetOnTouchListener(theChart);
	}

	/**
	 * Starts a LineData with the x labels and one styled set; extra series are added with
	 * `LineDataAddSet`, which uses the same styling.
	 */
	final LineData NewLineData(ArrayList<String> X, ArrayList<Entry> Y,
			String Name, int theColor) {
		// DataSet X,Y
		LineDataSet set = new LineDataSet(Y, Name);
		set.setColor(theColor);
		set.setCircleColor(theColor);
		set.setLineWidth(2f);
		set.setCircleSize(2.5f);
		set.setFillAlpha(65);
		set.setFillColor(theColor);
		set.setHighLightColor(theColor);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set);

		return new LineData(X, dataSets);
	}

	final void LineDataAddSet(LineData data, ArrayList<Entry> Y,
			String Name, int theColor) {
		// DataSet X,Y
		LineDataSet set = new LineDataSet(Y, Name);
		set.setColor(theColor);
		set.setCircleColor(theColor);
		set.setLineWidth(2f);
		set.setCircleSize(2.5f);
		set.setFillAlpha(65);
		set.setFillColor(theColor);
		set.setHighLightColor(theColor);

		// Value labels and the typeface are set on the whole LineData, so they also apply to the
		// set made by `NewLineData`.
		data.addDataSet(set);

		data.setDrawValues(false);

		Typeface tf = Typeface.createFromAsset(TheActivity.getAssets(),
				"OpenSans-Regular.ttf");
		data.setValueTypeface(tf);
	}

	/**
	 * These dispatchers index `FuncBaseList` without a null check, so callers must skip the empty
	 * slot; `DispResultCollector` does so.
	 */
	static void DispFuncWav(CCalcResultCollector Collector, int CurrScreen) {
		FuncBaseList[CurrScreen].DispWav(Collector);
	}

	static void DispFuncSensor(CCalcResultCollector Collector, int CurrScreen) {
		FuncBaseList[CurrScreen].DispSensor(Collector);
	}
	
	static void DispFuncMotion(CCalcResultCollector Collector, int CurrScreen) {
		FuncBaseList[CurrScreen].DispMotion(Collector);
	}
	
	

	abstract void DispWav(CCalcResultCollector Collector);

	abstract void DispSensor(CCalcResultCollector Collector);
	
	abstract void DispMotion(CCalcResultCollector Collector);

	// 最后一个位置为空
	static CFuncBase[] FuncBaseList = new CFuncBase[] {
			new CFunc01View(), new CFunc02View(), new CFunc03View(),
			new CFunc04View(),
			new CFunc06View(), null };

	/**
	 * Null slots are skipped. `s_Activity` is set only after every screen has its Activity.
	 */
	static void Initilize(Activity inActivity) {
		for (int i = 0; i < FuncBaseList.length; i++) {
			if (FuncBaseList[i] != null) {
				FuncBaseList[i].Init(inActivity);
			}
		}

		s_Activity = inActivity;
	}

	/**
	 * Returns "" for the empty slot, while an index outside the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String GetViewName(int Idx) {
		CFuncBase FuncBase = GetFuncByIdx(Idx);

		if (FuncBase == null) {
			return "";
		} else {
			return FuncBase.GetViewName();
		}
	}

	public abstract String GetViewName();

	static CFuncBase GetFuncByIdx(int Idx) {
		return FuncBaseList[Idx];
	}

	public static void DispResultCollector(CCalcResultCollector Collector,
			int CurrScreen) {
		// Skips all updates and beeps while the window lacks focus, for example when a dialog is
		// showing over it.
		if (!s_Activity.hasWindowFocus()) {
			return;
		}

		CFuncBase FuncBase = FuncBaseList[CurrScreen];
		if (FuncBase != null) {
			DispFuncWav(Collector, CurrScreen);

			DispFuncSensor(Collector, CurrScreen);
			DispFuncMotion(Collector, CurrScreen);
			FuncBase.DispStatusNew(Collector);

			// 发生漂移时蜂鸣
			FuncBase.SoundNotifyDrift(Collector, CurrScreen != 4 && CurrScreen != 3);

			// 发出制动报告时蜂鸣
			FuncBase.SoundNotifyAccDetail(Collector, CurrScreen != 4);
		}
	}

	/**
	 * Picks the beep level as `DriftageIndex / 2 - 1`, e.g. 7 gives 2. With OnlyWarning, indexes
	 * below 6 return early, so the lowest level played is 2. Otherwise a negative level becomes
	 * level 0 when DriftageBeep is set, and is silent when it is not.
	 */
	public void SoundNotifyDrift(CCalcResultCollector Collector, boolean OnlyWarning) {
		CCalcResultMotion ResultMotion = Collector.ResultMotion;

		if (OnlyWarning && ResultMotion.DriftageIndex < 6) {
			return;
		}

		int Num = (int) (ResultMotion.DriftageIndex / 2) - 1;
		if (Num < 0 && ResultMotion.DriftageBeep) {
			Num = 0;
		}

		if (Num >= 0) {
			CShortSoundPlayer.Instance().PlayBeep(Num);
		}

	}
	
	/**
	 * Uses the largest AccDetail value. At 10 or less it is silent; from above 10 up to below 45
	 * it plays the short brake sound, but only when OnlyWarning is false; at 45 or more it plays
	 * the long one. E.g. 30 on screen 4 gives the short sound.
	 */
	public void SoundNotifyAccDetail(CCalcResultCollector Collector, boolean OnlyWarning) {
		CCalcResultMotion ResultMotion = Collector.ResultMotion;
		double Acc = ResultMotion.AccDetail[MathFunc.FindMax(ResultMotion.AccDetail)];
		
		if (Acc <= 10 || (OnlyWarning && Acc < 45)) {
			return;
		}
		
		// The 10 second throttle is checked only after the thresholds, so quiet samples never
		// restart the wait.
		long Now = System.currentTimeMillis();
		if (Now - LastNotifyAccDetailTime < 10000) {
			return;
		}
		
		LastNotifyAccDetailTime = Now;
		
		if (Acc < 45) {
			CShortSoundPlayer.Instance().PlayBrakeShort();
		} else {
			CShortSoundPlayer.Instance().PlayBrake();
		}

	}

	/**
	 * Being held in hand takes precedence over moving.
	 */
	void DispStatusNew(CCalcResultCollector Collector) {
		long Now = System.currentTimeMillis();

		if (Collector.InHand) {
			DispRunningStatus(RUNNING_STATUS_INHAND);
		} else if (Collector.IsMoving) {
			DispRunningStatus(RUNNING_STATUS_MOVING);
		} else {
			DispRunningStatus(RUNNING_STATUS_NOTMOVING);
		}
	}
}
