/*
 * Popup menu built in code: one TextView row per ListBean, stacked on a rounded white panel, with
 * the icon drawn left of the text. Tapping a row closes the popup first and then reports its
 * position and bean to the OnItemClickLinsener, if one is set.
 */
package com.telridex.tjxapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down menu of rows (icon and text). A tap reports the row and closes the menu; a touch
 * outside closes it.
 */
public class ListPopupWindow extends PopupWindow {
    private OnItemClickLinsener mOnItemClickLinsener;

    public ListPopupWindow(Context context, List<ListBean> list) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(4 * density);
        content.setBackground(background);
        for (int i = 0; i < list.size(); i++) {
            // Copied into finals so each row's listener reports its own position and bean.
            final int position = i;
            final ListBean bean = list.get(i);
            TextView row = new TextView(context);
            row.setText(bean.text);
            row.setTextColor(0xFF333333);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The icon is a drawable resource ID; 0 draws no icon.
            row.setCompoundDrawablesWithIntrinsicBounds(bean.icon, 0, 0, 0);
            row.setCompoundDrawablePadding((int) (10 * density));
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (24 * density), (int) (12 * density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, so a listener that opens another window or
                    // screen does so with the menu already gone.
                    dismiss();
                    if (mOnItemClickLinsener != null) {
                        mOnItemClickLinsener.onItemClick(position, bean);
                    }
                }
            });
            content.addView(row);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background is what lets outside touches dismiss the popup on older platform
        // versions. The panel itself draws the visible background.
        setBackgroundDrawable(new GradientDrawable());
        // Focusable, so the popup takes key input and the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnItemClickLinsener(OnItemClickLinsener onItemClickLinsener) {
        mOnItemClickLinsener = onItemClickLinsener;
    }

    /**
     * Holds an icon resource ID and the row text; its fields are read only by the popup.
     */
    public static class ListBean {
        private final int icon;
        private final String text;

        public ListBean(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }
    }

    public interface OnItemClickLinsener {
        void onItemClick(int position, ListBean bean);
    }
}
