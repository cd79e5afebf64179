/*
 * Provides a single-field text editor. The caller passes a title and a starting value under
 * TITLE_NAME and DEFAULT_VALUE, and the title bar's action returns changed, non-empty text under
 * RETURN_VALUE with RESULT_OK.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.view.TitleBar;

public class EditActivity extends BaseActivity {

    /**
     * These intent extra keys are shared with callers: the first two come in, and RETURN_VALUE
     * goes back out on the same intent.
     */
    public static final String TITLE_NAME = "titleName";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String RETURN_VALUE = "returnValue";

    private EditText edit_et;
    private TitleBar titleBar;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        edit_et = findViewById(R.id.edit_et);
        titleBar = findViewById(R.id.titlebar);

        titleBar.setTitleText(getIntent().getStringExtra(TITLE_NAME));
        edit_et.setText(getIntent().getStringExtra(DEFAULT_VALUE));
    }

    @Override
    protected void initListeners() {
        titleBar.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = edit_et.getText().toString();
                // Empty text, or text equal to the start value, closes without setting a result,
                // so the caller gets RESULT_CANCELED.
                if (TextUtils.isEmpty(text) || text.equals(getIntent().getStringExtra(DEFAULT_VALUE))) {
                    finish();
                    return;
                }
                // Returns the launching intent with the text added, so the caller also gets back
                // the title and default value it sent.
                setResult(RESULT_OK, getIntent().putExtra(RETURN_VALUE, text));
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

}
