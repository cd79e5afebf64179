/*
 * Shows the course types and returns the tapped one to the caller. The list is loaded three ways:
 * once on open with the spinner showing, on pull-to-refresh, and after AddCourseTypeActivity
 * returns RESULT_OK. The spinner belongs to the SwipeRefreshLayout that wraps the list, and it
 * stops on either a successful or a failed load.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CourseTypeAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.mvp.presenter.CourseTypePresenter;
import com.telridex.tjxapp.mvp.view.CourseTypeView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.view.TitleBar;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b> 选择课程类型<br />
 */
public class SelectedCourseTypeActivity extends BaseMVPActivity<CourseTypeView, CourseTypePresenter>
        implements CourseTypeView {

    private TitleBar titleBar;
    private RecyclerView course_type_recyclerview;
    /**
     * The adapter's backing list; click positions index into it.
     */
    private List<CourseType> mCourseTypes = new ArrayList<>();
    private CourseTypeAdapter mCourseTypeAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selected_course_type;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        titleBar = findViewById(R.id.titlebar);
        course_type_recyclerview = findViewById(R.id.course_type_recyclerview);
        course_type_recyclerview.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(mContext, 1), ActivityCompat.getColor(mContext, R.color.app_line_color)));
        mCourseTypeAdapter = new CourseTypeAdapter(mContext, mCourseTypes);
        course_type_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        course_type_recyclerview.setAdapter(mCourseTypeAdapter);
        mCourseTypeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override

            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The type is added to this screen's own launching Intent, so the caller gets back
                // the extras it sent plus "courseType".
                getIntent().putExtra("courseType", mCourseTypes.get(position));
                setResult(RESULT_OK, getIntent());
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        // Requires the layout to place the RecyclerView directly inside a SwipeRefreshLayout, or
        // this cast throws ClassCastException.
        swipeRefreshLayout = (SwipeRefreshLayout) course_type_recyclerview.getParent();
        // The spinner is shown before the first load; refreshSuccess or refreshListFail turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        refreshList();
    }

    @Override
    protected void initListeners() {

        titleBar.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AddCourseTypeActivity.class), 1);
            }
        });

        // Uses the swipeRefreshLayout field assigned in initViews.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A type added in AddCourseTypeActivity shows up after this reload.
            refreshList();
        }
    }

    @Override
    public void refreshList() {
        // One page of up to 100 types; load-more is not used.
        mPresenter.getCourseTypeList(1, 100);
    }

    @Override
    public void refreshSuccess(List<CourseType> courseTypes) {

        // The list is replaced in place because the adapter holds this same list object.
        mCourseTypes.clear();
        mCourseTypes.addAll(courseTypes);
        mCourseTypeAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshListFail(String msg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public View getRefreshView() {
        // Exposes the swipe layout to the base class as the refresh view.
        return swipeRefreshLayout;
    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void loadMoreListSuccess(List<CourseType> courseTypes) {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return mCourseTypeAdapter;
    }

    @Override
    public void setShowNoMoreData(boolean showNoMoreData) {

    }

    @Override
    public void setShowEmptyList(boolean showEmptyList) {

    }

    @Override
    public void clearList() {

    }

    @Override
    public void deleteSuccess(String message) {

    }
}
