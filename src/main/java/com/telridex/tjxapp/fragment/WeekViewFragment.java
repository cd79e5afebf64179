/*
 * Pages through weeks in a ViewPager of 500 OneWeekFragment pages, where page 250 is the current
 * week and position minus 250 is the week offset each page receives. Selecting a page and resuming
 * both pass DateUtils.getWeekMidDay of that offset to MainActivity.updateMonth. The back-today
 * view and setDate move the pager.
 */
package com.telridex.tjxapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class WeekViewFragment extends BaseFragment{

    private ViewPager viewPager;
    private View weekview_fl_back_today;

    public static WeekViewFragment newInstance() {
        Bundle args = new Bundle();
        WeekViewFragment fragment = new WeekViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initListeners() {
        weekview_fl_back_today.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.vp_calendar);
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        // Starting at 250 leaves 250 pages back and 249 forward.
        viewPager.setCurrentItem(250, true);
        weekview_fl_back_today = findViewById(R.id.weekview_fl_back_today);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MainActivity mainActivity = (MainActivity) getActivity();
                // For example, page 252 gives offset 2, two weeks after the current one.
                mainActivity.updateMonth(DateUtils.getWeekMidDay(viewPager.getCurrentItem() - 250));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateMonth(DateUtils.getWeekMidDay(viewPager.getCurrentItem() - 250));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week_view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.weekview_fl_back_today) {
            // Returns to the current week's page.
            viewPager.setCurrentItem(250, true);
        }
    }



    /**
     * Turns to the week of the given date: its Sunday's distance from this week's Sunday, in weeks.
     */
    public void setDate(Date date) {
        Calendar picked = Calendar.getInstance(), today = Calendar.getInstance();
        picked.setTime(date);
        picked.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        today.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The difference also carries the time-of-day gap between the two calendars, which
        // rounding removes along with a daylight-saving hour: a Sunday seven days ahead gives 250
        // + 1 = 251.
        viewPager.setCurrentItem(250 + Math.round((picked.getTimeInMillis() - today.getTimeInMillis()) / (7 * 24 * 3600_000f)), false);
    }

    private class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {super(fm);}

        @Override
        public Fragment getItem(int position) {
            return OneWeekFragment.newInstance(position - 250);
        }

        @Override
        public int getCount() {
            return 500;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as gone and rebuild it.
            return POSITION_NONE;
        }

    }

}
