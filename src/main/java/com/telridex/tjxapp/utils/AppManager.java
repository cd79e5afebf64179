package com.telridex.tjxapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.telridex.tjxapp.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open screens (BaseActivity adds each one in onCreate and removes it in onDestroy).
 */
public class AppManager {

    private static final AppManager sInstance = new AppManager();

    private final List<Activity> mActivities = new ArrayList<>();

    public static AppManager getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The screen on top, or null when none is open.
     */
    public Activity getTop() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    public Activity currentActivity() {
        return getTop();
    }

    public boolean isExistActivity(Class<?> cls) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the screens above the last open screen of cls, which comes back on top.
     */
    public void finishTo(Class<?> cls) {
        for (int i = mActivities.size() - 1; i >= 0 && mActivities.get(i).getClass() != cls; i--) {
            mActivities.get(i).finish();
        }
    }

    /**
     * Opens cls and closes every screen open now.
     */
    public void finishAllToActivity(Class<?> cls) {
        Activity top = getTop();
        Context context = top != null ? top : BaseApplication.getInstance();
        Intent intent = new Intent(context, cls);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }
}
