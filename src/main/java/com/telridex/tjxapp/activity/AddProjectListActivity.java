/*
 * Two-pane project picker: the left list holds top-level projects (parent id "0"), and the right
 * list holds the children of the selected one or the results of a keyword search. All loading goes
 * through the presenter's getList, and childListRefresh routes each answer by its parent id: "0"
 * fills the left list and auto-loads the first entry's children, another id fills the right list,
 * and null marks search results. Tapping a child opens AddProjectParamsActivity, and its RESULT_OK
 * is passed straight back to this screen's caller. A click routed to onClick opens
 * AddProjectDialog to add a child under the current parent, and addSuccess appends the new
 * project.
 */
package com.telridex.tjxapp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.AddProjectLeftAdapter;
import com.telridex.tjxapp.adapter.ProjectListRightAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.dialog.AddProjectDialog;
import com.telridex.tjxapp.mvp.model.Project;
import com.telridex.tjxapp.mvp.presenter.AddProjectListPresenter;
import com.telridex.tjxapp.mvp.view.AddProjectListView;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddProjectListActivity extends BaseMVPActivity<AddProjectListView, AddProjectListPresenter>
        implements AddProjectListView {

    private RecyclerView add_project_list_left_recyclerview;
    private RecyclerView add_project_list_right_recyclerview;
    private EditText search_et_keyword;

    private AddProjectLeftAdapter mAddProjectLeftAdapter;
    private ProjectListRightAdapter mProjectListRightAdapter;

    private List<Project> mProjects = new ArrayList<>();
    /**
     * Backs the right adapter; it is cleared and refilled in place so the adapter keeps holding
     * the same list.
     */
    private List<Project> mChildProjects = new ArrayList<>();
    private Dialog mDialog;
    /**
     * Parent id of the children currently loaded; it is passed to AddProjectDialog as the parent
     * for a new project.
     */
    private String mCurrentPid;
    /**
     * Last children loaded for a parent, kept so that clearing the search can restore the right
     * list.
     */
    private List<Project> mCurrentProjects = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_project_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        search_et_keyword = findViewById(R.id.search_et_keyword);
        add_project_list_left_recyclerview = findViewById(R.id.add_project_list_left_recyclerview);
        add_project_list_right_recyclerview = findViewById(R.id.add_project_list_right_recyclerview);
        initLeftRecyclerView();
        initRightRecyclerView();
    }

    private void initRightRecyclerView() {
        add_project_list_right_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mProjectListRightAdapter = new ProjectListRightAdapter(mContext, mChildProjects);
        mProjectListRightAdapter.setEmptyLayout(0);
        add_project_list_right_recyclerview.setAdapter(mProjectListRightAdapter);
    }

    private void initLeftRecyclerView() {
        // Loads the top-level projects as one page of up to 100000 rows; the answer arrives in
        // childListRefresh with parent "0".
        mPresenter.getList("0", 1, 100000, "");
        add_project_list_left_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mAddProjectLeftAdapter = new AddProjectLeftAdapter(mContext, mProjects);
        mAddProjectLeftAdapter.setEmptyLayout(0);
        add_project_list_left_recyclerview.setAdapter(mAddProjectLeftAdapter);
    }

    @Override
    protected void initListeners() {
        mAddProjectLeftAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Selecting a category records its id and requests its children, which replace the
                // right list in childListRefresh.
                mCurrentPid = mProjects.get(position).getActionCid();
                mPresenter.getList(mCurrentPid, 1, 10000, "");
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mProjectListRightAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Request code 1 is not checked on return, so any RESULT_OK finishes this screen.
                startActivityForResult(new Intent(mContext, AddProjectParamsActivity.class)
                                .putExtra("actionId", mChildProjects.get(position).getActionCid())
                                .putExtra("actionName", mChildProjects.get(position).getName())
                        , 1);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        search_et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //点击搜索时按关键字查询，其他动作隐藏软键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Empty keywords are ignored; a search passes a null parent id, which
                    // childListRefresh treats as a search result.
                    if (!TextUtils.isEmpty(v.getText()))
                        mPresenter.getList(null, 1, 10000, v.getText().toString());
                } else {
                    hideKeyBoard(v);
                }
                // Returning false leaves the default editor-action handling in place.
                return false;
            }
        });
        search_et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the keyword shows the categories again and restores the last loaded
                // children; typing hides the categories and empties the right list until search
                // results arrive.
                if (TextUtils.isEmpty(s)) {
                    add_project_list_left_recyclerview.setVisibility(View.VISIBLE);
                    mChildProjects.clear();
                    mChildProjects.addAll(mCurrentProjects);
                    mProjectListRightAdapter.notifyDataSetChanged();
                } else {
                    add_project_list_left_recyclerview.setVisibility(View.GONE);
                    mChildProjects.clear();
                    mProjectListRightAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void childListRefresh(List<Project> projects, String ParentCid) {
        // For example, getList("0", …) lands in the first branch, getList("12", …) in the second,
        // and a search with a null parent in the last.
        if (ParentCid != null) {
            if ("0".equals(ParentCid)) {
                mProjects.clear();
                mProjects.addAll(projects);
                mAddProjectLeftAdapter.notifyDataSetChanged();
                if (!mProjects.isEmpty()) {
                    // The first category is selected automatically so the right list is not left
                    // empty after the first load.
                    mCurrentPid = mProjects.get(0).getActionCid();
                    mPresenter.getList(mCurrentPid, 1, 10000, "");
                }
            } else {
                // The list reference is kept for restoring later, and its contents are copied into
                // mChildProjects for display.
                mCurrentProjects = projects;
                mChildProjects.clear();
                mChildProjects.addAll(projects);
                mProjectListRightAdapter.notifyDataSetChanged();
            }
        } else {
            mChildProjects.clear();
            mChildProjects.addAll(projects);
            mProjectListRightAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addSuccess(Project project) {
        mChildProjects.add(project);
        // The new project is the last element, so only that row is notified.
        mProjectListRightAdapter.notifyItemInserted(mChildProjects.size() - 1);
        // mDialog is the dialog opened in onClick, so addSuccess expects that dialog to have been
        // created.
        mDialog.cancel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A new dialog is created on each click with the current parent id; mCurrentPid stays null
        // until a category is loaded or tapped.
        mDialog = new AddProjectDialog(this, mCurrentPid);
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The parameter screen's data is forwarded unchanged to this screen's caller.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        // The right adapter is the one exposed to the list view contract.
        return mProjectListRightAdapter;
    }

    @Override
    public View getRefreshView() {
        // This screen has no refresh view, so null is returned.
        return null;
    }

    /**
     * The paging and refresh callbacks from here on have no body; this screen fills its lists
     * through childListRefresh, addSuccess and the search watcher instead.
     */
    @Override
    public void setShowEmptyList(boolean show) {

    }

    @Override
    public void refreshList() {

    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void refreshSuccess(List<Project> list) {

    }

    @Override
    public void loadMoreListSuccess(List<Project> list) {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    public void refreshListFail(String msg) {

    }

    @Override
    public void clearList() {

    }

    @Override
    public void setShowNoMoreData(boolean show) {

    }
}
