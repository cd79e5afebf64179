/*
 * Shows unread messages in a paged, pull-to-refresh list and opens the related screen when one is
 * tapped. initViews builds the adapter over mMessages and starts a refresh; initListeners handles
 * taps and footer load-more requests. NewMessagePresenter fetches pages of pageSize and reports
 * back through refreshSuccess or loadMoreListSuccess, which update mMessages, pageIndex and the
 * refresh spinner. A tapped message is reported as read and removed from the list straight away.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.NewMessageAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.mvp.model.Message;
import com.telridex.tjxapp.mvp.presenter.NewMessagePresenter;
import com.telridex.tjxapp.mvp.view.NewMessageView;
import com.telridex.tjxapp.utils.GsonUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewMassageActivity extends BaseMVPActivity<NewMessageView, NewMessagePresenter> implements NewMessageView {
    private RecyclerView new_message_recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Message> mMessages = new ArrayList<>();
    private NewMessageAdapter newMessageAdapter;
    /**
     * Next page to request: 1 after refreshList, advanced after each successful load.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_massage;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        new_message_recyclerview = findViewById(R.id.new_message_recyclerview);
        // The RecyclerView's parent must be a SwipeRefreshLayout, or this cast throws.
        swipeRefreshLayout = (SwipeRefreshLayout) new_message_recyclerview.getParent();
        initRecyclerView();

        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        refreshList();
    }

    private void initRecyclerView() {
        newMessageAdapter = new NewMessageAdapter(mContext, mMessages);
        new_message_recyclerview.setAdapter(newMessageAdapter);
        new_message_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initListeners() {
        newMessageAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Message message = mMessages.get(position);
                // Only msgType 2 navigates; every other type just falls through to being marked
                // read.
                switch (message.getMsgType()) {
                    case 2:
                        Intent intent = new Intent(mContext, AppointmentDetailsActivity.class);
                        // params holds a JSON object, which is parsed into a string map. Its
                        // appointmentId is passed on and is null if the key is absent.
                        Map<String, String> map = GsonUtil.getInstance().json2List(message.getParams(), new TypeToken<Map<String, String>>() {
                        }.getType());

                        intent.putExtra("appointmentId", map.get("appointmentId"));
                        mContext.startActivity(intent);
                        break;
                    default:
                        break;
                }

                // Marks the message read and removes the row locally without waiting for the
                // server reply; position must still index the tapped row.
                mPresenter.read(message.getMsgId());
                mMessages.remove(position);
                newMessageAdapter.notifyItemRemoved(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // the footer (shown while pages come full) asks for the next page; no retry is offered
        newMessageAdapter.setOnLoadMoreListener(new BaseRVMultiItemAdapter.OnLoadMoreListener() {
            public void onRetry() { }

            public void onRetryRefresh() { }

            public void onLoadMore() {
                loadMoreList();
            }
        });
    }

    @Override
    public void refreshList() {
        pageIndex = 1;
        // Requests page 1 with size 10; the third argument, 0, is passed to the presenter
        // unchanged.
        mPresenter.getList(pageIndex, pageSize, 0);
    }


    @Override
    public void refreshSuccess(List<Message> list) {
        mMessages.clear();
        mMessages.addAll(list);
        newMessageAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(false);

        // mMessages is never reassigned, so only isEmpty decides here. A non-empty first page
        // moves pageIndex to 2 for the next loadMoreList.
        if (mMessages == null || mMessages.isEmpty()) {
            setShowEmptyList(true);
        } else {
            pageIndex++;
        }
    }

    @Override
    public void loadMoreList() {
        mPresenter.getList(pageIndex, pageSize, 0);
    }

    @Override
    public void loadMoreListSuccess(List<Message> list) {
        // Appends the page; pageIndex then advances whenever the accumulated list is non-empty,
        // not only when this page had items.
        mMessages.addAll(list);
        newMessageAdapter.notifyDataSetChanged();

        if (mMessages != null && !mMessages.isEmpty()) {
            pageIndex++;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void clearList() {

    }

    /**
     * Ignores its argument: each call sets the empty message and turns the empty view on.
     */
    @Override
    public void setShowEmptyList(boolean showEmptyList) {
        newMessageAdapter.setEmptyMessage("消息");
        newMessageAdapter.setEmptyEnable(true);
    }

    @Override
    public void setShowNoMoreData(boolean showNoMoreData) {
        // Hides the footer when there is no more data, so load-more is no longer offered.
        newMessageAdapter.setShowFoot(!showNoMoreData);
    }

    @Override
    public void refreshListFail(String message) {

    }

    @Override
    public void loadMoreListFail(String message) {

    }

    @Override
    public View getRefreshView() {
        return swipeRefreshLayout;
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return newMessageAdapter;
    }
}
