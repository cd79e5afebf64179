/*
 * Shows the body analysis of one BodyTest passed in the "data" argument: a shape line, values for
 * each arm and thigh, and three balance readings. initViews reads the argument, then initView
 * binds the twelve text views and fills each of them once. No listeners are set, and nothing here
 * updates the text afterwards.
 */
package com.telridex.tjxapp.fragment;

import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.mvp.model.BodyTest;
import com.telridex.tjxapp.utils.AppUtils;

public class BodyAnalysisFragment extends BaseFragment {
    /**
     * Set once in initViews from the arguments and read only by initView.
     */
    private BodyTest mBodyTest;
    private TextView mBodyAnalysisTvShapeevaluation;
    private TextView mBodyAnalysisTvFfmofleftarm;
    private TextView mBodyAnalysisTvFatevaluationofleftarm;
    private TextView mBodyAnalysisTvFfmofrightarm;
    private TextView mBodyAnalysisTvFatevaluationofrightarm;
    private TextView mBodyAnalysisTvFfmofleftthigh;
    private TextView mBodyAnalysisTvFatevaluationofleftthigh;
    private TextView mBodyAnalysisTvFfmofrightthigh;
    private TextView mBodyAnalysisTvFatevaluationofrightthigh;
    private TextView mBodyAnalysisTvUpperlimbbalanced;
    private TextView mBodyAnalysisTvLowerlimbbalanced;
    private TextView mBodyAnalysisTvWholebalanced;

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_body_analysis;
    }

    @Override
    protected void initViews() {
        // Must run before initView, which dereferences mBodyTest and its getExtra() result without
        // null checks, so the "data" argument must be present.
        mBodyTest = getArguments().getParcelable("data");
        initView();
    }

    /**
     * Binds all twelve text views first and then fills them in one pass. A view id missing from
     * fragment_body_analysis would fail at the matching setText.
     */
    private void initView() {
        mBodyAnalysisTvShapeevaluation = findViewById(R.id.body_analysis_tv_shapeevaluation);
        mBodyAnalysisTvFfmofleftarm = findViewById(R.id.body_analysis_tv_ffmofleftarm);
        mBodyAnalysisTvFatevaluationofleftarm = findViewById(R.id.body_analysis_tv_fatevaluationofleftarm);
        mBodyAnalysisTvFfmofrightarm = findViewById(R.id.body_analysis_tv_ffmofrightarm);
        mBodyAnalysisTvFatevaluationofrightarm = findViewById(R.id.body_analysis_tv_fatevaluationofrightarm);
        mBodyAnalysisTvFfmofleftthigh = findViewById(R.id.body_analysis_tv_ffmofleftthigh);
        mBodyAnalysisTvFatevaluationofleftthigh = findViewById(R.id.body_analysis_tv_fatevaluationofleftthigh);
        mBodyAnalysisTvFfmofrightthigh = findViewById(R.id.body_analysis_tv_ffmofrightthigh);
        mBodyAnalysisTvFatevaluationofrightthigh = findViewById(R.id.body_analysis_tv_fatevaluationofrightthigh);
        mBodyAnalysisTvUpperlimbbalanced = findViewById(R.id.body_analysis_tv_upperlimbbalanced);
        mBodyAnalysisTvLowerlimbbalanced = findViewById(R.id.body_analysis_tv_lowerlimbbalanced);
        mBodyAnalysisTvWholebalanced = findViewById(R.id.body_analysis_tv_wholebalanced);

        // Only the shape line gets a text prefix. The eight arm and thigh values are passed to
        // setText exactly as their getters return them.
        mBodyAnalysisTvShapeevaluation.setText("体型：" + mBodyTest.getBodyFit());
        mBodyAnalysisTvFfmofleftarm.setText(mBodyTest.getExtra().getFFMofLeftArm());
        mBodyAnalysisTvFatevaluationofleftarm.setText(mBodyTest.getExtra().getFatEvaluationofLeftArm());
        mBodyAnalysisTvFfmofrightarm.setText(mBodyTest.getExtra().getFFMofRightArm());
        mBodyAnalysisTvFatevaluationofrightarm.setText(mBodyTest.getExtra().getFatEvaluationofRightArm());
        mBodyAnalysisTvFfmofleftthigh.setText(mBodyTest.getExtra().getFFMofLeftThigh());
        mBodyAnalysisTvFatevaluationofleftthigh.setText(mBodyTest.getExtra().getFatEvaluationofLeftThigh());
        mBodyAnalysisTvFfmofrightthigh.setText(mBodyTest.getExtra().getFFMofRightThigh());
        mBodyAnalysisTvFatevaluationofrightthigh.setText(mBodyTest.getExtra().getFatEvaluationofRightThigh());
        // The three balance readings go through AppUtils.getDataText before display, unlike the
        // arm and thigh values above.
        mBodyAnalysisTvUpperlimbbalanced.setText(AppUtils.getDataText(mBodyTest.getExtra().getUpperLimbBalanced()));
        mBodyAnalysisTvLowerlimbbalanced.setText(AppUtils.getDataText(mBodyTest.getExtra().getLowerLimbBalanced()));
        mBodyAnalysisTvWholebalanced.setText(AppUtils.getDataText(mBodyTest.getExtra().getWholeBalanced()));

    }


}
