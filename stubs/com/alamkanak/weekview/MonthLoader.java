// Stand-in for Android-Week-View's MonthLoader (com.alamkanak.weekview, the app's own modified copy, not
// served): only its listener, which hands WeekView the events of a month.
package com.alamkanak.weekview;

import java.util.List;

public class MonthLoader {
    public interface MonthChangeListener {
        /** newMonth runs from 1 to 12. */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }
}
