/*
 * Shows one student's live workout session. It picks the ClassRecord at the intent's "position"
 * index from the shared ClassRecordUtil list; when that list is empty it first loads the list
 * through the presenter. Then it starts and binds BluetoothService and ScreenShotService and fills
 * the screen from the record. Once the Bluetooth service connects, a self-rescheduling main-thread
 * runnable refreshes heart rate, elapsed time, device status and battery every second, and pushes
 * the newest sample into a chart page in a WebView through javascript: URLs. Presenter callbacks
 * fill the plan, body-test and action sections. Clicks toggle the pause state, end the class or
 * change the device, and onDestroy stops the loop and unbinds both services.
 */
package com.telridex.tjxapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.DetectionActionAdapter;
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
import com.telridex.tjxapp.service.ScreenShotService;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.Utils;
import com.umeng.socialize.UMShareAPI;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 描述：测试界面
 */

public class DetectionActivity extends BaseMVPActivity<DetectionView, DetectionPresenter> implements DetectionView {

    private TextView detection_tv_min;
    private TextView detection_tv_avg;
    private TextView tv_heartrate;
    private TextView detection_tv_max;
    private WebView detection_webview;
    private TextView detection_tv_course;
    private ImageView detection_tv_start_or_pause;
    private ImageView detection_tv_stop;
    private TextView detection_tv_device;
    private TextView detection_tv_time;
    private TextView detection_tv_calorie;
    private RecyclerView detection_recyclerview_action;
    private DetectionActionAdapter mActionAdapter;
    private List<Action> mActions;
    private TextView tv_name;
    private TextView tv_age;
    private TextView tv_nums;
    private TextView tv_left_num;
    private TextView tv_time_avg;
    private TextView tv_score;
    private TextView tv_weight;
    private TextView tv_fms;
    private TextView tv_bmi;
    private TextView tv_weight_control;
    private TextView tv_fat_control;
    private TextView tv_muscle_control;
    private WebView webView_rect;
    private View ll_action_head;
    /**
     * Null until mServiceConnection reports the binding, and set back to null on disconnect, so
     * callers that use it depend on the service having connected first.
     */
    private BluetoothService mBluetoothService;
    private TextView tv_percent;
    /**
     * Batch id from the intent; it is used to reload the record list, to add a student and to open
     * GroupDataActivity.
     */
    public String mBatchId;
    private View appointment_details_fl_content;
    private ImageView iv_battery;
    private TextView tv_battery;
    /**
     * Index into the shared ClassRecordUtil list that selects the record every getClassRecord call
     * returns; defaults to 0 when the intent has no extra.
     */
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detection;
    }

    /**
     * Pattern "0" formats to a whole number with DecimalFormat's default half-even rounding, so
     * 12.5 shows "12" and 13.5 shows "14".
     */
    private NumberFormat mNumberFormat = new DecimalFormat("0");

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Read before anything else because every later step reaches the record through
        // getClassRecord, which indexes by this value.
        position = getIntent().getIntExtra("position", 0);
        detection_tv_min = findViewById(R.id.detection_tv_min);
        detection_tv_avg = findViewById(R.id.detection_tv_avg);
        detection_tv_max = findViewById(R.id.detection_tv_max);
        tv_heartrate = findViewById(R.id.tv_heartrate);
        tv_percent = findViewById(R.id.tv_percent);
        tv_name = findViewById(R.id.tv_name);
        tv_age = findViewById(R.id.tv_age);
        tv_time_avg = findViewById(R.id.tv_time_avg);
        tv_score = findViewById(R.id.tv_score);
        tv_left_num = findViewById(R.id.tv_left_num);
        tv_nums = findViewById(R.id.tv_nums);
        detection_tv_course = findViewById(R.id.detection_tv_course);
        tv_weight = findViewById(R.id.tv_weight);
        tv_fms = findViewById(R.id.tv_fms);
        tv_bmi = findViewById(R.id.tv_bmi);
        tv_weight_control = findViewById(R.id.tv_weight_control);
        tv_fat_control = findViewById(R.id.tv_fat_control);
        tv_muscle_control = findViewById(R.id.tv_muscle_control);
        detection_tv_device = findViewById(R.id.detection_tv_device);
        detection_tv_time = findViewById(R.id.detection_tv_time);
        detection_webview = findViewById(R.id.detection_webview);
        webView_rect = findViewById(R.id.webView_rect);
        detection_tv_start_or_pause = findViewById(R.id.detection_tv_start_or_pause);
        detection_tv_stop = findViewById(R.id.detection_tv_stop);
        detection_tv_calorie = findViewById(R.id.detection_tv_calorie);
        detection_recyclerview_action = findViewById(R.id.detection_recyclerview_action);
        ll_action_head = findViewById(R.id.ll_action_head);
        appointment_details_fl_content = findViewById(R.id.appointment_details_fl_content);
        iv_battery = findViewById(R.id.iv_battery);
        tv_battery = findViewById(R.id.tv_battery);
        mActions = new ArrayList<>();
        mActionAdapter = new DetectionActionAdapter(mContext, mActions);
        detection_recyclerview_action.setLayoutManager(new LinearLayoutManager(mContext));
        detection_recyclerview_action.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(mContext, 2.0F),
                ActivityCompat.getColor(mContext, R.color.app_bg_gray)));
        // With no records loaded yet, setup is deferred: getClassRecordListSuccess stores the list
        // and then runs the same startService, bindService and init sequence as the else branch.
        mBatchId = getIntent().getStringExtra("batchId");
        if (ClassRecordUtil.getInstance().getClassRecords().isEmpty()) {
            mPresenter.getClassRecordList(mBatchId);
        } else {
            startService(new Intent(mContext, BluetoothService.class));
            bindService();
            init();
        }
    }

    /**
     * Fills the static parts of the screen from the current record. Sections the record already
     * caches are drawn at once; missing ones are requested from the presenter and drawn in its
     * success callbacks.
     */
    private void init() {
        initWebView();
        initUserInfo();
        initDevice();
        // Passing the stored state through changeBlueToothState makes the start/pause icon match
        // the record when the screen reopens.
        changeBlueToothState(getClassRecord().getState());
        if (!TextUtils.isEmpty(getClassRecord().getPlanId())) {
            if (getClassRecord().getCoursePlan() == null) {
                if (getClassRecord() != null) {
                    mPresenter.getPlanInfo(getClassRecord().getPlanId());
                }
            } else {
                initPlan();
            }
        }

        // The body-test comparison is cached on the record by getBodyTestContrastSuccess, so a
        // later visit to the same record skips the request.
        if (getClassRecord().getBodyTestContrast() == null) {
            mPresenter.getBodyTestContrast(getClassRecord().getRecordId());
        } else {
            initBodyTestContrastSuccess();
        }

        if (!TextUtils.isEmpty(getClassRecord().getAppointmentId())) {
            mPresenter.getClassRecord(getClassRecord().getAppointmentId());
        }
        // Prefills the heart figures only when the record already has readings; on a fresh record
        // the views keep their layout text until the one-second loop writes them.
        if (getClassRecord().getHeartData().getRateNum() != 0) {
            detection_tv_avg.setText(String.valueOf(getClassRecord().getHeartData().getAvgHeartRate()));
            tv_heartrate.setText(String.valueOf(getClassRecord().getHeartRate()));
            detection_tv_min.setText(String.valueOf(getClassRecord().getHeartData().getMinRate()));
            detection_tv_max.setText(String.valueOf(getClassRecord().getHeartData().getMaxRate()));
            detection_tv_calorie.setText(mNumberFormat.format(getClassRecord().getHeartData().getCalorie()));
        }

    }

    /**
     * Weight, FMS and BMI show the server's text with only a trend arrow added; the three control
     * fields get their value rewritten by setArrow as an absolute number.
     */
    private void initBodyTestContrastSuccess() {
        BodyTestContrast bodyTestContrast = getClassRecord().getBodyTestContrast();
        if (bodyTestContrast != null) {
            tv_weight.setText(bodyTestContrast.getRealWeight());
            tv_fms.setText(bodyTestContrast.getRealFms());
            tv_bmi.setText(bodyTestContrast.getRealbmi());
            setArrow(tv_weight, bodyTestContrast.getWeightContast(), false);
            setArrow(tv_fms, bodyTestContrast.getFmsContast(), false);
            setArrow(tv_bmi, bodyTestContrast.getBmiContast(), false);
            setArrow(tv_weight_control, bodyTestContrast.getWeightControl(), true);
            setArrow(tv_fat_control, bodyTestContrast.getFatControl(), true);
            setArrow(tv_muscle_control, bodyTestContrast.getFFMControl(), true);
        }
    }

    /**
     * 设置箭头
     */
    public void setArrow(TextView textView, String string, boolean showValue) {
        // An empty or null value leaves the view's icon and text unchanged.
        if (TextUtils.isEmpty(string)) return;
        float f = 0;
        boolean hasV;
        try {
            // If parsing fails, f stays 0, so no arrow is drawn and the raw string is shown when
            // showValue is set.
            f = Float.parseFloat(string);
            hasV = true;
        } catch (Exception e) {
            hasV = false;
        }
        int drawable;
        // The sign picks the arrow. For example, "-1.5" gives the green down arrow and, with
        // showValue, the text "1.5", while "2" gives the red up arrow and the text "2.0", because
        // String.valueOf(float) keeps one decimal.
        if (f > 0) {
            drawable = R.drawable.arrow_upward_red;
        } else if (f < 0) {
            drawable = R.drawable.arrow_downward_green;
        } else {
            drawable = 0;
        }
        // A drawable id of 0 clears any arrow left from an earlier value.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        if (showValue) {
            if (hasV) {
                textView.setText(String.valueOf(Math.abs(f)));
            } else {
                textView.setText(string);
            }
        }
    }

    //初始化运动计划
    private void initPlan() {
        // The average duration is divided by 60 and rounded by mNumberFormat, so 1890 becomes 31.5
        // and shows "32".
        tv_time_avg.setText(String.valueOf(mNumberFormat.format(getClassRecord().getCoursePlan().getDurationAvg() / 60f)));
        tv_score.setText(String.valueOf(getClassRecord().getCoursePlan().getScoreAvg()));
        tv_left_num.setText(String.valueOf(getClassRecord().getCoursePlan().getLeftNum()));
        tv_nums.setText(String.valueOf(getClassRecord().getCoursePlan().getNums()));
        detection_tv_course.setText(String.valueOf(getClassRecord().getCoursePlan().getCurrentNum()));
    }

    //初始化设备号和电量
    private void initDevice() {
        // deviceInfo is also rebuilt each tick by mRunnable, where the connection status is
        // appended.
        deviceInfo = "设备编号：" + getClassRecord().getSerialNumber();
        detection_tv_device.setText(deviceInfo);
        int battery = getClassRecord().getBattery();
        // Maps the percentage to icons battery1 to battery5 by rounding up per 20%. For example,
        // 45 gives 2 plus 1, which is battery3, and 0 gives index 0, which is bumped to battery1.
        int index = battery / 20;
        if (battery % 20 != 0) {
            index += 1;
        }
        if (index == 0) {
            ++index;
        }
        iv_battery.setImageResource(getResources().getIdentifier("battery" + index,
                "drawable", getPackageName()));
        tv_battery.setText(battery + "%");
    }

    //初始化用户信息
    private void initUserInfo() {
        // Expects the record to carry a student; age, name and a sex-based badge come from it.
        AppUtils.setStudentIconFromActivity(mContext, getClassRecord().getStudent());
        tv_age.setText(getClassRecord().getStudent().getAge() + "岁");
        tv_name.setText(getClassRecord().getStudent().getRealName());
        tv_age.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getSexFromCode_b(getClassRecord().getStudent().getSex())
                ? R.drawable.word_man : R.drawable.word_woman, 0, 0, 0);
    }

    /**
     * A serial number of null, "" or "-" counts as no device bound to this student.
     */
    public boolean isHaveDevice() {
        String serialNumber = getClassRecord().getSerialNumber();// 设备编号
        return !(TextUtils.isEmpty(serialNumber) || "-".equals(serialNumber));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the device picker opened from ll_device. The old serial number is read
        // first so the service and the presenter can both be told what is being replaced.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String oldSerialNumber = getClassRecord().getSerialNumber();

            getClassRecord().setSerialNumber(data.getStringExtra("serialNumber"));

            // Assumes the Bluetooth service is already bound; it receives the old and new serial
            // numbers together with the chosen BluetoothDevice.
            mBluetoothService.changeDevice(oldSerialNumber, data.getStringExtra("serialNumber"),
                    data.getParcelableExtra("bluetoothDevice"));

            detection_tv_device.setText("设备编号：" + getClassRecord().getSerialNumber());

            // The server update differs by Constants.currentMode: mode 2 sends the whole record
            // plus the old number, and mode 1 sends only the record id and new number. Other modes
            // skip the server call.
            if (Constants.currentMode == 2) {
                mPresenter.changeDevice(getClassRecord(), oldSerialNumber);
            } else if (Constants.currentMode == 1) {
                mPresenter.changeDevice(getClassRecord().getRecordId(), getClassRecord().getSerialNumber());
            }
            // The chart container is hidden by initWebView when there was no device, so the first
            // device assignment reveals it and initialises the chart again.
            if (((View) detection_webview.getParent()).getVisibility() == View.GONE) {
                ((View) detection_webview.getParent()).setVisibility(View.VISIBLE);
                detection_webview.loadUrl("javascript:initChart()");
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Request 200 comes from addPerson; the presenter's result arrives in
            // onAddPersonSuccess.
            mPresenter.addStudent(mBatchId, data.getStringExtra("studentId"), data.getStringExtra("serialNumber"));
        }
    }

    private void initWebView() {

        // Sizes the chart container to the width from DensityUtils.getScreenSize(mContext, 1) with
        // a 351:500 aspect, so a width of 1080 gives a height of 1538.
        View parentView = (View) detection_webview.getParent();
        ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
        layoutParams.width = DensityUtils.getScreenSize(mContext, 1);
        layoutParams.height = (int) (layoutParams.width * 500f / 351);
        parentView.setLayoutParams(layoutParams);

        Utils.setWebView(detection_webview);
        // The chart page is a local HTML file; its JavaScript functions initChart, addPersons and
        // updateData are called below through javascript: URLs.
        detection_webview.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("newChart.html") + "&type=person");
        // Chart calls only work once the page has loaded. This callback therefore sets up the
        // chart, adds this student's line, then replays the full data history so the graph catches
        // up with readings taken before the page was ready.
        detection_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isFinishing()) {
                    view.loadUrl("javascript:initChart()");
                    addPersonToChart(getClassRecord());
                    // The mask over the WebView is hidden 400 ms later.
                    detection_webview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.webview_mask).setVisibility(View.GONE);
                        }
                    }, 400);
                    addChartDatas(getClassRecord());
                }
            }
        });

        // Without a device there is no heart data to draw, so the whole chart container is hidden
        // until onActivityResult assigns one.
        if (!isHaveDevice()) {
            ((View) detection_webview.getParent()).setVisibility(View.GONE);
        } else {
            ((View) detection_webview.getParent()).setVisibility(View.VISIBLE);
        }

        LogUtils.i("planId=" + getClassRecord().getPlanId());
        // The bar chart for the plan loads only when the record has a plan id; otherwise its view
        // is hidden.
        if (getClassRecord().getPlanId() != null) {
            Utils.setWebView(webView_rect);
            webView_rect.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("barChart.html") + "&planId=" + getClassRecord().getPlanId());
            webView_rect.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    view.loadUrl("javascript:initChart()");
                }
            });
        } else {
            webView_rect.setVisibility(View.GONE);
        }
    }

    /**
     * Sends this student as a one-element JSON array, because addPersons in the page takes a list
     * of persons with id, line colour, age and head image fields.
     */
    private void addPersonToChart(ClassRecord classRecord) {
        List<Map<String, Object>> array = new ArrayList<Map<String, Object>>();

        Map<String, Object> person = new HashMap<String, Object>();
        person.put("id", classRecord.getRecordId());
        person.put("color", classRecord.getLineColor());
        person.put("age", classRecord.getStudent().getAge());
        person.put("headImg", classRecord.getStudent().getHeadImg());
        person.put("headName", classRecord.getStudent().getHeadName());

        array.add(person);
        detection_webview.loadUrl(String.format("javascript:addPersons(%s)", GsonUtil.getInstance().toJson(array)));
    }

    /**
     * Bound to the main looper so mRunnable's view updates run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String deviceInfo;

    @Override
    protected void initListeners() {
        detection_tv_start_or_pause.setOnClickListener(this);
        detection_tv_stop.setOnClickListener(this);
        // ll_device opens the device picker handled in onActivityResult.
        findViewById(R.id.ll_device).setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The keep-screen-on flag is added before super.onCreate.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    /**
     * Both services are bound with BIND_AUTO_CREATE; the Bluetooth one was also started just
     * before, so it keeps running independently of this binding.
     */
    private void bindService() {
        bindService(new Intent(mContext, BluetoothService.class), mServiceConnection, BIND_AUTO_CREATE);
        bindService(new Intent(mContext, ScreenShotService.class), mScreenServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the one-second refresh loop; the second call also drops any other pending posts on
        // mHandler.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacksAndMessages(null);
        // Both bindings are made only on the init paths. If the record list never loaded,
        // unbindService throws, and that is swallowed here.
        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
        }
        // The shot callback is detached before unbinding so the service stops calling into this
        // finished activity.
        if (mScreenShotService != null) {
            mScreenShotService.removeCallBack(mOnShotCallBack);
        }
        try {
            unbindService(mScreenServiceConnection);
        } catch (Exception e) {
        }
        UMShareAPI.get(this).release();
    }

    private ScreenShotService mScreenShotService;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
            // The refresh loop starts only once the Bluetooth service is bound, so nothing ticks
            // while the record list is still loading.
            mHandler.post(mRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService = null;
        }
    };
    private ServiceConnection mScreenServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mScreenShotService = ((ScreenShotService.LocalBinder) service).getService();
            // Each screenshot the service reports is passed to mOnShotCallBack for the duration of
            // the binding.
            mScreenShotService.addCallBack(mOnShotCallBack);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mScreenShotService = null;
        }
    };

    /**
     * Receives a string from ScreenShotService, logs it and hands it to Utils.showShare.
     */
    private ScreenShotService.OnShotCallBack mOnShotCallBack = new ScreenShotService.OnShotCallBack() {
        @Override
        public void onCallBack(String string) {
            LogUtils.i(string);
            Utils.showShare(mContext, null, string);
        }
    };

    /**
     * One-second refresh loop that reposts itself at the end of every run, also after an
     * exception. It stops only when the activity is finishing or onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        // -1 marks the offset as not yet computed; it is set on the first run only and kept for
        // the lifetime of the loop.
        private int timeOffset = -1;

        @Override
        public void run() {
            try {
                if (isFinishing()) {
                    return;
                }
                long now = System.currentTimeMillis();
                ClassRecord record = getClassRecord();
                // When the start time is still ahead, the negative offset makes the clock start
                // from zero. For example, a start at 10000 and a first tick at 8000 give an offset
                // of -2000, so the first tick shows 0 and the tick at 9000 shows one second. When
                // the start has passed, the offset is 0 and the time since the start is shown.
                if (timeOffset == -1) {
                    if (now < getClassRecord().getStartTime()) {
                        timeOffset = (int) (now - getClassRecord().getStartTime());
                    } else {
                        timeOffset = 0;
                    }
                }
                //最小心率
                detection_tv_min.setText(String.valueOf(record.getHeartData().getMinRate()));
                //平均心率
                detection_tv_avg.setText(String.valueOf(record.getHeartData().getAvgHeartRate()));
                //实时心率
                if (record.getHeartRate() == -1) {
                    // A heart rate of -1 is shown as the connecting text instead of a number.
                    tv_heartrate.setText("连接中");
                } else {
                    tv_heartrate.setText(String.valueOf(record.getHeartRate()));
                }
                //最大心率
                detection_tv_max.setText(String.valueOf(record.getHeartData().getMaxRate()));
                //热量
                detection_tv_calorie.setText(mNumberFormat.format(record.getHeartData().getCalorie()));
                //心率百分比
                tv_percent.setText(String.valueOf(AppUtils.getPersent(record.getHeartRate(), record.getStudent().getAge())));
                // Adds only the newest sample to the chart; the full history was sent once from
                // onPageFinished.
                addChartData(record);

                // Elapsed time is formatted with the "HH:mm:ss" pattern from the time since the
                // start minus timeOffset.
                detection_tv_time.setText(DateUtils.getDateStringFromTimeStamp("HH:mm:ss", System.currentTimeMillis() - getClassRecord().getStartTime() - timeOffset, true));

                // Appends a status suffix to the device label: empty when connected, and a
                // waiting-for-reconnect message after a failed connection.
                String deviceStatus = null;
                switch (getClassRecord().getCurrentConnectState()) {
                    //连接中
                    case CONNECTING:
                        deviceStatus = "(连接中)";
                        break;
                    case CONNECTED:
                        deviceStatus = "";
                        break;
                    case CONNECT_FAILED:
                        deviceStatus = "(连接断开,请等待断线重连)";
                        break;
                }

                deviceInfo = "设备编号：" + getClassRecord().getSerialNumber();
                detection_tv_device.setText(deviceInfo + deviceStatus);
                int battery = getClassRecord().getBattery();
                // A battery of 0 hides both battery views instead of showing an empty icon.
                if (battery == 0) {
                    iv_battery.setVisibility(View.INVISIBLE);
                    tv_battery.setVisibility(View.INVISIBLE);
                } else {
                    iv_battery.setVisibility(View.VISIBLE);
                    tv_battery.setVisibility(View.VISIBLE);
                    // One icon step per 20%, rounded up, as in initDevice: 61–80 gives battery4,
                    // 81–100 gives battery5. A value of 0 never gets here because the icon is
                    // hidden above.
                    int index = battery / 20;
                    if (battery % 20 != 0) {
                        index += 1;
                    }
                    if (index == 0) {
                        ++index;
                    }
                    iv_battery.setImageResource(getResources().getIdentifier("battery" + index,
                            "drawable", getPackageName()));
                    tv_battery.setText(battery + "%");
                }
                // Each run queues the next one 1000 ms later.
                mHandler.postDelayed(mRunnable, 1000);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(e.toString());
                // Reposting on failure keeps the display updating after a bad reading instead of
                // freezing the screen.
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    void addChartData(ClassRecord record) {
        // A zero heart rate is skipped only while the device is not connected.
        if (record.getHeartRate() == 0
                && record.getCurrentConnectState() != ClassRecord.ConnectState.CONNECTED) {
            return;
        }
        // The last sample is wrapped in a list because the page's updateData receives an array,
        // the same form addChartDatas sends for the full history.
        List<Object> lastArr = new ArrayList<>();
        Object lastData = record.getLastData();
        lastArr.add(lastData);
        String strData = GsonUtil.getInstance().toJson(lastArr);
        detection_webview.loadUrl(String.format("javascript:updateData(%s)", strData));
    }

    void addChartDatas(ClassRecord record) {
        // Copies the record's whole sample list into a Vector before serialising it and sends
        // every point in one updateData call.
        Vector<Object> lastArr = new Vector<Object>(record.getData());
        String strData = GsonUtil.getInstance().toJson(lastArr);
        detection_webview.loadUrl(String.format("javascript:updateData(%s)", strData));
    }

    /**
     * State 1 shows the pause icon and state 2 the start icon; both also store the state on the
     * record. Any other value changes nothing.
     */
    public void changeBlueToothState(int state) {
        switch (state) {
            case 1:
                detection_tv_start_or_pause.setImageResource(R.drawable.detection_pause);
                getClassRecord().setState(1);
                break;
            case 2:
                detection_tv_start_or_pause.setImageResource(R.drawable.detection_start);
                getClassRecord().setState(2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //添加学员
            case R.id.detection_tv_add:
                addPerson();
                break;
            //暂停或开始
            case R.id.detection_tv_start_or_pause:
                // Toggles between the two states: from 1 it goes to 2, and from any other stored
                // value it goes to 1.
                changeBlueToothState(getClassRecord().getState() == 1 ? 2 : 1);
                break;
            //停止课程
            case R.id.detection_tv_stop:
                // Ending the class goes through the presenter; the screen reacts in stopSuccess.
                mPresenter.endClass(getClassRecord().getRecordId());
                break;
            case R.id.ll_device:
                // Opens the device list with CourseFragment as its target class; the chosen device
                // returns with request code 100.
                startActivityForResult(new Intent(mContext, DeviceListActivity.class).putExtra("targetClass",
                        CourseFragment.class), 100);
                break;
        }
    }

    /**
     * Every reader of the current record goes through this lookup of the shared list at position.
     */
    ClassRecord getClassRecord() {
        try {
            return ClassRecordUtil.getInstance().getClassRecords().get(position);
        } catch (Exception e) {
            // An out-of-range position or missing list shows a toast and finishes the activity.
            toast("出现异常");
            finish();
            e.printStackTrace();
        }
        // Reached after a failure, so callers get an empty record instead of null while the
        // activity finishes.
        return new ClassRecord();
    }

    @Override
    public void getActionSuccess(List<Action> actions) {
        // Actions are appended to the adapter's list, so a second call adds to the earlier ones.
        if (actions != null) {
            mActions.addAll(actions);
        }
        // A null or empty result hides the action header row; the adapter is still attached and
        // shows an empty list.
        if (actions == null || actions.isEmpty()) {
            ll_action_head.setVisibility(View.GONE);
        }
        detection_recyclerview_action.setAdapter(mActionAdapter);
    }

    @Override
    public void getClassRecordListSuccess(ArrayList<ClassRecord> classRecordList) {
        // Records without a start date are treated as starting now; the others take the parsed
        // date, which sets where the elapsed-time clock counts from.
        long now = System.currentTimeMillis();
        for (ClassRecord classRecord : classRecordList) {
            if (TextUtils.isEmpty(classRecord.getStartDate())) {
                classRecord.setStartTime(now);
            } else {
                classRecord.setStartTime(DateUtils.strToDate(classRecord.getStartDate()).getTime());
            }
        }
        ClassRecordUtil.getInstance().setClassRecords(classRecordList);
        // The list must be stored before this call because getClassRecord reads it through
        // position.
        addPersonToChart(getClassRecord());
        startService(new Intent(mContext, BluetoothService.class));
        bindService();
        init();
    }

    @Override
    public void stopSuccess() {

        // With other students still in the batch, the screen just returns RESULT_OK to its caller.
        // For the last one, it clears the shared list, stops BluetoothService and returns to
        // MainActivity.
        if (ClassRecordUtil.getInstance().getClassRecords().size() > 1) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {//退到主界面
            ClassRecordUtil.getInstance().getClassRecords().clear();
            stopService(new Intent(mContext, BluetoothService.class));
            startActivity(MainActivity.class);
        }
    }

    @Override
    public void onAddPersonSuccess(ClassRecord classRecord) {
        // A newly added student starts timing now and is appended to the shared list; then the
        // Bluetooth service is asked to connect and scan.
        classRecord.setStartTime(System.currentTimeMillis());
        ClassRecordUtil.getInstance().getClassRecords().add(classRecord);
        mBluetoothService.connectAndScan();
        //跳转到分组数据界面
        startActivity(new Intent(mContext, GroupDataActivity.class).putExtra("batchId", mBatchId));
        finish();
    }

    @Override
    public void getPlanInfoSuccess(CoursePlan plan) {
        // Caching the plan on the record lets init draw it straight away on a later visit without
        // another request.
        getClassRecord().setCoursePlan(plan);
        initPlan();
    }

    @Override
    public void getBodyTestContrastSuccess(BodyTestContrast bodyTestContrast) {
        // Cached on the record so init can skip the request next time.
        getClassRecord().setBodyTestContrast(bodyTestContrast);
        initBodyTestContrastSuccess();
    }

    void addPerson() {
        // Collects the students already in the batch and sends them to the picker, which returns
        // with request code 200 to onActivityResult.
        ArrayList students = new ArrayList<>();
        for (ClassRecord classRecord : ClassRecordUtil.getInstance().getClassRecords()) {
            students.add(classRecord.getStudent());
        }
        startActivityForResult(new Intent(mContext, SelectStudentActivity.class)
                .putExtra("targetClass", GroupDataActivity.class).putParcelableArrayListExtra("students", students), 200);
    }
}
