/*
 * Wraps a combined chart with a message line below it in a report list row. The constructor keeps
 * the data, the message and a minimum row height, and SetFormatter may swap the axis label
 * formatter. getView inflates the layout once and caches the chart and text view. On each call it
 * reapplies a fixed look with touch off, both Y axes on and an axis floor chosen from the data
 * range, then sets the data and the message.
 */
package com.LorleLix.Report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.LorleLix.R;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.utils.ValueFormatter;

public class ChartItemCommonComb extends ChartItem {

    private String ReportMsg = null;

    private ChartData<?>    mChartData;
    private Typeface        mTf;
    int             Height = 600;

    public ChartItemCommonComb(Context c, ChartData<?> cd, String ReportMsg, int Height) {
        mChartData = cd;
        mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        this.ReportMsg = ReportMsg;
        // Row height is at least 800: a request of 500 becomes 800 and one of 1000 stays 1000, so
        // the field's default of 600 is always replaced.
        this.Height     = Math.max( Height, 800);
    }


    /**
     * The default axis label format drops decimals, e.g. 12.6 shows as 13.
     */
    ValueFormatter vf = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format( "%.0f",value);
        }
    };


    /**
     * FS is a format string taking one float argument. getView reads vf anew on each call, so the
     * new formatter takes effect on the next display.
     */
    public void SetFormatter( final String FS)
    {
        vf = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format( FS, value);
            }
        };
    }

    @Override
    public int getItemType() {
        return TYPE_COMBCHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.report_combchart, null);
            holder.TheChart  = convertView.findViewById(R.id.comb_chart_item);
            holder.ReportMsg = convertView.findViewById(R.id.report_comb_msg);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        convertView.setMinimumHeight(Height);

        CombinedChart mChart = holder.TheChart;

        mChart.setDescription("");

        mChart.disableScroll();
        mChart.setTouchEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(true);
        mChart.setDrawValuesForWholeStack(true);

        mChart.disableScroll();

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        l.setTypeface(mTf);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(mTf);

        YAxis yl = mChart.getAxisLeft();


        YAxis yr = mChart.getAxisRight();
        yr.setEnabled(true);


        // large values: start the axes below the minimum, rounded down to a multiple of 50
        if( mChartData.getYMax()>100) {
            yl.setStartAtZero(false);
            // Java int division truncates toward zero. YMin 230.7 gives (230-99)/50*50 = 100, YMin
            // 120 gives 0, and YMin 10 gives -89/50*50 = -50.
            yl.setAxisMinValue(((int)mChartData.getYMin()-99)/50 * 50);

            yr.setStartAtZero(false);
            yr.setAxisMinValue(((int)mChartData.getYMin()-99)/50 * 50);
        }
        else {
            yl.setStartAtZero(true);
            yr.setStartAtZero(true);
        }

        yl.setTypeface(mTf);
        yr.setTypeface(mTf);

        yl.setValueFormatter(vf);
        yr.setValueFormatter(vf);

        yl.disableGridDashedLine();
        yr.disableGridDashedLine();

        mChartData.setValueTypeface(mTf);
        // Value labels are turned off on the shared data object for every data set it holds,
        // overriding any earlier per-set setting.
        mChartData.setDrawValues(false);


        // The data must be a CombinedData, or this cast throws when the row is shown.
        mChart.setData((CombinedData) mChartData);

        // The message is set on every call, so a recycled row shows this item's text.
        holder.ReportMsg.setText(ReportMsg);

        convertView.invalidate();

        return convertView;
    }

    private static class ViewHolder {
        CombinedChart TheChart;
        TextView       ReportMsg;
    }
}
