/*
 * Charts a single day's drift-index summary as stacked horizontal bars, one per speed band.
 * DispReportDetail finds summary rows through CStorageSummery.SeekTestSummeryDate and hands each
 * row's drift-index block to Display. Display picks the band labels by comparing the stored band
 * count with CStorageSummery.SpeedList, and returns 0 only when it drew a chart. A seek keeps
 * stepping past days with no band of max 0.001 or more until a chart is drawn or no row remains.
 * The date of the last row visited is returned as the new current timestamp.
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

public class CReportDriftageIndex extends CReportActivityBase {
    @Override
    String GetTitle() {
        return "车漂检测";
    }

    /**
     * Used when the stored band count matches SpeedList. Index 0 is the total, 1 is everything
     * below SpeedList[2], and the last band is open-ended. Bands are listed highest first, and
     * bands with a max below 0.001 are left out.
     */
    int Display2(Proto1Che8.TSummeryDriftageIndex SummeryDriftageIndex, long TimeStamp) {
        //获取一个图表
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        ;
        int YIndex = 0;
        int SpeedList[] = CStorageSummery.SpeedList;
        for (int i = SpeedList.length - 1; i >= 0; i--) {
            if (SummeryDriftageIndex.getMax(i)<0.001) {
                continue;
            }
            if (0 == i) {
                xVals.add("总");
            } else if (1 == i) {
                xVals.add(String.format("<%dkm/h", SpeedList[2]));
            } else if ((SpeedList.length - 1) == i) {
                xVals.add(String.format(">=%dkm/h", SpeedList[i]));
            } else {
                xVals.add(String.format("%dkm/h", SpeedList[i]));
            }

            float avg = SummeryDriftageIndex.getAvg(i);
            float std = SummeryDriftageIndex.getStd(i);
            float max = SummeryDriftageIndex.getMax(i);
            if(max<0.001) {
                continue;   //去除0值
            }

            // Segments stack to max: e.g. max 6, std 1.5 and avg 2 give 2.5, 1.5 and 2.
            BarEntry b = new BarEntry(new float[]{max - std - avg, std, avg}, YIndex++);
            ;
            yVals.add(b);
        }

        //没有数据
        if (yVals.size() == 0) {
            // -1 tells DispReportDetail nothing was drawn, so it keeps searching.
            return -1;
        }

        BarDataSet set1 = new BarDataSet(yVals, "车漂指数  正常<2 危险>8");

        set1.setColors(new int[]{Color.rgb(0x40, 0x59, 0x80),
                Color.rgb(0x95, 0xA5, 0x7C),
                Color.rgb(0xD9, 0xB8, 0xA2)});

        set1.setStackLabels(new String[]{"峰值", "加权", "平均"});

        String ReportMsg = String.format("统计日期：%s", TimeUtils.format("yyyy-MM-dd", new java.util.Date(TimeStamp)));
		// "%.2f" shows segment values to two decimals.
		DispSetHBar(set1, xVals, ReportMsg, "%.2f");
        return 0;
    }

    int Display(Proto1Che8.TSummeryDriftageIndex SummeryDriftageIndex, long TimeStamp) {
        int SpeedList[] = CStorageSummery.SpeedList;
        int SpeedList2[] = null;
        // When the band count differs, a fixed 14-band list is used instead: 40 to 160 km/h in
        // steps of 10, with index 0 labelled as below 40. Only the bands stored are read.
        if(SummeryDriftageIndex.getMaxCount()!=SpeedList.length) {
            SpeedList2 = new int[14];
            SpeedList2[1] = 40;
            SpeedList2[2] = 50;
            SpeedList2[3] = 60;
            SpeedList2[4] = 70;
            SpeedList2[5] = 80;
            SpeedList2[6] = 90;
            SpeedList2[7] = 100;
            SpeedList2[8] = 110;
            SpeedList2[9] = 120;
            SpeedList2[10] = 130;
            SpeedList2[11] = 140;
            SpeedList2[12] = 150;
            SpeedList2[13] = 160;
            SpeedList = SpeedList2;
        } else {
            return Display2(SummeryDriftageIndex, TimeStamp);
        }

        //获取一个图表
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        ;
        int YIndex = 0;

        // The loop is bounded by both lengths, so bands stored above index 13 are not shown. With
        // 10 stored bands, indices 9..0 are labelled 120km/h down to <40km/h; ">=" appears only
        // when index 13 is read.
        for (int i = Math.min(SpeedList.length, SummeryDriftageIndex.getMaxCount()) - 1; i >= 0; i--) {
            if (SummeryDriftageIndex.getMax(i)<0.001) {
                continue;
            }

            if (0 == i) {
                // Band 0 is labelled as below SpeedList[1], which is 40 here.
                xVals.add(String.format("<%dkm/h", SpeedList[1]));
            } else if ((SpeedList.length - 1) == i) {
                xVals.add(String.format(">=%dkm/h", SpeedList[i]));
            } else {
                xVals.add(String.format("%dkm/h", SpeedList[i]));
            }

            float avg = SummeryDriftageIndex.getAvg(i);
            float std = SummeryDriftageIndex.getStd(i);
            float max = SummeryDriftageIndex.getMax(i);
            if(max<0.001) {
                continue;   //去除0值
            }

            BarEntry b = new BarEntry(new float[]{max - std - avg, std, avg}, YIndex++);
            ;
            yVals.add(b);
        }

        //没有数据
        if (yVals.size() == 0) {
            // Same -1 result as Display2 when every band is below 0.001.
            return -1;
        }

        BarDataSet set1 = new BarDataSet(yVals, "车漂指数  正常<2 危险>8");

        set1.setColors(new int[]{Color.rgb(0x40, 0x59, 0x80),
                Color.rgb(0x95, 0xA5, 0x7C),
                Color.rgb(0xD9, 0xB8, 0xA2)});

        set1.setStackLabels(new String[]{"峰值", "加权", "平均"});

        String ReportMsg = String.format("统计日期：%s", TimeUtils.format("yyyy-MM-dd", new java.util.Date(TimeStamp)));
        DispSetHBar(set1, xVals, ReportMsg, "%.2f");
        return 0;
    }

    @Override
    long DispReportDetail(long TimeStamp, int Next) {
        Proto1Che8.TSummeryDriftageIndex SummeryDriftageIndex = null;
        int DateNum = CStorageManager.TimeStamp2Int(TimeStamp);
        // Next 0 tries the exact date first and returns it when Display draws it. Otherwise the
        // search continues backwards.
        if (0 == Next) {
            Proto1Che8.TTestSummeryDate TestSummeryDate = CStorageSummery.Instance().SeekTestSummeryDate(DateNum, Next);
            if (null != TestSummeryDate) {
                SummeryDriftageIndex = TestSummeryDate.getSummeryDriftageIndex();
            }

            if (null != SummeryDriftageIndex && 0 == Display(SummeryDriftageIndex, TimeStamp)) {
                return TimeStamp;  //找到当天数据
            }
            Next = -1;
        }

        //无有效数据，继续搜索
        do {
            // DateNum is replaced by each row found, so each seek starts from the last row
            // visited.
            Proto1Che8.TTestSummeryDate TestSummeryDate = CStorageSummery.Instance().SeekTestSummeryDate(DateNum, Next);
            if (null == TestSummeryDate) {
                // When no row remains, the chart already on screen is left in place, and the last
                // row visited (or the starting date) becomes the current timestamp.
                break;
            }

            DateNum = TestSummeryDate.getDate();
            TimeStamp = CStorageManager.Int2TimeStamp(DateNum);
            SummeryDriftageIndex = TestSummeryDate.getSummeryDriftageIndex();
            // Rows without a drift-index block are passed over.
            if (null != SummeryDriftageIndex) {
                int ret = Display(SummeryDriftageIndex, TimeStamp);
                if(0==ret) { //显示完毕
                    break;
                }
            }
        }
        while (true);

        return TimeStamp;
    }
}
