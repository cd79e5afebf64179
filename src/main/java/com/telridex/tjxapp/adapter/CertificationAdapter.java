/*
 * Lists a teacher's certifications, each with its name and a nested three-column grid of its
 * pictures. The nested list's adapter is created on a row's first bind and refilled on later
 * binds, so recycled rows reuse it. Deleting asks for confirmation and then only reports the row
 * position through OnRemoveCallBack; removing the item is left to whoever owns the callback.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CertificationAdapter extends BaseRVAdapter<Teacher.AuthenticationBean> {
    public OnRemoveCallBack mOnRemoveCallBack;

    public CertificationAdapter(Context context, List<Teacher.AuthenticationBean> list) {
        super(context, R.layout.adapter_certification, list);
    }

    @Override
    protected void convert(ViewHolder holder, Teacher.AuthenticationBean authen, final int position) {
        holder.setText(R.id.name, authen.getName());
        RecyclerView rvImages = holder.getView(R.id.recycler);
        // A row's inner RecyclerView has no adapter only the first time that row view is bound.
        // Setting up the layout manager and decoration only here keeps spacing decorations from
        // stacking on each rebind.
        if (rvImages.getAdapter() == null) {
            // Copied into a new list, so the later clear and refill on rebind does not change the
            // certification's own picture list.
            ImageAdapter adapter = new ImageAdapter(mContext, new ArrayList<>(authen.getPic()));
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
            rvImages.setLayoutManager(manager);
            rvImages.addItemDecoration(new SpacingItemDecoration(
                    mContext.getResources().getDimensionPixelOffset(R.dimen.normal_margin), 0));
            rvImages.setAdapter(adapter);
        } else {
            ImageAdapter imageAdapter = ((ImageAdapter) rvImages.getAdapter());
            List<String> pic = imageAdapter.getDatas();
            if (pic == null) {
                pic = new ArrayList<>();
            }
            // Replaces the previous record's pictures with this one's in place, then redraws the
            // inner grid.
            pic.clear();
            pic.addAll(authen.getPic());
            imageAdapter.notifyDataSetChanged();

        }

        holder.setOnClickListener(R.id.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogCompat.newInstance(mContext)
                        .setmsg("确认要删除吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no callback set, confirming does nothing. The position
                                // passed is the one captured when the row was bound.
                                if (mOnRemoveCallBack != null) {
                                    mOnRemoveCallBack.onCallBack(position);
                                }
                            }
                        })
                        .setNegativeButton("取消", null).show();
            }
        });

    }

    public void setOnRemoveCallBack(OnRemoveCallBack onRemoveCallBack) {
        mOnRemoveCallBack = onRemoveCallBack;
    }

    public interface OnRemoveCallBack {
        void onCallBack(int position);
    }
}
