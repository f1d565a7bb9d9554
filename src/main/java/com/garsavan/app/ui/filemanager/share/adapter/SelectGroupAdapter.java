/*
 * Binds group rows for the share picker and turns each tap into a selection toggle plus a share
 * prompt. A tap toggles the group's cube in a map of cube to group name and reports the whole map
 * to an optional listener. It then asks ShareFileActivity to confirm sharing to that group as a
 * group chat. The map is kept by reference, so the caller sees every change, and
 * updateSelectedCubeMap() can swap in another.
 */
package com.garsavan.app.ui.filemanager.share.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.garsavan.app.R;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择群组
 */
public class SelectGroupAdapter extends HeaderFooterAdapter<GroupListViewModel> {

    /**
     * This HashMap is always replaced in the constructor by the caller's map.
     */
    private Map<String, String> mSelectedCubeMap = new HashMap<>();
    private ShareFileActivity mActivity;
    private OnItemSelectedListener mOnItemSelectedListener;

    public SelectGroupAdapter(RecyclerView recyclerView, int layoutResId, Map<String, String> selectedCubeMap, ShareFileActivity activity) {
        super(recyclerView, layoutResId);
        mSelectedCubeMap = selectedCubeMap;
        mActivity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, GroupListViewModel item, final int position, boolean isScrolling) {
        RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
        final CheckBox mGroupCb = (CheckBox) holder.findView(R.id.checkbox);
        // The checkbox is hidden, but its checked state is still kept in step with the map below.
        mGroupCb.setVisibility(View.GONE);
        ImageView mGroupHeadIv = (ImageView) holder.findView(R.id.group_head_iv);
        TextView mGroupNameTv = (TextView) holder.findView(R.id.group_name_tv);

        final GroupListViewModel group = item;
        if (group != null) {
            ImageLoader.load(group.groupEntity.face, mContext, mGroupHeadIv, R.drawable.default_head);
            mGroupNameTv.setText(group.groupEntity.name);

            final String cube = group.groupEntity.cube;
            if (isSelected(cube)) {
                mGroupCb.setChecked(true);
            } else {
                mGroupCb.setChecked(false);
            }

            // A new listener is attached on every bind, so a recycled row acts on the cube of the
            // item it now shows.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected group removes it, and tapping an unselected one adds it
                    // with its name. For example, two taps on the same group leave the map as it
                    // was.
                    if (mSelectedCubeMap.containsKey(cube)) {
                        mSelectedCubeMap.remove(cube);
                        mGroupCb.setChecked(false);
                    } else {
                        mSelectedCubeMap.put(cube, group.groupEntity.name);
                        mGroupCb.setChecked(true);
                    }

                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(mSelectedCubeMap);
                    }

                    // The prompt opens on every tap, including a tap that just removed the group
                    // from the map.
                    mActivity.showShareDialog(cube, group.groupEntity.name, ChatType.GROUP_CHAT);
                }
            });
        }
    }


    public boolean isSelected(String cube) {
        return mSelectedCubeMap.containsKey(cube);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * 更新选中的
     */
    public void updateSelectedCubeMap(Map<String, String> selectedCubeMap) {
        // An empty map is ignored, so this cannot clear the selection. A non-empty map replaces
        // the reference, redraws every row and is reported to the listener.
        if (selectedCubeMap.isEmpty()) {
            return;
        }

        mSelectedCubeMap = selectedCubeMap;
        notifyDataSetChanged();

        if (mOnItemSelectedListener != null) {
            mOnItemSelectedListener.onItemSelected(mSelectedCubeMap);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Map<String, String> selectedCubeMap);
    }
}
