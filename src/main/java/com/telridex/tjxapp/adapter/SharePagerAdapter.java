/*
 * Backs a ViewPager with a fixed list of fragments; the page count is the list's size, and
 * position n shows the fragment at index n.
 */
package com.telridex.tjxapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The share pages, one fragment each, in list order.
 */
public class SharePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments;

    public SharePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for that position;
        // after that it reuses the instance held by the FragmentManager.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
