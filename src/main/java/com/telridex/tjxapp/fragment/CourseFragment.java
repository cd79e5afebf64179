/*
 * Drives the course home screen. It shows counts, a banner for a class in progress, the gym or
 * venue line, and day and week calendar child fragments. On each resume it reloads the counts and
 * the current class. A single AMap location fix stores "longitude,latitude" in position and asks
 * the presenter for the venue at that point. getVenueSuccess shows that venue and keeps its id in
 * Constants.venueId. The heart quick test needs that fix. It chains student selection (request 1),
 * then the mode screen, then a result code 300 that calls fastStart with position. An EventBus
 * subscription, registered in onCreate and removed in onDetach, follows deletions and updates of
 * the current venue.
 */
package com.telridex.tjxapp.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alamkanak.weekview.WeekViewEvent;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddStudentActivity;
import com.telridex.tjxapp.activity.AppointmentListActivity;
import com.telridex.tjxapp.activity.CourseTodayActivity;
import com.telridex.tjxapp.activity.CourseTypeActivity;
import com.telridex.tjxapp.activity.GroupDataActivity;
import com.telridex.tjxapp.activity.NewMassageActivity;
import com.telridex.tjxapp.activity.ScanQRCodeActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.activity.SelectedModeActivity;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.dialog.AddBodyTestDialog;
import com.telridex.tjxapp.dialog.DatePickerDialog;
import com.telridex.tjxapp.dialog.VenueDialog;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Count;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.mvp.presenter.CoursePresenter;
import com.telridex.tjxapp.mvp.view.CourseView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.view.ATFloatingOrderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseFragment extends BaseMVPFragment<CourseView, CoursePresenter> implements CourseView {
    private List<WeekViewEvent> mWeekViewEvents = new ArrayList<>();
    private RadioGroup course_rg;
    private View tip_point;
    private WeekViewFragment mWeekViewFragment;
    private DayViewFragment mDayViewFragment;
    private ATFloatingOrderView aTFloatingOrderView;
    /**
     * These views are all looked up in initViews. getVenueSuccess and startLocation also change
     * the first child of tv_position's parent.
     */
    private TextView tv_position, tv_position_op, course_tv_date, course_tv_appointment_number, course_tv_appointment_today, course_tv_message_number;
    private VenueDialog venueDialog;
    /**
     * Holds "longitude,latitude" from the last fix, and stays null until a fix arrives. While it
     * is null the heart quick test is refused. Example: longitude 116.4 and latitude 39.9 give
     * "116.4,39.9".
     */
    private String position;
    /**
     * Created in initLocation, which runs from initListeners, and set to null in onDestroy.
     * startLocation and onDestroy both dereference it.
     */
    public AMapLocationClient mLocationClient = null;
    private Venue venue;
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            position = location.getLongitude() + "," + location.getLatitude();
            // Stops after the first fix. The option set in initLocation also asks for a single
            // fix.
            mLocationClient.stopLocation();
            // Passes latitude first, then longitude, which is the reverse of the order in
            // position.
            mPresenter.getCurrentPosition(String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
        }
    };
    /**
     * True while the day view is showing. It decides which child gets the date in setCalendar. It
     * starts true, but the initial check of the week button sets it to false.
     */
    private boolean isLeft = true;
    /**
     * A venue picked in VenueDialog goes through getVenueSuccess, the same path as a venue found
     * by location.
     */
    private VenueDialog.OnCallBack mCallBack = new VenueDialog.OnCallBack() {
        @Override
        public void onCallBack(Venue venue) {
            getVenueSuccess(venue);
        }
    };
    private Map<String, Boolean> callNetWorkFlags = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course;
    }


    @Override
    protected void initViews() {
        course_tv_date = findViewById(R.id.course_tv_date);
        course_tv_appointment_number = findViewById(R.id.course_tv_appointment_number);
        course_tv_appointment_today = findViewById(R.id.course_tv_appointment_today);
        course_tv_message_number = findViewById(R.id.course_tv_message_number);
        tip_point = findViewById(R.id.tip_point);
        course_rg = findViewById(R.id.course_rg);
        aTFloatingOrderView = findViewById(R.id.aTFloatingOrderView);
        tv_position = findViewById(R.id.tv_position);
        tv_position_op = findViewById(R.id.tv_position_op);
    }

    /**
     * Builds a single, high-accuracy fix that includes the address and rejects mock locations,
     * then starts it at once. The application context is used so the client does not hold on to
     * the hosting activity.
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //需要返回地址信息
        mLocationOption.setNeedAddress(true);
        //只定位一次
        mLocationOption.setOnceLocation(true);
        //强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(10000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Asks for a new fix, for example after the current venue is deleted. While locating, it shows
     * the first child of the position row, a "locating" text, and hides the action link until
     * getVenueSuccess runs.
     */
    public void startLocation() {
        //启动定位
        mLocationClient.startLocation();
        ((ViewGroup) tv_position.getParent()).getChildAt(0).setVisibility(View.VISIBLE);
        tv_position.setText("正在定位中...");
        tv_position_op.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is unregistered before stopping, so no fix can reach the fragment after it
        // is destroyed.
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.stopLocation();
        mLocationClient = null;

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.course_ll_reservation_number).setOnClickListener(this);
        findViewById(R.id.course_ll_class_today).setOnClickListener(this);
        findViewById(R.id.course_tv_course_type).setOnClickListener(this);
        findViewById(R.id.course_tv_quick_test).setOnClickListener(this);
        findViewById(R.id.course_rl_new_message).setOnClickListener(this);
        findViewById(R.id.course_tv_new_student).setOnClickListener(this);
        course_tv_date.setOnClickListener(this);
        findViewById(R.id.course_tv_herat_quick_test).setOnClickListener(this);
        //初始化定位
        initLocation();

        course_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                changeFragment(checkedId);
            }
        });

        // Both children are added to the same container once. Switching tabs only shows and hides
        // them, so each child keeps its state. commitAllowingStateLoss avoids the exception thrown
        // if the state has already been saved.
        mDayViewFragment = new DayViewFragment();
        getChildFragmentManager().beginTransaction().add(R.id.course_fl_buttom, mDayViewFragment).commitAllowingStateLoss();
        mWeekViewFragment = new WeekViewFragment();
        getChildFragmentManager().beginTransaction().add(R.id.course_fl_buttom, mWeekViewFragment).commitAllowingStateLoss();

        // Fires the listener above. This shows the week view, hides the day view and sets isLeft
        // to false. It must come after both children are added, because changeFragment uses them.
        course_rg.check(R.id.course_rb_weekview);
    }

    private synchronized void changeFragment(@IdRes int checkedId) {

        switch (checkedId) {
            case R.id.course_rb_weekview:
                isLeft = false;

                getChildFragmentManager().beginTransaction().show(mWeekViewFragment).hide(mDayViewFragment).commitAllowingStateLoss();
                break;
            case R.id.course_rb_dayview:
                isLeft = true;

                getChildFragmentManager().beginTransaction().show(mDayViewFragment).hide(mWeekViewFragment).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.course_ll_reservation_number:
                startActivity(AppointmentListActivity.class);
                break;
            case R.id.course_ll_class_today:
                startActivity(CourseTodayActivity.class);
                break;
            case R.id.course_tv_course_type:
                startActivity(CourseTypeActivity.class);
                break;
            case R.id.course_tv_quick_test:
                new AddBodyTestDialog(mContext).show();
                break;
            case R.id.course_tv_herat_quick_test:
                if (position != null) {
                    // Request code 1 is picked up in onActivityResult. This class is passed as
                    // "targetClass".
                    startActivityForResult(new Intent(mContext, SelectStudentActivity.class).putExtra("targetClass", getClass()), 1);
                } else {
                    showMessage("请等待定位成功");
                }
                break;
            case R.id.course_rl_new_message:
                startActivity(NewMassageActivity.class);
                break;
            case R.id.course_tv_new_student:
                final ActionSheetDialog actionSheetDialog = new ActionSheetDialog(mContext);
                // Lets the user add a student either by scanning a QR code or by entering the
                // details by hand.
                actionSheetDialog.addSheetItem("二维码扫描", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startActivity(ScanQRCodeActivity.class);
                    }
                }).addSheetItem("手动添加", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startActivity(AddStudentActivity.class);
                    }
                }).builder().show();
                break;
            case R.id.course_tv_date:
                DatePickerDialog dialog = new DatePickerDialog();
                dialog.show(getChildFragmentManager(), "");
                break;
        }
    }

    @Override
    public void showCountSuccess(Count data) {
        if (data != null){
            // Concatenating with "" turns each count into a string for setText.
            course_tv_appointment_number.setText(data.getAppointment() + "");
            course_tv_appointment_today.setText(data.getTodayCourse() + "");
            course_tv_message_number.setText(data.getNewMessage() + "");
        }
    }

    @Override
    public void messageRed(boolean isShow) {
        if (isShow) {
            tip_point.setVisibility(View.VISIBLE);
        } else {
            // Uses INVISIBLE rather than GONE, so the dot keeps its space in the layout.
            tip_point.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void getCalendarFailed(String reason) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the counts and the in-progress class are fetched again each
        // time the screen returns. The cached events and flags are cleared at the same time.
        mWeekViewEvents.clear();
        callNetWorkFlags.clear();
        mPresenter.getCount();
        mPresenter.getCurrentClass();
    }

    /**
     * month is 1-based while Calendar.MONTH is 0-based, hence the month - 1. An event matches if
     * either its start or its end falls in that month. Example: month 3 matches Calendar.MONTH 2.
     */
    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) ||
                (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    @Override
    public void toHeartFastTest(ClassRecord data) {
        if (data != null) {
            startActivity(new Intent(mContext, GroupDataActivity.class).putExtra("batchId", data.getBatchId()));
        }
    }

    @Override
    public void inClass() {
        new AlertDialogCompat(mContext)
                .setmsg("您有一节课正在上,是否回去继续上课")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(GroupDataActivity.class);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void toClass(List<ClassRecord> data) {
        // Stores the records in the shared ClassRecordUtil instance. The intent itself carries no
        // extras.
        ClassRecordUtil.getInstance().setClassRecords(data);
        startActivity(new Intent(mContext, GroupDataActivity.class));
    }

    @Override
    public void getClassSuccess(final String batchId, String className, int minutes) {
        // A null or empty className means no class is running, so the banner is hidden.
        if (!TextUtils.isEmpty(className)) {
            if (aTFloatingOrderView.getVisibility() == View.GONE) {
                aTFloatingOrderView.setVisibility(View.VISIBLE);
            }
            aTFloatingOrderView.setTopText(className + "上课中");
            // The prefix before the number is 4 characters, so the span from index 4 colours only
            // the minutes part. Example: minutes 25 turns "25分钟" green.
            String text = String.format(Locale.getDefault(), "已上课:%d分钟", minutes);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.app_green));
            builder.setSpan(foregroundColorSpan, 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            aTFloatingOrderView.setBottomText(builder);
            // The listener is replaced on each call, so a tap opens the batchId from the latest
            // update.
            aTFloatingOrderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, GroupDataActivity.class).putExtra("batchId", batchId));
                }
            });
        } else {
            if (aTFloatingOrderView.getVisibility() == View.VISIBLE) {
                aTFloatingOrderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void getVenueSuccess(Venue data) {
        venue = data;
        ((ViewGroup) tv_position.getParent()).getChildAt(0).setVisibility(View.GONE);
        // With no venue, or a venue without a name, it shows a prompt to set one and returns
        // early. Constants.venueId then keeps its previous value.
        if (data == null || TextUtils.isEmpty(data.getName())) {
            tv_position.setText("尚未设置常驻健身房,运动报告无法捕捉准确位置");
            tv_position_op.setVisibility(View.VISIBLE);
            tv_position_op.setText("去设置");
            tv_position_op.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    venueDialog = new VenueDialog(mContext, CourseFragment.this, mCallBack);
                    venueDialog.show();
                }
            });
            return;
        }
        // The venue id is stored as a string in a shared static field.
        Constants.venueId = String.valueOf(data.getVenueId());
        tv_position.setText("定位成功:" + data.getName());
        tv_position_op.setVisibility(View.VISIBLE);
        tv_position_op.setText("更换");
        tv_position_op.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                venueDialog = new VenueDialog(mContext, CourseFragment.this, mCallBack);
                venueDialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Reuses the intent returned from student selection, with its extras, and points it at
            // the mode screen. Request code 1 is kept.
            data.setClass(mContext, SelectedModeActivity.class);
            data.putExtra("serialNumber", data.getStringExtra("serialNumber"));
            startActivityForResult(data, requestCode);
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // A venue returned for request code 0 goes to the open dialog. If no dialog has been
            // opened, it is ignored.
            if (venueDialog != null) {
                venueDialog.add(data.getParcelableExtra("venue"));
            }
        } else if (resultCode == 300) {
            mPresenter.fastStart(position, data.getStringExtra("studentId"), data.getStringExtra("serialNumber"));
        }
    }

    public void changeMonth(String data) {
        course_tv_date.setText(data);
    }


    /**
     * Sends the date only to the child that isLeft marks as visible.
     */
    public void setCalendar(Calendar data) {
        if (isLeft) {
            mDayViewFragment.setDate(data.getTime());
        } else {
            mWeekViewFragment.setDate(data.getTime());
        }
    }

    @Override
    public void showAppointmentFailed(String reason) {

    }

    @Override
    public void showAppointmentSuccess() {

    }

    @Override
    public void showCountFaild(String reason) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the views can be updated directly. It does nothing until a
     * venue is known. Deleting the current venue starts a new fix. An update to the current venue
     * redraws it with the new data. Events for other venues are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VenueChanged(EventBusBean event) {
        if (event.getType() == EventBusBean.Type.VenueDelete) {
            if (venue != null && ((Venue) event.getData()).getVenueId().equals(venue.getVenueId())) {
                startLocation();
            }
        } else if (event.getType() == EventBusBean.Type.VenueUpdate) {
            Venue tmp = (Venue) event.getData();
            if (venue != null && tmp.getVenueId().equals(venue.getVenueId())) {
                getVenueSuccess(tmp);
            }
        }
    }
}
