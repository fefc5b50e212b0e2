/*
 * Wraps a horizontal bar chart with a title and a message line in a report list row. The
 * constructor keeps the data, title, message and a minimum row height, and SetFormatter can swap
 * the label formatter used by both value axes. getView inflates the layout once and caches the
 * chart and two text views in a ViewHolder tag. On each call it reapplies a fixed look: touch,
 * scroll and zoom off, legend centered below, both value axes from zero. It then sets the data and
 * texts.
 */
package com.LorleLix.Report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.LorleLix.R;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ValueFormatter;

public class ChartItemCommonHBar extends ChartItem {

    private Typeface        mTf             = null;
    private ChartData<?>    mChartData      = null;
    private String          ReportMsg       = null;
    private String          Title           = null;

    int             Height = 600;



    public ChartItemCommonHBar(Context c, ChartData<?> cd, String Title, String ReportMsg, int Height) {
        mChartData = cd;
        mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
        this.ReportMsg = ReportMsg;
        // Height is raised to at least 800, e.g. 600 becomes 800 and 1200 stays 1200, so the
        // field's default never survives construction.
        this.Height     = Math.max( Height, 800);
        this.Title      = Title;
    }


    ValueFormatter vf = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format( "%.0f",value);
        }
    };

    /**
     * FS must take one float argument, e.g. "%.1f" shows 12.34 as 12.3. Since getView reads vf on
     * each call, a change shows on the next display.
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
        return TYPE_HBARCHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.report_hbarchart, null);
            holder.TheChart  = convertView.findViewById(R.id.hbar_chart_item);
            holder.ReportMsg = convertView.findViewById(R.id.report_hbar_msg);
            holder.Title     = convertView.findViewById(R.id.report_hbar_title);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The minimum height is reapplied on every call, so a recycled row gets this item's height
        // rather than the previous item's.
        convertView.setMinimumHeight(Height);

        HorizontalBarChart mChart = holder.TheChart;

        mChart.setDescription("");

        mChart.disableScroll();
        mChart.setTouchEnabled(false);

        mChart.setDescription(null);
        mChart.setDescriptionTypeface(null);
        mChart.setMarkerView(null);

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


        yl.setStartAtZero(true);
        yr.setStartAtZero(true);

        yl.setTypeface(mTf);
        yr.setTypeface(mTf);

        yl.setValueFormatter(vf);
        yr.setValueFormatter(vf);

        yl.disableGridDashedLine();
        yr.disableGridDashedLine();

        mChartData.setValueTypeface(mTf);
        // This applies to every data set the shared data object holds, so a set built with value
        // labels on shows none here.
        mChartData.setDrawValues(false);


        // The data must be a BarData, or this cast throws when the row is shown.
        mChart.setData((BarData) mChartData);

        holder.ReportMsg.setText(ReportMsg);
        // Title and message are set on every call, so a recycled row shows this item's texts.
        holder.Title.setText(Title);

        convertView.invalidate();

        return convertView;
    }

    private static class ViewHolder {
        HorizontalBarChart  TheChart    = null;
        TextView            ReportMsg   = null;
        TextView            Title       = null;
    }
}
