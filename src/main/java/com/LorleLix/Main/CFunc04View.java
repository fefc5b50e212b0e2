/*
 * Drives a panel that shows a live drift index value, a GPS speed readout and two line charts
 * built from stored motion test reports. DispMotion is the per-update entry point: it writes the
 * index and speed text, falls back to DispGPSStatus when the speed is negative, and then calls
 * DispChart(0). DispChartTimeStamp finds a report by timestamp and direction and plots its drift
 * and speed series on Chart2. It marks the view as showing history or the latest report, then
 * rebuilds SeekBase2, which pages Chart1 through that same report one clip at a time.
 */
package com.LorleLix.Main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NorteTix.CAutoApp;
import com.NorteTix.CCalcResultCollector;
import com.NorteTix.CMotionTestReport;
import com.NorteTix.CStorageManager;
import com.PrisaTro.CCalcResultMotion;
import com.Proto1Che8.Proto1Che8;
import com.LorleLix.R;
import com.LorleLix.Report.CReportDriftageIndex;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

public class CFunc04View extends CFuncBase {

	TextView DriftageIndex04 = null;
	TextView GPSSpeed04 = null;
    LineChart Chart1 = null;
    LineChart Chart2 = null;
	View LayoutGPSSpeed = null;
	/**
	 * Set to true by DispMotion once a non-negative speed arrives; nothing here sets it back to
	 * false.
	 */
	boolean IsGPSEnabled = false;
    /**
     * Tied to one report; ResetSeekBase2 replaces it each time DispChartTimeStamp loads a
     * different report.
     */
    CSeekBase2 SeekBase2 = null;
	ImageView ImageStatus = null;
	TextView	StatusSeconds = null;
	
	public CFunc04View(){
		super(1);
	}
	long GetTestTimeStamp(){
		return mTimeStamp;
	}
	@Override
	public String GetViewName(){
		return "车漂检测";
	}
    /**
     * Closes the previous helper before replacing it, so only one helper is attached to Chart1,
     * then draws the first clip through DispChart(0).
     */
    void ResetSeekBase2(Proto1Che8.TMotionTestReport MotionTestReport){
        if (SeekBase2 != null) {
            SeekBase2.Close();
        }
        SeekBase2 = new CSeekBase2(MotionTestReport);
        SeekBase2.ViewSetOnTouchListener(Chart1);
        SeekBase2.DispChart(0);
    }
	@Override
	public void Init(Activity TheActivity){
		this.TheActivity = TheActivity;
		LinearLayout LayoutFunc = (LinearLayout) TheActivity.findViewById(R.id.LayoutFunc04);
		GPSSpeed04 = (TextView) LayoutFunc.findViewById(R.id.GPSSpeed04);
		DriftageIndex04 = (TextView) LayoutFunc.findViewById(R.id.DriftageIndex04);
		LayoutGPSSpeed = TheActivity.findViewById(R.id.LayoutGPSSpeed);
        Chart1 = (LineChart)LayoutFunc.findViewById(R.id.LineChartGPSSpeed04);
        Chart2 = (LineChart)LayoutFunc.findViewById(R.id.lineChartDriftageIndex04);
		ImageStatus = (ImageView) LayoutFunc.findViewById(R.id.RunningStatus);
		StatusSeconds = (TextView) LayoutFunc.findViewById(R.id.StatusSeconds);


		InitLineChart(Chart2);
        // Chart2 shows this text until DispChartTimeStamp gives it data.
        Chart2.setNoDataText("10秒峰值图");
        InitLineChart(Chart1);

        // Axis labels drop decimals with half-up rounding, so 12.6 is shown as "13".
        ValueFormatter vf = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format("%.0f", value);
            }
        };
        Chart1.getAxisLeft().setValueFormatter(vf);
        Chart2.getAxisLeft().setValueFormatter(vf);
    }
	/**
	 * Shown when no speed is available, and again one second after the location settings screen is
	 * opened. If GPS is on but there is no reading, the text is plain and not clickable; if GPS is
	 * off, the text is underlined and the speed area opens the settings. The smaller size of 24
	 * marks these states, while DispMotion uses 48 for a real speed.
	 */
	void DispGPSStatus() {
		// Set Speed
		GPSSpeed04.setTextSize(24);
		if (CAutoApp.IsGpsEnabled())
		{
			GPSSpeed04.setText("无信号");
			// Read-modify-write on the paint flags removes only the underline bit and keeps
			// anti-aliasing and any other flags intact.
			int flag = GPSSpeed04.getPaint().getFlags();
			flag &= ~Paint.UNDERLINE_TEXT_FLAG;
			GPSSpeed04.getPaint().setFlags(flag);
			GPSSpeed04.getPaint().setAntiAlias(true);
			LayoutGPSSpeed.setOnClickListener(null);
		} else {
			GPSSpeed04.setText("未开启");
			int flag = GPSSpeed04.getPaint().getFlags();
			flag |= Paint.UNDERLINE_TEXT_FLAG;
			GPSSpeed04.getPaint().setFlags(flag);
			GPSSpeed04.getPaint().setAntiAlias(true);


			LayoutGPSSpeed.setOnClickListener(ocl);
		}
		GPSSpeed04.invalidate();
	}
	@Override
	void DispMotion(CCalcResultCollector Collector) {
		CCalcResultMotion Result = Collector.ResultMotion;
		DriftageIndex04.setText(String.format("%.1f", Result.DriftageIndex));
		// A negative speed means no reading is available, so the status text replaces the number.
		if (Collector.GetGPSSpeed() < 0) {
			DispGPSStatus();
		} else {
			GPSSpeed04.setText(String.format("%d", Collector.GetGPSSpeed()));
			GPSSpeed04.setTextSize(48);
			// Removes any settings-opening click handler left over from a GPS-off state.
			LayoutGPSSpeed.setOnClickListener(null);
			IsGPSEnabled = true;
		}
		
		DriftageIndex04.refreshDrawableState();
		GPSSpeed04.invalidate();
		DriftageIndex04.invalidate();

        CMotionTestReport Report = Collector.MotionTestReport;
		// The report is not used here; DispCharts always redraws through DispChart(0).
		DispCharts(Report);
	}
	@Override
	void DispWav(CCalcResultCollector Collector) {
    }
    @Override
    void DispSensor(CCalcResultCollector Collector) {
    }
    /**
     * Opens the system location settings, then calls DispGPSStatus again after 1000 ms on a
     * Handler bound to the clicking thread, so the label can change from "off" to "no signal".
     */
    View.OnClickListener ocl = new View.OnClickListener()  {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
			TheActivity.startActivityForResult(intent, 0);
			new Handler().postDelayed(new Runnable() {
			    public void run() {
			        DispGPSStatus();
			    }
			}, 1000);
		}};
	public ImageView GetImageStatusImageView(){
		return ImageStatus;
	}
	public TextView GetStatusSecondsTextView(){
		return StatusSeconds;
	}

    /**
     * Returns the removed report's timestamp, or -1 when storage has no report at that timestamp.
     */
    public long DelCurrReportImpl(long TimeStamp) {
        Proto1Che8.TMotionTestReport MotionTestReport = CStorageManager.Instance().RemoveMotionTestReportTimeStamp(TimeStamp);
        return (MotionTestReport == null) ? (-1) : MotionTestReport.getTimeStamp();
    }

    /**
     * Returns -1 when no report is found; otherwise it returns the report's own timestamp, while
     * the label shows the last timestamp returned by CollectData.Loop.
     */
    public long DispChartTimeStamp(long TimeStamp, int Next) {
        Proto1Che8.TMotionTestReport MotionTestReport = CStorageManager.Instance().SeekMotionTestReportTimeStamp(TimeStamp, Next);

        if (MotionTestReport == null) {
            return -1;
        }
        String InfoMsg;
        CCollectData CollectData = new CCollectData();
        long LastTimeStamp = CollectData.Loop(MotionTestReport);
        // A report counts as history when its timestamp differs from the report storage marks as
        // current; the history flag set here is kept by the base class.
        if (MotionTestReport.getTimeStamp() != CStorageManager.Instance().GetMotionTestReportNow().getTimeStamp()){
            InfoMsg = "历史数据:";
            InfoMsg += FormatTimeStamp(LastTimeStamp);
            SetPlayingHistory(true);
        }
        else
        {
            InfoMsg = "最新数据:";
            InfoMsg += FormatTimeStamp(LastTimeStamp);
            SetPlayingHistory(false);
        }

        LineData DataArray = NewLineData(CollectData.xVals, CollectData.DriftageIndexL, "车漂指数x10", Color.RED);
        LineDataAddSet(DataArray, CollectData.GPSSpeedL, "GPS测速   10秒峰值图        " + InfoMsg, ColorTemplate.getHoloBlue());
        Chart2.setData(DataArray);
        Chart2.invalidate();

        // Runs after Chart2 is filled so that Chart1 pages through the same report now shown on
        // Chart2.
        ResetSeekBase2(MotionTestReport);

        return MotionTestReport.getTimeStamp();
    }

    public Class<?> GetReportClass() {
        return CReportDriftageIndex.class;
    }

    void DispCharts(CMotionTestReport Report) {
        DispChart(0);
    }

    /**
     * Pages Chart1 through the report it was built with, one clip at a time, starting from clip
     * index 0.
     */
    class CSeekBase2 extends CSeekBase {
    	CSeekBase2(Proto1Che8.TMotionTestReport MotionTestReport){
    		super(2);
    		this.MotionTestReport = MotionTestReport;
    	}
        Proto1Che8.TMotionTestReport MotionTestReport = null;
        public long DispChartTimeStamp(long Idx, int Next) {
            CCollectData CollectData = new CCollectData();
            // Moves by subtracting Next and clamps below at 0: Idx 3 with Next 1 gives 2, and Idx
            // 0 with Next 1 gives 0. There is no upper clamp; a negative result from Loop1 leaves
            // Idx unchanged.
            int PrevIdx = (int) Idx - Next;
            if (PrevIdx < 0) {
                PrevIdx = 0;
            }
			long TimeStamp = CollectData.Loop1(MotionTestReport, PrevIdx);
			if (TimeStamp >= 0) {
            	// Rounded-up division by 60: a TotalNum of 130 gives (130+59)/60 = 3 clips. The
            	// label counts down, so PrevIdx 0 shows "3/3".
            	int ClipNum = (CollectData.TotalNum + 60 - 1)/60;
            	String InfoMsg = String.format("%s(%d/%d)", FormatTimeStamp(TimeStamp),  ClipNum - PrevIdx, ClipNum);
                LineData DataArray = NewLineData(CollectData.xVals, CollectData.DriftageIndexL, "车漂指数x10", Color.RED);
    	        LineDataAddSet(DataArray, CollectData.GPSSpeedL, "GPS测速          " + InfoMsg, ColorTemplate.getHoloBlue());
                Chart1.disableScroll();
                Chart1.setData(DataArray);
                Chart1.invalidate();

				// The index advances only when a clip was loaded; otherwise the caller gets back
				// the index it passed in.
				Idx = PrevIdx;
			}
            return Idx;
        }
        public void DispReport() {
        }
		public void OnLongPress(View v) {
		}
    }
}
