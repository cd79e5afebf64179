/*
 * Shows a location-picking screen where a place is chosen through a search dialog rather than a
 * map. The dialog's callback passes the chosen PoiItem to showPoiItem, which stores it in mPoiItem
 * and fills the three text views. The confirm click reads that same field to build the result
 * Intent. So the confirm step works only after at least one search result has come back, and a
 * later pick replaces the earlier one.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.dialog.SearchPositionDialog;
import com.telridex.tjxapp.view.TitleBar;

/**
 * Picks a place: the search (SearchPositionDialog, POI search) finds it, the panel in place of a
 * map shows it, and 确定 returns it with RESULT_OK: "address", "province", "city", "district",
 * "latitude", "longitude" and "location" ("longitude,latitude").
 */
public class MapPositionActivity extends BaseActivity {
    private TextView tv_title, tv_address, tv_location;
    /**
     * Stays null until the search dialog reports a pick; confirm refuses to finish while it is
     * null.
     */
    private PoiItem mPoiItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map_position;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TitleBar) findViewById(R.id.titlebar)).setTitleText("选择位置");
        tv_title = findViewById(R.id.map_position_tv_title);
        tv_address = findViewById(R.id.map_position_tv_address);
        tv_location = findViewById(R.id.map_position_tv_location);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.map_position_tv_search).setOnClickListener(this);
        findViewById(R.id.map_position_btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.map_position_tv_search:
                // A new dialog is built on each tap, so every search starts afresh; the second
                // argument is passed as an empty string.
                SearchPositionDialog dialog = new SearchPositionDialog(mContext, "");
                dialog.setOnCallBack(new SearchPositionDialog.OnCallBack() {
                    @Override
                    public void onCallBack(PoiItem poiItem) {
                        // Runs once per pick; each call overwrites the previously shown place.
                        showPoiItem(poiItem);
                    }
                });
                dialog.show();
                break;
            case R.id.map_position_btn_confirm:
                // Blocks confirming before any place was picked: the screen shows a toast and
                // stays open, and no result is set.
                if (mPoiItem == null) {
                    toast("请先选择位置");
                    break;
                }
                LatLonPoint point = mPoiItem.getLatLonPoint();
                // Coordinates go out both as separate strings and as one combined "location"
                // string with longitude first, e.g. latitude 39.9 and longitude 116.4 give "39.9",
                // "116.4" and "116.4,39.9".
                setResult(RESULT_OK, new Intent()
                        .putExtra("address", getAddress(mPoiItem))
                        .putExtra("province", mPoiItem.getProvinceName())
                        .putExtra("city", mPoiItem.getCityName())
                        .putExtra("district", mPoiItem.getAdName())
                        .putExtra("latitude", String.valueOf(point.getLatitude()))
                        .putExtra("longitude", String.valueOf(point.getLongitude()))
                        .putExtra("location", point.getLongitude() + "," + point.getLatitude()));
                // Finishing after setResult delivers the extras to the caller with RESULT_OK.
                finish();
                break;
            default:
                break;
        }
    }

    private void showPoiItem(PoiItem poiItem) {
        mPoiItem = poiItem;
        tv_title.setText(poiItem.getTitle());
        tv_address.setText(getAddress(poiItem));
        // Uses the same longitude-first order as the "location" extra, so what the user sees
        // matches what is returned.
        tv_location.setText(poiItem.getLatLonPoint().getLongitude() + "," + poiItem.getLatLonPoint().getLatitude());
    }

    /**
     * The place's address, or its name when the search gave no address.
     */
    private static String getAddress(PoiItem poiItem) {
        // Falls back to the title when the snippet is null or empty, e.g. a snippet of "" with a
        // title of "Park" gives "Park".
        return TextUtils.isEmpty(poiItem.getSnippet()) ? poiItem.getTitle() : poiItem.getSnippet();
    }
}
