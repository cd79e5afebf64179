package com.telridex.tjxapp;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.telridex.tjxapp.activity.AboutUsActivity;
import com.telridex.tjxapp.activity.FeedBackActivity;
import com.telridex.tjxapp.activity.MainActivity;
import com.telridex.tjxapp.activity.SettingActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.utils.RetrofitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static backend.Store.s;
import static com.telridex.tjxapp.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Devices, settings, the hub's Wi-Fi, about, feedback and the update check (J60-J66), from the main screen's "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendServer server;
    private User coach;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        coach = coach();
    }

    @After
    public void tearDown() {
        closeScreens();
        server.db.remove("release", "android");
    }

    /** Main screen, "my" tab, then the row: the screen that the row starts. */
    private <T extends Activity> T fromMyTab(int row, Class<T> screen) throws Exception {
        Activity main = open(MainActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.main_tabview)).getChildAt(2).performClick();
        main.findViewById(row).performClick();
        return open(screen, started(screen));
    }

    @Test
    public void j61_theSwitchesShowAndSaveTheCoachsSettings() throws Exception {
        SettingActivity setting = fromMyTab(R.id.my_ll_setting, SettingActivity.class);
        SwitchButton share = setting.findViewById(R.id.sb_share), screen = setting.findViewById(R.id.sb_screen);
        waitFor(() -> share.isChecked());
        assertFalse(screen.isChecked());
        screen.performClick();
        share.performClick();
        waitFor(() -> "0".equals(s(server.db.get("setting", coach.getUserId()), "ActionShare")));
        waitFor(() -> "1".equals(s(server.db.get("setting", coach.getUserId()), "TvShow")));
    }

    @Test
    public void j64_aboutUsLoadsItsPageWithTheVersion() throws Exception {
        AboutUsActivity about = fromMyTab(R.id.my_ll_about_us, AboutUsActivity.class);
        String url = shadowOf((WebView) about.findViewById(R.id.about_us_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("about.html?token=" + RetrofitUtils.getInstance().getToken() + "&") && url.endsWith("&v=1.2.3.1"));
    }

    @Test
    public void j65_feedbackNeedsTextThenThanks() throws Exception {
        FeedBackActivity feedback = fromMyTab(R.id.my_ll_feedback, FeedBackActivity.class);
        tap(feedback, "提交");
        assertEquals("反馈信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        enter(feedback, R.id.feedback_et_content, "手环常断开");
        tap(feedback, "提交");
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void j66_theMainScreenOffersANewerReleaseAndDownloadsIt() throws Exception {
        JsonObject release = new JsonObject();
        release.addProperty("lastVersionCode", 18);
        release.addProperty("lastVersion", "1.2.4");
        release.addProperty("description", "修复断连");
        release.addProperty("url", System.getProperty("server.url") + "files/app.apk");
        release.addProperty("force", true);
        server.db.put("release", "android", release);
        open(MainActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("forced: no later", 8, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
        assertEquals(System.getProperty("server.url") + "files/app.apk", shadowOf(request).getUri().toString());
        assertEquals("com.telridex.tjxapp1.2.4", shadowOf(request).getTitle().toString());
    }
}
