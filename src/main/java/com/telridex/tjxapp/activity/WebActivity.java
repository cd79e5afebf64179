/*
 * Shows the page whose address arrives in the "url" intent extra inside a WebView, with
 * pull-to-refresh that reloads that same address. initViews reads the address, binds the views,
 * configures the WebView and starts the load with the refresh spinner showing. The WebViewClient's
 * onPageFinished then copies the page title into the title bar and hides the spinner. The
 * "isRefresh" extra, which defaults to true, decides whether the pull gesture is enabled.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.Utils;
import com.telridex.tjxapp.view.TitleBar;

public class WebActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String mUrl;

    private TitleBar mTitleBar;
    private WebView mWebView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mUrl = getIntent().getStringExtra("url");

        mTitleBar = findViewById(R.id.titlebar);
        mWebView = findViewById(R.id.webView);
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        initWebView();
        mWebView.loadUrl(mUrl);

        // The spinner shows during the first load and is hidden only by onPageFinished;
        // onReceivedError just logs.
        mSwipeRefreshLayout.setRefreshing(true);
        // Disabling only blocks the pull gesture, so the spinner set above still shows until the
        // first page finishes.
        mSwipeRefreshLayout.setEnabled(getIntent().getBooleanExtra("isRefresh", true));

    }

    private void initWebView() {
        Utils.setWebView(mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mTitleBar.setTitleText(view.getTitle());
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.i(errorCode + "---" + description);
            }
        });
    }

    @Override
    protected void initListeners() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onRefresh() {
        // Reloads the starting address, not the page the user may have navigated to inside the
        // WebView.
        mWebView.loadUrl(mUrl);
    }

}
