/*
 * Base activity for report screens that draw one chart into the ChartList list view. onCreate sets
 * the layout, wires the back and setup buttons, and reads an optional "TimeStamp" extra. If the
 * extra is present, the subclass's DispReportDetail draws that date 100 ms later. Init attaches a
 * CSeekReportBase touch handler whose Seek passes a direction to DispReportDetail and stores the
 * returned timestamp in the shared TimeStamp field. Subclasses either implement DispReportDetail
 * themselves or route it through DispReportDetail30Days, which chooses up to MaxDispRows summary
 * rows and calls their Display30days. DispSetHBar and DispSetCombChart wrap a data set in a single
 * chart item and install it as the list's adapter.
 */
package com.LorleLix.Report;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.NorteTix.CAutoApp;
import com.NorteTix.CStorageManager;
import com.NorteTix.CStorageSummery;
import com.Proto1Che8.Proto1Che8;
import com.LorleLix.Main.ReportPopupMenu;
import com.LorleLix.R;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarLineScatterCandleDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;

public abstract class CReportActivityBase extends Activity implements
		View.OnClickListener {
	Button ButtonBack = null;
	ViewFlipper TheViewFlipper = null;
	GestureDetector detector = null;
    /**
     * Date of the chart currently shown. Each display call replaces it, and it is the starting
     * point for the next seek.
     */
    long TimeStamp = 0;
    CSeekReportBase SeekReport = null;

	abstract String GetTitle(); //子类重载 返回每个图表的名字

    abstract long DispReportDetail(long TimeStamp, int Next);

    /**
     * Must run after setContentView, because it looks up ChartList to attach the seek touch
     * handling.
     */
    void Init() {
        SeekReport = new CSeekReportBase() {
            @Override
            long Seek(int Next) {
                // Next comes from the seek handler, and the subclass returns the timestamp that
                // should become current. Seek's own return value is always 0.
                TimeStamp = DispReportDetail(TimeStamp, Next);
                return 0;
        }
        };
        SeekReport.ViewSetOnTouchListener(findViewById(R.id.ChartList));
    }

    /**
     * 用于显示对话框选项
     */
    ReportPopupMenu menuWindow = null;
    /**
     * The popup's screenshot action saves with notification on; its share action takes the
     * screenshot silently first.
     */
    ReportPopupMenu.IOnMenuItemClick OnMenuItemClick = new  ReportPopupMenu.IOnMenuItemClick() {
        //为弹出窗口实现监听类
        @Override
        public void Share() {
            CReportActivityBase.this.Share();
        }

        @Override
        public void ScreenShot() {
            CReportActivityBase.this.ScreenShot(true);
        }
    };

    void Share() {
        // Shares only when the screenshot call returns a file name; a null result skips sharing.
        String Name = ScreenShot(false);
        if(null!=Name) {
            CAutoApp.ShareTo(this, Name);
        }
    }

    String ScreenShot(boolean Notify) {
            ListView ChartList = (ListView) findViewById(R.id.ChartList);
            // The file name is built from the subclass title, so each report type writes its own
            // file.
            String Name = "lorlelix_"+GetTitle()+".png";
            return CAutoApp.ScreenShot(ChartList, Name, Notify);
    }

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_view);

		// 始终隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		View btn_back = findViewById(R.id.btn_back);
		View btn_right = findViewById(R.id.btn_report_setup);
        btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);

        Bundle b = getIntent().getExtras();
        if(null!=b) {
            TimeStamp = b.getLong("TimeStamp");
            // DispSetHBar reads ChartList's measured height, which is only set after a layout
            // pass. Posting the first draw delays it until after onCreate returns. Without the
            // extra, nothing is drawn until the user seeks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TimeStamp = DispReportDetail(TimeStamp, 0);
                }
            }, 100);
        }
        TextView Title = (TextView) findViewById(R.id.report_win_title);
		Title.setText(GetTitle());

        Init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back_to_main(v);
			break;
		case R.id.btn_report_setup:
            // A new popup is built on every tap of the setup button, bound to this activity's menu
            // callbacks.
            menuWindow = new ReportPopupMenu(this, OnMenuItemClick);
            //显示窗口
            menuWindow.showAtLocation((View) findViewById(R.id.btn_report_setup),
                    Gravity.TOP | Gravity.RIGHT, 10, 100); //设置layout在PopupWindow中显示的位置
			break;
		default:
			break;
		}
	}

	/**
	 * 关闭当前界面
	 * 
	 * @param v
	 *            点击事件
	 */
	public void back_to_main(View v) {
		finish();
	}

    /**
     * Shows one horizontal bar chart: FormatterStr formats every bar value, and the list's current
     * measured height is passed to the chart item.
     */
    void DispSetHBar(BarDataSet set1, ArrayList<String> xVals, String ReportMsg, String FormatterStr) {
        // Copied into a final local so the anonymous formatter can capture it.
        final String FS = FormatterStr;
        set1.setDrawValues(true);
        set1.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.format(FS, value);
            }
        });

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1); // add the datasets

        //create a data object with the datasets
        BarData Data = new BarData(xVals, dataSets);

        ListView ChartList = (ListView) findViewById(R.id.ChartList);
        int h = ChartList.getMeasuredHeight();

        ArrayList<ChartItem> list = new ArrayList<ChartItem>();
        ChartItemCommonHBar item = new ChartItemCommonHBar(getApplicationContext(), Data, GetTitle(), ReportMsg,h);
        item.SetFormatter(FS);
        list.add(item);

        CChartDataAdapter cda = new CChartDataAdapter(getApplicationContext(),
                list);
        ChartList.setAdapter(cda);
    }

    void DispSetCombChart(CombinedData Data, String ReportMsg, String FormatterStr) {
        final String FS = FormatterStr;
        // Every data set in the combined chart gets values hidden and the same formatter; the item
        // also receives FS.
        for (int i = 0; i < Data.getDataSetCount(); i++) {
            ((BarLineScatterCandleDataSet)Data.getDataSetByIndex(i)).setDrawValues(false);
            ((BarLineScatterCandleDataSet)Data.getDataSetByIndex(i)).setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.format(FS, value);
                }
            });
        }

        ListView ChartList = (ListView) findViewById(R.id.ChartList);

        int h = ChartList.getMeasuredHeight();

        ArrayList<ChartItem> list = new ArrayList<ChartItem>();
        ChartItemCommonComb item = new ChartItemCommonComb(getApplicationContext(), Data, ReportMsg,h);
        item.SetFormatter(FS);
        list.add(item);

        CChartDataAdapter cda = new CChartDataAdapter(getApplicationContext(),
                list);
        ChartList.setAdapter(cda);
    }

    /**
     * Width of a paging window in summary rows.
     */
    static final int MaxDispRows = 30;  //最大显示行

    /**
     * Default does nothing; subclasses paging through DispReportDetail30Days override it to draw
     * rows Idx1 to Idx - 1.
     */
    void Display30days(CStorageSummery StorageSummery, int Idx1, int Idx) {}

    /**
     * Idx becomes the first row whose date exceeds DateNum, or Num if none does. The window is the
     * up to 30 rows before it, stretched forward when the start clamps at 0. E.g. Num 100 with the
     * first later row at 50 gives rows 20..49; a first later row at 10 gives rows 0..29.
     */
    long DispReportDetail30DaysPrev(int DateNum, long TimeStamp) {
        CStorageSummery StorageSummery = CStorageSummery.Instance();
        int Num = StorageSummery.TestSummery.getTestSummeryDateCount();
        int Idx;
        for(Idx=0; Idx<Num; Idx++) {
            Proto1Che8.TTestSummeryDate TestSummeryDate = StorageSummery.TestSummery.getTestSummeryDate(Idx);
            if(TestSummeryDate.getDate()>DateNum) {
                break;
            }
        }

        int Idx1 = Idx-MaxDispRows;
        if(Idx1<0) {
            Idx1 = 0;
        }

        Idx = Idx1+MaxDispRows;
        if (Idx > Num) {
            Idx = Num;
        }

        // Idx is 0 only when there are no rows or none dated up to DateNum. In that case the
        // "没有数据" tip shows and TimeStamp is returned unchanged.
        if (Idx <= 0) {
            CAutoApp.Tips("没有数据");
        } else {
            Display30days(StorageSummery, Idx1, Idx);
            // The window's first row becomes the current date, which is the reference point for
            // the next page in either direction.
            TimeStamp = CStorageManager.Int2TimeStamp(StorageSummery.TestSummery.getTestSummeryDate(Idx1).getDate());
        }
        return TimeStamp;
    }

    /**
     * Counts rows dated on or after DateNum, the current window's first row. The 31st becomes the
     * window start, and the last counted row, up to the 60th, becomes the end. E.g. if every row
     * qualifies, Idx1 is 30 and Idx 59, so rows 30..59 are drawn after the increment.
     */
    long DispReportDetail30DaysNext(int DateNum, long TimeStamp) {
        CStorageSummery StorageSummery = CStorageSummery.Instance();
        int Num = StorageSummery.TestSummery.getTestSummeryDateCount();
        int Idx1 = -1;
        int Idx = -1;
        int SkipNum = 0;
        for (int i = 0; i < Num; i++) {
            Proto1Che8.TTestSummeryDate TestSummeryDate = StorageSummery.TestSummery.getTestSummeryDate(i);
            if (TestSummeryDate.getDate() >= DateNum) {
                if (++SkipNum > MaxDispRows) {
                    if (MaxDispRows + 1 == SkipNum) {
                        Idx1 = i;
                    }
                    Idx = i;
                    if (SkipNum >= (MaxDispRows * 2)) {
                        break;
                    }
                }
            }
        }

        //Idx 改为结束位置（不含）
        ++Idx;
        // 30 or fewer qualifying rows leave Idx1 at -1, which is reported as no data.
        if (Idx1 <= 0) {
            CAutoApp.Tips("没有数据");
        } else {
            Display30days(StorageSummery, Idx1, Idx);
            // As with paging back, the new current date is the first row of the window just drawn.
            TimeStamp = CStorageManager.Int2TimeStamp(StorageSummery.TestSummery.getTestSummeryDate(Idx1).getDate());
        }
        return TimeStamp;
    }


    long DispReportDetail30Days(long TimeStamp, int Next) {
        // Next 0 or below goes to the backward search with DateNum + Next, so Next -1 treats the
        // current first row's date as already shown and ends the window just before it. Next 0
        // ends it at DateNum inclusive. Positive Next goes forward from DateNum.
        int DateNum = CStorageManager.TimeStamp2Int(TimeStamp);
        return (Next<=0)?DispReportDetail30DaysPrev(DateNum+Next, TimeStamp):DispReportDetail30DaysNext(DateNum, TimeStamp);
    }
}
