/*
 * Shows the activity_personal_description layout only; both init hooks are empty, so the screen
 * sets up no views and no listeners.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;

public class PersonalDescriptionActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_description;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

    }
}
