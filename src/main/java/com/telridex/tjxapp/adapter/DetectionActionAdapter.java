/*
 * Shows a table of training actions, one row per Action, with its name, a duration or repetition
 * count with its group count, and the weight with its rest interval. An empty list uses a
 * dedicated empty layout.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Action;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class DetectionActionAdapter extends BaseRVAdapter<Action> {

    public DetectionActionAdapter(Context context, List<Action> data) {
        super(context, R.layout.adapter_detection_action, data);
        setEmptyLayout(R.layout.layout_action_empty);
        setEmptyEnable(true);
    }

    @Override
    protected void convert(ViewHolder holder, Action item, int position) {
        TextView tv1 = holder.getView(R.id.tv1);
        TextView tv2 = holder.getView(R.id.tv2);
        TextView tv3 = holder.getView(R.id.tv3);
        // Even positions get the deep color and odd positions the regular color, which gives
        // striped rows.
        if (position % 2 == 0) {
            holder.getConvertView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_color_deep));
        } else {
            holder.getConvertView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.app_color));
        }
        tv1.setText(item.getName());
        // A nonzero time marks a timed action and is shown in seconds; zero falls back to the
        // repetition count.
        if (item.getTimes() != 0) {
            // 时间
            tv2.setText(item.getTimes() + "秒" + item.getGroups() + "组");
        } else {
            // 次数
            tv2.setText(item.getNums() + "次" + item.getGroups() + "组");
        }
        tv3.setText(item.getWeight() + "KG/" + item.getIntervals() + "秒");
    }

}
