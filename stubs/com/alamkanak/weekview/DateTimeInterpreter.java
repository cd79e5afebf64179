// Stand-in for Android-Week-View's DateTimeInterpreter (com.alamkanak.weekview, the app's own modified copy,
// not served): the labels of the day columns and hour rows.
package com.alamkanak.weekview;

import java.util.Calendar;

public interface DateTimeInterpreter {
    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
