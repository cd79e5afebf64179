/*
 * Lets a teacher edit the intro text: it loads the current intro through the presenter, shows a
 * live length counter out of 130, sends the text when the title bar's more action is tapped, and
 * closes once editSuccess is called.
 */
package com.telridex.tjxapp.activity.imagedisplay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.presenter.SelfProfilePresenter;
import com.telridex.tjxapp.mvp.view.SelfProfileView;
import com.telridex.tjxapp.view.TitleBar;

public class SelfProfileActivity extends BaseMVPActivity<SelfProfileView, SelfProfilePresenter>
        implements SelfProfileView {

    private EditText content;
    private TextView wordNum;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_profile;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        content = findViewById(R.id.content);
        wordNum = findViewById(R.id.wordNum);
        // Asynchronous; the field is filled in getTeacherSuccess.
        mPresenter.getTeacherInfo();
        TitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current text as it stands, with no length check here.
                mPresenter.edit(content.getText().toString());
            }
        });
    }

    @Override
    protected void initListeners() {
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 12 characters show "12/130".
                wordNum.setText(s.length() + "/130");
            }
        });
    }

    @Override
    public void getTeacherSuccess(Teacher result) {
        // A null result leaves the field as it is.
        if (result != null) {
            content.setText(result.getIntro());
            // Moves the cursor to the end of the loaded intro.
            content.setSelection(content.getText().length());
        }
    }

    @Override
    public void editSuccess() {
        // Closes the screen once the presenter reports the edit saved.
        finish();
    }

}
