/*
 * Edits the teacher's expertise tags, up to MAX_COUNT of them. The chosen tags appear in one chip
 * list and fetched skill suggestions in another. A tag comes from the text field or from tapping a
 * suggestion. initViews requests both the teacher info and the skill list. getTeacherSuccess
 * splits the comma-separated skills string into mTags, and getSkillsListSuccess fills mSkills.
 * Each accepted add and each remove callback sends the whole mTags list to the presenter through
 * setTags.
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
import com.telridex.tjxapp.mvp.presenter.ExpertiseCoursePresenter;
import com.telridex.tjxapp.mvp.view.ExpertiseCourseView;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpertiseCourseActivity extends BaseMVPActivity<ExpertiseCourseView, ExpertiseCoursePresenter>
        implements ExpertiseCourseView {

    /**
     * Cap on chosen tags, checked in add and shown by setCurrentNum as "n/4".
     */
    private static final int MAX_COUNT = 4;

    private View add;
    private EditText content;
    private TextView nums;

    /**
     * Chosen tags; the same list object is handed to TagAdapter, so the adapter and this activity
     * read one list.
     */
    private List<String> mTags = new ArrayList<>();

    /**
     * Skill suggestions shared with SkillAdapter; tapping one passes that string to add.
     */
    private List<String> mSkills = new ArrayList<>();

    private TagAdapter mTagAdapter;
    private SkillAdapter mSkillAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        RecyclerView tagView = findViewById(R.id.recyclerView_tag);
        RecyclerView skillView = findViewById(R.id.recyclerView_skills);
        // A per-row limit of 9999 means rows wrap only by available width.
        ChipsLayoutManager mTagRVManager = ChipsLayoutManager.newBuilder(mContext)
                .setChildGravity(Gravity.START)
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
        mSkillAdapter = new SkillAdapter(mContext, mSkills);

        skillView.setAdapter(mSkillAdapter);

        add = findViewById(R.id.add);
        content = findViewById(R.id.content);
        nums = findViewById(R.id.nums);

        mPresenter.getTeacherInfo();
        mPresenter.getSkillList();
    }

    @Override
    protected void initListeners() {
        // The add button routes to onClick, which reads the text field.
        add.setOnClickListener(this);
        mTagAdapter.setOnRemoveCallBack(new TagAdapter.OnRemoveCallBack() {
            @Override
            public void onCallBack(int position) {
                // The callback only refreshes the counter and pushes the list; it doesn't itself
                // change mTags.
                setCurrentNum();
                mPresenter.setTags(mTags);
            }
        });
        mSkillAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                add(mSkills.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void setCurrentNum() {
        nums.setText(mTags.size() + "/" + MAX_COUNT);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add) {
            add(content.getText().toString());
        }
    }

    /**
     * The cap is checked first, so at four tags even empty input gets the limit toast. Duplicates
     * are found by exact string equality, and the text field isn't cleared. With ["a","b"], adding
     * "b" toasts, while adding "c" gives size 3, notifyItemInserted(2) and the label "3/4".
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

    @Override
    public void getSkillsListSuccess(List<String> skills) {
        if (skills != null) {
            mSkills.addAll(skills);
            mSkillAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getTeacherSuccess(Teacher teacher) {
        String skills = teacher.getSkills();
        // Collections.addAll is true only if the list grew; "yoga,boxing" yields two tags. Tags
        // loaded this way bypass the cap and duplicate checks in add.
        if (!TextUtils.isEmpty(skills) && Collections.addAll(mTags, skills.split(","))) {
            mTagAdapter.notifyDataSetChanged();
            setCurrentNum();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_expertise_course;
    }
}
