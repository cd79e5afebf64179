/*
 * Shows two switches backed by settings that the presenter loads and saves, plus an entry to the
 * hub settings screen. getSetting runs while the views are set up. Its callback sets both switches
 * from the loaded map and only then attaches change listeners. Each listener sends its key and new
 * state back through the presenter's setting call.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.presenter.SettingPresenter;
import com.telridex.tjxapp.mvp.view.SettingView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Map;

public class SettingActivity extends BaseMVPActivity<SettingView, SettingPresenter> implements SettingView {


    private SwitchButton sb_share;
    private SwitchButton sb_screen;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        sb_share = findViewById(R.id.sb_share);
        sb_screen = findViewById(R.id.sb_screen);
        mPresenter.getSetting();
    }
    @Override
    protected void initListeners() {
        findViewById(R.id.hub_setting).setOnClickListener(this);
    }

    private void init() {
        sb_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setting("ActionShare",isChecked);
            }
        });
        sb_screen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.setting("TvShow",isChecked);
            }
        });
    }

    @Override
    public void getSettingSuccess(Map<String, String> map) {
        sb_share.setChecked(getValue(map,"ActionShare"));
        sb_screen.setChecked(getValue(map,"TvShow"));
        // Listeners are attached after setChecked so that showing the loaded values does not send
        // them straight back as changes.
        init();
    }
    public boolean getValue(Map<String, String> map, String key) {
        // A null map, a null key or an absent key all read as off.
        if (map == null || key == null || !map.containsKey(key)) {
            return false;
        }
        // Only the exact string "1" means on; "0", "true" and a null value all give false.
        return "1".equals(map.get(key));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.hub_setting:
                startActivity(HubSettingActivity.class);
                break;
        }
    }

}
