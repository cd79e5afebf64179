// Stand-in for Android-Week-View's WeekViewEvent with the app's added text colour and extra
// (com.alamkanak.weekview, the app's own modified copy, not served): one event of a WeekView.
package com.alamkanak.weekview;

import java.util.Calendar;

public class WeekViewEvent {
    long id;
    String name;
    int color = 0xff59dbe0;
    int textColor = 0xff000000;
    private Calendar startTime;
    private Calendar endTime;
    private Object extra;

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
