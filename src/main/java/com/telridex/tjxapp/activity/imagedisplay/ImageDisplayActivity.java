/*
 * Menu of seven profile sections; tapping a row opens that section's activity. The adapter draws
 * each label and hides the divider under the last row. The click switch maps positions 0–6 to
 * activities in the same order as mLabels, so reordering or adding a label means changing the
 * switch to match.
 */
package com.telridex.tjxapp.activity.imagedisplay;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;
import com.telridex.tjxapp.base.BaseRVAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.Arrays;
import java.util.List;

public class ImageDisplayActivity extends BaseActivity {

    /**
     * Fixed-size list from Arrays.asList; its index order must match the cases in onItemClick.
     */
    private List<String> mLabels = Arrays.asList(
            "专长课程", "个性标签", "自我简介", "形象照上传", "相关认证", "学员案例", "常驻健身房"
    );

    private BaseRVAdapter mAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        mAdapter = new BaseRVAdapter<String>(mContext, R.layout.adapter_image_display, mLabels) {
            @Override
            protected void convert(ViewHolder holder, String item, final int position) {
                holder.setText(R.id.label, item);
                // INVISIBLE rather than GONE hides the last row's divider while keeping its space,
                // so every row has the same height.
                holder.getView(R.id.line).setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        };

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initListeners() {
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Each case must line up with the label at the same index in mLabels; positions
                // outside 0–6 do nothing.
                switch (position) {
                    case 0:
                        startActivity(ExpertiseCourseActivity.class);
                        break;
                    case 1:
                        startActivity(LabelActivity.class);
                        break;
                    case 2:
                        startActivity(SelfProfileActivity.class);
                        break;
                    case 3:
                        startActivity(DisplayWallActivity.class);
                        break;
                    case 4:
                        startActivity(RelatedCertificationActivity.class);
                        break;
                    case 5:
                        startActivity(CaseActivity.class);
                        break;
                    case 6:
                        startActivity(ResidentGymActivity.class);
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_display;
    }
}
