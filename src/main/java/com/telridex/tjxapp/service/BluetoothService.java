/*
 * Runs as a foreground service that collects heart rates for the records of a class and keeps
 * class-wide statistics, in one of two modes held in Constants.currentMode and saved in shared
 * preferences. In mode 1 it scans for BLE bands advertising the standard Heart Rate service and
 * matches each band's name to a record's serial number. It then connects, reads the battery level
 * and subscribes to heart-rate notifications, and a main-looper timer uploads the buffered samples
 * every ten seconds. In mode 2 it registers the records' serials with a hub, and a background
 * thread polls the hub about every 900 ms. Both paths feed addData, which filters each sample and
 * updates the record and the service's totals; bound clients read these through LocalBinder.
 * changeMode tears down the current mode, flips and saves the flag, then starts the other mode.
 */
package com.telridex.tjxapp.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Data;
import com.telridex.tjxapp.mvp.model.Null;
import com.telridex.tjxapp.mvp.model.PostDataModel;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.network.service.DataService;
import com.telridex.tjxapp.network.service.HubService;
import com.telridex.tjxapp.receiver.NetworkConnectChangedReceiver;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.BlueToothUtils;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.ResponseSubscriber;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;
import com.telridex.tjxapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives scan results itself as the LeScanCallback, so this same instance is what startLeScan
 * gets and what stopLeScan must be given to end the scan.
 */
public class BluetoothService extends Service implements BluetoothAdapter.LeScanCallback {
    /**
     * Standard Bluetooth Heart Rate service; the scan filters on it, so only bands advertising it
     * reach onLeScan.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805F9B34FB");
    /**
     * Heart Rate Measurement characteristic, whose notifications carry each sample.
     */
    public static final UUID UUID_NOTIFICATION = UUID.fromString("00002a37-0000-1000-8000-00805F9B34FB");
    /**
     * Standard Battery service and Battery Level characteristic, read once after service discovery
     * as a single uint8.
     */
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * Samples waiting for the next upload. addData appends from the DataThread and from GATT
     * callbacks off the main thread, while postData copies and clears it on the main looper, hence
     * a synchronized Vector.
     */
    private volatile List<PostDataModel> mTempPostDataModels = new Vector<>();
    /**
     * Bound to the main looper, so the upload timer runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * False while the class is paused through onStartCommand; the timer keeps counting but skips
     * uploads.
     */
    private boolean isStart = true;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts elapsed milliseconds in 1 s ticks, so every tenth tick (10000, 20000, ...)
            // passes the modulo test.
            mCounter = mCounter + 1000;
            // submit buffered heart-rate data every 10 seconds in Bluetooth mode
            if (mCounter % 10000 == 0
                    && isStart && Constants.currentMode == 1) {
                postData();
            }
            // Reschedules itself, so the loop runs until removeCallbacks in onDestroy or
            // changeMode.
            mHandler.postDelayed(mRunnable, 1000);
        }
    };
    /**
     * Zone with the most samples class-wide so far; it starts at Z0, whose count stays 0 until a
     * sample lands in it.
     */
    private String mMaxZone = "Z0";
    /**
     * Class-wide sample count per zone name as returned by AppUtils.
     */
    private Map<String, Integer> mZoneCount = new ConcurrentHashMap<>();
    /**
     * Open GATT connections keyed by the band's serial, i.e. its matched name.
     */
    Map<String, BluetoothGatt> mConnections = new ConcurrentHashMap<>();
    /**
     * Bands found by the scan, keyed the same way; a key here stops onLeScan from connecting the
     * same band twice.
     */
    Map<String, BluetoothDevice> mDevices = new ConcurrentHashMap<>();
    /**
     * Hub polling thread of mode 2, null until a registration succeeds and again after a teardown.
     */
    private DataThread mDataThread;
    private BluetoothAdapter mBluetoothAdapter;
    private LocalBinder mBinder = new LocalBinder();
    private NetworkConnectChangedReceiver mNetworkConnectChangedReceiver;
    /**
     * MAX_VALUE marks that no sample has arrived yet; getMinHeartRate reports it as "0".
     */
    private int mMinHeartRate = Integer.MAX_VALUE;
    private int mMaxHeartRate = 0;
    /**
     * Sum and number of accepted samples for getAvgHeartRate. In mode 1 addData grows them; in
     * mode 2 each poll replaces them with the hub's totals.
     */
    private int mTotalHeartRate;
    private int mTotalCount;
    private int mCounter;
    private String currentTime;
    /**
     * Registration id from the hub, read by the polling thread and sent back when unregistering.
     */
    public static String moniterId;
    /**
     * Set in onDestroy so that a disconnect callback arriving during shutdown neither closes the
     * gatt itself nor restarts the scan.
     */
    private boolean isClose;
    /**
     * Intent extras read by onStartCommand: NAME_STATE must equal STATE_UPDATE_STATE for
     * NAME_STATUS_STATE, START or PAUSE, to be applied.
     */
    public static final String NAME_STATE = "state";
    public static final String NAME_STATUS_STATE = "status_state";
    public static final int STATE_UPDATE_STATE = 3;
    /**
     * Number of records with a usable serial; the scan stops once this many bands are in mDevices.
     */
    private int mDeviceCount;
    public static final int START = 1;
    public static final int PAUSE = 2;

    @Override
    public void onCreate() {
        super.onCreate();
        isClose = false;
        // The saved mode wins over the in-memory default, so a restarted service resumes the mode
        // chosen last.
        Constants.currentMode = SharedPreferencesUtil.getInstance().getSharedPreferences().getInt("currentMode", Constants.currentMode);
        mNetworkConnectChangedReceiver = new NetworkConnectChangedReceiver();
        // Balanced by unregisterReceiver in onDestroy.
        registerReceiver(mNetworkConnectChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initMode();
        // On Android 8 and later a notification must name an existing channel, so the channel is
        // created before the foreground notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("record_data",
                    "接收数据", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), "record_data")
                .setSmallIcon(R.drawable.myderive_heart_rate_monitor)
                .setTicker("正在上课中...")
                .setContentText("正在上课中...")
                .build();
        //设置为前台service，通知会常驻
        startForeground(1, notification);
    }

    private void initMode() {
        // Mode 1 needs the adapter before scanning, and the upload timer is posted only here.
        if (Constants.currentMode == 1) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            connectAndScan();
            mHandler.post(mRunnable);
        } else if (Constants.currentMode == 2) {
            // Mode 2 only registers here; polling starts when the hub replies.
            startMoniter();
        }
    }

    /**
     * Counts the bands to expect and starts the LE scan. It also runs after each disconnect so
     * that a dropped band can be found again.
     */
    public void connectAndScan() {
        mDeviceCount = 0;
        for (ClassRecord record : ClassRecordUtil.getInstance().getClassRecords()) {
            // Records without a serial, or with "-", have no band and are not waited for.
            if (!TextUtils.isEmpty(record.getSerialNumber()) && !"-".equals(record.getSerialNumber())) {
                ++mDeviceCount;
            }
        }
        mBluetoothAdapter.startLeScan(new UUID[]{UUID_SERVICE}, this);
    }

    private void startMoniter() {
        // One entry per record, including records without a serial, pairing the serial with the
        // student sent as userInfo.
        List<Map<String, Object>> devices = new ArrayList<>();
        for (ClassRecord record : ClassRecordUtil.getInstance().getClassRecords()) {
            Map<String, Object> map = new HashMap<>();
            map.put("deviceId", record.getSerialNumber());
            map.put("userInfo", record.getStudent());
            devices.add(map);
        }
        LogUtils.i(devices.size() + "----");
        Map<String, Object> params = new HashMap<>();
        params.put("devices", devices);
        RetrofitUtils.getInstance().getService(HubService.class)
                .moniter(params)
                .compose(RetrofitUtils.<Map<String, String>>thread2Main())
                .subscribe(new ResponseSubscriber<Map<String, String>>(null, false, null, false) {

                    @Override
                    public void onSuccess(Map<String, String> map) {
                        // The polling thread starts only on a non-null reply that finds hub mode
                        // still on (changeMode may have left it first). It makes no request while
                        // moniterId is null.
                        if (map != null && Constants.currentMode == 2) {
                            moniterId = map.get("moniterId");
                            mDataThread = new DataThread();
                            mDataThread.start();
                        }
                    }

                    @Override
                    public void onStatusError(BaseResponse<Map<String, String>> response) {
                        super.onStatusError(response);
                        // A 402 reply is answered by registering again at once.
                        if (response.getCode() == 402) {
                            startMoniter();
                        }
                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // GroupDataActivity pauses (2) or resumes (1) every record of the class.
        if (intent != null && intent.getIntExtra(NAME_STATE, 0) == STATE_UPDATE_STATE) {
            // Defaults to START when the extra is missing.
            int state = intent.getIntExtra(NAME_STATUS_STATE, START);
            // Pausing stops uploads here, and setState makes addData drop each record's samples
            // until the class resumes.
            isStart = state == START;
            for (ClassRecord record : ClassRecordUtil.getInstance().getClassRecords()) {
                record.setState(state);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        isClose = true;
        LogUtils.i("关闭服务");
        unregisterReceiver(mNetworkConnectChangedReceiver);
        try {
            //清除当前的前台服务
            stopForeground(true);
            // Teardown follows the active mode; any exception is logged so that super.onDestroy
            // still runs.
            if (Constants.currentMode == 2) {
                mDataThread.isRunning = false;
                mDataThread = null;
                // Serials are joined by commas, e.g. "12,34"; the trailing comma is dropped, and
                // an empty class sends an empty string.
                StringBuffer stringBuffer = new StringBuffer();
                for (ClassRecord record : ClassRecordUtil.getInstance().getClassRecords()) {
                    stringBuffer.append(record.getSerialNumber()).append(",");
                }
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                RetrofitUtils.getInstance().getService(HubService.class)
                        .removeMoniter(moniterId, stringBuffer.toString())
                        .compose(RetrofitUtils.<Null>thread2Main())
                        .subscribe(new ResponseSubscriber<Null>(null, false, null, false) {

                            @Override
                            public void onSuccess(Null n) {
                            }
                        });
            } else if (Constants.currentMode == 1) {
                // The timer stops before the gatts close; isClose is already true, so their
                // disconnect callbacks do not rescan.
                mHandler.removeCallbacks(mRunnable);
                for (BluetoothGatt gatt : mConnections.values()) {
                    gatt.close();
                }
                mBluetoothAdapter.stopLeScan(this);
                mBluetoothAdapter = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients bind to read the statistics and to call changeMode or changeDevice on this
        // instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Swaps a record's band: the gatt of the old serial is closed and device is connected under
     * currentSerialNumber.
     */
    public void changeDevice(String lastSerialNumber, String currentSerialNumber, BluetoothDevice device) {
        connectBluetooth(lastSerialNumber, currentSerialNumber, device);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // BlueToothUtils turns the advertised name into a serial to match against the records.
        String name = BlueToothUtils.getBlueToothName(device.getName());
        // A band already in mDevices is ignored, since the scan reports the same band repeatedly.
        if (!TextUtils.isEmpty(name) && getIndexFromSerialNumber(name) != -1
                && !mDevices.containsKey(name)) {
            mDevices.put(name, device);
            connectBluetooth(name, device);
            // Once as many bands are known as there are records with serials, the scan stops; a
            // disconnect removes the band and scans again.
            if (mDevices.size() >= mDeviceCount) {
                mBluetoothAdapter.stopLeScan(this);
            }
        }
    }


    private void toConnect() {
        for (String key : mDevices.keySet()) {
            BluetoothDevice device = mDevices.get(key);
            connectBluetooth(key, device);
        }
    }

    /**
     * Connects a band found by scanning, with no earlier connection to close.
     */
    public void connectBluetooth(String name, BluetoothDevice device) {
        connectBluetooth(null, name, device);
    }

    public void connectBluetooth(final String lastSerialNumber, final String currentSerialNumber, final BluetoothDevice device) {
        // Only the old gatt is closed; an empty or unknown lastSerialNumber skips this.
        if (!TextUtils.isEmpty(lastSerialNumber) && mConnections.containsKey(lastSerialNumber)) {
            mConnections.get(lastSerialNumber).close();
        }
        // A serial matching no record is never connected.
        int index = getIndexFromSerialNumber(currentSerialNumber);
        if (index == -1) return;
        ClassRecord record = ClassRecordUtil.getInstance().getClassRecords().get(index);
        // autoConnect false asks for a direct connection attempt; each callback below acts on the
        // one record captured here.
        device.connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // 连接成功后,查找该服务提供的所有主要服务
                    gatt.discoverServices();
                    // A rate of -1 marks a band that is connected but has sent no sample yet.
                    record.setCurrentConnectState(ClassRecord.ConnectState.CONNECTED);
                    record.setHeartRate(-1);
                    // Stored only once connected, so onDestroy and changeMode close the links that
                    // came up.
                    mConnections.put(currentSerialNumber, gatt);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // 未连接上服务设备,或连接已断开
                    record.setCurrentConnectState(ClassRecord.ConnectState.CONNECT_FAILED);
                    // Outside shutdown the band is forgotten and scanning restarts, so onLeScan
                    // can find and connect it again.
                    if (!isClose) {
                        gatt.close();
                        mConnections.remove(currentSerialNumber);
                        mDevices.remove(currentSerialNumber);
                        connectAndScan();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                LogUtils.i("获取服务连接成功");
                // Only the battery read starts here; heart-rate notifications are enabled from its
                // read callback, keeping one GATT request in flight at a time.
                getBattery(gatt);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                LogUtils.i("连接read->" + characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                if (characteristic.getUuid().equals(BATTERY_LEVEL_UUID)) {
                    record.setBattery(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                    // With the battery level stored, the heart-rate service is looked up, and a
                    // band without it is closed.
                    BluetoothGattService service = gatt.getService(UUID_SERVICE);
                    if (service == null) {
                        gatt.close();
                        return;
                    }
                    BluetoothGattCharacteristic heartRateCharacteristic = service.getCharacteristic(UUID_NOTIFICATION);
                    // After this, samples arrive in onCharacteristicChanged.
                    BlueToothUtils.setEnableNotification(gatt, heartRateCharacteristic, true);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                if (characteristic.getUuid().equals(UUID_NOTIFICATION)) {
                    byte[] bytes = characteristic.getValue();
                    String s = BlueToothUtils.bytesToHexString(bytes);
                    // E.g. the hex string "0048" gives "48", which parses in base 16 to 72; a
                    // battery of -1 leaves the stored level.
                    if (s != null && s.length() >= 4) {
                        // the second byte of the heart-rate measurement holds the rate
                        addData(currentSerialNumber, Integer.parseInt(s.substring(2, 4), 16), -1);
                    }
                }
            }

        });

    }

    /**
     * Starts the battery read; returns quietly when the band lacks the Battery service or
     * characteristic.
     */
    private void getBattery(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(BATTERY_SERVICE_UUID);
        if (service == null) return;
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(BATTERY_LEVEL_UUID);
        if (characteristic == null) return;
        // False means the read was not started, so no read callback follows.
        boolean success = gatt.readCharacteristic(characteristic);
        LogUtils.i("连接->读取电量" + success);

    }

    /**
     * Applies one sample to the class totals and to the record. The checks run in order and any
     * failing one drops the sample: a rate under 30, a serial matching no record, a record not
     * marked for update, one without a student, or one not in START state.
     */
    private void addData(
            String serialNumber, int currentHeartRate, int battery) {
        if (currentHeartRate < 30) return;
        int index = getIndexFromSerialNumber(serialNumber);
        if (index == -1) return;
        ClassRecord record = ClassRecordUtil.getInstance().getClassRecords().get(index);
        if (!record.isUpdate()) return;
        Student student = record.getStudent();
        if (student == null) return;
        if (record.getState() != ClassRecord.START) return;
        // The zone depends on the student's age as well as on the rate.
        String zone = AppUtils.getZoneFromHeartRate(currentHeartRate, student.getAge());
        Integer num = mZoneCount.get(zone);
        num = num == null ? 0 : num;
        num++;
        mZoneCount.put(zone, num);
        mTotalCount++;
        mTotalHeartRate += currentHeartRate;
        mMinHeartRate = Math.min(mMinHeartRate, currentHeartRate);
        mMaxHeartRate = Math.max(mMaxHeartRate, currentHeartRate);
        // The leading zone changes only when this zone's count strictly exceeds the leader's, so
        // ties keep the older leader; e.g. with Z0 at 0, a first Z3 sample (1 > 0) makes Z3 the
        // leader.
        Integer maxNum = mZoneCount.get(mMaxZone);
        maxNum = maxNum == null ? 0 : maxNum;
        if (maxNum < num) {
            mMaxZone = zone;
        }

        String time = DateUtils.getNow();
        PostDataModel postDataModel = new PostDataModel();
        postDataModel.setRate(currentHeartRate);
        postDataModel.setTime(time);
        postDataModel.setRecordId(record.getRecordId());
        postDataModel.setZone(zone);

        // Queued for postData.
        mTempPostDataModels.add(postDataModel);

        record.getHeartData().setMaxRateValue(currentHeartRate);
        record.getHeartData().setMinRateValue(currentHeartRate);
        record.getHeartData().numberPlusPlus();
        record.getHeartData().addHeartRate(currentHeartRate);
        record.setHeartRate(currentHeartRate);
        record.setCurrentConnectState(ClassRecord.ConnectState.CONNECTED);
        // Both cases of each zone name count; any other name counts toward no zone.
        switch (zone) {
            case "Z5":
            case "z5":
                record.getHeartData().setZ5(record.getHeartData().getZ5() + 1);
                break;
            case "z4":
            case "Z4":
                record.getHeartData().setZ4(record.getHeartData().getZ4() + 1);
                break;
            case "Z3":
            case "z3":
                record.getHeartData().setZ3(record.getHeartData().getZ3() + 1);
                break;
            case "z2":
            case "Z2":
                record.getHeartData().setZ2(record.getHeartData().getZ2() + 1);
                break;
            case "z1":
            case "Z1":
                record.getHeartData().setZ1(record.getHeartData().getZ1() + 1);
                break;
            case "Z0":
            case "z0":
                record.getHeartData().setZ0(record.getHeartData().getZ0() + 1);
                break;
            default:
                break;
        }
        // Appends the rate just stored by setHeartRate, so it must come after that call.
        addClassRecordData(record);
        // -1 means the caller has no battery reading.
        if (battery != -1) {
            record.setBattery(battery);
        }
    }


    int getNumber(Integer num) {
        return num == null ? 0 : num;
    }

    /**
     * Linear search by serial. Record serials are compared in integer form, so a record serial
     * "0012" matches "12", and a non-numeric serial matches nothing; returns -1 when nothing
     * matches.
     */
    int getIndexFromSerialNumber(String serialNumber) {
        for (int i = 0; i < ClassRecordUtil.getInstance().getClassRecords().size(); ++i) {
            ClassRecord record = ClassRecordUtil.getInstance().getClassRecords().get(i);
            if (StringUtils.isNumber(record.getSerialNumber())
                    && String.valueOf(Integer.parseInt(record.getSerialNumber())).equals(serialNumber)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear search by exact record id; returns -1 when nothing matches.
     */
    int getIndexFromRecordId(String recordId) {
        for (int i = 0; i < ClassRecordUtil.getInstance().getClassRecords().size(); ++i) {
            ClassRecord record = ClassRecordUtil.getInstance().getClassRecords().get(i);
            if (record.getRecordId().equals(recordId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds one point for the record's current rate, stamped with the present time.
     */
    private void addClassRecordData(ClassRecord record) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("id", record.getRecordId());
        map.put("rate", record.getHeartRate());
        map.put("time", DateUtils.getNow());
        record.getData().add(map);
    }

    /**
     * Adds a point with the hub's own rate and time, both to the record's data and to its temp
     * data.
     */
    private void addClassRecordData(ClassRecord record, int currentHeartRate, String time) {
        Map<String, Object> map = new HashMap<>(3);
        map.put("id", record.getRecordId());
        map.put("rate", currentHeartRate);
        map.put("time", time);
        record.addTempData(map);
        record.getData().add(map);
    }

    /**
     * Blocking poll loop of mode 2; it runs on its own thread because Call.execute blocks.
     */
    private class DataThread extends Thread {
        /**
         * Cleared by onDestroy, changeMode and a 402 poll. The loop ends after its current pass.
         */
        private boolean isRunning = true;

        @Override
        public void run() {
            super.run();
            HubService service = RetrofitUtils.getInstance().getServiceForTime(HubService.class);
            // Time sent with each request. It is null at first and again after a reply that
            // delivered a known record; otherwise it is the moment the previous request was made.
            String time = null;
            while (isRunning) {
                long currentTime = System.currentTimeMillis();
                try {
                    if (moniterId != null) {
                        Call<BaseResponse<Data<List<Data.DataBean>>>> call
                                = service.getData(moniterId, time);
                        // Taken before the call executes, so it marks when this request was sent.
                        time = DateUtils.getNow();
                        Response<BaseResponse<Data<List<Data.DataBean>>>> response = call.execute();
                        if (response != null && response.code() == 200) {
                            BaseResponse<Data<List<Data.DataBean>>>
                                    baseResponse = response.body();
                            if (baseResponse != null) {
                                if (baseResponse.getCode() == 200) {
                                    Data<List<Data.DataBean>> data = baseResponse.getContent();
                                    if (data.getData() != null) {
                                        int totalCount = 0, totalHeartRate = 0;
                                        for (Data.DataBean dataBean : data.getData()) {
                                            ClassRecord record = ClassRecordUtil.getInstance().getClassRecord(dataBean.getId());
                                            // Hub entries with unknown ids are skipped and add
                                            // nothing to the totals.
                                            if (record == null) continue;
                                            // addData gets this poll's rate, under the hub's
                                            // (int) serial. Passing the stored battery means
                                            // addData overwrites it only when it is not -1.
                                            addData(String.valueOf(dataBean.getId()),
                                                    dataBean.getRealTime().getHeartRate(), record.getBattery());
                                            // Sets the hub's rate on the record even when addData
                                            // dropped the sample.
                                            record.setHeartRate(dataBean.getRealTime().getHeartRate());
                                            record.getHeartData().setCalorie(dataBean.getRecordCount().getCalore());
                                            // The class totals are the sums of every record's.
                                            totalCount += dataBean.getRecordCount().getSumCount();
                                            totalHeartRate += dataBean.getRecordCount().getTotalRate();
                                            record.setBattery(dataBean.getRealTime().getBattery());
                                            record.getHeartData().setMinRateValue(dataBean.getRealTime().getHeartRate());
                                            record.getHeartData().setMaxRateValue(dataBean.getRealTime().getHeartRate());
                                            record.setCurrentConnectState(ClassRecord.ConnectState.CONNECTED);
                                            List<Data.DataBean.TimeListBean> timeListBeans = dataBean.getTimeList();
                                            if (timeListBeans != null && !timeListBeans.isEmpty()) {
                                                LogUtils.i("timeListBeans size:" + record.getData().size());
                                                for (Data.DataBean.TimeListBean timeListBean : timeListBeans) {
                                                    // Each point of the hub's timeline is added with its
                                                    // own rate and time.
                                                    addClassRecordData(record, timeListBean.getR(), timeListBean.getT());
                                                }
                                                LogUtils.i("timeListBeans size:" + record.getData().size());
                                            }
                                            if (record.isUpdate()) {
                                                addClassRecordData(record);
                                            }
                                            // A reply with known records resets the time, so the
                                            // next request goes out without one.
                                            time = null;
                                        }
                                        // These replace the increments that addData made during
                                        // this pass.
                                        mTotalCount = totalCount;
                                        mTotalHeartRate = totalHeartRate;
                                    }
                                } else if (baseResponse.getCode() == 402 && isRunning) {
                                    // this thread ends: the new registration starts its own
                                    // (one stopped meanwhile, e.g. the class ended, registers none)
                                    isRunning = false;
                                    startMoniter();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed poll is logged, and the loop continues with the next pass.
                    e.printStackTrace();
                }
                // poll roughly every 900 ms
                long processTime = System.currentTimeMillis() - currentTime;
                // E.g. a 300 ms pass sleeps 600 ms; a pass of 900 ms or more polls again at once.
                if (processTime < 900) {
                    SystemClock.sleep(900 - processTime);
                }
            }
        }
    }


    /**
     * Uploads a snapshot of the buffered samples, then adds the calories the server returns to
     * each matching record.
     */
    private void postData() {
        try {
            // Collections.copy needs a destination at least as long as the source, hence the
            // pre-sized list; if the buffer grows in between, the copy throws, the exception is
            // caught and the buffer is kept for the next tick.
            List<PostDataModel> dataModelList
                    = Arrays.asList(new PostDataModel[mTempPostDataModels.size()]);
            Collections.copy(dataModelList, mTempPostDataModels);
            RetrofitUtils.getInstance().getService(DataService.class)
                    .postDatas(dataModelList)
                    .compose(RetrofitUtils.<List<Map<String, Object>>>thread2Main())
                    .subscribe(new ResponseSubscriber<List<Map<String, Object>>>(null, false) {
                        @Override
                        public void onSuccess(List<Map<String, Object>> contents) {
                            // Each returned entry adds its calorie value to the record found by
                            // recordId; ids not in the class are skipped.
                            if (contents == null) return;
                            for (int i = 0; i < contents.size(); ++i) {
                                Map<String, Object> map = contents.get(i);
                                String recordId = (String) map.get("recordId");
                                int index = getIndexFromRecordId(recordId);
                                if (index == -1) {
                                    continue;
                                }
                                ClassRecord record = ClassRecordUtil.getInstance().getClassRecords().get(index);
                                record.getHeartData().setCalorie((float) (ClassRecordUtil.getInstance().getClassRecords().get(index).getHeartData().getCalorie() + (double) map.get("calorie")));
                            }
                        }

                        @Override
                        public void onStatusError(BaseResponse<List<Map<String, Object>>> response) {
                            // A 401 stops the whole service, which then runs onDestroy.
                            if (response.getCode() == 401) {
                                stopSelf();
                            }
                        }
                    });
            // Cleared as soon as the request is issued, not when it answers.
            mTempPostDataModels.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Binding hands out this service object itself, for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * Integer average; e.g. a total of 350 over 5 samples gives 70, and with no samples 0/1 gives
     * 0.
     */
    public int getAvgHeartRate() {
        return mTotalHeartRate / (mTotalCount == 0 ? 1 : mTotalCount);
    }

    public String getMinHeartRate() {
        return mMinHeartRate == Integer.MAX_VALUE ? "0" : String.valueOf(mMinHeartRate);
    }

    /**
     * 0 also means no sample yet, since addData accepts no rate under 30.
     */
    public String getMaxHeartRate() {
        return mMaxHeartRate == 0 ? "0" : String.valueOf(mMaxHeartRate);
    }

    public String getOftenHeartRateZone() {
        return mMaxZone;
    }

    /**
     * Switches between hub mode 2 and band mode 1: it stops the current mode, flips and saves the
     * flag, then initMode starts the other mode.
     */
    public void changeMode() {
        if (Constants.currentMode == 2) {
            // null while the registration has not answered, or failed
            if (mDataThread != null) mDataThread.isRunning = false;
            mDataThread = null;
            // Unregisters the class's serials from the hub, joined by commas as in onDestroy; the
            // reply is ignored.
            StringBuffer stringBuffer = new StringBuffer();
            for (ClassRecord record : ClassRecordUtil.getInstance().getClassRecords()) {
                stringBuffer.append(record.getSerialNumber()).append(",");
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            RetrofitUtils.getInstance().getService(HubService.class)
                    .removeMoniter(moniterId, stringBuffer.toString())
                    .compose(RetrofitUtils.<Null>thread2Main())
                    .subscribe(new ResponseSubscriber<Null>(null, false, null, false) {

                        @Override
                        public void onSuccess(Null n) {
                        }
                    });
            Constants.currentMode = 1;
        } else if (Constants.currentMode == 1) {
            mHandler.removeCallbacks(mRunnable);
            // Drops every pending message of the handler, the timer included.
            mHandler.removeCallbacksAndMessages(null);
            for (BluetoothGatt gatt : mConnections.values()) {
                gatt.close();
            }
            mBluetoothAdapter.stopLeScan(this);
            mBluetoothAdapter = null;
            // the bands are scanned for anew when the bands' mode comes back
            mDevices.clear();
            Constants.currentMode = 2;
        }
        // commit writes synchronously, so the next onCreate reads the new mode.
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putInt("currentMode", Constants.currentMode).commit();
        // Starts the new mode with the flag already changed.
        initMode();
    }
}
