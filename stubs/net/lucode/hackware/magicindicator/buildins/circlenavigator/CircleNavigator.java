// Stand-in for MagicIndicator 1.5's CircleNavigator (net.lucode.hackware.magicindicator, not served here):
// a row of outlined dots with the current page's one filled; a tapped dot is reported.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Implements only the three pager callbacks here, while MagicIndicator's IPagerNavigator also
 * declares attach, detach and data-change calls that its navigators use to set up and refresh
 * their content.
 */
public class CircleNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius, spacing, stroke;
    private int circleCount;
    private int circleColor = Color.LTGRAY;
    private boolean followTouch = true;
    private int currentIndex;
    private float offset;
    private OnCircleClickListener circleClickListener;

    public CircleNavigator(Context context) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        radius = 3 * d;
        spacing = 8 * d;
        stroke = d;
    }

    private float step() {
        return 2 * radius + spacing;
    }

    /** The centre of the first dot: the row is centred in the view. */
    private float left() {
        return (getWidth() - (circleCount * step() - spacing)) / 2 + radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (circleCount * step() - spacing + 2 * stroke) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * (radius + stroke)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, x0 = left();
        paint.setColor(circleColor);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < circleCount; i++) canvas.drawCircle(x0 + i * step(), cy, radius, paint);
        if (circleCount == 0) return;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x0 + (currentIndex + (followTouch ? offset : 0)) * step(), cy, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleClickListener == null || circleCount == 0) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int i = Math.round((event.getX() - left()) / step());
            circleClickListener.onClick(Math.max(0, Math.min(circleCount - 1, i)));
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (followTouch) {
            currentIndex = position;
            offset = positionOffset;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        requestLayout();
    }

    public boolean isFollowTouch() {
        return followTouch;
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
