// Stand-in for ChipsLayoutManager 0.3.7 (not served here): spacing around each item, half on every side.
package com.beloo.widget.chipslayoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mHorizontal;
    private final int mVertical;

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        mHorizontal = horizontalSpacing;
        mVertical = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mHorizontal / 2, mVertical / 2, mHorizontal / 2, mVertical / 2);
    }
}
