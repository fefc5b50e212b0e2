package com.LorleLix.Report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter whose rows are ChartItems: each row is drawn by its item, and its view type is the
 * item's TYPE_ value.
 */
public class CChartDataAdapter extends ArrayAdapter<ChartItem> {

    public CChartDataAdapter(Context context, List<ChartItem> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, convertView, getContext());
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return 6;   // ChartItem.TYPE_BARCHART .. TYPE_COMBCHART
    }
}
