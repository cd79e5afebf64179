/*
 * Form for a course category's name and intro that adds a new category, or edits the one passed as
 * the courseType extra. Submitting goes to the presenter, whose success callback returns RESULT_OK
 * and closes the screen.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.mvp.presenter.AddCourseTypePresenter;
import com.telridex.tjxapp.mvp.view.AddCourseTypeView;
import com.telridex.tjxapp.view.TitleBar;

public class AddCourseTypeActivity extends BaseMVPActivity<AddCourseTypeView, AddCourseTypePresenter> implements AddCourseTypeView {

    private EditText add_course_type_et_name;
    private EditText add_course_type_et_intro;

    /**
     * Non-null means edit mode: it fills the fields, changes the title and supplies the id for
     * editCourseType.
     */
    private CourseType mCourseType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_course_type;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        add_course_type_et_intro = findViewById(R.id.add_course_type_et_intro);
        add_course_type_et_name = findViewById(R.id.add_course_type_et_name);
        mCourseType = getIntent().getParcelableExtra("courseType");
        if (mCourseType != null) {
            TitleBar titleBar = findViewById(R.id.titlebar);
            titleBar.setTitleText("修改课程分类");
            add_course_type_et_name.setText(mCourseType.getName());
            add_course_type_et_intro.setText(mCourseType.getIntro());
        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void success() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // No view id is checked here, so any click handled by this method submits the form after
        // the base handling.
        if (mCourseType == null) {
            mPresenter.addCourseType(add_course_type_et_name.getText().toString(),
                    add_course_type_et_intro.getText().toString());
        } else {
            mPresenter.editCourseType(mCourseType.getCourseCid(), add_course_type_et_name.getText().toString(),
                    add_course_type_et_intro.getText().toString());
        }
    }
}
