/*
 * Rounded, translucent dark pill that stacks two centred white text lines. Callers set the top
 * line as plain text and the bottom line as styled text.
 */
package com.telridex.tjxapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Floating bar over the home screen for the class in progress: a top line (the class) and a bottom
 * line (the minutes so far).
 */
public class ATFloatingOrderView extends LinearLayout {
    private final TextView mTopText;
    private final TextView mBottomText;

    public ATFloatingOrderView(Context context) {
        this(context, null);
    }

    public ATFloatingOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // This is 8dp in pixels. Padding is 16dp sideways and 8dp vertically, and the corner
        // radius is 24dp; on a density-2 screen that is 32px, 16px and 48px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB colour with a high alpha, so the home screen shows faintly through.
        background.setColor(0xE6333333);
        background.setCornerRadius(padding * 3);
        setBackground(background);
        mTopText = new TextView(context);
        mTopText.setTextColor(Color.WHITE);
        mTopText.setTextSize(14);
        mBottomText = new TextView(context);
        mBottomText.setTextColor(Color.WHITE);
        mBottomText.setTextSize(12);
        addView(mTopText);
        addView(mBottomText);
    }

    public void setTopText(String text) {
        mTopText.setText(text);
    }

    /**
     * Takes a SpannableStringBuilder so parts of the line, such as the minute count, can carry
     * their own styling.
     */
    public void setBottomText(SpannableStringBuilder text) {
        mBottomText.setText(text);
    }
}
