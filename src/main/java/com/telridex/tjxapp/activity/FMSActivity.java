/*
 * Scores a seven-item movement test for one student, one item per screen, each side on a 0 to 3
 * wheel. Every call to next saves the scores of the item on screen into mContent and writes
 * mContent as JSON to shared preferences under sp_key. It then shows the next item with its saved
 * scores or 3; past the last item it submits mContent through the presenter. initViews offers to
 * resume saved progress, and postSuccess clears that progress and opens the details screen. index
 * tracks the item to show next.
 */
package com.telridex.tjxapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.google.gson.reflect.TypeToken;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.EventBusBean;
import com.telridex.tjxapp.mvp.presenter.FMSPresenter;
import com.telridex.tjxapp.mvp.view.FMSView;
import com.telridex.tjxapp.utils.AlertDialogCompat;
import com.telridex.tjxapp.utils.GsonUtil;
import com.telridex.tjxapp.utils.GsonUtils;
import com.telridex.tjxapp.utils.LogUtils;
import com.telridex.tjxapp.utils.SharedPreferencesUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 测试
 */
public class FMSActivity extends BaseMVPActivity<FMSView, FMSPresenter> implements FMSView {

    private TextView fms_tv_name;
    private ImageView fms_iv_image;
    private Button fms_btn;
    private LinearLayout fms_ll_double, fms_ll_single, fms_ll_score;
    private WheelView fms_wheelview_single, fms_wheelview_left, fms_wheelview_right;
    /**
     * mFieldNames, mImageIds and mTitles are parallel lists indexed by test item, 7 entries each. A
     * one-field item is scored on the single wheel, a two-field item on the left and right wheels.
     */
    private List<List<String>> mFieldNames = Arrays.asList(
            Arrays.asList("deepKnee"),
            Arrays.asList("upStepLeft", "upStepRight"),
            Arrays.asList("straightBowLeft", "straightBowRight"),
            Arrays.asList("shoulderFlexLeft", "shoulderFlexRight"),
            Arrays.asList("straightLegLeft", "straightLegRight"),
            Arrays.asList("trunkStab"),
            Arrays.asList("rotaStab")
    );
    private List<Integer> mImageIds = Arrays.asList(
            R.drawable.fms_1,
            R.drawable.fms_2,
            R.drawable.fms_3,
            R.drawable.fms_4,
            R.drawable.fms_5,
            R.drawable.fms_6,
            R.drawable.fms_7
    );

    private List<String> mTitles = Arrays.asList("深蹲", "上跨步", "直线弓箭步", "肩部灵活性", "直腿主动上抬", "躯干稳定俯卧撑", "旋转稳定性");
    /**
     * Holds everything that is saved and submitted: "studentId", "index", and each scored field
     * name mapped to its score as a string, such as "deepKnee" to "2".
     */
    private Map<String, String> mContent = new HashMap<>();
    /**
     * Position of the next item to show, 0 to 7, so the item on screen is index - 1. It is also
     * stored in mContent as "index", which tells saved progress where to resume.
     */
    private int index = 0;
    private boolean isLeft = true;// 默认左边
    private boolean isSingle = false;// 是否是单项
    private String sp_key; // 用于未完成数据的key

    @Override
    protected void initViews(Bundle savedInstanceState) {
        String studentId = getIntent().getStringExtra("studentId");
        // Progress is kept per student; a null studentId gives the key "student_null".
        sp_key = "student_" + studentId;
        // Putting studentId into mContent makes it part of both the saved progress and the
        // submitted record.
        mContent.put("studentId", studentId);

        fms_tv_name = findViewById(R.id.fms_tv_name);
        fms_iv_image = findViewById(R.id.fms_iv_image);
        fms_ll_double = findViewById(R.id.fms_ll_double);
        fms_ll_single = findViewById(R.id.fms_ll_single);
        fms_btn = findViewById(R.id.fms_btn);

        fms_wheelview_single = findViewById(R.id.fms_wheelview_single);
        // A wheel of four scores shown as "0分" to "3分". indexOf reads the first character, so "2分"
        // maps back to 2, and getCurrentItem yields the score itself.
        fms_wheelview_single.setAdapter(new WheelAdapter() {

            @Override
            public Object getItem(int i) {
                return i + "分";
            }

            @Override
            public int indexOf(Object o) {
                return Integer.parseInt("" + o.toString().charAt(0));
            }

            @Override
            public int getItemsCount() {
                return 4;
            }
        });
        // Cyclic, so scrolling past 3 wraps to 0. Starting at 3 matches the default next uses for
        // an item with no saved score.
        fms_wheelview_single.setCyclic(true);
        fms_wheelview_single.setTextColorCenter(ActivityCompat.getColor(mContext, R.color
                .text_color_green));
        fms_wheelview_single.setTextColorOut(Color.parseColor("#8844ba8c"));
        fms_wheelview_single.setLineSpacingMultiplier(1.3f);
        fms_wheelview_single.setItemsVisible(5);
        fms_wheelview_single.setShowDivider(false);
        fms_wheelview_single.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                LogUtils.i("" + index);
            }
        });
        fms_wheelview_single.setCurrentItem(3);


        // The left and right wheels are set up like the single wheel and score the two sides of a
        // two-field item.
        fms_wheelview_left = findViewById(R.id.fms_wheelview_left);
        fms_wheelview_left.setAdapter(new WheelAdapter() {

            @Override
            public Object getItem(int i) {
                return i + "分";
            }

            @Override
            public int indexOf(Object o) {
                return Integer.parseInt("" + o.toString().charAt(0));
            }

            @Override
            public int getItemsCount() {
                return 4;
            }
        });
        fms_wheelview_left.setCyclic(true);
        fms_wheelview_left.setTextColorCenter(ActivityCompat.getColor(mContext, R.color
                .text_color_green));
        fms_wheelview_left.setTextColorOut(Color.parseColor("#8844ba8c"));
        fms_wheelview_left.setLineSpacingMultiplier(1.3f);
        fms_wheelview_left.setItemsVisible(5);
        fms_wheelview_left.setShowDivider(false);
        fms_wheelview_left.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                LogUtils.i("" + index);
            }
        });
        fms_wheelview_left.setCurrentItem(3);

        fms_wheelview_right = findViewById(R.id.fms_wheelview_right);
        fms_wheelview_right.setAdapter(new WheelAdapter() {

            @Override
            public Object getItem(int i) {
                return i + "分";
            }

            @Override
            public int indexOf(Object o) {
                return Integer.parseInt("" + o.toString().charAt(0));
            }

            @Override
            public int getItemsCount() {
                return 4;
            }
        });
        fms_wheelview_right.setCyclic(true);
        fms_wheelview_right.setTextColorCenter(ActivityCompat.getColor(mContext, R.color
                .text_color_green));
        fms_wheelview_right.setTextColorOut(Color.parseColor("#8844ba8c"));
        fms_wheelview_right.setLineSpacingMultiplier(1.3f);
        fms_wheelview_right.setItemsVisible(5);
        fms_wheelview_right.setShowDivider(false);
        fms_wheelview_right.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                LogUtils.i("" + index + fms_wheelview_right.getCurrentItem());
            }
        });
        fms_wheelview_right.setCurrentItem(3);

        // When saved progress exists, the dialog is shown over the first item: "取消" starts
        // afresh there, "确定" restores the saved scores and goes on at the first item not scored.
        SharedPreferences sharedPreferences = SharedPreferencesUtil.getInstance().getSharedPreferences();
        String json = sharedPreferences.getString(sp_key, "");
        if (!TextUtils.isEmpty(json)) {
            new AlertDialogCompat(mContext)
                    .setmsg("您上次有未完成的数据,是否要继续上次?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The restored map replaces mContent entirely, studentId and index
                            // included. It is read with GsonUtils, while next writes it with
                            // GsonUtil.
                            mContent = (Map<String, String>) GsonUtils.fromJSONString(json,
                                    new TypeToken<Map<String, String>>() {
                                    }.getType());
                            try {
                                // The saved "index" points at the first item not yet saved. If it
                                // is missing or not a number, index keeps 1, the value left by the
                                // first next call below.
                                index = Integer.parseInt(mContent.get("index"));
                            } catch (Exception e) {

                            }
                            next();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                // Cancelling keeps the fresh start. The old JSON stays under sp_key until the
                // first save overwrites it.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
        // Shows the first item at once. This runs before the user answers the dialog, so index is
        // already 1 by then.
        next();
    }

    @NonNull
    private SpannableString getSpannableString(String text) {
        SpannableString ss = new SpannableString(text + "分");
        ss.setSpan(new AbsoluteSizeSpan(25, true), ss.length() - 2, ss
                .length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Advances one step and is the only place that submits. Example: with index 1 (item 0 on
     * screen), a press saves deepKnee from the single wheel, persists it, shows the second item on
     * both wheels and sets index to 2.
     */
    public void next() {
        int shownIndex = index - 1;
        // Scores are saved only when the item on screen is not yet in mContent. shownIndex is -1
        // on the first call, so nothing is saved before any item has been shown.
        if (shownIndex >= 0 && !mContent.containsKey(mFieldNames.get(shownIndex).get(0))) {
            // isSingle still describes the item on screen, because it is set only further down for
            // the next item, so the scores are read from the matching wheels. An item restored
            // from the saved progress keeps its saved scores.
            if (isSingle) {
                fms_ll_single.setVisibility(View.VISIBLE);
                fms_ll_double.setVisibility(View.GONE);
                mContent.put(mFieldNames.get(shownIndex).get(0), "" + fms_wheelview_single.getCurrentItem());
            } else {
                fms_ll_double.setVisibility(View.VISIBLE);
                fms_ll_single.setVisibility(View.GONE);
                mContent.put(mFieldNames.get(shownIndex).get(0), "" + fms_wheelview_left.getCurrentItem());
                mContent.put(mFieldNames.get(shownIndex).get(1), "" + fms_wheelview_right.getCurrentItem());
            }
            // Each scored item is written out at once, so leaving the screen keeps every item
            // scored so far.
            SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putString(sp_key,
                    GsonUtil.getInstance().toJson(mContent)).apply();
        }
        // Once index reaches 7, the press after the last item saves it and hands mContent to
        // addFMS instead of showing anything; that map also holds the "studentId" and "index"
        // keys.
        if (index < mTitles.size()) {
            // Items with two field names use the left and right wheels, all others the single
            // wheel.
            isSingle = mFieldNames.get(index).size() == 2 ? false : true;
            fms_tv_name.setText(mTitles.get(index));
            fms_iv_image.setImageResource(mImageIds.get(index));
            if (isSingle) {
                fms_ll_single.setVisibility(View.VISIBLE);
                fms_ll_double.setVisibility(View.GONE);

                String s = mContent.get(mFieldNames.get(index).get(0));
                // A saved score is shown again; an item without one starts at 3.
                s = TextUtils.isEmpty(s) ? "3" : s;
                fms_wheelview_single.setCurrentItem(Integer.parseInt(s));
            } else {
                fms_ll_double.setVisibility(View.VISIBLE);
                fms_ll_single.setVisibility(View.GONE);

                String s1 = mContent.get(mFieldNames.get(index).get(0));
                String s2 = mContent.get(mFieldNames.get(index).get(1));
                s1 = TextUtils.isEmpty(s1) ? "3" : s1;
                s2 = TextUtils.isEmpty(s2) ? "3" : s2;
                fms_wheelview_left.setCurrentItem(Integer.parseInt(s1));
                fms_wheelview_right.setCurrentItem(Integer.parseInt(s2));
            }
            index++;
            // This value reaches storage with the next save. A resume therefore lands on the first
            // item whose scores are not yet saved.
            mContent.put("index", index + "");
            // 最后一项时按钮改为提交
            if (index == mTitles.size()) {
                fms_btn.setText("提交");
            }
        } else {
            // 提交
            mPresenter.addFMS(mContent);
        }

    }

    String getCurrentField() {
        return mFieldNames.get(index).size() == 1 ? mFieldNames.get(index).get(0) :
                isLeft ? mFieldNames.get(index).get(0) : mFieldNames.get(index).get(1);
    }

    /**
     * Every click that reaches this handler advances one item, whichever view was clicked.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        next();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fms;
    }

    @Override
    protected void initListeners() {

    }

    /**
     * Receives the id of the submitted record. Removing the saved progress stops the resume prompt
     * from appearing next time, and the details screen opens with that id.
     */
    @Override
    public void postSuccess(String id) {
        // 通知学生详情-身体测试界面更新
        EventBus.getDefault().post(EventBusBean.newInstance(EventBusBean.Type.BodyTestInfo));
        SharedPreferencesUtil.getInstance().getSharedPreferences().edit().remove(sp_key).apply();
        startActivity(new Intent(mContext, FMSDetailsActivity.class).putExtra("fmsId", id));
        finish();
    }
}
