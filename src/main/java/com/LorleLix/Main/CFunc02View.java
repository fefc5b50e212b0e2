/*
 * Drives the idle body-shake screen: Init binds the layout's text views, charts and rating bar,
 * then each sensor result reaches DispSensor, which shows the current RPM and RPMPSD, keeps a
 * built copy of the collector's report and calls the base class DispChart. DispChartTimeStamp
 * seeks a stored report by timestamp and direction, plots per-second RPM and a possibly scaled
 * RPMPSD on the line chart, then passes the same report to DispRPMPSDChart for the best, average
 * and weighted bars and the star rating. The wav and motion hooks are empty, and the display
 * methods need Init to have run so the view fields are bound.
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
import com.NorteTix.CStorageDetailAnylize;
import com.NorteTix.CStorageManager;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CMovingAverageD;
import com.Proto1Che8.Proto1Che8;
import com.LorleLix.R;
import com.LorleLix.Report.CReportRPMSensor;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;

public class CFunc02View extends CFuncBase{
	
	TextView RPM = null;
	TextView RPMPSD = null;
	TextView RPMPSDScore = null;
	LineChart lineChartRPM = null;
	BarChart barChartRPMPSD = null;
	RatingBar ratingBar = null;
	Proto1Che8.TRPMTestReport CurrReportTotal = null;
	
	ImageView ImageStatus = null;
	TextView StatusSeconds = null;
	
	public CFunc02View() {
		super(0);
	}
	
	public String GetViewName() {
		return "怠速车身抖动检测";
	}
	
	public void Init(Activity inActivity) {
		TheActivity = inActivity;
		
		LinearLayout LayoutFunc = (LinearLayout) TheActivity.findViewById(R.id.LayoutFunc02);
		RPM = (TextView) LayoutFunc.findViewById(R.id.RPM02);
		RPMPSD = (TextView) LayoutFunc.findViewById(R.id.RPMPSD02);
		lineChartRPM = (LineChart) LayoutFunc.findViewById(R.id.lineChartRPM02);
		barChartRPMPSD = (BarChart) LayoutFunc.findViewById(R.id.barChartRPMPSD02);
		ratingBar = (RatingBar) LayoutFunc.findViewById(R.id.RatingBar02);
		ImageStatus = (ImageView) LayoutFunc.findViewById(R.id.RunningStatus);
		StatusSeconds = (TextView) LayoutFunc.findViewById(R.id.StatusSeconds);
		
		// The %.0f format is passed to the bar chart setup, and the bar legend is switched off
		// right after setup.
		InitBarChart(barChartRPMPSD, R.id.barChartRPMPSD02, "%.0f");
		InitLineChart(lineChartRPM);
		barChartRPMPSD.getLegend().setEnabled(false);
	}
	
	void DispSensor(CCalcResultCollector Collector) {
		CCalcResultSensor ResultSensor = Collector.ResultSensor;
		RPM.setText(Integer.toString(ResultSensor.RPM));
		RPMPSD.setText(Integer.toString(ResultSensor.RPMPSD));
		RPM.invalidate();
		RPMPSD.invalidate();
		// Charts are redrawn on each sensor result; wav and motion results leave this screen
		// alone.
		DispCharts(Collector.RPMTestReport);
	}
	
	void DispWav(CCalcResultCollector Collector) {
		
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
		// Returns the removed report's timestamp, or -1 when the storage manager had no report at
		// that timestamp.
		return (RPMTestReport == null) ? -1 : RPMTestReport.getTimeStamp();
	}
	
	// 车身抖动数值较小时放大显示倍数
	static int CalcFixNTimes(int MaxRPMPSD, int MaxRPM) {
		// Only the RPMPSD peak picks the factor: a peak of 85 gives 10, so an RPMPSD of 42 plots
		// as 420 beside RPM, while a peak of 100 or more keeps 1.
		int NTimes = 1;
		if (MaxRPMPSD < 100) {
			NTimes = 10;
		} 
		return NTimes;
	}
	
	public long DispChartTimeStamp(long TimeStamp, int next) {
		ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> RPMPSD = new ArrayList<Entry>();
        ArrayList<Entry> RPM = new ArrayList<Entry>();
        int dataIndex = 0;
        // next is handed straight to the storage manager's seek; a null result means there is no
        // report to show, returned as -1.
        Proto1Che8.TRPMTestReport RPMTestReport = CStorageManager.Instance().SeekRPMTestReportTimeStamp(TimeStamp, next);
        if (null == RPMTestReport) {
        	return -1;
        }
        String InfoMsg;
        // A report whose timestamp differs from the live report counts as history, and both the
        // flag and the legend suffix follow that choice.
        if (RPMTestReport.getTimeStamp() != CStorageManager.Instance().GetRPMTestReportNow().getTimeStamp()) {
        	InfoMsg = "          历史数据:" + FormatTimeStamp(RPMTestReport.getTimeStamp());
        	SetPlayingHistory(true);
        } else {
        	InfoMsg = "          最新数据:" + FormatTimeStamp(RPMTestReport.getTimeStamp());
        	SetPlayingHistory(false);
        }
        int Num = RPMTestReport.getRPMTestCount();
        int MaxRPM = 0;
        int MaxRPMPSD = 0;
        for (int i = 0; i < Num; i++) {
        	Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(i);
        	if (null == RPMTest) break;
    		if (RPMTest.hasResultSensor()) {
    			// Zero-RPM samples are dropped only before the first kept point, so leading
    			// seconds with the engine reading 0 vanish but zeros in the middle stay and the x
    			// axis stays continuous.
    			if (0 == RPMTest.getResultSensor().getRPM() && 0 == dataIndex) {
    				continue;
    			}
    			if (RPMTest.getResultSensor().getRPM() > MaxRPM) {
    				MaxRPM = RPMTest.getResultSensor().getRPM();
    			}
    			if (RPMTest.getResultSensor().getRPMPSD() > MaxRPMPSD) {
    				MaxRPMPSD = RPMTest.getResultSensor().getRPMPSD();
    			}
    			// Labels count kept points from 1s rather than record indexes, so if the first two
    			// samples were skipped, the third sample is labelled 1s.
    			xVals.add(String.format("%ds", (dataIndex+1)));
            	RPMPSD.add(new Entry(RPMTest.getResultSensor().getRPMPSD(), dataIndex));
            	RPM.add(new Entry(RPMTest.getResultSensor().getRPM(), dataIndex));
                dataIndex ++;
    		}
        }
        // 去除末尾所有转速为0的记录
        for (int Idx = RPM.size()-1; Idx>=0; Idx--) {
    		if (0 < RPM.get(Idx).getVal()) break;
    		xVals.remove(Idx);
    		RPMPSD.remove(Idx);
    		RPM.remove(Idx);
        }
        // 归一化车身抖动
        int NTimes = CalcFixNTimes(MaxRPMPSD, MaxRPM);
        for (int i = 0; i < RPMPSD.size(); i++) {
        	// Scales only the RPMPSD entries in place; RPM values and the stored report are left
        	// as they are.
        	RPMPSD.get(i).setVal(RPMPSD.get(i).getVal()*NTimes);
        }
        LineData DataArray;
        // A report that the storage detail flags as possibly invalid gets a grey RPM line with a
        // question-marked label.
        if (CStorageDetail.MaybeInvalidRPMTest(RPMTestReport)) {
        	DataArray = NewLineData(xVals, RPM, 
        		"转速(干扰?)", Color.GRAY);
        } else {
        	DataArray = NewLineData(xVals, RPM, 
        		"转速", ColorTemplate.getHoloBlue());
        }
        // The legend names the multiplier, such as x10, only when scaling happened.
        if (1 == NTimes) {
        	LineDataAddSet(DataArray, RPMPSD, "车身抖动" + InfoMsg, Color.RED);
        } else {
        	LineDataAddSet(DataArray, RPMPSD, 
        			"车身抖动x" + NTimes + InfoMsg, Color.RED);
        }
        lineChartRPM.setData(DataArray);
        lineChartRPM.invalidate();
     
        // The bars and rating are computed from the raw report, not from the trimmed and scaled
        // lists.
        DispRPMPSDChart(RPMTestReport, barChartRPMPSD);
        // Returns the timestamp of the report actually shown, which can differ from the one
        // requested.
        return RPMTestReport.getTimeStamp();
	}
	
	static int GetRPMPSDColor(int val) {
		// Bands follow the bar legend: up to 100 is good, 101 to 1000 is middle, and above 1000 is
		// bad; 150, for example, falls in the middle band.
		if (val <= 100) {
			return Color.rgb(51, 181, 229);
		} else if (val <= 1000) {
			return Color.rgb(241, 180, 140);
		} else {
			return Color.rgb(16, 96, 128);
		}
	}
	
	void DispRPMPSDChart(Proto1Che8.TRPMTestReport RPMTestReport, BarChart mChart) {
		int Best = Integer.MAX_VALUE;
		CMovingAverageD theAvg = new CMovingAverageD(RPMTestReport.getRPMTestCount());
		CMovingAverageD BestAvg = new CMovingAverageD(8);
		// Four tests at each end are skipped, so a report with eight or fewer tests adds nothing
		// and Best falls back to 0 below; zero-RPM tests are skipped too.
		for (int i = 4; i < RPMTestReport.getRPMTestCount()-4; i++) {
			Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(i);
			if (RPMTest.getResultSensor().getRPM() == 0) {
				continue;
			}
			int RPMPSD = RPMTest.getResultSensor().getRPMPSD();
			theAvg.Calc(RPMPSD);
			// theAvg is sized for the whole report and gathers overall statistics, while BestAvg
			// is built with 8 and Best keeps the smallest value its Calc returns.
			Best = Math.min((int) BestAvg.Calc(RPMPSD), Best);
		}
		if(Best == Integer.MAX_VALUE) {
			Best = 0;
		}
		double Avg = theAvg.GetAvg();
		// Std holds the average plus the standard deviation, and it is shown as the weighted bar.
		double Std = Avg + theAvg.GetStd();
		// Best is capped at the integer average so the best bar never exceeds the average bar.
		if (Best > (int)Avg) {
			Best = (int)Avg;
		}
		
		float Score = (float) CStorageDetailAnylize.CalcRPMPSDScore(Best, Avg, Std);
		// The score is divided by 20 for the star bar, so a score of 80 shows four stars.
		ratingBar.setRating(Score / 20);
		
		String[] xVals = {"最优", "平均", "加权"};
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        yVals.add(new BarEntry(Best, 0));
        yVals.add(new BarEntry((int)Avg, 1));
        yVals.add(new BarEntry((int)Std, 2));
        BarDataSet set1;
        set1 = new BarDataSet(yVals, "车身抖动  好<100 差>1000(全面体现发动机和车身结构的好坏哦)");
        
        int [] cs = new int[3];
        cs[0] = GetRPMPSDColor(Best);
        cs[1] = GetRPMPSDColor((int)Avg);
        cs[2] = GetRPMPSDColor((int)Std);
        // Each bar is colored by its own band, so bars in one chart can differ in color.
        set1.setColors(cs);

        BarData data = new BarData(xVals, set1);
        // Bar labels print as whole numbers, matching the %.0f format given at setup.
        ValueFormatter vf = new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return String.format("%.0f", value);
			}
        };
        data.setValueFormatter(vf);
        mChart.setData(data);
        mChart.invalidate();
	}


	public Class<?> GetReportClass() {
		return CReportRPMSensor.class;
	}
	
	public ImageView GetImageStatusImageView() {
		return ImageStatus;
	}
	
	public TextView GetStatusSecondsTextView() {
		return StatusSeconds;
	}
}
