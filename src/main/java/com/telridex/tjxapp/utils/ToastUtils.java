/*
 * Eagerly created singleton that shows short toasts through one reused Toast, so a new message
 * replaces the current one instead of queueing. setContext must be called before the first show,
 * because the Toast is made from that context.
 */
package com.telridex.tjxapp.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static ToastUtils ourInstance = new ToastUtils();
    private Context mContext;
    private Toast mToast;

    public static ToastUtils getInstance() {
        return ourInstance;
    }

    private ToastUtils() {
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void show(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            if (text == null) text = "null";
            mToast.setText(text);
        }
        // Only this overload centres the toast; the resource-id overload keeps whatever gravity
        // the shared Toast already has.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public void show(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(resId);
        }
        mToast.show();
    }
}
