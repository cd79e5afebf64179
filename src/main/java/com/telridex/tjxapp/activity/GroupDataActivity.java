/*
 * Runs a live group class screen: one tile per student in a grid, with a web chart as the other
 * view, refreshed once a second from the shared ClassRecordUtil record list and a bound Bluetooth
 * service. Records come either from that shared list or from the presenter. Either way,
 * initStudentHeartRate builds the tiles and adapter, then binds the Bluetooth and screenshot
 * services, and the Bluetooth connection starts the refresh runnable. The record list, mTextViews
 * and the grid's student tiles are kept in the same order, so one index addresses all three.
 * Results from the student picker, detail and device list screens add, remove or re-pair students,
 * and stopping ends the class through the presenter.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.GroupDataAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.dialog.ErrorPromptDialog;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.GroupDataPresenter;
import com.telridex.tjxapp.mvp.view.GroupDataView;
import com.telridex.tjxapp.service.BluetoothService;
import com.telridex.tjxapp.service.ScreenShotService;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.HtmlUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.NetUtils;
import com.telridex.tjxapp.utils.Utils;
import com.telridex.tjxapp.view.TitleBar;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupDataActivity extends BaseMVPActivity<GroupDataView, GroupDataPresenter> implements GroupDataView {

  private TitleBar titleBar;
  private WebView group_data_webview;
  private GridLayout group_data_gridlayout;
  private TextView group_date_tv_total_time;
  private TextView group_data_tv_avg_heart_rate;
  private TextView group_data_tv_zone;
  private RecyclerView group_data_recyclerview;
  private View group_data_ll_line;
  private ImageView group_data_tv_start_or_pause;
  private ImageView group_data_tv_stop;
  private TextView tv_time;
  private TextView tv_people_count;
  private TextView tv_max_heart_rate;
  private TextView tv_min_heart_rate;
  private TextView tv_avg_heart_rate;

  private boolean mIsShowGrid = true;
  /**
   * One map per student tile, from view id to that tile's view; its index matches the record list
   * and the grid child index, and the trailing add tile has no entry.
   */
  private List<SparseArray<View>> mTextViews = new ArrayList<>();
  /**
   * Bound to the main looper, so the runnable touches views on the UI thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * Refresh loop, first posted when the Bluetooth service connects; each pass reposts itself one
   * second later.
   */
  private Runnable mRunnable = new Runnable() {
    @Override public void run() {

      try {
        // Records are not loaded yet, so it retries in a second without touching any view.
        if (ClassRecordUtil.getInstance().getClassRecords() == null) {
          mHandler.postDelayed(this, 1000);
          return;
        }
        long currentTime = Calendar.getInstance(Locale.getDefault()).getTimeInMillis();
        StringBuilder droppedNames = new StringBuilder();
        for (int i = 0; i < mTextViews.size(); i++) {
          SparseArray<View> array = mTextViews.get(i);
          // Record i is read for tile i, which relies on both lists having the same order and
          // length.
          ClassRecord classRecord = ClassRecordUtil.getInstance().getClassRecords().get(i);
          if (classRecord.getCurrentConnectState() == ClassRecord.ConnectState.CONNECT_FAILED) {
            droppedNames.append(classRecord.getStudent().getRealName()).append(",");
          }
          // Stopped records keep their last shown time and values.
          if (classRecord.getState() != ClassRecord.STOP) {
            ((TextView) array.get(R.id.group_data_tv_time)).setText(
                DateUtils.getDateStringFromTimeStamp("HH:mm:ss", currentTime - classRecord.getStartTime(), true));
            addData(classRecord);
          }
        }
        // Drops the trailing comma, so for dropped students A and B the text "A,B," becomes "A,B".
        if (!TextUtils.isEmpty(droppedNames)) {
          droppedNames.deleteCharAt(droppedNames.length() - 1);
        }
        // Called even when nothing dropped, so the notice can be hidden or can show the network
        // message.
        showMiss(droppedNames);
        int avg = mBluetoothService.getAvgHeartRate();
        String zone = mBluetoothService.getOftenHeartRateZone();
        group_data_tv_avg_heart_rate.setText(String.valueOf(avg));
        group_data_tv_zone.setText(zone);
        // Total class time is measured from startTime, the first record's start, not from each
        // student's own start.
        group_date_tv_total_time.setText(new SpannableString(DateUtils.getMinuteFromTimeStamp(currentTime - startTime)));
        tv_time.setText(DateUtils.getDateStringFromTimeStamp("HH:mm:ss", currentTime - startTime, true));
        tv_people_count.setText(String.valueOf(mTextViews.size()));
        tv_avg_heart_rate.setText(String.valueOf(avg));
        tv_min_heart_rate.setText(mBluetoothService.getMinHeartRate());
        tv_max_heart_rate.setText(mBluetoothService.getMaxHeartRate());
        mGroupDataStudentAdapter.notifyDataSetChanged();
        // The repost sits at the end of the try, so a pass that throws is logged by the catch and
        // is not rescheduled.
        mHandler.postDelayed(this, 1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  @Override protected int getLayoutId() {
    return R.layout.activity_group_data;
  }

  @Override protected void initViews(Bundle savedInstanceState) {
    // Batch id of this class, passed to the presenter for loading, adding and device changes.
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
    tv_time = findViewById(R.id.tv_time);
    tv_people_count = findViewById(R.id.tv_people_count);
    tv_max_heart_rate = findViewById(R.id.tv_max_heart_rate);
    tv_min_heart_rate = findViewById(R.id.tv_min_heart_rate);
    tv_avg_heart_rate = findViewById(R.id.tv_avg_heart_rate);
    initWebView();
    // Reuses records that ClassRecordUtil already holds; otherwise it requests page 1 with size
    // 10000 and builds the screen in getClassStudentsSuccess.
    if (ClassRecordUtil.getInstance().getClassRecords() == null
        || ClassRecordUtil.getInstance().getClassRecords().isEmpty()) {
      mPresenter.getClassRecordList(mBatchId, 1, 10000);
    } else {
      initStudentHeartRate(ClassRecordUtil.getInstance().getClassRecords());
      // The class start time is the first record's, set when the records were loaded.
      startTime = ClassRecordUtil.getInstance().getClassRecords().get(0).getStartTime();
    }
  }

  private void initWebView() {
    // Links open inside the web view instead of leaving the app.
    group_data_webview.setWebViewClient(new WebViewClient() {
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Marks the chart page as ready; initChart refuses to push data before this.
        isFinish = true;
        view.loadUrl("javascript:" + "initChart()");
        // Only an INVISIBLE line panel is collapsed after load, so a panel the user already
        // switched to VISIBLE stays shown.
        if (group_data_ll_line.getVisibility() == View.INVISIBLE) {
          group_data_ll_line.setVisibility(View.GONE);
        }
        // Sends every record's person info and stored data once the page script is ready.
        initChart();
      }
    });
    Utils.setWebView(group_data_webview);
    // Record data reaches this page only through the javascript calls made after it loads.
    group_data_webview.loadUrl(HtmlUtils.getInstance().getHtmlFilePath("newChart.html"));
  }

  @Override protected void initListeners() {
    titleBar = findViewById(R.id.titlebar);
    titleBar.setMoreAction(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Flips between the tile grid and the line chart; the title icon shows the mode a tap
        // switches to.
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
    // Both buttons are handled in this activity's onClick.
    group_data_tv_start_or_pause.setOnClickListener(this);
    group_data_tv_stop.setOnClickListener(this);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops the refresh loop before the views go away.
    mHandler.removeCallbacks(mRunnable);
    mHandler.removeCallbacksAndMessages(null);
    // unbindService throws if the service was never bound, which happens when records never loaded
    // and bindService never ran.
    try {
      unbindService(mServiceConnection);
      if (mScreenShotService != null) {
        mScreenShotService.removeCallBack(mOnShotCallBack);
      }
      unbindService(mScreenServiceConnection);
    } catch (Exception ignored) {

    }
    UMShareAPI.get(this).release();
    unbindNetworkReceiver();
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the screen on while the class runs.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Registered here and unregistered in onDestroy; it keeps netStatus current for showMiss.
    bindNetworkReceiver();
  }

  private ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
      // The runnable needs this service reference, so the loop starts only after this connection.
      mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
      mHandler.post(mRunnable);
    }

    @Override public void onServiceDisconnected(ComponentName name) {
      mBluetoothService = null;
    }
  };

  private void bindService() {
    Intent intent = new Intent(mContext, BluetoothService.class);
    bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    // The screenshot service is bound alongside; its connection registers mOnShotCallBack.
    bindService(new Intent(mContext, ScreenShotService.class), mScreenServiceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * State 1 sets the pause image and 2 the start image; any value is forwarded to BluetoothService
   * as a start command with the update-state extra.
   */
  public void changeBlueToothState(int state) {
    switch (state) {
      case 1:
        group_data_tv_start_or_pause.setImageResource(R.drawable.detection_pause);
        break;
      case 2:
        group_data_tv_start_or_pause.setImageResource(R.drawable.detection_start);
        break;
    }
    startService(new Intent(mContext, BluetoothService.class)
        .putExtra(BluetoothService.NAME_STATE, BluetoothService.STATE_UPDATE_STATE)
        .putExtra(BluetoothService.NAME_STATUS_STATE, state));
  }

  private void addData(ClassRecord record) {
    // Found by equality search in the shared list; it is -1 when the record is no longer there,
    // and then nothing is drawn.
    int position = ClassRecordUtil.getInstance().getClassRecords().indexOf(record);
    int heartRate = record.getHeartRate();
    String hrStr;
    // Connection state is checked first, then heart rate 0 gives the connecting label, -1 the
    // connected label, and any other value its number, for example 132 gives "132".
    if (record.getCurrentConnectState() == ClassRecord.ConnectState.CONNECTING) {
      hrStr = "连接中";
    } else if (record.getCurrentConnectState() == ClassRecord.ConnectState.CONNECT_FAILED) {
      hrStr = "连接断开";
    } else if (heartRate == 0) {
      hrStr = "连接中";
    } else if (heartRate == -1) {
      hrStr = "已连接";
    } else {
      hrStr = String.valueOf(heartRate);
    }
    if (position != -1) {
      Student student = record.getStudent();
      // The tile and chart update only for CONNECTED records with a student; the chart gets just
      // the latest point, wrapped in a one-element JSON array.
      if (student != null && record.getCurrentConnectState() == ClassRecord.ConnectState.CONNECTED) {
        setHeartContent(position, AppUtils.getZoneFromHeartRate(heartRate, student.getAge()), hrStr,
            record.getBattery());
        List<Object> data = new ArrayList<>();
        data.add(record.getLastData());
        group_data_webview.loadUrl(String.format("javascript:updateData(%s)", GsonUtil.getInstance().toJson(data)));
      }
    }
  }

  /**
   * Updates the tile at position: ring colour from the zone, battery icon, heart rate text and
   * zone text.
   */
  private void setHeartContent(int position, String zone, String heartRate, int bat) {
    SparseArray<View> array = mTextViews.get(position);
    TextView tv_heart_rate = (TextView) array.get(R.id.group_data_tv_heart_rate);
    TextView tv_zone = (TextView) array.get(R.id.group_data_tv_zone);
    TextView tv_batery = (TextView) array.get(R.id.group_data_tv_battery);
    View ll_bg = array.get(R.id.group_data_ll_bg);
    // The ring and battery icon are drawn only when the tile has a background view.
    if (ll_bg != null) {
      GradientDrawable drawable = new GradientDrawable();
      drawable.setShape(GradientDrawable.OVAL);
      // A 2.5 dp ring in the zone's colour, converted to pixels for this screen.
      drawable.setStroke(DensityUtils.dp2px(mContext, 2.5f), AppUtils.getColorFromZone(zone));
      ll_bg.setBackground(drawable);
      // Picks the battery icon by name, one step per 20 %, rounded up. For example, bat 45 gives
      // 45 / 20 = 2, plus 1 for the remainder, so "battery3". Bat 40 gives "battery2", 0 gives
      // "battery0" and 100 gives "battery5".
      int num = bat / 20;
      if (bat % 20 != 0) {
        num++;
      }
      tv_batery.setCompoundDrawablesWithIntrinsicBounds(
          getResources().getIdentifier("battery" + num, "drawable", getPackageName()), 0, 0, 0);
    }
    tv_heart_rate.setText(heartRate);
    tv_zone.setText(zone);
  }

  @Override public void getClassStudentsSuccess(ArrayList<ClassRecord> records) {
    // Stored globally first, since the tiles, adapter and runnable all read the shared list.
    ClassRecordUtil.getInstance().setClassRecords(records);
    initStudentHeartRate(records);
    // Records without a start date start now, and the others parse their date; both callbacks run
    // on the main thread, so this finishes before the service connection can post the runnable.
    long currentTime = System.currentTimeMillis();
    for (ClassRecord classRecord : records) {
      if (TextUtils.isEmpty(classRecord.getStartDate())) {
        classRecord.setStartTime(currentTime);
      } else {
        classRecord.setStartTime(DateUtils.strToDate(classRecord.getStartDate()).getTime());
      }
    }
    // An empty result leaves startTime at 0.
    if (!records.isEmpty()) {
      startTime = records.get(0).getStartTime();
    }
  }

  // 停止课程
  @Override public void stopSuccess() {
    // Clearing the shared list makes a later initViews fetch from the presenter again.
    ClassRecordUtil.getInstance().getClassRecords().clear();
    stopService(new Intent(mContext, BluetoothService.class));
    startActivity(MainActivity.class);
  }

  @Override public void onAddPersonSuccess(ClassRecord record) {
    // The new student's timer starts now.
    record.setStartTime(System.currentTimeMillis());
    ClassRecordUtil.getInstance().getClassRecords().add(record);
    // In mode 1 the service connects and scans again to pick up the new student's device.
    if (Constants.currentMode == 1) {
      mBluetoothService.connectAndScan();
    }
    // Index childCount - 1 puts the tile before the trailing add tile; three students plus the add
    // tile give 4 children, so index 3.
    addDetailsItem(record, group_data_gridlayout.getChildCount() - 1);
    mGroupDataStudentAdapter.notifyDataSetChanged();
    // Adds this student's line info to the chart.
    addPersonToChart(record);
  }

  private GroupDataAdapter mGroupDataStudentAdapter;

  /**
   * Rebuilds from scratch: clears the tiles and maps, adds one tile per record in order, then
   * appends the add tile last.
   */
  private void initStudentHeartRate(List<ClassRecord> list) {
    group_data_gridlayout.removeAllViews();
    mTextViews.clear();
    for (int i = 0; i < list.size(); i++) {
      addDetailsItem(list.get(i), i);
    }
    View view = getLayoutInflater().inflate(R.layout.layout_group_data_student_item_add, group_data_gridlayout, true);
    // A three-column list backed by the shared record list itself, so adapter positions match
    // record indexes.
    group_data_recyclerview.setLayoutManager(new GridLayoutManager(mContext, 3));
    mGroupDataStudentAdapter = new GroupDataAdapter(mContext, ClassRecordUtil.getInstance().getClassRecords());
    mGroupDataStudentAdapter.setOnItemClickCallBack(new GroupDataAdapter.OnItemClickCallBack() {
      // isAdd opens the student picker; other items open the detail screen with request code 1,
      // whose result removes the student.
      @Override public void onItemClick(int position, boolean isAdd) {
        if (isAdd) {
          addPerson();
        } else {
          Intent intent = new Intent(mContext, DetectionActivity.class);
          intent.putExtra("position", position);
          startActivityForResult(intent, 1);
        }
      }
    });
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        addPerson();
      }
    });
    group_data_recyclerview.setAdapter(mGroupDataStudentAdapter);
    // Starts detection and binds the services each time the tiles are built.
    changeBlueToothState(1);
    bindService();
  }

  private void addDetailsItem(ClassRecord classRecord, int index) {
    // Inflated without attaching so it can be inserted at index; its map is appended to
    // mTextViews, so index must equal the current tile count.
    View rootView = getLayoutInflater().inflate(R.layout.layout_group_data_student_item, group_data_gridlayout, false);
    TextView tv_name = rootView.findViewById(R.id.group_data_tv_name);
    TextView tv_heart_rate = rootView.findViewById(R.id.group_data_tv_heart_rate);
    TextView tv_zone = rootView.findViewById(R.id.group_data_tv_zone);
    TextView tv_time = rootView.findViewById(R.id.group_data_tv_time);
    TextView tv_battery = rootView.findViewById(R.id.group_data_tv_battery);
    SparseArray<View> map = new SparseArray<>();
    map.put(R.id.group_data_tv_name, tv_name);
    map.put(R.id.group_data_tv_heart_rate, tv_heart_rate);
    map.put(R.id.group_data_tv_zone, tv_zone);
    map.put(R.id.group_data_tv_time, tv_time);
    map.put(R.id.group_data_tv_battery, tv_battery);
    map.put(R.id.group_data_ll_bg, rootView.findViewById(R.id.group_data_ll_bg));
    tv_name.setText(classRecord.getStudent().getRealName());
    mTextViews.add(map);
    group_data_gridlayout.addView(rootView, index);
    rootView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Uses the tile's index at click time rather than the one it was built with, so it stays
        // right after earlier tiles are removed.
        int index = group_data_gridlayout.indexOfChild(v);
        startActivityForResult(new Intent(mContext, DetectionActivity.class).putExtra("position", index), 1);
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request codes: 200 is the student picker, 1 the detail screen and 100 the device list.
    if (requestCode == REQUEST_CODE_BLUETOOTH_ON) {
      switch (resultCode) {
        case Activity.RESULT_OK:
          break;
        case Activity.RESULT_CANCELED:
          break;
        default:
          break;
      }
    } else if (requestCode == 200 && resultCode == RESULT_OK) {
      // 调用接口加人
      mPresenter.addStudent(mBatchId, data.getStringExtra("studentId"), data.getStringExtra("serialNumber"));
    } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      // The same index is removed from the maps, grid, adapter and record list so all four stay
      // aligned; the position defaults to 0 if the extra is absent.
      int position = data.getIntExtra("position", 0);
      mTextViews.remove(position);
      group_data_gridlayout.removeViewAt(position);
      mGroupDataStudentAdapter.notifyItemRemoved(position);
      ClassRecordUtil.getInstance().getClassRecords().remove(position);
    } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
      // A device change targets only the first record; the dialog offers it when exactly one
      // record exists.
      ClassRecord classRecord = ClassRecordUtil.getInstance().getClassRecords().get(0);
      String currentSerNum = classRecord.getSerialNumber();
      classRecord.setSerialNumber(data.getStringExtra("serialNumber"));
      // The service swaps the old serial's device for the new one before the presenter is told.
      mBluetoothService.changeDevice(currentSerNum, data.getStringExtra("serialNumber"),
          data.getParcelableExtra("bluetoothDevice"));
      // Mode 2 passes the record and the old serial; mode 1 passes the record id and the new
      // serial.
      if (Constants.currentMode == 2) {
        mPresenter.changeDevice(classRecord, currentSerNum);
      } else if (Constants.currentMode == 1) {
        mPresenter.changeDevice(classRecord.getRecordId(), classRecord.getSerialNumber());
      }
    }
  }

  void addPerson() {
    // Passes the current students to the picker; its choice comes back under code 200.
    ArrayList<Student> students = new ArrayList<>();
    for (ClassRecord classRecord : ClassRecordUtil.getInstance().getClassRecords()) {
      students.add(classRecord.getStudent());
    }
    startActivityForResult(
        new Intent(mContext, SelectStudentActivity.class).putExtra("targetClass", GroupDataActivity.class)
            .putParcelableArrayListExtra("students", students), 200);
  }

  private void initChart() {
    // Skipped until the page has loaded and records exist.
    if (!isFinish || ClassRecordUtil.getInstance().getClassRecords() == null) {
      return;
    }
    // After adding each person, all records' stored data go out in a single updateData call.
    List<Object> data = new ArrayList<>();
    for (ClassRecord classRecord : ClassRecordUtil.getInstance().getClassRecords()) {
      addPersonToChart(classRecord);
      data.addAll(classRecord.getData());
    }
    group_data_webview.loadUrl(String.format("javascript:updateData(%s)", GsonUtil.getInstance().toJson(data)));
  }

  private void addPersonToChart(ClassRecord classRecord) {
    // Sends one person's id, line colour, age and head info to the chart as a one-element JSON
    // array.
    List<Map<String, Object>> infos = new ArrayList<>();
    Map<String, Object> personInfo = new HashMap<>();
    personInfo.put("id", classRecord.getRecordId());
    personInfo.put("color", classRecord.getLineColor());
    personInfo.put("age", classRecord.getStudent().getAge());
    personInfo.put("headImg", classRecord.getStudent().getHeadImg());
    personInfo.put("headName", classRecord.getStudent().getHeadName());
    infos.add(personInfo);
    group_data_webview.loadUrl(String.format("javascript:addPersons(%s)", GsonUtil.getInstance().toJson(infos)));
  }

  private void showMiss(StringBuilder droppedNames) {
    // Looks up the notice bar once; its first child is the message text.
    if (noticeView == null) {
      noticeView = findViewById(R.id.notice);
      noticeMessageView = (TextView) noticeView.getChildAt(0);
    }
    // A netStatus of -1 wins over dropped devices; with neither, the notice is hidden.
    if (netStatus == -1) {
      noticeMessageView.setText("您的当前的网络有问题");
      noticeView.setOnClickListener(view -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
      if (noticeView.getVisibility() == View.GONE) {
        noticeView.setVisibility(View.VISIBLE);
      }
    } else if (!TextUtils.isEmpty(droppedNames)) {
      // Captured when the listener is set and used by the dialog built on the first tap.
      final boolean isSingle = (ClassRecordUtil.getInstance().getClassRecords().size() == 1);
      // The suffix is appended to the caller's builder in place.
      droppedNames.append("已经掉线,请检查设备是否完好");
      noticeMessageView.setText(droppedNames);
      noticeView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Built once; its right button's text and action are fixed by isSingle and the mode at
          // that first tap and are not updated later.
          if (mErrorPromptDialog == null) {
            mErrorPromptDialog = new ErrorPromptDialog(mContext);
            mErrorPromptDialog.setOnClickListener(new ErrorPromptDialog.OnClickListener() {
              @Override public void onLeft(View view) {
                // The left button ends the class.
                stopClass();
              }

              @Override public void onRight(View view) {
                if (isSingle) {
                  changeDevice();
                } else {
                  changeMode();
                }
              }
            });
            if (isSingle) {
              mErrorPromptDialog.setRight(R.drawable.error_change_device, "更换设备", Color.rgb(249, 78, 78));
            } else if (Constants.currentMode == 1) {
              mErrorPromptDialog.setRight(R.drawable.error_change_device, "hub模式", Color.rgb(68, 186, 140));
            } else {
              mErrorPromptDialog.setRight(R.drawable.error_change_device, "蓝牙模式", Color.rgb(43, 142, 252));
            }
          }
          if (!mErrorPromptDialog.isShowing()) {
            mErrorPromptDialog.show();
          }
        }
      });
      if (noticeView.getVisibility() == View.GONE) {
        noticeView.setVisibility(View.VISIBLE);
      }
    } else {
      if (noticeView != null) {
        if (noticeView.getVisibility() == View.VISIBLE) {
          noticeView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Opens the device list with code 100; the result re-pairs the first record.
   */
  public void changeDevice() {
    startActivityForResult(
        new Intent(mContext, DeviceListActivity.class).putExtra("targetClass", CourseFragment.class),
        100);
  }

  private void changeMode() {
    mBluetoothService.changeMode();
  }

  public String mBatchId;

  @Override public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.group_data_tv_start_or_pause:
        // Start/pause and stop only show a toast while the record list is empty.
        if (ClassRecordUtil.getInstance().getClassRecords().isEmpty()) {
          toast("请稍等,正在加载学员信息");
          return;
        }
        // isStart begins true because building the tiles already sent state 1, so the first tap
        // sends 2.
        if (!isStart) {
          changeBlueToothState(1);
        } else {
          changeBlueToothState(2);
        }
        isStart = !isStart;
        break;
      case R.id.group_data_tv_stop:
        stopClass();
        break;
    }
  }

  /**
   * Tracks the last state sent from here: true after 1, false after 2.
   */
  private boolean isStart = true;

  private void stopClass() {
    // This empty check keeps deleteCharAt below from running on an empty builder.
    if (ClassRecordUtil.getInstance().getClassRecords().isEmpty()) {
      toast("请稍等,正在加载学员信息");
      return;
    }
    StringBuilder builder = new StringBuilder();
    // Joins every record id with commas; ids 7 and 9 give "7,9" once the trailing comma is
    // removed.
    for (ClassRecord classRecord : ClassRecordUtil.getInstance().getClassRecords()) {
      builder.append(classRecord.getRecordId()).append(",");
    }
    builder.deleteCharAt(builder.length() - 1);
    mPresenter.endClass(builder.toString());
  }

  private int REQUEST_CODE_BLUETOOTH_ON = 101;

  private ErrorPromptDialog mErrorPromptDialog;
  TextView noticeMessageView;

  private BluetoothService mBluetoothService;
  private ScreenShotService mScreenShotService;

  private BroadcastReceiver mNetworkConnectChangedReceiver;
  /**
   * Last value from NetUtils, 0 until the first broadcast; showMiss shows the network notice only
   * for -1.
   */
  private int netStatus;

  private void bindNetworkReceiver() {
    mNetworkConnectChangedReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        netStatus = NetUtils.getNetWorkState(context);
      }
    };
    IntentFilter filter = new IntentFilter();
    // Listens for the connectivity change broadcast, named by its action string.
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(mNetworkConnectChangedReceiver, filter);
  }

  private void unbindNetworkReceiver() {
    if (mNetworkConnectChangedReceiver != null) {
      unregisterReceiver(mNetworkConnectChangedReceiver);
    }
  }

  private ServiceConnection mScreenServiceConnection = new ServiceConnection() {
    @Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      mScreenShotService = ((ScreenShotService.LocalBinder) iBinder).getService();
      mScreenShotService.addCallBack(mOnShotCallBack);
    }

    @Override public void onServiceDisconnected(ComponentName componentName) {
      mScreenShotService = null;
    }
  };

  /**
   * Each screenshot path is logged and handed to the share helper.
   */
  private ScreenShotService.OnShotCallBack mOnShotCallBack = new ScreenShotService.OnShotCallBack() {
    @Override public void onCallBack(String filePath) {
      LogUtils.i(filePath);
      Utils.showShare(mContext, null, filePath);
    }
  };

  ViewGroup noticeView;

  private void initTimer() {

  }

  /**
   * Set once the chart page has finished loading.
   */
  private boolean isFinish;

  /**
   * Start of the first record in milliseconds, the base for total class time.
   */
  private long startTime;
}
