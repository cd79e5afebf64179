/*
 * Runs a live group heart-rate session screen. It shows one card per class record in a grid, a
 * horizontal student list, and a WebView chart that is driven through JavaScript calls. Records
 * live in the shared ClassRecordUtil singleton. They are either already there or loaded through
 * the presenter. Once they exist, the cards are built and BluetoothService is bound. The service
 * connection starts a one-second main-thread loop that refreshes each card and the group totals
 * and pushes the newest samples to the chart. The records list, mTextViews, the grid's children
 * and the adapter's items are kept at matching indexes. Buttons pause or resume the service and
 * end the class through the presenter.
 */
package com.telridex.tjxapp.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.GroupDataStudentAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.GroupDataPresenter;
import com.telridex.tjxapp.mvp.view.GroupDataView;
import com.telridex.tjxapp.service.BluetoothService;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupDataActivity1 extends BaseMVPActivity<GroupDataView, GroupDataPresenter>
        implements GroupDataView {

    private WebView group_data_webview;
    private GridLayout group_data_gridlayout;
    private TextView group_date_tv_total_time;
    private TextView group_data_tv_avg_heart_rate;
    private TextView group_data_tv_zone;
    /**
     * Read from the "batchId" extra, then used both to load the records and to add students.
     */
    public String mBatchId;
    private RecyclerView group_data_recyclerview;
    private View group_data_ll_line;
    private TextView group_data_tv_start_or_pause;
    private TextView group_data_tv_stop;
    private View group_data_option;
    private TitleBar titleBar;
    /**
     * initChart stays a no-op until this is set by onPageFinished.
     */
    private boolean isFinish; //是否加载完成图表
    private BluetoothService mBluetoothService;
    private GroupDataStudentAdapter mGroupDataStudentAdapter;
    /**
     * Session start in milliseconds; the total-minutes label shows the current time minus this.
     */
    private long startTime;
    private boolean mIsShowGrid = true; //是否显示的是网格
    /**
     * One SparseArray of card views per student, keyed by view id; entry i matches record i of the
     * shared list and grid child i, so every insertion or removal must hit both lists at the same
     * index.
     */
    private List<SparseArray<View>> mTextViews = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Refresh loop: updates each running card's elapsed time and readings, then the group average,
     * most frequent zone and total minutes, then posts itself again one second later.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                long currentTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
                if (ClassRecordUtil.getInstance().getClassRecords() != null) {
                    for (int i = 0; i < mTextViews.size(); i++) {
                        SparseArray<View> sparseArray = mTextViews.get(i);
                        ClassRecord classRecord = ClassRecordUtil.getInstance().getClassRecords().get(i);
                        // Records in STOP state keep their last time and readings and send nothing
                        // to the chart.
                        if (classRecord.getState() == ClassRecord.STOP) {
                            continue;
                        }
                        ((TextView) sparseArray.get(R.id.group_data_tv_time)).setText(DateUtils.getDateStringFromTimeStamp("HH:mm:ss", currentTime - classRecord.getStartTime(), true));
                        addData(classRecord);
                    }
                }
                // mBluetoothService is non-null here because the loop is first posted from
                // onServiceConnected.
                int avgHeartRate = mBluetoothService.getAvgHeartRate();
                String zone = mBluetoothService.getOftenHeartRateZone();
                group_data_tv_avg_heart_rate.setText(String.valueOf(avgHeartRate));
                group_data_tv_zone.setText(zone);
                // E.g. 12 minutes gives "12分钟"; the span below covers the last two characters, so
                // only the unit suffix is drawn at 10dp.
                SpannableString sp = new SpannableString(DateUtils.getMinuteFromTimeStamp(currentTime - startTime) + "分钟");
                sp.setSpan(new AbsoluteSizeSpan(10, true), sp.length() - 2, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                group_date_tv_total_time.setText(sp);
                // Any exception thrown earlier in the body skips this repost, so the loop ends
                // there.
                mHandler.postDelayed(mRunnable, 1000);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    private int REQUEST_CODE_BLUETOOTH_ON = 100;
    /**
     * Starts true to match changeBlueToothState(1), which is sent when the cards are built.
     */
    private boolean isStart = true; //当前状态是否为开始状态
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for the in-process LocalBinder returned by BluetoothService.
            BluetoothService.LocalBinder localBinder = (BluetoothService.LocalBinder) service;
            mBluetoothService = localBinder.getService();
            // The loop starts here rather than in initViews, so it never runs before the service
            // reference exists.
            mHandler.post(mRunnable);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService = null;
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_data;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBatchId = getIntent().getStringExtra("batchId");
        initTimer();
        titleBar = findViewById(R.id.titlebar);
        group_data_webview = findViewById(R.id.group_data_webview);
        group_data_gridlayout = findViewById(R.id.group_data_gridlayout);
        group_date_tv_total_time = findViewById(R.id.group_date_tv_total_time);
        group_data_tv_avg_heart_rate = findViewById(R.id.group_data_tv_avg_heart_rate);
        group_data_tv_zone = findViewById(R.id.group_data_tv_zone);
        group_data_recyclerview = findViewById(R.id.group_data_recyclerview);
        group_data_ll_line = findViewById(R.id.group_data_ll_line);
        group_data_tv_start_or_pause = findViewById(R.id.group_data_tv_start_or_pause);
        group_data_tv_stop = findViewById(R.id.group_data_tv_stop);
        group_data_option = findViewById(R.id.group_data_option);
        initWebView();//初始化webview
        group_data_tv_start_or_pause.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int viewHeight = group_data_tv_start_or_pause.getHeight();
                // Sizes the option bar to the button's current height plus 20dp on every pre-draw;
                // returning true lets the frame draw.
                group_data_option.getLayoutParams().height = viewHeight + DensityUtils.dp2px(mContext, 20);
                return true;
            }
        });
        // With no records yet, the presenter loads them and getClassStudentsSuccess finishes the
        // setup.
        if (ClassRecordUtil.getInstance().getClassRecords() == null || ClassRecordUtil.getInstance().getClassRecords().isEmpty()) {
            mPresenter.getClassRecordList(mBatchId, 1, 10000);
        } else {
            initStudentHeartRate(ClassRecordUtil.getInstance().getClassRecords());
            // Session start for the total-minutes label is the first record's start, set when the
            // records were loaded.
            startTime = ClassRecordUtil.getInstance().getClassRecords().get(0).getStartTime();
        }
    }

    @Override
    protected void initListeners() {
        titleBar = findViewById(R.id.titlebar);
        // Toggles between the grid of cards and the line view; the title icon shows the mode the
        // next tap switches to.
        titleBar.setMoreImgAction(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mIsShowGrid) {
                    mIsShowGrid = false;
                    titleBar.setMoreImg(R.drawable.mode_grid);
                    group_data_ll_line.setVisibility(View.VISIBLE);
                    group_data_gridlayout.setVisibility(View.GONE);
                } else {
                    mIsShowGrid = true;
                    group_data_ll_line.setVisibility(View.GONE);
                    group_data_gridlayout.setVisibility(View.VISIBLE);
                    titleBar.setMoreImg(R.drawable.mode_line);
                }
            }
        });

        group_data_tv_start_or_pause.setOnClickListener(this);
        group_data_tv_stop.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting loop so it does not touch views after the activity is
        // destroyed.
        mHandler.removeCallbacks(mRunnable);
        //释放蓝牙资源,需要关闭蓝牙资源
        // Bound only once the records are there; else unbindService throws, swallowed here.
        try {
            unbindService(mServiceConnection);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持常亮
    }

    private void bindService() {
        bindService(new Intent(mContext, BluetoothService.class), mServiceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * State 1 shows the pause control (session running) and state 2 shows the start control; other
     * values change no UI.
     */
    public void changeBlueToothState(int state) {
        switch (state) {
            case 1: //正在连接
                group_data_tv_start_or_pause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detection_pause, 0, 0);
                group_data_tv_start_or_pause.setText(R.string.pause);
                group_data_tv_start_or_pause.setTextColor(Color.parseColor("#4990E2"));
                break;
            case 2: //暂停
                group_data_tv_start_or_pause.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.detection_start, 0, 0);
                group_data_tv_start_or_pause.setText(R.string.start);
                group_data_tv_start_or_pause.setTextColor(ActivityCompat.getColor(mContext, R.color.text_color_green));
                break;
            default:
                break;
        }
        // The state is sent to the service on every call, including values other than 1 and 2.
        startService(new Intent(mContext, BluetoothService.class).putExtra(BluetoothService.NAME_STATE, BluetoothService.STATE_UPDATE_STATE).putExtra(BluetoothService.NAME_STATUS_STATE, state));
    }

    /**
     * 动态添加数据
     */
    private void addData(ClassRecord classRecord) {
        // The index in the shared list picks the card; -1 means the record is not in the list and
        // nothing is drawn.
        int position = ClassRecordUtil.getInstance().getClassRecords().indexOf(classRecord);//获取该学员信息所在的位置
        int heartRate = classRecord.getHeartRate();
        // A heart rate of 0 leaves both the card and the chart unchanged.
        if (heartRate == 0){
            return;
        }
        if (position != -1) {
            Student student = classRecord.getStudent();
            if (student == null) {
                return;
            }
            String zone = AppUtils.getZoneFromHeartRate(heartRate, student.getAge());
            setHeartContent(position, zone, heartRate, classRecord.getBattery());
            List<Object> addData = new ArrayList<>(); // a sample is a Map (ClassRecord.getLastData)
            addData.add(classRecord.getLastData());
            // Sends a one-element JSON array holding the latest sample to the page's updateData
            // function.
            group_data_webview.loadUrl(String.format("javascript:updateData(%s)", GsonUtil.getInstance().toJson(addData)));
        }
    }

    /**
     * Writes heart rate and zone into card number position, and redraws its zone-coloured ring and
     * battery icon when the card has a background view.
     */
    private void setHeartContent(int position, String zone, int heartRate, int battery) {
        SparseArray<View> sparseArray = mTextViews.get(position);
        TextView mTextViewHeartRate = (TextView) sparseArray.get(R.id.group_data_tv_heart_rate);
        TextView mTextViewZone = (TextView) sparseArray.get(R.id.group_data_tv_zone);
        TextView mTextViewBattery = (TextView) sparseArray.get(R.id.group_data_tv_battery);
        View mDynamicLLBg = sparseArray.get(R.id.group_data_ll_bg);
        if (mDynamicLLBg != null) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(DensityUtils.dp2px(mContext, 10), AppUtils.getColorFromZone(zone));

            // 电量按每 20% 一档向上取整
            int resPosition = battery / 20;
            // E.g. battery 45: 45 / 20 = 2, remainder 5, so level 3 and "battery3"; battery 40
            // gives "battery2" and 0 gives "battery0".
            if (battery % 20 != 0) {
                resPosition = resPosition + 1;
            }
            String drawableName = "battery" + resPosition;
            // getIdentifier returns 0 when no drawable has that name, and a 0 id leaves the
            // battery text without an icon.
            int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            mTextViewBattery.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            mDynamicLLBg.setBackground(drawable);
        }
        mTextViewHeartRate.setText(String.valueOf(heartRate));
        mTextViewZone.setText(zone);
    }


    @Override
    public void getClassStudentsSuccess(ArrayList<ClassRecord> classRecords) {
        // Stored first because the adapter, the loop and initChart all read the singleton list.
        ClassRecordUtil.getInstance().setClassRecords(classRecords);
        // Binding starts inside this call, but onServiceConnected arrives later on the main
        // thread, after the start times below are set.
        initStudentHeartRate(classRecords);
        long currentTime = System.currentTimeMillis();
        for (ClassRecord classRecord : classRecords) {
            if (TextUtils.isEmpty(classRecord.getStartDate())) {
                //防止从接口拿不到时间，根据当前系统时间设置时间
                classRecord.setStartTime(currentTime);
            } else {
                // Records with a start date from the server use its parsed time; the others fall
                // back to the current time.
                classRecord.setStartTime(DateUtils.strToDate(classRecord.getStartDate()).getTime());
            }
        }
        if (!classRecords.isEmpty()) {
            startTime = classRecords.get(0).getStartTime();
        }
        // A chart page that finished loading first gets the students now.
        initChart();
    }

    @Override
    public void stopSuccess() {
        // Emptying the shared list makes the next visit to this screen reload records through the
        // presenter, since initViews checks for an empty list.
        ClassRecordUtil.getInstance().getClassRecords().clear();
        stopService(new Intent(mContext, BluetoothService.class));
        startActivity(MainActivity.class);
    }

    @Override
    public void onAddPersonSuccess(ClassRecord classRecord) {
        classRecord.setStartTime(System.currentTimeMillis());
        // The new record goes to the end of the shared list, matching the card appended to
        // mTextViews by addDetailsItem.
        ClassRecordUtil.getInstance().getClassRecords().add(classRecord);
        mBluetoothService.connectAndScan(); //直接重连
        // The add card is the grid's last child, so inserting at childCount - 1 keeps it last.
        addDetailsItem(classRecord, group_data_gridlayout.getChildCount() - 1);
        mGroupDataStudentAdapter.notifyDataSetChanged();
        // Registers the new line with the chart; its samples reach the page through the refresh
        // loop.
        addPersonToChart(classRecord);
    }

    /* 为每个学员添加心率卡片，并绑定蓝牙服务 */
    private void initStudentHeartRate(List<ClassRecord> records) {
        // Rebuilds every card from scratch so grid children and mTextViews start empty and stay
        // aligned.
        group_data_gridlayout.removeAllViews();
        mTextViews.clear();
        for (int i = 0; i < records.size(); i++) {
            addDetailsItem(records.get(i), i);
        }
        View pressView = getLayoutInflater().inflate(R.layout.layout_group_data_student_item_add, group_data_gridlayout, true);
        group_data_recyclerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given the singleton list, and later notify calls here refer to that
        // list's changes.
        mGroupDataStudentAdapter = new GroupDataStudentAdapter(mContext, ClassRecordUtil.getInstance().getClassRecords());
        mGroupDataStudentAdapter.setAddCallBack(new GroupDataStudentAdapter.AddCallBack() {
            @Override
            public void onAddClick() {
                GroupDataActivity1.this.addPerson();
            }
        });
        pressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupDataActivity1.this.addPerson();
            }
        });
        group_data_recyclerview.setAdapter(mGroupDataStudentAdapter);
        // Marks the session as running, then binds the service, which in turn starts the refresh
        // loop.
        changeBlueToothState(1);
        bindService();
    }

    private void addDetailsItem(ClassRecord classRecord, int indexPosition) {
        // Inflated without attaching, then added at the given index below.
        View itemView = getLayoutInflater().inflate(R.layout.layout_group_data_student_item, group_data_gridlayout, false);
        TextView mTVName = itemView.findViewById(R.id.group_data_tv_name);
        TextView mTVHeartRate = itemView.findViewById(R.id.group_data_tv_heart_rate);
        TextView mTVZone = itemView.findViewById(R.id.group_data_tv_zone);
        TextView mTVTime = itemView.findViewById(R.id.group_data_tv_time);
        TextView mTVBattery = itemView.findViewById(R.id.group_data_tv_battery);
        SparseArray<View> sparseArray = new SparseArray<>();
        sparseArray.put(R.id.group_data_tv_name, mTVName);
        sparseArray.put(R.id.group_data_tv_heart_rate, mTVHeartRate);
        sparseArray.put(R.id.group_data_tv_zone, mTVZone);
        sparseArray.put(R.id.group_data_tv_time, mTVTime);
        sparseArray.put(R.id.group_data_tv_battery, mTVBattery);
        sparseArray.put(R.id.group_data_ll_bg, itemView.findViewById(R.id.group_data_ll_bg));//外面的
        // A record without a student fails here.
        mTVName.setText(classRecord.getStudent().getRealName());
        mTextViews.add(sparseArray);
        group_data_gridlayout.addView(itemView, indexPosition);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOfChild is read at click time, so the index stays right after earlier cards
                // are removed; the detail screen returns it under "position" for request code 1.
                startActivityForResult(new Intent(mContext, DetectionActivity.class).putExtra("position", group_data_gridlayout.indexOfChild(v)),1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
            switch (resultCode) {
                default:
                    break;
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Request 200 comes from addPerson; the chosen student and device serial are added to
            // this batch.
            mPresenter.addStudent(mBatchId, data.getStringExtra("studentId"), data.getStringExtra("serialNumber"));
        }else if (requestCode == 1 && resultCode == RESULT_OK){
            // Removes the card at the returned index from all four parallel structures together; a
            // missing extra defaults to index 0.
            int position=data.getIntExtra("position",0);
            mTextViews.remove(position);
            group_data_gridlayout.removeViewAt(position);
            mGroupDataStudentAdapter.notifyItemRemoved(position);
            ClassRecordUtil.getInstance().getClassRecords().remove(position);
        }
    }


    /* 选择要添加的学员，已在课堂中的学员一并传入 */
    void addPerson() {
        ArrayList<Student> students = new ArrayList<>();
        for (ClassRecord classRecord : ClassRecordUtil.getInstance().getClassRecords()) {
            students.add(classRecord.getStudent());
        }
        // Request code 200 ties the selection result to onActivityResult.
        startActivityForResult(new Intent(mContext, SelectStudentActivity.class).putExtra("targetClass", GroupDataActivity1.class).putParcelableArrayListExtra("students", students), 200);

    }


    /**
     * 图表部分
     */
    private void initWebView() {
        // Chart height is four thirds of the width, e.g. a width of 1080 px gives 1440 px.
        int screenW = DensityUtils.getScreenSize(mContext, 1);
        ViewGroup.LayoutParams params = group_data_webview.getLayoutParams();
        params.width = screenW;
        params.height = (int) (screenW / 3.0f * 4);
        group_data_webview.setLayoutParams(params);
        group_data_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this WebView instead of an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Flag first, then the page's own initChart, then the Java initChart, which needs
                // the flag to push data.
                isFinish = true;
                view.loadUrl("javascript:initChart()");
                initChart();
            }
        });
        group_data_webview.setWebChromeClient(new WebChromeClient() {});
        group_data_webview.getSettings().setJavaScriptEnabled(true);
        group_data_webview.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("chart.html"));
    }

    private void initChart() {
        // Runs only when both the page and the records are ready; whichever arrives last triggers
        // the push.
        if (isFinish && ClassRecordUtil.getInstance().getClassRecords() != null) {
            List<Object> initData = new LinkedList<>(); // samples are Maps (ClassRecord.getData)
            for (ClassRecord classRecord : ClassRecordUtil.getInstance().getClassRecords()) {
                addPersonToChart(classRecord);//添加人到图表
                initData.addAll(classRecord.getData());
            }
            // All history samples go in one updateData call after every person has been
            // registered.
            group_data_webview.loadUrl(String.format("javascript:updateData(%s)", GsonUtil.getInstance().toJson(initData)));
        }
    }

    private void addPersonToChart(ClassRecord classRecord) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("id", classRecord.getRecordId());
        map.put("color", classRecord.getLineColor());
        map.put("age", classRecord.getStudent().getAge());
        list.add(map);
        // Sends a one-element JSON array with the record id, line colour and the student's age to
        // the page's addPersons function.
        group_data_webview.loadUrl(String.format("javascript:addPersons(%s)", GsonUtil.getInstance().toJson(list)));
    }

    private void initTimer() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.group_data_tv_start_or_pause:
                // Both buttons wait until records exist, since the session has no cards before
                // then.
                if (ClassRecordUtil.getInstance().getClassRecords().isEmpty()){
                    toast("请稍等,正在加载学员信息");
                    return;
                }
                // isStart true means running, so a tap pauses with state 2; a tap while paused
                // resumes with state 1.
                if (!isStart) { //当前为暂停状态
                    changeBlueToothState(1);
                } else {
                    changeBlueToothState(2);
                }
                isStart = !isStart;
                break;
            case R.id.group_data_tv_stop:
                if (ClassRecordUtil.getInstance().getClassRecords().isEmpty()){
                    toast("请稍等,正在加载学员信息");
                    return;
                }
                // Joins the record ids with commas and drops the trailing one, e.g. ids 7 and 9
                // give "7,9," then "7,9"; the empty check above keeps deleteCharAt in range.
                StringBuilder sb = new StringBuilder();
                for (ClassRecord classRecord : ClassRecordUtil.getInstance().getClassRecords()) {
                    sb.append(classRecord.getRecordId()).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                mPresenter.endClass(sb.toString());

        }
    }

}
