/*
 * Lists students with avatar, sex icon, name and mobile, and can track one chosen row by its
 * index. When check marks are on, a tap records the index and rebinds all rows. The tap is then
 * always passed to the base adapter's item listener. setShow(false) turns off the marking but
 * keeps passing taps on.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.AppUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class SelectStudentAdapter extends BaseRVAdapter<Student> {

    /**
     * -1 means nothing is chosen, so no row matches until the first tap.
     */
    int mIndex = -1; // 用于记录用户选择的student index
    private boolean isShow = true; // 是否显示勾的控制参数

    public SelectStudentAdapter(Context context, List<Student> datas) {
        super(context, R.layout.adapter_select_student, datas);
    }

    @Override
    protected void convert(final ViewHolder holder, Student student, final int position) {
        AppUtils.setStudentIconFromHolder(mContext, holder, student);
        TextView name = holder.getView(R.id.select_student_tv_name);
        AppUtils.setSexIcon(student.getSex(), name);

        holder.setText(R.id.select_student_tv_name, student.getRealName());
        holder.setText(R.id.select_student_tv_moble, student.getMobile());
        View isSelect = holder.getView(R.id.select_student_ic_isselect);
        // Selection is kept by position, so if the list changes the mark follows the index rather
        // than the student.
        isSelect.setVisibility(mIndex == position ? View.VISIBLE : View.INVISIBLE);

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShow) {
                    mIndex = position;

                    notifyDataSetChanged();

                }
                // This runs even when isShow is false, so the listener sees every tap.
                mOnItemClickListener.onItemClick(view, holder, position);
            }
        });
    }

    /**
     * 是否需要显示选择后的勾
     */
    public void setShow(boolean show) {
        isShow = show;
    }
}
