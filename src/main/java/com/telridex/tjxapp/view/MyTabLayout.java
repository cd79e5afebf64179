package com.telridex.tjxapp.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Scrollable TabLayout that shows one week at a time: every tab is a seventh of the screen wide.
 */
public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context) {
        this(context, null);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTabMode(MODE_SCROLLABLE);
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        // Child 0 is the tab strip; the new tab's view sits at its position there.
        ((ViewGroup) getChildAt(0)).getChildAt(position)
                .setMinimumWidth(getResources().getDisplayMetrics().widthPixels / 7);
    }
}
