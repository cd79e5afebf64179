/*
 * Static helpers for the app's screens. They turn sex codes, appointment times and missing values
 * into display text, and draw a student's avatar as either a photo or coloured initials. They also
 * map heart rate to a percentage and a Z0 to Z5 zone, that zone to a colour, and device type codes
 * 0 to 2 to icons and names. logout and getIntents steer the activity stack through AppManager.
 */
package com.telridex.tjxapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.LoginActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.base.BaseApplication;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.service.BluetoothService;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Matching ignores case. Empty or null gives "", and any code other than F or M gives null.
     */
    public static String getSexFromCode(String sexCode) {
        if (android.text.TextUtils.isEmpty(sexCode)) return "";
        else if ("F".equalsIgnoreCase(sexCode))
            return BaseApplication.getInstance().getString(R.string.woman);
        else if ("M".equalsIgnoreCase(sexCode))
            return BaseApplication.getInstance().getString(R.string.man);
        return null;
    }

    /**
     * Returns true for any non-empty code except F, so M and unknown codes both count as male.
     * Empty or null gives false.
     */
    public static boolean getSexFromCode_b(String sexCode) {
        if (android.text.TextUtils.isEmpty(sexCode)) return false;
        else return !"F".equalsIgnoreCase(sexCode);
    }

    /**
     * Because of getSexFromCode_b, an empty or null code shows the woman icon. The icon is placed
     * at the right end of the text.
     */
    public static void setSexIcon(String sexCode, TextView textView) {
        if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    getSexFromCode_b(sexCode) ? R.drawable.word_man : R.drawable.word_woman, 0);
        }
    }

    /**
     * The date uses the "MM-dd" pattern and is followed by the weekday from DateUtils.
     */
    public static String getAppointmentDate(String datetimeStr) {
        return "预约时间:  "
                + DateUtils.getDateTimeStringToDateTimeString("MM-dd", datetimeStr)
                + "  " + DateUtils.getWeekStringFromDateTimeStr(datetimeStr);
    }

    /**
     * Produces the shape "MM-dd    HH:mm - HH:mm". The date and start time come from the start
     * string; the end string supplies only the end time.
     */
    public static String getAppointmentDateTimeFormStartAndEnd(String startdatetimeStr, String enddatetimeStr) {
        return DateUtils.getDateTimeStringToDateTimeString("MM-dd", startdatetimeStr)
                + "    " + DateUtils.getDateTimeStringToDateTimeString("HH:mm", startdatetimeStr)
                + " - " + DateUtils.getDateTimeStringToDateTimeString("HH:mm", enddatetimeStr);
    }

    public static String getAppointmentTimeFormStartAndEnd(String startdatetimeStr, String enddatetimeStr) {
        return DateUtils.getDateTimeStringToDateTimeString("HH:mm", startdatetimeStr)
                + " - " + DateUtils.getDateTimeStringToDateTimeString("HH:mm", enddatetimeStr);
    }

    @ColorInt
    public static int getColorFromZone(String zone) {
        // Accepts exactly Z0 to Z5 in either case, which are the strings getZoneFromHeartRate
        // returns; any other string falls through to 0.
        switch (zone) {
            case "Z5":
            case "z5":
                return Color.parseColor("#d9293d");

            case "Z4":
            case "z4":
                return Color.parseColor("#f2ab15");

            case "Z3":
            case "z3":
                return Color.parseColor("#2aa054");

            case "Z2":
            case "z2":
                return Color.parseColor("#369be3");

            case "Z1":
            case "z1":
                return Color.parseColor("#858585");

            case "Z0":
            case "z0":
                return Color.parseColor("#46475d");
        }
        return 0;
    }

    /**
     * The Student overloads do nothing for a null student. Every overload finds the avatar views
     * by the ids icon_tv and icon_iv and hands off to setStudentIcon.
     */
    public static void setStudentIconFromHolder(Context context, ViewHolder holder, Student student) {
        if (student != null)
            setStudentIcon(context, holder.getView(R.id.icon_tv), holder.getView(R.id.icon_iv),
                    student.getHeadImg(), student.getHeadName(), student.getHeadColor());

    }

    public static void setStudentIconFromHolder(Context context, ViewHolder holder, String headImg, String headName, String headColor) {
        setStudentIcon(context, holder.getView(R.id.icon_tv), holder.getView(R.id.icon_iv),
                headImg, headName, headColor);
    }

    public static void setStudentIconFromActivity(Activity activity, String headImg, String headName, String headColor) {
        setStudentIcon(activity, activity.findViewById(R.id.icon_tv), activity.findViewById(R.id.icon_iv),
                headImg, headName, headColor);
    }

    public static void setStudentIconFromActivity(Activity activity, Student student) {
        if (student != null)
            setStudentIcon(activity, activity.findViewById(R.id.icon_tv), activity.findViewById(R.id.icon_iv),
                    student.getHeadImg(), student.getHeadName(), student.getHeadColor());
    }

    public static void setStudentIconFromView(Context context, View view, Student student) {
        if (student != null)
            setStudentIcon(context, view.findViewById(R.id.icon_tv), view.findViewById(R.id.icon_iv),
                    student.getHeadImg(), student.getHeadName(), student.getHeadColor());
    }


    /**
     * Picks one of three looks. A photo URL wins and is loaded as a circle; otherwise the name is
     * drawn on a coloured oval; with neither, both views are hidden. Views are set INVISIBLE
     * rather than GONE so the avatar keeps its space, and a null view is skipped.
     */
    public static void setStudentIcon(Context context, TextView iconTextTv, ImageView iconIv, String headImg, String headName, String headColor) {
        if (!android.text.TextUtils.isEmpty(headImg)) {
            if (iconIv != null) {
                ImageUtils.loadCircleImage(context, headImg, iconIv);
                iconIv.setVisibility(View.VISIBLE);
            }
            if (iconTextTv != null)
                iconTextTv.setVisibility(View.INVISIBLE);
        } else if (!android.text.TextUtils.isEmpty(headName)) {
            if (iconTextTv != null) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                // Black is the fallback for a null colour. parseColor throws on an unparsable
                // value such as "#12", and the empty catch turns that into black too.
                int color = Color.BLACK;
                if (headColor != null)
                    try {
                        color = Color.parseColor(headColor);
                    } catch (Exception e) {
                    }
                drawable.setColor(color);
                iconTextTv.setBackground(drawable);
                iconTextTv.setText(headName);
                iconTextTv.setVisibility(View.VISIBLE);
            }
            if (iconIv != null) {
                iconIv.setVisibility(View.INVISIBLE);
            }
        } else {
            if (iconTextTv != null) {
                iconTextTv.setVisibility(View.INVISIBLE);
            }
            if (iconIv != null) {
                iconIv.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Empty or null text shows as "-" so that a blank field still has a placeholder.
     */
    public static String getDataText(String s) {
        if (android.text.TextUtils.isEmpty(s)) {
            return "-";
        }
        return s;
    }

    /**
     * Both null and any value whose string form is empty give "-".
     */
    public static String getDataText(Object o) {
        return getDataText(o == null ? null : String.valueOf(o));
    }

    /**
     * The user is cleared first, then the Bluetooth service is stopped using the top activity as
     * context. Any failure there is ignored, so the activity stack is still unwound to
     * LoginActivity.
     */
    public static void logout() {
        // 清除用户信息
        UserUtils.getInstance().clearUser();

        try {
            // 断开连接
            AppManager.getInstance().getTop().stopService(new Intent(
                    AppManager.getInstance().getTop(),
                    BluetoothService.class));
        } catch (Exception e) {

        }

        // 结束所有Activity
        AppManager.getInstance().finishAllToActivity(LoginActivity.class);
    }

    /**
     * Builds the array in start order. When MainActivity is not open, a MainActivity intent goes
     * first and both intents get FLAG_ACTIVITY_NEW_TASK, so when passed to startActivities the
     * target opens above MainActivity. The result has one or two entries, and the caller's intent
     * is modified in place.
     */
    public static Intent[] getIntents(Context context, Intent intent) {
        List<Intent> intents = new ArrayList<>();
        if (!AppManager.getInstance().isExistActivity(MainActivity.class)) {
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intents.add(mainIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intents.add(intent);
        return intents.toArray(new Intent[intents.size()]);
    }

    /**
     * Type codes 0, 1 and 2 match those of getDeviceName and getItemDeviceIcon; an unknown type
     * gives -1.
     */
    @DrawableRes
    public static int getDeviceIcon(int deviceType) {
        switch (deviceType) {
            case 0:
                return R.drawable.watch;
            case 1:
                return R.drawable.bracelet;
            case 2:
                return R.drawable.body_fat_scale;
        }
        return -1;
    }

    /**
     * 获取设备名字
     */
    public static String getDeviceName(int deviceType) {
        // An unknown type keeps the empty name.
        String deviceName = "";
        switch (deviceType) {
            case 0:
                deviceName = "心率带";
                break;
            case 1:
                deviceName = "心率手环";
                break;
            case 2:
                deviceName = "体脂秤";
                break;
        }
        return deviceName;
    }

    /**
     * Unlike getDeviceIcon, an unknown type falls back to type 0's icon instead of -1.
     */
    public static int getItemDeviceIcon(int deviceType) {
        switch (deviceType) {
            case 0:
                return R.drawable.myderive_heart_rate_monitor;
            case 1:
                return R.drawable.myderive_heart_rate_bracelet;
            case 2:
                return R.drawable.myderive_body_fat_scale;
            default:
                return R.drawable.myderive_heart_rate_monitor;
        }
    }

    /**
     * Heart rate as a whole percentage of 220 minus age, truncated. For example, 150 bpm at age 30
     * gives 150 / 190 = 0.789, so 78.
     */
    public static int getPersent(int heartRate, int age) {
        return (int) (((heartRate / (220.0f - age)) * 100));
    }

    /**
     * Uses the same ratio as getPersent, checked against 0.9, 0.8, 0.7, 0.6 and 0.5 from the top.
     * For example, 170 bpm at age 20 gives 170 / 200 = 0.85, which is above 0.8 but not 0.9, so
     * Z4. A ratio of 0.5 or less, including 0 bpm, gives Z0.
     */
    public static String getZoneFromHeartRate(int heartRate, int age) {
        double persent = heartRate / (220.0f - age);
        if (persent > 0.9) {
            return "Z5";
        } else if (persent > 0.8) {
            return "Z4";
        } else if (persent > 0.7) {
            return "Z3";
        } else if (persent > 0.6) {
            return "Z2";
        } else if (persent > 0.5) {
            return "Z1";
        } else {
            return "Z0";
        }
    }
}
