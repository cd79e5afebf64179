/*
 * Builds a horizontal bar of equal-width tabs from inflated icon-and-label items and keeps exactly
 * one highlighted. initTabs must run first: it rebuilds the items from the parallel resource
 * arrays and selects tab 0. changeTab repaints each item through its TabBean tag, keeps the
 * previous index for rollBack, and reports the new selection to the listener.
 */
package com.telridex.tjxapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telridex.tjxapp.R;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout {

    /**
     * The label, selected-icon and normal-icon arrays are read with the same tab index, so both
     * icon arrays need at least as many entries as this one, which sets the tab count.
     */
    private int[] tab_Texts = new int[]{R.string.course, R.string.student, R.string.my};

    private int[] tabSelectedDrawable = new int[]{R.drawable.main_course_selected, R.drawable.main_student_selected, R.drawable.main_my_selected};

    private int[] tabNormalDrawable = new int[]{R.drawable.main_course_unselected, R.drawable.main_student_unselected, R.drawable.main_my_unselected};

    private int tabSelectedTextColor = R.color.app_color;
    private int tabNormalTextColor = R.color.gray;

    /**
     * mIndex is the highlighted tab and mLastIndex the one before it; -1 means none.
     */
    private int mIndex = -1;
    private int mLastIndex = -1;

    private List<LinearLayout> mLinearLayouts;
    private OnTabSelectedListener mListener;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mLinearLayouts = new ArrayList<>();
    }

    public TabView(Context context) {
        this(context, null);
    }

    public void initTabs() {
        mLinearLayouts.clear();
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0, length = tab_Texts.length; i < length; i++) {
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.tab_item, null);

            // These casts need the tab_item layout to hold the icon as child 0 and the label as
            // child 1.
            ImageView iv = (ImageView) linearLayout.getChildAt(0);
            TextView tv = (TextView) linearLayout.getChildAt(1);

            TabBean tabBean = new TabBean();
            tabBean.position = i;
            tabBean.iv = iv;
            tabBean.tv = tv;
            tv.setText(tab_Texts[i]);

            linearLayout.setTag(tabBean);
            // The click listener captures j, a final copy of i, so each item selects its own tab.
            final int j = i;
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTab(j);
                }
            });

            mLinearLayouts.add(linearLayout);
            // A width of 0 with weight 1 splits the bar's width evenly among the tabs.
            LayoutParams lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            linearLayout.setLayoutParams(lp);
            addView(linearLayout, lp);
        }
        // the rebuilt tabs have none selected yet
        mIndex = -1;
        // Because mIndex was just cleared, this call is not skipped. Tab 0 is painted selected and
        // the listener is told, and mLastIndex becomes -1, so rollBack does nothing until another
        // tab is chosen.
        changeTab(0);
    }

    /**
     * Because changeTab overwrites mLastIndex, two calls in a row toggle between the last two
     * tabs. With no earlier tab (-1) there is nothing to go back to.
     */
    public void rollBack() {
        if (mLastIndex == mIndex || mLastIndex == -1)
            return;
        changeTab(mLastIndex);
    }

    public void changeTab(int position) {
        // Choosing the current tab again changes nothing and does not notify the listener.
        if (mIndex == position)
            return;
        mLastIndex = mIndex;
        mIndex = position;
        // Every item is repainted, so the old selection is cleared without tracking it. A position
        // that matches no item leaves all tabs normal and fires no callback.
        for (int i = 0, size = mLinearLayouts.size(); i < size; i++) {
            TabBean tabBean = (TabBean) mLinearLayouts.get(i).getTag();
            if (i == position) {
                tabBean.tv.setTextColor(getResources().getColor(tabSelectedTextColor));
                tabBean.iv.setImageResource(tabSelectedDrawable[i]);
                if (mListener != null)
                    mListener.onTabSelected(mIndex, tabBean.tv.getText().toString());
            } else {
                tabBean.tv.setTextColor(getResources().getColor(tabNormalTextColor));
                tabBean.iv.setImageResource(tabNormalDrawable[i]);
            }
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        mListener = l;
    }

    private class TabBean {
        int position;
        ImageView iv;
        TextView tv;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, String text);
    }
}
