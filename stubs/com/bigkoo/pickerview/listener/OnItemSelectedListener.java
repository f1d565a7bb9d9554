// Part of the small replacement of the bigkoo Android-PickerView library (not served by a
// registry): hears the index a WheelView settles on.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
