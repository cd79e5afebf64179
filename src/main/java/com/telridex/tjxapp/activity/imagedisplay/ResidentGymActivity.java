/*
 * Manages up to five resident gyms, each an address picked on a map plus a typed name. The
 * position icon opens MapPositionActivity, and its result fills a pending Location and shows the
 * address. Add checks the count, then the location, then the name, appends the entry, clears the
 * pending location and sends the whole list to the presenter. Saved gyms from the teacher info are
 * appended to the same list the adapter shows.
 */
package com.telridex.tjxapp.activity.imagedisplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.MapPositionActivity;
import com.telridex.tjxapp.adapter.GymAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Location;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.presenter.ResidentGymPresenter;
import com.telridex.tjxapp.mvp.view.ResidentGymView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResidentGymActivity extends BaseMVPActivity<ResidentGymView, ResidentGymPresenter>
        implements ResidentGymView {

    public static final int MAX_COUNT = 5;

    private TextView position;
    private EditText content;
    private TextView nums;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter, so it must be changed in place and followed by a notify call.
     */
    private List<Location> locations = new ArrayList<>();
    /**
     * Pending gym; null until a map result arrives and again after each add.
     */
    private Location location;

    private GymAdapter mGymAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_resident_gym;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        position = findViewById(R.id.position);
        content = findViewById(R.id.content);
        nums = findViewById(R.id.nums);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new RecycleViewDivider(mContext,
                LinearLayoutManager.VERTICAL));
        mGymAdapter = new GymAdapter(mContext, locations);
        recyclerView.setAdapter(mGymAdapter);
        mPresenter.getTeacherInfo();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.position_icon).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        // Refreshes the counter and resends the list; the index itself is not used here.
        mGymAdapter.setOnRemoveCallBack(index -> {
            nums.setText(locations.size() + "/" + MAX_COUNT);
            mPresenter.setGyms(locations);
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.position_icon:
                Intent intent = new Intent(mContext, MapPositionActivity.class);
                // The request code is not checked in onActivityResult, so any RESULT_OK result is
                // read as a map pick.
                startActivityForResult(intent, 100);
                break;
            case R.id.add:
                if (locations.size() >= MAX_COUNT) {
                    // Formats the cap into the message, for example "已经有5个了" for five.
                    toast(String.format(Locale.getDefault(), "已经有%d个了", MAX_COUNT));
                    return;
                }
                if (location == null) {
                    toast("您没有选择地址");
                    break;
                }
                String name = content.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast("没有输入名称");
                    break;
                }
                location.setName(name);
                locations.add(location);
                // the next gym needs its own map pick
                location = null;
                nums.setText(locations.size() + "/" + MAX_COUNT);
                mPresenter.setGyms(locations);
                // The new entry sits at the last index: with two gyms already, the insert is
                // reported at position 2.
                mGymAdapter.notifyItemInserted(locations.size() - 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String address = data.getStringExtra("address");
            String locat = data.getStringExtra("location");
            // An existing pending location is reused, so a second map pick before add overwrites
            // its address and coordinates.
            if (location == null) {
                location = new Location();
            }
            location.setAddress(address);
            location.setLocation(locat);
            position.setText(address);
        }
    }

    @Override
    public void getTeacherSuccess(Teacher result) {
        List<Location> gyms = result.getGyms();
        // A missing gym list adds nothing and leaves the counter unchanged.
        if (gyms != null) {
            locations.addAll(gyms);
            mGymAdapter.notifyDataSetChanged();
            nums.setText(locations.size() + "/" + MAX_COUNT);
        }
    }

}
