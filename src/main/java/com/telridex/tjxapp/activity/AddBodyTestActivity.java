/*
 * Builds the full body-test upload when the form's button is clicked. Every extra carried from the
 * earlier wizard steps is copied into a map, eight of them are moved to the request key names, and
 * the values typed on this screen are added. Circumference and FFM numbers and the evaluation
 * texts are nested under "extra". BMI and musculiSkeleti must parse as numbers; a -1 left by
 * getTextToFloat aborts the click with a toast before anything is sent. Otherwise the map goes to
 * the presenter's upBodyTest, and postSuccess, reached through AddBodyTestView, opens the saved
 * record's details, broadcasts a BodyTestInfo event and closes this screen.
 */
package com.telridex.tjxapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.presenter.AddBodyTestPresenter;
import com.telridex.tjxapp.mvp.view.AddBodyTestView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Final, optional step of the body-test wizard. It gathers every extra passed in by the earlier
 * steps, adds BMI, musculiSkeleti, the shape and a nested "extra" map of circumference, FFM and
 * evaluation values, then submits them all in one request through the presenter.
 */
public class AddBodyTestActivity extends BaseMVPActivity<AddBodyTestView, AddBodyTestPresenter>
        implements AddBodyTestView {


    /**
     * Required top-level field, read through getTextToFloat, so text that does not parse blocks
     * the upload; musculiSkeleti below is read the same way.
     */
    private EditText mAddBodyTestEtBmi;
    private EditText mAddBodyTestEtMusculiskeleti;
    /**
     * The circumference, WHR and five FFM fields are optional: getTextToFloatEmpty sends blank or
     * non-numeric text as 0.
     */
    private EditText mAddBodyTestEtHipcir;
    private EditText mAddBodyTestEtWaistcir;
    private EditText mAddBodyTestEtRightarmcir;
    private EditText mAddBodyTestEtLeftarmcir;
    private EditText mAddBodyTestEtRightthighcir;
    private EditText mAddBodyTestEtLeftthighcir;
    private EditText mAddBodyTestEtNeckcir;
    private EditText mAddBodyTestEtChestcir;
    private EditText mAddBodyTestEtWhr;
    private EditText mAddBodyTestEtFfmofrightarm;
    private EditText mAddBodyTestEtFfmofleftarm;
    private EditText mAddBodyTestEtFfmofrightthigh;
    private EditText mAddBodyTestEtFfmofleftthigh;
    private EditText mAddBodyTestEtFfmoftrunk;
    /**
     * The evaluation fields are sent as raw strings with no check, so an empty field uploads an
     * empty string rather than being rejected.
     */
    private EditText mAddBodyTestEtFatevaluationofrightarm;
    private EditText mAddBodyTestEtFatevaluationofleftarm;
    private EditText mAddBodyTestEtFatevaluationofrightthigh;
    private EditText mAddBodyTestEtFatevaluationofleftthigh;
    private EditText mAddBodyTestEtFatevaluationoftrunk;
    private EditText mAddBodyTestEtUpperlimbbalanced;
    private EditText mAddBodyTestEtLowerLimbBalanced;
    private EditText mAddBodyTestEtWholebalanced;
    private EditText mAddBodyTestEtFitnessevaluation;
    private EditText mAddBodyTestEtEdemaevaluation;
    private EditText mAddBodyTestEtShapeevaluation;
    private EditText mAddBodyTestEtBmievaluation;
    private EditText mAddBodyTestEtFatrateevaluation;

    List<Pair> mFatEvaluationofItems = Arrays.asList(new Pair(0, "低标准"), new Pair(1, "正常"), new Pair(2, "超出"));
    List<Pair> mLimbBalancedItems = Arrays.asList(new Pair(0, "均衡"), new Pair(1, "轻度不均"), new Pair(2, "重度不均"));
    List<String> mFitnessEvaluationItems = Arrays.asList("较差", "一般", "健康", "强壮");
    List<String> mEdemaEvaluationItems = Arrays.asList("正常", "轻度浮肿", "浮肿");
    List<String> mShapeEvaluationItems = Arrays.asList("运动员体型", "肌肉型", "苗条肌肉型", "苗条", "消瘦", "偏瘦", "健康", "偏胖", "隐形肥胖", "肥胖");
    List<String> mBMIEvaluationItems = Arrays.asList("低体重", "正常", "超重", "严重超重");
    List<String> mFatRateEvaluationItems = Arrays.asList("正常", "轻度肥胖", "肥胖");


    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        initView();
    }

    /**
     * Binds every input once from activity_add_body_test. onClick dereferences all of them, so
     * each id must exist in that layout or the click throws a NullPointerException.
     */
    private void initView() {
        mAddBodyTestEtBmi = findViewById(R.id.add_body_test_et_bmi);
        mAddBodyTestEtMusculiskeleti = findViewById(R.id.add_body_test_et_musculiskeleti);
        mAddBodyTestEtHipcir = findViewById(R.id.add_body_test_et_hipcir);
        mAddBodyTestEtWaistcir = findViewById(R.id.add_body_test_et_waistcir);
        mAddBodyTestEtRightarmcir = findViewById(R.id.add_body_test_et_rightarmcir);
        mAddBodyTestEtLeftarmcir = findViewById(R.id.add_body_test_et_leftarmcir);
        mAddBodyTestEtRightthighcir = findViewById(R.id.add_body_test_et_rightthighcir);
        mAddBodyTestEtLeftthighcir = findViewById(R.id.add_body_test_et_leftthighcir);
        mAddBodyTestEtNeckcir = findViewById(R.id.add_body_test_et_neckcir);
        mAddBodyTestEtChestcir = findViewById(R.id.add_body_test_et_chestcir);
        mAddBodyTestEtWhr = findViewById(R.id.add_body_test_et_whr);
        mAddBodyTestEtFfmofrightarm = findViewById(R.id.add_body_test_et_ffmofrightarm);
        mAddBodyTestEtFfmofleftarm = findViewById(R.id.add_body_test_et_ffmofleftarm);
        mAddBodyTestEtFfmofrightthigh = findViewById(R.id.add_body_test_et_ffmofrightthigh);
        mAddBodyTestEtFfmofleftthigh = findViewById(R.id.add_body_test_et_ffmofleftthigh);
        mAddBodyTestEtFfmoftrunk = findViewById(R.id.add_body_test_et_ffmoftrunk);
        mAddBodyTestEtFatevaluationofrightarm = findViewById(R.id.add_body_test_et_fatevaluationofrightarm);
        mAddBodyTestEtFatevaluationofleftarm = findViewById(R.id.add_body_test_et_fatevaluationofleftarm);
        mAddBodyTestEtFatevaluationofrightthigh = findViewById(R.id.add_body_test_et_fatevaluationofrightthigh);
        mAddBodyTestEtFatevaluationofleftthigh = findViewById(R.id.add_body_test_et_fatevaluationofleftthigh);
        mAddBodyTestEtFatevaluationoftrunk = findViewById(R.id.add_body_test_et_fatevaluationoftrunk);
        mAddBodyTestEtUpperlimbbalanced = findViewById(R.id.add_body_test_et_upperlimbbalanced);
        mAddBodyTestEtLowerLimbBalanced = findViewById(R.id.add_body_test_et_lowerLimbBalanced);
        mAddBodyTestEtWholebalanced = findViewById(R.id.add_body_test_et_wholebalanced);
        mAddBodyTestEtFitnessevaluation = findViewById(R.id.add_body_test_et_fitnessevaluation);
        mAddBodyTestEtEdemaevaluation = findViewById(R.id.add_body_test_et_edemaevaluation);
        mAddBodyTestEtShapeevaluation = findViewById(R.id.add_body_test_et_shapeevaluation);
        mAddBodyTestEtBmievaluation = findViewById(R.id.add_body_test_et_bmievaluation);
        mAddBodyTestEtFatrateevaluation = findViewById(R.id.add_body_test_et_fatrateevaluation);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the submit button builds a request; other clicks do nothing here beyond what the
        // base class did with them.
        if (v.getId() == R.id.button) {
            HashMap<String, Object> map = new HashMap<>();
            // Assumes the earlier steps started this screen with extras, since getExtras() returns
            // null on an intent that has none and the loop would then throw. Values keep the types
            // they were put with, and the wizard's own values are Strings.
            Set<String> keySet = getIntent().getExtras().keySet();
            for (String s : keySet) {
                map.put(s, getIntent().getExtras().get(s));
            }
            // Then renamed to the request keys that the third step's "ok" sends.
            String[][] keys = {{"bodyFatRate", "bodyfat"}, {"muscle", "fatfreeBodyfat"}, {"inorganicSalt", "saltfree"}, {"water", "waterContent"},
                    {"height", "personHeight"}, {"visceralFat", "visceralfat"}, {"basalMetabolism", "calorie"}, {"muscleControl", "FFMControl"}};
            for (String[] key : keys) {
                // remove returns the old value, so each value moves to its new key. A missing
                // source key leaves the new key mapped to null, e.g. no "muscle" extra gives
                // fatfreeBodyfat = null. Keys not listed, such as weight, protein, weightControl
                // and fatControl, keep their names.
                map.put(key[1], map.remove(key[0]));
            }

            // Example: BMI "22.5" stores 22.5f, while an empty field stores -1f, which the check
            // below catches.
            map.put("BMI", getTextToFloat(mAddBodyTestEtBmi));
            map.put("musculiSkeleti", getTextToFloat(mAddBodyTestEtMusculiskeleti));
            // Nested map sent as one value under "extra". The -1 check below looks only at
            // top-level values, so nothing in here can block the upload.
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("hipCir", getTextToFloatEmpty(mAddBodyTestEtHipcir));
            extra.put("waistCir", getTextToFloatEmpty(mAddBodyTestEtWaistcir));
            extra.put("rightArmCir",getTextToFloatEmpty( mAddBodyTestEtRightarmcir));
            extra.put("leftArmCir", getTextToFloatEmpty(mAddBodyTestEtLeftarmcir));
            extra.put("rightThighCir",getTextToFloatEmpty( mAddBodyTestEtRightthighcir));
            extra.put("leftThighCir",getTextToFloatEmpty( mAddBodyTestEtLeftthighcir));
            extra.put("neckCir", getTextToFloatEmpty(mAddBodyTestEtNeckcir));
            extra.put("chestCir",getTextToFloatEmpty( mAddBodyTestEtChestcir));
            extra.put("WHR",getTextToFloatEmpty( mAddBodyTestEtWhr));
            extra.put("FFMofRightArm",getTextToFloatEmpty( mAddBodyTestEtFfmofrightarm));
            extra.put("FFMofLeftArm",getTextToFloatEmpty( mAddBodyTestEtFfmofleftarm));
            extra.put("FFMofRightThigh",getTextToFloatEmpty( mAddBodyTestEtFfmofrightthigh));
            extra.put("FFMofLeftThigh",getTextToFloatEmpty( mAddBodyTestEtFfmofleftthigh));
            extra.put("FFMofTrunk", getTextToFloatEmpty(mAddBodyTestEtFfmoftrunk));
            // The evaluations go as typed, under the names the report reads; the shape is the
            // record's bodyFit.
            extra.put("fatEvaluationofRightArm", mAddBodyTestEtFatevaluationofrightarm.getText().toString());
            extra.put("fatEvaluationofLeftArm", mAddBodyTestEtFatevaluationofleftarm.getText().toString());
            extra.put("fatEvaluationofRightThigh", mAddBodyTestEtFatevaluationofrightthigh.getText().toString());
            extra.put("fatEvaluationofLeftThigh", mAddBodyTestEtFatevaluationofleftthigh.getText().toString());
            extra.put("fatEvaluationofTrunk", mAddBodyTestEtFatevaluationoftrunk.getText().toString());
            extra.put("upperLimbBalanced", mAddBodyTestEtUpperlimbbalanced.getText().toString());
            extra.put("lowerLimbBalanced", mAddBodyTestEtLowerLimbBalanced.getText().toString());
            extra.put("wholeBalanced", mAddBodyTestEtWholebalanced.getText().toString());
            extra.put("fitnessEvaluation", mAddBodyTestEtFitnessevaluation.getText().toString());
            extra.put("edemaEvaluation", mAddBodyTestEtEdemaevaluation.getText().toString());
            extra.put("BMIEvaluation", mAddBodyTestEtBmievaluation.getText().toString());
            extra.put("fatRateEvaluation", mAddBodyTestEtFatrateevaluation.getText().toString());
            map.put("bodyFit", mAddBodyTestEtShapeevaluation.getText().toString());
            map.put("extra", extra);
            // -1 marks a required top-level value that could not be parsed
            for (String s : map.keySet()) {
                Object o = map.get(s);
                // Only Float values can match, and of the values put here only BMI and
                // musculiSkeleti are Floats. A typed -1 is rejected the same way as an unparseable
                // one.
                if (o instanceof Float && (Float) o == -1) {
                    toast("您的数据没有填写完整");
                    // Returning leaves the form as it was so the user can correct it, and no
                    // request is sent.
                    return;
                }
            }
            mPresenter.upBodyTest(map);
        }
    }

    // Required field: returns -1 when the text is not a number
    float getTextToFloat(TextView tv) {
        // Starts at -1 so that a failed parse keeps the sentinel. Float.parseFloat throws on empty
        // or non-numeric text, e.g. "" or "1,5", and the catch swallows it.
        float i = -1;
        try {
            i = Float.parseFloat(tv.getText().toString());
        } catch (Exception e) {
        }
        return i;
    }

    // Optional field: returns 0 when the text is not a number
    float getTextToFloatEmpty(TextView tv) {
        // Same parse as getTextToFloat but defaulting to 0, so "" or "abc" becomes 0 and "12.3"
        // becomes 12.3f. A real 0 and a blank field cannot be told apart afterwards.
        float i = 0;
        try {
            i = Float.parseFloat(tv.getText().toString());
        } catch (Exception e) {
        }
        return i;
    }

    private void setOnclick(View view) {
        TextView textView = (TextView) view;
    }

    @Override
    public void postSuccess(String dataID) {
        // Opens the details of the saved record using the id received, before announcing the
        // change.
        startActivity(new Intent(mContext, BodyTestDetailsActivity.class).putExtra("dataId", dataID));
        // Posted on the default EventBus so that any subscriber registered for BodyTestInfo can
        // refresh.
        EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.BodyTestInfo));
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_body_test;
    }


    private class Pair {
        private final Integer first;
        private final String second;

        public Pair(Integer first, String second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public String toString() {
            return second;
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof Pair) {
            }
            return super.equals(object);
        }
    }
}
