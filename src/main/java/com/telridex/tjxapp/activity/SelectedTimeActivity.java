/*
 * Shows a date-selection page from the app's local HTML files in a WebView, passing the platform
 * and any start date in the query string. The same URL is reloaded on pull-to-refresh, and after
 * each load the page title becomes the title bar text.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.utils.Utils;
import com.telridex.tjxapp.view.TitleBar;

/**
 * I:可选时间
 */
public class SelectedTimeActivity extends BaseActivity{
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_selected_time;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        final TitleBar titleBar = findViewById(R.id.titlebar);
        final WebView selected_time_webviwe = findViewById(R.id.selected_time_webviwe);
        final SwipeRefreshLayout swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);

        Utils.setWebView(selected_time_webviwe);
        String startDate = getIntent().getStringExtra("startDateTime");
        // Without the extra, the URL still carries the date key, with an empty value; plain
        // concatenation of null would have put the text "null" there instead.
        if (startDate == null){
            startDate = "";
        }

        // The URL is final so the refresh listener can reload exactly the first request.
        final String url = HtmlUtils.getInstance().getHtmlFilePath("selectDate.html") + "&device=android" + "&date=" + startDate;
        selected_time_webviwe.loadUrl(url);
        // Shows the page's title and stops the pull-to-refresh spinner once any load completes,
        // whether it is the first load or a refresh.
        selected_time_webviwe.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleBar.setTitleText(view.getTitle());
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                selected_time_webviwe.loadUrl(url);
            }
        });
    }

    @Override
    protected void initListeners() {

    }

}
