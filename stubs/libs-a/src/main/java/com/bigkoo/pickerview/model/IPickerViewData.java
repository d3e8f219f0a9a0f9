// Stand-in for Android-PickerView (com.bigkoo.pickerview): an option that supplies its own display text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
