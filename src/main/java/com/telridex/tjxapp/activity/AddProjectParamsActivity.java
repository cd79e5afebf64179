/*
 * Collects one exercise's parameters (a free-text field, count or duration, sets, weight and rest
 * interval) and returns them to the calling activity as an Action in the result intent. initViews
 * binds the fields and adds two tabs. initListeners wires the tab switch, minus and plus buttons
 * beside each numeric field, and a number-picker dialog on each field, and all of these edit the
 * same TextViews. onClick reads those TextViews back as integers, and the selected tab decides
 * whether the count or the duration goes into the Action.
 */
package com.telridex.tjxapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.dialog.PickerDialog;
import com.telridex.tjxapp.mvp.model.Action;

/**
 * 添加运动参数
 */

public class AddProjectParamsActivity extends BaseActivity {
    private TextView project_params_et_name;
    private TextView project_params_et_num;
    private TextView project_params_et_group;
    private TextView project_params_et_time;
    private TextView project_params_et_weight;
    private TextView project_params_et_intervals;
    private TabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_project_params;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        project_params_et_name = findViewById(R.id.project_params_et_name);
        project_params_et_num = findViewById(R.id.project_params_et_num);
        project_params_et_group = findViewById(R.id.project_params_et_group);
        project_params_et_time = findViewById(R.id.project_params_et_time);
        project_params_et_weight = findViewById(R.id.project_params_et_weight);
        project_params_et_intervals = findViewById(R.id.project_params_et_intervals);
        tabLayout = findViewById(R.id.tabLayout);
        initTabLayout();
    }

    /**
     * Tab 0 means counting repetitions and tab 1 means timing; the tab listener and onClick both
     * rely on this order.
     */
    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("按次"));
        tabLayout.addTab(tabLayout.newTab().setText("按时"));
    }

    @Override
    protected void initListeners() {
        // Each numeric field sits in its own row container, so hiding the parent also hides the
        // minus and plus siblings that addLeftAndRightEvent binds.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    ((ViewGroup) project_params_et_num.getParent()).setVisibility(View.VISIBLE);
                    ((ViewGroup) project_params_et_time.getParent()).setVisibility(View.GONE);
                } else {
                    ((ViewGroup) project_params_et_num.getParent()).setVisibility(View.GONE);
                    ((ViewGroup) project_params_et_time.getParent()).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // These caps match the maxValue passed to clickShowDialog for the same field, so the plus
        // button and the picker stop at the same number, while the minus button stops at 0.
        addLeftAndRightEvent(project_params_et_num, 100);
        addLeftAndRightEvent(project_params_et_time, 300);
        addLeftAndRightEvent(project_params_et_group, 20);
        addLeftAndRightEvent(project_params_et_weight, 200);
        addLeftAndRightEvent(project_params_et_intervals, 120);
        // Each call also writes its default into the field, so the form starts at count 12, time
        // 30, 3 sets, weight 0 and interval 30.
        clickShowDialog(project_params_et_num, "次数", 12, 1, 100);
        clickShowDialog(project_params_et_time, "时间", 30, 1, 300);
        clickShowDialog(project_params_et_group, "组", 3, 1, 20);
        clickShowDialog(project_params_et_weight, "重量(KG)", 0, 0, 200);
        clickShowDialog(project_params_et_intervals, "间歇", 30, 1, 120);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The five parses share one try block, so a field that fails leaves itself and every later
        // field at 0 while earlier fields keep their values; non-numeric group text gives a parsed
        // num but 0 for group, time, weight and intervals.
        String name = project_params_et_name.getText().toString();
        int num = 0;
        int group = 0;
        int time = 0;
        int weight = 0;
        int intervals = 0;
        try {
            num = Integer.parseInt(project_params_et_num.getText().toString());
            group = Integer.parseInt(project_params_et_group.getText().toString());
            time = Integer.parseInt(project_params_et_time.getText().toString());
            weight = Integer.parseInt(project_params_et_weight.getText().toString());
            intervals = Integer.parseInt(project_params_et_intervals.getText().toString());
        } catch (Exception e) {
            // ignore
        }

        // actionId and the action's name come from the launching intent's extras, while the
        // free-text first field is stored as the equipment.
        Action action = new Action();
        action.setActionId(getIntent().getStringExtra("actionId"));
        action.setEquipment(name);
        action.setName(getIntent().getStringExtra("actionName"));
        action.setGroups(group);
        // Only one of nums or times is set, following the selected tab; the other keeps the
        // Action's default.
        if (tabLayout.getSelectedTabPosition() == 0) {
            action.setNums(num);
        } else {
            action.setTimes(time);
        }
        action.setWeight(weight);
        action.setIntervals(intervals);

        // The launching intent is reused as the result, so its actionId and actionName extras go
        // back along with the new action extra.
        setResult(Activity.RESULT_OK, getIntent().putExtra("action", action));
        finish();
    }

    /**
     * Sets the field's starting text to defaultValue and makes a tap open a numeric PickerDialog
     * bounded by minValue and maxValue; on confirm the chosen text replaces the field's text.
     */
    private void clickShowDialog(TextView tv, final String title, final int defaultValue, final int minValue, final int maxValue) {
        tv.setText(defaultValue + "");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PickerDialog dialog = new PickerDialog(mContext);
                dialog.setOnConfirmClickListener(new PickerDialog.OnConfirmClickListener() {
                    @Override
                    public void onClick(int position, String text) {
                        tv.setText(text);
                    }
                });
                dialog.setType(PickerDialog.Type.Number);
                dialog.setMinValue(minValue);
                dialog.setMaxValue(maxValue);
                // The wheel's index of the shown value: empty or non-numeric text counts as 0 and
                // keeps index 0; "12" with minValue 1 sets 11, "5" with minValue 0 sets 5.
                int current = getIntFromText(tv.getText().toString());
                if (current > 0) {
                    current -= minValue;
                }
                dialog.setCurrent(current);
                dialog.setTitle(title);
                dialog.show();
            }
        });
    }

    /**
     * Treats the view directly before tv in its parent as the minus button and the view directly
     * after it as plus, so the layout must keep that order with tv neither first nor last. Values
     * step by 1 within 0 to maxValue, and at a bound a toast is shown instead.
     */
    private void addLeftAndRightEvent(final TextView tv, final int maxValue) {
        ViewGroup parent = (ViewGroup) tv.getParent();
        int index = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == tv) {
                index = i;
                break;
            }
        }
        View left = parent.getChildAt(index - 1);
        View right = parent.getChildAt(index + 1);

        // 减号
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = getIntFromText(tv.getText().toString());
                if (value > 0) {
                    tv.setText((value - 1) + "");
                } else {
                    toast("不能再减了");
                }
            }
        });

        // 加号
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getIntFromText(tv.getText().toString()) < maxValue) {
                    tv.setText((getIntFromText(tv.getText().toString()) + 1) + "");
                } else {
                    toast("已经到达最大值");
                }
            }
        });
    }

    /**
     * Returns 0 for empty text or text Integer.parseInt rejects, such as "12a", so non-numeric
     * text behaves like 0 for the buttons and the picker.
     */
    int getIntFromText(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            try {
                return Integer.parseInt(text);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    private void createNumberPicker(int type) {
        PickerDialog dialog = new PickerDialog(mContext);
        dialog.show();
    }
}
