/*
 * Shows a list screen whose layout is set directly in onCreate after super.onCreate, not through
 * getLayoutId, which returns 0. The ListView is looked up there and nothing else is wired.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;

public class MyDynamicsActivity extends BaseActivity {
    private ListView mListView;

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamics);
        mListView = findViewById(R.id.listView);

    }


}
