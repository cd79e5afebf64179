/*
 * Reads a serial number from the shared input layout, titled with the device type's name. On
 * confirm it sends the number with the type code through a new MyDevicePresenter bound to the host
 * screen.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.mvp.presenter.MyDevicePresenter;
import com.telridex.tjxapp.mvp.view.MyDeviceView;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.ToastUtils;

/**
 * Second step of adding a device: its serial number. The device is added (device/add) for the
 * screen that opened the dialog, which hears of it in addDeviceSuccess and closes both dialogs.
 */
public class AddDeviceNumberDialog extends Dialog {
    private final Context mContext;
    /**
     * Type code chosen in the first step; it is sent as a string to presenter.add.
     */
    private final int mType;

    public AddDeviceNumberDialog(@NonNull Context context, int type) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input);
        ((TextView) findViewById(R.id.dialog_input_title)).setText("添加" + AppUtils.getDeviceName(mType));
        final EditText number = findViewById(R.id.dialog_input_first);
        number.setHint("请输入设备编号");
        findViewById(R.id.dialog_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.dialog_input_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so blank or whitespace-only text is refused with a toast
                // and nothing is sent.
                String serial = number.getText().toString().trim();
                if (TextUtils.isEmpty(serial)) {
                    ToastUtils.getInstance().show("请输入设备编号");
                    return;
                }
                // Each tap makes a fresh presenter, and the host must implement MyDeviceView or
                // the cast throws. This handler leaves the dialog open; closing it falls to the
                // host's success callback.
                MyDevicePresenter presenter = new MyDevicePresenter();
                presenter.attachView((MyDeviceView) mContext);
                presenter.add(String.valueOf(mType), serial);
            }
        });
    }
}
