/*
 * Shows the About Us page in a WebView that loads a bundled HTML file, tagged with the installed
 * version name. The title bar copies the page's title once each page finishes loading. Links open
 * inside the same WebView.
 */
package com.telridex.tjxapp.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.view.TitleBar;

/**
 * 关于我们页面.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        final TitleBar titleBar = findViewById(R.id.titlebar);
        WebView webView = findViewById(R.id.about_us_webview);

        // 设置支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pages loaded from file URLs get no access to other origins or files.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        // 添加自定义的Client，用于监听回调
        webView.setWebViewClient(new WebViewClient() {
            // 页面加载完毕的回调
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, including pages reached by links, so the title
                // follows the current page.
                titleBar.setTitleText(view.getTitle());
            }

            // 页面跳转
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view,
                    final String url) {
                // Returning true after loading the URL here keeps navigation inside this WebView.
                view.loadUrl(url);
                return true;
            }

        });

        try {
            // The version name comes from the app's own package info and is appended as a v
            // parameter to the HTML path.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            webView.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("about.html") + "&v=" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
