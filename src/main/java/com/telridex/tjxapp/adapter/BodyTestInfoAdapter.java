/*
 * Lists test records of two kinds in one list, FMS screens and body composition tests, both read
 * from the same loosely typed data map. The data type picks which panel is visible, which values
 * and icon are shown, and which details screen a tap opens with that record's id. Every row also
 * shows the date and time split from the record's creation date.
 */
package com.telridex.tjxapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.activity.BodyTestDetailsActivity;
import com.telridex.tjxapp.activity.FMSDetailsActivity;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.mvp.model.BodyTestAndFMS;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;
import java.util.Map;

public class BodyTestInfoAdapter extends BaseRVAdapter<BodyTestAndFMS> {

    public BodyTestInfoAdapter(Context context, List<BodyTestAndFMS> list) {
        super(context, R.layout.adapter_body_test_info, list);
    }

    @Override
    protected void convert(ViewHolder holder, final BodyTestAndFMS bodyTestAndFMS, int position) {
        TextView body_test_info_tv_left = holder.getView(R.id.body_test_info_tv_left);
        TextView body_test_info_tv_mid = holder.getView(R.id.body_test_info_tv_mid);
        TextView body_test_info_tv_right = holder.getView(R.id.body_test_info_tv_right);
        TextView body_test_info_tv_left_content = holder.getView(R.id.body_test_info_tv_left_content);
        TextView body_test_info_tv_mid_content = holder.getView(R.id.body_test_info_tv_mid_content);
        TextView body_test_info_tv_right_content = holder.getView(R.id.body_test_info_tv_right_content);
        View body_test_info_ll_body_test = holder.getView(R.id.body_test_info_ll_body_test);
        View body_test_info_ll_fms = holder.getView(R.id.body_test_info_ll_fms);
        TextView body_test_info_tv_total = holder.getView(R.id.body_test_info_tv_total);
        TextView fms_details_tv_remark = holder.getView(R.id.body_test_info_tv_remark);
        //先把点击事件置空
        holder.getConvertView().setOnClickListener(null);

        // Only the types "fms" and "bodytest" are handled. Any other value leaves the panels as
        // they were and gives the row no tap action.
        switch (bodyTestAndFMS.getDataType()) {
            case "fms":
                body_test_info_ll_fms.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so the hidden panel still takes its space in the
                // layout.
                body_test_info_ll_body_test.setVisibility(View.INVISIBLE);
                // The total is read as an integer, so a stored 14.0 appears as "14".
                body_test_info_tv_total.setText(getMapValue(bodyTestAndFMS.getData(), "sumPoint", true));
                fms_details_tv_remark.setText(getMapValue(bodyTestAndFMS.getData(), "remark"));
                holder.setImageResource(R.id.body_test_info_iv_type, R.drawable.fms);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toString is called on the id at tap time, so the map must hold fmsId
                        // then. isEdit is passed as false.
                        mContext.startActivity(new Intent(mContext, FMSDetailsActivity.class)
                                .putExtra("fmsId", bodyTestAndFMS.getData().get("fmsId").toString())
                                .putExtra("isEdit", false));
                    }
                });
                break;
            case "bodytest":
                body_test_info_ll_body_test.setVisibility(View.VISIBLE);
                body_test_info_ll_fms.setVisibility(View.INVISIBLE);
                body_test_info_tv_left_content.setText(getMapValue(bodyTestAndFMS.getData(), "weight") + "kg");
                body_test_info_tv_mid_content.setText(getMapValue(bodyTestAndFMS.getData(), "bodyfat") + "%");
                body_test_info_tv_right_content.setText(getMapValue(bodyTestAndFMS.getData(), "bMI"));
                holder.setImageResource(R.id.body_test_info_iv_type, R.drawable.inbody);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, BodyTestDetailsActivity.class)
                                .putExtra("dataId", bodyTestAndFMS.getData().get("dataId").toString()));
                    }
                });
                break;
        }

        // Expects a date and a time separated by one space. The first part goes to the date label
        // and the second to the time label.
        String[] split = bodyTestAndFMS.getCreateDate().split(" ");
        holder.setText(R.id.body_test_info_tv_date, split[0]);
        holder.setText(R.id.body_test_info_tv_time, split[1]);


    }

    String getMapValue(Map<String, Object> map, String key) {
        return getMapValue(map, key, false);
    }

    /**
     * Looks up the key and returns its text, or the dash placeholder when the key is missing or
     * maps to null. With isInteger set, a Double is truncated by intValue, so 72.9 becomes "72".
     * Other number types are left as they are.
     */
    String getMapValue(Map<String, Object> map, String key, boolean isInteger) {
        Object o = map.get(key);
        if (isInteger && o instanceof Double) {
            o = ((Double) o).intValue();
        }
        if (o != null) {
            return o.toString();
        } else {
            return "－";
        }
    }
}
