/*
 * Reuses the shared input layout, revealing its second field and masking both. The entries are
 * checked only on confirm: an empty first entry or a mismatch shows a toast and keeps the dialog
 * open, while a match passes the text to the callback and then cancels the dialog.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.utils.ToastUtils;

/**
 * Asks for the hub's new password twice and passes it to the callback when both entries match.
 */
public class SetHubPasswordDialog extends Dialog {
    /**
     * Must not be null: confirm calls it without a check once the two entries match.
     */
    private final OnConfirmCallBack mOnConfirmCallBack;

    public SetHubPasswordDialog(@NonNull Context context, OnConfirmCallBack onConfirmCallBack) {
        super(context, R.style.ActionSheetDialogStyle);
        mOnConfirmCallBack = onConfirmCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.dialog_input_title)).setText("修改密码");
        final EditText password = findViewById(R.id.dialog_input_first);
        final EditText confirm = findViewById(R.id.dialog_input_second);
        password.setHint("请输入新密码");
        confirm.setHint("请再次输入新密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirm.setVisibility(View.VISIBLE);
        findViewById(R.id.dialog_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.dialog_input_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is not trimmed, so spaces count as characters: " a" and "a" do not
                // match, and a password of only spaces passes the empty check.
                String text = password.getText().toString();
                if (text.isEmpty()) {
                    ToastUtils.getInstance().show("密码不能为空");
                } else if (!text.equals(confirm.getText().toString())) {
                    ToastUtils.getInstance().show("两次输入的密码不一致");
                } else {
                    // The callback runs before cancel(), so it receives the password while the
                    // dialog is still up.
                    mOnConfirmCallBack.onCallBack(text);
                    cancel();
                }
            }
        });
    }

    public interface OnConfirmCallBack {
        void onCallBack(String password);
    }
}
