/*
 * Dialog fragment whose pager indexes months by their offset from today: page p shows offset p −
 * 12, so the 25 pages run from −12 to +12 and page 12 is the current month. A page listener
 * rewrites the header from the same offset, using Calendar arithmetic so that year boundaries roll
 * over.
 */
package com.telridex.tjxapp.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.fragment.CalendarFragment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar to jump to a date: a pager of CalendarFragment pages, one month each, from a year
 * before to a year after this month. A tapped day is handled (and this dialog dismissed) by the page.
 */
public class DatePickerDialog extends DialogFragment {
    /**
     * Months on each side of the current one; changing it changes both the page count and the
     * centre page.
     */
    private static final int MONTHS = 12;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded in a layout instead of shown as a
        // dialog, so the title feature is only requested when a dialog exists.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        final TextView month = view.findViewById(R.id.date_picker_tv_month);
        ViewPager viewPager = view.findViewById(R.id.date_picker_viewpager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return CalendarFragment.newInstance(position - MONTHS);
            }

            @Override
            public int getCount() {
                return MONTHS * 2 + 1;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                month.setText(getMonthTitle(position - MONTHS));
            }
        });
        // Jumps without animation to the centre page; the header is then set directly for the
        // current month.
        viewPager.setCurrentItem(MONTHS, false);
        month.setText(getMonthTitle(0));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, once the dialog's window is showing, so the full-width layout takes
        // effect.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static String getMonthTitle(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries into the year: in January, offset −1 gives December of the year
        // before. MONTH is 0-based, hence the +1.
        calendar.add(Calendar.MONTH, offset);
        return String.format(Locale.getDefault(), "%d年%d月", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
    }
}
