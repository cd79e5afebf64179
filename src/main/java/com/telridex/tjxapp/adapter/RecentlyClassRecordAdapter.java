/*
 * Shows recent training records, each with a status label and colour and a title built from its
 * begin date. Tapping a record opens MovementReportActivity, passing that record's student and
 * recordId as extras.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.MovementReportActivity;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class RecentlyClassRecordAdapter extends BaseRVAdapter<ClassRecord> {
    public RecentlyClassRecordAdapter(Context context, List<ClassRecord> datas) {
        super(context, R.layout.adapter_recently_class_record, datas);
        setEmptyLayout(0);
    }

    @Override
    protected void convert(ViewHolder holder, final ClassRecord item, int position) {
        ImageView icon = holder.getView(R.id.recently_class_record_iv_icon);
        // Only status 1 shows 进行中 in green; every other value shows 已结束 in dark text.
        holder.setText(R.id.recently_class_record_tv_status,
                item.getStatus() == 1 ? "进行中" : "已结束");
        holder.setTextColor(R.id.recently_class_record_tv_status,
                ActivityCompat.getColor(mContext,
                        item.getStatus() == 1 ? R.color.app_green : R.color.text_color_black_dark));
        // Keeps the part of the begin timestamp before the first space, then appends the report
        // suffix.
        String title = item.getBeginDate().split(" ")[0] + "训练报告";
        holder.setText(R.id.recently_class_record_tv_title, title);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is captured as final, so each row's handler opens the record it was
                // bound with.
                Intent intent = new Intent(mContext, MovementReportActivity.class);
                intent.putExtra("student", item.getStudent());
                intent.putExtra("recordId", item.getRecordId());
                mContext.startActivity(intent);
            }
        });
    }
}
