/*
 * Lets the user choose bluetooth or hub transfer for a class on the device whose serial number
 * arrives in the intent. The presenter's hub check runs as soon as listeners are set up, and again
 * on each tap of the check text. Its answer comes back through getMode, which shows only the
 * recommended option. Tapping an option stores the mode in Constants and in shared preferences,
 * then finishes with result 300 and hands the starting intent back to the caller.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.presenter.SelectedModePresenter;
import com.telridex.tjxapp.mvp.view.SelectedModeView;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;

import java.util.ArrayList;

/**
 * @I:选择上课方式
 */
public class SelectedModeActivity extends BaseMVPActivity<SelectedModeView, SelectedModePresenter> implements SelectedModeView{

    private ImageView iv_hub;
    private ImageView iv_ble;
    private TextView tv_check;
    private TextView tv_msg;
    private ProgressBar pb;
    private String mDevices;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_selected_mode;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mDevices = getIntent().getStringExtra("serialNumber");
        iv_hub = findViewById(R.id.iv_hub);
        iv_ble = findViewById(R.id.iv_ble);
        tv_check = findViewById(R.id.tv_check);
        pb = findViewById(R.id.pb);
        tv_msg = findViewById(R.id.tv_msg);
    }

    @Override
    protected void initListeners() {
        mPresenter.checkHub(mDevices);
        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps while a check runs; getMode turns clicking back on.
                v.setClickable(false);
                tv_msg.setText("系统正在检测最优传输方式");
                tv_check.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                mPresenter.checkHub(mDevices);
            }
        });
    }

    @Override
    public void getMode(boolean flag) {
        tv_check.setClickable(true);
        if (flag){
            iv_hub.setVisibility(View.VISIBLE);
            iv_ble.setVisibility(View.GONE);
        }else {
            iv_ble.setVisibility(View.VISIBLE);
            iv_hub.setVisibility(View.GONE);
        }
        tv_msg.setText("检测成功,请选择推荐选项");
        pb.setVisibility(View.GONE);
        tv_check.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(ArrayList<ClassRecord> list) {

    }

    @Override
    public void onFailed() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ble:
                // 1: bluetooth mode
                Constants.currentMode = 1;
                break;
            case R.id.hub:
                // 2: hub mode
                Constants.currentMode = 2;
                break;
        }
        // commit writes synchronously before finish. An id that is neither option still reaches
        // this save and the finish, with the mode left unchanged.
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putInt("currentMode",Constants.currentMode).commit();
        // StudentDetailsActivity starts the quick class on result 300 and reads its extras from
        // the intent this screen was started with.
        setResult(300,getIntent());
        finish();
    }
}
