// Stand-in for Android-PickerView's IPickerViewData (com.bigkoo.pickerview, not served here): an item's wheel text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
