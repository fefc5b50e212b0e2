/*
 * Draws a stacked horizontal bar chart of per-day RPM jitter summaries, built the same way as the
 * RPMPSD report. Daily summaries from Idx-1 down to Idx1 become three-part bars with MM-dd labels.
 * These go with a cutoff-date message to the base class's DispSetHBar, and the detail view uses
 * the base class's 30-day handler.
 */
package com.LorleLix.Report;

import android.graphics.Color;

import com.NorteTix.CStorageManager;
import com.NorteTix.CStorageSummery;
import com.NorteTix.TimeUtils;
import com.Proto1Che8.Proto1Che8;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Date;

public class CReportRPMTest extends CReportActivityBase {

    CSeekReportBase         SeekReport = null;

    @Override
    String GetTitle()
    {
        return "静止时发动转速及变化";
    }

    @Override
    void Display30days(CStorageSummery StorageSummery, int Idx1, int Idx)
    {
        ArrayList<String> xVals = new ArrayList<String> ();
        ArrayList<BarEntry> yVals  = new ArrayList<BarEntry> ();
        long LastTimeStamp      = -1;
        int  YIndex = 0;
        // If Idx1 >= Idx the loop never runs, leaving both lists empty and the message built from
        // a timestamp of -1.
        for( int i = Idx - 1; i >= Idx1; i--) {
            Proto1Che8.TTestSummeryDate  TestSummeryDate   = StorageSummery.TestSummery.getTestSummeryDate(i);
            Proto1Che8.TSummeryRPMTest   SummeryRPMTest    = TestSummeryDate.getSummeryRPMTest();
            long theTimeStamp = CStorageManager.Int2TimeStamp(TestSummeryDate.getDate());
            if( LastTimeStamp < 0)
                LastTimeStamp = theTimeStamp;

            xVals.add(String.format("%s",TimeUtils.format("MM-dd", new Date(theTimeStamp))));

            float   best    = SummeryRPMTest.getBestRPMJitter();
            float   avg     = SummeryRPMTest.getAvgRPMJitter();
            float   std     = SummeryRPMTest.getStdRPMJitter();
            // YIndex++ passes the current index and then advances it, keeping each bar at the same
            // position as its xVals label. E.g. best 3, avg 7, std 2 stacks as 2, 4, 3, so the
            // last two segments sum to avg.
            BarEntry b = new BarEntry( new float[]{std,avg-best,best},YIndex++);
            yVals.add(b);
        }

        BarDataSet set1 = new BarDataSet(yVals, "转速抖动  好<5 差>15");
        set1.setColors(new int[]{Color.rgb(64, 89, 128), Color.rgb(149, 165, 124), Color.rgb(217, 184, 162)});
        set1.setStackLabels(new String[] {"加权", "平均", "最优"});

        // The message date comes from the entry at index Idx-1, the first one the loop reads.
        String   ReportMsg = String.format("截止日期：%s", TimeUtils.format("yyyy-MM-dd", new Date(LastTimeStamp)));

        DispSetHBar(set1, xVals, ReportMsg, "%.0f");
    }

    @Override
    long DispReportDetail(long TimeStamp, int Next)
    {
        return super.DispReportDetail30Days( TimeStamp, Next);
    }


}
