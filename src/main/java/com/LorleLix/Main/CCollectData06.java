/*
 * Builds acceleration and GPS speed chart series from a motion test report in two forms. Loop
 * reduces the whole report to per-ten-sample maxima of each test's largest absolute acceleration
 * detail. The detail path plots every raw acceleration detail of a few tests and labels the first
 * sample of each test with its clock time. LoopDetailNow picks the newest tests, LoopDetailHistory
 * picks one earlier segment, and both draw through DoAddItemDetail.
 */
package com.LorleLix.Main;

import com.NorteTix.CStorageSummery;
import com.NorteTix.TimeUtils;
import com.Proto1Che8.Proto1Che8;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Date;

class CCollectData06
{
    int TotalNum	= 0;
    int dataIndex	= 0;
    int PrevLeftIndex = 0;
    int StepNum     = 0;
    int MaxDI       = 0;
    int MaxGS       = 0;

    ArrayList<String>   xVals = new ArrayList<String>();
    ArrayList<Entry> AccDetailL = new ArrayList<Entry>();
    ArrayList<Entry> GPSSpeedL = new ArrayList<Entry>();

    int DisplayNum = 6;

    /**
     * begin is exclusive, so the newest DisplayNum tests are shown, or all of them when there are
     * fewer; -1 means starting from test 0.
     */
    long LoopDetailNow(Proto1Che8.TMotionTestReport MotionTestReport)
    {
        int end   = MotionTestReport.getMotionTestCount() - 1;
        int begin = end - DisplayNum;
        if(begin < -1)
            begin = -1;

        return DoAddItemDetail(MotionTestReport, end, begin);
    }

    /**
     * Draws tests begin+1 through end and returns the first drawn test's time, report time plus
     * (begin + 1) seconds. Entries go to the front of the lists while labels are appended; the idx
     * each entry carries keeps it tied to its label.
     */
    long DoAddItemDetail(Proto1Che8.TMotionTestReport MotionTestReport, int end, int begin)
    {
        int idx = 0;

        for(int i = begin + 1; i <= end ; i++)
        {
            Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
            if (MotionTest == null)
                break;

            long TimeStamp = MotionTestReport.getTimeStamp() + i * 1000;

            for(int j = 0 ; j < MotionTest.getAccDetailCount() ; j++)
            {
                // Adding 0.5 then truncating gives 2.6 -> 3 but -2.6 -> -2.
                AccDetailL.add(0, new Entry((int)(MotionTest.getAccDetail(j) + 0.5), idx));
                GPSSpeedL.add(0, new Entry(MotionTest.getGPSSpeed() >= 0 ? MotionTest.getGPSSpeed() : 0, idx));

                if(j == 0)
                {
                    // substring(11) drops the date, leaving HH:mm:ss.
                    String str = TimeUtils.format("yyyy-MM-dd HH:mm:ss", new Date(TimeStamp)).substring(11);
                    xVals.add(str);
                }
                else
                {
                    xVals.add("");
                }

                idx++;
            }
        }

        return MotionTestReport.getTimeStamp() + (begin + 1)* 1000;
    }

    /**
     * Fits the segment (begin, end] to DisplayNum tests where the report allows: a long segment
     * keeps its newest tests, a short one is widened on both sides.
     */
    long LoopDetailHistoryImpl(Proto1Che8.TMotionTestReport MotionTestReport, int end, int begin)
    {
        if(end - begin > DisplayNum)
        {
            begin = end - DisplayNum;
        }
        else
        {
            // For end 10 and begin 9, Num is (6 - 1 + 1) / 2 = 3, giving end 13 and begin 6; that
            // span of 7 is cut by the first trim to begin 7.
            int Num = (DisplayNum - (end - begin) + 1)/ 2;
            end += Num;
            if(end >= MotionTestReport.getMotionTestCount())
                end = MotionTestReport.getMotionTestCount() - 1;

            begin -= Num;
            if(begin < -1)
                begin = -1;

            if (end - begin > DisplayNum)
                begin++;
            if (end - begin > DisplayNum)
                end--;
        }

        return DoAddItemDetail(MotionTestReport, end, begin);
    }

    void DoAddItem(int DeltaVelocity, int GPSSpeed)
    {
        int GS = Math.max(GPSSpeed, 0);

        MaxDI = Math.max(DeltaVelocity, MaxDI);
        MaxGS = Math.max(GS, MaxGS);

        StepNum++;
        if(StepNum >= 10)
        {
            AccDetailL.add(new Entry(MaxDI, dataIndex));
            GPSSpeedL.add(new Entry(MaxGS, dataIndex));
            xVals.add(String.format("%ds", dataIndex * 10));

            dataIndex++;

            MaxDI = 0;
            MaxGS = 0;
            StepNum = 0;
        }
    }
    /**
     * Walks back over segments: tests flagged by IsTestZeroAccDetail are skipped, and each other
     * test opens a segment down to the index SeekZeroDetail returns. Only the segment numbered
     * PrevIdx, counting the newest as 0, is drawn; TotalNum gets the segment count. Returns -1
     * when nothing was drawn.
     */
    long LoopDetailHistory(Proto1Che8.TMotionTestReport MotionTestReport, int PrevIdx)
    {
        int Idx = 0;
        long TimeStamp = 0;

        int Num = MotionTestReport.getMotionTestCount()  - 1;
        for(int i = Num; i >= 0 ; i--)
        {
            Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
            if(MotionTest == null)
                break;

            if(CStorageSummery.IsTestZeroAccDetail(MotionTest))
                continue;

            int zeroIdx = CStorageSummery.SeekZeroDetail(MotionTestReport, i);
            if(Idx == PrevIdx)
            {
                TimeStamp = LoopDetailHistoryImpl(MotionTestReport, i, zeroIdx);
            }

            Idx++;
            // After the loop's decrement the walk resumes just below zeroIdx.
            i = zeroIdx;
        }

        TotalNum = Idx;

        if(AccDetailL.size() == 0)
        {
            return -1;
        }

        return TimeStamp;
    }

    long Loop(Proto1Che8.TMotionTestReport MotionTestReport)
    {
        int Num = MotionTestReport.getMotionTestCount();
        for(int i = 0; i < Num ; i++)
        {
            Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
            if(MotionTest == null)
                break;

            // Zero frames count as zero acceleration at the test's GPS speed, ahead of the test's
            // own sample.
            for(int j = 0; j < MotionTest.getZeroFramesNum(); j++)
            {
                DoAddItem(0, MotionTest.getGPSSpeed());
            }

            double Acc = GetMaxAbsAccDetail(MotionTest);
            DoAddItem((int) (Acc + 0.5), MotionTest.getGPSSpeed());
        }

        // A partial last bucket makes a point too.
        if(StepNum != 0)
        {
            AccDetailL.add(new Entry(MaxDI, dataIndex));
            GPSSpeedL.add(new Entry(MaxGS, dataIndex));
            xVals.add(String.format("%ds", dataIndex * 10));
            dataIndex++;
            StepNum = 0;
        }

        return MotionTestReport.getTimeStamp();
    }

    /**
     * Largest absolute detail value, 0 for a test with none; e.g. -3.2 and 1.5 give 3.2, which
     * Loop rounds to 3.
     */
    static double GetMaxAbsAccDetail(Proto1Che8.TMotionTest MotionTest)
    {
        double MaxAbsAcc = 0;
        double tmp = 0;
        for(int j = 0 ; j < MotionTest.getAccDetailCount() ; j++)
        {
            tmp = Math.abs(MotionTest.getAccDetail(j));
            if(MaxAbsAcc < tmp)
                MaxAbsAcc = tmp;
        }

        return MaxAbsAcc;
    }
}
