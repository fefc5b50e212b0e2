/*
 * Shows a report page in a WebView row of the report list. The report.htm asset is parsed into one
 * static MiniTemplator the first time an item is constructed, and each item takes its own reset
 * clone in Templator. getView renders that clone's current output into the WebView on every call.
 * A recycled row's WebView is reused through the ViewHolder tag.
 */
package com.LorleLix.Report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import biz.source_code.miniTemplator.MiniTemplator;

import com.NorteTix.CAutoApp;
import com.LorleLix.R;

import java.io.IOException;

// 显示车辆报告页面
public class CWebViewItem extends ChartItem {

    private static final String mimeType = "text/html";
    private static final String encoding = "UTF-8";
    public MiniTemplator Templator = null;
    private static String ReportHTM  = null;
    private static MiniTemplator sTemplator = null;

    public CWebViewItem(Context c) {
        // load the template html file
        if( sTemplator == null){
            ReportHTM = CAutoApp.getFromAssets("report.htm");
            MiniTemplator.TemplateSpecification templateSpec = new MiniTemplator.TemplateSpecification();
            templateSpec.templateText = ReportHTM;
            try {
                sTemplator = new MiniTemplator(templateSpec);
            } catch (MiniTemplator.TemplateSyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if( sTemplator != null)
             Templator = sTemplator.cloneReset();
    }

    @Override
    public int getItemType() {
        return TYPE_WEBVIEW;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;

        // Settings happen only when a view is created; the page is loaded on every call, so a
        // recycled convertView shows this item's page.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(c).inflate(R.layout.report_webview, null);
            holder.TheWebView  = (WebView) convertView.findViewById(R.id.webview_item);

            convertView.setTag(holder);
            WebView webView = holder.TheWebView;
            WebSettings s = webView.getSettings();
            s.setBuiltInZoomControls(true);
            s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            s.setUseWideViewPort(true);
            s.setLoadWithOverviewMode(true);
            s.setSavePassword(true);
            s.setSaveFormData(true);
            s.setJavaScriptEnabled(true);
            s.setDefaultTextEncodingName(encoding);
            // enable navigator.geolocation
            s.setGeolocationEnabled(true);
            // Geolocation permission data is stored under the app's base storage directory.
            s.setGeolocationDatabasePath(CAutoApp.GetBaseStorageDir().getPath());
            // enable Web Storage: localStorage, sessionStorage
            s.setDomStorageEnabled(true);

            webView.requestFocus();
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if( Templator != null)
            holder.TheWebView.loadDataWithBaseURL("about:blank", Templator.generateOutput(), mimeType, encoding, null);

        return convertView;
    }

    private static class ViewHolder {
        WebView TheWebView;
    }
}
