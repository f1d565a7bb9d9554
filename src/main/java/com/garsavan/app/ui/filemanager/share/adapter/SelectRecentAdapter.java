/*
 * Binds recent-conversation rows for the share picker, showing each conversation's icon and title.
 * A tap toggles the conversation's cube in a map of cube to title and reports the whole map to an
 * optional listener. It then asks ShareFileActivity to confirm sharing to that cube, always as a
 * single chat. The map passed in is kept by reference, so the caller sees every change, and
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
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 最近聊天
 */
public class SelectRecentAdapter extends HeaderFooterAdapter<MessageRecentViewModel> {

    /**
     * This HashMap is always replaced in the constructor by the caller's map.
     */
    private Map<String, String> mSelectedCubeMap = new HashMap<>();
    private ShareFileActivity mActivity;
    private OnItemSelectedListener mOnItemSelectedListener;

    public SelectRecentAdapter(RecyclerView recyclerView, int layoutResId, Map<String, String> selectedCubeMap, ShareFileActivity activity) {
        super(recyclerView, layoutResId);
        mSelectedCubeMap = selectedCubeMap;
        mActivity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, MessageRecentViewModel item, final int position, boolean isScrolling) {
        RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
        final CheckBox mUserCb = (CheckBox) holder.findView(R.id.user_cb);
        // The checkbox is hidden, but its checked state still mirrors the map.
        mUserCb.setVisibility(View.GONE);
        ImageView mUserHeadIv = (ImageView) holder.findView(R.id.user_head_iv);
        TextView mUserNameTv = (TextView) holder.findView(R.id.user_name_tv);

        final MessageRecentViewModel messageRecent = item;
        if (messageRecent != null) {
            ImageLoader.load(messageRecent.icon, mContext, mUserHeadIv, R.drawable.default_head);
            mUserNameTv.setText(messageRecent.title);

            final String cube = messageRecent.cube;
            if (isSelected(cube)) {
                mUserCb.setChecked(true);
            } else {
                mUserCb.setChecked(false);
            }

            // A new listener is attached on every bind, so a recycled row acts on the conversation
            // it now shows.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a selected conversation removes it, and tapping an unselected one
                    // adds it with its title. Two taps on one row leave the map unchanged.
                    if (mSelectedCubeMap.containsKey(cube)) {
                        mSelectedCubeMap.remove(cube);
                        mUserCb.setChecked(false);
                    } else {
                        mSelectedCubeMap.put(cube, messageRecent.title);
                        mUserCb.setChecked(true);
                    }

                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(mSelectedCubeMap);
                    }

                    // The prompt opens on every tap, even one that deselected the row, and always
                    // passes SINGLE_CHAT.
                    mActivity.showShareDialog(cube, messageRecent.title, ChatType.SINGLE_CHAT);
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
