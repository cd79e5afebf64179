/*
 * Robolectric tests that drive the app's body-test and FMS screens against a test backend started
 * for each test. setUp starts the backend, signs a coach in and adds two students through the
 * student/add call, and every screen helper relies on that sign-in being in place. main() launches
 * the app at most once per test instance, details() walks from the main tabs to a student's
 * body-test list, and add() opens a new test from that list. Some tests type data in through the
 * screens, while others seed it with HTTP posts or direct store writes. Assertions then read the
 * stored records back or bind list rows directly.
 */
package com.telridex.tjxapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telridex.tjxapp.activity.AddBodyTestActivity;
import com.telridex.tjxapp.activity.AddBodyTestFirstActivity;
import com.telridex.tjxapp.activity.AddBodyTestSecondActivity;
import com.telridex.tjxapp.activity.AddBodyTestThirdActivity;
import com.telridex.tjxapp.activity.BodyTestDetailsActivity;
import com.telridex.tjxapp.activity.FMSActivity;
import com.telridex.tjxapp.activity.FMSDetailsActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.ScanQRCodeActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.activity.StudentDetailsActivity;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.GsonUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import backend.BackendServer;

import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Body test and FMS jobs (J35-J39 of the notes): two students, more than one test each, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class BodyTestJobsTest {

    /**
     * Backend for this test; its store is read and written while holding its monitor, since the
     * app reaches it over HTTP.
     */
    private BackendServer server;
    private String coachId;
    private Student man, woman;
    /**
     * Main tabs screen, cached by main() so navigation in one test reuses one launch.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        // The backend must be up before signIn, which needs it to issue the coach's token.
        server = TestBackend.start();
        // Clears any user left by an earlier test, so the sign-in below is the only one in place.
        UserUtils.getInstance().clearUser();
        coachId = signIn(account("secret1"), "secret1").getUserId();
        // Both students belong to the signed-in coach; the last test relies on that when another
        // coach is refused.
        man = student("张三", "M");
        woman = student("李四", "F");
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    /** A student added as the students' screens add one (student/add). */
    private static Student student(String name, String sex) throws Exception {
        // Posts with the coach's token and maps the response's content object onto Student, so
        // tests can use its ids, name and age.
        JsonObject st = call(RetrofitUtils.getInstance().getToken(), "student/add", "mobile", newMobile(), "realName", name, "sex", sex,
                "birthDate", "1990-03-01", "address", "上海 上海 徐汇", "lastHeight", "170").getAsJsonObject("content");
        return GsonUtils.gson().fromJson(st, Student.class);
    }

    /** The app from its launcher (the coach signed in before) to the main tabs, once a test. */
    private Activity main() throws Exception {
        // JUnit makes a new instance per test, so the null check makes this launch once per test.
        if (main == null) {
            launch();
            main = open(MainActivity.class, started(MainActivity.class));
        }
        return main;
    }

    /** Clicks the view under root that shows this text or, in a list, its row. */
    private static void click(View root, String text) throws Exception {
        // findViewsWithText appends on every poll, so the list may hold repeats; only the first
        // match is used.
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Inside a RecyclerView the match is usually a TextView in a row, so the loop climbs to
        // the row, a direct child of the list, whose click listener opens the entry.
        View v = found.get(0);
        while (root instanceof RecyclerView && v.getParent() != root) v = (View) v.getParent();
        v.performClick();
    }

    /** The student's details, tapped in the students tab, on their tab 体测信息 with its list loaded. */
    private Activity details(Student student) throws Exception {
        ((ViewGroup) main().findViewById(R.id.main_tabview)).getChildAt(1).performClick();
        // Tab child 1 is the students tab; its list must show the student before the tap finds it.
        click(main.findViewById(R.id.student_recyclerview), student.getRealName());
        Activity a = open(StudentDetailsActivity.class, started(StudentDetailsActivity.class));
        ((ViewPager) a.findViewById(R.id.student_details_viewpager)).setCurrentItem(2);
        // Page 2 of the pager is the body-test list; the wait ends once an adapter is set, meaning
        // the list has loaded.
        waitFor(() -> recycler(a).getAdapter() != null);
        return a;
    }

    private static RecyclerView recycler(Activity a) {
        return a.findViewById(R.id.body_test_info_recyclerview);
    }

    /** The list's row at this position, as its adapter binds it. */
    private static View row(Activity a, int position) {
        // Binds a fresh holder by hand instead of reading laid-out children, so rows off screen
        // can be read too; the view it returns is never attached to the list.
        RecyclerView.Adapter adapter = recycler(a).getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler(a), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the button of the list's tab, then this choice of the dialog (and of the sheet, if any). */
    private static void add(Activity details, int choice, String sheetItem) throws Exception {
        // The last dialog shown is the choice dialog; a sheet item, when given, is looked up in
        // the newest dialog opened by that choice.
        details.findViewById(R.id.body_test_info_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        if (sheetItem != null) click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sheetItem);
    }

    private static void fill(Activity screen, Object... idsAndTexts) {
        // Pairs of view id and text; an odd-length array would throw when reading past the end.
        for (int i = 0; i < idsAndTexts.length; i += 2) enter(screen, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
    }

    /** Steps 1 to 3 by hand, the rulers left where they start (weight 50, height 160, fat 10). */
    private Activity threeSteps() throws Exception {
        Activity first = open(AddBodyTestFirstActivity.class, started(AddBodyTestFirstActivity.class));
        // The first step is left untouched, so its rulers keep their starting values.
        tap(first, "下一步");
        Activity second = open(AddBodyTestSecondActivity.class, started(AddBodyTestSecondActivity.class));
        fill(second, R.id.add_body_test_second_et_water, "30", R.id.add_body_test_second_et_protein, "8",
                R.id.add_body_test_second_et_inorganic_salt, "2.5", R.id.add_body_test_second_et_muscle, "40");
        tap(second, "下一步");
        Activity third = open(AddBodyTestThirdActivity.class, started(AddBodyTestThirdActivity.class));
        // The muscle control typed here, 0.5, comes back as FFMControl in the j35 check.
        fill(third, R.id.add_body_test_third_et_visceral_fat, "6", R.id.add_body_test_third_et_basal_metabolism, "1200",
                R.id.add_body_test_third_et_weight_control, "-2.5", R.id.add_body_test_third_et_fat_control, "1",
                R.id.add_body_test_third_et_muscle_control, "0.5");
        return third;
    }

    private JsonObject bodyTest(String dataId) {
        // Holds the server's monitor while reading, since the store is reached by both the test
        // and the server.
        synchronized (server) {
            return server.db.get("bodyTest", dataId);
        }
    }

    @Test
    public void j35_aBodyTestByHandInThreeStepsOrFourAndTheHomeScreensWayIn() throws Exception {
        // The home screen's quick-test entry leads to the same choice dialog as the body-test
        // list's button.
        main().findViewById(R.id.course_tv_quick_test).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_body_test_tv_body_test).performClick();
        Activity select = open(SelectStudentActivity.class, started(SelectStudentActivity.class));
        click(select.findViewById(R.id.select_student_recyclerview), man.getRealName());
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "手动录入");
        Activity third = threeSteps();
        third.findViewById(R.id.ok).performClick();
        // The saved record's id is taken from the intent that opens the report, then read from the
        // store.
        String dataId = started(BodyTestDetailsActivity.class).getStringExtra("dataId");
        // Saving also goes back to the main tabs, so that start comes next.
        started(MainActivity.class);
        JsonObject saved = bodyTest(dataId);
        // 160 comes from the untouched height ruler, not from any typed field.
        assertEquals("the height shown on the ruler", "160", s(saved, "personHeight"));
        // Typed values and the fat ruler's start map onto store keys: fat 10, muscle 40 as
        // fatfreeBodyfat, salt 2.5 as saltfree, water 30, metabolism 1200 as calorie, and visceral
        // fat 6.
        assertEquals("10 40 2.5 30 1200 6", s(saved, "bodyfat") + " " + s(saved, "fatfreeBodyfat") + " " + s(saved, "saltfree")
                + " " + s(saved, "waterContent") + " " + s(saved, "calorie") + " " + s(saved, "visceralfat"));

        add(details(woman), R.id.add_body_test_tv_body_test, "手动录入");
        third = threeSteps();
        third.findViewById(R.id.more).performClick();
        Activity fourth = open(AddBodyTestActivity.class, started(AddBodyTestActivity.class));
        // Submitting the fourth step with empty fields is refused with a toast, and no record is
        // saved.
        tap(fourth, "提交");
        assertEquals("您的数据没有填写完整", ShadowToast.getTextOfLatestToast());
        enter(fourth, R.id.add_body_test_et_bmi, "19.6");
        enter(fourth, R.id.add_body_test_et_musculiskeleti, "18");
        enter(fourth, R.id.add_body_test_et_neckcir, "33");
        enter(fourth, R.id.add_body_test_et_leftthighcir, "52");
        // The evaluation fields take free text; it is stored as typed, not derived.
        enter(fourth, R.id.add_body_test_et_fatevaluationofleftarm, "超出");
        enter(fourth, R.id.add_body_test_et_wholebalanced, "均衡");
        enter(fourth, R.id.add_body_test_et_bmievaluation, "超重");
        enter(fourth, R.id.add_body_test_et_shapeevaluation, "苗条");
        tap(fourth, "提交");
        saved = bodyTest(started(BodyTestDetailsActivity.class).getStringExtra("dataId"));
        assertEquals("the evaluations as typed", "超出 均衡 超重 苗条", s(saved.getAsJsonObject("extra"), "fatEvaluationofLeftArm") + " "
                + s(saved.getAsJsonObject("extra"), "wholeBalanced") + " " + s(saved.getAsJsonObject("extra"), "BMIEvaluation") + " " + s(saved, "bodyFit"));
        // Both records got the same step-3 inputs, so these fields must match between the
        // three-step and four-step saves.
        assertEquals("the same keys as step 3", s(bodyTest(dataId), "personHeight") + s(bodyTest(dataId), "fatfreeBodyfat")
                + s(bodyTest(dataId), "calorie"), s(saved, "personHeight") + s(saved, "fatfreeBodyfat") + s(saved, "calorie"));
        // Whole numbers typed as 18 and 33 come back as 18.0 and 33.0, and the studentId shows the
        // record went to the student whose details were open.
        assertEquals(woman.getStudentId() + " 19.6 18.0 33.0 0.5", s(saved, "studentId") + " " + s(saved, "bMI") + " "
                + s(saved, "musculiSkeleti") + " " + s(saved.getAsJsonObject("extra"), "neckCir") + " " + s(saved.getAsJsonObject("extra"), "FFMControl"));
    }

    /** A frame of the camera's preview (NV21) that shows this text as a QR code. */
    private static byte[] frame(String text, int size) throws Exception {
        // Draws the QR code as a size-by-size matrix of modules, one module per pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // NV21 holds size*size luma bytes followed by size*size/2 interleaved chroma bytes; for
        // 240 that is 57600 plus 28800, 86400 bytes in all.
        byte[] yuv = new byte[size * size * 3 / 2];
        // Only the luma plane is filled, 0 for dark modules and 255 for light ones; the chroma
        // bytes stay 0, and a decoder reading luma sees a black-on-white code.
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) yuv[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
        return yuv;
    }

    @Test
    public void j36_aBodyTestFromTheScalesQrCode() throws Exception {
        JsonObject scale = new JsonObject();
        // The scale's record, with no student or derived fields, stands for what the scales upload
        // before the app scans it.
        for (String[] kv : new String[][]{{"weight", "60"}, {"personHeight", "165"}, {"bodyfat", "18"}, {"protein", "9"}, {"waterContent", "31"}}) {
            scale.addProperty(kv[0], kv[1]);
        }
        synchronized (server) {
            // add gives the record its dataId, which the QR code below carries.
            server.db.add("bodyTest", "dataId", scale);
        }
        add(details(woman), R.id.add_body_test_tv_body_test, "二维码扫描读取");
        ScanQRCodeActivity scan = open(ScanQRCodeActivity.class, started(ScanQRCodeActivity.class));
        // The preview size must match the frame's side, so the decoder reads the 240 by 240 luma
        // plane correctly.
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(240, 240);
        camera.setParameters(p);

        // Reset so the wait below sees only the toast raised by this frame.
        ShadowToast.reset();
        scan.onPreviewFrame(frame("not-a-scale", 240), camera);
        waitFor(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()));
        // Lets three seconds pass on the main looper, so the scanner accepts the next frame after
        // the refused one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        scan.onPreviewFrame(frame(s(scale, "dataId"), 240), camera);
        assertEquals(s(scale, "dataId"), started(BodyTestDetailsActivity.class).getStringExtra("dataId"));
        // Read from scale itself, so the scan must have updated this stored object: BMI 60 / 1.65²
        // = 22.04, shown as 22.0, and fat rate 18 / 60 = 30.0%.
        assertEquals(woman.getStudentId() + " 22.0 30.0", s(scale, "studentId") + " " + s(scale, "bMI") + " " + s(scale, "bodyfatRate"));
        camera.release();
    }

    private static void score(Activity fms, int... wheels) {
        // One score picks the single wheel, two pick the left and right wheels of a paired item;
        // each is set to that item index before the button records it.
        int[] ids = wheels.length == 1 ? new int[]{R.id.fms_wheelview_single} : new int[]{R.id.fms_wheelview_left, R.id.fms_wheelview_right};
        for (int i = 0; i < ids.length; i++) ((WheelView) fms.findViewById(ids[i])).setCurrentItem(wheels[i]);
        fms.findViewById(R.id.fms_btn).performClick();
    }

    private static void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the dialog's text before pressing, so a different prompt fails here and not
        // later.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs what the button posted to the main looper before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j37_anFmsTestLeftAndResumed() throws Exception {
        add(details(man), R.id.add_body_test_tv_fms, null);
        Intent intent = started(FMSActivity.class);
        Activity fms = open(FMSActivity.class, intent);
        // Scores the first item and leaves, so the partial result is kept for the next open with
        // the same intent.
        score(fms, 1);
        fms.finish();

        fms = open(FMSActivity.class, intent);
        // Declining the prompt throws away the kept progress.
        answer("您上次有未完成的数据,是否要继续上次?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("starts afresh at the first item", "深蹲", text(fms.getWindow().getDecorView(), R.id.fms_tv_name));
        score(fms, 2);
        // The deep squat scored 2, then the step item scored 1 on the left and 3 on the right.
        score(fms, 1, 3);
        fms.finish();

        fms = open(FMSActivity.class, intent);
        answer("您上次有未完成的数据,是否要继续上次?", DialogInterface.BUTTON_POSITIVE);
        // Accepting resumes after the two scored items, at the third.
        assertEquals("goes on at the first item not scored", "直线弓箭步", text(fms.getWindow().getDecorView(), R.id.fms_tv_name));
        // Five more presses score items 2 to 6 at the wheels' starting positions and submit the
        // last one.
        for (int i = 2; i < 7; i++) fms.findViewById(R.id.fms_btn).performClick();
        String fmsId = started(FMSDetailsActivity.class).getStringExtra("fmsId");
        JsonObject saved;
        synchronized (server) {
            saved = server.db.get("fms", fmsId);
        }
        // The pair's final is its lower side, min(1, 3) = 1; the total 18 is 2 + 1 plus 15 from
        // the five items clicked through.
        assertEquals("2 1 3 1 18", s(saved, "deepKnee") + " " + s(saved, "upStepLeft") + " " + s(saved, "upStepRight") + " "
                + s(saved, "upStepFinal") + " " + s(saved, "sumPoint"));
        // The progress kept under student_ plus the id is removed once the test is submitted.
        assertEquals("", SharedPreferencesUtil.getInstance().getSharedPreferences().getString("student_" + man.getStudentId(), ""));
    }

    /** Saves a body test or an FMS test as the app does (JSON), for the history; returns the new id. */
    private static String post(String path, String json) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url(RetrofitUtils.apiUrl() + path)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json)).build();
        // Uses the app's own client, so the request carries the signed-in coach's session like the
        // app's calls.
        try (okhttp3.Response r = RetrofitUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            // The response is an envelope; a code other than 200 fails with the whole envelope as
            // the message.
            JsonObject env = new com.google.gson.JsonParser().parse(r.body().string()).getAsJsonObject();
            assertEquals(env.toString(), 200, env.get("code").getAsInt());
            // Returns the value of the first field in content, which is the new record's id for
            // these two saves.
            return env.getAsJsonObject("content").entrySet().iterator().next().getValue().getAsString();
        }
    }

    private String bodyTestOf(Student st, String weight, int day, String extra) throws Exception {
        // Built as JSON with bare keys and single quotes; extra is pasted in raw as the body of
        // the extra object.
        return post("data/upBodyTest", "{studentId:'" + st.getStudentId() + "',weight:'" + weight + "',personHeight:'170',protein:'10',"
                + "bodyfat:'12',fatfreeBodyfat:'40',saltfree:'3',waterContent:'35',visceralfat:'12',calorie:'1500',"
                + "weightControl:'-3',fatControl:'-2',FFMControl:'1',testDate:'2026-01-1" + day + " 10:00:00',extra:{" + extra + "}}");
    }

    private String fmsOf(Student st, int score) throws Exception {
        StringBuilder json = new StringBuilder("{studentId:'" + st.getStudentId() + "'");
        // All eleven scores share one value, so each of the seven finals equals it and the total
        // is 7 × score: 2 gives 14, 3 gives 21.
        for (String k : new String[]{"deepKnee", "upStepLeft", "upStepRight", "straightBowLeft", "straightBowRight", "shoulderFlexLeft",
                "shoulderFlexRight", "straightLegLeft", "straightLegRight", "trunkStab", "rotaStab"}) json.append(",").append(k).append(":'").append(score).append("'");
        return post("data/addFMS", json + "}");
    }

    @Test
    public void j38_theHistoryOfEachStudentAndABodyTestsReport() throws Exception {
        bodyTestOf(man, "71", 1, "");
        String last = bodyTestOf(man, "72", 2, "neckCir:38,leftThighCir:55");
        fmsOf(man, 2);
        bodyTestOf(woman, "65", 3, "");
        fmsOf(woman, 1);
        fmsOf(woman, 3);

        Activity details = details(man);
        // The FMS was saved last, so it heads the list; its total is 7 × 2 = 14.
        assertEquals("FMS first (saved now), then the body tests, newest first", "14", text(row(details, 0), R.id.body_test_info_tv_total));
        // The newest body test shows 72 kg, fat rate 12 / 72 = 16.7% and BMI 72 / 1.70² = 24.91,
        // shown as 24.9.
        assertEquals("72kg 16.7% 24.9", text(row(details, 1), R.id.body_test_info_tv_left_content) + " "
                + text(row(details, 1), R.id.body_test_info_tv_mid_content) + " " + text(row(details, 1), R.id.body_test_info_tv_right_content));
        assertEquals("71kg", text(row(details, 2), R.id.body_test_info_tv_left_content));
        assertEquals(4, recycler(details).getAdapter().getItemCount());
        // The woman's newer FMS, scored 3, heads her list: 7 × 3 = 21.
        assertEquals("21", text(row(details(woman), 0), R.id.body_test_info_tv_total));

        // Rows built by row() still carry the click listener set in binding, so the tap opens the
        // report.
        row(details, 1).performClick();
        Intent intent = started(BodyTestDetailsActivity.class);
        assertEquals(last, intent.getStringExtra("dataId"));
        Activity report = open(BodyTestDetailsActivity.class, intent);
        ViewPager pager = report.findViewById(R.id.body_test_details_viewpager);
        // The wait ends once the analysis page's view exists, meaning the report's pages have been
        // built.
        waitFor(() -> report.findViewById(R.id.body_analysis_tv_shapeevaluation) != null);
        View page = report.getWindow().getDecorView();
        // The circumferences come from the extra object posted with the test.
        assertEquals("38 55", text(page, R.id.body_test_details_tv_neckcir) + " " + text(page, R.id.body_test_details_tv_leftthighcir));
        assertEquals("张三 " + man.getAge() + "岁 170", text(page, R.id.body_test_details_tv_name) + " " + text(page, R.id.body_test_details_tv_age_and_height));
        assertEquals("体型：肌肉型", text(page, R.id.body_analysis_tv_shapeevaluation));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        page = report.getWindow().getDecorView();
        // Page 2 holds the evaluations for BMI 24.9, fat rate 16.7% and visceral fat 12; the
        // weight control of -3 is shown as its size, 3.0.
        assertEquals("超重 正常 偏高 3.0", text(page, R.id.body_test_tvaluate_tv_bmievaluation) + " " + text(page, R.id.body_test_tvaluate_tv_fatrateevaluation)
                + " " + text(page, R.id.body_test_tvaluate_tv_visceralfatLevel) + " " + text(page, R.id.body_test_tvaluate_tv_weightcontrol));
    }

    @Test
    public void j39_anFmsReportAndItsRemark() throws Exception {
        fmsOf(woman, 3);
        Activity details = details(woman);
        row(details, 0).performClick();
        Intent intent = started(FMSDetailsActivity.class);
        Activity report = open(FMSDetailsActivity.class, intent);
        String url = shadowOf((WebView) report.findViewById(R.id.fms_details_webview)).getLastLoadedUrl();
        // The report page is loaded with the coach's token and the API address in its query
        // string.
        assertTrue(url, url.startsWith(RetrofitUtils.baseUrl() + "fmsReport.html?token=" + RetrofitUtils.getInstance().getToken() + "&api="));
        // edit=0 at the end of the URL marks the report as read-only in the page.
        assertTrue(url, url.endsWith("&fmsId=" + intent.getStringExtra("fmsId") + "&edit=0"));
        // The native total shows once the record loads: 7 × 3 = 21.
        waitFor(() -> "21".equals(text(report.getWindow().getDecorView(), R.id.fms_details_tv_sumpoint)));
        enter(report, R.id.fms_details_et_remark, "肩部需加强");
        tap(report, "保存备注");
        started(MainActivity.class);
        // Reopening the list shows the saved remark on the FMS row, proving it reached the store.
        assertEquals("肩部需加强", text(row(details(woman), 0), R.id.body_test_info_tv_remark));
    }

    @Test
    public void theRulesBmiAndTheEvaluationsFmsScoresTheTimelinesPagesAndWhatIsRefused() throws Exception {
        // Height 170 throughout, so BMI is weight / 2.89: 45 gives 15.57, shown as 15.6, and 90
        // gives 31.14, shown as 31.1; with fat 12 the fat rate for 45 kg is 26.7%, judged as obese
        // for a man.
        String[][] cases = {{"45", "15.6 低体重 肥胖 偏瘦"}, {"60", "20.8 正常 正常 健康"}, {"75", "26.0 超重 正常 肌肉型"}, {"90", "31.1 严重超重 正常 运动员体型"}};
        for (String[] c : cases) {
            JsonObject t = bodyTest(bodyTestOf(man, c[0], 0, ""));
            assertEquals(c[0], c[1], s(t, "bMI") + " " + s(t.getAsJsonObject("extra"), "BMIEvaluation") + " "
                    + s(t.getAsJsonObject("extra"), "fatRateEvaluation") + " " + s(t, "bodyFit"));
        }
        JsonObject t = bodyTest(bodyTestOf(woman, "48", 0, ""));
        // The woman's 48 kg with fat 12 gives 25.0%, which falls in her normal range.
        assertEquals("the fat rate's normal range is the woman's", "25.0 正常", s(t, "bodyfatRate") + " " + s(t.getAsJsonObject("extra"), "fatRateEvaluation"));

        String token = RetrofitUtils.getInstance().getToken();
        String[] scores = {"deepKnee", "2", "upStepLeft", "3", "upStepRight", "1", "straightBowLeft", "0", "straightBowRight", "2",
                "shoulderFlexLeft", "3", "shoulderFlexRight", "3", "straightLegLeft", "2", "straightLegRight", "1", "trunkStab", "3", "rotaStab", "1"};
        // Read without the monitor, unlike the other store reads here.
        JsonObject fms = server.db.get("fms", s(call(token, "data/addFMS", concat(scores, "studentId", man.getStudentId())).getAsJsonObject("content"), "fmsId"));
        // Finals: 2, min(3,1) = 1, min(0,2) = 0, min(3,3) = 3, min(2,1) = 1, 3 and 1, summing to
        // 11.
        assertEquals("finals: the lower side of a pair", "2 1 0 3 1 3 1 11", s(fms, "deepKneeFinal") + " " + s(fms, "upStepFinal") + " "
                + s(fms, "straightBowFinal") + " " + s(fms, "shoulderFlexFinal") + " " + s(fms, "straightLegFinal") + " "
                + s(fms, "trunkStabFinal") + " " + s(fms, "rotaStabFinal") + " " + s(fms, "sumPoint"));
        scores[1] = "4";
        // A deepKnee score of 4 is above the scale's top of 3, so the save is refused with a
        // message naming the field.
        assertEquals("FMS 得分不正确: deepKnee", call(token, "data/addFMS", concat(scores, "studentId", man.getStudentId())).get("message").getAsString());

        JsonObject page = call(token, "student/data", "studentId", man.getStudentId(), "pageIndex", "2", "pageSize", "4").getAsJsonObject("content");
        // The man has four body tests and one FMS by now; with four per page, page 2 holds just
        // the oldest entry, the 45 kg test.
        assertEquals("5 entries: the last page holds the oldest", "1 bodytest 45", page.getAsJsonArray("list").size() + " "
                + s(page.getAsJsonArray("list").get(0).getAsJsonObject(), "dataType") + " "
                + s(page.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonObject("data"), "weight"));

        JsonObject record = new JsonObject();
        record.addProperty("coachId", coachId);
        record.addProperty("studentId", man.getStudentId());
        synchronized (server) {
            // A class record for this coach and student, given a recordId by the store, which the
            // contrast call is asked about.
            server.db.add("classRecord", "recordId", record);
        }
        JsonObject c = call(token, "data/getBodyTestContrast", "recordId", s(record, "recordId")).getAsJsonObject("content");
        // Compares the last two body tests, 75 and 90 kg: change 15.0, BMI 26.0 against 31.1, a
        // change of 5.1; 11 is the FMS total and weightControl -3 comes from the posted test.
        assertEquals("in class: the test before the last, the change since, the last one's controls", "75 15.0 26.0 5.1 11 - -3",
                s(c, "weight") + " " + s(c, "weightContast") + " " + s(c, "bmi") + " " + s(c, "bmiContast") + " " + s(c, "fms") + " "
                        + s(c, "fmsContast") + " " + s(c, "weightControl"));

        // Judging by the first assertion's label, the token after this call belongs to another
        // coach.
        coach();
        assertEquals("another coach's", "学员不存在", call(RetrofitUtils.getInstance().getToken(), "student/data", "studentId", man.getStudentId()).get("message").getAsString());
        // The other coach's remark on this FMS record is refused as if the record did not exist.
        assertEquals("记录不存在", call(RetrofitUtils.getInstance().getToken(), "data/remarkFms", "fmsId", s(fms, "fmsId"), "remark", "x").get("message").getAsString());
    }

    private static String[] concat(String[] a, String... b) {
        // copyOf pads the copy with nulls to the full length, and arraycopy then fills those slots
        // with b.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
