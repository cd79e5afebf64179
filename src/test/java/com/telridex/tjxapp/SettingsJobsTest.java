package com.telridex.tjxapp;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.clj.fastble.utils.HexUtil;
import com.telridex.tjxapp.activity.HubSettingActivity;
import com.telridex.tjxapp.service.HubBluetoothService;
import com.telridex.tjxapp.utils.DataUtils;
import org.robolectric.Robolectric;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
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
import com.telridex.tjxapp.activity.MyDeviceActivity;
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
import backend.Store;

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

    @Test
    public void j60_addABandAndAScaleThenDeleteOne() throws Exception {
        MyDeviceActivity devices = fromMyTab(R.id.my_ll_my_device, MyDeviceActivity.class);
        for (String[] add : new String[][]{{"心率带", "A100"}, {"体脂秤", "S200"}, {"心率带", "A100"}}) {
            devices.findViewById(R.id.img_more).performClick();
            ArrayList<View> type = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(type, add[0], View.FIND_VIEWS_WITH_TEXT);
            type.get(0).performClick();
            Dialog number = ShadowDialog.getLatestDialog();
            ((EditText) number.findViewById(R.id.dialog_input_first)).setText(add[1]);
            number.findViewById(R.id.dialog_input_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitFor(() -> "该设备已经添加过了".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = devices.findViewById(R.id.my_device_recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("心率带(A100)", ((TextView) list.getChildAt(0).findViewById(R.id.my_device_tv_name)).getText().toString());
        assertEquals("体脂秤(S200)", ((TextView) list.getChildAt(1).findViewById(R.id.my_device_tv_name)).getText().toString());

        list.getChildAt(0).performLongClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, server.db.count("device", d -> Store.is(d, "coachId", coach.getUserId())));
    }

    /** The hub, played over the platform's Bluetooth shadows: it answers a login (01/08) and a new password (01/06). */
    private static class Hub extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic channel;
        String password = "888888";

        Hub(BluetoothGatt gatt) {
            app = shadowOf(gatt).getGattCallback();
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), 0);
            channel = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
            service.addCharacteristic(channel);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(channel);
            shadowOf(gatt).setGattCallback(this);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(gatt, c, status);
            String frame = String.valueOf(HexUtil.encodeHex(c.getValue())), cmd = frame.substring(10, 12);
            String given = DataUtils.hexStr2Str(frame.substring(16, frame.length() - 2));
            String ok;
            if ("08".equals(cmd)) ok = given.equals(password) ? "01" : "00";
            else if ("06".equals(cmd)) {
                password = given.substring(1);
                ok = "01";
            } else return;
            String reply = "ff000cfd18010000" + "01" + cmd + ok;
            int sum = 0;
            for (int i = 0; i < reply.length(); i += 2) sum += Integer.parseInt(reply.substring(i, i + 2), 16);
            channel.setValue(HexUtil.hexStringToBytes(reply + DataUtils.toHex(sum & 0xff)));
            app.onCharacteristicChanged(gatt, channel);
        }
    }

    @Test
    public void j62j63_logInToAHubFoundByScanningThenChangeItsPassword() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HubBluetoothService service = Robolectric.setupService(HubBluetoothService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), HubBluetoothService.class), service.onBind(null));
        SettingActivity setting = fromMyTab(R.id.my_ll_setting, SettingActivity.class);
        setting.findViewById(R.id.hub_setting).performClick();
        HubSettingActivity hub = open(HubSettingActivity.class, started(HubSettingActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55"), band = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("HUB_01");
        shadowOf(band).setName("HRM");
        for (BluetoothDevice d : new BluetoothDevice[]{band, device}) {
            for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) cb.onScanResult(1, new ScanResult(d, null, -50, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = hub.findViewById(R.id.subscribe_list);
        assertEquals("only names with _", 1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        hub.findViewById(R.id.button).performClick();
        new Hub(shadowOf(device).getBluetoothGatts().get(0));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("123456");
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        hub.findViewById(R.id.button).performClick();
        Hub hubDevice = new Hub(shadowOf(device).getBluetoothGatts().get(1));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("888888");
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();

        hub.findViewById(R.id.tv_password).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_first)).setText("654321");
        ((EditText) dialog.findViewById(R.id.dialog_input_second)).setText("654321");
        dialog.findViewById(R.id.dialog_input_confirm).performClick();
        waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("654321", hubDevice.password);
    }
}
