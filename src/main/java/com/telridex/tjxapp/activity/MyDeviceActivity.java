/*
 * Lists the user's devices in a RecyclerView inside a pull-to-refresh layout, and lets the user
 * add devices through dialogs and delete them by long press. Requests go through
 * MyDevicePresenter, which answers through the MyDeviceView callbacks here: refreshSuccess
 * replaces the list, loadMoreListSuccess appends, addDeviceSuccess reloads and deleteSuccess drops
 * one entry. mDevices is shared with the adapter, so each change to it is followed by a notify
 * call. The adapter is attached to the RecyclerView only after the first successful refresh.
 */
package com.telridex.tjxapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.MyDeviceAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.dialog.AddDeviceDialog;
import com.telridex.tjxapp.dialog.AddDeviceNumberDialog;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Device;
import com.telridex.tjxapp.mvp.presenter.MyDevicePresenter;
import com.telridex.tjxapp.mvp.view.MyDeviceView;
import com.telridex.tjxapp.view.TitleBar;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends BaseMVPActivity<MyDeviceView, MyDevicePresenter> implements MyDeviceView {
    private TitleBar titleBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView my_device_recyclerview;
    private MyDeviceAdapter mMyDeviceAdapter;
    private ArrayList<Device> mDevices = new ArrayList<>();
    /**
     * Page to request next; refreshList resets it to 1 and a non-empty refresh advances it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private AddDeviceDialog mAddDeviceDialog;
    private AddDeviceNumberDialog mAddDeviceNumberDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_device;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.titlebar);
        my_device_recyclerview = findViewById(R.id.my_device_recyclerview);
        initRecyclerView();

        // Relies on the layout placing the RecyclerView directly inside a SwipeRefreshLayout; any
        // other parent throws ClassCastException here.
        swipeRefreshLayout = (SwipeRefreshLayout) my_device_recyclerview.getParent();
        // Shows the spinner for the first load; refreshSuccess hides it.
        swipeRefreshLayout.setRefreshing(true);

        refreshList();
        mMyDeviceAdapter.setEmptyMessage("设备");
    }

    private void initRecyclerView() {
        my_device_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        my_device_recyclerview.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, getResources().getDimensionPixelSize(R.dimen.small_margin), ActivityCompat.getColor(mContext, R.color.gray)));
        mMyDeviceAdapter = new MyDeviceAdapter(mContext, mDevices);
        mMyDeviceAdapter.setEmptyMessage("设备");

        mMyDeviceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads mDevices when the dialog item is clicked, using the position
                        // captured at long press, so the list must not have changed in between.
                        mPresenter.delete(mDevices.get(position).getDeviceId());
                    }
                }).show();
                return true;
            }
        });
    }

    @Override
    protected void initListeners() {
        titleBar.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and kept so addDeviceSuccess can close it.
                mAddDeviceDialog = new AddDeviceDialog(MyDeviceActivity.this);
                mAddDeviceDialog.show();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    @Override
    public void refreshList() {
        pageIndex = 1;
        // Asks for pageSize * 100 = 1000 items, so one request normally returns the whole list.
        mPresenter.getList(pageIndex, pageSize * 100);
    }

    @Override
    public void loadMoreList() {
        // Uses the current pageIndex, which refreshSuccess has already moved to 2 after a
        // non-empty first page.
        mPresenter.getList(pageIndex, pageSize * 100);
    }

    @Override
    public void refreshSuccess(List<Device> list) {
        mDevices.clear();
        mDevices.addAll(list);
        // The first success attaches the adapter; later ones only notify, since it is already
        // attached.
        if (my_device_recyclerview.getAdapter() == null) {
            my_device_recyclerview.setAdapter(mMyDeviceAdapter);
        } else {
            mMyDeviceAdapter.notifyDataSetChanged();
        }
        // A non-empty result moves pageIndex from 1 to 2; an empty one switches the adapter to its
        // empty view instead.
        if (!list.isEmpty()) {
            pageIndex++;
        } else{
            mMyDeviceAdapter.setEmptyEnable(true);
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadMoreListSuccess(List<Device> list) {
        // Appends without clearing and leaves pageIndex unchanged.
        mDevices.addAll(list);
        mMyDeviceAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void clearList() {

    }

    @Override
    public void addDeviceSuccess() {
        // Reloads from page 1, then closes whichever add dialog is still showing.
        refreshList();
        if (mAddDeviceDialog != null && mAddDeviceDialog.isShowing()) {
            mAddDeviceDialog.cancel();
        }
        if (mAddDeviceNumberDialog != null && mAddDeviceNumberDialog.isShowing()) {
            mAddDeviceNumberDialog.cancel();
        }
    }

    @Override
    public void deleteSuccess(String deviceId) {
        // Removes only the first entry with a matching id, and break ends the loop before the
        // removal shifts indices. deviceId must be non-null, since equals is called on it.
        for (int i = 0; i < mDevices.size(); i++) {
            if (deviceId.equals(mDevices.get(i).getDeviceId())) {
                mDevices.remove(i);
                mMyDeviceAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void setShowEmptyList(boolean showEmptyList) {

    }

    @Override
    public void setShowNoMoreData(boolean showNoMoreData) {

    }

    public void showAddDeviceNumberDialog(int type) {
        // Replaces any earlier reference; type is passed to the dialog unchanged.
        mAddDeviceNumberDialog = new AddDeviceNumberDialog(this, type);
        mAddDeviceNumberDialog.show();
    }

    @Override
    public void refreshListFail(String message) {

    }

    @Override
    public void loadMoreListFail(String message) {

    }

    @Override
    public View getRefreshView() {
        return swipeRefreshLayout;
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return mMyDeviceAdapter;
    }
}
