/*
 * Drives the idle abnormal-noise screen, which compares RPM measured from sound with RPM from the
 * vibration sensor. Sensor results only update their own text, while each wav result updates its
 * text, keeps a built copy of the collector's report and calls the base class DispChart.
 * DispChartTimeStamp seeks a stored report, pairs each wav record with the latest sensor RPM seen
 * before it and plots both series. It then has DispAbNoiseText turn the report's good and bad
 * same-RPM counts into a score and star rating. Init must run first so the view fields are bound.
 */
package com.LorleLix.Main;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.NorteTix.CCalcResultCollector;
import com.NorteTix.CRPMTestReport;
import com.NorteTix.CStorageDetail;
import com.NorteTix.CStorageManager;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.Proto1Che8.Proto1Che8;
import com.LorleLix.R;
import com.LorleLix.Report.CReportRPMAbnoise;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class CFunc03View extends CFuncBase{
	TextView RPMWav = null;
	TextView RPMSensor = null;
	TextView TextScore = null;
	LineChart lineChartRPM = null;
	Proto1Che8.TRPMTestReport CurrReportTotal = null;
	RatingBar ratingBar = null;
	
	ImageView ImageStatus = null;
	TextView StatusSeconds = null;
	
	public CFunc03View() {
		super(0);
	}
	
	public String GetViewName() {
		return "怠速异响粗检";
	}
	
	public void Init(Activity TheActivity) {
		this.TheActivity = TheActivity;
		
		LinearLayout LayoutFunc = (LinearLayout) TheActivity.findViewById(R.id.LayoutFunc03);
		RPMWav = (TextView) LayoutFunc.findViewById(R.id.RPM01);
		RPMSensor = (TextView) LayoutFunc.findViewById(R.id.RPMJitter01);
		TextScore = (TextView) LayoutFunc.findViewById(R.id.Score030303);
		ratingBar = (RatingBar) LayoutFunc.findViewById(R.id.ratingbar030303);
		ImageStatus = (ImageView) LayoutFunc.findViewById(R.id.RunningStatus);
		StatusSeconds = (TextView) LayoutFunc.findViewById(R.id.StatusSeconds);
		lineChartRPM = (LineChart) LayoutFunc.findViewById(R.id.lineChartRPM03);
		
		// Only the line chart is set up here; the pie chart method takes its chart as an argument.
		InitLineChart(lineChartRPM);
	}
	
	void DispWav(CCalcResultCollector Collector) {
		CCalcResultWav ResultWav = Collector.ResultWavLast;
		RPMWav.setText(Integer.toString(ResultWav.RPM));
		RPMWav.invalidate();
		// TextScore is invalidated here, but its text is only set when DispAbNoiseText runs.
		TextScore.invalidate();
		DispCharts(Collector.RPMTestReport);
	}
	
	void DispSensor(CCalcResultCollector Collector) {
		CCalcResultSensor ResultSensor = Collector.ResultSensor;
		// Sensor results refresh only this text; charts are redrawn on wav results.
		RPMSensor.setText(Integer.toString(ResultSensor.RPM));
		RPMSensor.invalidate();
	}
	
	void DispMotion(CCalcResultCollector Collector) {
		
	}
	
	void DispCharts(CRPMTestReport Report) {
		// build() turns the collector's report builder into the message kept in CurrReportTotal
		// before DispChart(0) is called.
		CurrReportTotal = Report.RPMTestReport.build();
		DispChart(0);
	}    
	
	public long DelCurrReportImpl(long TimeStamp) {
		Proto1Che8.TRPMTestReport RPMTestReport = CStorageManager.Instance().RemoveRPMTestReportTimeStamp(TimeStamp);
		// Returns the removed report's timestamp, or -1 if no report was stored there.
		return (RPMTestReport == null) ? -1 : RPMTestReport.getTimeStamp();
	}
	
	public long DispChartTimeStamp(long TimeStamp, int next) {
		ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> RPMWavL = new ArrayList<Entry>();
        ArrayList<Entry> RPMSensorL = new ArrayList<Entry>();
        // Holds the last sensor RPM seen while walking the records; every wav point carries it,
        // and it stays 0 until the first sensor record.
        int RPMSensor = 0;
        int dataIndex = 0;
        Proto1Che8.TRPMTestReport RPMTestReport = CStorageManager.Instance().SeekRPMTestReportTimeStamp(TimeStamp, next);
        if (null == RPMTestReport) {
        	return -1;
        }
        String InfoMsg;
        if (RPMTestReport.getTimeStamp() != CStorageManager.Instance().GetRPMTestReportNow().getTimeStamp()) {
        	InfoMsg = "          历史数据:" + FormatTimeStamp(RPMTestReport.getTimeStamp());
        	SetPlayingHistory(true);
        } else {
        	InfoMsg = "          最新数据:" + FormatTimeStamp(RPMTestReport.getTimeStamp());
        	SetPlayingHistory(false);
        }
        int Num = RPMTestReport.getRPMTestCount();
        for (int i = 0; i < Num; i++) {
        	Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(i);
        	if (null == RPMTest) break;
    		if (RPMTest.hasResultSensor()) {
    			// Sensor records add no point of their own; they only set the RPM that later wav
    			// points carry.
    			RPMSensor = RPMTest.getResultSensor().getRPM();
    		} else if (RPMTest.hasResultWav()) {
    			// 跳过开头音测或振测转速为0的记录
    			if (0 == RPMTest.getResultWav().getRPM() || 0 == RPMSensor) {
    				if (0 == dataIndex) {
    					continue;
    				}
    			}
    			xVals.add(String.format("%ds", (dataIndex+1)));
            	RPMWavL.add(new Entry(RPMTest.getResultWav().getRPM(), dataIndex));
            	RPMSensorL.add(new Entry(RPMSensor, dataIndex));
                dataIndex ++;
    		}
        }
        // 去除末尾所有转速为0的记录
        for (int Idx = xVals.size()-1; Idx >= 0; Idx--) {
        	float RPMWav = RPMWavL.get(Idx).getVal();
        	float RPMSensorVal = RPMSensorL.get(Idx).getVal();
    		if (RPMWav > 0 && RPMSensorVal > 0) break;
    		xVals.remove(Idx);
    		RPMWavL.remove(Idx);
    		RPMSensorL.remove(Idx);
        }
        LineData DataArray;
        // A possibly invalid report draws the sound RPM line grey with a question-marked label;
        // the sensor line stays red and carries the history or latest suffix.
        if (CStorageDetail.MaybeInvalidRPMTest(RPMTestReport)) {
        	DataArray = NewLineData(xVals, RPMWavL, 
        			"音测转速(干扰?)", Color.GRAY);
        } else {
        	DataArray = NewLineData(xVals, RPMWavL, 
        			"音测转速", ColorTemplate.getHoloBlue());
        }
        LineDataAddSet(DataArray, RPMSensorL, "振测转速" + InfoMsg, Color.RED);
        lineChartRPM.setData(DataArray);
        lineChartRPM.invalidate();
        
        // The score uses the report's own counts, not the plotted points.
        DispAbNoiseText(RPMTestReport);
        return RPMTestReport.getTimeStamp();
	}
	
	
	void DispAbNoiseText(Proto1Che8.TRPMTestReport ReportTotal) {
		// rate is the good share in percent: 7 good and 3 bad give 70, shown as 7 on the rating
		// bar.
		float rate = 100*ReportTotal.getSameRPMEqualG() / (float)(ReportTotal.getSameRPMEqualG() + ReportTotal.getSameRPMEqualB());
		ratingBar.setRating(rate / 10);
		int Total = ReportTotal.getSameRPMEqualG() + ReportTotal.getSameRPMEqualB();
		if (Total > 0) {
			// Integer percent rounded to nearest by adding half of Total before dividing: 2 good
			// of 3 gives (200+1)/3 = 67. The Total check avoids integer division by zero and
			// leaves the text blank instead.
			int Score = (ReportTotal.getSameRPMEqualG() * 100 + Total / 2) / Total;
			TextScore.setText(Integer.toString(Score));
		} else {
			TextScore.setText("");
		}
		TextScore.invalidate();
		ratingBar.invalidate();
	}
	
	void DispAbNoiseChart(Proto1Che8.TRPMTestReport ReportTotal, PieChart mChart) {
		ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Two slices, with the good count first in green and the bad count second in black, empty
        // labels and hidden values.
        yVals.add(new Entry(ReportTotal.getSameRPMEqualG(), 0));
        yVals.add(new Entry(ReportTotal.getSameRPMEqualB(), 1));
        ArrayList<String> xVals = new ArrayList<String>();
        xVals.add("");
        xVals.add("");
        PieDataSet set1 = new PieDataSet(yVals, null);
        set1.setSliceSpace(3f);
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(TheActivity.getResources().getColor(R.color.green));
        colors.add(TheActivity.getResources().getColor(R.color.black));
        set1.setColors(colors);
        set1.setDrawValues(false);
        PieData data = new PieData(xVals, set1);
        mChart.setData(data);
        data.setDrawValues(false);

        mChart.setDrawMarkerViews(false);
        mChart.getLegend().setEnabled(false);
        // This text is what the chart shows when it has no data to draw.
        mChart.setNoDataText("暂无最新数据");
        // undo all highlights
        mChart.highlightValues(null);
        mChart.invalidate();
	}


	public Class<?> GetReportClass() {
		return CReportRPMAbnoise.class;
	}
	
	public ImageView GetImageStatusImageView() {
		return ImageStatus;
	}
	
	public TextView GetStatusSecondsTextView() {
		return StatusSeconds;
	}
}
