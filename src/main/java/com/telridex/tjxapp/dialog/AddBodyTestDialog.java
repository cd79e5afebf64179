/*
 * Bottom sheet with two choices whose taps all go through onClick. A caller-supplied listener
 * takes over completely; otherwise the dialog cancels itself and starts the student picker,
 * passing the chosen test's activity class in the "targetClass" extra.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddBodyTestFirstActivity;
import com.telridex.tjxapp.activity.FMSActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;

/**
 * Choice between a body test and an FMS test. With no listener set, either choice first picks the
 * student (SelectStudentActivity), which then opens that test.
 */
public class AddBodyTestDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener mOnClickListener;

    public AddBodyTestDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    /**
     * Once set, the built-in navigation never runs; it must be set before the tap to take effect.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_body_test);
        findViewById(R.id.add_body_test_tv_body_test).setOnClickListener(this);
        findViewById(R.id.add_body_test_tv_fms).setOnClickListener(this);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // The caller's listener gets the tapped view, and the dialog stays open unless that
        // listener closes it.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
            return;
        }
        cancel();
        // Any view other than the FMS row, including the body-test row, maps to
        // AddBodyTestFirstActivity.
        Class<?> target = v.getId() == R.id.add_body_test_tv_fms ? FMSActivity.class : AddBodyTestFirstActivity.class;
        getContext().startActivity(new Intent(getContext(), SelectStudentActivity.class).putExtra("targetClass", target));
    }
}
