/*
 * Runs the last configuration stage of a hub over BLE. On setup it sends a first setting that
 * includes the broadcast address held by the host activity, then walks a three-step sequence in
 * which each qualifying acknowledgement from the hub triggers the next write. The listener is
 * attached only while the fragment is resumed. Every write is queued on one main-looper handler,
 * so packets leave in post order. After the third acknowledgement it replies if the frame asks for
 * it and tells the activity to show success.
 */
package com.telridex.tjxapp.fragment.hub;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.HubSettingActivity;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.service.HubBluetoothService;
import com.telridex.tjxapp.utils.DataUtils;
import com.telridex.tjxapp.utils.LogUtils;

import java.util.List;

public class HubSocketFragment extends BaseFragment {
    /**
     * Bound to the main looper, so every queued BLE write runs on the UI thread and one
     * removeCallbacksAndMessages call can cancel them all.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Step counter for the acknowledgement sequence, starting at 1; onResume does not reset it, so
     * a pause and resume keeps the position.
     */
    private int currentOperation = 1;
    private HubBluetoothService.BleNotificationCallBack mBleNotificationCallBack = new HubBluetoothService.BleNotificationCallBack() {

        @Override
        public void onSuccess(final String data) {
            // Only frames of at least 22 hex characters (11 bytes) with id "fd" and length "01"
            // advance the sequence; shorter ones hold no such fields.
            if (data.length() < 22) return;
            // Fixed hex offsets at two characters per byte: characters 6 to 8 hold the frame id,
            // and 10 to 12 hold its length byte.
            String _id = data.substring(6, 8);
            String len = data.substring(10, 12);
            if ("fd".equals(_id) && "01".equals(len)) {
                // each acknowledged step triggers the next configuration command
                switch (currentOperation) {
                    // Once the counter passes 3 no case matches, so later acknowledgements only
                    // keep incrementing it.
                    case 1:
                        String text = DataUtils.hexStr2Str("0102");
                        // The payload is one comma-separated text, hex-encoded before it is
                        // framed; the framed packets go through the list writer at 100 ms spacing.
                        write(DataUtils.getTransportPacket("01", "04", DataUtils.str2HexStr(text + ",server.example,8890")));
                        LogUtils.i("设置socketB");
                        break;
                    case 2:
                        // Step 2 sends a command with an empty payload.
                        write(DataUtils.getTransportPacket("02", "01", ""));
                        LogUtils.i("设置生效");
                        break;
                    case 3:
                        // Cancels every pending post on this handler, so nothing queued before is
                        // sent after success; the reply below is queued after it.
                        mHandler.removeCallbacksAndMessages(null);
                        if (DataUtils.isACK(data)) {
                            HubSocketFragment.this.write(DataUtils.getReplyPacket(_id, len));
                        }
                        getHubSettingActivity().toSuccess();
                        break;
                }
                // Advances only on the acknowledgements that pass the check above.
                currentOperation++;
            }
        }

        @Override
        public void onFail() {

        }
    };

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        // Sends the first setting as soon as the views are set up; the hub's acknowledgement of it
        // is what runs step 1 in the callback.
        write(DataUtils.getTransportPacket("01", "03", DataUtils.str2HexStr(DataUtils.hexStr2Str("0202") + "," + getHubSettingActivity().getBroadcastAddress() +
                ",8899")));
        LogUtils.i("设置socketA");
    }

    @Override
    public void onResume() {
        super.onResume();
        initAnimation();
        // Listens only while resumed; onPause removes this same callback object, so no step runs
        // while paused.
        getHubBluetoothService().notify(mBleNotificationCallBack);

    }

    @Override
    public void onPause() {
        super.onPause();
        getHubBluetoothService().removeNotifyCallBack(mBleNotificationCallBack);
    }

    private void initAnimation() {
        ImageView ivOval = findViewById(R.id.iv_oval);
        // Loaded with the application context; the linear interpolator keeps the rotation at a
        // constant rate, and each resume restarts it.
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.animation_oval);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        ivOval.startAnimation(operatingAnim);
    }


    public HubBluetoothService getHubBluetoothService() {
        // Casts the host activity, so this fragment must be hosted by a HubSettingActivity or the
        // cast throws.
        return ((HubSettingActivity) getActivity()).getHubBluetoothService();
    }

    HubSettingActivity getHubSettingActivity() {
        return ((HubSettingActivity) getActivity());
    }

    /**
     * Posts packet i at i times 100 ms, so the first goes at once; with three packets, the others
     * go at 100 and 200 ms. The outcome of each write is only logged.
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
     * Like the list writer above, but each packet waits one delay more; with a 500 ms delay, two
     * packets go at 500 and 1000 ms.
     */
    public void write(List<String> data, long delayMsec) {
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
            }, (i + 1) * delayMsec);
        }
    }

    /**
     * Posts one packet with no delay, behind anything already due on the handler.
     */
    public void write(final String data) {
        mHandler.post(new Runnable() {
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
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hub_socket;
    }
}
