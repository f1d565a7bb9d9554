/*
 * Binds contact rows grouped by letter for the share picker, with a letter header on the first row
 * of each section. A tap toggles the contact's user cube in a map of cube to user name and reports
 * the whole map to an optional listener. It then asks ShareFileActivity to confirm sharing to that
 * contact as a single chat. The constructor's map is kept by reference, so the caller sees every
 * change, and updateSelectedCubeMap() can swap in another.
 */
package com.garsavan.app.ui.filemanager.share.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.quickIndex.adapter.BaseQuickAdapter;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.garsavan.app.R;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择好友
 */
public class SelectMeFriendsAdapter extends BaseQuickAdapter {

    /**
     * This HashMap is always replaced in the constructor by the caller's map.
     */
    private Map<String, String> mSelectedCubeMap = new HashMap<>();
    private OnItemSelectedListener mOnItemSelectedListener;
    private ShareFileActivity mActivity;

    public SelectMeFriendsAdapter(RecyclerView recyclerView, Collection<SortModel> data, int layoutResId, Map<String, String> selectedCubeMap, ShareFileActivity activity) {
        super(recyclerView, data, layoutResId);
        mSelectedCubeMap = selectedCubeMap;
        mActivity = activity;
    }

    @Override
    protected void convert(CommonViewHolder holder, SortModel item, final int position) {
        TextView lettersTv = (TextView) holder.findView(R.id.letters_tv);
        RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
        final CheckBox mContactsCb = (CheckBox) holder.findView(R.id.contacts_cb);
        // The checkbox is hidden, but its checked state is still set from the map below.
        mContactsCb.setVisibility(View.GONE);
        ImageView mContactsHeadIv = (ImageView) holder.findView(R.id.contacts_head_iv);
        TextView mContactsNameTv = (TextView) holder.findView(R.id.contacts_name_tv);

        // Each item must really be a ContactsListViewModel; any other SortModel makes this cast
        // throw ClassCastException.
        final ContactsListViewModel contacts = (ContactsListViewModel) item;
        if (contacts != null) {
            // 分组的第一项显示字母标题
            if (position == super.getPositionForSection(super.getSectionForPosition(position))) {
                lettersTv.setText(contacts.getSortLetters());
                lettersTv.setVisibility(View.VISIBLE);
            } else {
                lettersTv.setVisibility(View.GONE);
            }

            ImageLoader.load(contacts.face, mContext, mContactsHeadIv, R.drawable.default_head);
            mContactsNameTv.setText(contacts.username);

            final String userCube = contacts.userCube;
            if (isSelected(userCube)) {
                mContactsCb.setChecked(true);
            } else {
                mContactsCb.setChecked(false);
            }

            // A new listener is attached on every bind, so a recycled row acts on the contact it
            // now shows.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on the same contact removes the entry the first tap added.
                    if (mSelectedCubeMap.containsKey(userCube)) {
                        mSelectedCubeMap.remove(userCube);
                        mContactsCb.setChecked(false);
                    } else {
                        mSelectedCubeMap.put(userCube, contacts.username);
                        mContactsCb.setChecked(true);
                    }

                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(mSelectedCubeMap);
                    }

                    // The prompt opens on every tap, including a tap that deselected the contact.
                    mActivity.showShareDialog(userCube, contacts.username, ChatType.SINGLE_CHAT);
                }
            });
        }
    }

    public boolean isSelected(String userCube) {
        return mSelectedCubeMap.containsKey(userCube);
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
