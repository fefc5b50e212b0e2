/*
 * Builds a bar, a line and a combined chart item plus a report web page item, and shows them
 * through CChartDataAdapter in a plain activity's ListView. The list is measured, laid out and
 * drawn by hand at 720 by 3000 pixels, so all four rows are made. It then checks that each chart
 * holds the very data object it was given, the axis formatters each item sets, the combined row's
 * height and message, and the web row's filled page, including on a recycled row. A horizontal bar
 * item is checked apart from the list, by calling getView directly.
 */
package com.LorleLix.Report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorleLix.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import com.LorleLix.TestApp;
import java.util.Arrays;
import java.util.List;

/** Job 22: the bar, line, combined and report page rows in a ListView of an activity. */
@RunWith(RobolectricTestRunner.class)
public class ChartRowsTest {
	@Test
	public void rowsShowTheirChartsAndTheReportPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The two x labels are shared by all three data sets, and each entry's second argument is
		// its x index into them.
		List<String> x = Arrays.asList("5-1", "5-2");
		BarData Bar = new BarData(x, Arrays.asList(new BarDataSet(Arrays.asList(new BarEntry(3, 0), new BarEntry(5, 1)), "B")));
		LineData Line = new LineData(x, Arrays.asList(new LineDataSet(Arrays.asList(new Entry(12.6f, 0), new Entry(20, 1)), "L")));
		CombinedData Comb = new CombinedData(x, Arrays.asList(new BarDataSet(Arrays.asList(new BarEntry(730, 0), new BarEntry(800, 1)), "C")));
		ListView List = new ListView(a);
		a.setContentView(List);
		// The message is shown as given in report_comb_msg. SetFormatter's pattern is what the
		// right axis must use below: 730.4 prints as 730.4.
		ChartItemCommonComb CombItem = new ChartItemCommonComb(a, Comb, "平均 765", 600);
		CombItem.SetFormatter("%.1f");
		List.setAdapter(new CChartDataAdapter(a, Arrays.asList(new ChartItemCommonBar(a, Bar),
				new ChartItemCommonLine(a, Line, false), CombItem, new CWebViewItem(a))));
		// The ListView makes its rows during layout, so without this measure and layout
		// getChildCount would be 0. A height of 3000 is enough for all four rows.
		List.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY));
		List.layout(0, 0, 720, 3000);
		List.draw(new Canvas(Bitmap.createBitmap(720, 3000, Bitmap.Config.ARGB_8888)));
		assertEquals(4, List.getChildCount());

		BarChart b = List.getChildAt(0).findViewById(R.id.bar_chart_item);
		assertSame(Bar, TestApp.data(b));
		// The bar row's left axis shows two decimals. The line row's left axis rounds to a whole
		// number, so 12.6 gives 13.
		assertEquals("12.50", b.getAxisLeft().getValueFormatter().getFormattedValue(12.5f));
		LineChart l = List.getChildAt(1).findViewById(R.id.line_chart_item);
		assertSame(Line, TestApp.data(l));
		assertEquals("13", l.getAxisLeft().getValueFormatter().getFormattedValue(12.6f));

		View c = List.getChildAt(2);
		assertEquals(800, c.getHeight());
		assertEquals("平均 765", ((TextView) c.findViewById(R.id.report_comb_msg)).getText().toString());
		CombinedChart cc = c.findViewById(R.id.comb_chart_item);
		assertSame(Comb, TestApp.data(cc));
		// values above 100: the axis starts at the minimum less 99, down to a multiple of 50
		assertEquals(600, cc.getAxisLeft().getAxisMin(730), 0);
		assertEquals("730.4", cc.getAxisRight().getValueFormatter().getFormattedValue(730.4f));
		// a horizontal bar row has its own view type and its own formatter
		ChartItemCommonHBar HBar = new ChartItemCommonHBar(a, Bar, "T", "M", 600);
		assertNotEquals(HBar.getItemType(), CombItem.getItemType());
		HBar.SetFormatter("%.2f");
		// No view is given to recycle, so the item makes its own row.
		View h = HBar.getView(4, null, a).findViewById(R.id.hbar_chart_item);
		assertEquals("3.00", ((BarChart) h).getAxisLeft().getValueFormatter().getFormattedValue(3));

		WebView w = List.getChildAt(3).findViewById(R.id.webview_item);
		String Page = Shadows.shadowOf(w).getLastLoadDataWithBaseURL().data;
		// The page must carry the report heading and no ${ left over, so every template
		// placeholder was filled.
		assertTrue(Page, Page.contains("<h3>车辆检测报告</h3>") && !Page.contains("${"));
		// a recycled row shows this item's page, not the one it showed before
		w.loadDataWithBaseURL("about:blank", "other", "text/html", "UTF-8", null);
		// The row that now shows other content is passed in as the view to recycle.
		new CWebViewItem(a).getView(0, List.getChildAt(3), a);
		assertEquals(Page, Shadows.shadowOf(w).getLastLoadDataWithBaseURL().data);
	}
}
