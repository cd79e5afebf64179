/*
 * Shows one FMS record in two ways: a WebView loads an HTML report for the record's id, and native
 * text views show its scores and remark once the presenter delivers the record. initViews finds
 * every view, then requests the data; the presenter's answer comes back through getFMSSuccess,
 * which fills the views in initFms. The WebView's client and the swipe-to-refresh listener work as
 * a pair: a swipe reloads the same URL, and the end of loading stops the spinner and takes the
 * page title. A click submits the edited remark, and postSuccess then opens MainActivity.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.FMS;
import com.telridex.tjxapp.mvp.presenter.FMSDetailsPresenter;
import com.telridex.tjxapp.mvp.view.FMSDetailsView;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.utils.Utils;
import com.telridex.tjxapp.view.TitleBar;

public class FMSDetailsActivity extends BaseMVPActivity<FMSDetailsView, FMSDetailsPresenter>
        implements FMSDetailsView {

    /**
     * Score views filled by initFms; they are assigned in initViews before the data request, so
     * they exist when the result arrives.
     */
    private TextView fms_details_tv_deepkneefinal;
    private TextView fms_details_tv_upstepfinal;
    private TextView fms_details_tv_straightbowfinal;
    private TextView fms_details_tv_shoulderflexfinal;
    private TextView fms_details_tv_straightlegfinal;
    private TextView fms_details_tv_trunkstabfinal;
    private TextView fms_details_tv_rotastabfinal;
    private TextView fms_details_tv_sumpoint;
    /**
     * Shows the stored remark and is also the source of the text that onClick submits.
     */
    private EditText fms_details_et_remark;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fmsdetails;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        final SwipeRefreshLayout swiperefreshlayout = findViewById(R.id.swiperefreshlayout);
        final TitleBar titleBar = findViewById(R.id.titlebar);
        final WebView fms_details_webview = findViewById(R.id.fms_details_webview);
        Utils.setWebView(fms_details_webview);
        fms_details_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Ends the refresh spinner on both the first load and each swipe reload, because
                // both go through loadUrl on this WebView.
                swiperefreshlayout.setRefreshing(false);
                // The title bar shows the loaded page's own title rather than a fixed string.
                titleBar.setTitleText(view.getTitle());
            }
        });
        // Adds the record id and an edit flag to the local report path; the flag is 1 unless the
        // extra is explicitly false (absent counts as true), and a missing fmsId formats as the
        // text "null".
        final String url = String.format(HtmlUtils.getInstance().getHtmlFilePath("fmsReport.html") + "&fmsId=%s&edit=%d", getIntent().getStringExtra("fmsId"), getIntent().getBooleanExtra("isEdit", true) ? 1 : 0);
        fms_details_webview.loadUrl(url);
        fms_details_tv_deepkneefinal = findViewById(R.id.fms_details_tv_deepkneefinal);
        fms_details_tv_upstepfinal = findViewById(R.id.fms_details_tv_upstepfinal);
        fms_details_tv_straightbowfinal = findViewById(R.id.fms_details_tv_straightbowfinal);
        fms_details_tv_shoulderflexfinal = findViewById(R.id.fms_details_tv_shoulderflexfinal);
        fms_details_tv_straightlegfinal = findViewById(R.id.fms_details_tv_straightlegfinal);
        fms_details_tv_trunkstabfinal = findViewById(R.id.fms_details_tv_trunkstabfinal);
        fms_details_tv_rotastabfinal = findViewById(R.id.fms_details_tv_rotastabfinal);
        fms_details_tv_sumpoint = findViewById(R.id.fms_details_tv_sumpoint);
        fms_details_et_remark = findViewById(R.id.fms_details_et_remark);
        // The reply arrives asynchronously through getFMSSuccess, which is why every view above is
        // looked up first.
        mPresenter.getFMSData(getIntent().getStringExtra("fmsId"));
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reuses the URL built once above, so a refresh reloads the same record and edit
                // mode.
                fms_details_webview.loadUrl(url);
            }
        });
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No view-id check: every click that reaches here sends the current remark text for this
        // record's id.
        mPresenter.remarkFMS(getIntent().getStringExtra("fmsId"), fms_details_et_remark.getText().toString());
    }

    @Override
    public void postSuccess() {
        startActivity(MainActivity.class);
    }

    @Override
    public void getFMSSuccess(FMS fms) {
        initFms(fms);
    }

    private void initFms(FMS fms) {
        // String.valueOf turns each value into text; an int passed straight to setText would be
        // read as a string resource id.
        fms_details_tv_deepkneefinal.setText(String.valueOf(fms.getDeepKneeFinal()));
        fms_details_tv_upstepfinal.setText(String.valueOf(fms.getUpStepFinal()));
        fms_details_tv_straightbowfinal.setText(String.valueOf(fms.getStraightBowFinal()));
        fms_details_tv_shoulderflexfinal.setText(String.valueOf(fms.getShoulderFlexFinal()));
        fms_details_tv_straightlegfinal.setText(String.valueOf(fms.getStraightLegFinal()));
        fms_details_tv_trunkstabfinal.setText(String.valueOf(fms.getTrunkStabFinal()));
        fms_details_tv_rotastabfinal.setText(String.valueOf(fms.getRotaStabFinal()));
        fms_details_tv_sumpoint.setText(String.valueOf(fms.getSumPoint()));
        fms_details_et_remark.setText(fms.getRemark());
    }
}
