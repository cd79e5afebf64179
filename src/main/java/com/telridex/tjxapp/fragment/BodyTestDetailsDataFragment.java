/*
 * Shows one body test record, passed in the arguments under "data", as text fields plus two stacks
 * of progress rows. initViews reads the record and calls initView, which looks up the views, fills
 * the student and measurement texts, then calls initBody and initFat to add the rows. Every row
 * comes from getProgress, which inflates a bar layout and places a value label along it. The
 * placement waits for a one-shot pre-draw listener, because the bar's width is only known after
 * layout. A percent above 66 or above 33 picks both the arrow colour and an extra label offset.
 */
package com.telridex.tjxapp.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.mvp.model.BodyTest;
import com.telridex.tjxapp.utils.AppUtils;
import com.telridex.tjxapp.utils.DensityUtils;

public class BodyTestDetailsDataFragment extends BaseFragment {

    private BodyTest mBodyTest;
    private TextView mBodyTestDetailsTvName;
    private TextView mBodyTestDetailsTvAgeAndHeight;
    private TextView mBodyTestDetailsTvWeight;
    private TextView mBodyTestDetailsTvFatfreebodyweight;
    private TextView mBodyTestDetailsTvFatfreebodyfat;
    private LinearLayout mBodyTestDetailsLlBody;
    private LinearLayout mBodyTestDetailsLlFat;
    private TextView mBodyTestDetailsTvChestcir;
    private TextView mBodyTestDetailsTvWaistcir;
    private TextView mBodyTestDetailsTvRightarmcir;
    private TextView mBodyTestDetailsTvLeftarmcir;
    private TextView mBodyTestDetailsTvRightthighcir;
    private TextView mBodyTestDetailsTvLeftthighcir;
    private TextView mBodyTestDetailsTvNeckcir;
    private TextView mBodyTestDetailsTvHipCir;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_body_test_details_data;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews() {
        // The arguments must be present and hold a BodyTest under "data", or initView fails on a
        // null record.
        mBodyTest = getArguments().getParcelable("data");

        initView();
    }

    private void initView() {
        mBodyTestDetailsTvName = findViewById(R.id.body_test_details_tv_name);
        mBodyTestDetailsTvAgeAndHeight = findViewById(R.id.body_test_details_tv_age_and_height);
        mBodyTestDetailsTvWeight = findViewById(R.id.body_test_details_tv_weight);
        mBodyTestDetailsTvFatfreebodyweight = findViewById(R.id.body_test_details_tv_fatfreebodyweight);
        mBodyTestDetailsTvFatfreebodyfat = findViewById(R.id.body_test_details_tv_fatfreebodyfat);
        mBodyTestDetailsLlBody = findViewById(R.id.body_test_details_ll_body);
        mBodyTestDetailsLlFat = findViewById(R.id.body_test_details_ll_fat);

        mBodyTestDetailsTvChestcir = findViewById(R.id.body_test_details_tv_chestcir);
        mBodyTestDetailsTvWaistcir = findViewById(R.id.body_test_details_tv_waistcir);
        mBodyTestDetailsTvRightarmcir = findViewById(R.id.body_test_details_tv_rightarmcir);
        mBodyTestDetailsTvLeftarmcir = findViewById(R.id.body_test_details_tv_leftarmcir);
        mBodyTestDetailsTvRightthighcir = findViewById(R.id.body_test_details_tv_rightthighcir);
        mBodyTestDetailsTvLeftthighcir = findViewById(R.id.body_test_details_tv_leftthighcir);
        mBodyTestDetailsTvNeckcir = findViewById(R.id.body_test_details_tv_neckcir);
        mBodyTestDetailsTvHipCir = findViewById(R.id.body_test_details_tv_hipCir);

        // getStudent() and getExtra() are used below with no null check, so the record must carry
        // both.
        AppUtils.setStudentIconFromView(mContext, mView, mBodyTest.getStudent());
        mBodyTestDetailsTvName.setText(mBodyTest.getStudent().getRealName());
        // Joins the age, a "岁" suffix, a space and the height exactly as returned, e.g. "28岁 175".
        mBodyTestDetailsTvAgeAndHeight.setText(mBodyTest.getStudent().getAge() + "岁 " + mBodyTest.getPersonHeight());
        // When getSexFromCode_b returns true the left drawable is word_man, otherwise word_woman.
        mBodyTestDetailsTvAgeAndHeight.setCompoundDrawablesWithIntrinsicBounds(AppUtils.getSexFromCode_b(mBodyTest.getStudent().getSex()) ? R.drawable.word_man : R.drawable.word_woman, 0, 0, 0);
        mBodyTestDetailsTvWeight.setText(AppUtils.getDataText(mBodyTest.getWeight()));
        mBodyTestDetailsTvFatfreebodyweight.setText(AppUtils.getDataText(mBodyTest.getFatFreeBodyWeight()));
        mBodyTestDetailsTvFatfreebodyfat.setText(AppUtils.getDataText(mBodyTest.getFatfreeBodyfat()));

        mBodyTestDetailsTvChestcir.setText(AppUtils.getDataText(mBodyTest.getExtra().getChestCir()));
        mBodyTestDetailsTvWaistcir.setText(AppUtils.getDataText(mBodyTest.getExtra().getWaistCir()));
        mBodyTestDetailsTvRightarmcir.setText(AppUtils.getDataText(mBodyTest.getExtra().getRightArmCir()));
        mBodyTestDetailsTvLeftarmcir.setText(AppUtils.getDataText(mBodyTest.getExtra().getLeftArmCir()));
        mBodyTestDetailsTvRightthighcir.setText(AppUtils.getDataText(mBodyTest.getExtra().getRightThighCir()));
        mBodyTestDetailsTvLeftthighcir.setText(AppUtils.getDataText(mBodyTest.getExtra().getLeftThighCir()));
        mBodyTestDetailsTvNeckcir.setText(AppUtils.getDataText(mBodyTest.getExtra().getNeckCir()));
        mBodyTestDetailsTvHipCir.setText(AppUtils.getDataText(mBodyTest.getExtra().getHipCir()));

        // Each call appends to its own container, so running these again would duplicate the rows.
        initBody();
        initFat();
    }

    private void initFat() {
        //0-33 蓝
        //34-66 绿
        //67-100 红
        mBodyTestDetailsLlFat.addView(getProgress("BMI(kg/m2)", mBodyTest.getBMIPercent(), mBodyTest.getBMI()));
        // The skeletal muscle row is added only when its value text is non-empty; the other rows
        // here are always added.
        if (!TextUtils.isEmpty(mBodyTest.getMusculiSkeleti()))
            mBodyTestDetailsLlFat.addView(getProgress("骨骼肌(kg)", mBodyTest.getMusculiSkeletiPercent(), mBodyTest.getMusculiSkeleti()));
        // Only this row passes true, so its label shows the percent with two decimals (23.456
        // becomes "23.46%") instead of the data string.
        mBodyTestDetailsLlFat.addView(getProgress("体脂百分比(%)", mBodyTest.getBodyfatPercent(), mBodyTest.getBodyfatRate(), true));
        mBodyTestDetailsLlFat.addView(getProgress("基础代谢(kcal/d)", mBodyTest.getCaloriePercent(), mBodyTest.getCalorie()));
    }

    private void initBody() {
        // The water percent is cast to float to match getProgress's percent parameter.
        mBodyTestDetailsLlBody.addView(getProgress("水分(kg)", (float) mBodyTest.getWaterContentPercent(), mBodyTest.getWaterContent()));
        mBodyTestDetailsLlBody.addView(getProgress("蛋白质(kg)", mBodyTest.getProteinPercent(), mBodyTest.getProtein()));
        mBodyTestDetailsLlBody.addView(getProgress("体脂肪(kg)", mBodyTest.getBodyfatPercent(), mBodyTest.getBodyfat()));
        mBodyTestDetailsLlBody.addView(getProgress("无机盐(kg)", mBodyTest.getSaltfreePercent(), mBodyTest.getSaltfree()));
    }

    /**
     * Builds one bar row: label, value text with a colour-banded arrow below it, and a horizontal
     * position taken from percent. A percent of 0 to 100 maps onto the bar's usable width.
     */
    private View getProgress(String label, float percent, String data, boolean isAddPercent) {
        // Inflated with no parent, so the caller's addView supplies the layout params.
        View view = mContext.getLayoutInflater().inflate(R.layout.layout_progress, null);
        TextView tvLabel = view.findViewById(R.id.progress_tv_label);
        final TextView progress_tv_percent = view.findViewById(R.id.progress_tv_percent);
        final View progress_ll = view.findViewById(R.id.progress_ll);
        tvLabel.setText(label);

        int arrowhead;
        // The bands are strict: 70 gives 4dp, 50 gives 2dp, 20 gives 0, and exactly 33 or 66 fall
        // into the lower band.
        final int margin = percent > 66 ? DensityUtils.dp2px(mContext, 4) : (percent > 33 ? DensityUtils.dp2px(mContext, 2) : 0);
        if (percent > 66) {
            arrowhead = R.drawable.triangle_red;
        } else if (percent > 33) {
            arrowhead = R.drawable.triangle_grren;
        } else {
            arrowhead = R.drawable.triangle_blue;
        }
        //三角形
        if (!TextUtils.isEmpty(data)) {
            progress_tv_percent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, arrowhead);
        } else {
            progress_tv_percent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (isAddPercent) {
            progress_tv_percent.setText(String.format("%.2f%%", percent));
        } else {
            progress_tv_percent.setText(data);
        }
        // Before layout the bar's width is 0, so the position is computed on the first pre-draw
        // instead.
        progress_ll.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            boolean isFirst = true;

            @Override
            public boolean onPreDraw() {
                if (isFirst) {
                    // Removing the listener, together with isFirst, makes the label be positioned
                    // once only.
                    progress_ll.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The bar width minus 4dp is scaled by percent and rounded by adding .5. With
                    // a width of 304px and 4dp = 8px: (296 × 50 / 100) + .5 → 148.
                    int width = (int) ((progress_ll.getWidth() - DensityUtils.dp2px(mContext, 4)) * percent / 100f + .5f);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progress_tv_percent.getLayoutParams();
                    // Centres the label on that point, then shifts it by 15dp and the band margin.
                    // With a 60px label, 15dp = 30px and a 4px margin: 148 − 30 + 30 + 4 = 152.
                    layoutParams.leftMargin = width - progress_tv_percent.getMeasuredWidth() / 2 + DensityUtils.dp2px(mContext, 15) + margin;
                    progress_tv_percent.setLayoutParams(layoutParams);
                    isFirst = false;
                }
                // Returning true lets the current draw pass go on.
                return true;
            }
        });
        return view;
    }

    /**
     * By default the label shows the data string, not the percent.
     */
    private View getProgress(String label, float percent, String data) {
        return getProgress(label, percent, data, false);
    }

}
