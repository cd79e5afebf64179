/*
 * Backs a ListView of POI search results, with one two-line row per place. The caller sets the
 * list and the selected position and then refreshes the list itself, since neither setter calls
 * notifyDataSetChanged.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found by a POI search: name and address per row, the selected row highlighted.
 */
public class SearchResultAdapter extends BaseAdapter {
    private final Context mContext;
    private List<PoiItem> mData = new ArrayList<>();
    /**
     * -1 matches no row, so no title is highlighted until a position is set.
     */
    private int mSelectedPosition = -1;

    public SearchResultAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<PoiItem> data) {
        // Replaces the list reference; the list must not be null because getCount reads its size.
        mData = data;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            // Uses the platform two-line row with text1 and text2, and recycled rows are reused as
            // they are.
            view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        PoiItem item = mData.get(i);
        TextView title = view.findViewById(android.R.id.text1);
        TextView address = view.findViewById(android.R.id.text2);
        title.setText(item.getTitle());
        address.setText(item.getSnippet());
        // Both colors are set on every bind, because a recycled row may still carry the highlight
        // from another position.
        title.setTextColor(i == mSelectedPosition ? 0xFF1AAD19 : 0xFF333333);
        address.setTextColor(0xFF999999);
        return view;
    }
}
