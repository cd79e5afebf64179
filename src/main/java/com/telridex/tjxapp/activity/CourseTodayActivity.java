/*
 * Lists today's courses. refreshList asks the presenter for the span from 00:00:00 to 23:59:59 of
 * the current date, and the presenter calls back getCourseListSuccess or getCourseListFail.
 * mCourseTodays is the single list shared with the adapter, so updates clear and refill it in
 * place. Tapping a status-2 item opens CourseEndDetailsActivity. Any other item opens
 * CourseDetailsActivity for a result, and onActivityResult either reloads the list or removes the
 * row saved at tap time. Pull-to-refresh repeats the same request.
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
import com.telridex.tjxapp.adapter.CourseTodayAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.CourseToday;
import com.telridex.tjxapp.mvp.presenter.CourseTodayPresenter;
import com.telridex.tjxapp.mvp.view.CourseTodayView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CourseTodayActivity extends BaseMVPActivity<CourseTodayView, CourseTodayPresenter> implements CourseTodayView, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout course_today_swiperefreshlayout;
    private RecyclerView course_today_recyclerview;
    private CourseTodayAdapter mCourseTodayAdapter;
    /**
     * The adapter holds this same instance, so it must be modified in place and never reassigned.
     */
    private List<CourseToday> mCourseTodays = new ArrayList<>();
    /**
     * Index of the item last opened for a result. onActivityResult reads it to know which row to
     * remove.
     */
    private int mPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_today;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        course_today_swiperefreshlayout = findViewById(R.id.course_today_swiperefreshlayout);
        course_today_recyclerview = findViewById(R.id.course_today_recyclerview);
        mCourseTodayAdapter = new CourseTodayAdapter(mContext, mCourseTodays);
        course_today_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        course_today_recyclerview.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(mContext, 5), ActivityCompat.getColor(mContext, R.color.gray)));
        mCourseTodayAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Status 2 items open without a result, so returning from that screen never
                // changes this list.
                if (mCourseTodays.get(position).getStatus() == 2) {
                    Intent intent = new Intent(mContext, CourseEndDetailsActivity.class);
                    intent.putExtra("orderBeginDate", mCourseTodays.get(position).getOrderBeginDate());
                    intent.putExtra("orderEndDate", mCourseTodays.get(position).getOrderEndDate());
                    intent.putExtra("status", mCourseTodays.get(position).getStatus());
                    startActivity(intent);
                } else {
                    //课程详情
                    mPosition = position;
                    Intent intent = new Intent(mContext, CourseDetailsActivity.class);
                    intent.putExtra("orderBeginDate", mCourseTodays.get(position).getOrderBeginDate());
                    intent.putExtra("orderEndDate", mCourseTodays.get(position).getOrderEndDate());
                    intent.putExtra("status", mCourseTodays.get(position).getStatus());
                    // Request code 1; onActivityResult looks only at the result code.
                    startActivityForResult(intent, 1);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        refreshList();
        // The spinner is turned on by hand, because SwipeRefreshLayout shows it by itself only for
        // a user's pull.
        course_today_swiperefreshlayout.setRefreshing(true);
    }

    private void refreshList() {
        mPresenter.courseList(getTodayString(1), getTodayString(2));
    }

    @Override
    protected void initListeners() {
        course_today_swiperefreshlayout.setOnRefreshListener(this);
    }

    /**
     * Index 1 gives the start of the day and any other value the end. For a date D, 1 yields "D
     * 00:00:00" and 2 yields "D 23:59:59", using the device's default time zone.
     */
    String getTodayString(int index) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(calendar.getTime());
        return today + ((index == 1) ? " 00:00:00" : " 23:59:59");
    }

    @Override
    public void getCourseListSuccess(ArrayList<CourseToday> courseTodays) {
        mCourseTodays.clear();
        mCourseTodays.addAll(courseTodays);
        // The adapter is attached only on the first success; later successes just notify it of the
        // refilled list.
        if (course_today_recyclerview.getAdapter() == null) {
            course_today_recyclerview.setAdapter(mCourseTodayAdapter);
        } else {
            mCourseTodayAdapter.notifyDataSetChanged();
        }
        course_today_swiperefreshlayout.setRefreshing(false);
    }

    @Override
    public void getCourseListFail(String message) {
        course_today_swiperefreshlayout.setRefreshing(false);
        // On failure the adapter's empty state is enabled, but rows from an earlier success stay
        // in mCourseTodays.
        mCourseTodayAdapter.setEmptyEnable(true);
        mCourseTodayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK reloads from the presenter. RESULT_FIRST_USER drops the tapped row locally
        // without a request. Any other code, such as a back press, changes nothing.
        if (resultCode == RESULT_OK) {
            refreshList();
        } else if (resultCode == RESULT_FIRST_USER) {
            mCourseTodays.remove(mPosition);
            if (mCourseTodays.isEmpty()) {
                // Removing the last remaining course closes this screen instead of showing an
                // empty list.
                finish();
            } else {
                mCourseTodayAdapter.notifyDataSetChanged();
            }
        }
    }
}
