/*
 * Shows a movement report in a WebView as a local HTML page, for the recordId passed in the
 * intent. A pull-to-refresh reloads it, and a title bar share button forwards to ShareActivity.
 * Links clicked in the page are not followed here but opened in WebActivity with a device marker
 * added to the URL. While bound to ScreenShotService and in the foreground, the activity gets
 * screenshot paths through mOnShotCallBack, which asks the page for its content height and opens
 * the share UI for the screenshot. The service is bound in onCreate and unbound in onDestroy,
 * which also releases the share SDK.
 */
package com.telridex.tjxapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.share.ShareActivity;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.service.ScreenShotService;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.Utils;
import com.telridex.tjxapp.view.TitleBar;
import com.umeng.socialize.UMShareAPI;

public class MovementReportActivity extends BaseActivity {

    /**
     * Package-private so ContentHeightRunnable in the same package can resize it.
     */
    WebView movement_report_webview;
    private ScreenShotService mScreenShotService;
    /**
     * Registers the screenshot callback as soon as the binding completes, since onResume may run
     * before the service is connected and then finds mScreenShotService null.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mScreenShotService = ((ScreenShotService.LocalBinder) service).getService();
            mScreenShotService.addCallBack(mOnShotCallBack);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mScreenShotService = null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();
    }

    public void bindService() {
        // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
        // unbindService in onDestroy.
        bindService(new Intent(mContext, ScreenShotService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    public void unbindService() {
        // Removes the callback first so the service no longer holds it after the unbind.
        if (mScreenShotService != null) {
            mScreenShotService.removeCallBack(mOnShotCallBack);
        }
        unbindService(mServiceConnection);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        final String recordId = getIntent().getStringExtra("recordId");

        final TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setMoreTextContext("分享");
        titleBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setClass retargets the activity's own intent, so every extra it arrived with is
                // carried to ShareActivity along with recordId.
                Intent intent = getIntent().setClass(mContext, ShareActivity.class);
                intent.putExtra("recordId", recordId);
                startActivity(intent);
            }
        });

        movement_report_webview = findViewById(R.id.movement_report_webview);
        final SwipeRefreshLayout movement_report_refresh = findViewById(R.id.movement_report_refresh);

        Utils.setWebView(movement_report_webview);
        // Exposed to page scripts as window.android; getWebViewContentHeight calls its
        // getContentHeight.
        movement_report_webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void getContentHeight(String sHeight) {

            }
        }, "android");
        movement_report_webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleBar.setTitleText(view.getTitle());
                movement_report_refresh.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tags the URL before forwarding: "a.html" becomes "a.html?device=android" and
                // "a.html?x=1" becomes "a.html?x=1&device=android"; a URL that already contains
                // the marker is left as is.
                if (!url.contains("device=android")) {
                    if (url.contains("?")) {
                        url += "&device=android";
                    } else {
                        url += "?device=android";
                    }
                }
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("isRefresh", false);
                intent.putExtra("url", url);
                startActivity(intent);
                // Returning true stops this WebView from navigating, so the report stays loaded
                // behind WebActivity.
                return true;
            }
        });
        // recordId is joined with '&', so the path from getHtmlFilePath is expected to already
        // carry a query string.
        final String url = String.format(HtmlUtils.getInstance().getHtmlFilePath("report.html") + "&recordId=%s", recordId);
        LogUtils.i(url);
        movement_report_webview.loadUrl(url);
        movement_report_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the same URL; onPageFinished then clears the refresh spinner and updates
                // the title.
                movement_report_webview.loadUrl(url);
            }
        });
    }

    @Override
    public void setContentViewBefore() {
        super.setContentViewBefore();
        // WebView.enableSlowWholeDocumentDraw must be called before any WebView is created, which
        // is why it sits in this hook that runs before the content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // let the WebView draw the whole page, not only the visible part
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    public void getWebViewContentHeight() {
        // Runs a script in the page that reads the clientHeight of the element with id content and
        // passes it to the injected android object.
        movement_report_webview.loadUrl("javascript:window.android.getContentHeight(document.getElementById('content').clientHeight);");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on each resume, and onPause removes the callback, so screenshots are handled
        // only while this activity is in the foreground.
        if (mScreenShotService != null) {
            mScreenShotService.addCallBack(mOnShotCallBack);
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_movement_report;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mScreenShotService != null) {
            mScreenShotService.removeCallBack(mOnShotCallBack);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService();
        UMShareAPI.get(this).release();
    }

    /**
     * For each screenshot path, first asks the page for its height, then hands the WebView and the
     * path to Utils.showShare.
     */
    private ScreenShotService.OnShotCallBack mOnShotCallBack = new ScreenShotService.OnShotCallBack() {
        @Override
        public void onCallBack(String path) {
            LogUtils.i(path);

            getWebViewContentHeight();

            Utils.showShare(mContext, movement_report_webview, path);
        }
    };
}
