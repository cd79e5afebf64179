package com.telridex.tjxapp.base;

import android.view.View;

import java.util.List;

/**
 * A screen with a paged list: refresh (page 1), load more, and the adapter's empty and footer states.
 */
public interface BaseListView<T> extends BaseView {

    View getRefreshView();

    BaseRVMultiItemAdapter getAdapter();

    void refreshList();

    void refreshListFail(String msg);

    void refreshSuccess(List<T> list);

    void loadMoreList();

    void loadMoreListFail(String msg);

    void loadMoreListSuccess(List<T> list);

    void clearList();

    void setShowEmptyList(boolean show);

    void setShowNoMoreData(boolean show);
}
