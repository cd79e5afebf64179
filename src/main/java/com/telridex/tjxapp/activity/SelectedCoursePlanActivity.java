/*
 * Lists the course plans of the student passed under "student" and returns the tapped plan to the
 * caller. All plans load in a single request. An empty result puts the adapter into an empty state
 * with an add button. That button and the title bar action both open AddCourseActivity for the
 * same student. A RESULT_OK from it reloads the list.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CoursePlanAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.CoursePlanPresenter;
import com.telridex.tjxapp.mvp.view.CoursePlanView;
import com.telridex.tjxapp.view.TitleBar;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b> 选择课程计划<br />
 */
public class SelectedCoursePlanActivity extends BaseMVPActivity<CoursePlanView, CoursePlanPresenter>
        implements CoursePlanView {

    private Button course_plan_btn;
    private TitleBar titleBar;

    private RecyclerView course_plan_recyclerview;
    /**
     * The adapter's backing list; click positions index into it.
     */
    private List<CoursePlan> mCoursePlans = new ArrayList<>();
    private CoursePlanAdapter mCoursePlanAdapter;
    /**
     * Required: refreshList reads its studentId, and the add screens receive it.
     */
    private Student mStudent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_selected_course_plan;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Read before refreshList runs, since the first load needs the student.
        mStudent = getIntent().getParcelableExtra("student");

        titleBar = findViewById(R.id.titlebar);
        course_plan_recyclerview = findViewById(R.id.course_plan_recyclerview);
        initRecyclerView();
        refreshList();
    }

    private void initRecyclerView() {

        course_plan_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        course_plan_recyclerview.addItemDecoration(new RecycleViewDivider(
                mContext, LinearLayoutManager.VERTICAL, getResources().getDimensionPixelSize(R.dimen.small_margin),
                ActivityCompat.getColor(mContext, R.color.gray)));
        mCoursePlanAdapter = new CoursePlanAdapter(mContext, mCoursePlans);
        // Label the adapter shows in its empty state.
        mCoursePlanAdapter.setEmptyMessage("课程计划");
        course_plan_recyclerview.setAdapter(mCoursePlanAdapter);
    }

    @Override
    protected void initListeners() {

        mCoursePlanAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returns the tapped plan to the caller under "coursePlan" and closes.
                setResult(RESULT_OK, new Intent()
                        .putExtra("coursePlan", mCoursePlans.get(position)));
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        mCoursePlanAdapter.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request code as the title bar action; onActivityResult does not check the
                // code.
                startActivityForResult(new Intent(mContext, AddCourseActivity.class).putExtra("student", mStudent), 1);
            }
        });

        titleBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, AddCourseActivity.class).putExtra("student", mStudent), 1);
            }
        });
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        // Hands this adapter to the base class.
        return mCoursePlanAdapter;
    }

    @Override
    public View getRefreshView() {
        return null;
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
    public void refreshList() {
        // Page 1 with size 10000 fetches every plan at once, so the load-more callbacks stay
        // empty.
        mPresenter.getList(mStudent.getStudentId(), 1, 10000);
    }

    @Override
    public void refreshSuccess(List<CoursePlan> coursePlans) {

        // An empty result turns on the adapter's empty view and its "add course plan" button; a
        // non-empty one replaces the list contents.
        if (coursePlans.isEmpty()) {
            mCoursePlanAdapter.setEmptyEnable(true);
            mCoursePlanAdapter.setEmptyButtonText("添加课程计划");
        } else {
            mCoursePlans.clear();
            mCoursePlans.addAll(coursePlans);
        }
        // Runs in both branches, so the empty state becomes visible as well.
        mCoursePlanAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshListFail(String msg) {

    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void loadMoreListSuccess(List<CoursePlan> coursePlans) {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A plan added through AddCourseActivity appears after this reload; other result codes
        // change nothing.
        if (resultCode == RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void deleteSuccess(String message) {

    }
}
