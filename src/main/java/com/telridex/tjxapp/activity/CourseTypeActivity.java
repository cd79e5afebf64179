/*
 * Manages the list of course types. refreshList asks the presenter for page 1 of up to 100 items,
 * and refreshSuccess copies them into mCourseTypes, the list the adapter was built on. Tapping an
 * item or the title-bar action opens AddCourseTypeActivity for a result, and a RESULT_OK return
 * reloads the list. A long press offers one delete action, and deleteSuccess then removes the
 * matching id locally without reloading. The swipe layout is found as the RecyclerView's parent,
 * so initRecyclerView has to run before anything touches it.
 */
package com.telridex.tjxapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CourseTypeAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.mvp.presenter.CourseTypePresenter;
import com.telridex.tjxapp.mvp.view.CourseTypeView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.view.TitleBar;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 课程类型列表
 */

public class CourseTypeActivity extends BaseMVPActivity<CourseTypeView, CourseTypePresenter> implements CourseTypeView {

    private RecyclerView course_type_recyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CourseTypeAdapter mCourseTypeAdapter;
    private List<CourseType> mCourseTypes = new ArrayList<>();
    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_type;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.titlebar);
        initRecyclerView();
        // swipeRefreshLayout is assigned only at the end of initRecyclerView, so this call must
        // follow it.
        swipeRefreshLayout.setRefreshing(true);
        refreshList();
    }

    private void initRecyclerView() {
        course_type_recyclerview = findViewById(R.id.course_type_recyclerview);
        course_type_recyclerview.addItemDecoration(new RecycleViewDivider(mContext,
                LinearLayoutManager.VERTICAL, DensityUtils.dp2px(mContext, 1), ActivityCompat.getColor(mContext, R.color.app_line_color)));
        mCourseTypeAdapter = new CourseTypeAdapter(mContext, mCourseTypes);
        course_type_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mCourseTypeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(mContext, AddCourseTypeActivity.class);
                // The edit screen receives the item under "courseType".
                intent.putExtra("courseType", mCourseTypes.get(position));
                startActivityForResult(intent, 1);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // The long-pressed position is captured as final, and the delete uses it when the
                // single option is chosen.
                new AlertDialog.Builder(mContext).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the id goes to the presenter. The local list changes only when
                        // deleteSuccess reports back.
                        mPresenter.delete(mCourseTypes.get(position).getCourseCid());
                    }
                }).show();
                // Returning true marks the long press as handled.
                return true;
            }
        });
        // The layout must nest the RecyclerView directly inside a SwipeRefreshLayout; any other
        // parent makes this cast throw ClassCastException.
        swipeRefreshLayout = (SwipeRefreshLayout) course_type_recyclerview.getParent();
    }

    @Override
    protected void initListeners() {
        titleBar.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as a tap, but without a courseType extra. Both use request
                // code 1, so both share the RESULT_OK reload.
                startActivityForResult(new Intent(mContext, AddCourseTypeActivity.class), 1);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads; the request code is not checked and other results leave the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public void refreshList() {
        // Always page 1 with size 100. The load-more callbacks below are empty, so items past the
        // first 100 are never fetched.
        mPresenter.getCourseTypeList(1, 100);
    }

    /**
     * A failed refresh only stops the spinner (its message is shown by the request); the paging
     * and empty-state callbacks of CourseTypeView below have no effect on this screen.
     */
    @Override
    public void refreshListFail(String msg) {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setShowEmptyList(boolean show) {

    }

    @Override
    public void clearList() {

    }

    @Override
    public void refreshSuccess(List<CourseType> datas) {
        mCourseTypes.clear();
        mCourseTypes.addAll(datas);
        // The adapter is attached on the first success only; later refreshes notify it of the
        // refilled list.
        if (course_type_recyclerview.getAdapter() == null) {
            course_type_recyclerview.setAdapter(mCourseTypeAdapter);
        } else {
            mCourseTypeAdapter.notifyDataSetChanged();
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    public void loadMoreListSuccess(List<CourseType> datas) {

    }

    @Override
    public void setShowNoMoreData(boolean show) {

    }

    /**
     * Returns the swipe layout found in initRecyclerView, so it is null until initViews has run.
     */
    @Override
    public View getRefreshView() {
        return swipeRefreshLayout;
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return mCourseTypeAdapter;
    }

    @Override
    public void deleteSuccess(String courseCid) {
        // Compares ids with equals, so each item's getCourseCid must be non-null. Only the first
        // match is removed, and an id with no match leaves the list unchanged.
        for (int i = 0; i < mCourseTypes.size(); i++) {
            if (mCourseTypes.get(i).getCourseCid().equals(courseCid)) {
                mCourseTypes.remove(i);
                mCourseTypeAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
