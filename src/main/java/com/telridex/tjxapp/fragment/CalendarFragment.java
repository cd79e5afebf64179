/*
 * A one-month page of a date picker. newInstance stores a month offset, and initViews shows the
 * current month moved by that offset. Tapping a day hands the Calendar to MainActivity and
 * dismisses the parent DatePickerDialog. So this fragment must be hosted in MainActivity, inside a
 * DatePickerDialog.
 */
package com.telridex.tjxapp.fragment;

import android.os.Bundle;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.dialog.DatePickerDialog;
import com.marcohc.robotocalendar.RobotoCalendarView;

import java.util.Calendar;

public class CalendarFragment extends BaseFragment {

    /**
     * position is an offset in months from now: 0 is the current month, −1 the previous, 2 two
     * months ahead.
     */
    public static CalendarFragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_calendar;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        RobotoCalendarView calendarView = findViewById(R.id.calendar);
        calendarView.setShortWeekDays(true);
        calendarView.showDateTitle(false);
        Calendar calendar = Calendar.getInstance();
        int month = getArguments().getInt("position");
        // Calendar.add carries into the year, so November plus 3 gives February of the next year.
        calendar.add(Calendar.MONTH, month);
        calendarView.setCalendar(calendar);
        // Only day taps do anything; long presses and the arrow buttons are ignored.
        calendarView.setRobotoCalendarListener(new RobotoCalendarView.RobotoCalendarListener() {
            @Override
            public void onDayClick(Calendar calendar) {
                ((MainActivity) getActivity()).setCalendar(calendar);
                ((DatePickerDialog) getParentFragment()).dismiss();
            }

            @Override
            public void onDayLongClick(Calendar calendar) {

            }

            @Override
            public void onRightButtonClick() {

            }

            @Override
            public void onLeftButtonClick() {

            }
        });
    }
}
