// Stand-in for com.zhy:base-rvadapter 3.0.3 (not served here): one kind of item (its layout, which items, how to bind).
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
