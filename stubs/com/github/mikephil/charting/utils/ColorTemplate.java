// Stand-in for the chart library (not the real one): keeps the data and draws it plainly.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
	public static int getHoloBlue() {
		return Color.rgb(51, 181, 229);
	}
}
