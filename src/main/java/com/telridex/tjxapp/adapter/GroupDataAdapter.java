/*
 * Shows live data for a group class, one row per ClassRecord followed by one extra add row, so the
 * item count is the record count plus one even when the list is null. Each record row shows the
 * student's name, heart rate, device serial number, a battery icon and an oval outline colored by
 * the record's zone. The layout id doubles as the view type, and every tap is reported through
 * OnItemClickCallBack with a flag marking the add row.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.mvp.model.ClassRecord;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DensityUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class GroupDataAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final Context mContext;
    private final List<ClassRecord> mClassRecords;
    private OnItemClickCallBack mOnItemClickCallBack;

    public GroupDataAdapter(Context context, List<ClassRecord> classRecords) {
        mContext = context;
        mClassRecords = classRecords;
    }

    /**
     * The last position is always the add row; with no records, position 0 is that row.
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一个添加学员按钮
        return position == getItemCount() - 1 ?
                R.layout.adapter_group_data_student_add : R.layout.adapter_group_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id from getItemViewType and is inflated without attaching to the
        // parent.
        View itemView = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        AutoUtils.auto(itemView);
        return ViewHolder.createViewHolder(mContext, itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listener is set before the early return so the add row reacts to taps too; it
        // captures the position at bind time.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickCallBack != null) {
                    mOnItemClickCallBack.onItemClick(position,
                            position == getItemCount() - 1);
                }
            }
        });
        // The add row has no record behind it, so binding stops here.
        if (position == getItemCount() - 1) {
            return;
        }
        ClassRecord classRecord = mClassRecords.get(position);
        TextView batteryTv = holder.getView(R.id.group_data_tv_battery);
        holder.setText(R.id.group_data_tv_name, classRecord.getStudent().getRealName());
        // A heart rate of -1 shows a connecting label instead of a number.
        holder.setText(R.id.group_data_tv_heart_rate,
                classRecord.getHeartRate() != -1 ? String.valueOf(classRecord.getHeartRate()) : "连接中");
        holder.setText(R.id.group_data_tv_serialnumber, classRecord.getSerialNumber());
        int battery = classRecord.getBattery();
        // Maps battery to drawable batteryN, rounding up in steps of 20: 0 → battery0, 40 →
        // battery2, 45 → battery3, 100 → battery5.
        int batteryIndex = battery / 20;
        if (battery % 20 != 0)
            batteryIndex++;
        // getIdentifier returns 0 when no drawable has that name, which leaves the battery text
        // without an icon.
        int resId = mContext.getResources().getIdentifier("battery" + batteryIndex,
                "drawable", mContext.getPackageName());
        batteryTv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);

        View contentView = holder.getView(R.id.group_data_ll_bg);
        Drawable drawable = contentView.getBackground();
        GradientDrawable gradientDrawable;
        // Reuses the layout's own GradientDrawable background when there is one, else builds a new
        // one, then restyles it as an oval with a 2.5dp stroke in the zone color.
        if (drawable != null && drawable instanceof GradientDrawable) {
            gradientDrawable = (GradientDrawable) drawable;
        } else {
            gradientDrawable = new GradientDrawable();
        }
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setStroke(DensityUtils.dp2px(mContext, 2.5f),
                AppUtils.getColorFromZone(classRecord.getZone()));
        contentView.setBackground(gradientDrawable);
    }

    public void setOnItemClickCallBack(OnItemClickCallBack mOnItemClickCallBack) {
        this.mOnItemClickCallBack = mOnItemClickCallBack;
    }

    @Override
    public int getItemCount() {
        return getCount() + 1;
    }

    private int getCount() {
        return mClassRecords == null ? 0 : mClassRecords.size();
    }

    public interface OnItemClickCallBack {
        void onItemClick(int position, boolean isAdd);
    }
}
