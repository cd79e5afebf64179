/*
 * Shows appointments in three tabs, one AppointmentListFragment per state, and opens student
 * selection to start a new appointment.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.fragment.AppointmentListFragment;
import com.telridex.tjxapp.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AppointmentListActivity extends BaseActivity {

    /**
     * titles[i] labels the tab that holds states[i], so both arrays must keep the same length and
     * order.
     */
    private String[] titles = {"待确认", "已确认", "已完成"};
    private int[] states = {0, 1, 3};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Fragments are built once, in the order of states, and getItem always returns these same
        // instances.
        for (int state : states) {
            fragments.add(AppointmentListFragment.newInstance(state));
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // The tab count follows the fragment list, which holds one entry per state.
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // setupWithViewPager takes each tab's label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void initListeners() {
        ((TitleBar) findViewById(R.id.titlebar)).setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar's more action starts a new appointment: student selection opens
                // with AddAppointmentDetailsActivity as its "targetClass" extra.
                Intent intent = new Intent(mContext, SelectStudentActivity.class);
                intent.putExtra("targetClass", AddAppointmentDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_list;
    }
}
