/*
 * Holds the selection state that the share-target list adapters use. This state is a map from cube
 * id to display name, taken from an ISelectedMapProvider when the helper is created. Adapters
 * toggle entries through cacheSelectedCb and query isSelected when binding rows. They call
 * updateSelectedCubeMap to redraw and notify the registered listener.
 */
package com.garsavan.app.ui.share.local.fragment.adapter;

import android.support.v7.widget.RecyclerView;

import com.garsavan.app.ui.share.local.fragment.ife.ISelectedMapProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * description：选择适配助手
 */

public class SelectAdapterHelper {
    //选择点击回调
    public OnItemSelectedListener mOnItemSelectedListener;
    /**
     * 选择的cube集合
     */
    private Map<String, String> mSelectedCubeMap = new HashMap<>();

    public static SelectAdapterHelper init(ISelectedMapProvider provider) {
        SelectAdapterHelper helper = new SelectAdapterHelper();
        // The map the provider returns is stored as is, not copied, so toggles made through this
        // helper change that same map object.
        helper.setmSelectedCubeMap(provider.getSelectedCubeMap());
        return helper;
    }

    /**
     * 如果含有就复出来，否则就添加进去
     * @param map
     * @param key
     */
    public boolean cacheSelectedCb(Map<String, String> map, String key, String value) {
        // Toggles the key: an existing entry is removed and an absent one is added with value. The
        // result is whether the key was present before, so true means it is now deselected.
        // Example: on an empty map, toggling "g1" adds it and returns false, and toggling again
        // removes it and returns true.
        boolean isHaved = map.containsKey(key);
        if (isHaved) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
        return isHaved;
    }

    public Map<String, String> getmSelectedCubeMap() {
        return mSelectedCubeMap;
    }

    public boolean isSelected(String cubeId) {
        return mSelectedCubeMap.containsKey(cubeId);
    }

    public void setmSelectedCubeMap(Map<String, String> mSelectedCubeMap) {
        this.mSelectedCubeMap = mSelectedCubeMap;
    }

    public void updateSelectedCubeMap(RecyclerView.Adapter adapter) {
        // Every row is rebound so each checkbox re-reads the map; the listener fires only if one
        // has been set.
        adapter.notifyDataSetChanged();
        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected();
        }
    }

    /**
     * 点击选择，回调出去
     */
    public interface OnItemSelectedListener {
        void onItemSelected();
    }

}
