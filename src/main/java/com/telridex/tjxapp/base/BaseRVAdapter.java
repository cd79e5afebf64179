/*
 * Builds a single-layout adapter by registering one delegate that accepts every item and forwards
 * binding to the abstract convert method. Empty-page and footer handling stay with the parent
 * class.
 */
package com.telridex.tjxapp.base;

import android.content.Context;

import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * One layout per row, bound in convert (as zhy's CommonAdapter), with the empty page and load-more footer of
 * BaseRVMultiItemAdapter.
 */
public abstract class BaseRVAdapter<T> extends BaseRVMultiItemAdapter<T> {

    protected int mLayoutId;

    public BaseRVAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        mLayoutId = layoutId;
        // Registered in the constructor, before any view is created, so every data row gets this
        // delegate's view type.
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                // Reads the field rather than the constructor argument, so a change to mLayoutId
                // affects rows created after the change.
                return mLayoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Accepting every item makes this the only row type, apart from the parent's empty
                // and footer rows.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                BaseRVAdapter.this.convert(holder, t, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T t, int position);
}
