/*
 * Binds each training action to a row showing its number, set count, either a duration or a
 * repetition count, rest interval, weight and equipment, drawn over a rounded background. When
 * deletion is enabled, each row's delete button removes that action from the adapter's data list
 * and rebinds the list. Otherwise the delete button and its divider line are hidden.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Action;
import com.telridex.tjxapp.utils.DensityUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ActionAdapter extends BaseRVAdapter<Action> {
    private int line_height;
    private final boolean isShowDelete;

    /**
     * Sets and enables a custom empty layout, so an empty list shows that placeholder instead of
     * no rows.
     */
    public ActionAdapter(Context context, List<Action> list, boolean isShowDelete) {
        super(context, R.layout.adapter_action, list);
        setEmptyLayout(R.layout.layout_empty_custom);
        this.isShowDelete = isShowDelete;
        setEmptyEnable(true);
    }

    /**
     * Defaults to showing the delete button on every row.
     */
    public ActionAdapter(Context context, List<Action> list) {
        this(context, list, true);
    }

    @Override
    protected void convert(ViewHolder holder, Action action, int position) {
        View line = holder.getView(R.id.action_line);
        //设置编号
        holder.setText(R.id.action_tv_position, String.valueOf(position + 1));
        holder.setText(R.id.action_tv_group, String.format("%s组", action.getGroups()));
        // A nonzero duration wins: times of 30 is shown in seconds even if a repetition count is
        // also set. The count is shown only when times is 0.
        if (action.getTimes() != 0) {
            holder.setText(R.id.action_tv_time, action.getTimes() + "秒");
        } else {
            holder.setText(R.id.action_tv_time, action.getNums() + "次");
        }
        // The equipment label is hidden when the equipment text is null or empty.
        holder.setVisible(R.id.action_tv_equipment, !TextUtils.isEmpty(action.getEquipment()));
        holder.setText(R.id.action_tv_name, action.getName());
        holder.setText(R.id.action_tv_intervals, String.format("间歇%s秒", action.getIntervals()));
        holder.setText(R.id.action_tv_weight, String.format("重量%sKG", action.getWeight()));
        holder.setText(R.id.action_tv_equipment, action.getEquipment());
        // A new drawable is built on each bind, with 5dp corners converted to pixels for the
        // screen density. No fill colour is set on it here.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtils.dp2px(mContext, 5));
        drawable.setGradientRadius(DensityUtils.dp2px(mContext, 5));
        holder.getView(R.id.action_ll).setBackground(drawable);


        // The flag is fixed at construction, so all rows of one adapter either show or hide
        // deletion.
        if (isShowDelete) {
            holder.setOnClickListener(R.id.action_tv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes this row's action from the shared data list and rebinds the rows,
                    // so those below it move up with their numbers.
                    mDatas.remove(action);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.setVisible(R.id.action_tv_delete, false);
            holder.setVisible(R.id.action_line, false);
        }
    }

}
