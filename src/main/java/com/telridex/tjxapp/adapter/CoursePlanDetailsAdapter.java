/*
 * Draws one row per remaining lesson of a single CoursePlan, labelling each with its one-based
 * lesson number and the plan category's name as the subject. The plan is held by reference and
 * replaced through setCoursePlan, and getItemCount reads the row count from it.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.mvp.model.CoursePlan;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 课程计划详情页面课程数List
 */

public class CoursePlanDetailsAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Context mContext;

    private CoursePlan mCoursePlan;

    public CoursePlanDetailsAdapter(Context mContext, CoursePlan coursePlan) {
        this.mContext = mContext;
        this.mCoursePlan = coursePlan;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext,parent,R.layout.adapter_course_plan_details);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View view = holder.getView(R.id.course_plan_details_top_line);
        // Hides the connector above the first row while keeping its space, so rows stay aligned;
        // later rows show it.
        if(position==0){
            view.setVisibility(View.INVISIBLE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
        TextView classNumText = holder.getView(R.id.course_plan_details_tv_totalclass);
        SpannableString ss = new SpannableString(String.format("第%d节",position+1));
        // Indexes 1 to length-1 skip the first and last character, so only the number is enlarged
        // to 20dp and turned green: position 9 gives a five-character label whose span covers the
        // two digits.
        ss.setSpan(new AbsoluteSizeSpan(20,true),1,ss.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(mContext, R.color.text_color_green)),1,ss.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        classNumText.setText(ss);
        holder.setText(R.id.course_plan_details_tv_subject,"主题："+ mCoursePlan.getCourseCategory().getName());
    }

    @Override
    public int getItemCount() {
        // A null plan yields no rows.
        return mCoursePlan == null ? 0 : mCoursePlan.getRemainderNum();
    }

    public void setCoursePlan(CoursePlan plan) {
        this.mCoursePlan = plan;
    }

}
