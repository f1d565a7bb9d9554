// Part of the small replacement of the bigkoo Android-PickerView library (not served by a
// registry): an option that supplies its own text for the options picker.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
