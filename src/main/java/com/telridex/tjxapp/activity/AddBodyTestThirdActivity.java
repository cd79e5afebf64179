/*
 * Collects visceral fat, basal metabolism and three control values, and validates them in order.
 * Depending on which button was clicked, it then either finishes the flow or hands on to the
 * optional extra-data screen. The ok path turns the extras from steps one and two, plus these five
 * entries, into a request map under server key names and uploads it through the presenter. The
 * more path adds the five values as extras and lets AddBodyTestActivity build the same request
 * with more fields. After an upload here, postSuccess broadcasts the change and opens the details
 * screen above the main screen.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.presenter.AddBodyTestPresenter;
import com.telridex.tjxapp.mvp.view.AddBodyTestView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class AddBodyTestThirdActivity extends BaseMVPActivity<AddBodyTestView, AddBodyTestPresenter> implements AddBodyTestView {

    private EditText add_body_test_third_et_visceral_fat;
    private EditText add_body_test_third_et_basal_metabolism;
    private EditText add_body_test_third_et_weight_control;
    private EditText add_body_test_third_et_fat_control;
    private EditText add_body_test_third_et_muscle_control;

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        add_body_test_third_et_visceral_fat = findViewById(R.id.add_body_test_third_et_visceral_fat);
        add_body_test_third_et_basal_metabolism = findViewById(R.id.add_body_test_third_et_basal_metabolism);
        add_body_test_third_et_weight_control = findViewById(R.id.add_body_test_third_et_weight_control);
        add_body_test_third_et_fat_control = findViewById(R.id.add_body_test_third_et_fat_control);
        add_body_test_third_et_muscle_control = findViewById(R.id.add_body_test_third_et_muscle_control);
    }


    @Override
    public void onClick(View v) {
        // Validation runs before the clicked button is known, so both more and ok require all five
        // fields. The first failure shows its toast and stops the click.
        String visceralFat = add_body_test_third_et_visceral_fat.getText().toString();
        // Visceral fat and basal metabolism are only checked for emptiness, so non-numeric text
        // passes and is sent as typed. The three control values must also parse as floats.
        if (visceralFat.isEmpty()) {
            toast("内脏脂肪没有输入");
            return;
        }
        String basalMetabolism = add_body_test_third_et_basal_metabolism.getText().toString();
        if (basalMetabolism.isEmpty()) {
            toast("基础代谢没有输入");
            return;
        }
        String weightControl = add_body_test_third_et_weight_control.getText().toString();
        if (weightControl.isEmpty()) {
            toast("体重控制没有输入");
            return;
        } else {
            try {
                // The parsed value is discarded; the check only proves the text is a number. For
                // example, "2.5" passes and "2.5kg" fails, and the original string is what gets
                // sent.
                Float.parseFloat(weightControl);
            } catch (Exception e) {
                toast("体重控制格式不正确");
                return;
            }
        }
        String fatControl = add_body_test_third_et_fat_control.getText().toString();
        if (fatControl.isEmpty()) {
            toast("脂肪控制没有输入");
            return;
        } else {
            try {
                Float.parseFloat(fatControl);
            } catch (Exception e) {
                toast("脂肪控制格式不正确");
                return;
            }
        }
        String muscleControl = add_body_test_third_et_muscle_control.getText().toString();
        if (muscleControl.isEmpty()) {
            toast("肌肉控制没有输入");
            return;
        } else {
            try {
                Float.parseFloat(muscleControl);
            } catch (Exception e) {
                toast("肌肉控制格式不正确");
                return;
            }
        }

        switch (v.getId()) {
            case R.id.more:
                // AddBodyTestActivity sends every extra under the same keys as the "ok" branch.
                startActivity(getIntent().setClass(mContext, AddBodyTestActivity.class)
                        .putExtra("visceralFat", visceralFat)
                        .putExtra("basalMetabolism", basalMetabolism)
                        .putExtra("weightControl", weightControl)
                        .putExtra("fatControl", fatControl)
                        .putExtra("muscleControl", muscleControl));
                break;
            case R.id.ok:
                // Every value in this map is a String or null. A missing extra such as studentId
                // gives a null entry rather than an error.
                HashMap<String, Object> map = new HashMap<>();
                map.put("studentId", getIntent().getStringExtra("studentId"));
                map.put("weight", getIntent().getStringExtra("weight"));
                map.put("protein", getIntent().getStringExtra("protein"));
                // Step-one and step-two keys are renamed here, e.g. bodyFatRate to bodyfat and
                // muscle to fatfreeBodyfat. AddBodyTestActivity applies the same renames to the
                // extras it copies.
                map.put("bodyfat", getIntent().getStringExtra("bodyFatRate"));
                map.put("fatfreeBodyfat", getIntent().getStringExtra("muscle"));
                map.put("saltfree", getIntent().getStringExtra("inorganicSalt"));
                map.put("waterContent", getIntent().getStringExtra("water"));
                map.put("personHeight",getIntent().getStringExtra("height"));

                map.put("visceralfat", visceralFat);
                map.put("calorie", basalMetabolism);
                map.put("weightControl", weightControl);
                map.put("fatControl", fatControl);
                map.put("FFMControl", muscleControl);

                mPresenter.upBodyTest(map);
                break;
        }

    }

    @Override
    public void postSuccess(String dataID) {
        EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.BodyTestInfo));

        // startActivities stacks the details screen on top of MainActivity, so going back from
        // details lands on the main screen.
        startActivities(new Intent[]{new Intent(mContext, MainActivity.class),
                new Intent(mContext, BodyTestDetailsActivity.class)
                        .putExtra("dataId", dataID)});

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_body_test_third;
    }
}
