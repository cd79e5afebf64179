// Stand-in for Android-PickerView 3.2's OptionsPickerView (com.bigkoo.pickerview, not served here): three
// linked wheels (level 2 follows level 1, level 3 follows both); 确定 reports the three indexes.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final WheelView[] wheels = new WheelView[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private int select1, select2, select3;

    private OptionsPickerView(Builder b) {
        super(b.context, !b.dialog);
        listener = b.listener;
        title.setText(b.title);
        setCanceledOnTouchOutside(b.outSideCancelable);
        for (int i = 0; i < 3; i++) {
            wheels[i] = addWheel();
            wheels[i].setDividerColor(b.dividerColor);
            wheels[i].setTextColorCenter(b.textColorCenter);
            wheels[i].setTextSize(b.contentTextSize);
        }
        wheels[0].setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                select(index, 0, 0);
            }
        });
        wheels[1].setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                select(wheels[0].getCurrentItem(), index, 0);
            }
        });
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        select1 = option1;
        select2 = option2;
        select3 = option3;
        if (options1 != null) select(option1, option2, option3);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        wheels[0].setAdapter(new ArrayWheelAdapter<>(options1));
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        select(select1, select2, select3);
    }

    private void select(int option1, int option2, int option3) {
        wheels[0].setCurrentItem(option1);
        int a = wheels[0].getCurrentItem();
        if (options2 == null || a >= options2.size()) return;
        wheels[1].setAdapter(new ArrayWheelAdapter<>(options2.get(a)));
        wheels[1].setCurrentItem(option2);
        int b = wheels[1].getCurrentItem();
        if (options3 == null || a >= options3.size() || b >= options3.get(a).size()) return;
        wheels[2].setAdapter(new ArrayWheelAdapter<>(options3.get(a).get(b)));
        wheels[2].setCurrentItem(option3);
    }

    @Override
    void onSubmit(View v) {
        listener.onOptionsSelect(wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), wheels[2].getCurrentItem(), v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private boolean dialog, outSideCancelable = true;
        private String title;
        private int dividerColor = 0xffd5d5d5, textColorCenter = 0xff2a2a2a, contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
