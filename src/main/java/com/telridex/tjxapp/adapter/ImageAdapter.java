/*
 * Shows one image per string, loading it through ImageUtils and falling back to the app logo for
 * null or empty entries.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.utils.ImageUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ImageAdapter extends BaseRVAdapter<String> {

    public ImageAdapter(Context context, List<String> datas) {
        super(context, R.layout.adapter_image, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String item, int position) {
        ImageView imageView = holder.getView(R.id.image);
        // TextUtils.isEmpty treats null and "" alike, so both get the logo.
        if (!TextUtils.isEmpty(item)) {
            ImageUtils.loadImage(mContext, item, imageView);
        } else {
            ImageUtils.loadImage(mContext, R.drawable.logo, imageView);
        }
    }

    /**
     * Replaces the backing list without notifying the recycler, so callers must call a notify
     * method afterward for the rows to change.
     */
    public void setDatas(List<String> datas) {
        mDatas = datas;
    }
}
