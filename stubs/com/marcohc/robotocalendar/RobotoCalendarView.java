// Stand-in for RobotoCalendarView 3.1 (com.marcohc.robotocalendar, not served here): a month with a title and
// previous/next buttons, a weekday header and a 6x7 day grid; it reports the tapped or long-pressed day.
package com.marcohc.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RobotoCalendarView extends LinearLayout {
    private final TextView title;
    private final TextView[] weekDays = new TextView[7];
    private final TextView[] days = new TextView[42];
    private Calendar month = Calendar.getInstance();
    private RobotoCalendarListener robotoCalendarListener;

    public RobotoCalendarView(Context context) {
        this(context, null);
    }

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = row();
        header.addView(cell("<"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title = cell(null);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(cell(">"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, -1);
                update();
                if (robotoCalendarListener != null) robotoCalendarListener.onLeftButtonClick();
            }
        });
        header.getChildAt(2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, 1);
                update();
                if (robotoCalendarListener != null) robotoCalendarListener.onRightButtonClick();
            }
        });
        LinearLayout names = row();
        for (int i = 0; i < 7; i++) names.addView(weekDays[i] = cell(null), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        setShortWeekDays(true);
        for (int r = 0; r < 6; r++) {
            LinearLayout week = row();
            for (int i = 0; i < 7; i++) {
                final TextView day = days[r * 7 + i] = cell(null);
                day.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (robotoCalendarListener != null) robotoCalendarListener.onDayClick(dayOf(day));
                    }
                });
                day.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (robotoCalendarListener != null) robotoCalendarListener.onDayLongClick(dayOf(day));
                        return true;
                    }
                });
                week.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        update();
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(String text) {
        TextView v = new TextView(getContext());
        int p = (int) (10 * getResources().getDisplayMetrics().density);
        v.setPadding(0, p, 0, p);
        v.setGravity(Gravity.CENTER);
        v.setText(text);
        return v;
    }

    private Calendar dayOf(TextView day) {
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, (Integer) day.getTag());
        return c;
    }

    public void setShortWeekDays(boolean shortWeekDays) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] names = shortWeekDays ? symbols.getShortWeekdays() : symbols.getWeekdays();
        for (int i = 0; i < 7; i++) weekDays[i].setText(names[Calendar.SUNDAY + i]);
    }

    public void showDateTitle(boolean show) {
        title.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setCalendar(Calendar calendar) {
        month = (Calendar) calendar.clone();
        update();
    }

    private void update() {
        title.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int skip = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR) && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        for (int i = 0; i < days.length; i++) {
            int d = i - skip + 1;
            boolean in = d >= 1 && d <= count;
            days[i].setText(in ? String.valueOf(d) : "");
            days[i].setTag(in ? d : null);
            days[i].setEnabled(in);
            days[i].setClickable(in);
            days[i].setLongClickable(in);
            boolean isToday = in && thisMonth && d == today.get(Calendar.DAY_OF_MONTH);
            days[i].setTextColor(isToday ? 0xff2196f3 : Color.DKGRAY);
            days[i].setTypeface(null, isToday ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void setRobotoCalendarListener(RobotoCalendarListener robotoCalendarListener) {
        this.robotoCalendarListener = robotoCalendarListener;
    }

    public interface RobotoCalendarListener {
        void onDayClick(Calendar daySelectedCalendar);

        void onDayLongClick(Calendar daySelectedCalendar);

        void onRightButtonClick();

        void onLeftButtonClick();
    }
}
