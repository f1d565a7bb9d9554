/*
 * Binds letter-sorted contact rows for adding people to a group. Each item is cast to User and
 * shown under a letter header, and tapping a row toggles it in a selection map keyed by user id.
 * Ids in the existing-member list get a disabled row and checkbox, so they cannot be toggled. An
 * optional listener receives a fresh copy of the selection after each tap or removeSelectedUser
 * call, and getSelectedUserList reads it on demand.
 */
package com.garsavan.app.ui.chat.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.c.a.b_2;
import com.ralverel.tools.quickIndex.a.a_2;
import com.garsavan.app.R;
import com.garsavan.app.data.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 群组添加联系人适配器
 */
public class GroupAddMemberAdapter extends a_2 {

    private Map<Long, User> mSelectedUserMap;
    /**
     * Ids of people already in the group. When this is null or empty, the enabled state of rows is
     * never changed here.
     */
    private List<Long> mOldMemberIdList;
    private OnItemSelectedListener mOnItemSelectedListener;

    public GroupAddMemberAdapter(RecyclerView recyclerView, int layoutRes, List<Long> oldMemberIdList) {
        super(recyclerView, layoutRes);
        mOldMemberIdList = oldMemberIdList;
        mSelectedUserMap = new HashMap<>();
        mSelectedUserMap.clear();
    }

    @Override
    protected void convert(b_2 holder, com.ralverel.tools.quickIndex.b.a_2 item, int position) {
        RelativeLayout rootLayout = (RelativeLayout) holder.a(R.id.root_layout);
        final CheckBox mContactsCb = (CheckBox) holder.a(R.id.contacts_cb);
        TextView lettersTv = (TextView) holder.a(R.id.letters_tv);
        ImageView headIv = (ImageView) holder.a(R.id.contacts_head_iv);
        TextView nameTv = (TextView) holder.a(R.id.contacts_name_tv);

        // Items arrive as the indexed-list item type and must be Users, or the cast throws.
        final User user = (User) item;

        if (user != null) {
            // A letter header shows only on the first row of its section: this position's section
            // is mapped back to that section's first position and compared. For example, if the B
            // rows start at position 4, row 4 shows "B" and rows 5 onward hide the header.
            int indexOfRaw = getPositionForSection(getSectionForPosition(position));
            if (position == indexOfRaw) {
                lettersTv.setText(user.getSortLetters());
                lettersTv.setVisibility(View.VISIBLE);
            } else {
                lettersTv.setVisibility(View.GONE);
            }

            com.ralverel.tools.a.b_2.a(user.face, mContext, headIv, R.drawable.default_head);
            nameTv.setText(user.name);

            final long userId = user.id;

            // Set on every bind, since a recycled row keeps the old check state.
            if (isSelected(userId)) {
                mContactsCb.setChecked(true);
            } else {
                mContactsCb.setChecked(false);
            }

            //已经存在于群里的成员，不让其点击
            if (mOldMemberIdList != null && mOldMemberIdList.size() > 0) {
                // Disabling the root view stops its click listener from firing, because a disabled
                // view takes taps without performing a click.
                if (mOldMemberIdList.contains(userId)) {
                    mContactsCb.setEnabled(false);
                    rootLayout.setEnabled(false);
                } else {
                    // Re-enables the row so that a recycled view which last showed an existing
                    // member becomes tappable again.
                    mContactsCb.setEnabled(true);
                    rootLayout.setEnabled(true);
                }
            }

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedUserMap.containsKey(userId)) {//取消选择
                        mSelectedUserMap.remove(userId);
                        mContactsCb.setChecked(false);
                    } else {
                        mSelectedUserMap.put(userId, user);
                        mContactsCb.setChecked(true);
                    }

                    if (mOnItemSelectedListener != null) {
                        // The listener gets a copy of the map's values, so changing it does not
                        // alter the selection.
                        List<User> userList = new ArrayList<>(mSelectedUserMap.values());
                        mOnItemSelectedListener.onItemSelected(userList);
                    }
                }
            });
        }
    }

    public List<User> getSelectedUserList() {
        // Returns null rather than an empty list when nothing is selected.
        return mSelectedUserMap.isEmpty() ? null : new ArrayList<>(mSelectedUserMap.values());
    }

    public boolean isSelected(long userId) {
        return mSelectedUserMap.containsKey(userId);
    }

    public void removeSelectedUser(User removeUser) {
        // Does nothing on an empty selection. Otherwise it removes the user by id and rebinds all
        // rows to clear the checkbox. It then reports the remaining selection, even if that id was
        // never selected.
        if (!mSelectedUserMap.isEmpty()) {
            mSelectedUserMap.remove(removeUser.id);
            notifyDataSetChanged();

            //通知回调
            if (mOnItemSelectedListener != null) {
                List<User> userList = new ArrayList<>(mSelectedUserMap.values());
                mOnItemSelectedListener.onItemSelected(userList);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(List<User> userList);
    }
}
