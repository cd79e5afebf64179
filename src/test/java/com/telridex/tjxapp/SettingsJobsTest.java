package com.telridex.tjxapp;

import android.Manifest;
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
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.clj.fastble.utils.HexUtil;
import com.telridex.tjxapp.activity.HubSettingActivity;
import com.telridex.tjxapp.activity.hub.WifiListActivity;
import com.telridex.tjxapp.service.HubBluetoothService;
import com.telridex.tjxapp.utils.DataUtils;
import org.robolectric.Robolectric;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import com.telridex.tjxapp.activity.gaittest.GaitDeviceListActivity;
import com.telridex.tjxapp.mvp.model.User;
import com.telridex.tjxapp.utils.RetrofitUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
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
        // the installer it is handed to needs the app to ask for this
        assertTrue(Arrays.asList(app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
    }

    @Test
    @Config(qualifiers = "xhdpi")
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
        assertEquals("the divider", devices.getResources().getDimensionPixelSize(R.dimen.small_margin),
                list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(0)));

        list.getChildAt(0).performLongClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, server.db.count("device", d -> Store.is(d, "coachId", coach.getUserId())));
    }

    @Test
    public void gaitDevicesOfferRenameAndDeleteOnASwipe() throws Exception {
        Activity gait = open(GaitDeviceListActivity.class, null);
        ArrayList<View> menu = new ArrayList<>();
        gait.getWindow().getDecorView().findViewsWithText(menu, "重命名", View.FIND_VIEWS_WITH_TEXT);
        gait.getWindow().getDecorView().findViewsWithText(menu, "删除", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, menu.size());
    }

    /**
     * The hub, played over the platform's Bluetooth shadows. It hears the app's commands (long ones in several packets),
     * answers each with an "fd" frame (01 done), and: a login (01/08), a new password (01/06), its Wi-Fi scan (03/05),
     * the Wi-Fi set (01/07) and applied (02/01, then its 01/01 notice), its address once on that Wi-Fi (03/08).
     */
    private static class Hub extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic channel;
        final Map<String, String> heard = new HashMap<>(); // addr + cmd: the command's data as text
        final StringBuilder data = new StringBuilder();
        final List<String> noise = new ArrayList<>(); // frames it sends before it answers the socket's first command (01/03)
        String command, password = "888888", wifi = "", networks = "60%,Home,6,00:11:22:33:44:77,AES,WPA2PSK\n90%,Office,1,00:11:22:33:44:88,TKIP,WPAPSK\n";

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

        private void send(BluetoothGatt gatt, List<String> frames) {
            for (String frame : frames) {
                channel.setValue(HexUtil.hexStringToBytes(frame));
                app.onCharacteristicChanged(gatt, channel);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(gatt, c, status);
            String frame = String.valueOf(HexUtil.encodeHex(c.getValue())), flag = frame.substring(2, 4);
            if (flag.equals("00") || flag.equals("80")) { // a command's first packet
                command = frame.substring(6, 8) + frame.substring(10, 12);
                data.setLength(0);
                data.append(frame, 16, frame.length() - 2);
                if (flag.equals("80")) return;
            } else {
                data.append(frame, 6, frame.length() - 2);
                if (!flag.startsWith("c")) return;
            }
            String given = DataUtils.hexStr2Str(data.toString()), ok = "01";
            heard.put(command, given);
            switch (command) {
                case "0108": ok = given.equals(password) ? "01" : "00"; break;
                case "0106": password = given.substring(1); break;
                case "0107": wifi = given; break;
                case "0305": // two bytes first, then a header line and a line a network: signal, ssid, channel, bssid, encryption, authentication
                    String list = "SIGNAL,SSID,CH,BSSID,ENC,AUTH\n" + networks; // in replies of up to 200 characters (a length byte each)
                    for (int i = 0; i < list.length(); i += 200) {
                        send(gatt, DataUtils.getTransportPacket("03", "05", "0000" + DataUtils.str2HexStr(list.substring(i, Math.min(list.length(), i + 200)))));
                    }
                    return;
                case "0308":
                    String address = wifi.endsWith(",pw123456") ? "192.168.1.20,255.255.255.0,192.168.1.1" : "0.0.0.0,0.0.0.0,0.0.0.0";
                    send(gatt, DataUtils.getTransportPacket("03", "08", DataUtils.str2HexStr(address)));
                    return;
                case "fd01": return; // the app's own acknowledgement
                case "0103": send(gatt, noise); break;
            }
            String reply = "ff000cfd18010000" + "01" + command.substring(2) + ok;
            int sum = 0;
            for (int i = 0; i < reply.length(); i += 2) sum += Integer.parseInt(reply.substring(i, i + 2), 16);
            send(gatt, Collections.singletonList(reply + DataUtils.toHex(sum & 0xff)));
            if (command.equals("0201") && heard.remove("0107") != null) send(gatt, DataUtils.getTransportPacket("01", "01", ""));
        }
    }

    private HubSettingActivity hub;
    private Hub hubDevice;

    /** Setting, hub setting: the scan finds the hub (not the band), connects (the first try fails), logs in with a wrong password, then the right one. */
    private void logIn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HubBluetoothService service = Robolectric.setupService(HubBluetoothService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), HubBluetoothService.class), service.onBind(null));
        SettingActivity setting = fromMyTab(R.id.my_ll_setting, SettingActivity.class);
        setting.findViewById(R.id.hub_setting).performClick();
        hub = open(HubSettingActivity.class, started(HubSettingActivity.class));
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
        expect("请先选择", hub, R.id.button);
        list.getChildAt(0).performClick();
        hub.findViewById(R.id.button).performClick();
        shadowOf(device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("连接错误:"));
        hub.findViewById(R.id.button).performClick();
        new Hub(shadowOf(device).getBluetoothGatts().get(1));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("123456");
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        hub.findViewById(R.id.button).performClick();
        hubDevice = new Hub(shadowOf(device).getBluetoothGatts().get(2));
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("888888");
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After the login: the hub's Wi-Fi list (strongest first), the first picked, its name typed over. */
    private void pickWifi() throws Exception {
        logIn();
        hub.findViewById(R.id.search).performClick();
        Intent search = started(WifiListActivity.class);
        ActivityController<WifiListActivity> screen = Robolectric.buildActivity(WifiListActivity.class, search).setup();
        WifiListActivity wifis = screen.get();
        assertEquals("加载中...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView list = wifis.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertTrue(wifis.isFinishing());
        screen.pause().stop().destroy(); // as the system does with a finished screen
        shadowOf(hub).receiveResult(search, Activity.RESULT_OK, shadowOf(wifis).getResultIntent());
        assertEquals("Office", text(hub, R.id.et_ssid));
        enter(hub, R.id.et_ssid, "Office_5G");
    }

    /** The picked Wi-Fi's password entered and sent. */
    private void sendWifi(String password) throws Exception {
        pickWifi();
        expect("请输入密码", hub, R.id.button);
        enter(hub, R.id.et_password, password);
        hub.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Office_5G,\u0003,\u0004," + password, hubDevice.wifi); // WPAPSK, TKIP
    }

    @Test
    public void j62_setAHubsWifiThenTheServerItReports() throws Exception {
        sendWifi("pw123456");
        // a short frame and one that is no acknowledgement come before the answer to the first socket command
        hubDevice.noise.addAll(Arrays.asList("ffc1050a10", DataUtils.getTransportPacket("01", "01", "0000").get(0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13)); // the address is asked for 10 s later
        assertEquals("\u0002\u0002,192.168.1.255,8899", hubDevice.heard.get("0103")); // its broadcast address
        assertEquals("\u0001\u0002,server.example,8890", hubDevice.heard.get("0104"));
        assertEquals("the apply's acknowledgement answered", DataUtils.hexStr2Str("fd01"), hubDevice.heard.get("fd01"));
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.button).performClick(); // the success page's
        assertTrue(hub.isFinishing());
    }

    @Test
    public void j62_aLongWifiListWithEqualSignals() throws Exception {
        logIn();
        StringBuilder networks = new StringBuilder();
        for (int signal : new int[]{20, 0, 0, 10, 20, 10, 0, 10, 20, 0, 20, 20, 20, 10, 0, 0, 0, 20, 0, 20, 0, 0, 20, 20, 20, 0, 10, 20, 10, 0, 0, 20}) {
            networks.append(signal).append("%,N").append(networks.length()).append(",1,00:11:22:33:44:99,AES,WPA2PSK\n");
        }
        hubDevice.networks = networks.toString();
        hub.findViewById(R.id.search).performClick();
        WifiListActivity wifis = open(WifiListActivity.class, started(WifiListActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(32, ((RecyclerView) wifis.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void j62_aWrongWifiPasswordFailsAfterThreeTries() throws Exception {
        sendWifi("wrong");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals("配置失败,可能是密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(hubDevice.heard.containsKey("0103"));
        // the password corrected, the button again: sent again
        enter(hub, R.id.et_password, "pw123456");
        hub.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Office_5G,\u0003,\u0004,pw123456", hubDevice.wifi);
        // left once the hub's address came, before it is read (2 s later)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10800));
        closeScreens();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void j62_leavingTheHubScreenBeforeItsServiceBinds() throws Exception {
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), HubBluetoothService.class));
        SettingActivity setting = fromMyTab(R.id.my_ll_setting, SettingActivity.class);
        setting.findViewById(R.id.hub_setting).performClick();
        open(HubSettingActivity.class, started(HubSettingActivity.class)).onBackPressed();
        closeScreens();
    }

    @Test
    public void j63_changeTheHubsPasswordWithAWifiPicked() throws Exception {
        pickWifi();
        hub.findViewById(R.id.tv_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_first)).setText("654321");
        ((EditText) dialog.findViewById(R.id.dialog_input_second)).setText("654321");
        dialog.findViewById(R.id.dialog_input_confirm).performClick();
        waitFor(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("654321", hubDevice.password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("no Wi-Fi sent unasked", "", hubDevice.wifi);
    }
}
