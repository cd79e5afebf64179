/*
 * Lists the appointments in one course time slot and starts or continues its class. It loads every
 * appointment in one call and asks for location permission. With permission, it takes a single
 * location fix and stores it as "longitude,latitude" for the start request. Sign-ins arrive
 * through onNewIntent and are kept in the static mSigns map, so a reload keeps them. The button
 * follows the intent's "status": status 0 goes through SelectedModeActivity and then the
 * presenter's startClass, status 1 restarts with newly signed students, and any known batch id
 * leads to GroupDataActivity, which finishes this screen.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CourseDetailsAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.presenter.CourseDetailsPresenter;
import com.telridex.tjxapp.mvp.view.CourseDetailsView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DateUtils;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class CourseDetailsActivity extends BaseMVPActivity<CourseDetailsView, CourseDetailsPresenter> implements CourseDetailsView {
    /**
     * This list backs the adapter. refreshSuccess fills it, and both a cancel and a request-100
     * result shrink it.
     */
    private List<Appointment> mAppointments = new ArrayList<>();
    /**
     * This maps appointment ID to serial number and is static, so sign-ins outlive this screen;
     * nothing in this class removes entries.
     */
    public static HashMap<String, String> mSigns = new HashMap<>();
    private Button course_details_btn;
    /**
     * This holds the batch of a class already started, taken from the first appointment that has a
     * class record; once it is set, startClass goes straight to the class screen.
     */
    private String mBatchId;
    private CourseDetailsAdapter mCourseDetailsAdapter;
    /**
     * This holds "longitude,latitude" from the first location fix; it stays null until a fix
     * arrives and is sent to startClass as it is.
     */
    private String position;
    private AMapLocationClient mLocationClient;
    private String orderBeginDate;
    private String orderEndDate;
    /**
     * This is set when SelectedModeActivity returns 300; after that, startClass calls the
     * presenter directly instead of opening the selection screen.
     */
    private boolean isSelectedMode;
    /**
     * This becomes true after the user accepts the presenter's confirm dialog and goes back to
     * false after each status-0 click.
     */
    private boolean isConfirm;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        orderBeginDate = getIntent().getStringExtra("orderBeginDate");
        orderEndDate = getIntent().getStringExtra("orderEndDate");
        TextView course_details_tv_date = findViewById(R.id.course_details_tv_date);
        TextView course_details_tv_time = findViewById(R.id.course_details_tv_time);
        course_details_tv_date.setText(AppUtils.getAppointmentDate(orderBeginDate));
        course_details_tv_time.setText(DateUtils.getDateTimeStringToDateTimeString("HH:mm", orderBeginDate) + " - " + DateUtils.getDateTimeStringToDateTimeString("HH:mm", orderEndDate));
        course_details_btn = findViewById(R.id.course_details_btn);
        RecyclerView recyclerView = findViewById(R.id.course_details_recyclerview);
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, (int) getResources().getDimension(R.dimen.normal_margin), ActivityCompat.getColor(mContext, R.color.transparent)));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mCourseDetailsAdapter = new CourseDetailsAdapter(mContext, mAppointments);
        recyclerView.setAdapter(mCourseDetailsAdapter);
        // Page 1 with size 10000 fetches the slot's whole list in one call, which is why the
        // load-more callbacks are left empty.
        mPresenter.getCourseList(orderBeginDate, orderEndDate, 1, 10000);
        // The location client only starts if permission is granted; if it is refused, a toast asks
        // for it and position stays null.
        RxPermissions.getInstance(getApplicationContext()).request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    initLocation();
                } else {
                    toast("请打开定位权限");
                }
            }
        });
        // status: 0 = not started, 1 = underway, 2 = finished
        switch (getIntent().getIntExtra("status", 0)) {
            case 0:
                course_details_btn.setText("开始上课");
                break;
            case 1:
                course_details_btn.setText("继续上课");
                break;
            case 2:
                // For a finished course the button is turned off by making it not clickable and
                // giving it the grey rounded background.
                course_details_btn.setClickable(false);
                course_details_btn.setText("该课程已经结束");
                course_details_btn.setBackgroundResource(R.drawable.shape_btn_round_not_click);
                break;
            default:
                break;
        }
    }

    private void initLocation() {
        // The application context keeps the client from holding onto this activity.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(mLocationListener);
        // The listener stops the client after its first fix, so each screen takes one position.
        mLocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when permission was never granted, so there is nothing to stop.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationClient = null;
        }
    }

    @Override
    protected void initListeners() {
        mCourseDetailsAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Appointment details open only before the class starts; their result comes back
                // as request 100.
                if (getIntent().getIntExtra("status", 0) == 0) {
                    startActivityForResult(new Intent(mContext, AppointmentDetailsActivity.class).putExtra("appointmentId", mAppointments.get(position).getAppointmentId()), 100);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A sign-in reuses this instance and delivers the student and serial number that
        // refreshList records.
        refreshList(intent.getStringExtra("studentId"), intent.getStringExtra("serialNumber"));
    }

    public void refreshList(String studentId, String serialNumber) {
        // Only the first appointment of that student is updated. The serial is also stored in
        // mSigns, so a later reload keeps it.
        for (int i = 0; i < mAppointments.size(); i++) {
            Appointment appointment = mAppointments.get(i);
            if (appointment.getStudent().getStudentId().equals(studentId)) {
                appointment.setSerialNumber(serialNumber);
                mSigns.put(appointment.getAppointmentId(), serialNumber);
                mCourseDetailsAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_details;
    }


    @Override
    public View getRefreshView() {
        return null;
    }

    @Override
    public void refreshList() {

    }

    @Override
    public void refreshSuccess(List<Appointment> appointments) {
        // A null or empty result leaves the current list untouched.
        if (appointments == null || appointments.isEmpty()) {
            return;
        }
        for (Appointment appointment : appointments) {
            // This reapplies earlier sign-ins. For example, if mSigns holds A1 mapped to "07",
            // appointment A1 gets serial "07" even when the server data lacks it.
            if (mSigns.containsKey(appointment.getAppointmentId())) {
                appointment.setSerialNumber(mSigns.get(appointment.getAppointmentId()));
            }
            // The first appointment that carries a class record supplies the batch id, and later
            // ones don't overwrite it.
            if (mBatchId == null && appointment.getClassRecord() != null) {
                mBatchId = appointment.getClassRecord().getBatchId();
            }
        }
        // The new appointments are appended rather than replacing the list; this screen loads only
        // once.
        mAppointments.addAll(appointments);
        mCourseDetailsAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshListFail(String msg) {

    }

    @Override
    public void clearList() {

    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void loadMoreListSuccess(List<Appointment> appointments) {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    public void setShowEmptyList(boolean isShow) {

    }

    @Override
    public void setShowNoMoreData(boolean isShow) {

    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return null;
    }

    @Override
    public void classSuccess(String batchId) {
        // The batch id from the presenter opens the class screen and ends this one.
        jumpStartClass(batchId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The button's action depends on the intent's status; status 2 and any other value do
        // nothing.
        switch (getIntent().getIntExtra("status", 0)) {
            case 0:
                startClass();
                // startClass has already passed the current isConfirm to the presenter, so the
                // next click starts out unconfirmed.
                isConfirm = false;
                break;
            case 1:
                List<Map<String, Object>> list = new ArrayList<>();
                for (Appointment appointment : mAppointments) {
                    // Collects the newly signed appointments: a serial number and no class record yet.
                    // If there are none, the running class opens as it is.
                    if (!TextUtils.isEmpty(appointment.getSerialNumber()) && appointment.getClassRecord() == null) {
                        Map<String, Object> map = new HashMap();
                        map.put("appointmentId", appointment.getAppointmentId());
                        map.put("serialNumber", appointment.getSerialNumber());
                        list.add(map);
                    }
                }
                if (!list.isEmpty()) {
                    // This re-sends the class under the existing batch with only the newly signed
                    // appointments.
                    mPresenter.restartClass(mBatchId, list);
                } else {
                    jumpStartClass(mBatchId);
                }
                break;
            default:
                break;
        }
    }

    private void startClass() {
        // A null batch id means no class has been started for this slot yet.
        if (mBatchId == null) {
            if (!isSelectedMode) {
                // This joins the non-empty serials with commas; for example, "03" and "07" build
                // "03,07," and the trailing comma is dropped below.
                StringBuffer stringBuffer = new StringBuffer();
                for (Appointment appointment : mAppointments) {
                    if (!TextUtils.isEmpty(appointment.getSerialNumber())) {
                        stringBuffer.append(appointment.getSerialNumber());
                        stringBuffer.append(",");
                    }
                }
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    Intent intent = new Intent(mContext, SelectedModeActivity.class);
                    intent.putExtra("serialNumber", stringBuffer.toString());
                    // Request code 1 comes back through onActivityResult, where result 300
                    // continues the start.
                    startActivityForResult(intent, 1);
                } else {
                    toast("请先签到学员");
                    return;
                }
            } else {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Appointment appointment : mAppointments) {
                    // Only a null serial is skipped here, so an empty serial string would still be
                    // sent, unlike the join above.
                    if (appointment.getSerialNumber() != null) {
                        Map<String, Object> map = new HashMap();
                        map.put("appointmentId", appointment.getAppointmentId());
                        map.put("serialNumber", appointment.getSerialNumber());
                        list.add(map);
                    }
                }
                // position may still be null if no location fix has arrived yet.
                mPresenter.startClass(position, list, isConfirm);
            }
        } else {
            jumpStartClass(mBatchId);
        }
    }

    @Override
    public void toClass() {
        jumpStartClass(mBatchId);
    }

    @Override
    public void confirm(String msg) {
        // The presenter asks for confirmation with its message. Accepting sets isConfirm and runs
        // startClass again, so the presenter receives true.
        new AlertDialogCompat(mContext).setmsg(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isConfirm = true;
                        startClass();
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void jumpStartClass(String batchId) {
        // Opening the class screen always ends this one.
        Intent intent = new Intent(mContext, GroupDataActivity.class);
        intent.putExtra("batchId", batchId);
        startActivity(intent);
        finish();
    }

    /**
     * The row index passes through the presenter so cancelSuccess can remove that same row.
     */
    public void cancelAppointment(String appointmentId, int position) {
        mPresenter.cancelAppointment(appointmentId, position);
    }

    /**
     * initLocation registers this same instance and onDestroy unregisters it, so the field must
     * not be swapped in between.
     */
    public AMapLocationListener mLocationListener = new LocationListener();

    @Override
    public void cancelSuccess(int position) {
        // Cancelling the last appointment doesn't leave an empty list; the screen finishes with
        // RESULT_OK instead.
        if (mAppointments.size() > 1) {
            mAppointments.remove(position);
            mCourseDetailsAdapter.notifyItemRemoved(position);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is SelectedModeActivity: RESULT_OK finishes this screen with OK, and 300 means
        // a mode was chosen and the start should go ahead.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == 300) {
                // This marks the selection as done, so later startClass calls go straight to the
                // presenter.
                isSelectedMode = true;
                List<Map<String, Object>> list = new ArrayList<>();
                for (Appointment appointment : mAppointments) {
                    if (appointment.getSerialNumber() != null) {
                        Map<String, Object> map = new HashMap();
                        map.put("appointmentId", appointment.getAppointmentId());
                        map.put("serialNumber", appointment.getSerialNumber());
                        list.add(map);
                    }
                }
                // An empty sign-in list stops the start only for a class that has not begun.
                if (list.isEmpty() && getIntent().getIntExtra("status", 0) == 0) {
                    toast("您先要签到学员才能进行上课");
                    return;
                }
                mPresenter.startClass(position, list, isConfirm);
            }
        } else if (requestCode == 100) {
            // Request 100 is the details screen, which returns the ID of an appointment it
            // removed.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String appointmentId = data.getStringExtra("appointmentId");
                for (Appointment appointment : mAppointments) {
                    if (appointment.getAppointmentId().equals(appointmentId)) {
                        // The break right after the removal stops the for-each from continuing
                        // over the changed list.
                        mAppointments.remove(appointment);
                        mCourseDetailsAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // When no appointments remain, the screen finishes with RESULT_FIRST_USER, a
                // different result from the RESULT_OK used when cancelling the last one.
                if (mAppointments.isEmpty()) {
                    setResult(Activity.RESULT_FIRST_USER);
                    finish();
                }
            }
        }
    }

    private class LocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Longitude comes first; for example, 120.5 and 30.2 give "120.5,30.2".
            position = location.getLongitude() + "," + location.getLatitude();
            // The client stops after one fix, so position keeps this first value.
            mLocationClient.stopLocation();
        }
    }
}
