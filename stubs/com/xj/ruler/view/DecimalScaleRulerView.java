// Stand-in for com.xj.ruler's DecimalScaleRulerView (a local module of the app, not published): a horizontal
// ruler with a tick every tenth of the span, dragged or flung under a fixed centre mark; it snaps to a tick and
// reports the value under the mark, with one decimal.
package com.xj.ruler.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class DecimalScaleRulerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemSpacing, maxLineHeight, middleLineHeight, minLineHeight, textMarginTop;
    private float minValue, maxValue = 100, unit = 0.1f;
    /** Distance in pixels from the minimum to the value under the centre mark. */
    private float offset;
    private float lastX, reported;
    private VelocityTracker tracker;
    private ValueAnimator animator;
    private OnValueChangeListener valueChangeListener;

    public DecimalScaleRulerView(Context context) {
        this(context, null);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        setParam((int) (10 * d), (int) (32 * d), (int) (24 * d), (int) (14 * d), (int) (9 * d), (int) (14 * d));
    }

    public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight, int textMarginTop, int textSize) {
        this.itemSpacing = itemSpacing;
        this.maxLineHeight = maxLineHeight;
        this.middleLineHeight = middleLineHeight;
        this.minLineHeight = minLineHeight;
        this.textMarginTop = textMarginTop;
        paint.setTextSize(textSize);
        requestLayout();
    }

    /** spanValue is the step between two labels; ticks come every tenth of it. Does not call the listener. */
    public void initViewParam(float defaultValue, float minValue, float maxValue, int spanValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        unit = spanValue / 10f;
        offset = (defaultValue - minValue) / unit * itemSpacing;
        reported = value();
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    private int ticks() {
        return Math.round((maxValue - minValue) / unit);
    }

    private float value() {
        return Math.round((minValue + Math.round(offset / itemSpacing) * unit) * 10) / 10f;
    }

    private void moveTo(float to) {
        offset = Math.max(0, Math.min(ticks() * itemSpacing, to));
        invalidate();
        if (value() != reported && valueChangeListener != null) valueChangeListener.onValueChange(reported = value());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (maxLineHeight + textMarginTop + paint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, top = getPaddingTop();
        int first = Math.max(0, (int) Math.floor((offset - cx) / itemSpacing));
        int last = Math.min(ticks(), (int) Math.ceil((offset + cx) / itemSpacing));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        for (int i = first; i <= last; i++) {
            float x = cx + i * itemSpacing - offset;
            paint.setColor(0xffcccccc);
            canvas.drawLine(x, top, x, top + (i % 10 == 0 ? maxLineHeight : i % 5 == 0 ? middleLineHeight : minLineHeight), paint);
            if (i % 10 == 0) {
                paint.setColor(0xff666666);
                canvas.drawText(String.valueOf(Math.round(minValue + i * unit)), x, top + maxLineHeight + textMarginTop + paint.getTextSize(), paint);
            }
        }
        paint.setColor(0xff44ba8c);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        canvas.drawLine(cx, top, cx, top + maxLineHeight, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (tracker == null) tracker = VelocityTracker.obtain();
        tracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) animator.cancel();
                lastX = e.getX();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(offset + lastX - e.getX());
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                // A fling travels about a third of a second's worth, then the ruler snaps to the nearest tick.
                float to = offset - tracker.getXVelocity() / 3;
                tracker.recycle();
                tracker = null;
                to = Math.max(0, Math.min(ticks(), Math.round(to / itemSpacing))) * itemSpacing;
                animator = ValueAnimator.ofFloat(offset, to).setDuration(300);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        moveTo((Float) a.getAnimatedValue());
                    }
                });
                animator.start();
                break;
        }
        return true;
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
