/*
 * Reads a device serial number typed by the user and hands it back to the calling screen as the
 * result.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;

public class BindDeviceActivity extends BaseActivity {
    private EditText bind_device_et_serial_number;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        bind_device_et_serial_number = findViewById(R.id.bind_device_et_serial_number);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // An empty field only shows a toast; text made only of spaces still passes this check.
        if (TextUtils.isEmpty(bind_device_et_serial_number.getText())) {
            toast("您先输入设备上面的编号");
        } else {
            // The number is added to the launching intent under "serialNumber", and that intent
            // goes back as result data with RESULT_OK.
            getIntent().putExtra("serialNumber", bind_device_et_serial_number.getText().toString());
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device;
    }
}
