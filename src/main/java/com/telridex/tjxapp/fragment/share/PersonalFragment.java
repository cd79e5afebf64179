/*
 * Lets the user pick up to three labels from a list laid out in a five-column grid. The labels
 * come through the fragment arguments, and initViews binds them to an adapter whose row click
 * handlers all share one selection set. The selection lives only in a field and is not in the
 * arguments, so a re-created fragment starts with nothing selected. A checkbox toggles a mask
 * view.
 */
package com.telridex.tjxapp.fragment.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseFragment;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.telridex.tjxapp.utils.ToastUtils;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Labels arrive through the constructor and are kept in the arguments, which re-creation keeps.
 */
@SuppressLint("ValidFragment")
public class PersonalFragment extends BaseFragment {

    private List<String> mLabels;

    /**
     * Labels currently selected, never more than 3. It is keyed by text, so duplicate labels in
     * the list share one selected state.
     */
    private Set<String> set = new HashSet<>();

    public PersonalFragment() {
    }

    public PersonalFragment(List<String> labels) {
        Bundle args = new Bundle();
        args.putSerializable("labels", (Serializable) labels);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initViews() {
        // This requires the "labels" argument from the list constructor; otherwise getArguments()
        // is null.
        mLabels = (List<String>) getArguments().getSerializable("labels");
        // 列表对象
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(mContext, 5));
        rv.addItemDecoration(new SpacingItemDecoration(10, 10));
        BaseRVAdapter adapter = new BaseRVAdapter<String>(mContext,
                R.layout.adapter_tag, mLabels) {
            @Override
            protected void convert(ViewHolder holder, final String s, int position) {
                // convert runs on every bind, including for recycled holders. That is why the
                // background is set from the set each time, instead of keeping the previous row's
                // state.
                holder.setText(R.id.label, s)
                        .setOnClickListener(R.id.label, v -> {
                            // Tapping a selected label removes it and draws it as normal. Tapping
                            // an unselected label adds it only while fewer than 3 are selected;
                            // otherwise a toast is shown and the set is unchanged. With A, B and C
                            // selected, tapping D only shows the toast, while tapping B and then D
                            // leaves A, C and D selected.
                            if (set.contains(s)) {
                                set.remove(s);
                                holder.setBackgroundRes(R.id.label, R.drawable.shape_tag_normal);
                            } else {
                                if (set.size() < 3) {
                                    set.add(s);
                                    holder.setBackgroundRes(R.id.label, R.drawable.shape_tag_selected);
                                } else {
                                    ToastUtils.getInstance().show("只能选择3个");
                                }
                            }
                        })
                        .setBackgroundRes(R.id.label, set.contains(s) ?
                                R.drawable.shape_tag_selected : R.drawable.shape_tag_normal);
            }
        };
        rv.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only calls the superclass; this fragment handles no result itself.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void initListeners() {
        CheckBox cb = findViewById(R.id.checkBox);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                View mask;
                // The mask is found on the first toggle and cached in the checkbox tag. It is then
                // VISIBLE when the box is checked and GONE when it is unchecked.
                if (buttonView.getTag() == null) {
                    mask = findViewById(R.id.mask);
                    buttonView.setTag(mask);
                } else {
                    mask = (View) buttonView.getTag();
                }
                mask.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

}
