/*
 * Renders a lesson progress track of mNums steps, each labelled with its one-based lesson number
 * and marked as done, current or upcoming relative to mCurrentNum, with connector views linking
 * neighbouring steps. Every step opens the plan details web screen for the id given to setPlanId.
 * The setters only store values, so the list shows new counts or progress only after the adapter
 * is notified.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.CoursePlanDetailsWebActivity;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CoursePlanItemAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Context mContext;
    private int mNums;
    private int mCurrentNum;
    private String mPlanId;

    public CoursePlanItemAdapter(Context mContext, int nums, int currentNum) {
        this.mNums = nums;
        this.mCurrentNum = currentNum;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, R.layout.adapter_course_plan_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        View left = holder.getView(R.id.course_plan_item_left);
        View right = holder.getView(R.id.course_plan_item_right);
        // The first step has no left connector and the last no right one; INVISIBLE keeps their
        // space so the step icons line up.
        if(position==0){
            left.setVisibility(View.INVISIBLE);
        }else{
            left.setVisibility(View.VISIBLE);
        }
        if(position!=getItemCount()-1){
            right.setVisibility(View.VISIBLE);
        }else{
            right.setVisibility(View.INVISIBLE);
        }
        TextView textView = holder.getView(R.id.course_plan_item_tv_number);
        textView.setText(String.format("第%d节",position+1));
        int current = mCurrentNum;
        ImageView imageView = holder.getView(R.id.course_plan_item_iv);
        // mCurrentNum works as a zero-based index: with 2, positions 0 and 1 get the done oval,
        // position 2 the current oval and later positions the upcoming oval.
        if(position<current){
            imageView.setImageResource(R.drawable.oval_left);
        }else if(position==current){
            imageView.setImageResource(R.drawable.oval_current);
        }else{
            imageView.setImageResource(R.drawable.oval_right);
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPlanId is read when the row is tapped, not when it is bound, so an id set after
                // binding still reaches the details screen.
                mContext.startActivity(new Intent(mContext, CoursePlanDetailsWebActivity.class)
                        .putExtra("planId", mPlanId));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNums;
    }

    public void setNums(int nums) {
        this.mNums = nums;
    }

    public void setCurrentNum(int currentNum) {
        this.mCurrentNum = currentNum;
    }

    public void setPlanId(String mPlanId) {
        this.mPlanId = mPlanId;
    }

}
