/*
 * Feeds an adapter view with the group's members followed by action cells: an add cell for
 * everyone, plus a delete cell when the viewer is the founder. Rows reuse a ViewHolder, and
 * loadMember fetches each member's avatar and name asynchronously. The holder records which member
 * it currently shows, so a late result cannot overwrite a row that has since been recycled.
 */
package com.garsavan.app.ui.chat.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.a.b_2;
import com.garsavan.app.R;
import com.garsavan.app.a.j;
import com.garsavan.app.b.c_2;
import com.garsavan.app.data.entity.GroupMember;
import com.garsavan.app.data.entity.User;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 群组详情中的群组成员显示适配器
 */

public class GroupDetailAdapter extends BaseAdapter {

    private List<GroupMember> mGroupMemberList = null;
    private boolean mIsFounder;
    private Context mContext;

    public GroupDetailAdapter(Context context, List<GroupMember> groupMemberList, boolean isFounder) {
        mContext = context;
        // A null list becomes empty, so getCount still yields the action cells.
        mGroupMemberList = groupMemberList == null ? new ArrayList<GroupMember>() : groupMemberList;
        mIsFounder = isFounder;
    }

    @Override
    public int getCount() {
        // Two extra cells for a founder and one otherwise. With 5 members, a founder sees 7 cells
        // (add at 5, delete at 6) and others see 6 (add at 5).
        return mIsFounder ? mGroupMemberList.size() + 2 : mGroupMemberList.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Indexes the member list directly, so only positions below the member count are valid
        // here.
        return mGroupMemberList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_group_detail, null);
            holder.userHeadIv = (ImageView) convertView.findViewById(R.id.user_head_iv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (i < mGroupMemberList.size()) {
            GroupMember groupMember = mGroupMemberList.get(i);
            // Records the member before starting the load; loadMember compares against it when the
            // result arrives.
            holder.boundMember = groupMember;
            if (groupMember != null) {
                loadMember(mContext, groupMember, holder);
            }
        } else {
            // Action cells clear the bound member and the name, so a pending load for the member
            // this view used to show is ignored.
            holder.boundMember = null;
            holder.userNameTv.setText("");
            if (mIsFounder) {
                if (i == mGroupMemberList.size()) {
                    holder.userHeadIv.setImageResource(R.drawable.selector_add_member);
                }
                if (i == mGroupMemberList.size() + 1) {
                    holder.userHeadIv.setImageResource(R.drawable.selector_delete_member);
                }
            } else {
                if (i == mGroupMemberList.size()) {
                    holder.userHeadIv.setImageResource(R.drawable.selector_add_member);
                }
            }
        }
        return convertView;
    }

    private void loadMember(final Context context, final GroupMember groupMember, final ViewHolder holder) {
        j.a().a(context, groupMember.id)
                .compose(c_2.a())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // Reference comparison: the result is applied only if this holder still
                        // shows the same member. A non-empty alias takes priority over the user's
                        // name.
                        if (user != null && holder.boundMember == groupMember) {
                            b_2.a(user.face, mContext, holder.userHeadIv, R.drawable.default_head);
                            String name = TextUtils.isEmpty(groupMember.alias) ? user.name : groupMember.alias;
                            holder.userNameTv.setText(name);
                        }
                    }
                });
    }

    class ViewHolder {
        ImageView userHeadIv;
        TextView userNameTv;
        GroupMember boundMember;
    }
}
