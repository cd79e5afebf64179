/*
 * Shows the students of a live group class as a list of avatars, one per ClassRecord, followed by
 * an add button, so there is always one more item than there are records. Each avatar is either
 * the student's head image cropped to a circle or the student's head name on a filled oval,
 * outlined in the record's line color when one is present. Only the add item reacts to taps, and
 * it forwards them to AddCallBack when one is set.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.mvp.model.Student;
import com.telridex.tjxapp.utils.DensityUtils;
import com.telridex.tjxapp.utils.ImageUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 移动团体实时数据
 */

public class GroupDataStudentAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final Context mContext;
    private final List<ClassRecord> mClassRecords;
    private AddCallBack mAddCallBack;

    public GroupDataStudentAdapter(Context context, List<ClassRecord> classRecords) {
        this.mContext = context;
        this.mClassRecords = classRecords;
    }

    /**
     * The layout id serves as the view type and is passed straight to createViewHolder in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一个添加学员按钮
        return position == getItemCount() - 1 ?
                R.layout.adapter_group_data_student_add : R.layout.adapter_group_data_student;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position != getItemCount() - 1) {
            holder.getConvertView().setClickable(false);
            // 普通图标
            ClassRecord classRecord = mClassRecords.get(position);
            ImageView imageView = holder.getView(R.id.student_iv);
            TextView textView = holder.getView(R.id.student_tv);
            TextView nameText = holder.getView(R.id.group_data_tv_name);
            Student student = classRecord.getStudent();
            nameText.setText(student.getRealName());
            // 线条
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Each bind builds a fresh oval, so stroke and fill colors from an earlier record do
            // not carry over to a recycled view.
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // The stroke is 2dp wide; Color.parseColor throws IllegalArgumentException when the
            // string is not a color format it can parse.
            if (classRecord.getLineColor() != null) {
                gradientDrawable.setStroke(DensityUtils.dp2px(mContext, 2), Color.parseColor(classRecord.getLineColor()));
            }
            // With an image, the oval sits behind the circular picture as its outline; without
            // one, the text view shows the head name on the oval filled with the head color.
            if (!TextUtils.isEmpty(student.getHeadImg())) {
                // 有头像
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                ImageUtils.loadCircleImage(mContext, student.getHeadImg(), imageView);
                imageView.setBackground(gradientDrawable);
            } else {
                // 没有头像
                textView.setText(student.getHeadName());
                if (student.getHeadColor() != null) {
                    gradientDrawable.setColor(Color.parseColor(student.getHeadColor()));
                }
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textView.setBackground(gradientDrawable);
            }
        } else {
            // setOnClickListener makes the view clickable again, so this row still receives taps
            // after the setClickable(false) call here.
            holder.getConvertView().setClickable(false);
            // 添加学员
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAddCallBack != null) {
                        mAddCallBack.onAddClick();
                    }
                }
            });
        }
    }

    public void setAddCallBack(AddCallBack addCallBack) {
        this.mAddCallBack = addCallBack;
    }

    @Override
    public int getItemCount() {
        return getCount() + 1;
    }

    private int getCount() {
        return mClassRecords == null ? 0 : mClassRecords.size();
    }

    public interface AddCallBack {
        void onAddClick();
    }

}
