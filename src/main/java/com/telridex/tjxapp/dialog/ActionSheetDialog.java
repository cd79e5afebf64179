/*
 * Builds the sheet lazily: items queue in a list, the dialog and its row container are created on
 * the first builder() or show() call, and each show() rebuilds every row from the queued list.
 * Items added after a show() appear only on the next show().
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telridex.tjxapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet at the bottom of the screen: one row per sheet item, then 取消. Items and
 * builder() may come in either order; the rows are made in show(). A tap closes the sheet and
 * reports the item's number, counted from 1 in the order the items were added.
 */
public class ActionSheetDialog {
    private final Context mContext;
    /**
     * Only ever grows through addSheetItem, so a second show() lists every item added so far, not
     * just the newest ones.
     */
    private final List<SheetItem> mSheetItems = new ArrayList<>();
    private Dialog mDialog;
    private LinearLayout mItemsView;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    public ActionSheetDialog builder() {
        // The guard keeps a single dialog across repeated calls, from the caller and again from
        // show(); mItemsView is only assigned here, so show() must run builder() before touching
        // it.
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
            mDialog.setContentView(R.layout.dialog_action_sheet);
            mItemsView = mDialog.findViewById(R.id.action_sheet_items);
            mDialog.findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            // Stretch the window across the screen and pin it to the bottom edge, which gives the
            // sheet its look.
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            mDialog.getWindow().setAttributes(params);
        }
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        mSheetItems.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        builder();
        // Cleared first so that showing the sheet again does not duplicate the rows made by an
        // earlier show().
        mItemsView.removeAllViews();
        // 48 dp converted to pixels: at density 2.0 each row is 96 px tall.
        int height = (int) (48 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mSheetItems.size(); i++) {
            // Copied into a final for the click listener and counted from 1, so the first item (i
            // = 0) reports 1.
            final int which = i + 1;
            final SheetItem item = mSheetItems.get(i);
            TextView textView = new TextView(mContext);
            textView.setText(item.name);
            textView.setTextSize(17);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor(item.color.color));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the callback runs; an item with no listener only
                    // closes it.
                    mDialog.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                }
            });
            mItemsView.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        mDialog.show();
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            // A null colour falls back to Blue, so show() never parses a missing colour.
            this.color = color == null ? SheetItemColor.Blue : color;
            this.listener = listener;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }
}
