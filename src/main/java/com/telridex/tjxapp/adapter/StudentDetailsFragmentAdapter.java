package com.telridex.tjxapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telridex.tjxapp.base.BaseFragment;

import java.util.List;

/**
 * The student-details tabs: one fragment and one title per page, in the same order.
 */
public class StudentDetailsFragmentAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> mFragments;
    private final List<String> mTitles;

    public StudentDetailsFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
