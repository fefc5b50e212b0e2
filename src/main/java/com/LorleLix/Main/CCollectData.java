/*
 * Turns a motion test report into parallel chart series of driftage index and GPS speed, with
 * matching x-axis labels. Loop walks the tests in order, puts each test's zero frames ahead of the
 * test as zero-driftage samples, and keeps only the maximum of each value per ten samples. Loop1
 * walks back from the newest test and keeps a window of up to 60 raw samples. Both add to the
 * instance lists and counters, so each call builds on what earlier calls left.
 */
package com.LorleLix.Main;

import com.Proto1Che8.Proto1Che8;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

class CCollectData
{
    int TotalNum	= 0;
    int dataIndex	= 0;
    int PrevLeftIndex = 0;
    int StepNum     = 0;
    int MaxDI       = 0;
    int MaxGS       = 0;

    ArrayList<String>   xVals = new ArrayList<String>();
    ArrayList<Entry> DriftageIndexL = new ArrayList<Entry>();
    ArrayList<Entry> GPSSpeedL = new ArrayList<Entry>();

    /**
     * Prepends so that Loop1's newest-first walk ends up in chronological order; the x index is
     * provisional and Loop1 renumbers it. Once 60 points are held, later samples only bump
     * PrevLeftIndex.
     */
    void DoAddItem1(int DriftageIndex, int GPSSpeed)
    {
        int GS = Math.max(GPSSpeed, 0);

        if(dataIndex >= 60)
        {
            PrevLeftIndex++;
        }
        else
        {
            DriftageIndexL.add(0, new Entry(DriftageIndex, dataIndex));
            GPSSpeedL.add(0, new Entry(GS, dataIndex));

            dataIndex++;
        }
    }

    /**
     * Keeps running maxima and adds one point on every tenth call, labelled in ten-second steps,
     * so the third point sits at x 2 with label "20s"; the bucket is then cleared.
     */
    void DoAddItem(int DriftageIndex, int GPSSpeed)
    {
        int GS = Math.max(GPSSpeed, 0);

        MaxDI = Math.max(DriftageIndex, MaxDI);
        MaxGS = Math.max(GS, MaxGS);

        StepNum++;
        if(StepNum >= 10)
        {
            DriftageIndexL.add(new Entry(MaxDI, dataIndex));
            GPSSpeedL.add(new Entry(MaxGS, dataIndex));
            xVals.add(String.format("%ds", dataIndex * 10));

            dataIndex++;

            MaxDI = 0;
            MaxGS = 0;
            StepNum = 0;
        }
    }
    /**
     * Adds a leftover bucket of 1 to 9 samples; with StepNum at 0 nothing is added, so no empty
     * point appears.
     */
    void DoAddItemStep10Force()
    {
        if(StepNum != 0)
        {
            DriftageIndexL.add(new Entry(MaxDI, dataIndex));
            GPSSpeedL.add(new Entry(MaxGS, dataIndex));
            xVals.add(String.format("%ds", dataIndex * 10));

            dataIndex++;

            MaxDI = 0;
            MaxGS = 0;
            StepNum = 0;
        }
    }

    /**
     * Idx counts samples back from the newest, zero frames included, and only those past PrevIdx *
     * 60 are kept: with PrevIdx 1 the newest 60 are skipped and the next 60 fill the window.
     * Returns -1 when no sample was kept.
     */
    long Loop1(Proto1Che8.TMotionTestReport MotionTestReport, int PrevIdx)
    {
        int Idx = 0;

        int Num = MotionTestReport.getMotionTestCount();
        for(int i = Num - 1; i >= 0 ; i--)
        {
            Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
            if(MotionTest == null)
                break;

            Idx++;
            if(Idx > PrevIdx * 60)
            {
                DoAddItem1(MotionTest.getDriftageIndex(), MotionTest.getGPSSpeed());
            }

            for(int j = 0; j < MotionTest.getZeroFramesNum(); j++)
            {
                Idx++;
                if(Idx > PrevIdx * 60)
                {
                    DoAddItem1(0, 0);
                }
            }
        }

        TotalNum = Idx;

        if(DriftageIndexL.size() != 0)
        {
            // Renumbers x from 0 in list order, so labels run "0s", "1s" and so on.
            for(int i = 0 ; i < DriftageIndexL.size() ; i++)
            {
                Entry e;
                e = DriftageIndexL.get(i);
                e.setXIndex(i);
                DriftageIndexL.set(i, e);
                e = GPSSpeedL.get(i);
                e.setXIndex(i);
                GPSSpeedL.set(i, e);
                xVals.add(String.format("%ds", i));
            }

            // E.g. TestNum 300 and PrevIdx 2 give the report time plus 300000 - 120000 ms; the
            // clamp keeps the result from falling before the report's own timestamp.
            long TimeStamp = MotionTestReport.getTimeStamp() + MotionTestReport.getTestNum() * 1000 - 60 * 1000 * PrevIdx;
            if(TimeStamp < MotionTestReport.getTimeStamp())
                TimeStamp = MotionTestReport.getTimeStamp();

            return TimeStamp;
        }

        return -1;
    }

    long Loop(Proto1Che8.TMotionTestReport MotionTestReport)
    {
        int Num = MotionTestReport.getMotionTestCount();
        for(int i = 0; i < Num ; i++)
        {
            Proto1Che8.TMotionTest MotionTest = MotionTestReport.getMotionTest(i);
            if(MotionTest == null)
                break;

            // Zero frames carry this test's GPS speed but no driftage, and go in before the test
            // itself.
            for(int j = 0; j < MotionTest.getZeroFramesNum(); j++)
            {
                DoAddItem(0, MotionTest.getGPSSpeed());
            }
            DoAddItem(MotionTest.getDriftageIndex(), MotionTest.getGPSSpeed());
        }

        DoAddItemStep10Force();

        return MotionTestReport.getTimeStamp();
    }
}
