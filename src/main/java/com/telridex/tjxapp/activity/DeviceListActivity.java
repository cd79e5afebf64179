/*
 * Scans for Bluetooth LE devices advertising BluetoothService.UUID_SERVICE and lists them
 * strongest signal first, so the user can pick one or go on to bind a new one. initViews builds
 * the list and asks the presenter for devices. refreshSuccess requests coarse location and calls
 * startBlueTooth, which either starts the scan or first asks the user to enable Bluetooth; in that
 * case onActivityResult starts the scan once the user agrees. onLeScan turns each name of the form
 * "prefix-number" into a Device in mDevices, and mRefreshRunnable prunes and redraws that list on
 * the main thread. The "targetClass" extra decides whether a pick is returned to the caller or
 * opened in CourseDetailsActivity.
 */
package com.telridex.tjxapp.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.DeviceAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.mvp.model.Device;
import com.telridex.tjxapp.mvp.presenter.DeviceListPresenter;
import com.telridex.tjxapp.mvp.view.DeviceListView;
import com.telridex.tjxapp.service.BluetoothService;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.StringUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import rx.Subscriber;

/**
 * The activity is itself the LeScanCallback, so the same object is passed to startLeScan and to
 * stopLeScan, and stopping needs that same instance.
 */
public class DeviceListActivity extends BaseMVPActivity<DeviceListView, DeviceListPresenter>
        implements DeviceListView,
        BluetoothAdapter.LeScanCallback {

    private RecyclerView device_list_recyclerview;
    private TextView device_list_tv_bind_device;
    private DeviceAdapter mDeviceAdapter;
    private List<Device> mMyDevices;
    /**
     * Read from the "targetClass" extra. onClick and onActivityResult compare it with
     * CourseFragment.class by identity: a match returns the pick as a result, and anything else,
     * including null, opens CourseDetailsActivity.
     */
    private Class mTargetClass;
    /**
     * The list the adapter renders. onLeScan appends a Device only when indexOf finds no equal
     * entry, so each serial number appears at most once as far as Device.equals tells them apart.
     */
    private List<Device> mDevices = new Vector<>();
    /**
     * Created on the main thread with its looper and used only to post, repost and remove
     * mRefreshRunnable.
     */
    private Handler mHandler = new Handler();
    /**
     * Runs every 1.5 s on the main thread and reschedules itself, so it keeps running until
     * onDestroy removes it. Each run drops entries whose isDelete(false) is true and redraws the
     * list. onLeScan adds to and sorts the same list on the scan's thread, so both hold this
     * activity's lock while they change it.
     */
    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDeviceAdapter != null) {
                synchronized (DeviceListActivity.this) {
                    Iterator<Device> iterator = mDevices.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().isDelete(false)) {
                            iterator.remove();
                        }
                    }
                }
                mDeviceAdapter.notifyDataSetChanged();
            }
            mHandler.postDelayed(mRefreshRunnable,
                    1500);
        }
    };

    /**
     * Assigned only in startBlueTooth, so it stays null until the permission result arrives;
     * onDestroy checks for null before stopping the scan.
     */
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mTargetClass = (Class) getIntent().getSerializableExtra("targetClass");

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            toast("对不起,您的手机不支持蓝牙");
            finish();
        }

        device_list_recyclerview = findViewById(R.id.device_list_recyclerview);
        device_list_tv_bind_device = findViewById(R.id.device_list_tv_bind_device);

        initRecyclerView();

        // Scanning depends on refreshSuccess running later, because the shown code reaches
        // startBlueTooth only through it.
        mPresenter.getDeviceList();

        initAnimation();
    }

    private void initAnimation() {
        ImageView iv_oval = findViewById(R.id.iv_oval);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_oval);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        iv_oval.startAnimation(animation);

        ImageView iv_signal_left = findViewById(R.id.iv_signal_left);
        AnimationDrawable animationDrawable_left = (AnimationDrawable) iv_signal_left.getDrawable();
        animationDrawable_left.start();

        ImageView iv_signal_right = findViewById(R.id.iv_signal_right);
        AnimationDrawable animationDrawable_right = (AnimationDrawable) iv_signal_right.getDrawable();
        animationDrawable_right.start();

        View view = findViewById(R.id.ll_left);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.anim_mobile_tran);
        a.setRepeatCount(Animation.INFINITE);
        a.setInterpolator(lin);
        view.startAnimation(a);
    }

    /**
     * Request code 2 ties the enable-Bluetooth prompt to the branch in onActivityResult that
     * starts the same filtered scan. The UUID array limits callbacks to devices advertising that
     * service.
     */
    private void startBlueTooth() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 2);
        } else
            mBluetoothAdapter.startLeScan(new UUID[]{BluetoothService.UUID_SERVICE},
                    DeviceListActivity.this);
    }

    private void initRecyclerView() {
        device_list_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter receives mDevices, the list that onLeScan fills and mRefreshRunnable prunes
        // before each notifyDataSetChanged.
        mDeviceAdapter = new DeviceAdapter(mContext, mDevices);
        // Starts the 1.5 s refresh loop; onDestroy is the only place that stops it.
        mHandler.post(mRefreshRunnable);
        mDeviceAdapter.setEmptyLayout(0);
        device_list_recyclerview.setAdapter(mDeviceAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    protected void initListeners() {
        device_list_tv_bind_device.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.device_list_tv_bind_device:
                // Request code 1 sends the bind screen's result to onActivityResult, which
                // forwards it and closes this screen; studentId is passed through unchanged.
                Intent intent = new Intent(mContext, BindDeviceActivity.class);
                intent.putExtra("studentId", getIntent().getStringExtra("studentId"));
                startActivityForResult(intent, 1);
                break;
            default:
                // Any click other than the bind button needs a selected device. The serial number
                // and BluetoothDevice of the pick travel as extras on both paths.
                if (mDeviceAdapter.getSelectDevice() != null) {
                    if (mTargetClass == CourseFragment.class) {
                        // When opened for CourseFragment, the pick goes back in this activity's
                        // own intent, so the caller also gets its original extras back.
                        intent = getIntent();
                        intent.putExtra("serialNumber", mDeviceAdapter.getSelectDevice().getSerialNumber());
                        intent.putExtra("bluetoothDevice",
                                mDeviceAdapter.getSelectDevice().getBluetoothDevice());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        intent = new Intent(mContext, CourseDetailsActivity.class);
                        intent.putExtra("studentId", getIntent().getStringExtra("studentId"));
                        intent.putExtra("serialNumber", mDeviceAdapter.getSelectDevice().getSerialNumber());
                        intent.putExtra("bluetoothDevice",
                                mDeviceAdapter.getSelectDevice().getBluetoothDevice());
                        startActivity(intent);
                    }
                } else {
                    toast("您尚未选择一个设备");
                }
                break;
        }
    }

    /**
     * Called for each advertisement the filtered scan reports. Names that are null, have no "-",
     * or have a non-numeric part after the first "-" are ignored.
     */
    @Override
    public synchronized void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String name = device.getName();
        if (name != null) {
            LogUtils.i(name);
            if (name.contains("-")) {
                Device device2 = new Device();
                // -1 keeps the empty part after a trailing "-", which is no number
                String substring = device.getName().split("-", -1)[1].replace(" ", "");
                if (!StringUtils.isNumber(substring)) {
                    // 表示非法设备
                    return;
                }

                // Integer.parseInt drops leading zeros. For a name "AB-007", once "007" is
                // accepted as a number, the serial number becomes "7", the same as for "AB-7", so
                // both land on one entry.
                device2.setSerialNumber(String.valueOf(Integer.parseInt(substring)));
                // At this point the probe holds only its serial number, so indexOf matches on
                // whatever Device.equals compares for that state.
                int i = mDevices.indexOf(device2);
                // The added flag is true when this serial number is among the values of
                // CourseDetailsActivity.mSigns. It is set only when both that map and the class
                // records are non-null.
                if (ClassRecordUtil.getInstance().getClassRecords() != null &&
                        CourseDetailsActivity.mSigns != null) {
                    device2.setAdded(new ArrayList<>(CourseDetailsActivity.mSigns.values())
                            .contains(device2.getSerialNumber()));
                }
                // A device seen before keeps its existing entry and only gets the new rssi;
                // otherwise the probe itself is appended.
                if (i != -1) {
                    device2 = mDevices.get(i);
                    device2.setRssi(rssi);
                } else {
                    device2.setRssi(rssi);
                    mDevices.add(device2);
                }
                // Each sighting stores the latest BluetoothDevice, which a later pick hands on as
                // an extra, and calls updateCreateTime on the entry.
                device2.setBluetoothDevice(device);
                device2.updateCreateTime();
                // Sorts strongest signal first: compare(s, t1) returns Integer.compare(t1.rssi,
                // s.rssi), so an entry at -40 goes before one at -70.
                Collections.sort(mDevices, new Comparator<Device>() {
                    @Override
                    public int compare(Device s, Device t1) {
                        return Integer.compare(t1.getRssi(), s.getRssi());
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Removing the callback ends the self-rescheduling loop. The scan is stopped with the
            // same callback object that started it.
            mHandler.removeCallbacks(mRefreshRunnable);
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(DeviceListActivity.this);
                mBluetoothAdapter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return null;
    }

    @Override
    public View getRefreshView() {
        return null;
    }

    @Override
    public void refreshSuccess(List<Device> data) {
        this.mMyDevices = data;
        // Android 6.0 and later deliver BLE scan results only with location permission. The scan
        // is started from onNext, and nothing starts it if onError runs.
        RxPermissions.getInstance(mContext)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        startBlueTooth();
                    }
                });
    }

    @Override
    public void refreshListFail(String msg) {

    }

    @Override
    public void loadMoreListSuccess(List<Device> data) {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    public void clearList() {

    }

    @Override
    public void setShowNoMoreData(boolean showNoMoreData) {

    }

    @Override
    public void setShowEmptyList(boolean needShow) {

    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void refreshList() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // 绑定设备返回以后数据
            if (resultCode == RESULT_OK && data != null) {
                // Forwards the bind result unchanged and closes this screen as well; a sign-in
                // hands it to CourseDetailsActivity as a pick from the list does.
                if (mTargetClass != CourseFragment.class) startActivity(data.setClass(mContext, CourseDetailsActivity.class));
                setResult(resultCode, data);
                finish();
            }
        } else if (requestCode == 2) {
            // 开启蓝牙后返回
            if (resultCode == RESULT_OK) {
                // mBluetoothAdapter is already set here, since request 2 is started only by
                // startBlueTooth after it assigns the adapter.
                mBluetoothAdapter.startLeScan(new UUID[]{BluetoothService.UUID_SERVICE},
                        DeviceListActivity.this);
            }
        }
    }
}
