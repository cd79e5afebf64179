/*
 * Form screen that creates a course plan for a student or, when a plan arrives in the intent,
 * edits that plan. The form holds a course type, personal and group counts with minus and plus
 * buttons beside each count, and a remark. The course type comes either from
 * SelectedCourseTypeActivity as an activity result or from a picker filled by the presenter's
 * course-type list. Submitting sends the current mCourseId, the parsed counts and the remark to
 * the presenter's addPlan or edit. onSuccess then returns RESULT_OK and closes the screen.
 */
package com.telridex.tjxapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.dialog.PickerDialog;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.AddCoursePresenter;
import com.telridex.tjxapp.mvp.view.AddCourseView;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AddCourseActivity extends BaseMVPActivity<AddCourseView, AddCoursePresenter> implements AddCourseView {

    private EditText add_course_et_personal_num;
    private EditText add_course_et_group_num;
    private EditText add_course_et_remark;
    private TextView add_course_tv_course_name;

    private PickerDialog mPickerDialog;

    /**
     * Non-null only in edit mode; it decides the title, the prefilled fields and whether submit
     * calls edit or addPlan.
     */
    private CoursePlan mCoursePlan;

    private ArrayList<CourseType> mCourseTypes;

    /**
     * Course type id sent on submit; it is set from the plan being edited, the picker, or the
     * selection screen's result, whichever came last.
     */
    private String mCourseId;
    private Student mStudent;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_course;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // In add mode the student's id is what addPlan needs, so the student extra must be present
        // then.
        mCoursePlan = getIntent().getParcelableExtra("coursePlan");
        mStudent = getIntent().getParcelableExtra("student");
        add_course_et_personal_num = findViewById(R.id.add_course_et_personal_num);
        add_course_et_group_num = findViewById(R.id.add_course_et_group_num);
        add_course_et_remark = findViewById(R.id.add_course_et_remark);
        add_course_tv_course_name = findViewById(R.id.add_course_tv_course_name);
        if (mCoursePlan != null) {
            TitleBar titleBar = findViewById(R.id.titlebar);
            titleBar.setTitleText("修改课程计划");
            add_course_tv_course_name.setText(mCoursePlan.getCourseCategory().getName());
            // The counts are numbers, so appending an empty string turns them into text for the
            // fields.
            add_course_et_personal_num.setText(mCoursePlan.getPlanContent().getPersonalNum() + "");
            add_course_et_group_num.setText(mCoursePlan.getPlanContent().getGroupusculeNum() + "");
            add_course_et_remark.setText(mCoursePlan.getPlanContent().getRemark() + "");

            // Seeding the id lets an edit be submitted without choosing the course type again.
            mCourseId = mCoursePlan.getCourseCid();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.add_course_ll_select_course_type).setOnClickListener(this);
        addLeftAndRightEvent(add_course_et_personal_num);
        addLeftAndRightEvent(add_course_et_group_num);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Empty or unparsable count fields are submitted as 0 through getIntFromText.
            case R.id.button:
                if (mCoursePlan == null) {
                    mPresenter.addPlan(mStudent.getStudentId(), mCourseId,
                            getIntFromText(add_course_et_personal_num.getText().toString()),
                            getIntFromText(add_course_et_group_num.getText().toString()),
                            add_course_et_remark.getText().toString());
                } else {
                    mPresenter.edit(mCoursePlan.getPlanId(), mCourseId,
                            getIntFromText(add_course_et_personal_num.getText().toString()),
                            getIntFromText(add_course_et_group_num.getText().toString()),
                            add_course_et_remark.getText().toString());
                }
                break;
            case R.id.add_course_ll_select_course_type:
                // Request code 1 is matched in onActivityResult to read the chosen course type.
                startActivityForResult(new Intent(mContext, SelectedCourseTypeActivity.class), 1);
                break;
        }
    }

    /**
     * Parses an integer from text and falls back to 0 on any parse exception, so "" or "abc" give
     * 0 while "12" gives 12.
     */
    int getIntFromText(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Wires the views placed just before and just after tv in its parent as its decrement and
     * increment buttons, so the layout must put the field between two such siblings.
     */
    private void addLeftAndRightEvent(final TextView tv) {
        ViewGroup parent = (ViewGroup) tv.getParent();
        int tvIndex = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == tv) {
                tvIndex = i;
                break;
            }
        }
        final View left = parent.getChildAt(tvIndex - 1);
        final View right = parent.getChildAt(tvIndex + 1);
        left.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                int num = getIntFromText(tv.getText().toString());
                // Counting down stops at 0: from "1" the field becomes "0", and from "0" a message
                // is shown instead of a change.
                if (num > 0) {
                    tv.setText((num - 1) + "");
                } else {
                    showMessage("不能再减了");
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int num = getIntFromText(tv.getText().toString());
                // There is no upper bound, and non-numeric text counts as 0, so it becomes "1".
                tv.setText((num + 1) + "");
            }
        });
    }

    @Override
    public void onSuccess(CoursePlan coursePlan) {
        // RESULT_OK tells the caller that a plan was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void getCourseTypeListSuccess(ArrayList<CourseType> courseTypes) {
        mCourseTypes = courseTypes;
        showSelectCourseTypeDialog();
    }

    private void showSelectCourseTypeDialog() {
        // The dialog and its item names are built only on the first call; later calls reshow that
        // same dialog.
        if (mPickerDialog == null) {
            mPickerDialog = new PickerDialog(mContext);
            List<String> strings = new ArrayList<>();
            for (CourseType courseType : mCourseTypes) {
                strings.add(courseType.getName());
            }
            mPickerDialog.setStrings(strings);
            mPickerDialog.setOnConfirmClickListener(new PickerDialog.OnConfirmClickListener() {
                @Override
                public void onClick(int position, String text) {
                    add_course_tv_course_name.setText(text);
                    // The picker position is looked up in mCourseTypes, whose names filled the
                    // picker in order.
                    mCourseId = mCourseTypes.get(position).getCourseCid();
                }
            });
        }
        mPickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i(requestCode + "---" + resultCode);
        // data is read only after RESULT_OK for request 1; a missing courseType extra leaves the
        // current choice unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            CourseType courseType = data.getParcelableExtra("courseType");
            LogUtils.i(courseType + "");
            if (courseType != null) {
                add_course_tv_course_name.setText(courseType.getName());
                mCourseId = courseType.getCourseCid();
            }
        }
    }
}
