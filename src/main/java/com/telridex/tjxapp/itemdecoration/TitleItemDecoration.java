/*
 * Turns adapter positions, minus the header count, into indices of the student list. tag() maps an
 * index to its tag, or null outside the list, and hasTitle() is true where the tag differs from
 * the one before. getItemOffsets opens a gap above those rows, onDraw paints their titles into the
 * gaps, and onDrawOver paints the sticky title. The list must be kept in tag order, or one tag
 * shows up as several groups.
 */
package com.telridex.tjxapp.itemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.telridex.tjxapp.mvp.model.Student;

import java.util.List;

/**
 * Letter titles over a list of students sorted by tag: a title above the first student of each tag, and the
 * title of the top group kept at the top of the list (pushed up by the next one).
 */
public class TitleItemDecoration extends RecyclerView.ItemDecoration {

    public static class IndexBean {
        /** The tag of names that start with no letter. */
        public static final String DEFAULT_WORD = "#";
    }

    private final List<Student> mDatas;
    /**
     * Header rows get no title because their index comes out negative.
     */
    private final int mHeaderCount;
    private final int mTitleHeight;
    private final int mTextLeft;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();

    /**
     * @param headerCount adapter items before the first student
     * @param paddingLeft extra pixels before the title's letter
     */
    public TitleItemDecoration(Context context, List<Student> datas, int headerCount, int paddingLeft) {
        mDatas = datas;
        mHeaderCount = headerCount;
        float density = context.getResources().getDisplayMetrics().density;
        // The title bar is 30 dp tall; at density 3 that is 90 px, and the text starts 45 px plus
        // paddingLeft from the list's padded left edge.
        mTitleHeight = (int) (30 * density);
        mTextLeft = (int) (15 * density) + paddingLeft;
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
    }

    private String tag(int position) {
        return position >= 0 && position < mDatas.size() ? mDatas.get(position).getTag() : null;
    }

    private boolean hasTitle(int position) {
        String tag = tag(position);
        // Index 0 always starts a group, while a null tag never gets a title.
        return tag != null && (position == 0 || !tag.equals(tag(position - 1)));
    }

    private int position(View child) {
        return ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition() - mHeaderCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, hasTitle(position(view)) ? mTitleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = position(child);
            if (hasTitle(position)) {
                // The title sits directly above the child, inside the gap made by getItemOffsets.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(c, parent, bottom - mTitleHeight, tag(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // An adapter position, headers included; while a header or no row is at the top, tag()
        // returns null and no sticky title is drawn.
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        String tag = tag(first - mHeaderCount);
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        if (tag == null || holder == null) {
            return;
        }
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        // When the next row starts a new group and the top row's bottom has risen within one title
        // height of the top, the title moves up with it. With bottom 20, height 90 and padding 0,
        // the title's top is −70.
        if (hasTitle(first - mHeaderCount + 1) && child.getBottom() < top + mTitleHeight) {
            top = child.getBottom() - mTitleHeight;
        }
        drawTitle(c, parent, top, tag);
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        mPaint.setColor(0xFFF2F2F2);
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mTitleHeight, mPaint);
        mPaint.setColor(0xFF999999);
        mPaint.getTextBounds(tag, 0, tag.length(), mBounds);
        // The baseline sits at half of the bar height plus the text height. With a 90 px bar and
        // 30 px text, the baseline at 60 centres the glyphs.
        c.drawText(tag, parent.getPaddingLeft() + mTextLeft, top + (mTitleHeight + mBounds.height()) / 2f, mPaint);
    }
}
