/*
 * Lists the course plans of one student, received as a Parcelable under "student" in the fragment
 * arguments, and lets the user add, view, edit or delete them. Data flows through
 * CoursePlanPresenter: refreshList and loadMoreList ask it for a page, and it answers through the
 * CoursePlanView callbacks, which fill mCoursePlans and notify mCoursePlanAdapter. pageIndex is
 * state shared by these calls. A refresh resets it to 1, and each non-empty page moves it forward
 * by one, so the next loadMoreList asks for the following page. Add and edit both open
 * AddCourseActivity with request code 0, and an OK result reloads the list from page 1.
 */
package com.telridex.tjxapp.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddCourseActivity;
import com.telridex.tjxapp.activity.CoursePlanDetailsWebActivity;
import com.telridex.tjxapp.adapter.CoursePlanAdapter;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.CoursePlanPresenter;
import com.telridex.tjxapp.mvp.view.CoursePlanView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.DensityUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class CoursePlanFragment extends BaseMVPFragment<CoursePlanView, CoursePlanPresenter>
        implements CoursePlanView {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView course_plan_recyclerview;
    private Button course_plan_btn;

    private Student mStudent;
    /**
     * The adapter holds this same list by reference. It is changed in place (clear, addAll,
     * remove) and then the adapter is notified, so reassigning the field would leave the adapter
     * showing the old list.
     */
    private List<CoursePlan> mCoursePlans = new ArrayList<>();
    private CoursePlanAdapter mCoursePlanAdapter;

    /**
     * The next page to request, counted from 1. For example, after a refresh returns a non-empty
     * page 1 it becomes 2, so loadMoreList asks for page 2 with a size of 10.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_plan;
    }

    @Override
    protected void initListeners() {
        course_plan_btn.setOnClickListener(this);
        // This needs mCoursePlanAdapter to exist already, so it relies on initViews, which builds
        // the adapter through initRecyclerView, having run first.
        mCoursePlanAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final RecyclerView.ViewHolder holder, final int position) {

                // The captured position is used to look up mCoursePlans only when a sheet item is
                // tapped, so the list must not change between the row click and the choice.
                new ActionSheetDialog(mContext)
                        .builder()
                        .addSheetItem("查看详情", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        startActivity(new Intent(mContext, CoursePlanDetailsWebActivity.class)
                                                .putExtra("planId", mCoursePlans.get(position).getPlanId()));
                                    }
                                })
                        .addSheetItem("修改计划", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        CoursePlan coursePlan = mCoursePlans.get(position);
                                        Intent intent = new Intent(mContext, AddCourseActivity.class);
                                        intent.putExtra("coursePlan", coursePlan);
                                        // Uses the same request code 0 as the add button, so
                                        // onActivityResult treats a saved edit and a new plan
                                        // alike and reloads the list.
                                        startActivityForResult(intent, 0);
                                    }
                                })
                        .addSheetItem("删除计划", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        final CoursePlan coursePlan = mCoursePlans.get(position);

                                        // Deletion waits for confirmation. Only the positive
                                        // button calls the presenter, and the row disappears
                                        // later, in deleteSuccess, once the presenter reports
                                        // success.
                                        new AlertDialogCompat(mContext)
                                                .setmsg(String.format("您确认要删除%s这个计划吗?",
                                                        coursePlan.getCourseCategory().getName()))
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        mPresenter.delete(coursePlan.getPlanId());
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .show();
                                    }
                                })
                        .show();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    @Override
    protected void initViews() {
        mStudent = getArguments().getParcelable("student");
        course_plan_recyclerview = findViewById(R.id.course_plan_recyclerview);
        // The SwipeRefreshLayout is taken to be the RecyclerView's direct parent, so the layout
        // must nest the list directly inside it or this cast fails.
        swipeRefreshLayout = (SwipeRefreshLayout) course_plan_recyclerview.getParent();
        course_plan_btn = findViewById(R.id.course_plan_btn);

        initRecyclerView();

        // mStudent has to be set before this call because refreshList reads its id. The spinner is
        // switched on by hand here because SwipeRefreshLayout shows it by itself only for a user
        // swipe.
        refreshList();
        swipeRefreshLayout.setRefreshing(true);
    }

    private void initRecyclerView() {
        // The adapter is created here but attached to the RecyclerView only in refreshSuccess, so
        // no rows are drawn until the first page arrives.
        mCoursePlanAdapter = new CoursePlanAdapter(mContext, mCoursePlans);
        course_plan_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        course_plan_recyclerview.addItemDecoration(new RecycleViewDivider(
                mContext,
                LinearLayoutManager.VERTICAL,
                DensityUtils.dp2px(mContext, 5),
                ActivityCompat.getColor(mContext, R.color.gray)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.course_plan_btn:
                // Opens the add screen for this student; a RESULT_OK return reloads the list
                // through onActivityResult.
                startActivityForResult(new Intent(mContext, AddCourseActivity.class)
                        .putExtra("student", mStudent), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public View getRefreshView() {
        return this.swipeRefreshLayout;
    }

    @Override
    public void refreshList() {
        // Resetting to page 1 goes with refreshSuccess replacing the whole list instead of
        // appending to it.
        pageIndex = 1;
        mPresenter.getList(mStudent.getStudentId(), pageIndex, pageSize);
    }

    @Override
    public void refreshListFail(String msg) {
        // A failed refresh only stops the spinner; the current rows and pageIndex are kept.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshSuccess(List<CoursePlan> coursePlans) {
        mCoursePlans.clear();
        mCoursePlans.addAll(coursePlans);
        // The first successful load attaches the adapter; later loads only notify it that the
        // contents were replaced.
        if (course_plan_recyclerview.getAdapter() == null){
            course_plan_recyclerview.setAdapter(mCoursePlanAdapter);
        }else {
            mCoursePlanAdapter.notifyDataSetChanged();
        }
        // An empty first page turns on the empty view and leaves pageIndex at 1. Otherwise
        // pageIndex becomes 2, so the next load-more fetches page 2.
        if (coursePlans.isEmpty()){
            setShowEmptyList(true);
        }else {
            ++pageIndex;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadMoreList() {
        // Requests the page at pageIndex without resetting it, and loadMoreListSuccess appends the
        // result.
        mPresenter.getList(mStudent.getStudentId(), pageIndex, pageSize);
    }

    @Override
    public void loadMoreListFail(String msg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadMoreListSuccess(List<CoursePlan> coursePlans) {
        mCoursePlans.addAll(coursePlans);
        mCoursePlanAdapter.notifyDataSetChanged();
        // An empty page leaves pageIndex unchanged, so a further load-more asks for the same page
        // again.
        if (!coursePlans.isEmpty()){
            ++pageIndex;
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setShowEmptyList(boolean showEmptyList) {
        // Turns on the adapter's empty state whatever flag is passed in.
        mCoursePlanAdapter.setEmptyEnable(true);
    }

    @Override
    public void setShowNoMoreData(boolean showNoMoreData) {

    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return mCoursePlanAdapter;
    }

    @Override
    public void clearList() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK reloads; a cancelled add or edit screen leaves the
        // list as it is.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            refreshList();
        }
    }

    @Override
    public void deleteSuccess(String planId) {
        // Removes the first plan whose id equals planId. The break ends the for-each right after
        // the removal, which is needed to avoid a ConcurrentModificationException on the next
        // iteration step.
        for (CoursePlan coursePlan : mCoursePlans){
            if (coursePlan.getPlanId().equals(planId)){
                mCoursePlans.remove(coursePlan);
                mCoursePlanAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
