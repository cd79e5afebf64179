/*
 * Shows a single-selection list of project names, with the selected row in green and larger (14sp
 * against 12sp). Tapping a row moves the selection and redraws only the old and new rows. It then
 * forwards the tap to the item click listener held by the base adapter.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Project;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class AddProjectLeftAdapter extends BaseRVAdapter<Project> {
    /**
     * Index of the selected row. It starts at 0, so the first project is highlighted before any
     * tap.
     */
    private int mSeletedIndex = 0;

    public AddProjectLeftAdapter(Context context, List<Project> list) {
        super(context, R.layout.adapter_add_project_left, list);
    }

    @Override
    protected void convert(final ViewHolder holder, Project project, final int position) {
        final TextView tvName = holder.getView(R.id.add_project_left_tv_name);
        tvName.setText(project.getName());
        if (position == mSeletedIndex) {
            tvName.setTextColor(ActivityCompat.getColor(mContext, R.color.text_color_green));
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            tvName.setTextColor(ActivityCompat.getColor(mContext, R.color.text_color_black));
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old index must be saved before it is overwritten so that both rows get
                // rebound. For example, moving from 0 to 3 refreshes row 0 to plain and row 3 to
                // highlighted.
                int lastSelectedIndex = mSeletedIndex;
                mSeletedIndex = position;
                notifyItemChanged(lastSelectedIndex);
                notifyItemChanged(mSeletedIndex);
                // The listener is optional. With none set, the tap only changes the highlight.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(holder.getConvertView(), holder, position);
                }
            }
        });
    }

}
