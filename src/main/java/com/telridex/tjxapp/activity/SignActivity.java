/*
 * Offers two ways to start. A direct sign-in opens course details, and any other click goes
 * through device selection first; both forward the studentId extra this screen received.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;

/**
 * I:签到
 */
public class SignActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }
    @Override
    protected void initListeners() {

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.sign_ll_just_sign:
                Intent intent = new Intent(mContext, CourseDetailsActivity.class);
                intent.putExtra("studentId",getIntent().getStringExtra("studentId"));
                // A dash is sent as the serial number because this path skips device selection.
                intent.putExtra("serialNumber","-");
                startActivity(intent);

                break;
            // Every other id routed here, not only a second button, opens the device list.
            default:
                intent = new Intent(mContext, DeviceListActivity.class);
                intent.putExtra("studentId",getIntent().getStringExtra("studentId"));
                startActivity(intent);
                break;
        }
    }
}
