/*
 * Shows a paged, pull-to-refresh list of appointments for the status that newInstance stores in
 * the fragment arguments. The list is fetched through the presenter and drawn by
 * AppointmentListAdapter. initViews builds the adapter, binds it and starts the first load. The
 * presenter answers through the AppointmentListView callbacks, which fill mList and switch the
 * adapter between its rows, footer and empty states. pageIndex is shared by every load path: it
 * names the next page to request and moves only when a page brings rows. EventBus events and
 * results from the details screen keep the list current while the view exists.
 */
package com.telridex.tjxapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddAppointmentDetailsActivity;
import com.telridex.tjxapp.activity.AppointmentDetailsActivity;
import com.telridex.tjxapp.activity.SelectStudentActivity;
import com.telridex.tjxapp.adapter.AppointmentListAdapter;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.Appointment;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.presenter.AppointmentListPresenter;
import com.telridex.tjxapp.mvp.view.AppointmentListView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppointmentListFragment extends BaseMVPFragment<AppointmentListView, AppointmentListPresenter>
        implements AppointmentListView {
    private SwipeRefreshLayout appointment_list_swiperefreshlayout;
    private RecyclerView appointment_list_recyclerview;

    /**
     * Rows backing the adapter; every change to it below is followed by notifyDataSetChanged so
     * the RecyclerView redraws.
     */
    private List<Appointment> mList = new ArrayList<>();
    /**
     * Next page to request, starting at 1. With pageSize 10, a first page of 10 rows sets it to 2.
     * A second page of 7 rows then sets it to 3 with 17 rows shown. An empty third page leaves it
     * at 3 and shows the no-more footer.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    private AppointmentListAdapter mAppointmentListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appointment_list;
    }

    @Override
    protected void initListeners() {
        // This uses mAppointmentListAdapter, so initViews must have created the adapter before
        // this runs.
        mAppointmentListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes mList directly, so the adapter's rows must line up one-to-one
                // with mList.
                Intent intent = new Intent(mContext, AppointmentDetailsActivity.class)
                        .putExtra("appointmentId", mList.get(position).getAppointmentId());
                // Status 3 opens the details with isEdit false; for any other status no isEdit
                // extra is sent.
                if (getArguments().getInt("status", 1) == 3) {
                    intent.putExtra("isEdit", false);
                }
                // Request code 1 is the value onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mAppointmentListAdapter.setEmptyButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectStudentActivity.class);
                // A Class object is Serializable, so the screen to open after a student is picked
                // travels as an extra.
                intent.putExtra("targetClass", AddAppointmentDetailsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        appointment_list_swiperefreshlayout = findViewById(R.id.appointment_list_swiperefreshlayout);
        appointment_list_recyclerview = findViewById(R.id.appointment_list_recyclerview);
        mAppointmentListAdapter = new AppointmentListAdapter(mContext, mList);
        mAppointmentListAdapter.setEmptyMessage("排课");
        mAppointmentListAdapter.setShowFoot(true);
        // onLoadMore and onRetry both request the current pageIndex, so a retry asks again for the
        // page that failed. onRetryRefresh goes back to page 1.
        mAppointmentListAdapter.setOnLoadMoreListener(new BaseRVMultiItemAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreList();
            }

            @Override
            public void onRetry() {
                getList();
            }

            @Override
            public void onRetryRefresh() {
                pageIndex = 1;
                getList();
            }
        });
        mAppointmentListAdapter.setEmptyButtonText("帮Ta代约");
        appointment_list_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        appointment_list_recyclerview.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(mContext, 5), ActivityCompat.getColor(mContext, R.color.gray)));
        appointment_list_recyclerview.setAdapter(mAppointmentListAdapter);
        appointment_list_swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        // setRefreshing(true) is called by hand because starting a load from code does not show
        // the swipe indicator. The refresh callbacks and loadMoreListFail turn it off again.
        refreshList();//刷新一次
        appointment_list_swiperefreshlayout.setRefreshing(true);
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return mAppointmentListAdapter;
    }

    @Override
    public View getRefreshView() {
        return appointment_list_swiperefreshlayout;
    }

    private void getList() {
        // The status falls back to 0 when the fragment was created without a "status" argument;
        // the last two presenter parameters are sent as empty strings.
        mPresenter.getList(getArguments().getInt("status", 0), pageIndex, pageSize, "", "");
    }

    @Override
    public void clearList() {
    }

    @Override
    public void refreshList() {
        // Starting over at page 1, so refreshSuccess replaces mList instead of appending to it.
        pageIndex = 1;
        getList();
    }

    @Override
    public void refreshListFail(String msg) {
        appointment_list_swiperefreshlayout.setRefreshing(false);
        mAppointmentListAdapter.setRefreshFailedMessage(msg);
        mAppointmentListAdapter.showRefreshFaild();
    }

    @Override
    public void refreshSuccess(List<Appointment> list) {
        // On an empty or null first page, the old rows in mList are cleared and pageIndex stays
        // unchanged, so the adapter's no-data state shows.
        if (list != null && !list.isEmpty()){
            // pageIndex moves only after rows arrive, so it now names the page after the one just
            // shown.
            pageIndex++;
            mList.clear();
            mList.addAll(list);
            mAppointmentListAdapter.notifyDataSetChanged();
        }else {
            mList.clear();
            mAppointmentListAdapter.showRefshNoData();
        }
        appointment_list_swiperefreshlayout.setRefreshing(false);
    }

    @Override
    public void loadMoreList() {
        getList();
    }

    @Override
    public void loadMoreListFail(String msg) {
        // pageIndex is left unchanged, so onRetry from the footer asks for the same page again.
        mAppointmentListAdapter.showLoadFailed();
        appointment_list_swiperefreshlayout.setRefreshing(false);
    }

    @Override
    public void loadMoreListSuccess(List<Appointment> list) {
        if (list != null && !list.isEmpty()) {
            pageIndex++;
            mList.addAll(list);
            mAppointmentListAdapter.notifyDataSetChanged();
        } else {
            // An empty or null page ends paging; pageIndex is not advanced.
            mAppointmentListAdapter.showNoMore();
        }
    }

    @Override
    public void setShowEmptyList(boolean show) {
        mAppointmentListAdapter.setEmptyEnable(show);
    }

    @Override
    public void setShowNoMoreData(boolean show) {
        if (show) {
            mAppointmentListAdapter.showNoMore();
        } else {
            // false returns the footer to its loading state.
            mAppointmentListAdapter.showLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and resultCode -2 from the details screen trigger a reload from page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refreshList();
        } else if (requestCode == 1 && resultCode == -2) {
            refreshList();
        }
    }

    @Override
    public void cancelSuccess(String id) {
        // Only the first row with a matching id is removed, and an id with no match leaves the
        // list unchanged. The break is required because removing from an ArrayList inside a
        // for-each loop makes the next iteration throw ConcurrentModificationException.
        for (Appointment appointment : mList) {
            if (id.equals(appointment.getAppointmentId())) {
                mList.remove(appointment);
                mAppointmentListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * status is the only argument. getList sends it to the presenter, and the item click reads it
     * to choose read-only mode.
     */
    public static AppointmentListFragment newInstance(int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        AppointmentListFragment fragment = new AppointmentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCallBack(EventBusBean bean) {
        // For a cancel event, the data is turned into a String and compared with each row's id,
        // and at most one row is removed, as in cancelSuccess.
        if (bean.getType() == EventBusBean.Type.CancelAppointment) {
            String id = bean.getData().toString();
            for (Appointment appointment : mList) {
                if (appointment.getAppointmentId().equals(id)) {
                    mList.remove(appointment);
                    mAppointmentListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        //设置新的约课
        } else if (bean.getType() == EventBusBean.Type.SetAppointment) {
            // Reloads from page 1 to pick up the new appointment.
            refreshList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here and unregistering in onDestroyView limits event delivery to the time
        // the view and adapter exist.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

}
