/*
 * Collects free-text feedback: a click with an empty field shows an error toast, and any non-empty
 * text shows a success toast and closes the screen.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {

    private EditText feedback_et_content;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        feedback_et_content = findViewById(R.id.feedback_et_content);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only emptiness is tested, so text made of spaces alone counts as filled in.
        if (TextUtils.isEmpty(feedback_et_content.getText().toString())) {
            toast("反馈信息不能为空");
        } else {
            toast("反馈成功");
            finish();
        }
    }
}
