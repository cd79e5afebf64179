/*
 * Shows removable text labels. The delete control takes the label out of the adapter's list,
 * notifies the recycler, and passes the removed index to the optional callback set through
 * setOnRemoveCallBack.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class TagAdapter extends BaseRVAdapter<String> {

    public interface OnRemoveCallBack {
        void onCallBack(int pos);
    }

    private OnRemoveCallBack mOnRemoveCallBack;

    public TagAdapter(Context context, List<String> datas) {
        super(context, R.layout.adapter_tag, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String item, final int position) {
        holder.setText(R.id.label, item);
        holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatas.remove(position);
                notifyItemRemoved(position);
                // With 3 labels, deleting index 0 leaves 2 and rebinds rows 0 to 1 so their
                // handlers capture the new positions. Deleting the last label skips this, since
                // position then equals the new size.
                if (position != mDatas.size()) {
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
