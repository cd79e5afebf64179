/*
 * Shows the appointments of one finished booking slot. The slot's begin and end date strings
 * arrive as intent extras. They are formatted into a date line and a time range at the top, then
 * passed to the presenter to load the list. The presenter answers through getListSuccess, which
 * builds the adapter, or getListFail, which retries. The two date fields and the retry counter are
 * shared between initViews and those callbacks, so initViews has to run before either callback.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CourseEndAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.presenter.CourseEndDetailsPresenter;
import com.telridex.tjxapp.mvp.view.CourseEndDetailsView;
import com.telridex.tjxapp.utils.DateUtils;

import java.util.ArrayList;

public class CourseEndDetailsActivity extends BaseMVPActivity<CourseEndDetailsView, CourseEndDetailsPresenter>
        implements CourseEndDetailsView {

    private RecyclerView course_end_details_rv;

    private String orderBeginDate, orderEndDate;
    /**
     * Counts failed loads across callbacks. It starts at 0 and is never reset, so the retry limit
     * covers the activity's whole life.
     */
    private int mRetries;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_end_details;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        orderBeginDate = getIntent().getStringExtra("orderBeginDate");
        orderEndDate = getIntent().getStringExtra("orderEndDate");
        TextView tv_date = findViewById(R.id.tv_date);
        TextView tv_time = findViewById(R.id.tv_time);
        tv_date.setText(DateUtils.getDateTimeStringToDateTimeString("yyyy-MM-dd", orderBeginDate));
        tv_time.setText(DateUtils.getDateTimeStringToDateTimeString("HH:mm", orderBeginDate) + " - " +
                DateUtils.getDateTimeStringToDateTimeString("HH:mm", orderEndDate));
        course_end_details_rv = findViewById(R.id.course_end_details_rv);
        // A transparent divider of normal_margin height, so rows are separated by empty space
        // rather than a visible line.
        course_end_details_rv.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                (int) getResources().getDimension(R.dimen.normal_margin),
                ActivityCompat.getColor(mContext, R.color.transparent)));
        course_end_details_rv.setLayoutManager(new LinearLayoutManager(mContext));
        // Only page 1 is ever requested, with a page size of 10000. The whole slot is expected in
        // one response, since nothing here asks for later pages.
        mPresenter.getCourseList(orderBeginDate, orderEndDate, 1, 10000);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void getListSuccess(ArrayList<Appointment> appointments) {
        // Each success builds a new adapter and swaps it in, rather than updating a kept one.
        CourseEndAdapter adapter = new CourseEndAdapter(mContext, appointments);
        course_end_details_rv.setAdapter(adapter);
    }

    @Override
    public void getListFail(String message) {
        // The same fixed text is shown whatever the message argument holds.
        toast("网络错误");
        // Each failure shows a toast and at once re-issues the same request, at most 3 times.
        if (++mRetries <= 3) mPresenter.getCourseList(orderBeginDate, orderEndDate, 1, 10000);
    }
}
