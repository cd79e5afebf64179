/*
 * Binds each Location's name and address into a recycler row, and the row's delete control removes
 * that item from the adapter's own list. A removal first changes the list, then notifies the
 * recycler, then reports the removed index to the optional callback set through
 * setOnRemoveCallBack.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Location;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class GymAdapter extends BaseRVAdapter<Location> {

    /**
     * Receives the index the item held just before it was removed.
     */
    public interface OnRemoveCallBack {
        void onCallBack(int pos);
    }

    private OnRemoveCallBack mOnRemoveCallBack;

    public GymAdapter(Context context, List<Location> datas) {
        super(context, R.layout.adapter_gym, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Location item, int position) {
        // A null entry binds nothing, so the row keeps whatever text its recycled holder last
        // showed.
        if (item == null) {
            return;
        }
        holder.setText(R.id.name, item.getName());
        holder.setText(R.id.address, item.getAddress());

        holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.remove(position);
                notifyItemRemoved(position);
                if (position != mDatas.size()) {
                    // Rows after the removed one move up by one and are rebound so their click
                    // handlers capture the new positions. For example, removing index 1 from 4
                    // items leaves 3, so rows 1 to 2 (a count of 2) are refreshed. Removing the
                    // last item makes position equal the new size, and no range is needed.
                    notifyItemRangeChanged(position, mDatas.size() - position);
                }
                if (mOnRemoveCallBack != null) {
                    mOnRemoveCallBack.onCallBack(position);
                }
            }
        });
    }

    public void setOnRemoveCallBack(OnRemoveCallBack onRemoveCallBack) {
        mOnRemoveCallBack = onRemoveCallBack;
    }
}
