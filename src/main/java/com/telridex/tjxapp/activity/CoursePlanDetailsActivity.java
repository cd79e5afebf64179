/*
 * Shows one course plan. The plan id from the intent is handed to the presenter, which calls back
 * getSuccess with the plan or getFail with a message. On success bindDatas fills the title bar and
 * text views from the plan's category, teacher and training times, then gives the plan to the list
 * adapter and redraws it. The adapter is created empty before the request goes out, so it already
 * exists when the callback arrives. On failure the message is shown and the screen closes.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CoursePlanDetailsAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.presenter.CoursePlanDetailsPresenter;
import com.telridex.tjxapp.mvp.view.CoursePlanDetailsView;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.view.TitleBar;

/**
 * Description: 课程计划详情
 */

public class CoursePlanDetailsActivity extends BaseMVPActivity<CoursePlanDetailsView, CoursePlanDetailsPresenter> implements CoursePlanDetailsView {

    private TextView course_plan_details_tv_last;
    private TextView course_plan_details_tv_next;
    private TextView course_plan_details_tv_teacher_name;
    private TextView course_plan_details_tv_remark;
    private TextView course_plan_details_tv_name;
    private RecyclerView course_plan_details_recyclerview;
    /**
     * Created with no data and filled later through setCoursePlan. The same instance is kept for
     * the activity's life.
     */
    private CoursePlanDetailsAdapter mCoursePlanDetailsAdapter;
    private String mPlanId;
    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_plan_details;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mPlanId = getIntent().getStringExtra("planId");
        course_plan_details_recyclerview = findViewById(R.id.course_plan_details_recyclerview);
        titleBar = findViewById(R.id.titlebar);
        course_plan_details_tv_last = findViewById(R.id.course_plan_details_tv_last);
        course_plan_details_tv_next = findViewById(R.id.course_plan_details_tv_next);
        course_plan_details_tv_teacher_name = findViewById(R.id.course_plan_details_tv_teacher_name);
        course_plan_details_tv_remark = findViewById(R.id.course_plan_details_tv_remark);
        course_plan_details_tv_name = findViewById(R.id.course_plan_details_tv_name);

        // Must run before the request, because bindDatas uses mCoursePlanDetailsAdapter without a
        // null check.
        initRecyclerView();
        mPresenter.get(mPlanId);
    }

    private void initRecyclerView() {
        course_plan_details_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // Starts with a null list; the content comes only from setCoursePlan in bindDatas.
        mCoursePlanDetailsAdapter = new CoursePlanDetailsAdapter(mContext, null);
        course_plan_details_recyclerview.setAdapter(mCoursePlanDetailsAdapter);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void getSuccess(CoursePlan plan) {
        bindDatas(plan);
    }

    @Override
    public void getFail(String message) {
        showMessage(message);
        // Closes the screen right after showing the message, returning the user to the previous
        // screen.
        finish();
    }

    private void bindDatas(CoursePlan data) {
        // A null plan leaves every view as laid out. Once a plan is present, its category and
        // teacher are dereferenced directly, so both are expected to be set.
        if (data != null) {
            // The category name is used both as the screen title and in the name field below.
            titleBar.setTitleText(data.getCourseCategory().getName());
            course_plan_details_tv_last.setText("上次训练:" + DateUtils.timeLogic(data.getLastTraining()));
            course_plan_details_tv_next.setText("下次训练:" + DateUtils.timeLogic(data.getNextTraining()));
            course_plan_details_tv_name.setText(data.getCourseCategory().getName());
            course_plan_details_tv_remark.setText(data.getCourseCategory().getIntro());
            course_plan_details_tv_teacher_name.setText(data.getTeacher().getRealName());
            // The adapter takes the whole plan object, and notifyDataSetChanged makes the list
            // redraw from it.
            mCoursePlanDetailsAdapter.setCoursePlan(data);
            mCoursePlanDetailsAdapter.notifyDataSetChanged();
        }
    }
}
