/*
 * Date helpers built on Calendar and a fresh SimpleDateFormat per call, using the default locale
 * and time zone unless GMT is requested. Strings are parsed by default with yyyy-MM-dd HH:mm:ss.
 * timeLogic turns such a string into a Chinese phrase relative to now, and getWeek and
 * getWeekMidDay work from the Sunday and Saturday of a week offset from today. The other methods
 * format timestamps, reformat between patterns and name weekdays.
 */
package com.telridex.tjxapp.utils;

import android.util.Pair;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Contains no comma, which getWeek relies on when splitting its joined result.
     */
    private static final String DEFULT = "yyyy-MM-dd HH:mm:ss";

    public static String timeLogic(String date) {
        Calendar cal1 = Calendar.getInstance();
        // Now is read first, and the same Calendar is then reused for the parsed date. The gap is
        // truncated to whole seconds and takes 前 when the date is past, 后 otherwise: 90 s ago
        // gives "1分钟前", and 50 hours ahead gives "后天".
        long ut = cal1.getTimeInMillis();
        cal1.setTime(strToDate(date));
        long ut2 = cal1.getTimeInMillis();

        boolean isBefore = (ut - ut2) > 0;
        String before = isBefore ? "前" : "后";
        long sec = Math.abs(ut - ut2) / 1000;
        StringBuffer sb = new StringBuffer();
        if (sec > 0 && sec < 60) {
            sb.append(sec + "秒").append(before);
            return sb.toString();
        } else if (sec >= 1 * 60 && sec < 60 * 60) {
            sb.append(sec / 60 + "分钟").append(before);
            return sb.toString();
        } else if (sec >= 60 * 60 && sec < 24 * 60 * 60) {
            sb.append(sec / 3600 + "小时").append(before);
            return sb.toString();
        } else if (sec >= 24 * 60 * 60 && sec < 2 * 24 * 3600) {
            sb.append(isBefore ? "昨天" : "明天");
            return sb.toString();
        } else if (sec >= 2 * 24 * 3600 && sec < 3 * 24 * 3600) {
            sb.append(isBefore ? "前天" : "后天");
            return sb.toString();
        } else if (sec >= 3 * 24 * 3600) {
            sb.append(String.format("%d天", sec / 3600 / 24)).append(before);
            return sb.toString();
        }

        // Reached only when the gap truncates to 0 seconds.
        return "";
    }

    public static Date strToDate(String str, String pattern) {
        // Null or empty input returns null, as does an unparsable string.
        if (!android.text.TextUtils.isEmpty(str)) {
            DateFormat dateFormat = getDateFormat(pattern);
            try {
                return dateFormat.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static Date strToDate(String str) {
        return strToDate(str, DEFULT);
    }


    private static DateFormat getDateFormat(String newPattern) {
        // A new instance per call means no formatter is shared between callers or threads.
        return new SimpleDateFormat(newPattern);
    }


    public static String getDateStringFromTimeStamp(String newPattern, long timeStamp) {
        SimpleDateFormat format = (SimpleDateFormat) getDateFormat(newPattern);

        return format.format(timeStamp);
    }


    public static String getDateStringFromTimeStamp(String newPattern, long timeStamp,
                                                    boolean isGmt) {
        SimpleDateFormat format = (SimpleDateFormat) getDateFormat(newPattern);
        // Output is in GMT regardless of the device time zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(timeStamp);
    }


    public static String getNow(String newPattern) {
        long timeStamp = System.currentTimeMillis();
        SimpleDateFormat format = (SimpleDateFormat) getDateFormat(newPattern);

        return format.format(timeStamp);
    }


    public static String getDateTimeStringToDateTimeString(String srcPattern, String dstPattern,
                                                           String date) {
        String result = "";
        try {
            // Parses with srcPattern and formats with dstPattern; a parse failure returns "".
            SimpleDateFormat dstFormat = (SimpleDateFormat) getDateFormat(srcPattern);
            Date dt = dstFormat.parse(date);
            SimpleDateFormat format = (SimpleDateFormat) getDateFormat(dstPattern);
            result = format.format(dt);

        } catch (ParseException e) {
            e.printStackTrace();

        }
        return result;
    }


    public static String getDateTimeStringToDateTimeString(String newPattern,
                                                           String date) {
        return getDateTimeStringToDateTimeString(DEFULT, newPattern, date);
    }


    public static String getNow() {
        return getNow(DEFULT);
    }


    public static String getWeekStringFromDateTimeStr(String dtStr) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(strToDate(dtStr));
        // Calendar's DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday.
        int dayOfWeek = cal1.get(Calendar.DAY_OF_WEEK);
        return getWeekStringFromWeekCode(dayOfWeek);
    }


    public static Pair<String, String> getWeek(int w) {
        String week = "";
        Calendar cal1 = Calendar.getInstance();
        // Moves w whole weeks from today, backwards when w is negative. Which Sunday and Saturday
        // are chosen follows Calendar's first day of week for the default locale.
        cal1.add(Calendar.DATE, w * 7);
        // 周日
        cal1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        // The start is Sunday 00:00:00 and the end Saturday 23:59:59. Milliseconds are not reset,
        // but the pattern does not show them.
        week = getDateStringFromTimeStamp(DEFULT, cal1.getTimeInMillis());
        // 周六
        cal1.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        cal1.set(Calendar.HOUR_OF_DAY, 23);
        cal1.set(Calendar.MINUTE, 59);
        cal1.set(Calendar.SECOND, 59);
        week += "," + getDateStringFromTimeStamp(DEFULT, cal1.getTimeInMillis());
        return new Pair<String, String>(week.split(",")[0], week.split(",")[1]);
    }


    public static String getWeekMidDay(int w) {
        String week = "";
        Calendar cal1 = Calendar.getInstance();
        cal1.add(Calendar.DATE, w * 7);
        // 周日
        cal1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        long startTime = cal1.getTimeInMillis();

        // 周六
        cal1.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        long endTime = cal1.getTimeInMillis();
        // In a Sunday-first week the midpoint falls three days after Sunday, so a week spanning
        // two months is labelled with its middle day's month.
        long midDay = startTime + (endTime - startTime) / 2;
        cal1.setTimeInMillis(midDay);
        week = getChineseMonth(cal1.getTime());
        return week;
    }


    public static String getChineseMonth(Date date) {
        return getDateFormat("yyyy年MM月").format(date);
    }


    public static String getMinuteFromTimeStamp(long timeStamp) {
        // Integer division truncates, so 119999 ms gives "1".
        long minute = timeStamp / 1000 / 60;
        return String.valueOf(minute);
    }


    public static String getWeekStringFromWeekCode(int week) {
        // Shifts the 1-based codes so that 0 is Sunday; values outside 1–7 give "".
        switch (week - 1) {
            case 0:
                return "周日";
            case 1:
                return "周一";
            case 2:
                return "周二";
            case 3:
                return "周三";
            case 4:
                return "周四";
            case 5:
                return "周五";
            case 6:
                return "周六";
            default:
                break;
        }
        return "";
    }

}
