/*
 * Shows a course plan as a local HTML page inside a WebView prepared by Utils.setWebView. The page
 * path from HtmlUtils gets the intent's plan id appended as a query parameter. When a load
 * finishes, the title bar takes the page's title and the pull-to-refresh spinner stops. A pull
 * reloads the same URL.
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
 * Description: 课程计划详情 html
 */

public class CoursePlanDetailsWebActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_plan_details_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The id is appended with "&", so the returned path is expected to already carry a query
        // string. For example, planId "42" adds "&planId=42", and a missing extra adds
        // "&planId=null".
        final String url = String.format(HtmlUtils.getInstance().getHtmlFilePath("courseData.html") + "&planId=%s", getIntent().getStringExtra("planId"));
        final TitleBar titleBar = findViewById(R.id.titlebar);
        final WebView course_plan_details_web_webview = findViewById(R.id.course_plan_details_web_webview);
        final SwipeRefreshLayout course_plan_details_web_refresh = findViewById(R.id.course_plan_details_web_refresh);

        Utils.setWebView(course_plan_details_web_webview);

        // Set before the first loadUrl so that load's onPageFinished also updates the title and
        // spinner.
        course_plan_details_web_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url2) {
                super.onPageFinished(view, url2);
                titleBar.setTitleText(view.getTitle());
                course_plan_details_web_refresh.setRefreshing(false);
            }
        });
        course_plan_details_web_webview.loadUrl(url);
        // Reuses the final url captured above, so a refresh always reloads the same plan page.
        course_plan_details_web_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                course_plan_details_web_webview.loadUrl(url);
            }
        });
    }

    @Override
    protected void initListeners() {
    }
}
