/*
 * Shows each string in the list as a plain label in its own row, bound to the label view, with no
 * click handling or selection state.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SkillAdapter extends BaseRVAdapter<String> {

    public SkillAdapter(Context context, List<String> datas) {
        super(context, R.layout.adapter_skill, datas);
    }

    @Override
    protected void convert(ViewHolder holder, String item, int position) {
        holder.setText(R.id.label, item);
    }
}
