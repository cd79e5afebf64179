/*
 * Holds the logged-in User in a lazily created singleton and mirrors it as JSON under the "user"
 * preference key. setUser writes it to memory and storage, getUserIfNullGetJson reloads it from
 * storage when memory is empty, and clearUser wipes both along with the token.
 */
package com.telridex.tjxapp.utils;

import android.support.annotation.NonNull;

import com.telridex.tjxapp.mvp.model.User;

import java.util.ArrayList;

public class UserUtils {

    private static UserUtils mInstance;

    private User mUser;

    private ArrayList<OnUserChangedCallBack> mCallBacks = new ArrayList<>();

    public static UserUtils getInstance() {
        if (mInstance == null) {
            synchronized (UserUtils.class) {
                if (mInstance == null) {
                    mInstance = new UserUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Saving does not notify listeners; callers must call notifyDataChanged themselves.
     */
    public void setUser(@NonNull User user, OnUserChangedCallBack callBack) {
        mUser = user;
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putString("user",
                GsonUtil.getInstance().toJson(user)).apply();
        // Null callbacks are dropped, but duplicates are not filtered, so registering one twice
        // gives two onChange calls.
        addCallBack(callBack);
    }

    public void setUser(@NonNull User user) {
        setUser(user, null);
    }

    public void notifyDataChanged() {
        // The list is iterated directly, so onChange must not add or remove callbacks.
        for (OnUserChangedCallBack c : mCallBacks) {
            if (c != null) {
                c.onChange();
            }
        }
    }

    public User getUser() {
        return mUser;
    }

    public User getUserIfNullGetJson() {
        // Storage is read only while nothing is cached; later calls return the cached object.
        if (mUser == null) {
            mUser = GsonUtil.getInstance().json2Bean(SharedPreferencesUtil.getInstance()
                    .getSharedPreferences().getString("user", ""), User.class);
        }
        return mUser;
    }

    public void addCallBack(OnUserChangedCallBack callBack) {
        if (callBack != null) {
            mCallBacks.add(callBack);
        }
    }

    public void removeCallBack(OnUserChangedCallBack callBack) {
        if (callBack != null) {
            mCallBacks.remove(callBack);
        }
    }

    public void clearUser() {
        mUser = null;
        RetrofitUtils.getInstance().clearToken();
        // commit writes synchronously, so the stored token and user are gone before this returns.
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putString("token", null).putString("user", null).commit();
    }

    public interface OnUserChangedCallBack {

        void onChange();
    }
}
