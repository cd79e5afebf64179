/*
 * Edits the teacher's personal labels, up to MAX_COUNT of them. Chosen labels show as centered
 * chips and fetched suggestions as start-aligned chips. A label comes from the text field or from
 * tapping a suggestion. getTeacherSuccess splits the comma-separated labels string into mTags, and
 * getLabelsListSuccess fills mLabels. Each accepted add and each remove callback sends the whole
 * mTags list to the presenter through setTags.
 */
package com.telridex.tjxapp.activity.imagedisplay;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.adapter.SkillAdapter;
import com.telridex.tjxapp.adapter.TagAdapter;
import com.telridex.tjxapp.base.BaseMVPActivity;
import com.telridex.tjxapp.mvp.model.Teacher;
import com.telridex.tjxapp.mvp.presenter.LabelPresenter;
import com.telridex.tjxapp.mvp.view.LabelView;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelActivity extends BaseMVPActivity<LabelView, LabelPresenter>
        implements LabelView {

    /**
     * Cap on chosen labels, checked in add and shown by setCurrentNum as "n/4".
     */
    private static final int MAX_COUNT = 4;

    private View add;
    private EditText content;
    private TextView nums;

    /**
     * Chosen labels; the same list object is handed to TagAdapter, so the adapter and this
     * activity read one list.
     */
    private List<String> mTags = new ArrayList<>();

    private List<String> mLabels = new ArrayList<>();

    private TagAdapter mTagAdapter;
    private SkillAdapter mSkillAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        RecyclerView tagView = findViewById(R.id.recyclerView_tag);
        RecyclerView skillView = findViewById(R.id.recyclerView_skills);
        // The chosen labels are centered, while the suggestion list below stays start-aligned; a
        // row limit of 9999 lets rows wrap only by width.
        ChipsLayoutManager mTagRVManager = ChipsLayoutManager.newBuilder(mContext)
                .setChildGravity(Gravity.CENTER)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(9999)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();
        ChipsLayoutManager mSkillRVManager = ChipsLayoutManager.newBuilder(mContext)
                .setChildGravity(Gravity.START)
                .setScrollingEnabled(true)
                .setMaxViewsInRow(9999)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .build();

        tagView.setLayoutManager(mTagRVManager);
        skillView.setLayoutManager(mSkillRVManager);

        mTagAdapter = new TagAdapter(mContext, mTags);
        tagView.setAdapter(mTagAdapter);
        mSkillAdapter = new SkillAdapter(mContext, mLabels);

        skillView.setAdapter(mSkillAdapter);

        add = findViewById(R.id.add);
        content = findViewById(R.id.content);
        nums = findViewById(R.id.nums);

        mPresenter.getTeacherInfo();
        mPresenter.getLabelsList();
    }

    @Override
    protected void initListeners() {
        add.setOnClickListener(this);
        mTagAdapter.setOnRemoveCallBack(new TagAdapter.OnRemoveCallBack() {
            @Override
            public void onCallBack(int position) {
                // Only refreshes the counter and pushes the list; the callback doesn't itself
                // change mTags.
                setCurrentNum();
                mPresenter.setTags(mTags);
            }
        });
        mSkillAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                add(mLabels.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void getLabelsListSuccess(List<String> labels) {
        if (labels != null) {
            mLabels.addAll(labels);
            mSkillAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getTeacherSuccess(Teacher teacher) {
        String labels = teacher.getLabels();
        // Collections.addAll is true only if the list grew; "calm,patient" yields two labels.
        // These bypass the cap and duplicate checks in add.
        if (!TextUtils.isEmpty(labels) && Collections.addAll(mTags, labels.split(","))) {
            mTagAdapter.notifyDataSetChanged();
            setCurrentNum();
        }
    }

    /**
     * The cap is checked before emptiness, so at four labels any input gets the limit toast.
     * Matching is exact string equality, and the text field keeps its text. With three labels, a
     * new one gives notifyItemInserted(3) and "4/4".
     */
    private void add(String tag) {
        if (mTags.size() >= MAX_COUNT) {
            toast("已经有" + MAX_COUNT + "个,不能添加了");
            return;
        }

        if (TextUtils.isEmpty(tag)) {
            toast("您还没有输入");
            return;
        }

        if (!mTags.contains(tag)) {
            mTags.add(tag);
            mPresenter.setTags(mTags);
            mTagAdapter.notifyItemInserted(mTags.size() - 1);
            setCurrentNum();
        } else {
            toast("这个标签已经存在了");
        }
    }

    private void setCurrentNum() {
        nums.setText(mTags.size() + "/" + MAX_COUNT);
    }

    @Override
    public void onClick(View v) {
        // Handles only the add button and does not call super.onClick.
        if (v.getId() == R.id.add) {
            add(content.getText().toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_label;
    }

}
