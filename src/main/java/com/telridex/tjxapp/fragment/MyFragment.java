/*
 * Shows the signed-in user's name and avatar above a menu whose rows each open a separate screen.
 * onResume fills the header from UserUtils, and onChange fills it again whenever UserUtils reports
 * a change to the user. The fragment registers as a change callback in onViewCreated and
 * unregisters in onDestroyView, so notifications arrive only while the views it writes to exist.
 */
package com.telridex.tjxapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AboutUsActivity;
import com.telridex.tjxapp.activity.CoachCoverActivity;
import com.telridex.tjxapp.activity.FeedBackActivity;
import com.telridex.tjxapp.activity.MyDeviceActivity;
import com.telridex.tjxapp.activity.PersonalDataActivity;
import com.telridex.tjxapp.activity.SettingActivity;
import com.telridex.tjxapp.activity.imagedisplay.ImageDisplayActivity;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.UserUtils;

public class MyFragment extends BaseFragment implements UserUtils.OnUserChangedCallBack {

    private View my_ll_personal_data;
    private TextView my_tv_name;
    private TextView icon_tv;
    private ImageView icon_iv;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initListeners() {
        // All rows share this fragment as their click listener, and onClick dispatches on the view
        // id.
        my_ll_personal_data.setOnClickListener(this);
        findViewById(R.id.my_ll_my_device).setOnClickListener(this);
        findViewById(R.id.my_ll_feedback).setOnClickListener(this);
        findViewById(R.id.my_ll_about_us).setOnClickListener(this);
        findViewById(R.id.my_ll_setting).setOnClickListener(this);
        findViewById(R.id.my_ll_image_display).setOnClickListener(this);
        findViewById(R.id.my_ll_cover).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        my_ll_personal_data = findViewById(R.id.my_ll_personal_data);
        my_tv_name = findViewById(R.id.my_tv_name);
        icon_tv = findViewById(R.id.icon_tv);
        icon_iv = findViewById(R.id.icon_iv);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When no user is stored, the header is skipped and keeps the layout's default text and
        // icon.
        if (UserUtils.getInstance().getUser() != null) {
            my_tv_name.setText(UserUtils.getInstance().getUser().getRealName());
            // Both the text and the image icon views are passed, so AppUtils can render the avatar
            // from the head image, head name and head colour.
            AppUtils.setStudentIcon(mContext, icon_tv, icon_iv,
                    UserUtils.getInstance().getUser().getHeadImg(),
                    UserUtils.getInstance().getUser().getHeadName(),
                    UserUtils.getInstance().getUser().getHeadColor());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_ll_personal_data:
                startActivity(PersonalDataActivity.class);
                break;
            case R.id.my_ll_my_device:
                startActivity(MyDeviceActivity.class);
                break;
            case R.id.my_ll_feedback:
                startActivity(FeedBackActivity.class);
                break;
            case R.id.my_ll_about_us:
                startActivity(AboutUsActivity.class);
                break;
            case R.id.my_ll_setting:
                startActivity(SettingActivity.class);
                break;
            case R.id.my_ll_image_display:
                startActivity(ImageDisplayActivity.class);
                break;
            case R.id.my_ll_cover:
                // This case falls through to default, which only breaks, so the result is the same
                // as for the other cases.
                startActivity(CoachCoverActivity.class);
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here rather than in onCreate so the callback lives exactly as long as the
        // view; the removeCallBack in onDestroyView must stay paired with it.
        UserUtils.getInstance().addCallBack(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserUtils.getInstance().removeCallBack(this);
    }

    @Override
    public void onChange() {
        // Runs on each user change and reads the current user again from UserUtils, since the
        // callback receives no arguments.
        my_tv_name.setText(UserUtils.getInstance().getUser().getRealName());
        AppUtils.setStudentIcon(mContext, icon_tv, icon_iv,
                UserUtils.getInstance().getUser().getHeadImg(),
                UserUtils.getInstance().getUser().getHeadName(),
                UserUtils.getInstance().getUser().getHeadColor());
    }
}
