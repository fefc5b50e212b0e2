/*
 * Drives a panel for jerk and braking: a live peak-acceleration number, a GPS speed readout and
 * two line charts built from stored motion test reports. DispMotion takes the largest-magnitude
 * value of AccDetail for the text, shows the speed or a GPS status, then calls DispChart(0).
 * DispChartTimeStamp loads a report by timestamp and direction onto Chart2 and records whether it
 * is history. It then rebuilds SeekBase2, which fills Chart1 with detail from history or from the
 * current report depending on that flag. SetRange gives both charts the same fixed ±20 axis
 * whenever their data fits inside it.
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
import com.PrisaTro.MathFunc;
import com.Proto1Che8.Proto1Che8;
import com.LorleLix.R;
import com.LorleLix.Report.CReportAccDetail;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

public class CFunc06View extends CFuncBase {

	TextView AccSetBack06 = null;
	TextView GPSSpeed06 = null;
	LineChart Chart1 = null;
	LineChart Chart2 = null;
	View LayoutGPSSpeed = null;
	boolean IsGPSEnabled = false;
	/**
	 * Together with YRangeMin, this sets the fixed left-axis window that SetRange uses when all
	 * data lies strictly inside it.
	 */
	float YRangeMax = 20f;
	float YRangeMin = -20f;
	CSeekBase2 SeekBase2 = null;
	ImageView ImageStatus = null;
	TextView	StatusSeconds = null;


	
	/**
	 * Lets CSeekBase2 read the history flag set by DispChartTimeStamp, so it knows which loader to
	 * use.
	 */
	boolean getIsPlayingHistory(){
		return IsPlayingHistory;
	}
	
	public CFunc06View(){
		super(1);
	}
	@Override
	public String GetViewName(){
		return "顿挫刹车检测";
	}
	/**
	 * Uses only the data's bounds, so it can run before setData. If YMax 15 and YMin -8, the axis
	 * is pinned to -20..20. If YMax equals 20, the strict comparison fails and both bounds return
	 * to automatic. Both cases use 5 labels.
	 */
	void SetRange(LineChart theChart, LineData DataArray){
		float YMax = DataArray.getYMax();
		float YMin = DataArray.getYMin();
		if (YMax < YRangeMax && YMin > YRangeMin){
			theChart.getAxisLeft().setStartAtZero(false);
			theChart.getAxisLeft().setAxisMinValue(YRangeMin);
			theChart.getAxisLeft().setAxisMaxValue(YRangeMax);
		} else {
			theChart.getAxisLeft().resetAxisMinValue();
			theChart.getAxisLeft().resetAxisMaxValue();
			theChart.getAxisLeft().setStartAtZero(false);
		}
		theChart.getAxisLeft().setLabelCount(5);
	}
    /**
     * Closes any previous helper, then attaches the new one to Chart1 and draws its first page
     * through DispChart(0).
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
		LinearLayout LayoutFunc = (LinearLayout) TheActivity.findViewById(R.id.LayoutFunc06);
		AccSetBack06 = (TextView) LayoutFunc.findViewById(R.id.AccSetBack06);
		GPSSpeed06 = (TextView) LayoutFunc.findViewById(R.id.GPSSpeed06);
		LayoutGPSSpeed = LayoutFunc.findViewById(R.id.LayoutGPSSpeed);
        Chart1 = (LineChart)LayoutFunc.findViewById(R.id.LineChart0601);
        Chart2 = (LineChart)LayoutFunc.findViewById(R.id.lineChart0602);
		ImageStatus = (ImageView) LayoutFunc.findViewById(R.id.RunningStatus);
		StatusSeconds = (TextView) LayoutFunc.findViewById(R.id.StatusSeconds);

		InitLineChart(Chart2);
        Chart2.setNoDataText("10秒峰值图");
        InitLineChart(Chart1);

		// Drops decimals from axis labels with half-up rounding, so -7.5 is shown as "-8".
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
	 * If GPS is on but there is no speed, the label reads as no signal and is not clickable. If
	 * GPS is off, the label is underlined and clicking it opens the location settings through ocl.
	 */
	void DispGPSStatus() {
		// Set Speed
		GPSSpeed06.setTextSize(24);
		if (CAutoApp.IsGpsEnabled())
		{
			GPSSpeed06.setText("无信号");
			int flag = GPSSpeed06.getPaint().getFlags();
			// Clears only the underline bit and leaves the other paint flags as they were.
			flag &= ~Paint.UNDERLINE_TEXT_FLAG;
			GPSSpeed06.getPaint().setFlags(flag);
			GPSSpeed06.getPaint().setAntiAlias(true);
			LayoutGPSSpeed.setOnClickListener(null);
		}
		else
		{
			GPSSpeed06.setText("未开启");
			int flag = GPSSpeed06.getPaint().getFlags();
			flag |= Paint.UNDERLINE_TEXT_FLAG;
			GPSSpeed06.getPaint().setFlags(flag);
			GPSSpeed06.getPaint().setAntiAlias(true);
			LayoutGPSSpeed.setOnClickListener(ocl);
		}
		GPSSpeed06.invalidate();
	}
	
	@Override
	void DispMotion(CCalcResultCollector Collector) {
		CCalcResultMotion Result = Collector.ResultMotion;
		// With max 3.2 and min -7.6, the larger magnitude is 7.6; adding 0.5 and truncating gives
		// 8. Truncation rounds correctly here because Acc is never negative after abs.
		double Acc = Result.AccDetail[MathFunc.FindMax(Result.AccDetail)];
		double AccMin = Result.AccDetail[MathFunc.FindMin(Result.AccDetail)];
		// Largest magnitude of either sign
		Acc = Math.max(Math.abs(Acc), Math.abs(AccMin));
		AccSetBack06.setText(Integer.toString((int)(0.5 + Acc)));
		
		// A negative speed from the collector means no reading is available.
		if (Collector.GetGPSSpeed() < 0) {
			DispGPSStatus();
		} else {
			GPSSpeed06.setText(String.format("%d", Collector.GetGPSSpeed()));
			GPSSpeed06.setTextSize(48);
			LayoutGPSSpeed.setOnClickListener(null);
			IsGPSEnabled = true;
		}
		
		GPSSpeed06.refreshDrawableState();
		GPSSpeed06.invalidate();
		AccSetBack06.invalidate();


		//预览图
        CMotionTestReport Report = Collector.MotionTestReport;
        // The report is ignored; redrawing always goes through DispChart(0).
        DispCharts(Report);
	}

	@Override
	void DispWav(CCalcResultCollector Collector) {
	}

    @Override
    void DispSensor(CCalcResultCollector Collector) {
    }

    /**
     * Opens the location settings and re-runs DispGPSStatus 1000 ms later on a Handler created on
     * the clicking thread.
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
     * Returns the removed report's timestamp, or -1 when nothing was stored at that timestamp.
     */
    public long DelCurrReportImpl(long TimeStamp) {
        Proto1Che8.TMotionTestReport MotionTestReport = CStorageManager.Instance().RemoveMotionTestReportTimeStamp(TimeStamp);
        return (MotionTestReport == null) ? (-1) : MotionTestReport.getTimeStamp();
    }

    /**
     * Returns -1 if no report is found; otherwise it returns the timestamp from CollectData.Loop,
     * which is also the one shown in the label.
     */
    public long DispChartTimeStamp(long TimeStamp, int Next) {
        long Ret = -1;
        Proto1Che8.TMotionTestReport MotionTestReport = CStorageManager.Instance().SeekMotionTestReportTimeStamp(TimeStamp, Next);

        if (MotionTestReport == null) {
            return Ret;
        }
        String InfoMsg;
        CCollectData06 CollectData = new CCollectData06();
        Ret = CollectData.Loop(MotionTestReport);
        // The flag set here decides later whether CSeekBase2 reads history detail or current
        // detail.
        if (MotionTestReport.getTimeStamp() != CStorageManager.Instance().GetMotionTestReportNow().getTimeStamp()){
            InfoMsg = "历史数据:";
            InfoMsg += FormatTimeStamp(Ret);
            SetPlayingHistory(true);
        }
        else
        {
            InfoMsg = "最新数据:";
            InfoMsg += FormatTimeStamp(Ret);
            SetPlayingHistory(false);
        }

        LineData DataArray = NewLineData(CollectData.xVals, CollectData.AccDetailL, "顿挫力度", Color.RED);
        LineDataAddSet(DataArray, CollectData.GPSSpeedL, "GPS测速   10秒峰值图        " + InfoMsg, ColorTemplate.getHoloBlue());
        // Applies the fixed or automatic axis range before the data is attached.
        SetRange(Chart2, DataArray);
        Chart2.setData(DataArray);
        Chart2.invalidate();

        // Rebuilt after Chart2 is drawn, and after the history flag is set, so its first page uses
        // the right loader.
        ResetSeekBase2(MotionTestReport);

        return Ret;
    }

    public Class<?> GetReportClass() {
        return CReportAccDetail.class;
    }

    void DispCharts(CMotionTestReport Report) {
        DispChart(0);
    }

    /**
     * Holds the report it was built for and redraws Chart1 from it on each seek.
     */
    class CSeekBase2 extends CSeekBase {
        Proto1Che8.TMotionTestReport MotionTestReport = null;
        CSeekBase2(Proto1Che8.TMotionTestReport MotionTestReport){
            super(2);
            this.MotionTestReport = MotionTestReport;
        }
        public long DispChartTimeStamp(long Idx, int Next) {
            CCollectData06 CollectData = new CCollectData06();
            // Idx minus Next, clamped at 0: Idx 1 with Next 2 gives 0. There is no upper bound
            // here.
            int PrevIdx = (int) Idx - Next;
            if (PrevIdx < 0) {
                PrevIdx = 0;
            }
            long TimeStamp ;
            // In history mode, detail is loaded for the page at PrevIdx. In current mode, the
            // loader takes no index, so PrevIdx only affects the label and the returned index.
            if (getIsPlayingHistory())
            {
                TimeStamp = CollectData.LoopDetailHistory(MotionTestReport, PrevIdx);
            }
            else
            {
                TimeStamp = CollectData.LoopDetailNow(MotionTestReport);
            }
            if (TimeStamp >= 0) {
                // TotalNum is used as the page count directly, so PrevIdx 0 with TotalNum 4 shows
                // "4/4".
                int ClipNum = CollectData.TotalNum;
                String InfoMsg = String.format("%s(%d/%d)", FormatTimeStamp(TimeStamp), ClipNum - PrevIdx, ClipNum);
                LineData DataArray = NewLineData(CollectData.xVals, CollectData.AccDetailL, "顿挫力度", Color.RED);
                LineDataAddSet(DataArray, CollectData.GPSSpeedL, "GPS测速          " + InfoMsg, ColorTemplate.getHoloBlue());
                Chart1.disableScroll();
                SetRange(Chart1, DataArray);
                Chart1.setData(DataArray);
                Chart1.invalidate();

                // Idx changes only when a non-negative timestamp came back; otherwise the old
                // index is returned.
                Idx = PrevIdx;
            }
            return Idx;
        }
        public void DispReport() {
        }
    }

}
