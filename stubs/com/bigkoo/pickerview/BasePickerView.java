// Stand-in for Android-PickerView's BasePickerView (com.bigkoo.pickerview, not served here): a dialog with a
// 取消/title/确定 bar above a row of wheels.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;

/**
 * In this stub the picker is always a Dialog, for both the bottom and the centred style. The
 * library's BasePickerView adds its bottom sheet to the activity's decor view and uses a Dialog
 * only when isDialog is set.
 */
abstract class BasePickerView extends Dialog {
    final TextView title;
    private final LinearLayout wheels;

    BasePickerView(Context context, boolean bottom) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("取消"));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(button("确定"));
        root.addView(bar);
        wheels = new LinearLayout(context);
        root.addView(wheels);
        setContentView(root);
        if (bottom) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView button(final String text) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setTextColor(0xff057dff);
        int p = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        b.setPadding(p, p, p, p);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (text.equals("确定")) onSubmit(v);
                dismiss();
            }
        });
        return b;
    }

    WheelView addWheel() {
        WheelView w = new WheelView(getContext());
        w.setCyclic(false);
        wheels.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return w;
    }

    abstract void onSubmit(View v);
}
