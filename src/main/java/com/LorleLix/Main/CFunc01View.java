/*
 * Shows RPM test results. Init binds the text, rating and chart views inside LayoutFunc01 and must
 * run before any display call, since those fields start null. DispWav shows the collector's latest
 * RPM and jitter, snapshots the running report into CurrReportTotal and calls the inherited
 * DispChart(0). DispChartTimeStamp draws a stored report found by timestamp: an RPM line with a
 * tenfold jitter line. DispRPMJitterChart then adds the best, average and weighted jitter bars and
 * the star rating.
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
import com.PrisaTro.CCalcResultWav;
import com.PrisaTro.CMovingAverageD;
import com.Proto1Che8.Proto1Che8;
import com.LorleLix.R;
import com.LorleLix.Report.CReportRPMTest;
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

public class CFunc01View extends CFuncBase
{

    TextView RPM            = null;
    TextView RPMJitter      = null;
    TextView RPMJitterScore = null;
    LineChart lineChartRPM  = null;
    RatingBar ratingBar     = null;
    BarChart barChartRPMJitter  = null;

    Proto1Che8.TRPMTestReport CurrReportTotal = null;

    ImageView ImageStatus = null;
    TextView   StatusSeconds = null;

    public CFunc01View()
    {
        super(0);
    }

    @Override
    public String GetViewName()
    {
        return "发动机怠速检测";
    }

    @Override
    public void Init(Activity inActivity)
    {
        super.Init(inActivity);

        LinearLayout LayoutFunc = (LinearLayout) TheActivity.findViewById(R.id.LayoutFunc01);

        RPM = (TextView) LayoutFunc.findViewById(R.id.RPM01);
        RPMJitter = (TextView) LayoutFunc.findViewById(R.id.RPMJitter01);
        lineChartRPM = (LineChart) LayoutFunc.findViewById(R.id.lineChartRPM01);
        barChartRPMJitter = (BarChart) LayoutFunc.findViewById(R.id.barChartRPMJitter);
        ratingBar = (RatingBar) LayoutFunc.findViewById(R.id.RatingBar01);

        ImageStatus = (ImageView) LayoutFunc.findViewById(R.id.RunningStatus);
        StatusSeconds = (TextView) LayoutFunc.findViewById(R.id.StatusSeconds);

        InitBarChart(barChartRPMJitter, R.id.barChartRPMJitter, "%.0f");
        InitLineChart(lineChartRPM);

        barChartRPMJitter.getLegend().setEnabled(false);
    }

    @Override
    void DispWav(CCalcResultCollector Collector)
    {
        CCalcResultWav  ResultWav = Collector.ResultWavLast;
        RPM.setText(Integer.toString(ResultWav.RPM));
        // Jitter is shown only alongside a nonzero RPM; a zero reading displays jitter 0.
        if(ResultWav.RPM > 0)
        {
            RPMJitter.setText(Integer.toString(Collector.RPMJitter));
        }
        else
        {
            RPMJitter.setText("0");
        }

        CRPMTestReport Report = Collector.RPMTestReport;
        DispCharts(Report);
    }

    void DispCharts(CRPMTestReport Report)
    {
        // build() snapshots the builder, so later additions by the collector do not change
        // CurrReportTotal.
        CurrReportTotal = Report.RPMTestReport.build();
        DispChart(0);
    }

    @Override
    public long DelCurrReportImpl(long TimeStamp)
    {
        Proto1Che8.TRPMTestReport RPMTestReport = CStorageManager.Instance().RemoveRPMTestReportTimeStamp(TimeStamp);
        return (RPMTestReport == null ? -1 : RPMTestReport.getTimeStamp());
    }

    /**
     * Loads the report CStorageManager finds for TimeStamp and next, redraws both charts and
     * returns its timestamp. When no report is found it returns -1 with the charts untouched.
     */
    @Override
    public long DispChartTimeStamp(long TimeStamp, int next)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> RPMJitter = new ArrayList<Entry>();
        ArrayList<Entry> RPM = new ArrayList<Entry>();
        int dataIndex	= 0;

        Proto1Che8.TRPMTestReport RPMTestReport = CStorageManager.Instance().SeekRPMTestReportTimeStamp(TimeStamp, next);
        if(RPMTestReport == null)
            return -1;

        String InfoMsg;
        // A report other than the current one gets the history label and sets the history flag.
        if(RPMTestReport.getTimeStamp() != CStorageManager.Instance().GetRPMTestReportNow().getTimeStamp())
        {
            InfoMsg = "          历史数据:";
            InfoMsg += FormatTimeStamp(RPMTestReport.getTimeStamp());
            SetPlayingHistory(true);
        }
        else
        {
            InfoMsg = "          最新数据:";
            InfoMsg += FormatTimeStamp(RPMTestReport.getTimeStamp());
            SetPlayingHistory(false);
        }

        int Num = RPMTestReport.getRPMTestCount();
        for(int i = 0; i < Num ; i++)
        {
            Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(i);
            if(RPMTest == null)
                break;

            if(false == RPMTest.hasResultWav())
                continue;

            // Zero-RPM samples are dropped only until the first nonzero one, so the first kept
            // point is labelled "1s".
            if(RPMTest.getResultWav().getRPM() == 0 && dataIndex == 0)
                continue;

            xVals.add(String.format("%ds", dataIndex + 1));
            // Stored jitter is multiplied by 10 to match its series label.
            RPMJitter.add(new Entry(RPMTest.getResultWav().getRPMJitter() * 10, dataIndex));
            RPM.add(new Entry(RPMTest.getResultWav().getRPM(), dataIndex));

            dataIndex++;
        }

        // Trims trailing zero-RPM points; with the leading skip, RPM 0, 800, 0, 790, 0, 0 becomes
        // 800, 0, 790.
        for(int Idx = xVals.size() - 1; Idx >= 0; Idx--)
        {
            if(RPM.get(Idx).getVal() > 0)
                break;

            xVals.remove(Idx);
            RPMJitter.remove(Idx);
            RPM.remove(Idx);
        }

        LineData DataArray;
        // A report flagged by MaybeInvalidRPMTest is drawn gray under a different label.
        if(CStorageDetail.MaybeInvalidRPMTest(RPMTestReport))
            DataArray = NewLineData(xVals, RPM, "转速(干扰?)", Color.GRAY);
        else
            DataArray = NewLineData(xVals, RPM, "转速", ColorTemplate.getHoloBlue());

        LineDataAddSet(DataArray, RPMJitter, "转速抖动x10" + InfoMsg, Color.RED);

        lineChartRPM.setData(DataArray);
        lineChartRPM.invalidate();;

        DispRPMJitterChart(RPMTestReport, barChartRPMJitter);

        return RPMTestReport.getTimeStamp();
    }

    /**
     * Three color bands: up to 5, 6 to 15, and above 15, the thresholds quoted in the bar legend.
     */
    static int GetRPMJitterColor(int val)
    {
        return (val <= 5 ? Color.rgb(51, 181, 229) : (val <= 15 ? Color.rgb(241, 180, 140) : Color.rgb(16, 96, 128)));
    }

    /**
     * Scores jitter from two sources. The first is the absolute RPM change between consecutive
     * nonzero-RPM tests, fed to an average sized to the whole report. The second is the stored
     * per-test jitter, whose eight-sample moving average yields its lowest value as Best.
     */
    void DispRPMJitterChart(Proto1Che8.TRPMTestReport RPMTestReport, BarChart mChart)
    {
        int LastRPM = 0;
        int RPMJitter = 0;

        int Best = Integer.MAX_VALUE;
        final int BestRPMJitterAvgNum = 8;
        CMovingAverageD RPMJitterAvg = new CMovingAverageD(RPMTestReport.getRPMTestCount());
        CMovingAverageD BestRPMJitterAvg = new CMovingAverageD(BestRPMJitterAvgNum);

        // Skips 4 tests at each end: with 30 tests i runs 4 to 25, and with 8 or fewer the loop
        // never runs and Best falls back to 0.
        for(int i = BestRPMJitterAvgNum / 2; i < RPMTestReport.getRPMTestCount() - BestRPMJitterAvgNum / 2; i++)
        {
            Proto1Che8.TRPMTest RPMTest = RPMTestReport.getRPMTest(i);

            if(RPMTest.getResultWav().getRPM() == 0)
                continue;

            // The first nonzero test has no predecessor, so it contributes jitter 0.
            if(LastRPM > 0)
            {
                RPMJitter = Math.abs(RPMTest.getResultWav().getRPM() - LastRPM);
            }
            else
            {
                RPMJitter = 0;
            }
            LastRPM = RPMTest.getResultWav().getRPM();

            RPMJitterAvg.Calc(RPMJitter);
            BestRPMJitterAvg.Calc(RPMTest.getResultWav().getRPMJitter());
            Best = Math.min((int) BestRPMJitterAvg.GetAvg(), Best);
        }

        if(Best == Integer.MAX_VALUE)
            Best = 0;

        double Avg = RPMJitterAvg.GetAvg();
        double Std = RPMJitterAvg.GetStd();
        // The third bar is average plus standard deviation, e.g. 6.4 and 2.1 give 8.5, shown as 8.
        // Best is capped at the truncated average, so the first bar never tops the second.
        Std += Avg;
        if(Best > (int)Avg)
            Best = (int)Avg;

        float Score = (float)CStorageDetailAnylize.CalcRPMJitterScore(Best, Avg, Std);
        // The score is divided by 20 for the rating bar, so 80 gives 4 stars.
        ratingBar.setRating(Score / 20);

        String[] xVals = new String[] { "最优", "平均", "加权" };

        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

        yVals.add(new BarEntry(Best, 0));
        yVals.add(new BarEntry((int)Avg, 1));
        yVals.add(new BarEntry((int)Std, 2));

        BarDataSet set1 = new BarDataSet(yVals, "转速抖动  好<5 差>15(发动机是心脏，平稳运转很重要哦)");
        set1.setColors(new int[]{GetRPMJitterColor(Best), GetRPMJitterColor((int)Avg), GetRPMJitterColor((int)Std)});
        BarData data = new BarData(xVals, set1);

        // Bar labels show whole numbers.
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

    @Override
    public Class<?> GetReportClass()
    {
        return CReportRPMTest.class;
    }

    /**
     * This view reacts to neither motion nor sensor updates.
     */
    @Override
    void DispMotion(CCalcResultCollector Collector)
    {
    }

    @Override
    void DispSensor(CCalcResultCollector Collector)
    {
    }

    /**
     * Both getters return views bound in Init, null before it.
     */
    @Override
    public ImageView GetImageStatusImageView()
    {
        return ImageStatus;
    }

    @Override
    public TextView GetStatusSecondsTextView()
    {
        return StatusSeconds;
    }
}
