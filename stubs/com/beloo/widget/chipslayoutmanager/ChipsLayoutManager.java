// Stand-in for ChipsLayoutManager 0.3.7 (not served here): lays items out left to right in rows that wrap
// (START or CENTER per row), scrolls vertically and recycles the rows out of sight.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;

    /**
     * Defaults to START here, so items sit at the top of their row; in the library the child
     * gravity defaults to CENTER_VERTICAL.
     */
    private int mChildGravity = Gravity.START;
    /**
     * Defaults to false here, so vertical scrolling stays off unless the builder turns it on; the
     * library has scrolling on by default.
     */
    private boolean mScrollingEnabled;
    private int mMaxViewsInRow = Integer.MAX_VALUE;
    /** Each item's place with its margins and decorations, in content coordinates. */
    private final List<Rect> mFrames = new ArrayList<>();
    private int mContentHeight;
    private int mOffset;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final ChipsLayoutManager mManager = new ChipsLayoutManager();

        public Builder setChildGravity(int gravity) {
            mManager.mChildGravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            mManager.mScrollingEnabled = enabled;
            return this;
        }

        public Builder setMaxViewsInRow(int max) {
            mManager.mMaxViewsInRow = max;
            return this;
        }

        /** Only rows (HORIZONTAL), the one orientation the app asks for. */
        public Builder setOrientation(int orientation) {
            // The argument is ignored here and rows are always used; the library's builder also
            // accepts VERTICAL, which lays items out in columns.
            return this;
        }

        public ChipsLayoutManager build() {
            return mManager;
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollingEnabled;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        mFrames.clear();
        int count = state.getItemCount();
        List<View> views = new ArrayList<>(count);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int x = left, top = getPaddingTop(), rowHeight = 0, rowStart = 0;
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            views.add(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            if (i > rowStart && (x + w > right || i - rowStart >= mMaxViewsInRow)) {
                alignRow(rowStart, i, right - x, rowHeight);
                top += rowHeight;
                x = left;
                rowHeight = 0;
                rowStart = i;
            }
            mFrames.add(new Rect(x, top, x + w, top + h));
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        alignRow(rowStart, count, right - x, rowHeight);
        mContentHeight = top + rowHeight + getPaddingBottom();
        mOffset = Math.max(0, Math.min(mOffset, mContentHeight - getHeight()));
        for (int i = 0; i < count; i++) {
            if (isVisible(mFrames.get(i))) {
                layoutFrame(views.get(i), mFrames.get(i));
            } else {
                removeAndRecycleView(views.get(i), recycler);
            }
        }
        recycleScrap(recycler);
    }

    /** Shifts the row [from, to) by its free space for CENTER, and centres each item in the row's height. */
    private void alignRow(int from, int to, int freeWidth, int rowHeight) {
        // Horizontal CENTER here centres the whole row; in the library the child gravity sets only
        // the vertical place within a row, and the row strategy sets the row's alignment.
        int dx = (mChildGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? freeWidth / 2 : 0;
        boolean centerVertical = (mChildGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
        for (int i = from; i < to; i++) {
            Rect frame = mFrames.get(i);
            frame.offset(dx, centerVertical ? (rowHeight - frame.height()) / 2 : 0);
        }
    }

    private boolean isVisible(Rect frame) {
        // While a wrap_content RecyclerView is measured without a limit, every row counts as visible.
        int height = getHeightMode() == View.MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE / 2 : getHeight();
        return frame.bottom > mOffset && frame.top < mOffset + height;
    }

    private void layoutFrame(View view, Rect frame) {
        layoutDecoratedWithMargins(view, frame.left, frame.top - mOffset, frame.right, frame.bottom - mOffset);
    }

    private void recycleScrap(RecyclerView.Recycler recycler) {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int offset = Math.max(0, Math.min(mOffset + dy, mContentHeight - getHeight()));
        int consumed = offset - mOffset;
        mOffset = offset;
        detachAndScrapAttachedViews(recycler);
        for (int i = 0; i < mFrames.size() && i < state.getItemCount(); i++) {
            if (isVisible(mFrames.get(i))) {
                View view = recycler.getViewForPosition(i);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                layoutFrame(view, mFrames.get(i));
            }
        }
        recycleScrap(recycler);
        return consumed;
    }
}
