// Stand-in for Android-PickerView 3.2's lib.WheelView plus the two members of the app's own copy,
// setItemsVisible and setShowDivider (com.bigkoo.pickerview, not served here): a wheel that shows the
// adapter's items, scrolls, flings and snaps to one, and reports it when it settles.
package com.bigkoo.pickerview.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.model.IPickerViewData;

public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int textColorCenter = 0xff2a2a2a, textColorOut = 0xffa8a8a8, dividerColor = 0xffd5d5d5;
    private float lineSpacingMultiplier = 1.6f;
    /**
     * Defaults to seven here; the library's WheelView defaults to eleven, and its curved drawing
     * squeezes the two outermost rows to nothing.
     */
    private int itemsVisible = 7;
    private boolean cyclic = true, showDivider = true;
    /** Scroll position in items: the item under the centre line is round(pos). */
    private float pos;
    private float downY, lastY;
    private boolean dragged;
    private VelocityTracker tracker;
    private ValueAnimator animator;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(Math.round(pos));
        requestLayout();
    }

    public final int getCurrentItem() {
        return Math.max(0, index(Math.round(pos)));
    }

    public final void setCurrentItem(int currentItem) {
        if (animator != null) animator.cancel();
        pos = wrap(currentItem);
        invalidate();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        setCurrentItem(getCurrentItem());
    }

    public void setTextColorCenter(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        this.textColorOut = textColorOut;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        requestLayout();
    }

    public void setItemsVisible(int itemsVisible) {
        this.itemsVisible = itemsVisible;
        requestLayout();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    /** Text size in sp. */
    public final void setTextSize(float size) {
        // The size is converted as sp here, so it follows the user's font scale; the library's
        // WheelView multiplies it by the display density instead, as dp.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** The adapter index shown at wheel position i, or -1 for none. */
    private int index(int i) {
        int n = count();
        if (n == 0) return -1;
        if (cyclic) return (i % n + n) % n;
        return i >= 0 && i < n ? i : -1;
    }

    private float wrap(float p) {
        int n = count();
        if (n == 0) return 0;
        return cyclic ? (p % n + n) % n : Math.max(0, Math.min(n - 1, p));
    }

    private float itemHeight() {
        return paint.getTextSize() * 1.2f * lineSpacingMultiplier;
    }

    private String text(Object item) {
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        for (int i = 0; i < count(); i++) w = Math.max(w, paint.measureText(text(adapter.getItem(i))));
        setMeasuredDimension(resolveSize((int) w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (itemHeight() * itemsVisible), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Items are drawn flat and evenly spaced here; the library's WheelView projects them onto
        // a curved drum and shrinks the rows away from the centre.
        float ih = itemHeight(), cy = getHeight() / 2f, cx = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float base = -(fm.ascent + fm.descent) / 2;
        int first = (int) Math.floor(pos) - itemsVisible / 2 - 1;
        for (int i = first; i <= first + itemsVisible + 2; i++) {
            int idx = index(i);
            if (idx < 0) continue;
            paint.setColor(Math.abs(i - pos) < 0.5f ? textColorCenter : textColorOut);
            canvas.drawText(text(adapter.getItem(idx)), cx, cy + (i - pos) * ih + base, paint);
        }
        if (showDivider) {
            paint.setColor(dividerColor);
            canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, paint);
            canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (count() == 0) return false;
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) animator.cancel();
                downY = lastY = e.getY();
                dragged = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragged |= Math.abs(e.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                pos += (lastY - e.getY()) / itemHeight();
                if (!cyclic) pos = wrap(pos);
                lastY = e.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                // A fling travels about a third of a second's worth; a tap brings the tapped item to the centre.
                float target = dragged ? pos - tracker.getYVelocity() / itemHeight() / 3
                        : pos + (e.getY() - getHeight() / 2f) / itemHeight();
                tracker.recycle();
                tracker = null;
                settle(Math.round(target));
                break;
        }
        return true;
    }

    private void settle(final int target) {
        final float end = cyclic ? target : wrap(target);
        animator = ValueAnimator.ofFloat(pos, end).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                pos = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) return;
                pos = wrap(end);
                invalidate();
                if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(getCurrentItem());
            }
        });
        animator.start();
    }
}
