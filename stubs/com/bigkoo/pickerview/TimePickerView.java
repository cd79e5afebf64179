// Stand-in for Android-PickerView 3.2's TimePickerView (com.bigkoo.pickerview, not served here): year, month
// and day wheels kept within the range date; 确定 reports the picked day.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class TimePickerView extends BasePickerView implements OnItemSelectedListener {

    /** The one type the app uses: year, month and day wheels. */
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final OnTimeSelectListener listener;
    private final Calendar start, end;
    private final WheelView[] wheels = new WheelView[3];
    private final int[] min = new int[3];

    private TimePickerView(Builder b) {
        super(b.context, true);
        listener = b.listener;
        start = b.start != null ? b.start : new GregorianCalendar(1900, Calendar.JANUARY, 1);
        end = b.end != null ? b.end : new GregorianCalendar(2100, Calendar.DECEMBER, 31);
        for (int i = 0; i < 3; i++) {
            wheels[i] = addWheel();
            wheels[i].setOnItemSelectedListener(this);
        }
        setDate(Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        show(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    /** Refills the wheels so that month and day stay inside the range and the month. */
    private void show(int year, int month, int day) {
        int sy = start.get(Calendar.YEAR), ey = end.get(Calendar.YEAR);
        year = fill(0, sy, ey, "年", year);
        int sm = start.get(Calendar.MONTH) + 1, em = end.get(Calendar.MONTH) + 1;
        month = fill(1, year == sy ? sm : 1, year == ey ? em : 12, "月", month);
        int last = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        fill(2, year == sy && month == sm ? start.get(Calendar.DAY_OF_MONTH) : 1,
                year == ey && month == em ? end.get(Calendar.DAY_OF_MONTH) : last, "日", day);
    }

    /** Labels sit on every item, as the callers' isCenterLabel(false) asks. Returns the value kept. */
    private int fill(int wheel, int from, int to, String unit, int value) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) items.add(i + unit);
        min[wheel] = from;
        wheels[wheel].setAdapter(new ArrayWheelAdapter<>(items));
        wheels[wheel].setCurrentItem(Math.max(from, Math.min(to, value)) - from);
        return value(wheel);
    }

    private int value(int wheel) {
        return min[wheel] + wheels[wheel].getCurrentItem();
    }

    @Override
    public void onItemSelected(int index) {
        show(value(0), value(1), value(2));
    }

    @Override
    void onSubmit(View v) {
        listener.onTimeSelect(new GregorianCalendar(value(0), value(1) - 1, value(2)).getTime(), v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar start, end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setType(Type type) {
            // The type is ignored here and the year, month and day wheels are always built; the
            // library's setType chooses which wheels appear, and these can include hour, minute
            // and second wheels.
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
