package com.LorleLix.Report;

import android.content.Context;
import android.view.View;

/**
 * Base class for report list rows. getItemType returns one of the TYPE_ values, which are distinct
 * ints from 0 to 5.
 */
public abstract class ChartItem {

    protected static final int TYPE_BARCHART = 0;
    protected static final int TYPE_LINECHART = 1;
    protected static final int TYPE_PIECHART = 2;
    protected static final int TYPE_WEBVIEW = 3;
    protected static final int TYPE_HBARCHART = 4;
    protected static final int TYPE_COMBCHART = 5;

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);

}
