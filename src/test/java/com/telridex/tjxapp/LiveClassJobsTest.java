/*
 * Drives the app's live-class screens end to end under Robolectric. Each test seeds running class
 * records into the in-process BackendServer and opens GroupDataActivity or DetectionActivity. It
 * hands the platform's service starts to a controlled BluetoothService, then plays band
 * advertisements, GATT connections and heart-rate notifications through the Bluetooth shadows.
 * Assertions read the screens' text views and drawables and the rows the backend stored. The
 * helpers share server, coach, service and created, and the static mode and class-record singleton
 * are reset in setUp. Order matters: a screen is opened and starts() delivers its service start
 * before scan(), and beat() needs a band that scan() connected.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telridex.tjxapp.activity.DetectionActivity;
import com.telridex.tjxapp.activity.DeviceListActivity;
import com.telridex.tjxapp.activity.GroupDataActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.receiver.NetworkConnectChangedReceiver;
import com.telridex.tjxapp.service.BluetoothService;
import com.telridex.tjxapp.service.ScreenShotService;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.BlueToothUtils;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static backend.Store.is;
import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live class (J28-J32): the bands are played by Robolectric's Bluetooth shadows, a hub's
 * readings are put into the backend replacement, as the hub's uplink would report them.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassJobsTest {

    /**
     * Standard Bluetooth SIG UUIDs: the Battery service, its Battery Level characteristic, and the
     * Client Characteristic Configuration descriptor a client writes to turn notifications on.
     * band() gives the rate characteristic this descriptor, so enabling notifications has one to
     * write.
     */
    private static final UUID BATTERY = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb"),
            LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"),
            CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Started anew in each setUp; the db helpers below take its lock before touching server.db.
     */
    private BackendServer server;
    /**
     * Owner of the students and class records the tests create; records("moniter") also filters on
     * this coach's id.
     */
    private User coach;
    /**
     * Built but not created in setUpService; starts() creates it on the first start intent
     * addressed to BluetoothService.
     */
    private ServiceController<BluetoothService> service;
    /**
     * True once the controller has been created, so tearDown destroys it only then; the hub
     * restart test destroys the service itself and resets this by hand.
     */
    private boolean created;

    @Before
    public void setUp() throws Exception {
        server = start();
        coach = coach();
        // ClassRecordUtil is a process-wide singleton; without a fresh list, records from an
        // earlier test would stay and getClassRecords().get(0) would find them.
        ClassRecordUtil.getInstance().setClassRecords(new Vector<>());
        mode(1);
        setUpService();
    }

    private void setUpService() {
        // the platform's part: binding reaches the app's services, made here and created when started
        service = Robolectric.buildService(BluetoothService.class);
        // A new controller is not yet created; starts() sets this when it creates it.
        created = false;
        // Binding to BluetoothService yields the binder of the same controller instance the test
        // later creates and starts, so the screens and the test work on one service object.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), BluetoothService.class),
                new ComponentName(app(), BluetoothService.class), service.get().onBind(null));
        // ScreenShotService is created at once and only its binder is offered; starts() skips its
        // start intents.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), ScreenShotService.class),
                new ComponentName(app(), ScreenShotService.class), Robolectric.buildService(ScreenShotService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        // Screens close before the service goes; the service is destroyed only if a start created
        // it, since destroy() would otherwise run onDestroy on a service whose onCreate never ran.
        closeScreens();
        if (created) service.destroy();
    }

    /** The mode SelectedModeActivity leaves (1 bands, 2 hub). */
    private static void mode(int mode) {
        // Both the static and the saved preference are set; the hub restart test wipes the static
        // and expects the saved 2 to bring hub mode back.
        Constants.currentMode = mode;
        // commit() writes synchronously, so the preference holds the mode before any screen opens.
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putInt("currentMode", mode).commit();
    }

    /** A running class of the coach, as class/start leaves it: one new student (age 30) a band serial. */
    private String runningClass(String... serials) {
        // The lock keeps these writes from interleaving with other holders of the server's
        // monitor. newId() gives the batch id all this class's records share; with no serials the
        // class has no records.
        synchronized (server) {
            String batchId = server.db.newId();
            for (String serial : serials) student(batchId, serial);
            return batchId;
        }
    }

    private JsonObject student(String batchId, String serial) {
        // The name is the prefix plus the serial as given, so runningClass("0012") names the
        // student 学员0012 as j28 reads it; age 30 fixes the maximum rate at 220 - 30 = 190 used in
        // the tests' zone arithmetic.
        JsonObject st = server.db.add("student", "studentId", json("{coachId:'%s', realName:'学员%s', age:30, sex:'M', headName:'学', headColor:'#4A90E2'}",
                coach.getUserId(), serial));
        // With a null batch id only the student is made, in no class yet, as the newcomers in j30
        // and the hub test need.
        if (batchId != null) {
            // Status '1' is what a running record carries here; the end tests expect '2'
            // afterwards, and one test removes startDate to check the screen copes without it.
            server.db.add("classRecord", "recordId", json("{coachId:'%s', batchId:'%s', studentId:'%s', serialNumber:'%s', startDate:'%s', beginDate:'%s', status:'1', lineColor:'#FF6B6B'}",
                    coach.getUserId(), batchId, s(st, "studentId"), serial, backend.Store.now(), backend.Store.now()));
        }
        return st;
    }

    private static JsonObject json(String format, Object... args) {
        // Gson's JsonParser reads leniently, accepting these templates' unquoted keys and
        // single-quoted values; arguments are pasted in unescaped, so none may contain a single
        // quote.
        return new JsonParser().parse(String.format(format, args)).getAsJsonObject();
    }

    /** Opens the live screen of the class, as J25/J33 start it, and plays the platform starting BluetoothService. */
    private GroupDataActivity groupData(String batchId) throws Exception {
        GroupDataActivity screen = open(GroupDataActivity.class, new Intent().putExtra("batchId", batchId));
        // The start may be queued after the screen has opened, hence the wait; otherwise starts()
        // could find the queue empty and the service would never be created.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        starts();
        return screen;
    }

    /** Hands the app's service starts to BluetoothService, created on the first. */
    private void starts() {
        // Drains every queued service start; getNextStartedService removes each intent, so none is
        // handled twice.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            // Starts of ScreenShotService or any other component are dropped here.
            if (!BluetoothService.class.getName().equals(i.getComponent().getClassName())) continue;
            // create() runs once per controller; later starts, such as the pause and resume clicks
            // in j28, only deliver onStartCommand.
            if (!created) service.create();
            created = true;
            service.get().onStartCommand(i, 0, 1);
        }
    }

    /** A heart-rate band named "X-<serial>": heart-rate service (notifies 0x2A37), battery level 0x2A19. */
    private static BluetoothDevice band(String serial, int battery) {
        // The address encodes the serial's length and its value mod 256 in hex: "0012" gives
        // 00:11:22:33:04:0C and "13" gives 00:11:22:33:02:0D, so "0012" and "12" still get
        // different addresses.
        BluetoothDevice band = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:%02X:%02X", serial.length(), Integer.parseInt(serial) % 256));
        shadowOf(band).setName("X-" + serial);
        // Runs each time the app connects GATT to this band, so every new BluetoothGatt gets its
        // own fresh services with the given battery level.
        shadowOf(band).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService heart = new BluetoothGattService(BluetoothService.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic rate = new BluetoothGattCharacteristic(BluetoothService.UUID_NOTIFICATION,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            rate.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            heart.addCharacteristic(rate);
            BluetoothGattService power = new BluetoothGattService(BATTERY, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(LEVEL,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            // Stored as one unsigned byte at offset 0, so battery must lie in 0 to 255.
            level.setValue(battery, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            power.addCharacteristic(level);
            shadowOf(gatt).addDiscoverableService(heart);
            shadowOf(gatt).addDiscoverableService(power);
            // Lets the app's setCharacteristicNotification on the rate characteristic succeed
            // under the shadow.
            shadowOf(gatt).allowCharacteristicNotification(rate);
        });
        return band;
    }

    /** The bands advertise to the running LE scans, and connect when asked. */
    private static void scan(BluetoothDevice... bands) {
        for (BluetoothDevice band : bands) {
            // Walks a copy of the registered LE scan callbacks, so a callback that stops or
            // restarts its scan while handling the band does not alter the list being iterated;
            // RSSI -50 and an empty scan record carry no advertisement data.
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                scan.onLeScan(band, -50, new byte[0]);
            }
            // Reports a successful connection to the GATT callbacks the app opened on this band; a
            // band the app has not connected to has none to notify.
            shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }
    }

    /** The band notifies a heart rate; a second passes (the service takes one reading a second of the real clock). */
    private static void beat(BluetoothDevice band, int rate) throws InterruptedException {
        List<BluetoothGatt> gatts = shadowOf(band).getBluetoothGatts();
        // The latest GATT is taken because a band reconnected after a drop or a mode switch gets a
        // new one; calling before any connection fails on the empty list.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattCharacteristic c = gatt.getService(BluetoothService.UUID_SERVICE).getCharacteristic(BluetoothService.UUID_NOTIFICATION);
        // A flags byte of 0, then the rate in one byte; Java bytes are signed, so 150 is stored as
        // -106, and the tiles showing 150 and 170 rely on it being read unsigned.
        c.setValue(new byte[]{0, (byte) rate});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        // Idling the main looper runs the screens' posted updates, and the real sleep lets the
        // service's wall-clock sampling take this reading before the next beat replaces it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static String text(Activity in, int id) {
        // Searches the whole window, so summary fields outside the grid are found too.
        return text(in.getWindow().getDecorView(), id);
    }

    private static View tile(Activity screen, int i) {
        // Tiles are the grid's children in class-record order, with the add tile last.
        return ((ViewGroup) screen.findViewById(R.id.group_data_gridlayout)).getChildAt(i);
    }

    /** The battery icon of a tile. */
    private static int battery(View tile) {
        // The left compound drawable shows the battery; the shadow gives the resource it was made
        // from, e.g. battery5 for 100 and battery3 for 45 in j28.
        return shadowOf(((TextView) tile.findViewById(R.id.group_data_tv_battery)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** The class's records, or the coach's rows of a kind ("moniter"; the backend outlives each test). */
    private List<JsonObject> records(String batchId) {
        synchronized (server) {
            // An all-digit argument is taken as a batch id and matched on classRecord rows;
            // anything else is a collection name filtered on this coach's id, as with
            // records("moniter").
            return batchId.matches("\\d+") ? server.db.find("classRecord", c -> is(c, "batchId", batchId)) : server.db.find(batchId, c -> is(c, "coachId", coach.getUserId()));
        }
    }

    private double calories(String recordId) {
        synchronized (server) {
            // Sums the calorie field of every stored heart sample of one record; with no samples
            // the sum is 0.0.
            return server.db.find("heartSample", x -> is(x, "recordId", recordId)).stream().mapToDouble(x -> x.get("calorie").getAsDouble()).sum();
        }
    }

    @Test
    public void j28_watchTheWholeGroupLiveThenEndTheClass() throws Exception {
        // Band 0012 is named X-0012, which BlueToothUtils reads as 12, so its record is matched
        // despite the leading zeros.
        String batchId = runningClass("0012", "13");
        GroupDataActivity screen = groupData(batchId);
        // The live screen registers the network-change receiver, and the service runs in the
        // foreground with a small icon set.
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof NetworkConnectChangedReceiver));
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().getSmallIcon() != null);
        BluetoothDevice a = band("0012", 100), b = band("13", 45);
        scan(a, b);
        beat(a, 150);
        beat(b, 120);
        // Tiles refresh from the main looper, so the first value is awaited rather than read at
        // once.
        waitFor(() -> "150".equals(text(tile(screen, 0), R.id.group_data_tv_heart_rate)));
        // 150 of 220-30 is 79 %: Z3; 120 is 63 %: Z2. Battery 100 % is battery5, 45 % battery3.
        assertEquals("Z3", text(tile(screen, 0), R.id.group_data_tv_zone));
        assertEquals("学员0012", text(tile(screen, 0), R.id.group_data_tv_name));
        assertEquals("120 Z2", text(tile(screen, 1), R.id.group_data_tv_heart_rate) + " " + text(tile(screen, 1), R.id.group_data_tv_zone));
        assertEquals(R.drawable.battery5, battery(tile(screen, 0)));
        assertEquals(R.drawable.battery3, battery(tile(screen, 1)));
        // Summary: the average of 150 and 120 is 135, which is 135 / 190 = 71 % and so Z3; minimum
        // 120, maximum 150, two people.
        assertEquals("135 Z3 120 150 2", text(screen, R.id.group_data_tv_avg_heart_rate) + " " + text(screen, R.id.group_data_tv_zone) + " "
                + text(screen, R.id.tv_min_heart_rate) + " " + text(screen, R.id.tv_max_heart_rate) + " " + text(screen, R.id.tv_people_count));

        // every 10 s the readings go to data/upHeart, whose answer gives the calories
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The first held record is band 0012's; a positive calorie shows the upload's answer has
        // come back.
        ClassRecord first = ClassRecordUtil.getInstance().getClassRecords().get(0);
        waitFor(() -> first.getHeartData().getCalorie() > 0);
        // The app's calorie total must equal the sum the backend stored for that record's samples.
        assertEquals(calories(first.getRecordId()), first.getHeartData().getCalorie(), 0.001);

        // pause: the service drops every record's readings until resumed
        screen.findViewById(R.id.group_data_tv_start_or_pause).performClick();
        // The pause click reaches the service as a start intent, which must be delivered before
        // the next beat.
        starts();
        beat(a, 170);
        // The reading taken while paused is dropped, so the tile still shows 150.
        assertEquals("150", text(tile(screen, 0), R.id.group_data_tv_heart_rate));
        screen.findViewById(R.id.group_data_tv_start_or_pause).performClick();
        starts();
        beat(a, 170);
        assertEquals("170", text(tile(screen, 0), R.id.group_data_tv_heart_rate));

        screen.findViewById(R.id.group_data_tv_stop).performClick();
        started(MainActivity.class);
        // the main screen is singleTask: going home closes the live screen above it
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().getActivityInfo(new ComponentName(app(), MainActivity.class), 0).launchMode);
        // Stopping the class stops BluetoothService and empties the held records.
        assertEquals(BluetoothService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(ClassRecordUtil.getInstance().getClassRecords().isEmpty());
        List<JsonObject> ended = records(batchId);
        // Both records end with status 2; the second one's heart data counts one Z2 reading, its
        // single beat of 120.
        assertEquals("2 2", s(ended.get(0), "status") + " " + s(ended.get(1), "status"));
        assertEquals(150, ended.get(0).getAsJsonObject("heartData").get("maxRate").getAsInt());
        assertEquals(1, ended.get(1).getAsJsonObject("heartData").get("Z2").getAsInt());
    }

    @Test
    public void j29_watchOneStudentThenEndOnlyTheirClass() throws Exception {
        String batchId = runningClass("21", "22");
        GroupDataActivity group = groupData(batchId);
        BluetoothDevice a = band("21", 90);
        scan(a, band("22", 100));
        // With 152 below, the readings 171, 133 and 152 give minimum 133, maximum 171 and average
        // 456 / 3 = 152.
        beat(a, 171);
        beat(a, 133);
        // the line view's list opens the detail for a result, as the grid's tiles do
        group.findViewById(R.id.btn_more).performClick();
        RecyclerView list = group.findViewById(R.id.group_data_recyclerview);
        // A RecyclerView creates its row views only once measured and laid out; without these
        // calls getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(group).getNextStartedActivityForResult();
        // Request code 1 and position 0: the detail opens for student 21's record.
        assertEquals(DetectionActivity.class.getName() + " 1 0", opened.intent.getComponent().getClassName() + " " + opened.requestCode
                + " " + opened.intent.getIntExtra("position", -1));
        // The detail opens from the same intent the group screen made, and its BluetoothService
        // start is delivered next.
        DetectionActivity detail = open(DetectionActivity.class, opened.intent);
        starts();
        // Battery 90 maps to battery5 before any new beat.
        assertEquals(R.drawable.battery5, shadowOf(((ImageView) detail.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
        beat(a, 152);
        // max heart rate 190: 152 is 80 %; 171, 133 and 152 average 152
        assertEquals("152 80 152 133 171 90%", text(detail, R.id.tv_heartrate) + " " + text(detail, R.id.tv_percent) + " "
                + text(detail, R.id.detection_tv_avg) + " " + text(detail, R.id.detection_tv_min) + " "
                + text(detail, R.id.detection_tv_max) + " " + text(detail, R.id.tv_battery));
        assertEquals("设备编号：21", text(detail, R.id.detection_tv_device));
        assertEquals(R.drawable.battery5, shadowOf(((ImageView) detail.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
        // Ten seconds of looper time trigger an upload; the detail's calorie text is the stored
        // sum rounded with Math.round.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        ClassRecord record = ClassRecordUtil.getInstance().getClassRecords().get(0);
        waitFor(() -> record.getHeartData().getCalorie() > 0);
        // One more second lets the detail refresh its calorie text from the updated record.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.valueOf(Math.round(calories(record.getRecordId()))), text(detail, R.id.detection_tv_calorie));

        detail.findViewById(R.id.detection_tv_stop).performClick();
        // Stopping the student finishes the detail with a result, which is then handed to the
        // group screen by hand.
        waitFor(detail::isFinishing);
        shadowOf(group).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Student 21 has left the grid: 22 comes first, and the two children are its tile and the
        // add tile.
        assertEquals("学员22", text(tile(group, 0), R.id.group_data_tv_name));
        assertEquals(2, ((ViewGroup) group.findViewById(R.id.group_data_gridlayout)).getChildCount());
        List<JsonObject> rows = records(batchId);
        // Only the first record ended (2); student 22's stays running (1).
        assertEquals("2 1", s(rows.get(0), "status") + " " + s(rows.get(1), "status"));
        assertEquals(152, rows.get(0).getAsJsonObject("heartData").get("avg").getAsInt());
    }

    @Test
    public void theLiveScreenOpensAgainOnARecordWithoutAStartDate() throws Exception {
        String batchId = runningClass("61");
        synchronized (server) {
            // Strips startDate from the stored row so the screen loads a record without one.
            records(batchId).get(0).remove("startDate");
        }
        groupData(batchId);
        // The first open leaves the records held in ClassRecordUtil; the second open works from
        // those.
        closeScreens();
        // the records are held now, and the class counts from when they were loaded
        GroupDataActivity again = groupData(batchId);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The elapsed time restarts from zero; the message shows the actual text when the check
        // fails.
        assertTrue(text(again, R.id.tv_time), text(again, R.id.tv_time).startsWith("00:00:"));
    }

    @Test
    public void leavingTheLiveScreensBeforeTheirAnswersCrashesNothing() throws Exception {
        String batchId = runningClass("71");
        // the detail screen brought back with no records held (the app restarted) is left before they load:
        // nothing was bound, and the platform refuses to unbind a connection that never was
        shadowOf(app()).setUnbindServiceShouldThrowIllegalArgument(true);
        open(DetectionActivity.class, new Intent().putExtra("position", 0));
        closeScreens();
        // Unbinding behaves normally again for the screens that follow.
        shadowOf(app()).setUnbindServiceShouldThrowIllegalArgument(false);

        // with the hub, the screen is left while the hub takes in an added student's band
        mode(2);
        GroupDataActivity group = groupData(batchId);
        // In hub mode, opening the screen registers one monitor row for the coach.
        waitFor(() -> records("moniter").size() == 1);
        JsonObject newcomer;
        synchronized (server) {
            newcomer = student(null, "72");
        }
        // The grid's click opens the student picker; its result, a student id and serial, is
        // delivered at once without running the picker screens.
        group.findViewById(R.id.group_data_gridlayout).performClick();
        shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("studentId", s(newcomer, "studentId")).putExtra("serialNumber", "72"));
        // The monitor's device list now holds the added band.
        waitFor(() -> records("moniter").get(0).get("devices").toString().contains("72"));
        closeScreens();
        // A second of looper time after the screen is gone lets pending work run; the added
        // student's record is still written, giving two.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, records(batchId).size());
    }

    /** DeviceListActivity as the user works it: the band shows in its scan, is tapped, then 确定; returns its result. */
    private static Intent pick(Intent intent, BluetoothDevice... bands) throws Exception {
        // Feature, location permission and an enabled adapter are set so the device list can start
        // its LE scan.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity list = open(DeviceListActivity.class, intent);
        // The activity itself is the scan callback; scan() must wait until it is registered or the
        // bands reach no one.
        waitFor(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(list));
        scan(bands);
        // A second and a half of looper time lets the list show the scanned bands.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        RecyclerView rows = list.findViewById(R.id.device_list_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // The first row is tapped, so the band wanted must be listed first.
        rows.getChildAt(0).performClick();
        tap(list, "确定");
        return shadowOf(list).getResultIntent();
    }

    /** The dropped-band notice, then the dialog's right button, which must read this. */
    private static void dropped(Activity screen, String notice, String right) {
        // A second of looper time lets the dropped-band notice appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The notice's first child holds its message.
        TextView message = (TextView) ((ViewGroup) screen.findViewById(R.id.notice)).getChildAt(0);
        assertEquals(notice, message.getText().toString());
        screen.findViewById(R.id.notice).performClick();
        // The latest dialog is the one the notice click opened.
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.error_prompt_right);
        assertEquals(right, button.getText().toString());
        button.performClick();
    }

    @Test
    public void j30_addAStudentToTheRunningClass() throws Exception {
        String batchId = runningClass("31");
        JsonObject newcomer;
        synchronized (server) {
            // A second student of the coach, in no class yet.
            newcomer = student(null, "32");
        }
        GroupDataActivity group = groupData(batchId);
        scan(band("31", 80));
        ViewGroup grid = group.findViewById(R.id.group_data_gridlayout);
        // the add tile (last) takes no click itself: a tap on it reaches the grid, which holds its listener
        assertEquals("＋ 添加学员", ((TextView) grid.getChildAt(grid.getChildCount() - 1)).getText().toString());
        grid.performClick();
        ShadowActivity.IntentForResult select = shadowOf(group).getNextStartedActivityForResult();
        // Request code 200; the students extra lists those already in class, here 学员31.
        assertEquals(SelectStudentActivity.class.getName() + " 200", select.intent.getComponent().getClassName() + " " + select.requestCode);
        assertEquals("学员31", ((Student) select.intent.getParcelableArrayListExtra("students").get(0)).getRealName());
        // the picker offers only the student not yet in class
        RecyclerView offered = open(SelectStudentActivity.class, select.intent).findViewById(R.id.select_student_recyclerview);
        waitFor(() -> offered.getAdapter().getItemCount() > 0);
        // Of the coach's two students only the newcomer is offered.
        assertEquals(1, offered.getAdapter().getItemCount());
        // the chosen student goes on to the band list (SelectStudentActivity hands its result back unchanged)
        BluetoothDevice band = band("32", 60);
        // The chosen student's id rides the intent to the band list, whose result the group screen
        // receives as the picker's.
        Intent chosen = pick(new Intent().putExtra("targetClass", CourseFragment.class).putExtra("studentId", s(newcomer, "studentId")), band);
        shadowOf(group).receiveResult(select.intent, Activity.RESULT_OK, chosen);
        // Three children: two tiles and the add tile.
        waitFor(() -> grid.getChildCount() == 3);
        // The new band connects only when scanned after it was added.
        scan(band);
        beat(band, 140);
        assertEquals("学员32 140", text(tile(group, 1), R.id.group_data_tv_name) + " " + text(tile(group, 1), R.id.group_data_tv_heart_rate));
        List<JsonObject> rows = records(batchId);
        // The added record comes second, with serial 32 and status 1.
        assertEquals("32 1", s(rows.get(1), "serialNumber") + " " + s(rows.get(1), "status"));
    }

    @Test
    public void j31_replaceABandThatDroppedOut() throws Exception {
        String batchId = runningClass("41");
        GroupDataActivity group = groupData(batchId);
        BluetoothDevice old = band("41", 50);
        scan(old);
        // Band 41 disconnects, which raises the dropped notice.
        shadowOf(old).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        dropped(group, "学员41已经掉线,请检查设备是否完好", "更换设备");
        // The right button opened the device list with request code 100.
        ShadowActivity.IntentForResult change = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName() + " 100", change.intent.getComponent().getClassName() + " " + change.requestCode);
        BluetoothDevice band = band("42", 100);
        // Band 42 is picked and handed back as the replacement.
        shadowOf(group).receiveResult(change.intent, Activity.RESULT_OK, pick(change.intent, band));
        shadowOf(band).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        beat(band, 125);
        assertEquals("125", text(tile(group, 0), R.id.group_data_tv_heart_rate));
        // A reading from the new band hides the notice.
        assertEquals(View.GONE, group.findViewById(R.id.notice).getVisibility());
        // The new serial reaches the stored record later, hence the wait.
        waitFor(() -> "42".equals(s(records(batchId).get(0), "serialNumber")));
    }

    @Test
    public void j32_switchFromBandsToTheHubDuringClass() throws Exception {
        // The bands are named X-51 and X-52 while the first record's serial is 0051; the
        // leading-zero rule matches them.
        BluetoothDevice a = band("51", 90), b = band("52", 90);
        String batchId = runningClass("0051", "52");
        GroupDataActivity group = groupData(batchId);
        scan(a, b);
        shadowOf(a).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // This right button switches to the hub, and the mode is saved as 2.
        dropped(group, "学员0051已经掉线,请检查设备是否完好", "hub模式");
        assertEquals(2, SharedPreferencesUtil.getInstance().getSharedPreferences().getInt("currentMode", 0));
        waitFor(() -> records("moniter").size() == 1);
        // The monitor lists the records' serials as stored, leading zeros kept.
        assertEquals("[\"0051\",\"52\"]", records("moniter").get(0).get("devices").toString());
        // the hub reports band 51 at 160 and band 52 at 110
        hub("51", 160, 70);
        hub("52", 110, 30);
        // Hub device 51 lands on record 0051's tile, the first.
        waitFor(() -> "160".equals(text(tile(group, 0), R.id.group_data_tv_heart_rate)) && "110".equals(text(tile(group, 1), R.id.group_data_tv_heart_rate)));
        // Battery 70 maps to battery4.
        assertEquals(R.drawable.battery4, battery(tile(group, 0)));
        // The average is (160 + 110) / 2 = 135.
        waitFor(() -> "135".equals(text(group, R.id.group_data_tv_avg_heart_rate)));

        // after a restart during class the saved mode still holds: the hub again
        closeScreens();
        // Destroying the service releases the monitor, so its row disappears.
        service.destroy();
        created = false;
        waitFor(() -> records("moniter").isEmpty());
        // The static mode and the held records are wiped, leaving only the saved preference to
        // carry the mode.
        Constants.currentMode = 0;
        ClassRecordUtil.getInstance().setClassRecords(new Vector<>());
        // A new controller and new bindings, as a restarted process would have.
        setUpService();
        GroupDataActivity again = groupData(batchId);
        waitFor(() -> records("moniter").size() == 1);
        // The mode is restored from preferences.
        assertEquals(2, Constants.currentMode);
        // ending the class ends the hub's monitor
        again.findViewById(R.id.group_data_tv_stop).performClick();
        // Stop empties the held records; destroying the service then ends the monitor.
        waitFor(() -> ClassRecordUtil.getInstance().getClassRecords().isEmpty());
        service.destroy();
        created = false;
        waitFor(() -> records("moniter").isEmpty());
    }

    @Test
    public void j32_toTheHubAndAtOnceBackToTheBands() throws Exception {
        BluetoothDevice a = band("61", 90), b = band("62", 90);
        GroupDataActivity group = groupData(runningClass("61", "62"));
        scan(a, b);
        shadowOf(a).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        dropped(group, "学员61已经掉线,请检查设备是否完好", "hub模式");
        // back before the hub's registration has answered
        group.findViewById(R.id.notice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.error_prompt_right).performClick();
        // A second press on the notice's right button returns to bands before the hub registration
        // answered.
        assertEquals(1, Constants.currentMode);
        // Scanning again lets the app reconnect the bands.
        scan(a, b);
        assertEquals("band 62 is connected anew", 2, shadowOf(b).getBluetoothGatts().size());
        beat(b, 120);
        // Readings from band 62 show on its tile again.
        assertEquals("120", text(tile(group, 1), R.id.group_data_tv_heart_rate));
    }

    @Test
    public void j32_aLostHubMonitorIsOpenedAgainAndPolledOnce() throws Exception {
        mode(2);
        GroupDataActivity group = groupData(runningClass("71"));
        waitFor(() -> records("moniter").size() == 1);
        synchronized (server) {
            // Deletes the monitor row while the app still polls it.
            server.db.remove("moniter", s(records("moniter").get(0), "moniterId"));
        }
        hub("71", 150, 80);
        // The reading still arrives, so a monitor was registered again.
        waitFor(() -> "150".equals(text(tile(group, 0), R.id.group_data_tv_heart_rate)));
        // One more second gives any extra poller time to start before the count.
        Thread.sleep(1000);
        // Counts live threads whose class name ends in BluetoothService$DataThread; exactly one
        // must exist.
        assertEquals("one thread polls the hub", 1, Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("BluetoothService$DataThread")).count());
    }

    @Test
    public void j30_aDeviceNamedWithATrailingHyphenIsNoBand() throws Exception {
        // A device named X- has nothing after the hyphen to serve as a serial.
        BluetoothDevice odd = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99"), band = band("81", 80);
        shadowOf(odd).setName("X-");
        GroupDataActivity group = groupData(runningClass("81"));
        scan(odd, band);
        beat(band, 130);
        // The band still connects and reports although the odd device was scanned first.
        assertEquals("130", text(tile(group, 0), R.id.group_data_tv_heart_rate));
        // Only band 81 is listed, so the first row yields serial 81.
        assertEquals("81", pick(new Intent().putExtra("targetClass", CourseFragment.class), odd, band).getStringExtra("serialNumber"));
    }

    /** A reading as the hub's uplink reports it. */
    private void hub(String deviceId, int rate, int battery) {
        synchronized (server) {
            // Adds one hubData row stamped with the current time; deviceId is the band's serial
            // without leading zeros, as in j32.
            server.db.add("hubData", "dataId", json("{deviceId:'%s', heartRate:%d, battery:%d, time:'%s'}", deviceId, rate, battery, backend.Store.now()));
        }
    }

    @Test
    public void theRulesTheLiveDataRestsOn() {
        // zones: above 50/60/70/80/90 % of 220 - age; a rate on a bound is the lower zone
        String[] zones = new String[7];
        // At age 30 the maximum is 190: 95 is exactly 50 % and so Z0, 96 is 50.5 % Z1, 115 is 60.5
        // % Z2, 134 is 70.5 % Z3, 153 is 80.5 % Z4, 172 is 90.5 % Z5, and 190 is 100 % and stays
        // Z5.
        int[] rates = {95, 96, 115, 134, 153, 172, 190};
        for (int i = 0; i < rates.length; i++) zones[i] = AppUtils.getZoneFromHeartRate(rates[i], 30);
        assertEquals("Z0 Z1 Z2 Z3 Z4 Z5 Z5", String.join(" ", zones));
        // 152 / 190 is exactly 80 %.
        assertEquals(80, AppUtils.getPersent(152, 30));
        // band names give their serials without leading zeros; others none
        assertEquals("12 42  ", BlueToothUtils.getBlueToothName("X-0012") + " " + BlueToothUtils.getBlueToothName("HW- 0042") + " "
                + BlueToothUtils.getBlueToothName("Phone") + " " + BlueToothUtils.getBlueToothName("X-ab"));
        // a scan record's blocks: the last whole one holds battery (5th byte) and heart rate (7th)
        byte[] record = {2, 1, 6, 7, (byte) 0xFF, 0, 0, 0, 0x55, 0, (byte) 0x96, 0};
        assertEquals("FF000000550096 85 150", BlueToothUtils.getCoreData(record) + " " + BlueToothUtils.getBattery(record) + " "
                + BlueToothUtils.getHeartRate(new byte[]{2, 1, 6, 9, (byte) 0xFF, 0, 0, 0, 0x55, 0, (byte) 0x96, 0, 0, 0}));
        // the class's records are found by the band's number, whatever its leading zeros
        ClassRecord r = new ClassRecord();
        // The record goes into the singleton list that setUp empties before each test.
        r.setRecordId("1");
        r.setSerialNumber("0012");
        ClassRecordUtil.getInstance().getClassRecords().add(r);
        // Looking up the number 12 finds serial 0012; 13 finds nothing and returns null.
        assertEquals(r, ClassRecordUtil.getInstance().getClassRecord(12));
        assertNull(ClassRecordUtil.getInstance().getClassRecord(13));
        assertTrue(ClassRecordUtil.getInstance().existSerialNumber("0012"));
    }
}
