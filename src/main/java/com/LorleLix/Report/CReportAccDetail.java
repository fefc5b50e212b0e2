/*
 * Charts each day's acceleration-detail summary (peak, std and average) as stacked horizontal bars
 * over a window of up to 30 days. Paging and the first display go through the base class's
 * DispReportDetail30Days. That method picks the row range and calls the Display30days override
 * here.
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

public class CReportAccDetail extends CReportActivityBase {
    CSeekReportBase SeekReport = null;

    @Override
    String GetTitle() {
        return "顿挫刹车";
    }

    @Override
    void Display30days(CStorageSummery StorageSummery, int Idx1, int Idx) {
        //获取一个图表
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        ;
        int YIndex = 0;
        long LastTimeStamp = -1;

        // Walks the window from its newest row Idx-1 down to Idx1, so bar 0 is the latest day. The
        // first date seen becomes LastTimeStamp for the "截止日期" line.
        for (int i = Idx - 1; i >= Idx1; i--) {
            Proto1Che8.TTestSummeryDate TestSummeryDate = StorageSummery.TestSummery.getTestSummeryDate(i);
            Proto1Che8.TSummeryAccDetail SummeryAccDetail = TestSummeryDate.getSummeryAccDetail();
            long theTimeStamp = CStorageManager.Int2TimeStamp(TestSummeryDate.getDate());
            if (LastTimeStamp < 0) {
                LastTimeStamp = theTimeStamp;
            }

            xVals.add(String.format("%s", TimeUtils.format("MM-dd", new java.util.Date(theTimeStamp))));
            float avg = SummeryAccDetail.getAvg();
            float std = SummeryAccDetail.getStd();;
            float max = SummeryAccDetail.getMax();
            // The three segments stack up to max: e.g. avg 5, std 3 and max 20 give segments 12, 3
            // and 5, totalling 20.
            BarEntry b = new BarEntry(new float[]{max - std - avg, std, avg}, YIndex++);;
            yVals.add(b);
        }

        BarDataSet set1 = new BarDataSet(yVals, "顿挫刹车 好<10 差>40");

        set1.setColors(new int[]{Color.rgb(0x40, 0x59, 0x80),
                Color.rgb(0x95, 0xA5, 0x7C),
                Color.rgb(0xD9, 0xB8, 0xA2)});
        set1.setStackLabels(new String[]{"峰值", "加权", "平均"});
        set1.setDrawValues(true);

        String ReportMsg = String.format("截止日期：%s", TimeUtils.format("yyyy-MM-dd", new java.util.Date(LastTimeStamp)));
        // "%.0f" prints each segment value rounded to a whole number.
        DispSetHBar(set1, xVals, ReportMsg, "%.0f");
    }

    /**
     * Next 0 or below pages backwards and positive Next pages forwards, through the shared 30-row
     * window logic.
     */
    long DispReportDetail(long TimeStamp, int Next) {
        return DispReportDetail30Days(TimeStamp, Next);
    }
}
