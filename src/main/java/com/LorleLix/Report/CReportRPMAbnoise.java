/*
 * Charts each day's abnormal-noise rate from the RPM-test summary as single horizontal bars over a
 * window of up to 30 days. Paging goes through the base class's DispReportDetail30Days, which
 * picks the row range and calls Display30days here.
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

public class CReportRPMAbnoise extends CReportActivityBase {
    CSeekReportBase SeekReport = null;

    @Override
    String GetTitle() {
        return "异响粗检-异响率";
    }

    @Override
    void Display30days(CStorageSummery StorageSummery, int Idx1, int Idx) {
        //获取一个图表
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        ;
        int YIndex = 0;
        long LastTimeStamp = -1;

        // Walks newest to oldest, so bar 0 is the latest day, and that day's date fills the "截止日期"
        // line.
        for (int i = Idx - 1; i >= Idx1; i--) {
            Proto1Che8.TTestSummeryDate TestSummeryDate = StorageSummery.TestSummery.getTestSummeryDate(i);
            Proto1Che8.TSummeryRPMTest SummeryRPMTest = TestSummeryDate.getSummeryRPMTest();
            long theTimeStamp = CStorageManager.Int2TimeStamp(TestSummeryDate.getDate());
            if (LastTimeStamp < 0) {
                LastTimeStamp = theTimeStamp;
            }

            xVals.add(String.format("%s", TimeUtils.format("MM-dd", new java.util.Date(theTimeStamp))));
            float AbNoiseRate = SummeryRPMTest.getAbNoiseRate();
            // One plain value per bar, so only one colour is set below.
            BarEntry b = new BarEntry(AbNoiseRate, YIndex++);;
            yVals.add(b);
        }

        BarDataSet set1 = new BarDataSet(yVals, "异响/音测振测不一致率");

        set1.setColors(new int[]{Color.rgb(0x40, 0x59, 0x80)});

        String ReportMsg = String.format("截止日期：%s", TimeUtils.format("yyyy-MM-dd", new java.util.Date(LastTimeStamp)));
        // "%.0f" shows the rate as a whole number.
        DispSetHBar(set1, xVals, ReportMsg, "%.0f");
    }

    /**
     * Uses the shared 30-row paging: Next 0 or below moves back, positive Next moves forward.
     */
    long DispReportDetail(long TimeStamp, int Next) {
        return DispReportDetail30Days(TimeStamp, Next);
    }


}
