/*
 * Shows one student's class records as a paged list with pull-to-refresh. The student comes from
 * the fragment arguments under "student", and every request asks the presenter for pages of 10 for
 * that student id. refreshList restarts at page 1, and refreshSuccess replaces the list.
 * loadMoreList asks for the current pageIndex, and loadMoreListSuccess appends the result. Each
 * non-empty page moves pageIndex forward. Tapping a finished record opens its report. The button
 * opens the appointment screen, and an OK result from it reloads the list.
 */
package com.telridex.tjxapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddAppointmentDetailsActivity;
import com.telridex.tjxapp.activity.MovementReportActivity;
import com.telridex.tjxapp.adapter.ClassRecordAdapter;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.ClassRecordPresenter;
import com.telridex.tjxapp.mvp.view.ClassRecordView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.ToastUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClassRecordFragment extends BaseMVPFragment<ClassRecordView, ClassRecordPresenter> implements ClassRecordView, SwipeRefreshLayout.OnRefreshListener {

    private Button class_record_btn;
    private RecyclerView class_record_recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ClassRecordAdapter mClassRecordAdapter;
    private List<ClassRecord> mClassRecords = new ArrayList<>();
    private Student mStudent;
    /**
     * The next 1-based page to request. It goes back to 1 on refresh and only moves forward after
     * a non-empty page arrives. Example: refresh loads page 1, so pageIndex becomes 2. Load-more
     * then asks for page 2, and if that page is empty it stays 2, so the next load-more asks for
     * page 2 again.
     */
    private int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class_record;
    }

    @Override
    protected void initListeners() {
        class_record_btn.setOnClickListener(this);
        // Uses swipeRefreshLayout, which is only assigned in initViews. The spinner is switched on
        // here because initViews has already sent the first request.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initViews() {
        // The arguments must hold a Parcelable "student". Every request reads
        // mStudent.getStudentId(), so if it is missing, the first refresh fails.
        mStudent = getArguments().getParcelable("student");
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        class_record_recyclerview = findViewById(R.id.class_record_recyclerview);
        class_record_btn = findViewById(R.id.class_record_btn);

        // The adapter must exist before refreshList, because refreshList calls showLoading on it.
        // The adapter is only attached to the RecyclerView in refreshSuccess.
        initRecyclerView();
        refreshList();
        mClassRecordAdapter.setEmptyEnable(true);
        mClassRecordAdapter.setEmptyMessage("上课记录");
    }

    private void initRecyclerView() {
        class_record_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        class_record_recyclerview.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(mContext, 5), ActivityCompat.getColor(mContext, R.color.gray)));
        mClassRecordAdapter = new ClassRecordAdapter(mContext, mClassRecords);
        mClassRecordAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // mClassRecords is the same list instance given to the adapter, so the position
                // indexes it directly.
                ClassRecord classRecord = mClassRecords.get(position);
                // Only status 2 opens the report. Any other status shows a toast saying the class
                // is still running and no report exists yet.
                if (classRecord.getStatus() == 2){
                    Intent intent = new Intent(mContext, MovementReportActivity.class);
                    intent.putExtra("student", mStudent);
                    intent.putExtra("recordId", classRecord.getRecordId());
                    // The "label" extra is only added when the record has a course category.
                    if (classRecord.getCourseCategory() != null){
                        intent.putExtra("label", classRecord.getCourseCategory().getCourseName());
                    }
                    startActivity(intent);
                }else {
                    ToastUtils.getInstance().show("正在上课，尚末生成报告");
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mClassRecordAdapter.setOnLoadMoreListener(new BaseRVMultiItemAdapter.OnLoadMoreListener() {
            @Override
            public void onRetryRefresh() {

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onLoadMore() {
                loadMoreList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.class_record_btn:
                Intent intent = new Intent(mContext, AddAppointmentDetailsActivity.class);
                intent.putExtra("student", (Student) getArguments().getParcelable("student"));
                // onActivityResult reloads the list on RESULT_OK whatever the request code, so
                // this request code 100 is not checked there.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    public void refreshList() {
        pageIndex = 1;
        mPresenter.getList(mStudent.getStudentId(),pageIndex, 10);
        mClassRecordAdapter.showLoading();
    }

    @Override
    public void refreshSuccess(List<ClassRecord> data) {
        mClassRecords.clear();
        mClassRecords.addAll(data);

        // The adapter is attached on the first successful refresh. Later refreshes only notify it.
        if (class_record_recyclerview.getAdapter() == null){
            class_record_recyclerview.setAdapter(mClassRecordAdapter);
        }else{
            mClassRecordAdapter.notifyDataSetChanged();
        }

        swipeRefreshLayout.setRefreshing(false);
        if (!data.isEmpty()){
            pageIndex ++;
        }
    }

    @Override
    public void clearList() {

    }

    @Override
    public void refreshListFail(String reason) {

    }

    @Override
    public void loadMoreList() {
        mPresenter.getList(mStudent.getStudentId(), pageIndex, 10);
    }

    @Override
    public void loadMoreListSuccess(List<ClassRecord> data) {
        // Appends to the pages already loaded rather than replacing them.
        mClassRecords.addAll(data);
        mClassRecordAdapter.notifyDataSetChanged();
        if (!data.isEmpty()){
            pageIndex ++;
        }
    }

    @Override
    public void loadMoreListFail(String reason) {

    }

    @Override
    public void setShowEmptyList(boolean isLoadSuccess) {
        // Turns the empty view on whatever isLoadSuccess is.
        mClassRecordAdapter.setEmptyEnable(true);
    }

    @Override
    public void setShowNoMoreData(boolean isShow) {
        // Shows the no-more footer whatever isShow is.
        mClassRecordAdapter.showNoMore();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            refreshList();
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public View getRefreshView() {
        return swipeRefreshLayout;
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return mClassRecordAdapter;
    }
}
