package com.telridex.tjxapp;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.MovementReportActivity;
import com.telridex.tjxapp.activity.StudentDetailsActivity;
import com.telridex.tjxapp.activity.share.ShareActivity;
import com.telridex.tjxapp.activity.share.SharePreviewActivity;
import com.telridex.tjxapp.dialog.ShareDialog;
import com.telridex.tjxapp.fragment.share.RangeFragment;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.service.ScreenShotService;
import com.telridex.tjxapp.utils.BitmapCacheUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports and sharing (J48, J49, J34 of the notes) of a finished class, from the students tab. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private User coach;
    private String recordId;

    /** A student with one ended class of 45 minutes (as the live class leaves it) and its per-minute samples, the coach's. */
    @Before
    public void setUp() throws Exception {
        BackendServer server = TestBackend.start();
        UserUtils.getInstance().clearUser();
        // FileProvider keeps the roots it first read (one files dir a process on a device; here a new one each test)
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        coach = signIn(account("secret1"), "secret1");
        String owner = "coachId:'" + coach.getUserId() + "',";
        synchronized (server) {
            String studentId = s(server.db.add("student", "studentId", json("{" + owner + "realName:'李雷',sex:'M',age:30,mobile:'13800000000'}")), "studentId");
            recordId = s(server.db.add("classRecord", "recordId", json("{" + owner + "batchId:'b" + studentId + "',studentId:'" + studentId
                    + "',status:'2',startDate:'2026-12-01 09:00:00',beginDate:'2026-12-01 09:00:00',endDate:'2026-12-01 09:45:00',duration:2700000,"
                    + "heartData:{totalScore:88.5,avg:131,calorie:320.5,maxRate:170,minRate:90,Z0:0,Z1:1,Z2:1,Z3:1,Z4:0,Z5:0}}")), "recordId");
            for (String sample : new String[]{"120,time:'2026-12-01 09:00:10'", "140,time:'2026-12-01 09:00:20'", "150,time:'2026-12-01 09:01:10'"}) {
                server.db.add("heartSample", "sampleId", json("{recordId:'" + recordId + "',rate:" + sample + "}"));
            }
        }
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private static String s(JsonObject row, String field) {
        return row.get(field).getAsString();
    }

    /** A GET as the report page makes it (the token header); returns the content. */
    private JsonObject get(String path) throws Exception {
        Request request = new Request.Builder().url(RetrofitUtils.apiUrl() + path).header("token", RetrofitUtils.getInstance().getToken()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject().getAsJsonObject("content");
        }
    }

    /** The first row of the list, once it shows. */
    private static void tapFirst(RecyclerView list) throws Exception {
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
    }

    /** Launcher, students tab, the student, the class-record tab, the ended record: its report. */
    private MovementReportActivity report() throws Exception {
        ScreenShotService service = Robolectric.setupService(ScreenShotService.class); // the system's part in binding it
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ScreenShotService.class), service.onBind(null));
        launch();
        MainActivity main = open(MainActivity.class, started(MainActivity.class));
        ((ViewGroup) main.findViewById(R.id.main_tabview)).getChildAt(1).performClick();
        tapFirst(main.findViewById(R.id.student_recyclerview));
        StudentDetailsActivity details = open(StudentDetailsActivity.class, started(StudentDetailsActivity.class));
        ((ViewPager) details.findViewById(R.id.student_details_viewpager)).setCurrentItem(1);
        tapFirst(details.findViewById(R.id.class_record_recyclerview));
        Intent intent = started(MovementReportActivity.class);
        assertEquals(recordId, intent.getStringExtra("recordId"));
        return open(MovementReportActivity.class, intent);
    }

    @Test
    public void j48_readTheReportOfAnEndedClass() throws Exception {
        MovementReportActivity report = report();
        String url = shadowOf((WebView) report.findViewById(R.id.movement_report_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(RetrofitUtils.baseUrl() + "report.html?token=") && url.endsWith("&recordId=" + recordId));
        // what the page asks the API for
        JsonObject record = get("class/record/" + recordId);
        assertEquals(2700000, record.get("duration").getAsLong());
        assertEquals(1, record.getAsJsonObject("heartData").get("rank").getAsInt());
        assertEquals("李雷", record.getAsJsonObject("student").get("realName").getAsString());
    }

    /**
     * WebView as a device's: the browser engine behind it (Chromium's WebViewChromium.setFrame) takes the frame that
     * layout gives; Robolectric's engine is an empty proxy, which leaves every page's WebView 0x0.
     */
    @Implements(WebView.class)
    public static class ChromiumWebView extends ShadowWebView {
        @RealObject
        private WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
        }
    }

    /** What the share stand-in sent (through the chooser if it opened one), its image written for it. */
    private static Intent sent(String type) throws Exception {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        Intent send = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
        assertEquals(type, send.getType());
        assertTrue(new File(app().getCacheDir(), "umshare/" + ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment()).length() > 0);
        return send;
    }

    @Test
    @Config(shadows = ChromiumWebView.class)
    public void j49_makeASharePosterAndSendIt() throws Exception {
        report().findViewById(R.id.btn_more).performClick();
        ActivityController<ShareActivity> shown;
        synchronized (TestBackend.start()) { // the backend's answer waits: 分享此页 before the pages are loaded
            shown = Robolectric.buildActivity(ShareActivity.class, started(ShareActivity.class)).setup();
            ((ViewGroup) shown.get().findViewById(R.id.viewPager).getParent()).getChildAt(2).performClick();
            assertEquals("正在加载,请稍等", ShadowToast.getTextOfLatestToast());
        }
        ShareActivity share = shown.get();
        ViewPager pages = share.findViewById(R.id.viewPager);
        waitFor(() -> pages.getAdapter() != null);
        assertEquals(5, pages.getAdapter().getCount()); // no body test: no 体测 page
        assertEquals("88.5", ((TextView) share.findViewById(R.id.tv_score)).getText().toString());
        assertEquals("45分", ((TextView) share.findViewById(R.id.tv_time)).getText().toString());
        // what the 能量 page (share.html, which can't draw here) is handed once loaded: the minutes, oldest first
        WebView energy = share.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.webView);
        shadowOf(energy).getWebViewClient().onPageFinished(energy, shadowOf(energy).getLastLoadedUrl());
        String data = shadowOf(energy).getLastLoadedUrl();
        assertTrue(data, data.startsWith("javascript:setData(") && data.contains("\"type\":\"calorie\"") && data.contains("[\"130\",\"150\"]"));
        ((ViewGroup) pages.getParent()).getChildAt(2).performClick(); // 分享此页 (the pages' checkboxes read 不分享此页): 首页 alone
        sent("image/jpeg");
        pages.setCurrentItem(1); // a web page is shared alone too
        ((ViewGroup) pages.getParent()).getChildAt(2).performClick();
        sent("image/jpeg");
        share.findViewById(R.id.btn_more).performClick(); // the pages stacked: 首页 and the three WebViews (个人 is left out)
        ActivityController<SharePreviewActivity> preview = Robolectric.buildActivity(SharePreviewActivity.class, started(SharePreviewActivity.class))
                .setup().recreate(); // turned: the preview is made anew
        Bitmap poster = BitmapCacheUtils.getInstance().getBitmap();
        assertEquals(share.findViewById(R.id.content).getHeight() + 3 * pages.getHeight(), poster.getHeight());
        preview.get().findViewById(R.id.txt_more).performClick();
        sent("image/png");
        preview.pause().stop().destroy();

        ShareActivity turned = shown.recreate().get(); // the pages come back with their data
        waitFor(() -> "88.5".equals(((TextView) turned.findViewById(R.id.tv_score)).getText().toString()));
        WebView range = turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RangeFragment).findFirst().get()
                .getView().findViewById(R.id.webView);
        shadowOf(range).getWebViewClient().onPageFinished(range, shadowOf(range).getLastLoadedUrl());
        data = shadowOf(range).getLastLoadedUrl();
        assertTrue(data, data.contains("\"type\":\"zone\"") && data.contains("\"totalScore\":88.5"));
        shown.pause().stop().destroy();
    }

    @Test
    public void j34_shareAScreenshotOfTheReport() throws Exception {
        MovementReportActivity report = report();
        ContentValues media = new ContentValues(); // the system's screenshot, saved to MediaStore
        media.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "Screenshot_20261201.png");
        media.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/Screenshots/");
        media.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        media.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        File shot;
        try (Cursor saved = app().getContentResolver().query(app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media),
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            saved.moveToFirst();
            shot = new File(saved.getString(0));
        }
        shot.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shot.renameTo(new File(shot.getPath() + ".gone")); // the screenshot can't be read: the wait ends with a message
        dialog.findViewById(R.id.pengyouquan).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wait.isShowing());
        new File(shot.getPath() + ".gone").renameTo(shot);
        dialog.findViewById(R.id.pengyouquan).performClick(); // the screenshot with the QR code to Moments
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent("image/jpeg").getComponent().getClassName());

        new ShareDialog(report, Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin).performClick(); // a dialog given the picture itself
        sent("image/jpeg");
    }
}
