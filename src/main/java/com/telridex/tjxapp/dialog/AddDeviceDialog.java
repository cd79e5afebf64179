/*
 * Bottom sheet listing the three device types, each row built in code from AppUtils' name and icon
 * for that type code. A tap hands the type to the hosting MyDeviceActivity, which opens the
 * serial-number step. The row tap does not close this sheet; only 取消 cancels it.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.MyDeviceActivity;
import com.telridex.tjxapp.utils.AppUtils;

/**
 * First step of adding a device: choose its type (心率带 0, 心率手环 1, 体脂秤 2). The serial number is
 * asked next, in MyDeviceActivity's AddDeviceNumberDialog.
 */
public class AddDeviceDialog extends Dialog {
    /**
     * Type codes in display order; they are also the values passed to showAddDeviceNumberDialog.
     */
    private static final int[] TYPES = {0, 1, 2};

    /**
     * Kept because the row taps cast it to MyDeviceActivity; any other host context would throw
     * ClassCastException on a tap.
     */
    private final Context mContext;

    public AddDeviceDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_action_sheet);
        LinearLayout items = findViewById(R.id.action_sheet_items);
        // 12 dp converted to pixels; rows get double padding on the left (24 dp) and 12 dp on the
        // other sides, plus 12 dp between the icon and the text.
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        for (final int type : TYPES) {
            TextView item = new TextView(getContext());
            item.setText(AppUtils.getDeviceName(type));
            item.setTextSize(17);
            item.setTextColor(0xFF333333);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding * 2, padding, padding, padding);
            item.setCompoundDrawablePadding(padding);
            // Icon on the left side only; the zero resource ids leave the other three sides empty.
            item.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getItemDeviceIcon(type), 0, 0, 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyDeviceActivity) mContext).showAddDeviceNumberDialog(type);
                }
            });
            items.addView(item);
        }
        findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }
}
