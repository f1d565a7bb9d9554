/*
 * A RecyclerView adapter over User rows that lets several contacts be ticked at once. Each row
 * shows the avatar, the nickname (or the name when the nickname is empty) and a checkbox. The
 * selection lives in one map keyed by user id. convert reads that map to restore each recycled
 * row, and a row click toggles the entry in it. Every change to the map sends the listener a new
 * list copied from it.
 */
package com.garsavan.app.ui.chat.at.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.c.a.a_2;
import com.ralverel.tools.c.a.b_2;
import com.garsavan.app.R;
import com.garsavan.app.data.entity.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtAdapter extends a_2<User> {

    /**
     * Keyed by user id, so two User objects with the same id count as one selection. It survives
     * scrolling because rows are rebuilt from it, not from the checkbox.
     */
    private Map<Long, User> mSelectedUserMap = new HashMap<>();

    private OnItemSelectedListener mOnItemSelectedListener;

    public AtAdapter(RecyclerView recyclerView, int layoutId) {
        super(recyclerView, layoutId);
    }

    @Override
    protected void convert(b_2 holder, User data, int position, boolean isScrolling) {
        final RelativeLayout mRootLayout = (RelativeLayout) holder.a(R.id.root_layout);
        final CheckBox mContactsCb = (CheckBox) holder.a(R.id.contacts_cb);
        ImageView mContactsHeadIv = (ImageView) holder.a(R.id.contacts_head_iv);
        TextView mContactsNameTv = (TextView) holder.a(R.id.contacts_name_tv);

        final User user = data;
        if (user != null) {
            //加载头像
            String imageUrl = user.face;
            com.ralverel.tools.a.b_2.a(imageUrl, mContext, mContactsHeadIv, R.drawable.default_head);

            //若昵称不为空显示昵称，否则显示用户名
            String nickName = TextUtils.isEmpty(user.nickname) ? user.name : user.nickname;
            mContactsNameTv.setText(nickName);

            //判断选择状态
            final long userId = user.id;
            // Both branches are needed, because a recycled row may still show the previous user's
            // tick.
            if (isSelected(userId)) {
                mContactsCb.setChecked(true);
            } else {
                mContactsCb.setChecked(false);
            }

            //选择或取消选中状态
            mRootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is set again on every bind and captures this row's id,
                    // user and checkbox. A click therefore toggles the right entry even after the
                    // row was reused.
                    if (mSelectedUserMap.containsKey(userId)) {
                        mSelectedUserMap.remove(userId);
                        mContactsCb.setChecked(false);
                    } else {
                        mSelectedUserMap.put(userId, user);
                        mContactsCb.setChecked(true);
                    }

                    if (mOnItemSelectedListener != null) {
                        // A fresh copy each time, in HashMap order rather than list order, so the
                        // receiver can keep or change it without touching the selection.
                        List<User> userList = new ArrayList<>(mSelectedUserMap.values());
                        mOnItemSelectedListener.onItemSelected(userList);
                    }
                }
            });

        }
    }

    public List<User> getSelectedUserList() {
        if (mSelectedUserMap.isEmpty()) {
            // Returns null, not an empty list, when nothing is selected, so callers must check for
            // null.
            return null;
        }

        return new ArrayList<>(mSelectedUserMap.values());
    }

    public void removeSelectedUser(User user) {
        if (!mSelectedUserMap.isEmpty()) {
            // Removes by id, so any User with the same id works. notifyDataSetChanged rebinds the
            // rows, which clears the removed user's checkbox. With an empty map nothing happens
            // and the listener is not called.
            mSelectedUserMap.remove(user.id);
            notifyDataSetChanged();

            if (mOnItemSelectedListener != null) {
                List<User> userList = new ArrayList<>(mSelectedUserMap.values());
                mOnItemSelectedListener.onItemSelected(userList);
            }
        }
    }

    private boolean isSelected(long userId) {
        return mSelectedUserMap.containsKey(userId);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(List<User> userList);
    }
}
