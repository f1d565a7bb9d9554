/*
 * Binds User rows into a list where tapping a row toggles that user in a selection map keyed by
 * user id. After each change, an optional listener is told the new selection. convert draws the
 * avatar, name and checkbox from the map, so the selection survives row recycling and rebinding.
 * removeSelectedUser lets outside code drop a user and redraw every row. Both getSelectedUserList
 * and the listener hand out fresh lists rather than the map itself.
 */
package com.garsavan.app.ui.chat.group.adapter;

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
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Selection keyed by user id, so the same user cannot be selected twice. Being a HashMap, it
     * gives the listener no fixed order.
     */
    private Map<Long, User> mSelectedUserMap;

    public AtAdapter(RecyclerView recyclerView, int layoutRes) {
        super(recyclerView, layoutRes);
        mSelectedUserMap = new HashMap<>();
    }

    @Override
    protected void convert(b_2 holder, final User data, int position, boolean isScrolling) {
        RelativeLayout rootLayout = (RelativeLayout) holder.a(R.id.root_layout);
        final CheckBox mContactsCb = (CheckBox) holder.a(R.id.contacts_cb);
        ImageView headIv = (ImageView) holder.a(R.id.contacts_head_iv);
        TextView nameTv = (TextView) holder.a(R.id.contacts_name_tv);

        if (data != null) {
            com.ralverel.tools.a.b_2.a(data.face, mContext, headIv, R.drawable.default_head);

            // Shows the nickname when it is non-empty and otherwise falls back to the account
            // name.
            String name = TextUtils.isEmpty(data.nickname) ? data.name : data.nickname;
            nameTv.setText(name);

            final long userId = data.id;

            // The check state is set on every bind because a recycled row keeps the previous
            // user's check state.
            if (isSelected(userId)) {
                mContactsCb.setChecked(true);
            } else {
                mContactsCb.setChecked(false);
            }

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedUserMap.containsKey(userId)) {//取消选择
                        mSelectedUserMap.remove(userId);
                        mContactsCb.setChecked(false);
                    } else {
                        mSelectedUserMap.put(userId, data);
                        mContactsCb.setChecked(true);
                    }

                    if (mOnItemSelectedListener != null) {
                        // The listener receives a copy, so it may keep or change the list without
                        // touching the selection.
                        List<User> userList = new ArrayList<>(mSelectedUserMap.values());
                        mOnItemSelectedListener.onItemSelected(userList);
                    }
                }
            });
        }
    }

    private boolean isSelected(long userId) {
        return mSelectedUserMap.containsKey(userId);
    }

    public List<User> getSelectedUserList(){
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null.
        return mSelectedUserMap.isEmpty() ? null : new ArrayList<>(mSelectedUserMap.values());
    }

    public void removeSelectedUser(User removeUser){
        // With an empty selection nothing is removed, redrawn or reported. Otherwise the user is
        // matched by id only, and notifyDataSetChanged rebinds every row so the checkbox clears.
        // The listener is called even if that id was not selected.
        if (!mSelectedUserMap.isEmpty()){
            mSelectedUserMap.remove(removeUser.id);
            notifyDataSetChanged();

            //通知回调
            if (mOnItemSelectedListener != null){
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
