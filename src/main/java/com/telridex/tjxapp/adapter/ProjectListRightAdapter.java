/*
 * Lists projects by name and shows a star beside each one whose userId is non-zero.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Project;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ProjectListRightAdapter extends BaseRVAdapter<Project> {

    public ProjectListRightAdapter(Context context, List<Project> datas) {
        super(context, R.layout.adapter_project_list_right, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Project item, int position) {
        holder.setText(R.id.project_list_right_tv_name, item.getName());
        View star = holder.getView(R.id.project_list_right_iv_star);
        if (item.getUserId() != 0) {
            star.setVisibility(View.VISIBLE);
        } else {
            // The else branch resets recycled rows. INVISIBLE keeps the star's space, so names
            // stay aligned in starred and unstarred rows.
            star.setVisibility(View.INVISIBLE);
        }
    }
}
