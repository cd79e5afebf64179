/*
 * Lists students, each with a sex icon beside the name, the mobile number and an avatar. A divider
 * line is drawn only between consecutive students that share the same tag, so each tag group ends
 * without a line.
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

public class StudentAdapter extends BaseRVAdapter<Student> {

    public StudentAdapter(Context context, List<Student> datas) {
        super(context, R.layout.adapter_student, datas);
    }

    @Override
    protected void convert(ViewHolder holder, Student student, final int position) {
        TextView name = holder.getView(R.id.student_tv_name);
        int resId = AppUtils.getSexFromCode_b(student.getSex()) ? R.drawable.word_man : R.drawable.word_woman;
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        name.setText(student.getRealName());
        holder.setText(R.id.student_tv_mobile, "手机号：" + student.getMobile());
        AppUtils.setStudentIconFromHolder(mContext, holder, student);

        View line = holder.getView(R.id.line);
        // 对最后一条数据做特殊处理
        if (position == getItemCount() - 1) {
            line.setVisibility(View.INVISIBLE);
        } else {
            // 如果下一个条目的tag与现在的tag不相同，则隐藏当前item的line
            if (!mDatas.get(position + 1).getTag().equals(student.getTag())) {
                line.setVisibility(View.INVISIBLE);
            } else {
                line.setVisibility(View.VISIBLE);
            }
        }
    }
}
