/*
 * Shows one body test record across three tabs. On start it shows a loading view, reads "dataId"
 * from the intent and asks the presenter for the record. When the presenter hands the record to
 * getSuccess, initContent builds three fragments that share one argument Bundle, attaches them to
 * the pager with their tab titles and links the tab bar. Only then is the loading view swapped for
 * the content.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragmentPagerAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.fragment.BodyAnalysisFragment;
import com.telridex.tjxapp.fragment.BodyTestDetailsDataFragment;
import com.telridex.tjxapp.fragment.BodyTestEvaluateFragment;
import com.telridex.tjxapp.mvp.model.BodyTest;
import com.telridex.tjxapp.mvp.presenter.BodyTestDetailsPresenter;
import com.telridex.tjxapp.mvp.view.BodyTestDetailsView;
import com.telridex.tjxapp.utils.loadding.LoadingAndRetryManager;
import com.telridex.tjxapp.utils.loadding.OnLoadingAndRetryListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BodyTestDetailsActivity extends BaseMVPActivity<BodyTestDetailsView, BodyTestDetailsPresenter> implements BodyTestDetailsView {
    private ViewPager mBodyTestDetailsViewpager;
    private TabLayout mBodyTestDetailsTablayout;
    private LoadingAndRetryManager mLoadingAndRetryManager;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // This must run first, because initContent later uses the pager and tab bar fields that
        // this fills.
        initView();
        mLoadingAndRetryManager = LoadingAndRetryManager.generate(this, new OnLoadingAndRetryListener() {
            @Override
            public void setRetryEvent(View retryView) {

            }
        });
        // The loading view stays on screen until getSuccess switches to the content.
        mLoadingAndRetryManager.showLoading();
        // The extra key must match what the opening screen put in; getStringExtra gives null when
        // it is absent, and that value goes to the presenter as it is.
        String dataId = getIntent().getStringExtra("dataId");
        mPresenter.getBodyTest(dataId);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void getSuccess(BodyTest bodyTest) {
        initContent(bodyTest);
        mLoadingAndRetryManager.showContent();
    }

    private void initContent(BodyTest bodyTest) {
        Bundle bundle = new Bundle();
        // One Bundle is shared by all three fragments, and each reads the record under the key
        // "data".
        bundle.putParcelable("data", bodyTest);
        Fragment detailsDataFragment = new BodyTestDetailsDataFragment();
        detailsDataFragment.setArguments(bundle);
        Fragment bodyAnalysisFragment = new BodyAnalysisFragment();
        bodyAnalysisFragment.setArguments(bundle);
        Fragment bodyTestEvaluateFragment = new BodyTestEvaluateFragment();
        bodyTestEvaluateFragment.setArguments(bundle);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(detailsDataFragment);
        fragments.add(bodyAnalysisFragment);
        fragments.add(bodyTestEvaluateFragment);
        // The titles follow the fragment list by index: 0 is detailed data, 1 is segment analysis
        // and 2 is evaluation and adjustment.
        mBodyTestDetailsViewpager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragments, Arrays.asList("详细数据", "节段分析", "评估与调节")));
        // The tab bar takes its titles from the adapter, so this call has to follow setAdapter.
        mBodyTestDetailsTablayout.setupWithViewPager(mBodyTestDetailsViewpager);
    }

    private void initView() {
        mBodyTestDetailsViewpager = findViewById(R.id.body_test_details_viewpager);
        mBodyTestDetailsTablayout = findViewById(R.id.body_test_details_tablayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_test_details;
    }
}
