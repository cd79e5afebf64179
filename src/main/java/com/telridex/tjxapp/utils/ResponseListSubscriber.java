/*
 * Subscriber for list and paging requests. It never shows a loading dialog and never logs out on
 * 401. After the parent's completion or error handling, it tells the given adapter that load-more
 * has ended.
 */
package com.telridex.tjxapp.utils;

import com.telridex.tjxapp.base.BaseList;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.base.BaseResponse;
import com.telridex.tjxapp.base.BaseView;

import java.lang.ref.WeakReference;

/**
 * 如果是用于RecyclerView的网络请求，建议使用这个{@link ResponseListSubscriber}.
 * 封装{@link ResponseListSubscriber}的加载完成，这样PageLoading在使用上会方便。
 */

public abstract class ResponseListSubscriber<T> extends ResponseSubscriber<BaseList<T>> {

    private final BaseRVMultiItemAdapter mAdapter;

    /**
     * 如果是用于RecyclerView的网络请求，建议使用这个{@link ResponseListSubscriber}. 封装{@link ResponseListSubscriber}的加载完成，这样PageLoading在使用上会方便。
     * @param weakReference  view的弱引用
     * @param baseMultiItemAdapter adpter 用于加载事件
     */
    public ResponseListSubscriber(WeakReference<? extends BaseView> weakReference, BaseRVMultiItemAdapter baseMultiItemAdapter) {
        // Both false and the empty text keep onStart from showing a dialog; the last false
        // disables logout on 401.
        super(weakReference, false, "", false);
        mAdapter = baseMultiItemAdapter;
    }

    @Override
    public void onNext(BaseResponse<BaseList<T>> rspData) { // 在onStart，onComplete。之间执行
        super.onNext(rspData);
        // The block is empty, so onNext adds nothing to the parent's handling.
        if (viewIsNotNull()) {
        }
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        // Runs after super, so the parent's own load-more handling for a BaseListView view happens
        // first.
        loadCompleted();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        loadCompleted();
    }

    private void loadCompleted() {
        // A null adapter is allowed; then only the parent's handling applies.
        if (mAdapter != null) {
            mAdapter.loadMoreCompleted(); // 请求结束
        }
    }
}
