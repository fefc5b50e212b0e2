/*
 * Wraps a line chart in a report list row. The constructor keeps the data, whether the left axis
 * starts at zero, and an OpenSans typeface from assets. getView inflates the layout once and
 * caches the LineChart in a ViewHolder tag. On each call it reapplies a fixed look: touch and
 * scroll off, bottom X axis, right axis hidden, no decimals on labels. It then sets the data.
 */
package com.LorleLix.Report;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import com.LorleLix.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.ValueFormatter;

public class ChartItemCommonLine extends ChartItem {

    private ChartData<?> mChartData;
    private Typeface mTf;
    private boolean     mStartAtZero = true;

    public ChartItemCommonLine(Context c, ChartData<?> cd, boolean StartAtZero) {
        mChartData = cd;
        mStartAtZero = StartAtZero;
        mTf = Typeface.createFromAsset(c.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getItemType() {
        return TYPE_LINECHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.report_linechart, null);
            holder.TheChart  = convertView.findViewById(R.id.line_chart_item);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.TheChart.disableScroll();
        holder.TheChart.setTouchEnabled(false);
        holder.TheChart.setDescription("");
        holder.TheChart.setDrawGridBackground(false);

        holder.TheChart.disableScroll();

        XAxis xl = holder.TheChart.getXAxis();

        xl.setPosition(XAxis.XAxisPosition.BOTTOM);
        xl.setTypeface(mTf);

        YAxis yl = holder.TheChart.getAxisLeft();
        yl.setTypeface(mTf);

        yl.setLabelCount(5);
        // With StartAtZero false the axis range follows the data rather than being pinned at zero.
        yl.setStartAtZero(mStartAtZero);

        holder.TheChart.getAxisRight().setEnabled(false);


        mChartData.setDrawValues(false);

        ValueFormatter vf = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format( "%.0f",value);
            }
        };

        // The formatter is set on the shared data object as well as on the axis, though value
        // labels are switched off above; a value of 7.5 shows as 8.
        mChartData.setValueFormatter(vf);

        // The data must be a LineData, or this cast throws when the row is shown.
        holder.TheChart.setData((LineData) mChartData);
        yl.setValueFormatter(vf);

        holder.TheChart.setPinchZoom(false);

        return convertView;
    }

    private static class ViewHolder {
        LineChart TheChart;
    }
}
