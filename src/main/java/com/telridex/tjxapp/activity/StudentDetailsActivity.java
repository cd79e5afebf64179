/*
 * Shows one student's profile: name, sex icon, avatar, bound state, four fragment tabs, and
 * class-count figures that the presenter reloads on each resume. It also starts a one-shot
 * location fix whose "longitude,latitude" text is later sent with a quick class start. The quick
 * start runs through results: the device list returns on request 1 and is forwarded to the mode
 * screen, and that screen's result 300 makes the presenter start the class. An edit returns on
 * request 100 and refreshes the header and the first tab in place.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.StudentDetailsFragmentAdapter;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.fragment.BasicInfoFragment;
import com.telridex.tjxapp.fragment.BodyTestInfoFragment;
import com.telridex.tjxapp.fragment.ClassRecordFragment;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.fragment.CoursePlanFragment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Count;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.StudentDetailsPresenter;
import com.telridex.tjxapp.mvp.view.StudentDetailsView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户详情页
 */
public class StudentDetailsActivity extends BaseMVPActivity<StudentDetailsView, StudentDetailsPresenter> implements StudentDetailsView {

    private TabLayout student_details_tablayout;
    private ViewPager student_details_viewpager;
    private Student mStudent;
    private ImageView studentdetails_iv_sex;
    private TextView studentdetails_tv_timelength;
    private TextView studentdetails_tv_totalclass;
    private TextView studentdetails_tv_remainclass;
    private TextView studentdetails_tv_isbind;
    /**
     * Stays null until the first location fix arrives, and fastStart receives whatever it holds at
     * that moment.
     */
    private String position;

    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            position = amapLocation.getLongitude() + "," + amapLocation.getLatitude();
            // Location stops after the first callback, so position keeps only the first fix.
            mLocationClient.stopLocation();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_student_details;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Location starts here and can report at any time while the screen is open; onDestroy
        // stops it and removes the listener.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.startLocation();

        // The student extra must be present, because its name, sex, bind state and id are read
        // below and in onResume.
        mStudent = getIntent().getParcelableExtra("student");

        student_details_tablayout = findViewById(R.id.student_details_tablayout);
        student_details_viewpager = findViewById(R.id.student_details_viewpager);
        TextView student_details_tv_name = findViewById(R.id.student_details_tv_name);

        initTabLayout();
        initViewPager();

        student_details_tablayout.setupWithViewPager(student_details_viewpager);

        student_details_tv_name.setText(mStudent.getRealName());
        studentdetails_iv_sex = findViewById(R.id.studentdetails_iv_sex);
        // A true result from getSexFromCode_b picks the male word image, and false picks the
        // female one.
        studentdetails_iv_sex.setImageResource(AppUtils.getSexFromCode_b(mStudent.getSex()) ? R.drawable.word_man : R.drawable.word_woman);

        AppUtils.setStudentIconFromActivity(mContext, mStudent);

        studentdetails_tv_timelength = findViewById(R.id.studentdetails_tv_timelength);
        studentdetails_tv_totalclass = findViewById(R.id.studentdetails_tv_totalclass);
        studentdetails_tv_remainclass = findViewById(R.id.studentdetails_tv_remainclass);
        studentdetails_tv_isbind = findViewById(R.id.studentdetails_tv_isbind);
        // A getBinded value of 1 shows as bound; any other value shows as unbound.
        studentdetails_tv_isbind.setText(mStudent.getBinded() == 1 ? "(已绑定)" : "(未绑定)");
    }

    private void initViewPager() {
        Bundle bundle = new Bundle();
        // All four fragments share this one Bundle, so they all receive the same student.
        bundle.putParcelable("student", mStudent);

        // The fragment order must match the titles list below and the index-0 cast in
        // onActivityResult, which expects BasicInfoFragment first.
        mFragments = new ArrayList<>();

        BaseFragment basicInfoFragment = new BasicInfoFragment();
        basicInfoFragment.setArguments(bundle);
        mFragments.add(basicInfoFragment);

        BaseFragment classRecordFragment = new ClassRecordFragment();
        classRecordFragment.setArguments(bundle);
        mFragments.add(classRecordFragment);

        BodyTestInfoFragment bodyTestInfoFragment = new BodyTestInfoFragment();
        bodyTestInfoFragment.setArguments(bundle);
        mFragments.add(bodyTestInfoFragment);

        CoursePlanFragment coursePlanFragment = new CoursePlanFragment();
        coursePlanFragment.setArguments(bundle);
        mFragments.add(coursePlanFragment);

        List<String> titles = Arrays.asList("基本信息", "上课记录", "体测信息", "课程计划");

        StudentDetailsFragmentAdapter adapter = new StudentDetailsFragmentAdapter(getSupportFragmentManager(), mFragments, titles);
        student_details_viewpager.setAdapter(adapter);
    }

    private List<BaseFragment> mFragments;

    private void initTabLayout() {

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.studentdetails_iv_callphone).setOnClickListener(this);
        findViewById(R.id.studentdetails_iv_meet).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        findViewById(R.id.quick_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.studentdetails_iv_callphone:
                SpannableStringBuilder spannable = new SpannableStringBuilder("您确定要拨打" + mStudent.getMobile() + "?");
                // The span starts at 6, the length of the fixed prompt, and ends one short of the
                // total length to leave the question mark uncoloured. With an 11-digit mobile the
                // text has 18 characters, and characters 6 through 16 turn green.
                spannable.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.app_green)), 6, spannable.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AlertDialogCompat.newInstance(mContext)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_VIEW on a tel: URI opens the dialer with the number
                                // filled in; it does not place the call directly.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mStudent.getMobile())));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .setmsg(spannable)
                        .show();
                break;
            case R.id.studentdetails_iv_meet:
                Intent intent = new Intent(mContext, AddAppointmentDetailsActivity.class);
                intent.putExtra("student", mStudent);
                startActivity(intent);
                break;
            case R.id.update:
                // Request 100 brings the edited student back through onActivityResult.
                startActivityForResult(new Intent(mContext, AddStudentActivity.class).putExtra("student", mStudent), 100);
                break;
            case R.id.quick_test:
                // Request 1 starts the quick-test chain, and the target class and student id go
                // along to the device list.
                startActivityForResult(new Intent(mContext, DeviceListActivity.class).putExtra("targetClass", CourseFragment.class).putExtra("studentId", mStudent.getStudentId()), 1);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the counts refresh after returning from any screen started
        // here.
        mPresenter.studentCount(mStudent.getStudentId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stopLocation();
        mLocationClient.unRegisterLocationListener(mLocationListener);
    }

    @Override
    public void getStudentCount(Count count) {
        // classTime is divided by 60 in integer arithmetic, so 150 shows as 2 and the remainder is
        // dropped.
        studentdetails_tv_timelength.setText(count.getClassTime() / 60 + "");
        studentdetails_tv_totalclass.setText(count.getClassTotalCount() + "");
        // Remaining is the total minus the used count; for example, 10 total and 3 used shows 7.
        studentdetails_tv_remainclass.setText((count.getClassTotalCount() - count.getClassCount()) + "");
    }

    @Override
    public void inClass() {
        // Confirming opens the group data screen; cancelling only closes the dialog.
        new AlertDialogCompat(mContext).setmsg("您有一节课正在上,是否回去继续上课").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(GroupDataActivity.class);
            }
        }).setNegativeButton("取消",null).show();
    }

    @Override
    public void toHeartFastTest(ClassRecord classRecord) {
        // A null record starts nothing.
        if (classRecord != null) {
            startActivity(new Intent(mContext, GroupDataActivity.class).putExtra("batchId", classRecord.getBatchId()));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The device list's returned intent is reused and pointed at the mode screen. Its extras
        // travel on and come back with result 300.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            data.setClass(mContext, SelectedModeActivity.class);
            data.putExtra("serialNumber", data.getStringExtra("serialNumber"));
            startActivityForResult(data, 1);
        } else if (resultCode == 300) {
            mPresenter.fastStart(position, data.getStringExtra("studentId"), data.getStringExtra("serialNumber"));

        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // After an edit, the first tab, the name, the sex icon and the avatar are refreshed
            // from the returned student.
            mStudent = data.getParcelableExtra("student");
            ((BasicInfoFragment) mFragments.get(0)).setStudent(mStudent);
            ((TextView) findViewById(R.id.student_details_tv_name)).setText(mStudent.getRealName());

            studentdetails_iv_sex.setImageResource(AppUtils.getSexFromCode_b(mStudent.getSex()) ? R.drawable.word_man : R.drawable.word_woman);
            AppUtils.setStudentIconFromActivity(mContext, mStudent);
        }
    }
}
