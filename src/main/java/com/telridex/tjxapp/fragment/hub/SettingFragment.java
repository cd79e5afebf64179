/*
 * Runs Wi-Fi setup through two BLE listeners used in turn. The first listener, live from view
 * creation, answers the hub's acknowledgement of the button's request with the credentials and an
 * apply command. When the hub sends its "01" frame, the first listener swaps itself for the second
 * and asks for the address. The second listener reassembles the reply, which may span several
 * frames, and parses it after a quiet 2 s. It then moves to the socket stage or retries, swapping
 * back after three failures. A third listener takes the password-change reply, and one handler
 * carries every write.
 */
package com.telridex.tjxapp.fragment.hub;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.HubSettingActivity;
import com.telridex.tjxapp.activity.hub.WifiListActivity;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.dialog.SetHubPasswordDialog;
import com.telridex.tjxapp.mvp.model.Wifi;
import com.telridex.tjxapp.service.HubBluetoothService;
import com.telridex.tjxapp.utils.DataUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.ToastUtils;
import com.telridex.tjxapp.utils.Utils;

import java.util.List;

/**
 * Sends the Wi-Fi SSID (as chosen, or typed over), the chosen one's security codes and password
 * to the hub over BLE, then waits for the hub to report an address. It can also change the hub
 * password.
 */
public class SettingFragment extends BaseFragment {
    private View button;
    private EditText et_password;
    private TextView mSearch;
    private EditText et_ssid;
    private Wifi mWifi;
    /**
     * Carries every delayed write and the address parse, so onDestroyView can cancel all of them
     * with one call.
     */
    private Handler mHandler = new Handler();
    private TextView tv_password;
    /**
     * Set by the button: the credentials go out once, on the first "fd" reply after that tap (a
     * password change gets one too).
     */
    private boolean isFirstSendWifi;
    /**
     * First-stage listener, registered in onViewCreated and again when the address stage fails,
     * removed in onDestroyView or when the address stage starts.
     */
    private HubBluetoothService.BleNotificationCallBack mBleNotificationCallBack = new HubBluetoothService.BleNotificationCallBack() {
        private String comId = null;
        private String len = null;
        private StringBuffer packetContent = new StringBuffer();
        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.i(DataUtils.hexStr2Str(packetContent.toString()) + "----" + packetContent.toString());
            }
        };

        @Override
        public void onSuccess(final String data) {
            // a tail packet of one byte (ten hex characters) holds neither field
            if (data.length() < 12) return;
            String _id = data.substring(6, 8);
            String _len = data.substring(10, 12);
            comId = _id;
            len = _len;
            if (data.length() >= 22) {
                String content = data.substring(20, data.length() - 2);
            } else if ("01".equals(_id) && "01".equals(_len)) {
                // Reached only by a frame of 12 to 21 characters with id and length "01"; it is
                // acknowledged if it asks for it.
                if (DataUtils.isACK(data)) {
                    write(DataUtils.getReplyPacket(_id, _len));
                }
                // Swaps the listeners before asking for the address, so the reassembling listener,
                // not this one, parses the reply.
                getHubBluetoothService().removeNotifyCallBack(this);
                getHubBluetoothService().notify(mAddressBleNotificationCallBack);
                // With a single packet, the list writer sends the request after the full 10 s; the
                // return skips the credential check below.
                write(DataUtils.getTransportPacket("03", "08", ""), 10 * 1000);
                return;
            }
            // The first "fd" frame with length "01" after the button's tap triggers the credential
            // write.
            if ("fd".equals(comId) && isFirstSendWifi && "01".equals(_len) && mWifi != null) {
                isFirstSendWifi = false;
                // The SSID comes from the text field, so a name typed over the chosen one is what
                // gets sent. The security codes come from the chosen Wifi. Everything is joined
                // with commas, hex-encoded and framed as command "01","07".
                String ssid = et_ssid.getText().toString();
                String authentication = mWifi.getAuthentication();
                String authenticationCode = DataUtils.hexStr2Str(DataUtils.getCode(authentication));
                String encryption = mWifi.getEncryption();
                String encryptionCode = DataUtils.hexStr2Str(DataUtils.getCode(encryption));
                String password = et_password.getText().toString();
                write(DataUtils.getTransportPacket("01", "07", DataUtils.str2HexStr(ssid + "," + authenticationCode + "," + encryptionCode + "," + password)));
                // The apply command follows after 500 ms, while the list writer sends the
                // credential packets at 100 ms spacing from 0 ms.
                write(DataUtils.getTransportPacket("02", "01", ""), 500);
            }
        }

        @Override
        public void onFail() {

        }
    };
    /**
     * Second-stage listener: it gathers the content of each frame into packetContent and schedules
     * the parse for 2 s after the last complete packet.
     */
    private HubBluetoothService.BleNotificationCallBack mAddressBleNotificationCallBack = new HubBluetoothService.BleNotificationCallBack() {
        // Non-null while a multi-frame packet is being read; it then keeps the id and length
        // needed to acknowledge the end frame.
        private String comId = null;
        private String len = null;
        private StringBuffer packetContent = new StringBuffer();
        private Runnable mRunnable = new Runnable() {
            // The parse can fail twice: tryCount goes from 1 to 2 to 3, and each failure
            // re-requests the address 10 s later. The third failure gives up and resets the count.
            public static final int maxCount = 3;
            public int tryCount = 1;

            @Override
            public void run() {
                // Decodes the gathered hex into text and empties the buffer, so the next request
                // starts a fresh reply.
                String result = DataUtils.hexStr2Str(packetContent.toString());
                packetContent.setLength(0);
                LogUtils.i(result + "----" + packetContent.toString());
                boolean geted = false;
                String[] split = result.split(",");
                if (split.length == 3) {
                    String address = split[0];
                    if (!"0.0.0.0".equals(address)) {
                        String broadcastAddress = Utils.getBroadcastAddress(address, split[1]);
                        getHubSettingActivity().dismissDialog();
                        LogUtils.i(broadcastAddress);
                        getHubSettingActivity().toSocket(broadcastAddress);
                        // Cancels any pending re-request or write, so nothing more is sent after
                        // the move to the socket stage.
                        mHandler.removeCallbacksAndMessages(null);
                        geted = true;
                    }
                }
                if (!geted) {
                    if (tryCount < maxCount) {
                        write(DataUtils.getTransportPacket("03", "08", ""), 10 * 1000);
                    } else {
                        ToastUtils.getInstance().show("配置失败,可能是密码错误");
                        getHubSettingActivity().dismissDialog();
                        // A new tap of the button starts over: the first stage listens again, and
                        // the tries count from 1.
                        getHubBluetoothService().removeNotifyCallBack(mAddressBleNotificationCallBack);
                        getHubBluetoothService().notify(mBleNotificationCallBack);
                        tryCount = 0;
                    }
                    tryCount++;
                }
            }
        };

        @Override
        public void onSuccess(final String data) {
            String content;
            if (comId == null) {
                // First frame of a packet: its content starts at character 16 and drops the last
                // byte. A frame with id "fd" is ignored as a whole and resets the state.
                content = data.substring(16, data.length() - 2);
                String _id = data.substring(6, 8);
                String _len = data.substring(10, 12);
                comId = _id;
                len = _len;
                if ("fd".equalsIgnoreCase(_id)) {
                    comId = null;
                    return;
                }
                // A single-frame packet is already complete, so the parse is rescheduled 2 s out;
                // another packet within that time pushes the parse back again.
                if (!DataUtils.IsTransportPacketMulti(data)) {
                    if (DataUtils.isACK(data)) {
                        write(DataUtils.getReplyPacket(_id, _len));
                    }
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 2000);
                    comId = null;
                }
            } else {
                // The end frame is acknowledged with the id and length saved from the first frame,
                // and the state resets for the next packet; continuation content starts at
                // character 6.
                if (DataUtils.IsTransportPacketEnd(data)) {
                    write(DataUtils.getReplyPacket(comId, len));
                    comId = null;
                    len = null;
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 2000);
                }
                content = data.substring(6, data.length() - 2);
            }
            // Appends the content of every frame except "fd" frames. The end frame's content is
            // appended after its parse is scheduled, and the parse runs later on the handler, so
            // it still sees that content.
            packetContent.append(content);
        }

        @Override
        public void onFail() {

        }
    };
    private HubBluetoothService.BleNotificationCallBack mHubPasswordBleNotificationCallBack = new HubBluetoothService.BleNotificationCallBack() {
        @Override
        public void onSuccess(String data) {
            String content;
            // Content runs from character 20 to the last byte, excluded; "01" in the "fd" reply
            // means the change succeeded.
            content = data.substring(20, data.length() - 2);
            String _id = data.substring(6, 8);
            String _len = data.substring(10, 12);
            LogUtils.i(content);
            if ("fd".equalsIgnoreCase(_id) && "01".equals(_len)) {
                if ("01".equals(content)) {
                    ToastUtils.getInstance().show("修改密码成功");
                } else {
                    ToastUtils.getInstance().show("修改密码失败");
                }
                // Removes itself after the first matching reply, so each password change yields
                // one result.
                getHubBluetoothService().removeNotifyCallBack(this);
                getHubSettingActivity().dismissDialog();

            }
        }

        @Override
        public void onFail() {

        }
    };

    @Override
    protected void initListeners() {
        mSearch.setOnClickListener(this);
        button.setOnClickListener(this);
        tv_password.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        mSearch = findViewById(R.id.search);
        et_ssid = findViewById(R.id.et_ssid);
        et_password = findViewById(R.id.et_password);
        button = findViewById(R.id.button);
        tv_password = findViewById(R.id.tv_password);
        // Draws the label underlined.
        tv_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_password:
                new SetHubPasswordDialog(mContext, new SetHubPasswordDialog.OnConfirmCallBack() {
                    @Override
                    public void onCallBack(String password) {
                        // Registers the reply listener before the write is queued, so the answer
                        // cannot arrive unheard. The payload is "01" followed by the hex-encoded
                        // password.
                        getHubBluetoothService().notify(mHubPasswordBleNotificationCallBack);
                        write(DataUtils.getTransportPacket("01", "06", "01" + DataUtils.str2HexStr(password)));
                        getHubSettingActivity().showProgressDialog();
                    }
                }).show();
                break;
            case R.id.search:
                // Request code 200 is matched in onActivityResult.
                startActivityForResult(new Intent(mContext, WifiListActivity.class), 200);
                break;
            case R.id.button:
                // Nothing is sent unless a Wifi was chosen, which supplies the security codes, and
                // a password was entered.
                if (mWifi == null) {
                    ToastUtils.getInstance().show("请先选择wifi");
                    return;
                }
                if (TextUtils.isEmpty(et_password.getText())) {
                    ToastUtils.getInstance().show("请输入密码");
                    return;
                }
                // Arms the first listener, which sends the credentials on the hub's next "fd"
                // acknowledgement.
                isFirstSendWifi = true;
                write(DataUtils.getTransportPacket("01", "05", "01"));
                getHubSettingActivity().showProgressDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Stores the chosen network and fills the SSID field with the cursor at the end, so
            // the name can be edited before sending.
            mWifi = data.getParcelableExtra("wifi");
            et_ssid.setText(mWifi.getSsid());
            et_ssid.setSelection(et_ssid.getText().length());
        }
    }


    public HubBluetoothService getHubBluetoothService() {
        return ((HubSettingActivity) getActivity()).getHubBluetoothService();
    }

    HubSettingActivity getHubSettingActivity() {
        return ((HubSettingActivity) getActivity());
    }

    /**
     * Posts packet i at i times 100 ms: three packets go at 0, 100 and 200 ms.
     */
    public void write(List<String> data) {
        for (int i = 0; i < data.size(); i++) {
            final String hex = data.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getHubBluetoothService().write(hex, new BleCharacterCallback() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            Log.i("test", String.valueOf(HexUtil.encodeHex(characteristic.getValue())) + "--发送成功");
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            Log.i("test", exception.toString() + "--" + hex + "---发送失败");
                        }

                        @Override
                        public void onInitiatedResult(boolean result) {
                        }
                    });
                }
            }, i * 100);
        }
    }

    /**
     * Posts packet i at (i + 1) times the delay, so with 10 s the first one goes after 10 s. The
     * run checks for the host activity because the fragment may have left it by then.
     */
    public void write(List<String> data, long delayMsec) {
        for (int i = 0; i < data.size(); i++) {
            final String hex = data.get(i);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getHubSettingActivity() == null) {
                        return;
                    }
                    getHubBluetoothService().write(hex, new BleCharacterCallback() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            Log.i("test", String.valueOf(HexUtil.encodeHex(characteristic.getValue())) + "--发送成功");
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            Log.i("test", exception.toString() + "--" + hex + "---发送失败");
                        }

                        @Override
                        public void onInitiatedResult(boolean result) {
                        }
                    });
                }
            }, (i + 1) * delayMsec);
        }
    }

    /**
     * Posts one packet 100 ms later.
     */
    public void write(final String data) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getHubBluetoothService().write(data, new BleCharacterCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        Log.i("test", String.valueOf(HexUtil.encodeHex(characteristic.getValue())) + "--发送成功");
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Log.i("test", exception.toString() + "--" + data + "---发送失败");
                    }

                    @Override
                    public void onInitiatedResult(boolean result) {
                    }
                });
            }
        }, 100);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first-stage listener is live from here until onDestroyView.
        getHubBluetoothService().notify(mBleNotificationCallBack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getHubBluetoothService().removeNotifyCallBack(mBleNotificationCallBack);
        // Nothing of this page may run once it is gone: no listener, no parse, no write.
        getHubBluetoothService().removeNotifyCallBack(mAddressBleNotificationCallBack);
        getHubBluetoothService().removeNotifyCallBack(mHubPasswordBleNotificationCallBack);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
