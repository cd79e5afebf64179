/*
 * Hosts three tab fragments (course, student, my) in one container, showing the selected tab's
 * fragment and hiding the others. onCreate asks the presenter for a version check. initViews
 * builds the tab bar, fills mFragments and selects tab 0, and the tab listener then sends each
 * later selection through selected. Fragments are tagged "tag0" to "tag2" by list index, so a
 * recreated activity can find the instances the fragment manager restored. Back presses need a
 * second press within three seconds to go to the home screen.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.fragment.MyFragment;
import com.telridex.tjxapp.fragment.StudentFragment;
import com.telridex.tjxapp.mvp.presenter.MainPresenter;
import com.telridex.tjxapp.mvp.view.MainView;
import com.telridex.tjxapp.utils.UserUtils;
import com.telridex.tjxapp.view.TabView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseMVPActivity<MainView, MainPresenter> implements MainView {
    private TabView main_tabview;
    /**
     * Index order matters: 0 is the course tab, 1 student, 2 my. The tab position, the "tag"+index
     * fragment tag and the casts in updateMonth and setCalendar all rely on it.
     */
    private List<BaseFragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.checkVersion();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        main_tabview = findViewById(R.id.main_tabview);
        main_tabview.initTabs();
        initFragments(savedInstanceState);
        selected(0);
    }

    private void initFragments(Bundle savedInstanceState) {
        // On recreation the fragment manager has already restored the fragments added earlier, so
        // reusing them by tag avoids adding a second copy of each tab; a tag that is not found
        // gets a new instance.
        if (savedInstanceState != null) {
            Fragment fragment0 = getSupportFragmentManager().findFragmentByTag("tag0");
            if (fragment0 != null) {
                mFragments.add((BaseFragment) fragment0);
            } else {
                mFragments.add(new CourseFragment());
            }
            Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("tag1");
            if (fragment1 != null) {
                mFragments.add((BaseFragment) fragment1);
            } else {
                mFragments.add(new StudentFragment());
            }
            Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("tag2");
            if (fragment2 != null) {
                mFragments.add((BaseFragment) fragment2);
            } else {
                mFragments.add(new MyFragment());
            }
            // Runs only on the recreation path, not on a fresh start.
            UserUtils.getInstance().getUserIfNullGetJson();
        } else {
            mFragments.add(new CourseFragment());
            mFragments.add(new StudentFragment());
            mFragments.add(new MyFragment());
        }
    }

    @Override
    protected void initListeners() {
        main_tabview.setOnTabSelectedListener(new TabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int pos, String unReadMessage) {
                selected(pos);
            }
        });
    }

    /**
     * Walks every fragment: any not yet added is added to main_fragment under tag "tag"+i, then
     * the one at pos is shown and the rest are hidden, each as its own committed transaction.
     * Example: pos 1 shows tag1 and hides tag0 and tag2.
     */
    private void selected(int pos) {
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().add(R.id.main_fragment, fragment, "tag" + i).commit();
            }
            if (i == pos) {
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }
        }
    }

    private long lastTime;

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 3000 ms after the last counted one, records the
        // time and shows a toast. A press within 3000 ms launches the home screen rather than
        // finishing this activity.
        if ((System.currentTimeMillis() - lastTime) > 3000) {
            lastTime = System.currentTimeMillis();
            toast("再次点击退出");
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    /**
     * Casts index 0 to CourseFragment; this holds only while the list order from initFragments is
     * kept.
     */
    public void updateMonth(String month) {
        ((CourseFragment) mFragments.get(0)).changeMonth(month);
    }

    public void setCalendar(Calendar calendar) {
        ((CourseFragment) mFragments.get(0)).setCalendar(calendar);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }
}
