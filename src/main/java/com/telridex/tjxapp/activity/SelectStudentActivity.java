/*
 * Shows a searchable list of students and hands the tapped one to a next screen chosen by the
 * "targetClass" extra. Students named in the "students" extra are left out of the list. The
 * presenter's result fills mStudents, the full set. mCurrentStudents is the subset on screen, and
 * the adapter reads it directly; the search box rebuilds it from mStudents. An EventBus event of
 * type Student reloads the list. A RESULT_OK coming back from the device list is passed on to this
 * screen's caller.
 */
package com.telridex.tjxapp.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.SelectStudentAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.dialog.ActionSheetDialog;
import com.telridex.tjxapp.fragment.CourseFragment;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.SelectStudentPresenter;
import com.telridex.tjxapp.mvp.view.SelectStudentView;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.view.TitleBar;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <b>功能描述：</b>选择学员<br />
 */
public class SelectStudentActivity extends BaseMVPActivity<SelectStudentView, SelectStudentPresenter>
        implements SelectStudentView {

    private RecyclerView select_student_recyclerview;
    private EditText search_et_keyword;
    /**
     * Full student set from the last load, with the excluded students already removed; searching
     * filters from here.
     */
    private List<Student> mStudents = new ArrayList<>();
    /**
     * The adapter's own backing list, so click positions index into it and it must be changed in
     * place and then notified.
     */
    private List<Student> mCurrentStudents = new ArrayList<>();
    private SelectStudentAdapter mSelectStudentAdapter;
    private TitleBar titleBar;
    /**
     * Students to hide; null when the "students" extra is absent, in which case nothing is
     * removed.
     */
    private ArrayList<Student> mElseStudents;
    /**
     * Decides both the footer setting and where a tapped student is sent.
     */
    private Class<?> mTargetClass;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_student;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mTargetClass = (Class<?>) getIntent().getSerializableExtra("targetClass");
        mElseStudents = getIntent().getParcelableArrayListExtra("students");
        select_student_recyclerview = findViewById(R.id.select_student_recyclerview);
        titleBar = findViewById(R.id.titlebar);
        // The adapter is created before the first load so refreshSuccess has an adapter to notify.
        initRecyclerView();
        refreshList();

        // Only looked up here; its text listener is attached in initListeners.
        search_et_keyword = findViewById(R.id.search_et_keyword);
    }

    private void initRecyclerView() {
        // The adapter gets mCurrentStudents itself, so filtering that list and calling
        // notifyDataSetChanged is how the view updates.
        mSelectStudentAdapter = new SelectStudentAdapter(mContext, mCurrentStudents);
        select_student_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        select_student_recyclerview.addItemDecoration(new RecycleViewDivider(mContext,
                LinearLayoutManager.VERTICAL, DensityUtils.dp2px(mContext, 5), ActivityCompat.getColor(mContext, R.color.gray)));
        select_student_recyclerview.setAdapter(mSelectStudentAdapter);

        // The footer is hidden for every target except AddBodyTestFirstActivity, which keeps the
        // adapter's default.
        if (mTargetClass == AddBodyTestFirstActivity.class) {
        } else if (mTargetClass == CourseFragment.class || mTargetClass == GroupDataActivity.class) {
            mSelectStudentAdapter.setShowFoot(false);
        } else {
            mSelectStudentAdapter.setShowFoot(false);
        }
    }

    @Override
    protected void initListeners() {
        // The title bar icon offers QR scanning or manual entry of a new student; neither option
        // passes any extra.
        titleBar.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new ActionSheetDialog(mContext).addSheetItem("二维码扫描读取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startActivity(ScanQRCodeActivity.class);
                    }
                }).addSheetItem("手动录入", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startActivity(AddStudentActivity.class);
                    }
                }).builder().show();
            }
        });
        mSelectStudentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {

                // Body-test target: a sheet offers scanning for this student, which leaves this
                // screen open, or manual entry, which opens the target with the studentId and
                // closes this screen.
                if (mTargetClass == AddBodyTestFirstActivity.class) {

                    new ActionSheetDialog(mContext).addSheetItem("二维码扫描读取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // position is captured, so the student is read from mCurrentStudents
                            // when the sheet item is tapped, not when the row was tapped.
                            startActivity(new Intent(mContext, ScanQRCodeActivity.class)
                                    .putExtra("studentId", mCurrentStudents.get(position).getStudentId())
                                    .putExtra("type", ScanQRCodeActivity.Type.BodyTest));
                        }
                    }).addSheetItem("手动录入", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            startActivity(new Intent(mContext, mTargetClass)
                                    .putExtra("studentId", mCurrentStudents.get(position).getStudentId()));
                            finish();
                        }
                    }).builder().show();
                } else if (mTargetClass == CourseFragment.class || mTargetClass == GroupDataActivity.class) {
                    // Both course targets go through DeviceListActivity with request code 1,
                    // always tagged as CourseFragment; its OK result is relayed in
                    // onActivityResult.
                    startActivityForResult(new Intent(mContext, DeviceListActivity.class)
                            .putExtra("targetClass", CourseFragment.class)
                            .putExtra("studentId", mCurrentStudents.get(position).getStudentId()), 1);
                } else if (mTargetClass == AddAppointmentDetailsActivity.class) {
                    // Reuses this screen's own launching Intent with a new component, so every
                    // extra it arrived with travels on, together with the whole Student parcel
                    // under "student".
                    getIntent().setComponent(new ComponentName(mContext, mTargetClass));
                    getIntent().putExtra("student", mCurrentStudents.get(position));
                    startActivity(getIntent());
                    finish();
                } else if (mTargetClass.getSuperclass().getSimpleName().contains("Activity")) {
                    startActivity(new Intent(mContext, mTargetClass)
                            .putExtra("studentId", mCurrentStudents.get(position).getStudentId()));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Long presses are not consumed.
                return false;
            }
        });

        search_et_keyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only the keyword and the pinyin are lowercased, so pinyin matches ignore case
                // while name and mobile match as stored; for example "Zh" becomes "zh" and matches
                // pinyin "ZhangSan".
                String keyword = s.toString().toLowerCase();
                // An empty box restores the full list.
                if (TextUtils.isEmpty(keyword)) {
                    mCurrentStudents.clear();
                    mCurrentStudents.addAll(mStudents);
                    mSelectStudentAdapter.notifyDataSetChanged();
                } else {
                    mCurrentStudents.clear();
                    for (Student student : mStudents) {
                        // Logs every comparison, one line per student.
                        LogUtils.i(mCurrentStudents.size() + "--" + keyword + "---" + student.getPinyin());
                        if (student.getRealName().contains(keyword)
                                || student.getMobile().contains(keyword)
                                || student.getPinyin().toLowerCase().contains(keyword)) {
                            mCurrentStudents.add(student);
                        }
                    }
                    mSelectStudentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        // This screen gives no shared adapter or refresh view to the base class.
        return null;
    }

    @Override
    public View getRefreshView() {
        return null;
    }

    @Override
    public void setShowNoMoreData(boolean showNoMoreData) {

    }

    @Override
    public void setShowEmptyList(boolean showEmptyList) {

    }

    @Override
    public void clearList() {

    }

    @Override
    public void refreshList() {
        // Loads one page of up to 1000 students with an empty third argument; paging is not used,
        // and loadMoreList does nothing.
        mPresenter.getStudents(1, 1000, "");
    }

    @Override
    public void refreshSuccess(List<Student> students) {

        if (null != mElseStudents) {
            // removeAll uses Student.equals (by studentId). This also changes the list the
            // presenter passed in.
            students.removeAll(mElseStudents);
        }
        // Both lists are reset to the full set, so a keyword still in the search box is applied
        // again only at its next text change.
        mStudents.clear();
        mStudents.addAll(students);
        mCurrentStudents.clear();
        mCurrentStudents.addAll(mStudents);
        mSelectStudentAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshListFail(String msg) {

    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void loadMoreListSuccess(List<Student> students) {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever its request code, is passed unchanged to the caller and closes
        // this screen; other result codes leave it open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive only while this activity
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so refreshList and the adapter updates it leads to run on the
     * UI thread; events of any other type are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCallBack(EventBusBean bean) {

        if (bean.getType() == EventBusBean.Type.Student) {
            refreshList();
        }
    }
}
