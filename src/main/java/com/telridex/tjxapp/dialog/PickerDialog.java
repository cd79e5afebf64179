/*
 * Shows a full-width wheel picker anchored to the bottom of the screen and reports the chosen row
 * on confirm. The wheel offers either a list of strings or a range of integers. The setters only
 * store values, and onCreate reads them when the dialog is first shown. So the type, the range or
 * strings, the current index and the title must all be set before show(). Confirm closes the
 * dialog first and then gives the listener both the wheel index and its text.
 */
package com.telridex.tjxapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.telridex.tjxapp.R;
import com.telridex.tjxapp.utils.DensityUtils;

import java.util.List;

public class PickerDialog extends Dialog {

    public enum Type{
        Number, String
    }
    /**
     * Defaults to String, so mStrings must be set unless setType(Number) is called.
     */
    private Type mType = Type.String;

    private int mMinValue;
    private int mMaxValue;
    /**
     * This is a wheel index, not a value: for the Number type, index 0 is mMinValue.
     */
    private int mCurrent;
    private List<String> mStrings;
    private OnConfirmClickListener mOnConfirmClickListener;
    private String mTitle;

    public PickerDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picker);

        final WheelView wheelView = findViewById(R.id.wheelView);
        if (mType == Type.String) {
            wheelView.setAdapter(new ArrayWheelAdapter<>(mStrings));
        } else {
            // The numeric wheel lists mMinValue through mMaxValue, and its index is the offset
            // from mMinValue.
            wheelView.setAdapter(new NumericWheelAdapter(mMinValue, mMaxValue));
        }
        wheelView.setCurrentItem(mCurrent);
        // The wheel is not cyclic, so scrolling stops at the first and last rows instead of
        // wrapping around.
        wheelView.setCyclic(false);

        TextView tvConfirm = findViewById(R.id.pickerdialog_tv_confim);
        TextView tvTitle = findViewById(R.id.pickerdialog_tv_title);
        TextView tvCancle = findViewById(R.id.pickerdialog_tv_cancel);

        //点击取消关闭该窗口
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (mOnConfirmClickListener != null) {
                    int currentItem = wheelView.getCurrentItem();
                    // Java evaluates left to right, so the two ints are added before the empty
                    // string turns the sum into text. With mMinValue 5 and index 3, the text is
                    // "8", not "35".
                    String text = mType == Type.String ? mStrings.get(currentItem) : currentItem + mMinValue + "";
                    mOnConfirmClickListener.onClick(currentItem, text);
                }
            }
        });

        tvTitle.setText(mTitle);

        // Anchors the window to the screen bottom with no decor padding, so the sheet sits flush
        // against the bottom edge.
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getAttributes().width = DensityUtils.getScreenSize(getContext(), 1);//修改宽度
    }

    public void setStrings(List<String> strings) {
        mStrings = strings;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    public void setCurrent(int current) {
        mCurrent = current;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
    }

    public interface OnConfirmClickListener {
        void onClick(int position, String string);
    }
}
