/*
 * After each edit, finds the first '.' and deletes every character beyond the allowed count after
 * it, then moves the cursor to the end.
 */
package com.telridex.tjxapp.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a number typed in the field to at most the given digits after the decimal point.
 */
public class EditTextWatcher implements TextWatcher {

    private final EditText mEditText;
    private final int mDecimals;

    public EditTextWatcher(EditText editText, int decimals) {
        mEditText = editText;
        mDecimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int dot = s.toString().indexOf('.');
        // With 2 decimals, "3.1415" has 4 digits after the dot at index 1, so everything from
        // index 4 is deleted, leaving "3.14".
        if (dot >= 0 && s.length() - dot - 1 > mDecimals) {
            s.delete(dot + mDecimals + 1, s.length());
            mEditText.setSelection(s.length());
        }
    }
}
