/*
 * Wraps a bar chart in a report list row. The constructor keeps the chart data and loads the
 * OpenSans typeface from assets. getView inflates the row layout once and caches the BarChart in a
 * ViewHolder tag. On each call it reapplies the chart's fixed look: no scrolling or zoom, legend
 * inside on the right, left axis from zero with two decimals, right axis hidden. It then sets the
 * data.
 */
package com.LorleLix.Report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.LorleLix.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ValueFormatter;

public class ChartItemCommonBar extends ChartItem {

    private ChartData<?> mChartData;
    private Typeface mTf;

    public ChartItemCommonBar(Context c, ChartData<?> cd) {

        mChartData = cd;
        mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getItemType() {
        return TYPE_BARCHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.report_barchart, null);
            holder.TheChart  = convertView.findViewById(R.id.bar_chart_item);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BarChart mChart = holder.TheChart;

        mChart.setDescription("");


        mChart.disableScroll();
        mChart.setPinchZoom(false);

        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(true);
        mChart.setDrawValuesForWholeStack(false);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
        l.setTypeface(mTf);

        XAxis xl = mChart.getXAxis();
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(mTf);

        YAxis yl = mChart.getAxisLeft();
        yl.setTypeface(mTf);

        ValueFormatter vf = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                    // Axis labels always show two decimals, e.g. 3.456 shows as 3.46.
                    return String.format( "%.2f",value);
            }
        };
        yl.setValueFormatter(vf);
        yl.setStartAtZero(true);

        mChart.getAxisRight().setEnabled(false);



        mChart.setPinchZoom(false);

        // These calls change the shared data object itself, turning value labels off for each of
        // its data sets and setting their typeface.
        mChartData.setDrawValues(false);
        mChartData.setValueTypeface(mTf);


        // The data passed to the constructor must be a BarData, or this cast throws when the row
        // is shown.
        mChart.setData((BarData) mChartData);

        return convertView;
    }

    private static class ViewHolder {
        BarChart TheChart;
    }
}
