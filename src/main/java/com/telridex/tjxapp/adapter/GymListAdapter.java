/*
 * Fills one list-view row per Venue with its name and address, and shows a marker icon only for
 * the venue whose default flag equals 1.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.mvp.model.Venue;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class GymListAdapter extends CommonAdapter<Venue> {

    /**
     * Calling equals on this constant rather than on the venue's value means a missing flag hides
     * the marker instead of throwing.
     */
    private static final Integer IS_DEFAULT = 1;

    public GymListAdapter(Context context, List<Venue> datas) {
        super(context, R.layout.adapter_gym_list, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Venue item, int position) {
        holder.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_address, item.getAddress())
                .setVisible(R.id.iv_default, IS_DEFAULT.equals(item.getDefaultVenue()));
    }
}
