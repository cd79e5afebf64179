/*
 * Asks for a password in a dialog and hands the typed text to the callback given at construction.
 * Cancel just closes it, while confirm rejects an empty field with a toast and otherwise passes
 * the text on and closes.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.utils.ToastUtils;

public class HubPasswordDialog extends Dialog {

    private final OnConfirmCallBack mOnConfirmCallBack;

    public HubPasswordDialog(@NonNull Context context, OnConfirmCallBack onConfirmCallBack) {
        super(context, R.style.ActionSheetDialogStyle);
        mOnConfirmCallBack = onConfirmCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hub_password);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        final EditText content = findViewById(R.id.content);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length field is rejected. Input made only of spaces counts as a
                // password and is passed on unchanged.
                if (content.getText().toString().isEmpty()) {
                    ToastUtils.getInstance().show("密码不能为空");
                } else {
                    // With a null callback, a non-empty entry does nothing and the dialog stays
                    // open. When a callback exists, cancel() runs only after it returns.
                    if (mOnConfirmCallBack != null) {
                        mOnConfirmCallBack.onCallBack(content.getText().toString());
                        cancel();
                    }
                }
            }
        });
    }

    public interface OnConfirmCallBack {
        void onCallBack(String password);
    }
}
