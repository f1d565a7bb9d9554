/*
 * Callback receiving the current selection as a string-to-string map.
 */
package com.garsavan.app.ui.chat.forward.Listener;

import java.util.Map;

public interface OnItemSelectedListener {
    /**
     * 选中的对象
     */
    void onItemSelected(Map<String, String> selectedCubeList);
}
