/*
 * Shows the user's students as a list sorted by tag and pinyin, with a letter index bar, a search
 * box, a popup for manual or QR-code adding, and edit or delete on long press. mStudents holds the
 * whole sorted list from the presenter, and mCurrentStudents holds the rows shown. The adapter and
 * TitleItemDecoration both keep the mCurrentStudents reference, so every change clears and refills
 * that list in place and then notifies the adapter. The list loads through refreshList from
 * initRecyclerView, and again whenever an EventBus event of type Student arrives while the
 * fragment is registered, from onCreate to onDestroy. Results come back through refreshSuccess and
 * deleteSuccess.
 */
package com.telridex.tjxapp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.AddStudentActivity;
import com.telridex.tjxapp.activity.ScanQRCodeActivity;
import com.telridex.tjxapp.activity.StudentDetailsActivity;
import com.telridex.tjxapp.adapter.StudentAdapter;
import com.telridex.tjxapp.base.BaseMVPFragment;
import com.telridex.tjxapp.base.BaseRVMultiItemAdapter;
import com.telridex.tjxapp.itemdecoration.TitleItemDecoration;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.mvp.presenter.StudentPresenter;
import com.telridex.tjxapp.mvp.view.StudentView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.view.ListPopupWindow;
import com.telridex.tjxapp.view.QuickIndexBar;
import com.telridex.tjxapp.view.TitleBar;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudentFragment extends BaseMVPFragment<StudentView, StudentPresenter> implements StudentView {

    public static final int REQUEST_CODE_ADD = 1;   // 手动添加的请求码
    public static final int REQUEST_CODE_QRCODE_ADD = 2; // 二维码添加的请求码

    private TitleBar titleBar;
    private RecyclerView student_recyclerview;

    private QuickIndexBar student_quickindexbar;

    private EditText search_et_keyword;

    private StudentAdapter mStudentAdapter;

    /**
     * Every student from the last load, sorted by sortList; the search filters from this list.
     */
    private List<Student> mStudents = new ArrayList<>();
    /**
     * The rows currently shown, either all of mStudents or the search matches; adapter positions
     * index into this list.
     */
    private List<Student> mCurrentStudents = new ArrayList<>();

    @Override
    protected void initListeners() {
        titleBar.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initPopup(view);
            }
        });
        student_quickindexbar.setOnTouchLetterListener(new QuickIndexBar.OnTouchLetterListener() {
            @Override
            public void onTouchLetter(String letter) {
                // Finds the first shown row whose tag equals the touched letter, ignoring case.
                // Because the list is sorted by tag, this is the top of that letter's group; when
                // no row matches, nothing scrolls.
                int position = -1;
                for (int i = 0; i < mCurrentStudents.size(); i++) {
                    Student student = mCurrentStudents.get(i);
                    if (student.getTag().equalsIgnoreCase(letter)) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) { //匹配到，说明有该首字母着打头的 联系人
                    student_recyclerview.smoothScrollToPosition(position); //让recyclerview 到达对应的位置
                }
            }
        });
        mStudentAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignores clicks on a row whose adapter position is no longer valid.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(mContext, StudentDetailsActivity.class);
                intent.putExtra("student", mCurrentStudents.get(position));
                startActivityForResult(intent, 3);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int position) {
                new AlertDialog.Builder(mContext)
                        .setItems(new String[]{"编辑", "删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: //编辑
                                        Intent intent = new Intent(getActivity(), AddStudentActivity.class);
                                        // position was captured at the long press and is read
                                        // again only when a menu item is chosen, against the list
                                        // as it is at that moment.
                                        intent.putExtra("student", mCurrentStudents.get(position));
                                        startActivityForResult(intent, 100);
                                        break;
                                    case 1: //删除
                                        AlertDialogCompat.newInstance(mContext)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Kept in a field so deleteSuccess can remove this
                                                        // same object from both lists once the presenter
                                                        // reports success.
                                                        deleteStudent = mCurrentStudents.get(position);
                                                        mPresenter.del(deleteStudent.getStudentId());
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .setmsg("是否要删除?")
                                                .show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .show();
                // Returning true marks the long press as handled.
                return true;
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
                // Only the keyword and the pinyin are lowercased; real name and mobile are matched
                // as stored. So "Zh" becomes "zh" and finds pinyin "ZhangSan", but a name match
                // must use the stored case.
                String keyword = s.toString().toLowerCase();
                // An empty box restores the full list.
                if (TextUtils.isEmpty(keyword)) {
                    mCurrentStudents.clear();
                    mCurrentStudents.addAll(mStudents);
                    mStudentAdapter.notifyDataSetChanged();
                } else {
                    mCurrentStudents.clear();
                    for (Student student : mStudents) {
                        LogUtils.i(mCurrentStudents.size() + "--" + keyword + "---" + student.getPinyin());
                        if (student.getRealName().contains(keyword) || student.getMobile().contains(keyword)
                                || student.getPinyin().toLowerCase().contains(keyword)) {
                            mCurrentStudents.add(student);
                        }
                    }
                    mStudentAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.titlebar);
        student_recyclerview = findViewById(R.id.student_recyclerview);
        student_quickindexbar = findViewById(R.id.student_quickindexbar);
        search_et_keyword = findViewById(R.id.search_et_keyword);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // Sorts mStudents before the adapter and decoration are attached; the rows themselves
        // arrive from refreshList at the end.
        sortList();
        // The decoration and the adapter share mCurrentStudents, so refilling that one list
        // updates both the group titles and the rows.
        student_recyclerview.addItemDecoration(new TitleItemDecoration(mContext, mCurrentStudents, 0, 0));
        mStudentAdapter = new StudentAdapter(mContext, mCurrentStudents);
        student_recyclerview.setAdapter(mStudentAdapter);
        student_recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        refreshList();
    }

    private void sortList() {
        // Any exception thrown from the comparator, such as one from a null tag or pinyin, is
        // caught and ignored, and loading goes on.
        try {
            // Null entries sort last. Entries then sort by tag, with the DEFAULT_WORD tag after
            // all others, and by pinyin within equal tags; tags B, A and the default word sort as
            // A, B, default.
            Collections.sort(mStudents, new Comparator<Student>() {     // 根据tag和pinyin排序
                @Override
                public int compare(Student o1, Student o2) {
                    if (o1 == null && o2 == null) {
                        return 0;
                    }
                    if (o1 == null) {
                        return 1;
                    }
                    if (o2 == null) {
                        return -1;
                    }
                    if (o1.getTag().equals(o2.getTag())) {
                        return o1.getPinyin().compareTo(o2.getPinyin());
                    } else {
                        if (TitleItemDecoration.IndexBean.DEFAULT_WORD.equals(o1.getTag())) {
                            return 1;
                        } else if (TitleItemDecoration.IndexBean.DEFAULT_WORD.equals(o2.getTag())) {
                            return -1;
                        } else {
                            return o1.getTag().compareTo(o2.getTag());
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public View getRefreshView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_student;
    }

    @Override
    public void refreshList() {
        // Passes 1, 10000 and an empty string to the presenter's getStudents; the result arrives
        // in refreshSuccess.
        mPresenter.getStudents(1, 10000, "");
    }

    @Override
    public void refreshListFail(String msg) {

    }

    @Override
    public void refreshSuccess(List<Student> list) {
        // Both lists are refilled in place, and the shown list becomes the whole sorted list even
        // when the search box still holds text.
        mStudents.clear();
        mCurrentStudents.clear();
        mStudents.addAll(list);
        sortList();
        mCurrentStudents.addAll(mStudents);
        // The adapter exists only after initRecyclerView, so a result arriving earlier only fills
        // the lists.
        if (mStudentAdapter != null) {
            mStudentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadMoreList() {

    }

    @Override
    public void loadMoreListSuccess(List<Student> list) {

    }

    @Override
    public void loadMoreListFail(String msg) {

    }

    @Override
    public void clearList() {

    }

    @Override
    public void setShowEmptyList(boolean show) {

    }

    @Override
    public void setShowNoMoreData(boolean show) {

    }

    private Student deleteStudent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initPopup(View view) {
        int defaultXoff = 0;
        int imgWidth = titleBar.getMoreImgView().getWidth();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The offset is 285/1080 of DensityUtils.getScreenSize(mContext, 1), rounded, minus half
        // the more-icon width. With a value of 1080 and a 60-pixel icon it is 285 - 30 = 255.
        defaultXoff =
                (int) (((float) DensityUtils.getScreenSize(mContext, 1) * 285f / 1080f) + 0.5f) - imgWidth
                        / 2;

        List<ListPopupWindow.ListBean> list = new ArrayList<>();
        list.add(new ListPopupWindow.ListBean(R.drawable.student_add, getString(R.string.manually_add)));
        list.add(new ListPopupWindow.ListBean(R.drawable.student_qrcode_add, getString(R.string.qrcode_add)));

        ListPopupWindow listPopupWindow = new ListPopupWindow(mContext, list);
        // The popup's left edge sits defaultXoff to the left of the view, and its top sits at the
        // view's bottom on screen.
        listPopupWindow.showAtLocation(titleBar.getMoreImgView(), Gravity.NO_GRAVITY, location[0] - defaultXoff, location[1]
                + view.getHeight());

        listPopupWindow.setOnItemClickLinsener(new ListPopupWindow.OnItemClickLinsener() {
            @Override
            public void onItemClick(int position, com.telridex.tjxapp.view.ListPopupWindow.ListBean bean) {
                switch (position) {
                    case 0: // 手动添加
                        startActivityForResult(new Intent(mContext, AddStudentActivity.class), REQUEST_CODE_ADD);
                        break;
                    case 1: // 二维码添加
                        startActivityForResult(new Intent(mContext, ScanQRCodeActivity.class), REQUEST_CODE_QRCODE_ADD);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keep the subscriber across view
        // recreation, for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusCallBack(com.telridex.tjxapp.mvp.model.EventBusBean bean) {
        // Only Student events reload the list; other types are ignored.
        if (bean.getType() == EventBusBean.Type.Student) {
            refreshList();
        }
    }

    @Override
    public void deleteSuccess() {
        // Removed by the student itself, so a list searched or reloaded meanwhile loses no other row.
        mStudents.remove(deleteStudent);
        mCurrentStudents.remove(deleteStudent);
        mStudentAdapter.notifyDataSetChanged();
    }

    @Override
    public BaseRVMultiItemAdapter getAdapter() {
        return mStudentAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
