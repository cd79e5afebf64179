/*
 * Chainable wrapper around AlertDialog.Builder that adds button text colours and two cancel flags.
 * The setters fill either the builder or fields. show() builds and shows the dialog once, then
 * reaches into the dialog's private "mAlert" object by reflection to colour the positive and
 * negative buttons, and finally applies the flags. Later show() calls reuse that dialog while it
 * is hidden.
 */
package com.telridex.tjxapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.telridex.tjxapp.R;

import java.lang.reflect.Field;

public class AlertDialogCompat {
    private final AlertDialog.Builder builder;
    private AlertDialog mAlertDialog;

    private boolean isTouchClosable = true;
    private boolean isCancelable = true;

    /**
     * A value of 0 means "keep the theme colour", so fully transparent black cannot be chosen. The
     * positive colour starts as app_green and the negative one as 0.
     */
    private int mPositiveButtonTextColor, mNegativeButtonTextColor;

    public AlertDialogCompat(Context context) {
        this.builder = new AlertDialog.Builder(context);
        this.mPositiveButtonTextColor = ActivityCompat.getColor(context, R.color.app_green);
    }

    public static AlertDialogCompat newInstance(Context context) {
        return new AlertDialogCompat(context);
    }


    public AlertDialogCompat setPositiveButton(CharSequence positiveButtonMsg, DialogInterface.OnClickListener onPositiveClickListener) {
        this.builder.setPositiveButton(positiveButtonMsg, onPositiveClickListener);
        return this;
    }

    public AlertDialogCompat setPositiveButtonTextColor(@ColorInt int mPositiveButtonTextColor) {
        this.mPositiveButtonTextColor = mPositiveButtonTextColor;
        return this;
    }

    public AlertDialogCompat setNegativeButton(CharSequence negativeButtonMsg, DialogInterface.OnClickListener onNegativeClickListener) {
        this.builder.setNegativeButton(negativeButtonMsg, onNegativeClickListener);
        return this;
    }

    public AlertDialogCompat setNegativeButtonTextColor(@ColorInt int mNegativeButtonTextColor) {
        this.mNegativeButtonTextColor = mNegativeButtonTextColor;
        return this;
    }

    public AlertDialogCompat setmsg(CharSequence msg) {
        this.builder.setMessage(msg);
        return this;
    }

    public AlertDialogCompat setTitle(CharSequence msg) {
        this.builder.setTitle(msg);
        return this;
    }

    public AlertDialogCompat setTouchClosable(boolean isTouchClosable) {
        this.isTouchClosable = isTouchClosable;
        return this;
    }

    public AlertDialogCompat setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        return this;
    }

    /**
     * A hidden dialog from an earlier call is shown again as it is, skipping colours and flags, so
     * changes made after the first show do not reach it. If the earlier dialog is still showing,
     * the builder creates and shows a new one, which replaces the stored reference.
     */
    public void show() {
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
            return;
        }

        mAlertDialog = builder.show();

        if (mPositiveButtonTextColor != 0 || mNegativeButtonTextColor != 0) {
            try {
                // Colouring comes after builder.show(), once the dialog has been created, and only
                // runs if at least one colour is non-zero.
                Field mAlertField = mAlertDialog.getClass().getDeclaredField("mAlert");// 反射获取字段对象
                mAlertField.setAccessible(true);
                Object mAlert = mAlertField.get(mAlertDialog);
                if (mPositiveButtonTextColor != 0) {
                    Button btnPositive = null;
                    btnPositive = getButton(mAlert, "mButtonPositive");
                    if (btnPositive != null) btnPositive.setTextColor(mPositiveButtonTextColor);
                }
                if (mNegativeButtonTextColor != 0) {
                    Button btnNegative = null;
                    btnNegative = getButton(mAlert, "mButtonNegative");
                    if (btnNegative != null) btnNegative.setTextColor(mNegativeButtonTextColor);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        mAlertDialog.setCanceledOnTouchOutside(isTouchClosable);
        mAlertDialog.setCancelable(isCancelable);
    }


    /**
     * Reads the named private field from the controller object and casts it to Button.
     * getDeclaredField only finds fields declared on that exact class, not on a superclass.
     */
    private Button getButton(Object alert, String buttonName) throws NoSuchFieldException, IllegalAccessException {
        Button btn = null;
        final Field field = alert.getClass().getDeclaredField(buttonName);
        field.setAccessible(true);
        btn = (Button) field.get(alert);
        return btn;
    }

    /**
     * Returns false before the first show().
     */
    public boolean isShowing() {
        if (mAlertDialog == null) return false;
        return mAlertDialog.isShowing();
    }

    public void cancel() {
        if (mAlertDialog != null) mAlertDialog.cancel();
    }
}
