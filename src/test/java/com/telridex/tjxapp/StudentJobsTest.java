/*
 * Drives the students' screens of the app under Robolectric against the local backend that
 * TestBackend starts, checking both what the screens show and what the backend then stores. Each
 * test seeds its data as the signed-in coach, either by form calls with the kept token (add, plan,
 * category) or by editing server.db directly. It then walks launcher, main screen and students
 * tab, and from there a profile or a form. Rows are read by laying a RecyclerView out by hand
 * (rows, texts). Dialog choices, popup items and results handed back to the starting screen go
 * through choose, menu and back. setUp must run before any screen opens, and tearDown destroys
 * every opened screen and forgets the user so the next test starts bare.
 */
package com.telridex.tjxapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telridex.tjxapp.activity.AddAppointmentDetailsActivity;
import com.telridex.tjxapp.activity.AddCourseActivity;
import com.telridex.tjxapp.activity.AddStudentActivity;
import com.telridex.tjxapp.activity.CoursePlanDetailsWebActivity;
import com.telridex.tjxapp.activity.DeviceListActivity;
import com.telridex.tjxapp.activity.GroupDataActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.MovementReportActivity;
import com.telridex.tjxapp.activity.ScanQRCodeActivity;
import com.telridex.tjxapp.activity.SelectedCoursePlanActivity;
import com.telridex.tjxapp.activity.SelectedCourseTypeActivity;
import com.telridex.tjxapp.activity.SelectedModeActivity;
import com.telridex.tjxapp.activity.StudentDetailsActivity;
import com.telridex.tjxapp.fragment.StudentFragment;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static android.os.Looper.getMainLooper;
import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The students' jobs (J40-J46 of the notes) through the app's own screens, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobsTest {

    /**
     * TestBackend.start keeps its server in a static field, so every test gets the same instance
     * and its db still holds the rows of earlier tests.
     */
    private BackendServer server;
    /**
     * token is what the app's own client kept after signing in, so call(token, ...) acts as the
     * same coach whose students the screens list; coachId is compared with the coachId column of
     * stored students.
     */
    private String token, coachId;

    @Before
    public void setUp() throws Exception {
        // start comes first: RetrofitUtils takes the server's url when it is first made, and
        // signIn below makes it.
        server = TestBackend.start();
        // A fresh account per test gives a coach with no students, which is why studentsTab(0) and
        // studentsTab(1) can count on exact row counts.
        coachId = signIn(account("secret1"), "secret1").getUserId();
        // Read only after signIn, because signing in through RetrofitUtils' client is what stores
        // the token there.
        token = RetrofitUtils.getInstance().getToken();
    }

    @After
    public void tearDown() {
        // Destroying the opened screens stops their listeners and pending answers from reaching
        // the next test's assertions.
        closeScreens();
        UserUtils.getInstance().clearUser();
    }

    /**
     * Creates a student owned by this coach with fixed height 170, address, birth date and sex M,
     * so tests that only need a name stay short; returns the envelope's content, from which tests
     * read studentId and mobile.
     */
    private JsonObject add(String name, String mobile) throws Exception {
        return call(token, "student/add", "mobile", mobile, "realName", name, "lastHeight", "170", "address", "北京市 北京市 东城区",
                "birthDate", "1990-05-01", "sex", "M").getAsJsonObject("content");
    }

    /** Launcher, main screen, then its students tab, once its list shows this many rows. */
    private StudentFragment studentsTab(int rows) throws Exception {
        // launch waits for the launcher's own user/get answer, and the launcher then starts the
        // main screen, whose intent started picks up.
        launch();
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.main_tabview)).getChildAt(1).performClick();
        // The students tab is the second tab view, and its fragment is registered under the tag
        // "tag1".
        StudentFragment tab = (StudentFragment) main.getSupportFragmentManager().findFragmentByTag("tag1");
        // Waiting on a row count rather than a fixed time lets the list's network answer arrive at
        // its own pace.
        waitFor(() -> rows(list(tab)).size() == rows);
        return tab;
    }

    /**
     * Looked up afresh each time from the fragment's view, so callers can use it again after the
     * list reloads.
     */
    private static RecyclerView list(StudentFragment tab) {
        return tab.getView().findViewById(R.id.student_recyclerview);
    }

    /** Lays the list out whole and returns its rows. */
    static List<View> rows(RecyclerView list) {
        // An exact 480 by 4000 pixel measure and layout makes the RecyclerView bind every row that
        // fits, and only bound rows are its children; 4000 px is room enough for the at most five
        // rows of these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /**
     * Rows that have no view with this id, such as a header-only row, are skipped, so the result
     * can be shorter than rows(list).
     */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            TextView t = row.findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Clicks the view (or list item) with this text in the showing dialog that has it, once it shows. */
    static void choose(String text) throws Exception {
        // Searches the shown dialogs newest first and skips dismissed ones. An AlertDialog's list
        // items are matched by item value; otherwise any TextView in the window whose text is
        // exactly this text is clicked. Returning the click's result makes waitFor try again until
        // the dialog is up.
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int k = shown.size() - 1; k >= 0; k--) {
                Dialog d = shown.get(k);
                if (!d.isShowing()) continue;
                if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
                    for (int i = 0; i < ((AlertDialog) d).getListView().getCount(); i++) {
                        if (text.equals(((AlertDialog) d).getListView().getItemAtPosition(i))) return shadowOf(((AlertDialog) d).getListView()).performItemClick(i);
                    }
                }
                ArrayList<View> found = new ArrayList<>();
                d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                // findViewsWithText also matches texts that only contain the text, so the exact
                // comparison keeps, for example, "确定" from matching a longer message.
                for (View v : found) if (text.equals(((TextView) v).getText().toString())) return v.performClick();
            }
            return false;
        });
        // Runs the work the click posts, such as dismissing the dialog or starting the next
        // screen, before the caller goes on.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the view with this text and waits for the message. */
    static void says(String message, Activity screen, String text) throws Exception {
        // Clearing earlier toasts makes sure the message waited for comes from this tap, not from
        // an identical earlier one.
        ShadowToast.reset();
        tap(screen, text);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The popup of the students tab's title "more" button: 手动添加 or 扫码添加. */
    private static void menu(StudentFragment tab, String item) {
        // The popup shows as soon as the button is clicked, so its content is searched straight
        // away and the first view holding the item's text is clicked.
        tab.getView().findViewById(R.id.img_more).performClick();
        ArrayList<View> found = new ArrayList<>();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Hands the closed screen's result back to the screen that started it. */
    static void back(Activity parent, Intent started, Activity child) throws Exception {
        // receiveResult is given the intent that started the child, so the parent's
        // onActivityResult sees the child's own result code and data.
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void j40_studentsSortedUnderLetterHeadersAndSearched() throws Exception {
        // Names starting with a Chinese character, a Latin letter and a digit, to test sorting
        // across all three.
        for (String name : new String[]{"张三", "Amy", "李四", "8号", "阿红"}) add(name, newMobile());
        // Amy's mobile is read back from the backend so the search by part of a mobile number can
        // use it.
        String amy = s(server.db.first("student", st -> "Amy".equals(s(st, "realName"))), "mobile");
        StudentFragment tab = studentsTab(5);
        RecyclerView list = list(tab);
        // 阿红 and Amy both sort under A, 李四 under L, 张三 under Z, and 8号, with no letter, goes last
        // under #.
        assertEquals("[阿红, Amy, 李四, 张三, 8号]", texts(list, R.id.student_tv_name).toString());
        // a letter header above the first row of each letter only (A, A, L, Z, #)
        List<Boolean> headers = new ArrayList<>();
        for (View row : rows(list)) {
            Rect r = new Rect();
            // The first item decoration gives a row a top offset only when it draws a letter
            // header above it; the state argument is not needed for that here.
            list.getItemDecorationAt(0).getItemOffsets(r, row, list, null);
            headers.add(r.top > 0);
        }
        // Amy follows 阿红 under the same letter, so it is the only row without a header.
        assertEquals("[true, false, true, true, true]", headers.toString());
        // the letter bar scrolls to the first row of a letter (Z: row 3); a letter without students (B) does nothing
        View bar = tab.getView().findViewById(R.id.student_quickindexbar);
        // 27 bands of 100 px each, A to Z then #. A touch at y = letter*100+50 lands mid-band:
        // letter 1 gives y 150, which is B with no student, so nothing scrolls; letter 25 gives y
        // 2550, which is Z, so the list scrolls.
        bar.layout(0, 0, 40, 2700);
        for (int letter : new int[]{1, 25}) {
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, letter * 100 + 50, 0));
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, letter * 100 + 50, 0));
            assertEquals(letter == 25, list.getLayoutManager().isSmoothScrolling());
        }
        // The target position is read from the layout manager's private mSmoothScroller field: 3
        // is 张三's row.
        assertEquals(3, ((RecyclerView.SmoothScroller) ReflectionHelpers.getField(list.getLayoutManager(), "mSmoothScroller")).getTargetPosition());

        EditText search = tab.getView().findViewById(R.id.search_et_keyword);
        // Searches by pinyin, by character, by Latin name in any case, and by the digits of a
        // mobile after its first three. "a" matches 阿红 (a hong), Amy, 张三 (zhang) and 8号 (hao) but
        // not 李四 (li si). An empty search brings back the whole list.
        String[][] searches = {{"zhang", "[张三]"}, {"李", "[李四]"}, {"AMY", "[Amy]"}, {amy.substring(3), "[Amy]"}, {"a", "[阿红, Amy, 张三, 8号]"}, {"", "[阿红, Amy, 李四, 张三, 8号]"}};
        for (String[] k : searches) {
            search.setText(k[0]);
            // The search text is the assertion message, so a failure names the search that went
            // wrong.
            assertEquals(k[0], k[1], texts(list, R.id.student_tv_name).toString());
        }
    }

    @Test
    public void j41_addAStudentByHandAfterThePresentersChecks() throws Exception {
        // Zero rows, since the coach made in setUp has no students yet.
        StudentFragment tab = studentsTab(0);
        menu(tab, "手动添加");
        Activity form = open(AddStudentActivity.class, started(AddStudentActivity.class));
        // Each save shows only the first check that fails, in the order mobile, mobile format,
        // height, name, address, birth date, so the fields are filled in that order.
        says("手机号不能为空", form, "保存");
        // Ten digits fail the format check.
        enter(form, R.id.add_student_et_mobile, "1380013800");
        says("输入正确的手机号码", form, "保存");
        String mobile = newMobile();
        enter(form, R.id.add_student_et_mobile, mobile);
        says("请输入身高", form, "保存");
        // Zero, a value over the allowed range, a non-number and a lone dot are all rejected by
        // the same message.
        for (String wrong : new String[]{"0", "300.5", "17a", "."}) {
            enter(form, R.id.add_student_et_height, wrong);
            says("身高错误", form, "保存");
        }
        // Stored as 172.5, as the final assertion shows, so height is cut to one decimal place.
        enter(form, R.id.add_student_et_height, "172.55");
        says("姓名不能为空", form, "保存");
        enter(form, R.id.add_student_et_name, "周杰");
        says("地址不能为空", form, "保存");
        // Confirming the address picker unchanged gives its default, 北京市 北京市 东城区, which the stored
        // row shows.
        form.findViewById(R.id.add_student_ll_address).performClick();
        choose("确定");
        says("生日不能为空", form, "保存");
        form.findViewById(R.id.add_student_tv_date).performClick();
        choose("确定");
        form.findViewById(R.id.add_student_tv_sex).performClick();
        // Picking 女 stores sex F.
        choose("女");
        says("添加成功", form, "保存");
        waitFor(form::isFinishing);
        JsonObject st = server.db.first("student", x -> mobile.equals(s(x, "mobile")));
        // The stored row also carries the name's pinyin, zhoujie, and its first letter Z as the
        // tag that sorts it.
        assertEquals(coachId + " 周杰 F 172.5 北京市 北京市 东城区 zhoujie Z",
                String.join(" ", s(st, "coachId"), s(st, "realName"), s(st, "sex"), s(st, "lastHeight"), s(st, "address"), s(st, "pinyin"), s(st, "tag")));
        // the list hears of it (EventBus) and loads again
        waitFor(() -> texts(list(tab), R.id.student_tv_name).contains("周杰"));
    }

    @Test
    public void j42_addAStudentByScanningTheCodeTheirAppShows() throws Exception {
        // The scanned code will hold this account's mobile; account registers every user as 王五,
        // the name the new student gets.
        String theirs = account("secret2");
        StudentFragment tab = studentsTab(0);
        menu(tab, "扫码添加");
        // Granted before the scan screen opens, so it can open the camera without asking.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // A back camera at index 0 gives the scan screen a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ScanQRCodeActivity scan = open(ScanQRCodeActivity.class, started(ScanQRCodeActivity.class));
        SurfaceView surface = scan.findViewById(R.id.scan_qrcode_surface);
        // The fake holder creates no surface by itself, so surfaceCreated is fired by hand on each
        // callback the screen registered.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());

        // A mobile that belongs to no account is not accepted as a student's code.
        frame(scan, "13000000000");
        waitFor(() -> "无效的二维码".equals(ShadowToast.getTextOfLatestToast()));
        // Two seconds of looper time pass before the next frame is handed over.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        frame(scan, theirs);
        waitFor(scan::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        Student student = shadowOf(scan).getResultIntent().getParcelableExtra("student");
        // Binded 1, because the student was added from a registered account's code.
        assertEquals("王五 " + theirs + " 1", student.getRealName() + " " + student.getMobile() + " " + student.getBinded());
        waitFor(() -> texts(list(tab), R.id.student_tv_name).contains("王五"));
    }

    /** One camera frame showing this QR code, as the camera hands it to the preview callback. */
    private static void frame(ScanQRCodeActivity scan, String text) throws Exception {
        // The screen's camera sits in the private field mCamera; its preview size is set to match
        // the frame built below.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(320, 240);
        camera.setParameters(p);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 240);
        // A 4:2:0 frame: 320*240 = 76800 luma bytes followed by 38400 colour bytes, which stay
        // zero.
        byte[] yuv = new byte[320 * 240 * 3 / 2];
        // Only the luma plane carries the code: a dark module becomes 0, every other pixel 255.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) yuv[y * 320 + x] = (byte) (qr.get(x, y) ? 0 : 255);
        // Idling first lets the screen finish any setup it posted before the frame arrives.
        shadowOf(getMainLooper()).idle();
        shadowOf(camera).invokePreviewCallback(yuv);
    }

    @Test
    public void j43_editAStudentFromTheList() throws Exception {
        // The address is changed in the db, so the form must take it from the stored student
        // rather than from add's default.
        server.db.get("student", s(add("钱七", newMobile()), "studentId")).addProperty("address", "吉林省 长春市 朝阳区");
        StudentFragment tab = studentsTab(1);
        // A long click opens the row's menu dialog that choose then answers.
        rows(list(tab)).get(0).performLongClick();
        choose("编辑");
        Activity form = open(AddStudentActivity.class, started(AddStudentActivity.class));
        assertEquals("修改学员", ((TextView) form.findViewById(R.id.titlebar).findViewById(R.id.title)).getText().toString());
        // the picker opens at the saved address (朝阳区 is in 北京市 too)
        form.findViewById(R.id.add_student_ll_address).performClick();
        choose("确定");
        assertEquals("吉林省 长春市 朝阳区", text(form, R.id.add_student_et_address));
        enter(form, R.id.add_student_et_name, "孙八");
        enter(form, R.id.add_student_et_height, "181");
        says("修改成功", form, "保存");
        waitFor(() -> texts(list(tab), R.id.student_tv_name).equals(java.util.Collections.singletonList("孙八")));
        JsonObject st = server.db.first("student", x -> "孙八".equals(s(x, "realName")));
        // Height 181, tag S and pinyin sunba all follow from the edited name.
        assertEquals("181 S sunba", s(st, "lastHeight") + " " + s(st, "tag") + " " + s(st, "pinyin"));

        // from the profile: its header shows the new name
        StudentDetailsActivity details = profile();
        // Here the profile's own edit button starts the form.
        details.findViewById(R.id.update).performClick();
        Intent edit = started(AddStudentActivity.class);
        Activity again = open(AddStudentActivity.class, edit);
        enter(again, R.id.add_student_et_name, "孙九");
        says("修改成功", again, "保存");
        waitFor(again::isFinishing);
        // The profile gets the form's result by hand with RESULT_OK, as it would when the form
        // closes.
        shadowOf(details).receiveResult(edit, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertEquals("孙九", text(details, R.id.student_details_tv_name));
    }

    @Test
    public void j44_deleteAStudentFromTheList() throws Exception {
        // 吴十 (W) sorts before 周九 (Z), so row 1 below is 周九, whose id is kept to check the delete.
        String id = s(add("周九", newMobile()), "studentId");
        add("吴十", newMobile());
        StudentFragment tab = studentsTab(2);
        rows(list(tab)).get(1).performLongClick();
        choose("删除");
        assertEquals("是否要删除?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        choose("确定");
        waitFor(() -> texts(list(tab), R.id.student_tv_name).toString().equals("[吴十]"));
        assertNull(server.db.get("student", id));
    }

    /**
     * groupusculeNum 0 leaves personalNum as the plan's whole lesson count, the 10 the profile
     * shows.
     */
    private JsonObject plan(String studentId, String courseCid, String personal) throws Exception {
        return call(token, "course/addPlan", "studentId", studentId, "courseCid", courseCid, "personalNum", personal, "groupusculeNum", "0")
                .getAsJsonObject("content");
    }

    /**
     * Returns the new category's courseCid, the key a plan is filed under.
     */
    private String category(String name) throws Exception {
        return s(call(token, "course/addCategory", "name", name, "intro", "").getAsJsonObject("content"), "courseCid");
    }

    /** The students tab's only student, tapped: their profile. */
    private StudentDetailsActivity profile() throws Exception {
        // studentsTab launches the app again, so each call to profile opens a fresh launcher, main
        // screen and list.
        rows(list(studentsTab(1))).get(0).performClick();
        return open(StudentDetailsActivity.class, started(StudentDetailsActivity.class));
    }

    @Test
    public void j45_profileWithCountsClassRecordsAndACall() throws Exception {
        JsonObject st = add("郑一", newMobile());
        JsonObject plan = plan(s(st, "studentId"), category("减脂塑形"), "10");
        // One ended class (status 2, exactly one hour long) and one still going (status 1, no
        // end); both share the same heart data.
        for (String[] r : new String[][]{{"2", "2026-01-05 10:00:00", "2026-01-05 11:00:00"}, {"1", "2026-01-06 10:00:00", ""}}) {
            JsonObject record = new JsonObject();
            for (String f : new String[]{"coachId", "studentId"}) record.addProperty(f, f.equals("coachId") ? coachId : s(st, "studentId"));
            record.addProperty("planId", s(plan, "planId"));
            record.addProperty("status", r[0]);
            record.addProperty("startDate", r[1]);
            record.addProperty("beginDate", r[1]);
            record.addProperty("endDate", r[2]);
            record.add("heartData", new com.google.gson.JsonParser().parse("{\"totalScore\":88,\"calorie\":321.6,\"totalRate\":13000,\"rateNum\":100}"));
            server.db.add("classRecord", "recordId", record);
        }
        // the ended class took one lesson off, as the end of a class does
        server.db.get("plan", s(plan, "planId")).addProperty("leftNum", 9);
        StudentDetailsActivity details = profile();
        assertEquals("郑一 (未绑定)", text(details, R.id.student_details_tv_name) + " " + text(details, R.id.studentdetails_tv_isbind));
        // 60 minutes from the ended class, 10 lessons planned and the 9 left set just above.
        waitFor(() -> "60 10 9".equals(text(details, R.id.studentdetails_tv_timelength) + " " + text(details, R.id.studentdetails_tv_totalclass)
                + " " + text(details, R.id.studentdetails_tv_remainclass)));
        assertEquals(s(st, "mobile") + " 1990-05-01 170", text(details, R.id.basic_info_tv_mobile) + " " + text(details, R.id.basic_info_tv_birthday)
                + " " + text(details, R.id.basic_info_tv_height));

        // class records (newest first); an ended one opens its report
        RecyclerView records = details.findViewById(R.id.class_record_recyclerview);
        waitFor(() -> texts(records, R.id.class_record_tv_status).toString().equals("[进行中, 已结束]"));
        // 88 shows as 88.0; 321.6 calories show as 321; heart rate is totalRate / rateNum = 13000
        // / 100 = 130.
        assertEquals("[88.0, 88.0] [321, 321] [130, 130] [2026-01-06, 2026-01-05]", texts(records, R.id.tv_tt) + " " + texts(records, R.id.tv_calorie)
                + " " + texts(records, R.id.tv_heart) + " " + texts(records, R.id.class_record_tv_date));
        // The newest record is the class still in progress, which has no report yet.
        rows(records).get(0).performClick();
        assertEquals("正在上课，尚末生成报告", ShadowToast.getTextOfLatestToast());
        rows(records).get(1).performClick();
        Intent report = started(MovementReportActivity.class);
        // The report opens with the ended record's id and the label "减脂".
        assertEquals(s(server.db.first("classRecord", c -> "2".equals(s(c, "status")) && s(st, "studentId").equals(s(c, "studentId"))), "recordId")
                + " 减脂", report.getStringExtra("recordId") + " " + report.getStringExtra("label"));

        details.findViewById(R.id.studentdetails_iv_callphone).performClick();
        assertEquals("您确定要拨打" + s(st, "mobile") + "?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        choose("确定");
        Intent dial = shadowOf(app()).getNextStartedActivity();
        // The confirmed call opens the mobile as a tel: URI with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW + " tel:" + s(st, "mobile"), dial.getAction() + " " + dial.getData());
    }

    @Test
    public void j33_aHeartRateQuickTestFromTheProfileSendsWhereTheCoachIs() throws Exception {
        String id = s(add("郑一", newMobile()), "studentId");
        // Granted before the profile opens, so it can ask for location updates.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager places = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        rows(list(studentsTab(1))).get(0).performClick();
        Intent shown = started(StudentDetailsActivity.class);
        // Taken before any profile is built, so it counts only the listeners already there.
        int listening = shadowOf(places).getLocationUpdateListeners().size();
        // A profile built and torn down before any fix arrives must not leave a listener behind.
        Robolectric.buildActivity(StudentDetailsActivity.class, shown).setup().pause().stop().destroy();
        assertEquals("a profile left before its fix asks for no more", listening, shadowOf(places).getLocationUpdateListeners().size());

        StudentDetailsActivity details = open(StudentDetailsActivity.class, shown);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.39);
        fix.setLatitude(39.9);
        // The fix is sent to the profile opened just before, which keeps it for the test it
        // starts.
        shadowOf(places).simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        details.findViewById(R.id.quick_test).performClick();
        Intent devices = started(DeviceListActivity.class);
        // The device list answers with the student and device serial it picked.
        shadowOf(details).receiveResult(devices, Activity.RESULT_OK, new Intent().putExtra("studentId", id).putExtra("serialNumber", "12"));
        Intent mode = started(SelectedModeActivity.class);
        // The mode screen's answer is result code 300, and the intent itself is passed as data.
        shadowOf(details).receiveResult(mode, 300, mode); // what the mode screen answers
        String batchId = started(GroupDataActivity.class).getStringExtra("batchId");
        // The stored class record of this batch holds the fix as "longitude,latitude".
        assertEquals("116.39,39.9", s(server.db.first("classRecord", r -> batchId.equals(s(r, "batchId"))), "position"));
    }

    @Test
    public void j46_aStudentsCoursePlansAddedListedShownEditedAndDeleted() throws Exception {
        // One student, so profile finds exactly one row; the two categories fill the plan form's
        // picker.
        add("冯二", newMobile());
        category("减脂塑形");
        category("增肌");
        StudentDetailsActivity details = profile();
        ((TabLayout) details.findViewById(R.id.student_details_tablayout)).getTabAt(3).select();
        // The fourth tab's page, with its add button, is built after the tab is selected.
        waitFor(() -> details.findViewById(R.id.course_plan_btn) != null);
        for (int i = 0; i < 2; i++) {
            details.findViewById(R.id.course_plan_btn).performClick();
            Intent adding = started(AddCourseActivity.class);
            Activity form = open(AddCourseActivity.class, adding);
            says("请先选择课程分类", form, "保存");
            // The personal count starts at its lowest, so "－" is refused; two "＋" then make it 2.
            says("不能再减了", form, "－");
            tap(form, "＋");
            tap(form, "＋");
            // Group lessons 1 then 2, so the plans total 2+1 = 3 and 2+2 = 4 lessons.
            enter(form, R.id.add_course_et_group_num, String.valueOf(i + 1));
            // Row i of the picker: 减脂塑形 for the first plan, 增肌 for the second.
            pick(form, i);
            tap(form, "保存");
            back(details, adding, form);
        }
        RecyclerView plans = details.findViewById(R.id.course_plan_recyclerview);
        waitFor(() -> texts(plans, R.id.course_plan_tv_numtotal).toString().equals("[共3节, 共4节]"));
        assertEquals("[减脂塑形, 增肌]", texts(plans, R.id.course_plan_tv_name).toString());
        // The plan with nums 3 is the 减脂塑形 one, listed first.
        String first = s(server.db.first("plan", p -> "3".equals(s(p, "nums"))), "planId");

        rows(plans).get(0).performClick();
        choose("查看详情");
        Activity page = open(CoursePlanDetailsWebActivity.class, started(CoursePlanDetailsWebActivity.class));
        String url = shadowOf((WebView) page.findViewById(R.id.course_plan_details_web_webview)).getLastLoadedUrl();
        // The details page is a web page loaded with the token, API address, device and planId in
        // its query.
        assertEquals(RetrofitUtils.baseUrl() + "courseData.html?token=" + token + "&api=" + RetrofitUtils.apiUrl() + "&device=android&planId=" + first, url);

        rows(plans).get(1).performClick();
        choose("修改计划");
        Intent editing = started(AddCourseActivity.class);
        Activity form = open(AddCourseActivity.class, editing);
        assertEquals("修改课程计划 增肌 2 2", text(form, R.id.title) + " " + text(form, R.id.add_course_tv_course_name) + " "
                + text(form, R.id.add_course_et_personal_num) + " " + text(form, R.id.add_course_et_group_num));
        // Six personal plus the two group lessons gives the 共8节 waited for below.
        enter(form, R.id.add_course_et_personal_num, "6");
        tap(form, "保存");
        back(details, editing, form);
        waitFor(() -> texts(plans, R.id.course_plan_tv_numtotal).toString().equals("[共3节, 共8节]"));

        rows(plans).get(0).performClick();
        choose("删除计划");
        assertEquals("您确认要删除减脂塑形这个计划吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        choose("确定");
        waitFor(() -> texts(plans, R.id.course_plan_tv_name).toString().equals("[增肌]"));
        assertNull(server.db.get("plan", first));

        // the plan picker that booking a class opens offers the student's plans
        details.findViewById(R.id.studentdetails_iv_meet).performClick();
        Activity meet = open(AddAppointmentDetailsActivity.class, started(AddAppointmentDetailsActivity.class));
        meet.findViewById(R.id.add_appointment_details_ll_plan).performClick();
        Intent choosing = started(SelectedCoursePlanActivity.class);
        Activity chooser = open(SelectedCoursePlanActivity.class, choosing);
        RecyclerView offered = chooser.findViewById(R.id.course_plan_recyclerview);
        waitFor(() -> texts(offered, R.id.course_plan_tv_name).toString().equals("[增肌]"));
        rows(offered).get(0).performClick();
        back(meet, choosing, chooser);
        assertEquals("增肌", text(meet, R.id.add_appointment_details_tv_course_plan_name));
    }

    /** The plan form's category row: the picker lists the coach's categories; this one is tapped. */
    static void pick(Activity form, int row) throws Exception {
        // The category row opens a separate picker screen, whose choice comes back to the form
        // through back.
        form.findViewById(R.id.add_course_ll_select_course_type).performClick();
        Intent picking = started(SelectedCourseTypeActivity.class);
        Activity chooser = open(SelectedCourseTypeActivity.class, picking);
        RecyclerView types = chooser.findViewById(R.id.course_type_recyclerview);
        // a category's row, not the empty page shown before the list's answer
        waitFor(() -> texts(types, R.id.course_type_tv_name).size() > row);
        // The row's place follows the order in which the test created the categories.
        rows(types).get(row).performClick();
        back(form, picking, chooser);
    }
}
