/*
 * Shows a horizontally swipeable strip of days, with one OneDayFragment page per day and a tab row
 * labelled by weekday and day of month. FragmentAdapter maps each pager position to a date
 * relative to curDate. Its 147 positions cover 21 Sunday-to-Saturday weeks, and curDate's week
 * starts at position 70, ten weeks in. Changing the centre day through setDate or the
 * back-to-today button resets curDate, rebuilds every page and jumps to curDate's position.
 * Whenever a tab is selected or the fragment resumes, the host, which must be a MainActivity, is
 * told the month of the day shown.
 */
package com.telridex.tjxapp.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.view.MyTabLayout;

import java.util.Calendar;
import java.util.Date;

public class DayViewFragment extends BaseFragment {

    private MyTabLayout dayview_tablayout;
    private ViewPager dayview_viewpager;
    private FragmentAdapter mFragmentAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_day_view;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.weekview_fl_back_today).setOnClickListener(this);
        // Converts the selected position back to a date through the adapter, so the month label
        // follows tab taps and also the swipes relayed by the page listener below.
        dayview_tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((MainActivity)getActivity()).updateMonth(
                        DateUtils.getChineseMonth(mFragmentAdapter.getCalendarFromPosition(tab.getPosition()).getTime()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Keeps the tab indicator in step while the user swipes between pages.
        dayview_viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(dayview_tablayout));
    }

    @Override
    protected void initViews() {
        dayview_tablayout = findViewById(R.id.dayview_tablayout);
        dayview_viewpager = findViewById(R.id.dayview_viewpager);
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager());
        dayview_viewpager.setAdapter(mFragmentAdapter);
        dayview_tablayout.setupWithViewPager(dayview_viewpager);
        // Opens on curDate's own position, without animation, instead of position 0, which lies
        // ten weeks earlier.
        dayview_viewpager.setCurrentItem(mFragmentAdapter.getCurMidPos(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateMonth(
                DateUtils.getChineseMonth(mFragmentAdapter.getCalendarFromPosition(dayview_viewpager.getCurrentItem()).getTime()));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.weekview_fl_back_today:
                // Re-centres on today. Because getItemPosition returns POSITION_NONE,
                // notifyDataSetChanged rebuilds every page, so the pages now hold dates around
                // today.
                mFragmentAdapter.setCurCenterDay(new Date());
                mFragmentAdapter.notifyDataSetChanged();
                dayview_viewpager.setCurrentItem(mFragmentAdapter.getCurMidPos(), false);
                // The tab selection is posted to the tab layout's message queue, so it runs after
                // this click handler returns.
                dayview_tablayout.post(new Runnable() {
                    @Override
                    public void run() {
                        dayview_tablayout.getTabAt(mFragmentAdapter.getCurMidPos()).select();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Moves the strip so that date becomes the centre day and selects its tab and page directly.
     * It uses the same steps as the back-to-today button, but without posting.
     */
    public void setDate(Date date) {
        LogUtils.i(date.toLocaleString());
        mFragmentAdapter.setCurCenterDay(date);
        mFragmentAdapter.notifyDataSetChanged();
        dayview_tablayout.getTabAt(mFragmentAdapter.getCurMidPos()).select();
        dayview_viewpager.setCurrentItem(mFragmentAdapter.getCurMidPos(), false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 不调用父类, 不保存任何状态
    }

    private class FragmentAdapter extends FragmentStatePagerAdapter {
        private Date curDate = new Date();
        private String weekDays[] = {"日", "一", "二", "三", "四", "五", "六"};

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public Date getCurDay(){
            return curDate;
        }

        /**
         * 获取到中间位置
         *
         * @return
         */
        public int getCurMidPos() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            // Gives the position of curDate itself: a Sunday maps to 70 and a Saturday to 76. For
            // example, a Wednesday (DAY_OF_WEEK 4) gives 70 + 4 - 1 = 73.
            return (70 + calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        }

        public Calendar getCalendarFromPosition(int pos){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            // The day offset reduces to pos - 69 - DAY_OF_WEEK, the inverse of getCurMidPos. For a
            // Wednesday curDate, position 73 gives 0 (curDate itself) and position 70 gives -3,
            // the Sunday before it.
            calendar.add(Calendar.DATE, pos - 70 - calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.MONDAY);
            return calendar;
        }

        @Override
        public Fragment getItem(int position) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            calendar.add(Calendar.DATE, position - 70 - calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.MONDAY);
            LogUtils.i(DateUtils.getDateStringFromTimeStamp("yyyy-MM-dd HH:mm;ss", calendar.getTimeInMillis()));

            // Builds the bounds of that day as formatted strings, from 00:00:00 to 23:59:59, which
            // OneDayFragment passes on to its presenter.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            String startDate = DateUtils.getDateStringFromTimeStamp("yyyy-MM-dd HH:mm:ss", calendar.getTimeInMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            String endDate = DateUtils.getDateStringFromTimeStamp("yyyy-MM-dd HH:mm:ss",calendar.getTimeInMillis());
            return OneDayFragment.newInstance(startDate, endDate);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager discard and recreate every page on
            // notifyDataSetChanged, which is what lets a new curDate take effect.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(curDate);
            calendar.add(Calendar.DATE, position - 70 - calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.MONDAY);

            // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 when indexing weekDays. The
            // title is the weekday character over the day of the month.
            return new StringBuffer()
                    .append(weekDays[calendar.get(Calendar.DAY_OF_WEEK)-1])
                    .append("\n")
                    .append(calendar.get(Calendar.DAY_OF_MONTH));
        }

        public void setCurCenterDay(Date curDate) {
            this.curDate = curDate;
        }

        @Override
        public int getCount() {
            // Twenty-one weeks of seven days; this fixed size caps how far the user can swipe from
            // the centre week.
            return 147;
        }
    }

}
