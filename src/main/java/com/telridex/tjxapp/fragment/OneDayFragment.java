/*
 * Shows the appointments that fall between the startDate and endDate strings in its arguments,
 * fetched through OneWeekPresenter.getCalendar and delivered back to getCalendarSuccess. Every
 * load goes through refresh, which turns the spinner on and then asks the presenter. It is called
 * once the views are built, on each resume and on a pull-to-refresh swipe. Instances must be made
 * with newInstance, because refresh reads both dates from getArguments.
 */
package com.telridex.tjxapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.CourseDetailsActivity;
import com.telridex.tjxapp.activity.CourseEndDetailsActivity;
import com.telridex.tjxapp.adapter.OneDayAdapter;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.AppointmentCalendar;
import com.telridex.tjxapp.mvp.presenter.OneWeekPresenter;
import com.telridex.tjxapp.mvp.view.OneWeekView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class OneDayFragment extends BaseMVPFragment<OneWeekView, OneWeekPresenter> implements OneWeekView {

    /**
     * The adapter holds this same list; getCalendarSuccess refills it in place so the adapter
     * keeps seeing it.
     */
    private List<AppointmentCalendar> mAppointmentCalendars = new ArrayList<>();
    private SwipeRefreshLayout oneday_swiperefresh;
    private OneDayAdapter mOneDayAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_day;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        oneday_swiperefresh = findViewById(R.id.oneday_swiperefresh);
        RecyclerView oneday_recyclerview = findViewById(R.id.oneday_recyclerview);

        oneday_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mOneDayAdapter = new OneDayAdapter(mContext, mAppointmentCalendars);
        // The layout the adapter shows when the day has no appointments.
        mOneDayAdapter.setEmptyLayout(R.layout.layout_oneday_empty);
        oneday_recyclerview.setAdapter(mOneDayAdapter);
        oneday_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        oneday_recyclerview.addItemDecoration(new RecycleViewDivider(
                mContext,
                LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(mContext, 2),
                ActivityCompat.getColor(mContext, R.color.gray)));

        // Loads during view setup. onResume calls refresh again, so a newly shown page asks the
        // presenter twice.
        refresh();

        mOneDayAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                AppointmentCalendar calendar = mAppointmentCalendars.get(position);
                // A status of 2 opens CourseEndDetailsActivity, and any other status opens
                // CourseDetailsActivity. Both screens receive the order's begin and end dates plus
                // the status.
                Intent intent = new Intent(mContext, calendar.getStatus() == 2  ?
                        CourseEndDetailsActivity.class : CourseDetailsActivity.class);
                intent.putExtra("orderBeginDate", calendar.getOrderBeginDate());
                intent.putExtra("orderEndDate", calendar.getOrderEndDate());
                intent.putExtra("status", calendar.getStatus());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void refresh() {
        oneday_swiperefresh.setRefreshing(true);
        // Both date strings come from the arguments. DayViewFragment formats them as "yyyy-MM-dd
        // HH:mm:ss", running from 00:00:00 to 23:59:59 of one day.
        mPresenter.getCalendar(getArguments().getString("startDate"), getArguments().getString("endDate"));
    }

    /**
     * Storing the dates as arguments instead of fields lets them survive when the fragment manager
     * recreates the fragment, as it may do for FragmentStatePagerAdapter pages.
     */
    public static OneDayFragment newInstance(String startDate, String endDate) {
        Bundle args = new Bundle();
        args.putString("startDate", startDate);
        args.putString("endDate", endDate);
        OneDayFragment fragment = new OneDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void getCalendarSuccess(List<AppointmentCalendar> calendars) {
        // Replaces the list wholesale and then stops the spinner; an empty result also asks the
        // adapter for its no-data state.
        mAppointmentCalendars.clear();
        mAppointmentCalendars.addAll(calendars);
        mOneDayAdapter.notifyDataSetChanged();
        oneday_swiperefresh.setRefreshing(false);
        if (calendars.isEmpty()){
            mOneDayAdapter.showRefshNoData();
        }
    }
}
