/*
 * Adds at most one extra row on top of the delegate rows: the empty page when there is no data, or
 * the footer after the data. getItemCount and getItemViewType decide which applies,
 * onCreateViewHolder builds it, and onBindViewHolder fills it. The footer's mFootState and
 * mLoading together keep load-more to one request at a time. The list screen must call
 * loadMoreCompleted or one of the footer-state methods after each page arrives or fails. Setters
 * that change what is shown call notifyDataSetChanged. setEmptyLayout, setEmptyMessage and the
 * button setters do not, so their values take effect on the next bind.
 */
package com.telridex.tjxapp.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * A list adapter with two extra rows the list screens drive:
 * - an empty page in place of the rows when there are none and it is enabled (setEmptyEnable, showRefshNoData,
 *   showRefreshFaild): the built-in one says "暂无" + the empty message, or the refresh failure, with an optional
 *   button; setEmptyLayout gives another layout, or 0 for none;
 * - a footer after the rows (setShowFoot) that asks the OnLoadMoreListener for the next page when it comes into
 *   view, until loadMoreCompleted; it can say "no more" (showNoMore) or offer a retry (showLoadFailed).
 */
public class BaseRVMultiItemAdapter<T> extends MultiItemTypeAdapter<T> {

    /**
     * These two view types must not equal any type the item delegates use, nor a custom empty
     * layout ID.
     */
    private static final int TYPE_EMPTY = 100000;
    private static final int TYPE_FOOT = 100001;
    /**
     * FOOT_LOADING is the state that triggers onLoadMore when the footer is bound.
     */
    private static final int FOOT_LOADING = 0, FOOT_NO_MORE = 1, FOOT_FAILED = 2;

    public interface OnLoadMoreListener {
        /** The footer came into view: load the next page. */
        void onLoadMore();

        /** The footer's retry after a failed page was tapped. */
        void onRetry();

        /** The empty page's retry after a failed refresh was tapped. */
        void onRetryRefresh();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mShowFoot;
    private int mFootState = FOOT_LOADING;
    /**
     * True while a page request is in flight; binding the footer again does not ask for another
     * page until this is cleared.
     */
    private boolean mLoading;
    private boolean mEmptyEnable;
    /**
     * -1 selects the built-in empty view, a positive value is a layout resource to inflate, and 0
     * shows no empty page at all.
     */
    private int mEmptyLayoutId = -1;
    private String mEmptyMessage = "";
    private String mEmptyButtonText;
    private View.OnClickListener mEmptyButtonClickListener;
    /**
     * Chooses what the empty page shows: the failure message, with a tap to retry the refresh, or
     * the no-data text and optional button.
     */
    private boolean mRefreshFailed;
    private String mRefreshFailedMessage;

    public BaseRVMultiItemAdapter(Context context, List<T> datas) {
        super(context, datas);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        mOnLoadMoreListener = l;
    }

    /** The page asked for has come (or failed): the footer may ask for the next one. */
    public void loadMoreCompleted() {
        // Clears only the flag, without rebinding; the next time the footer is bound in the
        // loading state it requests another page.
        mLoading = false;
    }

    public void showLoading() {
        setFootState(FOOT_LOADING);
    }

    public void showNoMore() {
        setFootState(FOOT_NO_MORE);
    }

    public void showLoadFailed() {
        setFootState(FOOT_FAILED);
    }

    private void setFootState(int state) {
        mFootState = state;
        // Any state change also ends the current request, so a footer set back to loading asks for
        // the next page on its next bind.
        mLoading = false;
        notifyDataSetChanged();
    }

    public void setRefreshFailedMessage(String msg) {
        mRefreshFailedMessage = msg;
    }

    public void showRefreshFaild() {
        // Enabling the empty page rebinds, so the failure text appears only if the data is also
        // empty.
        mRefreshFailed = true;
        setEmptyEnable(true);
    }

    public void showRefshNoData() {
        mRefreshFailed = false;
        setEmptyEnable(true);
    }

    public void setShowFoot(boolean show) {
        mShowFoot = show;
        notifyDataSetChanged();
    }

    public void setEmptyEnable(boolean enable) {
        mEmptyEnable = enable;
        notifyDataSetChanged();
    }

    public void setEmptyLayout(int layoutId) {
        mEmptyLayoutId = layoutId;
    }

    public void setEmptyMessage(String msg) {
        mEmptyMessage = msg;
    }

    public void setEmptyButtonText(String text) {
        mEmptyButtonText = text;
    }

    public void setEmptyButtonClickListener(View.OnClickListener l) {
        mEmptyButtonClickListener = l;
    }

    private boolean isEmptyShown() {
        // The empty page needs all three conditions: no rows, the page enabled, and a layout other
        // than 0.
        return mDatas.isEmpty() && mEmptyEnable && mEmptyLayoutId != 0;
    }

    @Override
    public int getItemCount() {
        // With no data, the footer is never counted, so load-more cannot fire on an empty list.
        if (mDatas.isEmpty()) {
            return isEmptyShown() ? 1 : 0;
        }
        // E.g. 10 rows with the footer on gives 11, and position 10 is the footer.
        return mDatas.size() + (mShowFoot ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            // A custom empty layout uses its own resource ID as its view type, so
            // onCreateViewHolder can tell it apart from the built-in page.
            return mEmptyLayoutId > 0 ? mEmptyLayoutId : TYPE_EMPTY;
        }
        // The one position past the last row is the footer; every other position goes to the item
        // delegates.
        return position == mDatas.size() ? TYPE_FOOT : super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOT) {
            TextView foot = text(ViewGroup.LayoutParams.WRAP_CONTENT);
            // 12 dp converted to pixels, e.g. a density of 2.0 gives 24 px above and below the
            // text.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            foot.setPadding(0, padding, 0, padding);
            return ViewHolder.createViewHolder(mContext, foot);
        }
        // Inflates the caller's empty layout when the view type is that layout's ID.
        if (mEmptyLayoutId > 0 && viewType == mEmptyLayoutId) {
            return ViewHolder.createViewHolder(mContext, parent, mEmptyLayoutId);
        }
        if (viewType != TYPE_EMPTY) {
            return super.onCreateViewHolder(parent, viewType);
        }
        LinearLayout empty = new LinearLayout(mContext);
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(Gravity.CENTER);
        // Fills the list so the centred text and button sit in the middle of the empty area.
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        empty.addView(text(ViewGroup.LayoutParams.WRAP_CONTENT));
        // Child 0 is the text and child 1 the button; bindEmpty finds them by these indices.
        empty.addView(new Button(mContext));
        return ViewHolder.createViewHolder(mContext, empty);
    }

    private TextView text(int height) {
        TextView view = new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        // The footer is checked by type first, because isEmptyShown is false whenever rows exist.
        if (type == TYPE_FOOT) {
            bindFoot((TextView) holder.getConvertView());
        } else if (isEmptyShown()) {
            // Only the built-in page, with view type TYPE_EMPTY, gets its text and button filled
            // in; a custom layout gets only the retry click.
            bindEmpty(holder.getConvertView(), type == TYPE_EMPTY);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private void bindFoot(TextView foot) {
        // The listener is cleared first because a reused footer may still hold the retry click
        // from a failed state.
        foot.setOnClickListener(null);
        if (mFootState == FOOT_NO_MORE) {
            foot.setText("没有更多了");
        } else if (mFootState == FOOT_FAILED) {
            foot.setText("加载失败，点击重试");
            foot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnLoadMoreListener != null) {
                        mFootState = FOOT_LOADING;
                        // Setting the flag and the text directly, without notifying, keeps a
                        // rebind from also calling onLoadMore while the retry runs.
                        mLoading = true;
                        ((TextView) v).setText("正在加载...");
                        mOnLoadMoreListener.onRetry();
                    }
                }
            });
        } else {
            foot.setText("正在加载...");
            // Binding happens on every scroll into view and on every notify, so the flag limits
            // this to one onLoadMore per page.
            if (!mLoading && mOnLoadMoreListener != null) {
                mLoading = true;
                mOnLoadMoreListener.onLoadMore();
            }
        }
    }

    private void bindEmpty(View view, boolean builtIn) {
        // Only a failed refresh makes the page tappable; the no-data page clears any earlier retry
        // listener.
        view.setOnClickListener(!mRefreshFailed ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onRetryRefresh();
                }
            }
        });
        if (!builtIn) {
            return;
        }
        LinearLayout empty = (LinearLayout) view;
        ((TextView) empty.getChildAt(0)).setText(mRefreshFailed ? mRefreshFailedMessage : "暂无" + mEmptyMessage);
        Button button = (Button) empty.getChildAt(1);
        // The button appears only on the no-data page, and only when a button text is set; after a
        // failed refresh it is always hidden.
        button.setVisibility(mEmptyButtonText == null || mRefreshFailed ? View.GONE : View.VISIBLE);
        button.setText(mEmptyButtonText);
        button.setOnClickListener(mEmptyButtonClickListener);
    }
}
