/*
 * Walks the coach's course-slot screens under Robolectric against a local backend: today's list, a
 * slot's bookings, signing in with or without a band, starting or continuing a class, an ended
 * slot's reports, and the quick heart-rate test. Students and bookings are seeded straight into
 * the server's store. Screens are opened from the Intents the app starts, and results are checked
 * on started Intents, toasts, the static sign map and the server's rows. class/start and
 * class/restart are also called directly through the app's ClassService, both to seed running
 * classes and to check the server's answers. setUp must run first: it resets the backend, signs
 * in, and empties the static sign and class-record holders the tests read.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telridex.tjxapp.activity.AppointmentDetailsActivity;
import com.telridex.tjxapp.activity.BindDeviceActivity;
import com.telridex.tjxapp.activity.CourseDetailsActivity;
import com.telridex.tjxapp.activity.CourseEndDetailsActivity;
import com.telridex.tjxapp.activity.CourseTodayActivity;
import com.telridex.tjxapp.activity.DeviceListActivity;
import com.telridex.tjxapp.activity.GroupDataActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.MovementReportActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.activity.SelectedModeActivity;
import com.telridex.tjxapp.activity.SignActivity;
import com.telridex.tjxapp.activity.TransferCourseActivity;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.Constants;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.network.service.ClassService;
import com.telridex.tjxapp.utils.ClassRecordUtil;
import com.telridex.tjxapp.utils.DateUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import rx.Observable;
import rx.plugins.RxJavaHooks;

import static android.os.Looper.getMainLooper;
import static backend.Store.is;
import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The course-slot jobs (J22-J27, J33 of the notes) through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CourseSlotJobsTest {

    /**
     * Date at class load; booking times given without a date are placed on it.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private BackendServer server;
    private String coachId;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        UserUtils.getInstance().clearUser();
        coachId = signIn(account("secret1"), "secret1").getUserId();
        // mSigns and the class-record list are static and outlive a test, so they are emptied
        // before each one.
        CourseDetailsActivity.mSigns.clear();
        ClassRecordUtil.getInstance().getClassRecords().clear();
        // Location permissions are granted up front, so permission checks on them pass.
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void j22_todaysCoursesShowEachSlotAndOpenItsScreen() throws Exception {
        // Three bookings today (07:00 with status 3, two at 09:00) and one in 2000; the two 09:00
        // bookings must form one row named 吴二,郑三, and the 2000 one must not show.
        booking(student("周一"), "07:00", "3");
        booking(student("吴二"), "09:00", "1");
        booking(student("郑三"), "09:00", "0");
        booking(student("冯四"), "2000-01-01 09:00", "1");
        Activity today = today();
        row(today, "吴二,郑三").performClick();
        Intent details = started(CourseDetailsActivity.class);
        // The slot of statuses 1 and 0 is sent with status 0, while the status-3 booking opens the
        // ended-slot screen with 2.
        assertEquals(TODAY + " 09:00:00 " + TODAY + " 10:00:00 0", details.getStringExtra("orderBeginDate") + " "
                + details.getStringExtra("orderEndDate") + " " + details.getIntExtra("status", -1));
        row(today, "周一").performClick();
        assertEquals(2, started(CourseEndDetailsActivity.class).getIntExtra("status", -1));
        assertTrue(text(today).contains("团体") && !text(today).contains("冯四"));
    }

    @Test
    public void j23_aSlotListsItsBookingsWhichCanBeCancelledSignedMovedOrOpened() throws Exception {
        // The sign, transfer and row taps only need to start their screens; those screens are not
        // opened.
        String a = booking(student("吴二"), "09:00", "1");
        booking(student("郑三"), "09:00", "0");
        CourseDetailsActivity slot = slot("吴二,郑三");
        View row = row(slot, "郑三");
        row.findViewById(R.id.course_details_tv_cancel_sign).performClick();
        assertNotNull(started(SignActivity.class).getStringExtra("studentId"));
        row.findViewById(R.id.course_details_tv_transfer_course).performClick();
        started(TransferCourseActivity.class);
        row.performClick();
        started(AppointmentDetailsActivity.class);

        // Confirming the cancel dialog must drop the row and delete the appointment from the
        // server's store.
        row(slot, "吴二").findViewById(R.id.course_details_tv_cancel_course).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(android.R.id.message)).getText().toString().contains("您是否真的要取消预约?"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !text(slot).contains("吴二"));
        assertEquals(null, server.db.get("appointment", a));
    }

    @Test
    public void j24_signInWithoutABandWithAScannedBandOrATypedSerial() throws Exception {
        // Three students signed three ways: 吴二 without a band, 郑三 by a scanned band, 王五 by a typed
        // serial.
        String a = booking(student("吴二"), "09:00", "1"), b = booking(student("郑三"), "09:00", "1");
        String c = booking(student("王五"), "09:00", "1");
        CourseDetailsActivity slot = slot("吴二,郑三,王五");
        // 签到 is the sign button's label before the student signs.
        assertEquals("签到", ((TextView) row(slot, "吴二").findViewById(R.id.course_details_tv_cancel_sign)).getText().toString());
        signWithoutBand(slot, "吴二");

        row(slot, "郑三").findViewById(R.id.course_details_tv_cancel_sign).performClick();
        Activity sign = open(SignActivity.class, started(SignActivity.class));
        press(sign, "绑定设备上课");
        // Bluetooth is enabled and declared as a system feature before DeviceListActivity is
        // created from its Intent.
        BluetoothAdapter bt = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        Activity devices = open(DeviceListActivity.class, started(DeviceListActivity.class));
        // The scan may begin after creation, so the callback is waited for.
        waitFor(() -> !shadowOf(bt).getLeScanCallbacks().isEmpty());
        BluetoothAdapter.LeScanCallback scan = shadowOf(bt).getSingleLeScanCallback();
        // Two HR- bands and a phone advertise; the list must end up showing 34 then 12, without
        // Phone, with HR-0012 shown as 12.
        scan.onLeScan(band("HR-0012"), -70, new byte[0]);
        scan.onLeScan(band("HR-34"), -50, new byte[0]);
        scan.onLeScan(band("Phone"), -40, new byte[0]);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Everything but digits and spaces is removed and runs of spaces are collapsed, so only
        // the serials remain to compare.
        assertEquals("34 12", text(devices).replaceAll("[^0-9 ]", "").trim().replaceAll(" +", " "));
        tap(devices, "确定");
        // Confirming without a selection only shows a toast.
        assertEquals("您尚未选择一个设备", ShadowToast.getTextOfLatestToast());
        row(devices, "12").performClick();
        tap(devices, "确定");
        // The chosen band comes back as a new CourseDetailsActivity Intent, handed to the open
        // slot.
        newIntent(slot, started(CourseDetailsActivity.class));

        row(slot, "王五").findViewById(R.id.course_details_tv_cancel_sign).performClick();
        press(open(SignActivity.class, started(SignActivity.class)), "绑定设备上课");
        devices = open(DeviceListActivity.class, started(DeviceListActivity.class));
        devices.findViewById(R.id.device_list_tv_bind_device).performClick();
        Activity bind = open(BindDeviceActivity.class, started(BindDeviceActivity.class));
        press(bind, "绑定");
        assertEquals("您先输入设备上面的编号", ShadowToast.getTextOfLatestToast());
        enter(bind, R.id.bind_device_et_serial_number, "56");
        press(bind, "绑定");
        // Robolectric does not carry results between activities by itself, so BindDeviceActivity's
        // result is delivered to the device list here.
        shadowOf(devices).receiveResult(shadowOf(devices).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        newIntent(slot, started(CourseDetailsActivity.class));
        // mSigns maps appointment id to serial: - for no band, otherwise the scanned or typed
        // number.
        assertEquals("-", CourseDetailsActivity.mSigns.get(a));
        assertEquals("12", CourseDetailsActivity.mSigns.get(b));
        assertEquals("56", CourseDetailsActivity.mSigns.get(c));
        // A signed student's sign button is disabled.
        assertFalse(row(slot, "王五").findViewById(R.id.course_details_tv_cancel_sign).isEnabled());
    }

    @Test
    public void j25_startAClassForTheSignedStudentsInTheChosenMode() throws Exception {
        String a = booking(student("吴二"), "09:00", "1"), b = booking(student("郑三"), "09:00", "1");
        CourseDetailsActivity slot = slot("吴二,郑三");
        // With nobody signed, 开始上课 only shows a toast.
        tap(slot, "开始上课");
        assertEquals("请先签到学员", ShadowToast.getTextOfLatestToast());
        signWithoutBand(slot, "吴二");
        tap(slot, "开始上课");
        Intent ask = started(SelectedModeActivity.class);
        // Only 吴二 is signed, without a band, so the serial handed to mode selection is -.
        assertEquals("-", ask.getStringExtra("serialNumber"));
        Activity mode = open(SelectedModeActivity.class, ask);
        waitFor(() -> "检测成功,请选择推荐选项".equals(text(mode, R.id.tv_msg)));
        assertEquals(View.VISIBLE, mode.findViewById(R.id.iv_ble).getVisibility());
        // The hub choice sets the static Constants.currentMode to 2; in j33 the ble choice sets 1.
        mode.findViewById(R.id.hub).performClick();
        assertEquals(2, Constants.currentMode);
        // A location fix is given before the mode answer comes back.
        locate();
        shadowOf(slot).receiveResult(ask, 300, shadowOf(mode).getResultIntent());
        // A confirm dialog must show before the class starts; its positive button goes on.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String batchId = started(GroupDataActivity.class).getStringExtra("batchId");
        JsonObject record = server.db.first("classRecord", r -> is(r, "batchId", batchId));
        // Only the signed booking gets a class record, with serial - and status 1; its appointment
        // moves to status 2, while 郑三's stays at 1.
        assertEquals(a + " - 1", s(record, "appointmentId") + " " + s(record, "serialNumber") + " " + s(record, "status"));
        assertEquals("2 1", s(server.db.get("appointment", a), "status") + " " + s(server.db.get("appointment", b), "status"));
    }

    @Test
    public void j26_continueARunningSlotTakesInTheLateArrivals() throws Exception {
        String a = booking(student("吴二"), "09:00", "1"), b = booking(student("郑三"), "09:00", "1");
        // A class already runs for 吴二, and its records are put into the app's holder.
        String batchId = running(a);
        ClassRecordUtil.getInstance().getClassRecords().addAll(records(batchId));
        CourseDetailsActivity slot = slot("吴二,郑三");
        // A running batch turns the slot's button into 继续上课.
        assertEquals("继续上课", text(slot, R.id.course_details_btn));
        signWithoutBand(slot, "郑三");
        tap(slot, "继续上课");
        assertEquals(batchId, started(GroupDataActivity.class).getStringExtra("batchId"));
        // The late arrival gets its own record in the same batch, with serial -.
        JsonObject late = server.db.first("classRecord", r -> is(r, "appointmentId", b));
        // the late arrival's time in class counts from its own start
        assertEquals(DateUtils.strToDate(s(late, "startDate")).getTime(), ClassRecordUtil.getInstance().getClassRecords().get(1).getStartTime());
        assertEquals(batchId + " -", s(late, "batchId") + " " + s(late, "serialNumber"));
        List<String> held = new ArrayList<>();
        for (ClassRecord r : ClassRecordUtil.getInstance().getClassRecords()) held.add(r.getRecordId());
        // The holder ends with the first record, then the late one, in that order.
        assertEquals(Arrays.asList(s(server.db.first("classRecord", r -> is(r, "appointmentId", a)), "recordId"), s(late, "recordId")), held);
    }

    @Test
    public void j27_anEndedSlotOpensEachStudentsReport() throws Exception {
        // Both bookings ended at 07:00, but only 吴二 has a class record: status 2, serial 12, batch
        // id b plus the appointment id.
        String a = booking(student("吴二"), "07:00", "3");
        booking(student("郑三"), "07:00", "3");
        JsonObject record = new JsonObject();
        for (String[] f : new String[][]{{"coachId", coachId}, {"batchId", "b" + a}, {"appointmentId", a}, {"serialNumber", "12"},
                {"studentId", s(server.db.get("appointment", a), "studentId")}, {"beginDate", TODAY + " 07:00:00"}, {"status", "2"}}) {
            record.addProperty(f[0], f[1]);
        }
        server.db.add("classRecord", "recordId", record);
        Activity today = today();
        row(today, "吴二,郑三").performClick();
        Activity end = open(CourseEndDetailsActivity.class, started(CourseEndDetailsActivity.class));
        row(end, "郑三").performClick();
        // A student without a record only gets a toast; 吴二's row opens the report with that
        // record's id and the student.
        assertEquals("该学员暂时没有上课记录", ShadowToast.getTextOfLatestToast());
        row(end, "吴二").performClick();
        Intent report = started(MovementReportActivity.class);
        assertEquals(s(record, "recordId"), report.getStringExtra("recordId"));
        assertNotNull(report.getParcelableExtra("student"));
    }

    @Test
    public void j33_heartRateQuickTestForOneStudent() throws Exception {
        String st = student("吴二");
        launch();
        Activity main = open(MainActivity.class, started(MainActivity.class));
        main.findViewById(R.id.course_tv_herat_quick_test).performClick();
        // Before any location fix, the quick test only shows 请等待定位成功.
        assertEquals("请等待定位成功", ShadowToast.getTextOfLatestToast());
        locate();
        main.findViewById(R.id.course_tv_herat_quick_test).performClick();
        Intent pick = started(SelectStudentActivity.class);
        assertEquals(CourseFragment.class, pick.getSerializableExtra("targetClass"));
        // what SelectStudentActivity answers once a student and a band are picked
        Intent picked = new Intent().putExtra("targetClass", CourseFragment.class).putExtra("studentId", st).putExtra("serialNumber", "12");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent ask = started(SelectedModeActivity.class);
        Activity mode = open(SelectedModeActivity.class, ask);
        mode.findViewById(R.id.ble).performClick();
        assertEquals(1, Constants.currentMode);
        // The mode answer goes back to MainActivity, which starts GroupDataActivity with the new
        // batch.
        shadowOf(main).receiveResult(ask, 300, shadowOf(mode).getResultIntent());
        String batchId = started(GroupDataActivity.class).getStringExtra("batchId");
        JsonObject record = server.db.first("classRecord", r -> is(r, "batchId", batchId));
        // The quick test's record holds the picked student, the band serial 12 and status 1.
        assertEquals(st + " 12 1", s(record, "studentId") + " " + s(record, "serialNumber") + " " + s(record, "status"));
    }

    @Test
    public void whichBookingsMayStart() throws Exception {
        // Seeds a booking at 09:00 with status 1, one with status 0, an ended one at 07:00 with
        // status 3, and an empty appointment row the server answers as 预约不存在.
        String a = booking(student("吴二"), "09:00", "1"), b = booking(student("郑三"), "09:00", "0");
        String done = booking(student("王五"), "07:00", "3");
        String other = s(server.db.add("appointment", "appointmentId", new JsonObject()), "appointmentId");
        assertEquals("400 该预约已经上过课了", start(null, done, false));
        assertEquals("400 预约不存在", start(null, other, false));
        // Without confirm, the start is refused with 502 while another student in the slot is not
        // signed.
        assertTrue(start(null, a, false).startsWith("502 还有1位学员没有签到"));
        String batchId = running(a);
        // With a class running, a second start is refused with 400 even with confirm.
        assertTrue(start(null, b, true).startsWith("400 您有一节课正在上课"));
        // fastStart is refused too while the batch runs, with 501.
        BaseResponse<ClassRecord> fast = service().fastStart("1,1", s(server.db.get("appointment", b), "studentId"), "34", null).toBlocking().first();
        assertEquals(501, fast.getCode());
        // restart of the batch refuses the booking already in it and admits b, leaving two records
        // in the batch.
        assertEquals("400 该预约已经上过课了", start(batchId, a, false));
        assertEquals("200 ", start(batchId, b, false));
        assertEquals(2, records(batchId).size());
    }

    @Test
    public void slipsMended_offlineAnEndedSlotRetriesThreeTimesAndTheModeCheckStops() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        Observable.OnSubscribe<Object> refused = s -> s.onError(new ConnectException("offline"));
        // the network is down: each request the app makes fails to connect
        RxJavaHooks.setOnObservableCreate(s -> s.getClass().getName().startsWith("retrofit2") && requests.incrementAndGet() > 0 ? refused : s);
        try {
            open(CourseEndDetailsActivity.class, new Intent().putExtra("orderBeginDate", TODAY + " 07:00:00").putExtra("orderEndDate", TODAY + " 08:00:00"));
            // Main-looper tasks are run one at a time for about a second of real time, so retries
            // posted back from other threads get handled.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(10);
                if (!shadowOf(getMainLooper()).isIdle()) shadowOf(getMainLooper()).runOneTask();
            }
            // Four requests: the first plus three retries, after which 网络错误 shows.
            assertEquals(4, requests.get());
            assertEquals("网络错误", ShadowToast.getTextOfLatestToast());

            // The mode check still reaches 检测成功 with the network down and hides its progress bar.
            Activity mode = open(SelectedModeActivity.class, new Intent().putExtra("serialNumber", "12"));
            waitFor(() -> "检测成功,请选择推荐选项".equals(text(mode, R.id.tv_msg)));
            assertEquals(View.GONE, mode.findViewById(R.id.pb).getVisibility());
        } finally {
            // reset in finally keeps the hook from reaching other tests.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void aBookingCancelledInItsDetailsLeavesTheSlotsList() throws Exception {
        booking(student("吴二"), "09:00", "0");
        booking(student("郑三"), "09:00", "0");
        CourseDetailsActivity slot = slot("吴二,郑三");
        row(slot, "郑三").performClick();
        Intent opened = started(AppointmentDetailsActivity.class);
        Activity details = open(AppointmentDetailsActivity.class, opened);
        waitFor(() -> "郑三".equals(text(details, R.id.appointment_details_tv_name)));
        // Cancelling in AppointmentDetailsActivity finishes it with a result; handing that result
        // to the slot must remove 郑三 and keep 吴二.
        details.findViewById(R.id.appointment_details_btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        shadowOf(slot).receiveResult(opened, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertTrue(text(slot).contains("吴二") && !text(slot).contains("郑三"));
    }

    @Test
    public void continuingAClassEndedMeanwhileSaysSoAndStays() throws Exception {
        String a = booking(student("吴二"), "09:00", "1");
        booking(student("郑三"), "09:00", "1");
        String batchId = running(a);
        ClassRecordUtil.getInstance().getClassRecords().addAll(records(batchId));
        CourseDetailsActivity slot = slot("吴二,郑三");
        signWithoutBand(slot, "郑三");
        // the class is ended on another device before 继续上课
        service().endClass(records(batchId).get(0).getRecordId()).toBlocking().first();
        ShadowToast.reset();
        tap(slot, "继续上课");
        // The app must show 这节课已经结束, start nothing within a second, and keep the slot open.
        waitFor(() -> "这节课已经结束".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
        assertFalse(slot.isFinishing());
    }

    // --- steps

    /** The app from its start: launcher, main tabs, today's courses. */
    private Activity today() throws Exception {
        launch();
        // Today's button in MainActivity starts CourseTodayActivity, which is opened from that
        // Intent.
        open(MainActivity.class, started(MainActivity.class)).findViewById(R.id.course_ll_class_today).performClick();
        return open(CourseTodayActivity.class, started(CourseTodayActivity.class));
    }

    /** Today's courses, then the slot whose row shows these names. */
    private CourseDetailsActivity slot(String names) throws Exception {
        // Waiting for the first student's row makes sure the slot's list has loaded before the
        // caller goes on.
        row(today(), names).performClick();
        CourseDetailsActivity slot = open(CourseDetailsActivity.class, started(CourseDetailsActivity.class));
        row(slot, names.split(",")[0]);
        return slot;
    }

    private void signWithoutBand(CourseDetailsActivity slot, String name) throws Exception {
        row(slot, name).findViewById(R.id.course_details_tv_cancel_sign).performClick();
        // The just-sign choice ends by starting CourseDetailsActivity again; that Intent goes to
        // the open slot, which records - in mSigns.
        open(SignActivity.class, started(SignActivity.class)).findViewById(R.id.sign_ll_just_sign).performClick();
        newIntent(slot, started(CourseDetailsActivity.class));
    }

    /** CourseDetailsActivity is singleTask: starting it again hands the Intent to the open one. */
    private static void newIntent(Activity screen, Intent intent) {
        // onNewIntent is protected, so it is called by reflection; idling then runs what it posts.
        ReflectionHelpers.callInstanceMethod(screen, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        shadowOf(getMainLooper()).idle();
    }

    /** A location fix, as the platform gives it. */
    private static void locate() {
        // A GPS fix at the same longitude and latitude that start() sends as the class position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.39);
        fix.setLatitude(39.9);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
    }

    private static BluetoothDevice band(String name) {
        // The last address byte comes from the name's hash: a hash of 95 gives 95 % 90 + 10 = 15,
        // and -95 gives |-5 + 10| = 5.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + Math.abs(name.hashCode() % 90 + 10));
        shadowOf(device).setName(name);
        return device;
    }

    /** The list row (a RecyclerView's child) that shows this text, once it shows. */
    private static View row(Activity screen, String text) throws Exception {
        // findViewsWithText also matches substrings, so exact text is checked again; then the view
        // climbs to the direct child of a RecyclerView, the row.
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            found.clear();
            screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(v -> !(v instanceof TextView) || !((TextView) v).getText().toString().equals(text));
            return !found.isEmpty();
        });
        View v = found.get(0);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Clicks the view (or its clickable parent) that shows just this text. */
    private static void press(Activity screen, String text) {
        // Unlike row, press does not wait; it climbs to the first clickable ancestor, so a label
        // inside a clickable layout clicks the layout.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        View v = found.get(0);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Every text the screen shows, space-separated. */
    private static String text(Activity screen) {
        // Breadth-first over the decor view; only TextViews that are shown count, and buttons
        // count too since Button is a TextView.
        StringBuilder out = new StringBuilder();
        ArrayList<View> views = new ArrayList<>();
        views.add(screen.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v instanceof TextView && v.isShown()) out.append(((TextView) v).getText()).append(' ');
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return out.toString();
    }

    // --- seeded rows (students and bookings are other helpers' endpoints)

    private String student(String name) {
        JsonObject st = new JsonObject();
        // Each student gets a fresh mobile number from newMobile().
        for (String[] f : new String[][]{{"coachId", coachId}, {"realName", name}, {"sex", "M"}, {"mobile", newMobile()},
                {"headName", name.substring(1)}, {"headColor", "#4A90E2"}, {"pinyin", "a"}, {"tag", "A"}}) {
            st.addProperty(f[0], f[1]);
        }
        st.addProperty("age", 30);
        // Returns the studentId the store assigned.
        return s(server.db.add("student", "studentId", st), "studentId");
    }

    /** A one-hour booking at "HH:mm" today (or at a full "yyyy-MM-dd HH:mm"). */
    private String booking(String studentId, String at, String status) throws Exception {
        // Five characters or fewer is HH:mm on TODAY, longer carries its own date: 09:00 becomes
        // TODAY 09:00:00, and 2000-01-01 09:00 becomes 2000-01-01 09:00:00.
        String begin = (at.length() > 5 ? at : TODAY + " " + at) + ":00";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject a = new JsonObject();
        for (String[] p : new String[][]{{"coachId", coachId}, {"studentId", studentId}, {"orderBeginDate", begin},
                {"orderEndDate", f.format(new Date(f.parse(begin).getTime() + 3600_000))}, {"remark", ""}, {"status", status}}) {
            a.addProperty(p[0], p[1]);
        }
        a.add("content", new JsonArray());
        return s(server.db.add("appointment", "appointmentId", a), "appointmentId");
    }

    /** A running class of this booking (seeded as class/start leaves it). */
    private String running(String appointmentId) {
        // Starts with confirm, so unsigned students in the slot do not block it; the 200 prefix is
        // checked and cut, leaving the batch id.
        String b = start(null, appointmentId, true);
        assertTrue(b, b.startsWith("200 "));
        return b.substring(4);
    }

    private static ClassService service() {
        return RetrofitUtils.getInstance().getService(ClassService.class);
    }

    private static List<ClassRecord> records(String batchId) {
        // Asks for page 1 with 10000 rows, so a batch's records come back in one page.
        return service().getClassRecordList(batchId, 1, 10000).toBlocking().first().getContent().getList();
    }

    /** class/start (or class/restart with a batch) of one booking as the app sends it; "code message" or "200 batchId". */
    private static String start(String batchId, String appointmentId, boolean confirm) {
        Map<String, Object> booking = new HashMap<>();
        booking.put("appointmentId", appointmentId);
        // Every booking is sent with serial -, as signed without a band.
        booking.put("serialNumber", "-");
        Map<String, Object> body = new HashMap<>();
        body.put("appointment", Arrays.asList(booking));
        if (batchId != null) {
            body.put("batchId", batchId);
            // With a batch id this is a restart; success gives 200 followed by an empty message.
            BaseResponse<?> r = service().restart(body).toBlocking().first();
            return r.getCode() + " " + (r.isSuccess() ? "" : r.getMessage());
        }
        // A new start sends the position, plus confirm=1 when asked, and on success returns 200
        // and the batch id.
        body.put("position", "116.39,39.9");
        if (confirm) body.put("confirm", 1);
        BaseResponse<Map<String, String>> r = service().start(body).toBlocking().first();
        return r.getCode() + " " + (r.isSuccess() ? r.getContent().get("batchId") : r.getMessage());
    }
}
