/*
 * The setters store the caller's listener and the right button's look in fields, and onCreate
 * applies them, so setRight must be called before the dialog is first shown. Both buttons route to
 * one onClick, which dismisses first and then dispatches by view id.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;

/**
 * Tells that bands dropped out during a class. The left button ends the class; the right one is
 * set by the caller (icon, text, colour). Either button closes the dialog and reports the tap.
 */
public class ErrorPromptDialog extends Dialog implements View.OnClickListener {
    private OnClickListener mOnClickListener;
    private int mRightIcon;
    private String mRightText;
    /**
     * Unset values stay 0 or null, which means no icon, no text and a fully transparent text
     * colour.
     */
    private int mRightColor;

    public ErrorPromptDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setRight(int icon, String text, int color) {
        mRightIcon = icon;
        mRightText = text;
        mRightColor = color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error_prompt);
        TextView right = findViewById(R.id.error_prompt_right);
        right.setText(mRightText);
        right.setTextColor(mRightColor);
        // The icon is drawn above the text; 0 means no icon.
        right.setCompoundDrawablesWithIntrinsicBounds(0, mRightIcon, 0, 0);
        right.setOnClickListener(this);
        findViewById(R.id.error_prompt_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // With no listener, the tap only closes the dialog.
        if (mOnClickListener == null) {
            return;
        }
        if (v.getId() == R.id.error_prompt_left) {
            mOnClickListener.onLeft(v);
        } else {
            mOnClickListener.onRight(v);
        }
    }

    public interface OnClickListener {
        void onLeft(View v);

        void onRight(View v);
    }
}
