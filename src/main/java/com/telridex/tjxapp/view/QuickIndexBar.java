/*
 * Draws the 27 labels in equal horizontal bands down the view's height and maps each touch's y
 * position to the band under it. The registered listener is called only when that band index
 * changes during a press or slide. mTouchIndex keeps the last reported band between events. Any
 * other action, such as a lift or cancel, resets it to -1, so pressing the same letter again
 * reports it again.
 */
package com.telridex.tjxapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side bar of the letters A-Z and #. Touching or sliding over it reports the letter under the
 * finger, once per change of letter.
 */
public class QuickIndexBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * One Paint serves both measuring and drawing, so the text size set in the constructor fixes
     * the bar's width as well as its glyph size.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private OnTouchLetterListener mOnTouchLetterListener;
    private int mTouchIndex = -1;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        // 12 scaled pixels follow the user's font scale; at a scaledDensity of 2 the text is 24 px
        // and the wanted width 48 px.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterListener(OnTouchLetterListener onTouchLetterListener) {
        mOnTouchLetterListener = onTouchLetterListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content: one letter wide (plus padding), as tall as the space given
        int width = (int) (mPaint.getTextSize() * 2);
        // resolveSize keeps the wanted width unless the parent's spec is exact or smaller;
        // getDefaultSize takes the spec's height, or 0 when the parent leaves it unspecified.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.getTextBounds(LETTERS[i], 0, 1, mBounds);
            float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
            // Places the baseline so the glyph's bounds are centred in its band: a 540 px tall bar
            // has 20 px bands, and a 10 px tall letter at i = 0 gets y = (20 + 10) / 2 = 15.
            float y = cellHeight * i + (cellHeight + mBounds.height()) / 2;
            canvas.drawText(LETTERS[i], x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Scales y to a band: y = 100 on a 540 px bar gives 100 * 27 / 540 = 5, the letter
                // F. A touch just above the top truncates toward zero and still gives 0; one below
                // the bottom exceeds 26 and is dropped by the range check.
                int index = (int) (event.getY() * LETTERS.length / getHeight());
                if (index != mTouchIndex && index >= 0 && index < LETTERS.length) {
                    mTouchIndex = index;
                    if (mOnTouchLetterListener != null) {
                        mOnTouchLetterListener.onTouchLetter(LETTERS[index]);
                    }
                }
                break;
            default:
                mTouchIndex = -1;
                break;
        }
        // Returning true keeps the rest of the gesture's move and up events coming here after the
        // down.
        return true;
    }

    public interface OnTouchLetterListener {
        void onTouchLetter(String letter);
    }
}
