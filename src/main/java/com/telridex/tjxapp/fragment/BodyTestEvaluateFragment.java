/*
 * Shows the evaluation part of a body test record read from the "data" argument. Four evaluation
 * strings go through AppUtils.getDataText. Three control values are shown by changeControl as a
 * magnitude with a direction arrow. The visceral fat level is set as returned.
 */
package com.telridex.tjxapp.fragment;

import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.mvp.model.BodyTest;
import com.telridex.tjxapp.utils.AppUtils;

public class BodyTestEvaluateFragment extends BaseFragment {

    private TextView mBodyTestTvaluateTvEdemaevaluation;
    private TextView mBodyTestTvaluateTvBmievaluation;
    private TextView mBodyTestTvaluateTvFatrateevaluation;
    private TextView mBodyTestTvaluateTvFitnessevaluation;
    private TextView mBodyTestTvaluateTvWeightcontrol;
    private TextView mBodyTestTvaluateTvFatcontrol;
    private TextView mBodyTestTvaluateTvFfmcontrol;
    private BodyTest mBodyTest;
    private TextView mBodyTestTvaluateTvVisceralfatLevel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_body_test_evaluate;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        // The arguments must hold a BodyTest with a non-null getExtra(), since initView
        // dereferences both directly.
        mBodyTest = getArguments().getParcelable("data");
        initView();
    }

    private void initView() {
        mBodyTestTvaluateTvEdemaevaluation = findViewById(R.id.body_test_tvaluate_tv_edemaevaluation);
        mBodyTestTvaluateTvBmievaluation = findViewById(R.id.body_test_tvaluate_tv_bmievaluation);
        mBodyTestTvaluateTvFatrateevaluation = findViewById(R.id.body_test_tvaluate_tv_fatrateevaluation);
        mBodyTestTvaluateTvFitnessevaluation = findViewById(R.id.body_test_tvaluate_tv_fitnessevaluation);
        mBodyTestTvaluateTvWeightcontrol = findViewById(R.id.body_test_tvaluate_tv_weightcontrol);
        mBodyTestTvaluateTvFatcontrol = findViewById(R.id.body_test_tvaluate_tv_fatcontrol);
        mBodyTestTvaluateTvFfmcontrol = findViewById(R.id.body_test_tvaluate_tv_ffmcontrol);
        mBodyTestTvaluateTvVisceralfatLevel = findViewById(R.id.body_test_tvaluate_tv_visceralfatLevel);
        mBodyTestTvaluateTvEdemaevaluation.setText(AppUtils.getDataText(mBodyTest.getExtra().getEdemaEvaluation()));
        mBodyTestTvaluateTvBmievaluation.setText(AppUtils.getDataText(mBodyTest.getExtra().getBMIEvaluation()));
        mBodyTestTvaluateTvFatrateevaluation.setText(AppUtils.getDataText(mBodyTest.getExtra().getFatRateEvaluation()));
        mBodyTestTvaluateTvFitnessevaluation.setText(AppUtils.getDataText(mBodyTest.getExtra().getFitnessEvaluation()));
        changeControl(mBodyTestTvaluateTvWeightcontrol, mBodyTest.getExtra().getWeightControl());
        changeControl(mBodyTestTvaluateTvFatcontrol, mBodyTest.getExtra().getFatControl());
        changeControl(mBodyTestTvaluateTvFfmcontrol, mBodyTest.getExtra().getFFMControl());
        // Unlike the other fields, the visceral fat level is not passed through getDataText.
        mBodyTestTvaluateTvVisceralfatLevel.setText(mBodyTest.getVisceralfatLevel());
    }

    /**
     * A positive value gets a red up arrow, a negative one a green down arrow, and zero gets no
     * drawable. The text is the float magnitude, so -2.5 shows "2.5" and 3 shows "3.0".
     */
    public void changeControl(TextView view, float data) {
        view.setCompoundDrawablesWithIntrinsicBounds(data > 0 ? R.drawable.arrow_upward_red : data < 0 ? R.drawable.arrow_downward_green : 0, 0, 0, 0);
        view.setText(Math.abs(data) + "");
    }

}
