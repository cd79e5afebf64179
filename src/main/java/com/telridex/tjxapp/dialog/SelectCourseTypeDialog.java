/*
 * Shows course types in a vertical RecyclerView with 1dp dividers and returns the tapped one to
 * the listener given at construction. The adapter is built over mCourseTypes itself, so a click
 * position indexes straight into that list. Any tap closes the dialog.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.CourseTypeAdapter;
import com.telridex.tjxapp.itemdecoration.RecycleViewDivider;
import com.telridex.tjxapp.mvp.model.CourseType;
import com.telridex.tjxapp.network.service.CourseTypeService;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.RetrofitUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectCourseTypeDialog extends Dialog {

    private final OnSelectListener mOnSelectListener;

    public SelectCourseTypeDialog(@NonNull Context context, OnSelectListener onSelectListener) {
        super(context, R.style.ActionSheetDialogStyle);
        mOnSelectListener = onSelectListener;
        // Resolves the course-type service from the shared Retrofit instance when the dialog is
        // built, before onCreate runs.
        mCourseTypeService = RetrofitUtils.getInstance().getService(CourseTypeService.class);
    }

    private CourseTypeService mCourseTypeService;
    private CourseTypeAdapter mCourseTypeAdapter;
    /**
     * This backing list is shared with the adapter. Any change to it must be followed by a notify
     * call on the adapter before it appears on screen.
     */
    private List<CourseType> mCourseTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_course_type);
        RecyclerView recyclerView = findViewById(R.id.select_course_type_recyclerview);
        // 设置adapter
        mCourseTypeAdapter = new CourseTypeAdapter(getContext(), mCourseTypes);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mCourseTypeAdapter);
        // The divider is 1dp converted to pixels and drawn in the app's line colour.
        recyclerView.addItemDecoration(new RecycleViewDivider(
                getContext(), LinearLayoutManager.VERTICAL
                , DensityUtils.dp2px(getContext(), 1.0F),
                ActivityCompat.getColor(getContext(), R.color.app_line_color)));

        mCourseTypeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(mCourseTypes.get(position));
                }
                // Closes on every tap, even when no listener was given; in that case the selection
                // is simply discarded.
                cancel();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    public interface OnSelectListener {
        void onSelect(CourseType courseType);
    }
}
