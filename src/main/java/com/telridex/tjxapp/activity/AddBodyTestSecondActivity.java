/*
 * Collects water, protein, inorganic salt and muscle as text, and toggles a view in each field's
 * row while that field has content. On click it checks the four values in that order and stops at
 * the first that is not positive. It then adds the raw strings, not parsed numbers, to the reused
 * intent, which still holds the first step's extras, and starts the third step.
 */
package com.telridex.tjxapp.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telridex.tjxapp.R;
import com.telridex.tjxapp.base.BaseActivity;

public class AddBodyTestSecondActivity extends BaseActivity {

    private EditText etWater;
    private EditText etProtein;
    private EditText etInorganicSalt;
    private EditText etMuscle;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        etWater = findViewById(R.id.add_body_test_second_et_water);
        etProtein = findViewById(R.id.add_body_test_second_et_protein);
        etInorganicSalt = findViewById(R.id.add_body_test_second_et_inorganic_salt);
        etMuscle = findViewById(R.id.add_body_test_second_et_muscle);
    }

    @Override
    protected void initListeners() {
        // Requires initViews to have bound the fields first; a null field would throw here.
        setChanged(etWater);
        setChanged(etProtein);
        setChanged(etInorganicSalt);
        setChanged(etMuscle);
    }

    // Shows the sibling view next to the field only while the field has text
    public void setChanged(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Relies on the field's parent being a ViewGroup with a second child. INVISIBLE
                // keeps that child's space, so the row layout does not shift as text is typed or
                // cleared.
                if (TextUtils.isEmpty(s)) {
                    ((ViewGroup) et.getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) et.getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String water = etWater.getText().toString();
        // Any value the helper turns into zero or less blocks the step with that field's toast,
        // and the later fields are not checked.
        if (com.telridex.tjxapp.utils.TextUtils.getNumberFromText(water) <= 0) {
            toast("输入的水分不正确");
            return;
        }
        String protein = etProtein.getText().toString();
        if (com.telridex.tjxapp.utils.TextUtils.getNumberFromText(protein) <= 0) {
            toast("输入的蛋白质不正确");
            return;
        }
        String inorganicSalt = etInorganicSalt.getText().toString();
        if (com.telridex.tjxapp.utils.TextUtils.getNumberFromText(inorganicSalt) <= 0) {
            toast("输入的无机盐不正确");
            return;
        }
        String muscle = etMuscle.getText().toString();
        if (com.telridex.tjxapp.utils.TextUtils.getNumberFromText(muscle) <= 0) {
            toast("输入的肌肉量不正确");
            return;
        }

        // setComponent keeps every extra already on the intent, so weight, height and bodyFatRate
        // reach the third step alongside these four.
        startActivity(getIntent().setComponent(new ComponentName(mContext, AddBodyTestThirdActivity.class))
                .putExtra("water", water)
                .putExtra("protein", protein)
                .putExtra("inorganicSalt", inorganicSalt)
                .putExtra("muscle", muscle));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_body_test_second;
    }
}
