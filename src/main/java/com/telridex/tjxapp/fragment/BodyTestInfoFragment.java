/*
 * Lists a student's body test and FMS records with pull-to-refresh and paging, and offers an add
 * button that opens the entry screens. initViews reads the student, sets up the RecyclerView and
 * starts the first refresh. The presenter answers through refreshSuccess and loadMoreListSuccess,
 * which update the list shared with the adapter and advance pageIndex. The fragment is registered
 * with EventBus from onCreate to onDestroy, and an event of type BodyTestInfo triggers a refresh.
 */
package com.telridex.tjxapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddBodyTestFirstActivity;
import com.telridex.tjxapp.activity.FMSActivity;
import com.telridex.tjxapp.activity.ScanQRCodeActivity;
import com.telridex.tjxapp.adapter.BodyTestInfoAdapter;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.dialog.AddBodyTestDialog;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.BodyTestAndFMS;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.BodyTestInfoPresenter;
import com.telridex.tjxapp.mvp.view.BodyTestInfoView;
import com.telridex.tjxapp.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BodyTestInfoFragment extends BaseMVPFragment<BodyTestInfoView, BodyTestInfoPresenter>
        implements BodyTestInfoView {

    private BodyTestInfoAdapter mBodyTestInfoAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView body_test_info_recyclerview;
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll rather
     * than reassigned.
     */
    private List<BodyTestAndFMS> mBodyTestAndFMSs = new ArrayList<>();
    /**
     * The next page to request, starting at 1.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private Student mStudent;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_body_test_info;
    }

    @Override
    protected void initListeners() {
        // swipeRefreshLayout and mBodyTestInfoAdapter are assigned in initViews, so this relies on
        // initViews having run first.
        findViewById(R.id.body_test_info_btn).setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
        mBodyTestInfoAdapter.setOnLoadMoreListener(new BaseRVMultiItemAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreList();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onRetryRefresh() {

            }
        });
    }

    @Override
    protected void initViews() {
        // The "student" argument must be present, because every page request reads its id.
        mStudent = getArguments().getParcelable("student");

        body_test_info_recyclerview = findViewById(R.id.body_test_info_recyclerview);
        body_test_info_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        body_test_info_recyclerview.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(mContext, 5), ActivityCompat.getColor(mContext, R.color.gray)));
        mBodyTestInfoAdapter = new BodyTestInfoAdapter(mContext, mBodyTestAndFMSs);
        // The layout must keep the RecyclerView as the direct child of a SwipeRefreshLayout, or
        // this cast fails.
        swipeRefreshLayout = (SwipeRefreshLayout) body_test_info_recyclerview.getParent();
        // Shows the spinner for the first load; refreshSuccess turns it off.
        swipeRefreshLayout.setRefreshing(true);
        refreshList();
    }

    @Override
    public void refreshList() {
        // Resets to the first page; refreshSuccess then replaces the whole list.
        pageIndex = 1;
        mPresenter.getDataList(mStudent.getStudentId(), pageIndex, pageSize);
    }

    @Override
    public void refreshSuccess(List<BodyTestAndFMS> list) {
        mBodyTestAndFMSs.clear();
        mBodyTestAndFMSs.addAll(list);
        // The adapter is attached, and its empty and footer settings made, only on the first
        // successful refresh.
        if (body_test_info_recyclerview.getAdapter() == null) {
            mBodyTestInfoAdapter.setEmptyEnable(true);
            mBodyTestInfoAdapter.setEmptyMessage("体测");
            mBodyTestInfoAdapter.setShowFoot(true);
            body_test_info_recyclerview.setAdapter(mBodyTestInfoAdapter);
        }
        mBodyTestInfoAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        // An empty first page shows the empty state and leaves pageIndex at 1. Otherwise it moves
        // to 2, so the next load-more asks for page 2.
        if (list.isEmpty()) {
            setShowEmptyList(true);
        } else {
            pageIndex++;
        }
    }

    @Override
    public void refreshListFail(String msg) {

    }

    @Override
    public void loadMoreList() {
        // Requests pageIndex without changing it; loadMoreListSuccess advances it only for a
        // non-empty page, so an empty page is asked for again next time.
        mPresenter.getDataList(mStudent.getStudentId(), pageIndex, pageSize);
    }

    @Override
    public void loadMoreListSuccess(List<BodyTestAndFMS> list) {
        mBodyTestAndFMSs.addAll(list);
        mBodyTestInfoAdapter.notifyDataSetChanged();
        if (!list.isEmpty())
            pageIndex++;
    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    public void setShowEmptyList(boolean isShow) {
        mBodyTestInfoAdapter.setEmptyEnable(true);
    }

    @Override
    public void setShowNoMoreData(boolean isShow) {
        mBodyTestInfoAdapter.showNoMore();
    }

    @Override
    public void clearList() {

    }

    @Override
    public View getRefreshView() {
        return swipeRefreshLayout;
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Any click that reaches here after the base handling opens the add dialog; the view id is
        // not checked.
        super.onClick(v);
        final AddBodyTestDialog dialog = new AddBodyTestDialog(getActivity());
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the id of the tapped item picks the action.
                dialog.cancel();
                switch (v.getId()) {
                    case R.id.add_body_test_tv_body_test://体测
                        // Body test entry offers QR scanning, which opens ScanQRCodeActivity with
                        // type BodyTest, or manual entry through AddBodyTestFirstActivity. Both
                        // get the student id.
                        new ActionSheetDialog(mContext).addSheetItem("二维码扫描读取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                startActivity(new Intent(mContext, ScanQRCodeActivity.class).putExtra("studentId", mStudent.getStudentId()).putExtra("type", ScanQRCodeActivity.Type.BodyTest));
                            }
                        }).addSheetItem("手动录入", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                startActivity(new Intent(mContext, AddBodyTestFirstActivity.class).putExtra("studentId", mStudent.getStudentId()));
                            }
                        }).builder().show();
                        break;
                    case R.id.add_body_test_tv_fms:
                        getContext().startActivity(new Intent(getContext(), FMSActivity.class)
                                .putExtra("studentId", mStudent.getStudentId()));
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode runs refreshList on the main thread. Only events of type BodyTestInfo
     * reload the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bodyTestListChanged(EventBusBean event) {
        if (event.getType() == EventBusBean.Type.BodyTestInfo) {
            refreshList();
        }
    }
}
