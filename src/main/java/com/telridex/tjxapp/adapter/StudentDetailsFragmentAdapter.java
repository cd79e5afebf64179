package com.telridex.tjxapp.adapter;

import android.support.v4.app.FragmentManager;

import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.base.BaseFragmentPagerAdapter;

import java.util.List;

/**
 * The student-details tabs: one fragment and one title per page, in the same order.
 */
public class StudentDetailsFragmentAdapter extends BaseFragmentPagerAdapter {

    public StudentDetailsFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
