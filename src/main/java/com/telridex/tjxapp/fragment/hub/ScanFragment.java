/*
 * Lists nearby hubs found by a BLE scan and lets the user pick one to connect to. While the
 * fragment is resumed, the scan callback gathers devices whose name contains an underscore into
 * the list given to the adapter. Every 1.5 s, a runnable sorts that list by signal strength and
 * refreshes the adapter. onPause stops both the scan and the refresh. The button hands the
 * adapter's selection to the host activity.
 */
package com.telridex.tjxapp.fragment.hub;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.scan.ListScanCallback;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.HubSettingActivity;
import com.telridex.tjxapp.adapter.HubDeviceAdapter;
import com.telridex.tjxapp.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanFragment extends BaseFragment {

    private View mButton;
    private List<ScanResult> mScanResults = new ArrayList<>();
    private HubDeviceAdapter mHubDeviceAdapter;
    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Strongest signal first. Comparing -40 with -70, the test -40 < -70 is false, so it
            // returns -1 and -40 stays ahead.
            Collections.sort(mScanResults, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult scanResult, ScanResult t1) {
                    return scanResult.getRssi() < t1.getRssi() ? 1 : -1;
                }
            });
            mHubDeviceAdapter.notifyDataSetChanged();
            // Reposts itself, so the refresh repeats every 1500 ms until onPause removes it.
            mHandler.postDelayed(mRunnable, 1500);
        }
    };
    private ListScanCallback mListScanCallback = new ListScanCallback(Integer.MAX_VALUE) {
        @Override
        public void onScanComplete(ScanResult[] results) {

        }

        @Override
        public void onScanning(ScanResult result) {
            // Skips devices whose name is null or has no underscore. A result equal by
            // ScanResult.equals to one already listed replaces that entry in place, so the list
            // shows its latest reading instead of a duplicate.
            if (result.getDevice().getName() != null && result.getDevice().getName().contains("_")) {
                int i = mScanResults.indexOf(result);
                if (i != -1) {
                    mScanResults.set(i, result);
                } else {
                    mScanResults.add(result);
                }
            }

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    protected void initListeners() {
        mButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        mButton = findViewById(R.id.button);
        RecyclerView recyclerView = findViewById(R.id.subscribe_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mHubDeviceAdapter = new HubDeviceAdapter(getContext(), mScanResults);
        recyclerView.setAdapter(mHubDeviceAdapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Connecting needs a selection in the adapter; without one, only a prompt is shown.
        if (mHubDeviceAdapter.getSelectDevice() != null) {
            getHubSettingActivity().connect(mHubDeviceAdapter.getSelectDevice());
        } else {
            getHubSettingActivity().toast("请先选择");
        }
    }

    private void initAnimation() {
        //自定义动画
        ImageView ivOval = findViewById(R.id.iv_oval);
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.animation_oval);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        ivOval.startAnimation(operatingAnim);

        // The casts require both signal images to carry frame-animation drawables.
        AnimationDrawable animationDrawableLeft = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_signal_left)).getDrawable();
        animationDrawableLeft.start();
        AnimationDrawable animationDrawableRight = (AnimationDrawable) ((ImageView) findViewById(R.id.iv_signal_right)).getDrawable();
        animationDrawableRight.start();

        View llLeft = findViewById(R.id.ll_left);
        Animation operatingMobileAnim = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.anim_mobile_tran);
        // Loops forever, whatever repeat count the animation resource sets.
        operatingMobileAnim.setRepeatCount(Animation.INFINITE);
        operatingMobileAnim.setInterpolator(lin);
        llLeft.startAnimation(operatingMobileAnim);


    }

    @Override
    public void onResume() {
        super.onResume();
        // The first refresh comes 1500 ms after resuming, and the scan starts filling the list
        // meanwhile.
        mHandler.postDelayed(mRunnable, 1500);
        getBleManager().scanDevice(mListScanCallback);
        // Closes the host activity's dialog on every resume.
        getHubSettingActivity().dismissDialog();
        initAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both the refresh loop and the scan, so neither keeps running while the fragment is
        // paused.
        mHandler.removeCallbacks(mRunnable);
        getBleManager().cancelScan();
    }

    public BleManager getBleManager() {
        return ((HubSettingActivity) getActivity()).getBleManager();
    }

    HubSettingActivity getHubSettingActivity() {
        return ((HubSettingActivity) getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan;
    }
}
