/*
 * Base for ListView adapters that keeps a list of items. For each visible position it gets a row
 * ViewHolder, either newly inflated or recovered from the recycled view's tag, and hands it to the
 * subclass's getview to fill. Mutators such as add, remove and replaceAll change the list and call
 * notifyDataSetChanged so the ListView redraws. An optional Handler is stored for subclasses to
 * reach through getHandler.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView适配器基类
 */
public abstract class BaseLVAdapter<T> extends BaseAdapter {
    /**
     * Null unless the four-argument constructor was used.
     */
    private Handler handler;

    public Handler getHandler() {
        return handler;
    }

    // Adapter相关
    protected Context mactivity;
    protected List<T> mlist; // 数据集合
    private int mlayout; // layout的id

    /**
     * The list is copied, so later changes the caller makes to its own list do not reach the
     * adapter. A null list leaves mlist null, and getCount then returns 0.
     */
    public BaseLVAdapter(Context mactivity, List<T> list, int mlayout) {
        this.mactivity = mactivity;
        if (list != null) {
            this.mlist = new ArrayList<T>(list);
        }

        this.mlayout = mlayout;
    }

    public BaseLVAdapter(Context mactivity, List<T> list, int mlayout, Handler handler) {
        this(mactivity, list, mlayout);
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return mlist != null ? mlist.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mlist != null ? mlist.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 得到一个ViewHolder
        com.telridex.tjxapp.adapter.BaseLVAdapter.ViewHolder viewHolder = com.telridex.tjxapp.adapter.BaseLVAdapter.ViewHolder
                .get(mactivity, convertView, parent, mlayout, position);
        // 设置数据（可在子类中实现此方法）
        getview(viewHolder, position, mlist.get(position));
        // The abstract getview has just run. This optional overload then runs with the parent as
        // well, so a subclass may bind in either or both.
        getview(parent, viewHolder, position, mlist.get(position));
        // 返回
        return viewHolder.getConvertView();
    }

    /**
     * 添加第一条数据
     */
    public void addFirst(T t) {
        if (t != null) {
            mlist.add(0, t);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据
     */
    public void add(T t) {
        if (t != null) {
            mlist.add(t);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据集
     */
    public void addAll(List<? extends T> list) {
        // A null or empty list is ignored without a redraw.
        if (list != null && list.size() != 0) {
            mlist.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 移除数据
     */
    public void remove(T t) {
        if (t != null) {
            mlist.remove(t);
            notifyDataSetChanged();
        }
    }

    /**
     * 获得集合
     */
    public List<T> getList() {
        return mlist;
    }

    /**
     * 设置集合
     */
    public void setlist(List<T> list) {
        // Unlike the constructor, this keeps the caller's list itself, so later edits through
        // either reference are shared. The adapter only reflects those edits at the next notify.
        mlist = list;
        notifyDataSetChanged();
    }

    /**
     * 清空集合
     */
    public void clear(boolean shouldNotify) {
        if (mlist != null) {
            mlist.clear();
            // Passing false lets callers clear and refill with a single redraw.
            if (shouldNotify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 清空集合
     */
    public void clear() {
        clear(true);
    }


    /**
     * 替换所有
     */
    public void replaceAll(List<T> list) {
        // clear redraws once, and addAll redraws again only if the new list is non-empty.
        // Replacing with an empty list therefore leaves an empty view.
        clear();
        addAll(list);
    }

    /**
     * 获取ViewHolder
     */
    public static class ViewHolder {
        /**
         * Caches views found by id inside this row, so findViewById runs once per id for each
         * inflated row.
         */
        private final SparseArray<View> mViews;
        private View mConvertView;

        /**
         * 初始化
         */
        private ViewHolder(Context context, ViewGroup group, int layoutId,
                           int position) {

            mViews = new SparseArray<View>();
            // Inflated with the parent for its layout params but not attached, since the ListView
            // attaches the returned view itself.
            mConvertView = LayoutInflater.from(context).inflate(layoutId, group, false);
            // AutoUtils.auto runs once per row, at inflation, so reused rows are not passed
            // through it again.
            AutoUtils.auto(mConvertView);
            // The tag links the row view back to its holder so that get() can recover the holder
            // when the row is recycled.
            mConvertView.setTag(this);
        }

        /**
         * 获得viewholder
         */
        public static com.telridex.tjxapp.adapter.BaseLVAdapter.ViewHolder get(Context context, View convertView,
                                                                              ViewGroup group, int layoutId, int position) {
            if (convertView == null) {
                return new com.telridex.tjxapp.adapter.BaseLVAdapter.ViewHolder(context, group, layoutId, position);
            } else {
                // Assumes every recycled view was inflated by this class with its tag set.
                return (com.telridex.tjxapp.adapter.BaseLVAdapter.ViewHolder) convertView.getTag();
            }
        }

        /**
         * The return type is inferred from the caller's variable, so the cast is unchecked. A
         * wrong type fails with ClassCastException at the caller's assignment.
         */
        public <T extends View> T getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }

            return (T) view;
        }

        public View getConvertView() {
            return mConvertView;
        }


    }

    /**
     * 操作
     */
    public abstract void getview(com.telridex.tjxapp.adapter.BaseLVAdapter.ViewHolder viewHolder, int position, T t);

    /**
     * 带父布局的数据绑定，子类可选实现
     */
    public void getview(ViewGroup parent, com.telridex.tjxapp.adapter.BaseLVAdapter.ViewHolder viewHolder, int position,
                        T t) {

    }

    @Override
    public String toString() {
        // The whole list goes into the text, so its length follows the items' own toString output.
        return "BaseLVAdapter [class" + this.getClass().getSimpleName()
                +",count" + this.getCount()+ ",mactivity=" + mactivity + ", mlist=" + mlist
                + "]";
    }
}
