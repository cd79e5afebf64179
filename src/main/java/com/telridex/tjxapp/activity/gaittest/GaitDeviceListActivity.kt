/*
 * Lists gait devices in a swipeable RecyclerView whose rows each reveal rename and delete buttons
 * on the right. On creation it checks for Bluetooth, requests fine location permission and, once
 * granted, prompts to enable Bluetooth if it is off. The list's decoration, layout manager and
 * swipe menu are set up first. The adapter, which starts with one default GaitDevice, is attached
 * after the click listener.
 */
package com.telridex.tjxapp.activity.gaittest

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.telridex.tjxapp.R
import com.telridex.tjxapp.adapter.gaittest.GaitDeviceAdapter
import com.telridex.tjxapp.base.BaseActivity
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider
import com.telridex.tjxapp.mvp.model.GaitDevice
import com.telridex.tjxapp.utils.DensityUtils
import com.tbruyelle.rxpermissions.RxPermissions
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem

import kotlinx.android.synthetic.main.activity_gait_device_list.*

/**
 * 步态设备列表
 */
class GaitDeviceListActivity : BaseActivity() {

    // Used only to check that the device has a Bluetooth adapter.
    private val mBluetoothManager by lazy { getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager }
    private val mBluetoothAdapter by lazy { BluetoothAdapter.getDefaultAdapter()!! }
    // Holds one default GaitDevice, so the list shows a single row from the start.
    private val mAdapter by lazy { GaitDeviceAdapter(mContext, mutableListOf(GaitDevice())) }

    override fun getLayoutId(): Int {
        return R.layout.activity_gait_device_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without an adapter, onCreate stops after the message, so there is no permission request
        // and no enable prompt.
        if (mBluetoothManager.adapter == null) {
            toast("设备不支持蓝牙")
            return
        }
        // The callback receives one boolean for the single requested permission; the denial
        // message says that scanning needs location.
        RxPermissions.getInstance(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe { granted ->
            if (granted) {
                // Launches the system enable screen without waiting for its result; nothing
                // happens if Bluetooth is already on.
                if (!mBluetoothAdapter.isEnabled) {
                    val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivity(bluetoothIntent)
                }
            } else {
                toast("请先开启蓝牙定位权限,扫描蓝牙需要蓝牙定位权限")
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        recyclerView.addItemDecoration(RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(mContext, 10f), 0))
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Both buttons share an 80dp width converted to pixels and fill the row height; only the
        // right menu gets items.
        val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
            val width = DensityUtils.dp2px(mContext, 80f)
            val renameItem = SwipeMenuItem(mContext)
            renameItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            renameItem.setText("重命名")
            renameItem.setWidth(width)
            renameItem.setTextColor(Color.WHITE)
            renameItem.setBackgroundColor(Color.rgb(0x48, 0xD6, 0x9E))
            rightMenu.addMenuItem(renameItem)

            val deleteItem = SwipeMenuItem(mContext)
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            deleteItem.setText("删除")
            deleteItem.setWidth(width)
            deleteItem.setTextColor(Color.WHITE)
            deleteItem.setBackgroundColor(Color.rgb(0xFF, 0x5D, 0x5E))
            rightMenu.addMenuItem(deleteItem)
        }
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)
    }

    override fun initListeners() {
        // A tap on either button only closes the open menu; which button was hit is not read.
        recyclerView.setSwipeMenuItemClickListener { bridge ->
            bridge.closeMenu()
        }
        // the list takes its adapter last: its menu and its listener must be set before
        recyclerView.adapter = mAdapter
    }
}
