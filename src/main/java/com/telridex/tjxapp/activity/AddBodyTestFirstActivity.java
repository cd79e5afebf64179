/*
 * Collects weight, height and body-fat amount on three ruler widgets, each listener writing the
 * ruler's value both to its label and to a string field. The click hands those strings on to the
 * second step after checking that weight is not below body fat. The incoming intent is reused, so
 * any extras it arrived with, such as the studentId the third step reads, travel forward.
 */
package com.telridex.tjxapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.xj.ruler.utils.DrawUtil;
import com.xj.ruler.view.DecimalScaleRulerView;

public class AddBodyTestFirstActivity extends BaseActivity {

    /**
     * These defaults are what gets forwarded if a ruler's listener never fires. Once it does, the
     * field holds the float's string form, e.g. 65.5f becomes "65.5" and 50f becomes "50.0".
     */
    private String weight = "50";
    private String height = "160";
    private String bodyFatRate = "10";

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        DecimalScaleRulerView rulerViewWeight = findViewById(R.id.ruler_weight);
        final TextView weightText = findViewById(R.id.add_body_test_first_tv_weight);
        rulerViewWeight.setParam(DrawUtil.dip2px(10), DrawUtil.dip2px(32), DrawUtil.dip2px(24), DrawUtil.dip2px(14), DrawUtil.dip2px(9), DrawUtil.dip2px(14));
        rulerViewWeight.initViewParam(50, 20, 200, 1);
        rulerViewWeight.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                weightText.setText(value + " kg");
                weight = value + "";
            }
        });


        DecimalScaleRulerView rulerViewHeight = findViewById(R.id.ruler_height);
        final TextView heightText = findViewById(R.id.add_body_test_first_tv_height);
        rulerViewHeight.setParam(DrawUtil.dip2px(10), DrawUtil.dip2px(32), DrawUtil.dip2px(24), DrawUtil.dip2px(14), DrawUtil.dip2px(9), DrawUtil.dip2px(14));
        rulerViewHeight.initViewParam(160, 20, 200, 1);
        rulerViewHeight.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                heightText.setText(value + " cm");
                height = value + "";
            }
        });

        DecimalScaleRulerView rulerViewBodyFatRate = findViewById(R.id.ruler_body_fat_rate);
        final TextView bodyFatRateText = findViewById(R.id.add_body_test_first_tv_body_fat_rate);
        rulerViewBodyFatRate.setParam(DrawUtil.dip2px(10), DrawUtil.dip2px(32), DrawUtil.dip2px(24), DrawUtil.dip2px(14), DrawUtil.dip2px(9), DrawUtil.dip2px(14));
        rulerViewBodyFatRate.initViewParam(10, 0, 200, 1);
        rulerViewBodyFatRate.setValueChangeListener(new DecimalScaleRulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Body fat is shown in kg because onClick compares it with weight as a mass.
                bodyFatRateText.setText(value + " kg");
                bodyFatRate = value + "";
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Equal values pass, but weight "50.0" with body fat "60.0" is rejected and nothing is
        // started. Both strings always parse, since they come only from floats or numeric
        // defaults.
        if (Float.parseFloat(weight) < Float.parseFloat(bodyFatRate)) {
            toast("您的体重不能小于您的体脂肪");
            return;
        }
        startActivity(getIntent().setClass(mContext, AddBodyTestSecondActivity.class)
                .putExtra("weight", weight)
                .putExtra("height", height)
                .putExtra("bodyFatRate", bodyFatRate));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_body_test_first;
    }
}
