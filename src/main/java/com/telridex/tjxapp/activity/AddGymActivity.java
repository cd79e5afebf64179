/*
 * Screen that creates a venue, or edits the one passed as the venue extra, by calling VenueService
 * directly through Retrofit rather than through a presenter. The address fields come either from
 * the venue being edited or from MapPositionActivity's result. isLocation records that one of
 * these sources has supplied an address. Submitting checks the name and the location, then sends
 * add or update with the default flag. On success the saved venue goes back to the caller in the
 * result intent, and an update is also posted on EventBus.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Venue;
import com.telridex.tjxapp.network.service.VenueService;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.telridex.tjxapp.utils.SimpleResponseSubscriber;
import com.kyleduo.switchbutton.SwitchButton;

import org.greenrobot.eventbus.EventBus;

public class AddGymActivity extends BaseActivity {

    private SwitchButton sb_default;
    private EditText tv_name;
    private TextView tv_position;

    /**
     * Null in add mode; in edit mode it prefills the form and provides the id for update.
     */
    private Venue venue;

    private String address;
    private String province;
    private String city;
    private String district;
    private String latitude;
    private String longitude;
    /**
     * Submit is refused until this is true; it is set when a venue is edited or after a map
     * result.
     */
    private boolean isLocation;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_gym;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        venue = getIntent().getParcelableExtra("venue");

        tv_position = findViewById(R.id.tv_position);
        tv_name = findViewById(R.id.tv_name);
        sb_default = findViewById(R.id.sb_default);

        if (venue != null) {
            isLocation = true;

            tv_position.setText(venue.getAddress());
            tv_name.setText(venue.getName());
            // Moves the cursor to the end of the prefilled name.
            tv_name.setSelection(tv_name.getText().length());

            address = venue.getAddress();
            province = venue.getProvince();
            city = venue.getCity();
            district = venue.getDistrict();
            latitude = venue.getLatitude();
            longitude = venue.getLongitude();

            // Comparing from Integer 1 treats a null default flag as unchecked instead of unboxing
            // it.
            sb_default.setChecked(Integer.valueOf(1).equals(venue.getDefaultVenue()));
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.ll_position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MapPositionActivity.class);
                // Request code 100 is checked in onActivityResult to copy the picked address.
                startActivityForResult(intent, 100);
            }
        });
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = tv_name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast("请输入名称");
                    return;
                }

                if (!isLocation) {
                    toast("请先选择地址");
                    return;
                }

                // The switch maps to 1 for default and 0 otherwise, the same values read back in
                // initViews.
                Integer defaultFlag = sb_default.isChecked() ? 1 : 0;
                if (venue == null) {
                    RetrofitUtils
                            .getInstance()
                            .getService(VenueService.class)
                            .add(name, address, province, city, district, latitude, longitude, defaultFlag)
                            .compose(RetrofitUtils.<Venue>thread2Main())
                            .subscribe(new SimpleResponseSubscriber<Venue>(mContext) {
                                @Override
                                public void onSuccess(Venue bean) {
                                    // The result reuses this screen's own intent with the saved
                                    // venue added.
                                    setResult(RESULT_OK, getIntent().putExtra("venue", bean));
                                    finish();
                                }
                            });
                } else {
                    RetrofitUtils
                            .getInstance()
                            .getService(VenueService.class)
                            .update(venue.getVenueId(), name, address, province, city, district, latitude, longitude, defaultFlag)
                            .compose(RetrofitUtils.<Venue>thread2Main())
                            .subscribe(new SimpleResponseSubscriber<Venue>(mContext) {
                                @Override
                                public void onSuccess(Venue bean) {
                                    // isUpdate lets the caller tell an edit from a new venue.
                                    setResult(RESULT_OK, getIntent().putExtra("venue", bean).putExtra("isUpdate", true));
                                    finish();
                                    // Other EventBus subscribers receive the updated venue under
                                    // the VenueUpdate type.
                                    EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.VenueUpdate, bean));
                                }
                            });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The six address fields are replaced together from the map screen's extras, so they come
        // from one pick.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            address = data.getStringExtra("address");
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            district = data.getStringExtra("district");
            latitude = data.getStringExtra("latitude");
            longitude = data.getStringExtra("longitude");

            tv_position.setText(address);
            isLocation = true;
        }
    }
}
