/*
 * Shows one person's live heart-rate session, taken from the shared class-record list at the index
 * passed in the "position" extra. If that shared list is empty, the presenter first fetches the
 * batch's records; once they arrive they are stored, and `BluetoothService` is started, bound and
 * set up. If records already exist, that setup runs at once. A chart page in the `WebView` is
 * driven through `javascript:` URLs: `initChart`, then `addPersons`, then `updateData` (first the
 * full history, then one point per tick). After the service binds, a main-thread runnable reposts
 * itself every second to refresh the stats, the elapsed time and the connection label. Activity
 * results bring back a newly picked device (request 100) or a new student (request 200).
 */
package com.telridex.tjxapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.ActionAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Action;
import com.telridex.tjxapp.mvp.model.BodyTestContrast;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.presenter.DetectionPresenter;
import com.telridex.tjxapp.mvp.view.DetectionView;
import com.telridex.tjxapp.service.BluetoothService;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.view.TitleBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Detection1Activity extends BaseMVPActivity<DetectionView, DetectionPresenter> implements DetectionView {
    private RecyclerView detection_recyclerview_action;
    private TitleBar titleBar;
    private WebView detection_webview;
    private TextView detection_tv_add, detection_tv_start_or_pause,
            detection_tv_stop, detection_tv_device;
    private TextView detection_tv_min, detection_tv_avg, detection_tv_max, detection_tv_time, detection_tv_calorie;
    /**
     * Pattern "0" prints calories with no decimals, so 12.6 is shown as "13".
     */
    private NumberFormat mNumberFormat = new DecimalFormat("0");
    private View appointment_details_fl_content;
    private ActionAdapter mActionAdapter;
    private List<Action> mActions;
    /**
     * Index into the shared `ClassRecordUtil` list; every read through `getClassRecord` uses it.
     */
    private int position;
    /**
     * Batch id from the intent; it is used to fetch records, to add a student and to open
     * `GroupDataActivity`.
     */
    public String mBatchId;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        position = getIntent().getIntExtra("position", 0);
        titleBar = findViewById(R.id.titlebar);
        detection_tv_min = findViewById(R.id.detection_tv_min);
        detection_tv_avg = findViewById(R.id.detection_tv_avg);
        detection_tv_max = findViewById(R.id.detection_tv_max);
        detection_tv_device = findViewById(R.id.detection_tv_device);
        detection_tv_time = findViewById(R.id.detection_tv_time);
        detection_webview = findViewById(R.id.detection_webview);
        detection_tv_start_or_pause = findViewById(R.id.detection_tv_start_or_pause);
        detection_tv_stop = findViewById(R.id.detection_tv_stop);
        detection_tv_add = findViewById(R.id.detection_tv_add);
        detection_tv_calorie = findViewById(R.id.detection_tv_calorie);
        detection_recyclerview_action = findViewById(R.id.detection_recyclerview_action);
        appointment_details_fl_content = findViewById(R.id.appointment_details_fl_content);
        mActions = new ArrayList<>();
        mActionAdapter = new ActionAdapter(mContext, mActions, false);
        mActionAdapter.setEmptyLayout(R.layout.layout_appointment_empty);
        detection_recyclerview_action.setLayoutManager(new LinearLayoutManager(mContext));
        detection_recyclerview_action.addItemDecoration(new RecycleViewDivider(
                mContext, LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(mContext, 2), ActivityCompat.getColor(mContext, R.color.app_bg_gray)));
        mBatchId = getIntent().getStringExtra("batchId");
        // With no records yet, setup waits for `getClassRecordListSuccess`. The add button shows
        // for zero or one record and is hidden for two or more.
        if (ClassRecordUtil.getInstance().getClassRecords().isEmpty()) {
            mPresenter.getClassRecordList(mBatchId);
            detection_tv_add.setVisibility(View.VISIBLE);
        } else {
            if (ClassRecordUtil.getInstance().getClassRecords().size() == 1) {
                detection_tv_add.setVisibility(View.VISIBLE);
            } else {
                detection_tv_add.setVisibility(View.GONE);
            }
            // The service is started as well as bound, so it keeps running after this screen
            // unbinds; `stopSuccess` stops it when the last record ends.
            startService(new Intent(mContext, BluetoothService.class));
            bindService();
            init();
        }
    }

    private void init() {
        initWebView();
        // Kept in a field because the one-second runnable adds a connection-state suffix to it on
        // every tick.
        deviceInfo = "设备编号：" + getClassRecord().getSerialNumber();
        detection_tv_device.setText(deviceInfo);
        changeBlueToothState(getClassRecord().getState());
        // Records with an appointment id also ask the presenter for that record's details.
        if (!TextUtils.isEmpty(getClassRecord().getAppointmentId())) {
            mPresenter.getClassRecord(getClassRecord().getAppointmentId());
        }
        titleBar.setMoreAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, DeviceListActivity.class).
                        putExtra("targetClass", CourseFragment.class), 100);
            }
        });
        titleBar.setMoreTextContext(isHaveDevice() ? "更换" : "绑设备");
        // A zero `rateNum` leaves the stat views as the layout set them.
        if (getClassRecord().getHeartData().getRateNum() != 0) {
            detection_tv_avg.setText(String.valueOf(getClassRecord().getHeartRate()));
            detection_tv_min.setText(String.valueOf(getClassRecord().getHeartData().getMinRate()));
            detection_tv_max.setText(String.valueOf(getClassRecord().getHeartData().getMaxRate()));
            detection_tv_calorie.setText(mNumberFormat.format(getClassRecord().getHeartData().getCalorie()));
        }
    }

    /**
     * Both an empty serial and "-" count as no device bound.
     */
    public boolean isHaveDevice() {
        String serialNumber = getClassRecord().getSerialNumber();
        return !TextUtils.isEmpty(serialNumber) && !"-".equals(serialNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes back from `DeviceListActivity`. The old serial is read before it is
        // overwritten so the service and the presenter get both values. In mode 2 the presenter
        // gets the whole record plus the old serial; in mode 1 it gets the record id and the new
        // serial.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String lastSerialNumber = getClassRecord().getSerialNumber();
            getClassRecord().setSerialNumber(data.getStringExtra("serialNumber"));
            mBluetoothService.changeDevice(lastSerialNumber, data.getStringExtra("serialNumber"), data.getParcelableExtra("bluetoothDevice"));
            deviceInfo = "设备编号：" + getClassRecord().getSerialNumber();
            detection_tv_device.setText(deviceInfo);
            if (Constants.currentMode == 2) {
                mPresenter.changeDevice(getClassRecord(), lastSerialNumber);
            } else if (Constants.currentMode == 1) {
                mPresenter.changeDevice(getClassRecord().getRecordId(), getClassRecord().getSerialNumber());
            }
            // The chart is hidden while no device is bound, so the first bind shows it and calls
            // `initChart` again.
            if (((View) detection_webview.getParent()).getVisibility() == View.GONE) {
                ((View) detection_webview.getParent()).setVisibility(View.VISIBLE);
                detection_webview.loadUrl("javascript:initChart()");
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            mPresenter.addStudent(mBatchId, data.getStringExtra("studentId"),
                    data.getStringExtra("serialNumber"));
        }
    }

    private void initWebView() {
        View parent = (View) detection_webview.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // The chart container takes its width from `DensityUtils.getScreenSize` and a height of
        // 70% of that; for example, 1080 px wide gives 756 px high.
        layoutParams.width = DensityUtils.getScreenSize(mContext, 1);
        layoutParams.height = (int) (layoutParams.width * 0.7);
        parent.setLayoutParams(layoutParams);
        detection_webview.getSettings().setJavaScriptEnabled(true);
        detection_webview.getSettings().setAllowFileAccessFromFileURLs(true);
        detection_webview.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("chart.html") + "&type=person");
        detection_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops chart calls once the activity is leaving.
                if (isFinishing()) {
                    return;
                }
                view.loadUrl("javascript:initChart()");
                addPersonToChart(getClassRecord());
                // One second after the page loads, the mask is hidden and the record's full
                // history is sent; after that, the runnable sends single points.
                detection_webview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.webview_mask).setVisibility(View.GONE);
                        addChartDatas(getClassRecord());
                    }
                }, 1000);
            }
        });
        if (!isHaveDevice()) {
            ((View) detection_webview.getParent()).setVisibility(View.GONE);
        } else {
            ((View) detection_webview.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends `addPersons` a one-element JSON array holding the record id, line color and student
     * age. The chart matches later data to a person by that id.
     */
    private void addPersonToChart(ClassRecord classRecord) {
        List<Map<String, Object>> persons = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("id", classRecord.getRecordId());
        map.put("color", classRecord.getLineColor());
        map.put("age", classRecord.getStudent().getAge());
        persons.add(map);
        detection_webview.loadUrl(String.format("javascript:addPersons(%s)", GsonUtil.getInstance().toJson(persons)));
    }

    @Override
    protected void initListeners() {
        detection_tv_start_or_pause.setOnClickListener(this);
        detection_tv_stop.setOnClickListener(this);
        detection_tv_add.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window before `super.onCreate` sets up the
        // content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }



    private void bindService() {
        Intent gattServiceIntent = new Intent(mContext, BluetoothService.class);
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Bound to the main looper so the runnable may touch views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mRunnable = new Runnable() {
        // The value -1 means the offset is not computed yet; it is set once, on the first tick.
        private int timeOffset = -1;

        @Override
        public void run() {
            try {
                long time = System.currentTimeMillis();
                ClassRecord classRecord = getClassRecord();
                if (timeOffset == -1) {
                    // If the start time lies in the future, the offset cancels the gap. For
                    // example, start = now + 5000 gives offset -5000, so elapsed = now - (now +
                    // 5000) + 5000 = 0.
                    if (time < ClassRecordUtil.getInstance().getClassRecords().get(position).getStartTime()) {
                        timeOffset = (int) (time - ClassRecordUtil.getInstance().getClassRecords().get(position).getStartTime());
                    } else {
                        timeOffset = 0;
                    }
                }
                detection_tv_min.setText(String.valueOf(classRecord.getHeartData().getMinRate()));
                detection_tv_avg.setText(String.valueOf(classRecord.getHeartRate()));
                detection_tv_max.setText(String.valueOf(classRecord.getHeartData().getMaxRate()));
                detection_tv_calorie.setText(mNumberFormat.format(getClassRecord().getHeartData().getCalorie()));
                addChartData(classRecord);
                detection_tv_time.setText(DateUtils.getDateStringFromTimeStamp("HH:mm:ss",
                        System.currentTimeMillis() - ClassRecordUtil.getInstance().getClassRecords().get(position).getStartTime() - timeOffset, true));
                // The next tick is queued only after the stats, chart and time are updated. An
                // exception before this line is swallowed by the catch and no further tick is
                // posted.
                mHandler.postDelayed(mRunnable, 1000);
                String connectState = null;
                // A connected state adds no suffix; connecting and failed states add a note in
                // brackets to the device line.
                switch (getClassRecord().getCurrentConnectState()) {
                    case CONNECTING:
                        connectState = "(连接中)";
                        break;
                    case CONNECTED:
                        connectState = "";
                        break;
                    case CONNECT_FAILED:
                        connectState = "(连接断开,请等待断线重连)";
                        break;
                }
                detection_tv_device.setText(deviceInfo + connectState);
            } catch (Exception e) {

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second refresh before unbinding from the service. The binding is made only
        // once the records are there; else unbindService throws, and that is swallowed here.
        mHandler.removeCallbacks(mRunnable);
        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
        }
    }

    /**
     * 往图表添加数据
     *
     * @param classRecord
     */
    void addChartData(ClassRecord classRecord) {
        // No point is sent while the heart rate is 0. Otherwise only the latest data point is
        // wrapped in a list, using the same `updateData` call that `addChartDatas` uses for the
        // whole history.
        if (classRecord.getHeartRate() == 0) {
            return;
        }
        List<Object> data = new ArrayList<>();
        data.add(classRecord.getLastData());
        detection_webview.loadUrl(String.format("javascript:updateData(%s)", GsonUtil.getInstance().toJson(data)));
    }

    void addChartDatas(ClassRecord classRecord) {
        detection_webview.loadUrl(String.format("javascript:updateData(%s)", GsonUtil.getInstance().toJson(classRecord.getData())));
    }

    /**
     * State 1 means running and shows the pause button; state 2 means paused and shows the start
     * button. Either one is also written back into the shared record, and any other value changes
     * nothing.
     */
    public void changeBlueToothState(int bluetoothState) {
        switch (bluetoothState) {
            case 1:
                detection_tv_start_or_pause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detection_pause, 0, 0);
                detection_tv_start_or_pause.setText(R.string.pause);
                detection_tv_start_or_pause.setTextColor(Color.parseColor("#4990E2"));
                ClassRecordUtil.getInstance().getClassRecords().get(position).setState(1);
                break;
            case 2:
                detection_tv_start_or_pause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detection_start, 0, 0);
                detection_tv_start_or_pause.setText(R.string.start);
                detection_tv_start_or_pause.setTextColor(ActivityCompat.getColor(mContext, R.color.text_color_green));
                ClassRecordUtil.getInstance().getClassRecords().get(position).setState(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.detection_tv_start_or_pause:
                // Toggles between states: 1 becomes 2, and any other value becomes 1.
                changeBlueToothState(getClassRecord().getState() == 1 ? 2 : 1);
                break;
            case R.id.detection_tv_stop:
                // The outcome is handled in `stopSuccess`.
                mPresenter.endClass(getClassRecord().getRecordId());
                break;
            case R.id.detection_tv_add:
                addPerson();
                break;
        }
    }

    /**
     * If the index is out of range, a fresh blank `ClassRecord` is returned so callers can carry
     * on. Changes made to that blank record are not stored in the shared list.
     */
    ClassRecord getClassRecord() {
        try {
            return ClassRecordUtil.getInstance().getClassRecords().get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return new ClassRecord();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection1;
    }

    @Override
    public void getActionSuccess(List<Action> actions) {
        // Actions are appended to the list the adapter already holds, and the adapter is attached
        // on each call.
        if (actions != null) {
            mActions.addAll(actions);
        }
        detection_recyclerview_action.setAdapter(mActionAdapter);
    }

    @Override
    public void getClassRecordListSuccess(ArrayList<ClassRecord> records) {
        long now = System.currentTimeMillis();
        // Each record's start time comes from its start date, or from now when the date is empty,
        // so the elapsed timer counts from that moment.
        for (ClassRecord item : records) {
            if (TextUtils.isEmpty(item.getStartDate())) {
                item.setStartTime(now);
            } else {
                item.setStartTime(DateUtils.strToDate(item.getStartDate()).getTime());
            }
        }
        ClassRecordUtil.getInstance().setClassRecords(records);
        addPersonToChart(getClassRecord());
        startService(new Intent(mContext, BluetoothService.class));
        bindService();
        init();
    }

    @Override
    public void getPlanInfoSuccess(CoursePlan plan) {

    }

    @Override
    public void stopSuccess() {
        // With other records still running, this screen returns `RESULT_OK` to its caller. For the
        // last record, the shared list is cleared, the Bluetooth service is stopped and
        // `MainActivity` opens.
        if (ClassRecordUtil.getInstance().getClassRecords().size() > 1) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            ClassRecordUtil.getInstance().getClassRecords().clear();
            stopService(new Intent(mContext, BluetoothService.class));
            startActivity(MainActivity.class);
        }
    }


    @Override
    public void onAddPersonSuccess(ClassRecord classRecord) {
        // The new record starts counting now and is appended to the shared list. The service
        // rescans for its device, then the group screen for the same batch opens in place of this
        // one.
        classRecord.setStartTime(System.currentTimeMillis());
        ClassRecordUtil.getInstance().getClassRecords().add(classRecord);
        mBluetoothService.connectAndScan();
        startActivity(new Intent(mContext, GroupDataActivity.class).putExtra("batchId", mBatchId));
        finish();
    }

    void addPerson() {
        // Gathers the students already in the session and passes them to the selection screen,
        // whose pick returns as request 200.
        ArrayList students = new ArrayList<>();
        for (ClassRecord record : ClassRecordUtil.getInstance().getClassRecords()) {
            students.add(record.getStudent());
        }
        startActivityForResult(new Intent(mContext, SelectStudentActivity.class)
                .putExtra("targetClass", GroupDataActivity.class).putParcelableArrayListExtra("students", students), 200);
    }

    @Override
    public void getBodyTestContrastSuccess(BodyTestContrast bodyTestContrast) {

    }

    private String deviceInfo;

    private BluetoothService mBluetoothService;

    /**
     * The one-second loop begins only once the service has bound, so ticks never run before setup.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothService = ((BluetoothService.LocalBinder) iBinder).getService();
            mHandler.post(mRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothService = null;
        }
    };
}
