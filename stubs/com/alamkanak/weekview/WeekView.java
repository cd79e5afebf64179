// Stand-in for Android-Week-View's WeekView with the app's added setOffsetWeek (com.alamkanak.weekview, the
// app's own modified copy, not served): a Sunday-first week, offset from this one, as 7 day columns over a
// 24-hour grid that scrolls vertically; it draws the events the month listener gives and reports taps on an
// event or on an empty cell.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the library, which pans sideways across days and can show any number of them, this stub
 * shows one fixed Sunday-first week of seven columns and scrolls only up and down.
 */
public class WeekView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float hourHeight, pad;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private final List<WeekViewEvent> events = new ArrayList<>();
    private boolean loaded;
    private Calendar weekStart;
    private float scrollY;
    private EventClickListener eventClickListener;
    private EmptyViewClickListener emptyViewClickListener;
    private MonthLoader.MonthChangeListener monthChangeListener;
    private DateTimeInterpreter dateTimeInterpreter;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        hourHeight = 50 * d;
        pad = 4 * d;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (Math.abs(dy) < Math.abs(dx)) return false; // a sideways drag belongs to the week pager
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollGridTo(scrollY + dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(0, (int) scrollY, 0, (int) -vy, 0, 0, 0, (int) maxScroll());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
        setOffsetWeek(0);
    }

    public void setOffsetWeek(int offset) {
        // The same week as DateUtils.getWeek(offset), which the app queries the events of.
        weekStart = Calendar.getInstance();
        weekStart.add(Calendar.DATE, offset * 7);
        weekStart.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        weekStart.set(Calendar.MINUTE, 0);
        weekStart.set(Calendar.SECOND, 0);
        weekStart.set(Calendar.MILLISECOND, 0);
        notifyDatasetChanged();
    }

    public void goToHour(double hour) {
        scroller.forceFinished(true);
        scrollGridTo((float) (hour * hourHeight));
    }

    public void notifyDatasetChanged() {
        loaded = false;
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener emptyViewClickListener) {
        this.emptyViewClickListener = emptyViewClickListener;
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
        notifyDatasetChanged();
    }

    public void setDateTimeInterpreter(DateTimeInterpreter dateTimeInterpreter) {
        this.dateTimeInterpreter = dateTimeInterpreter;
        invalidate();
    }

    private Calendar day(int i) {
        Calendar c = (Calendar) weekStart.clone();
        c.add(Calendar.DATE, i);
        return c;
    }

    private int dayIndex(Calendar time) {
        for (int i = 0; i < 7; i++) {
            Calendar c = day(i);
            if (c.get(Calendar.YEAR) == time.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) return i;
        }
        return -1;
    }

    /** Asks the listener for the months the week touches, once each, and keeps this week's events. */
    private List<WeekViewEvent> events() {
        if (loaded) return events;
        loaded = true;
        events.clear();
        if (monthChangeListener == null) return events;
        Set<WeekViewEvent> all = new LinkedHashSet<>();
        Calendar first = day(0), last = day(6);
        all.addAll(monthChangeListener.onMonthChange(first.get(Calendar.YEAR), first.get(Calendar.MONTH) + 1));
        if (last.get(Calendar.MONTH) != first.get(Calendar.MONTH)) {
            all.addAll(monthChangeListener.onMonthChange(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1));
        }
        for (WeekViewEvent e : all) {
            if (e.getStartTime() != null && e.getEndTime() != null && dayIndex(e.getStartTime()) >= 0) events.add(e);
        }
        return events;
    }

    private float headerHeight() {
        return paint.getTextSize() * 2.5f + pad * 2;
    }

    private float timeWidth() {
        return paint.measureText("00:00") + pad * 2;
    }

    private float columnWidth() {
        return (getWidth() - timeWidth()) / 7;
    }

    private float maxScroll() {
        return Math.max(0, 24 * hourHeight - (getHeight() - headerHeight()));
    }

    private void scrollGridTo(float y) {
        scrollY = Math.max(0, Math.min(maxScroll(), y));
        invalidate();
    }

    private float minutes(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** Where an event is drawn; events that overlap in a day share its column side by side. */
    private RectF rect(WeekViewEvent e) {
        int d = dayIndex(e.getStartTime());
        float start = minutes(e.getStartTime());
        float end = dayIndex(e.getEndTime()) == d ? minutes(e.getEndTime()) : 24 * 60;
        List<WeekViewEvent> lane = new ArrayList<>();
        for (WeekViewEvent o : events) {
            if (dayIndex(o.getStartTime()) != d) continue;
            float os = minutes(o.getStartTime()), oe = dayIndex(o.getEndTime()) == d ? minutes(o.getEndTime()) : 24 * 60;
            if (o == e || (os < end && oe > start)) lane.add(o);
        }
        float w = columnWidth() / lane.size(), left = timeWidth() + d * columnWidth() + lane.indexOf(e) * w;
        float top = headerHeight() - scrollY + start / 60 * hourHeight;
        return new RectF(left + 1, top + 1, left + w - 1, top + Math.max(end - start, 15) / 60 * hourHeight - 1);
    }

    private void tap(float x, float y) {
        if (x < timeWidth() || y < headerHeight()) return;
        for (WeekViewEvent e : events()) {
            RectF r = rect(e);
            if (r.contains(x, y)) {
                if (eventClickListener != null) eventClickListener.onEventClick(e, r);
                return;
            }
        }
        if (emptyViewClickListener == null) return;
        int minute = (int) ((y - headerHeight() + scrollY) / hourHeight * 60);
        Calendar time = day(Math.min(6, (int) ((x - timeWidth()) / columnWidth())));
        time.set(Calendar.HOUR_OF_DAY, minute / 60);
        time.set(Calendar.MINUTE, minute % 60);
        emptyViewClickListener.onEmptyViewClicked(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollGridTo(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private String date(Calendar c) {
        // Without an interpreter, the header shows Calendar's DAY_OF_WEEK number (1 for Sunday),
        // where the library formats a weekday name.
        return dateTimeInterpreter != null ? dateTimeInterpreter.interpretDate(c) : String.valueOf(c.get(Calendar.DAY_OF_WEEK));
    }

    private String time(int hour) {
        return dateTimeInterpreter != null ? dateTimeInterpreter.interpretTime(hour) : hour + ":00";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scrollY = Math.min(scrollY, maxScroll());
        float hh = headerHeight(), tw = timeWidth(), cw = columnWidth(), ts = paint.getTextSize();
        int today = dayIndex(Calendar.getInstance());
        canvas.save();
        canvas.clipRect(0, hh, getWidth(), getHeight());
        if (today >= 0) {
            paint.setColor(0xfff2f9ff);
            canvas.drawRect(tw + today * cw, hh, tw + (today + 1) * cw, getHeight(), paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        for (int h = 0; h < 24; h++) {
            float y = hh - scrollY + h * hourHeight;
            paint.setColor(0xffe5e5e5);
            canvas.drawLine(tw, y, getWidth(), y, paint);
            paint.setColor(0xff666666);
            canvas.drawText(time(h), pad, y + ts, paint);
        }
        paint.setColor(0xffe5e5e5);
        for (int i = 0; i < 7; i++) canvas.drawLine(tw + i * cw, hh, tw + i * cw, getHeight(), paint);
        canvas.clipRect(tw, hh, getWidth(), getHeight());
        for (WeekViewEvent e : events()) {
            RectF r = rect(e);
            paint.setColor(e.color);
            canvas.drawRect(r, paint);
            if (e.name == null) continue;
            canvas.save();
            canvas.clipRect(r);
            paint.setColor(e.textColor);
            canvas.drawText(e.name, r.left + pad, r.top + pad + ts, paint);
            canvas.restore();
        }
        canvas.restore();
        paint.setColor(0xffffffff);
        canvas.drawRect(0, 0, getWidth(), hh, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 7; i++) {
            Calendar c = day(i);
            paint.setColor(i == today ? 0xff2196f3 : 0xff333333);
            canvas.drawText(date(c), tw + (i + 0.5f) * cw, pad + ts, paint);
            canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), tw + (i + 0.5f) * cw, pad + ts * 2.3f, paint);
        }
    }

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }
}
