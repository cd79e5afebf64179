/*
 * Binds each class record to a row showing its heart-rate data's total score, average heart rate
 * and calories. The row also shows the start date split into date and time, and a status label
 * styled by state.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class ClassRecordAdapter extends BaseRVAdapter<ClassRecord> {

    public ClassRecordAdapter(Context context, List<ClassRecord> list) {
        super(context, R.layout.adapter_class_record, list);
        setShowFoot(true);
    }

    @Override
    protected void convert(ViewHolder holder, ClassRecord classRecord, int position) {
        TextView tv_tt = holder.getView(R.id.tv_tt);
        TextView tv_calorie = holder.getView(R.id.tv_calorie);
        TextView tv_heart = holder.getView(R.id.tv_heart);
        TextView tv_date = holder.getView(R.id.class_record_tv_date);
        TextView tv_time = holder.getView(R.id.class_record_tv_time);
        TextView tv_status = holder.getView(R.id.class_record_tv_status);

        tv_tt.setText(String.valueOf(classRecord.getHeartData().getTotalScore()));
        tv_heart.setText(String.valueOf(classRecord.getHeartData().getAvgHeartRate()));
        // The cast to int drops any fraction, so 245.8 shows as 245.
        tv_calorie.setText(String.valueOf((int) classRecord.getHeartData().getCalorie()));
        // Status 1 means in progress and gets the green style. Every other value is shown as
        // ended.
        tv_status.setText(classRecord.getStatus() == 1 ? "进行中" : "已结束");
        tv_status.setBackgroundResource(classRecord.getStatus() == 1 ? R.drawable.shape_class_record_ing : R.drawable.shape_class_recorded);
        tv_status.setTextColor(ActivityCompat.getColor(mContext
                , classRecord.getStatus() == 1 ? R.color.app_green : R.color.text_color_black));
        // A missing start date, or one without a space, throws here. Both labels are then blanked
        // instead of keeping a recycled row's old text.
        try {
            String[] date = classRecord.getStartDate().split(" ");
            tv_date.setText(date[0]);
            tv_time.setText(date[1]);
        } catch (Exception e) {
            tv_date.setText("");
            tv_time.setText("");
        }


    }
}
