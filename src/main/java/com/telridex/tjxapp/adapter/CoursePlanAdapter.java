/*
 * Lists course plans in a recycler list, each row showing the plan's category name, a
 * remaining-lesson count and a total lesson count, both formatted from string resources.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 计划课程
 */

public class CoursePlanAdapter extends BaseRVAdapter<CoursePlan> {

    public CoursePlanAdapter(Context context, List<CoursePlan> data) {
        super(context, R.layout.adapter_course_plan, data);
        setEmptyMessage("课程计划");
    }

    @Override
    protected void convert(ViewHolder holder, CoursePlan coursePlan, int position) {
        TextView numText = holder.getView(R.id.course_pan_tv_left_num);
        // A plan without a category shows an empty name instead of failing.
        holder.setText(R.id.course_plan_tv_name, coursePlan.getCourseCategory() == null ? "" : coursePlan.getCourseCategory().getName());
        SpannableStringBuilder builder = new SpannableStringBuilder(
                String.format(mContext.getString(R.string.course_plan_leftnum), coursePlan.getRemainderNum()));
        // The span runs from index 0 to length-1, so every character of the formatted string
        // except the last is bold.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        numText.setText(builder);
        holder.setText(R.id.course_plan_tv_numtotal, String.format(mContext.getString(R.string.course_plan_numtotal), coursePlan.getNums()));
    }

}
