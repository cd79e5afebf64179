/*
 * Reschedules an existing appointment. It needs either a student extra that carries an appointment
 * or an appointment extra that carries a student, and from them it shows the name, mobile, sex
 * icon, date and time range. Tapping the time row opens SelectedTimeActivity with the current
 * start, and an OK result replaces the start, the end and the shown text. Any other click submits
 * the new range through the presenter's transfer call, or simply closes if no new end has been
 * chosen; transferSuccess then returns RESULT_OK.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.TransferCoursePresenter;
import com.telridex.tjxapp.mvp.view.TransferCourseView;
import com.telridex.tjxapp.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 支持预约修改
 */

public class TransferCourseActivity extends BaseMVPActivity<TransferCourseView, TransferCoursePresenter> implements TransferCourseView, TimePickerView.OnTimeSelectListener {

    private Student mStudent;
    private Appointment mAppointment;

    private EditText transfer_course_et_remark;

    private TextView transfer_course_tv_name;
    private TextView transfer_course_tv_mobile;
    private TextView transfer_course_tv_date;
    private TextView transfer_course_tv_time;

    private String mOrderBeginDate;
    private String mOrderEndDate;

    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_course;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mStudent = getIntent().getParcelableExtra("student");
        // The student extra wins; the appointment extra is read only when the student extra is
        // absent.
        if(mStudent==null){
            mAppointment=getIntent().getParcelableExtra("appointment");
            if(mAppointment==null){
                toast("缺少了参数");
                finish();
                // return stops setup so that no view is touched after finish.
                return;
            }else mStudent=mAppointment.getStudent();
        }else {
            mAppointment=mStudent.getAppointment();
        }


        transfer_course_et_remark = findViewById(R.id.transfer_course_et_remark);

        transfer_course_tv_name = findViewById(R.id.transfer_course_tv_name);
        transfer_course_tv_mobile = findViewById(R.id.transfer_course_tv_mobile);
        transfer_course_tv_date = findViewById(R.id.transfer_course_tv_date);
        transfer_course_tv_time = findViewById(R.id.transfer_course_tv_time);

        transfer_course_tv_name.setText(mStudent.getRealName());
        transfer_course_tv_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.person, 0, AppUtils.getSexFromCode_b(mStudent.getSex()) ? R.drawable.word_man : R.drawable.word_woman, 0);
        transfer_course_tv_mobile.setText(mStudent.getMobile());
        transfer_course_tv_date.setText(AppUtils.getAppointmentDate(mAppointment.getOrderBeginDate()));
        transfer_course_tv_time.setText(AppUtils.getAppointmentTimeFormStartAndEnd(mAppointment.getOrderBeginDate(), mAppointment.getOrderEndDate()));

        // Only the start is seeded here. mOrderEndDate stays null until a time is chosen, and that
        // null keeps the default click branch from submitting an unchanged time.
        mOrderBeginDate = mAppointment.getOrderBeginDate();

        AppUtils.setStudentIconFromActivity(mContext, mStudent);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.transfer_course_ll_appointment_time).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.transfer_course_ll_appointment_time:
                //时间选择
                startActivityForResult(new Intent(mContext, SelectedTimeActivity.class).putExtra("startDateTime", mOrderBeginDate), 100);
                break;
            default:
                // A null end means no new time was picked, so the screen closes without sending a
                // request.
                if (mOrderEndDate != null) {
                    mPresenter.transfer(mAppointment.getAppointmentId(), mOrderBeginDate, mOrderEndDate, transfer_course_et_remark.getText().toString());
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onTimeSelect(Date date, View v) {
        this.mOrderBeginDate=this.sdf.format(date);
        // The end is the start plus one hour, and Date rolls past midnight, so 23:30 gives 00:30
        // on the next day. The Date passed in is itself changed.
        date.setHours(date.getHours()+1);
        this.mOrderEndDate=this.sdf.format(date);
    }

    @Override
    public void transferSuccess() {
        // The starting intent goes back, so the caller receives its own extras with RESULT_OK.
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK is treated as a time choice; request 100 is the only request started from
        // this screen.
        if (resultCode == Activity.RESULT_OK) {
            mOrderBeginDate = data.getStringExtra("startDateTime");
            mOrderEndDate = data.getStringExtra("endDateTime");

            transfer_course_tv_date.setText(AppUtils.getAppointmentDate(mOrderBeginDate));
            transfer_course_tv_time.setText(AppUtils.getAppointmentTimeFormStartAndEnd(mOrderBeginDate, mOrderEndDate));
        }
    }
}
