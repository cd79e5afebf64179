/*
 * Shows one week of appointments in a WeekView; the week is chosen by the "offset" argument that
 * newInstance stores. Each resume calls refresh, which sends the week's two date strings from
 * DateUtils.getWeek to the presenter. getCalendarSuccess turns the returned AppointmentCalendar
 * records into WeekViewEvents with changedList and keeps them in mWeekViewEvents, and WeekView
 * pulls them from there through onMonthChange. Tapping an event opens its details page, and
 * tapping an empty slot starts booking a one-hour appointment through student selection.
 * initListeners uses weekView, so it relies on initViews having found it first.
 */
package com.telridex.tjxapp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddAppointmentDetailsActivity;
import com.telridex.tjxapp.activity.CourseDetailsActivity;
import com.telridex.tjxapp.activity.CourseEndDetailsActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.mvp.model.AppointmentCalendar;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.OneWeekPresenter;
import com.telridex.tjxapp.mvp.view.OneWeekView;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OneWeekFragment extends BaseMVPFragment<OneWeekView, OneWeekPresenter> implements OneWeekView, MonthLoader.MonthChangeListener, DateTimeInterpreter, WeekView.EventClickListener, WeekView.EmptyViewClickListener {

    private WeekView weekView;
    private boolean isRefreshed = false;

    /**
     * Holds the converted events of the loaded week; getCalendarSuccess replaces its content in
     * place.
     */
    private List<WeekViewEvent> mWeekViewEvents = new ArrayList<>();

    /**
     * The offset is kept in the arguments under "offset" and read by initViews, refresh and
     * onResume; WeekViewFragment passes the page position minus 250.
     */
    public static OneWeekFragment newInstance(int weekOffset) {
        Bundle args = new Bundle();
        args.putInt("offset", weekOffset);
        OneWeekFragment fragment = new OneWeekFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initListeners() {
        weekView.setOnEventClickListener(this);
        weekView.setDateTimeInterpreter(this);
        weekView.setMonthChangeListener(this);
        weekView.setEmptyViewClickListener(this);
    }

    @Override
    protected void initViews() {
        weekView = findViewById(R.id.weekView);
        // The offset comes from the arguments that newInstance sets.
        weekView.setOffsetWeek(getArguments().getInt("offset"));
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (weekView != null) {
            // Scrolls so the current hour shows with up to three hours above it: at 14 it goes to
            // hour 11, while at hours 0 through 3 it goes to the hour itself.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour > 3) {
                weekView.goToHour(hour - 3);
            } else {
                weekView.goToHour(hour);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the week on every resume, so appointments changed in other screens appear on
        // return.
        refresh();
        if (weekView != null) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour > 3) {
                weekView.goToHour(hour - 3);
                return;
            } else {
                weekView.goToHour(hour);
            }
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateMonth(DateUtils.getWeekMidDay(getArguments().getInt("offset",0)));
    }

    private void refresh() {
        // first and second go to the presenter as the week's two bounds, and the result comes back
        // through getCalendarSuccess.
        Pair<String, String> week = DateUtils.getWeek(getArguments().getInt("offset",0));
        LogUtils.i("oneday" + week.first + "---" + week.second);
        mPresenter.getCalendar(week.first, week.second);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_week;
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // The extra is the AppointmentCalendar attached in changedList, so the cast matches every
        // event this fragment creates.
        AppointmentCalendar appointmentCalendar = (AppointmentCalendar) event.getExtra();
        // Status 2, the state changedList paints grey, opens the finished-course page; any other
        // status opens the ordinary details page.
        Intent intent = new Intent(mContext,
                appointmentCalendar.getStatus() == 2 ? CourseEndDetailsActivity.class : CourseDetailsActivity.class);
        intent.putExtra("orderBeginDate", appointmentCalendar.getOrderBeginDate());
        intent.putExtra("orderEndDate", appointmentCalendar.getOrderEndDate());
        intent.putExtra("status", appointmentCalendar.getStatus());
        startActivity(intent);
    }

    @Override
    public String interpretDate(Calendar date) {
        String[] strings = getResources().getStringArray(R.array.week_simple_sunday_first);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the Sunday-first
        // array: Wednesday is 4 and reads entry 3.
        return strings[date.get(Calendar.DAY_OF_WEEK) - 1];
    }

    @Override
    public String interpretTime(int hour) {
        // Only the hour and minute reach the HH:mm output, so hour 9 gives "09:00" whatever the
        // current date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(calendar.getTime());
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // WeekView asks month by month (newMonth runs from 1): each event goes to the month it
        // starts in, so none is given twice.
        List<WeekViewEvent> events = new ArrayList<>();
        for (WeekViewEvent event : mWeekViewEvents) {
            Calendar startTime = event.getStartTime();
            if (startTime.get(Calendar.YEAR) == newYear && startTime.get(Calendar.MONTH) + 1 == newMonth) {
                events.add(event);
            }
        }
        return events;
    }

    public List<WeekViewEvent> changedList(List<AppointmentCalendar> list) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        List<WeekViewEvent> resultList = new ArrayList<>();
        int index = 0;
        for (AppointmentCalendar ap : list) {
            WeekViewEvent event = new WeekViewEvent();
            // Status 2 gets a fixed light grey fill with grey text; other statuses take their fill
            // from the record's color string, parsed by Color.parseColor.
            if (ap.getStatus() == 2) {
                event.setColor(Color.rgb(248, 248, 250));
                event.setTextColor(Color.rgb(155, 155, 155));
            } else {
                event.setColor(Color.parseColor(ap.getStatusColor()));
                event.setTextColor(Color.BLACK);
            }
            List<Student> students = ap.getStudent();
            // One student shows the real name, and several show the count with 人, so three
            // students give "3人"; a null or empty list leaves the name unset.
            if (students != null) {
                if (students.size() == 1) {
                    event.setName(students.get(0).getRealName());
                } else if (students.size() > 1) {
                    event.setName(students.size() + "人");
                }
            }
            // Both start as the current time, and setTime runs only after both strings parse, so
            // if either fails the event stays at about the current moment.
            Calendar begin = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            try {
                Date beginDate = formatter.parse(ap.getOrderBeginDate());
                Date endDate = formatter.parse(ap.getOrderEndDate());
                begin.setTime(beginDate);
                end.setTime(endDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The id is the record's position in the list given to this call.
            event.setId(index);
            event.setStartTime(begin);
            event.setEndTime(end);
            event.setExtra(ap);
            resultList.add(event);
            index++;
        }
        return resultList;
    }

    @Override
    public void getCalendarSuccess(List<AppointmentCalendar> list) {
        // Cleared and refilled in place; onMonthChange hands WeekView each month's events from
        // this list.
        mWeekViewEvents.clear();
        mWeekViewEvents.addAll(changedList(list));
        // Makes WeekView request its months again through onMonthChange, which now reads the new
        // list.
        weekView.notifyDatasetChanged();
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        Intent intent = new Intent(mContext, SelectStudentActivity.class);
        intent.putExtra("targetClass", AddAppointmentDetailsActivity.class);
        // The tapped time is cut to the whole hour and the end is one hour later: a tap at 14:37
        // sends 14:00:00 and 15:00:00. The add changes the passed Calendar, so the start must be
        // formatted before it.
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        intent.putExtra("startDateTime", DateUtils.getDateStringFromTimeStamp("yyyy-MM-dd HH:mm:ss", time.getTimeInMillis()));
        time.add(Calendar.HOUR, 1);
        intent.putExtra("endDateTime", DateUtils.getDateStringFromTimeStamp("yyyy-MM-dd HH:mm:ss", time.getTimeInMillis()));
        startActivity(intent);
    }

}
