/*
 * Supplies the adapter_gait_device row layout and a GaitDevice list to BaseRVAdapter; convert is
 * the per-row hook that receives the holder, the item and its position.
 */
package com.telridex.tjxapp.adapter.gaittest

import android.content.Context
import com.telridex.tjxapp.R
import com.telridex.tjxapp.base.BaseRVAdapter
import com.telridex.tjxapp.mvp.model.GaitDevice
import com.zhy.adapter.recyclerview.base.ViewHolder

class GaitDeviceAdapter(context: Context?, datas: List<GaitDevice>?) : BaseRVAdapter<GaitDevice>(context, R.layout.adapter_gait_device, datas) {
    override fun convert(holder: ViewHolder?, t: GaitDevice?, position: Int) {

    }

}
