/*
 * Fills a list of group members followed by one or two action cells. Every caller gets a trailing
 * add cell, and when the founder flag is set a second trailing cell shows a delete icon. getCount
 * adds those extra cells, and getView decides what each row shows by comparing its position with
 * the member count. Row views are recycled through a holder stored in the view's tag. The list
 * passed in is kept as given, not copied.
 */
package com.garsavan.app.ui.chat.group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 拿到所有群成员
 */
public class GroupMemberAdapter extends BaseAdapter {

    private List<UserEntity> mGroupMemberList;//群成员列表
    private Context mContext;
    private boolean mIsFounder;

    public GroupMemberAdapter(Context context, List<UserEntity> memberList, boolean isFounder) {
        mContext = context;
        // A null list becomes empty so size() needs no null check; with no members a founder still
        // gets two cells (add, delete) and others get one.
        mGroupMemberList = memberList == null ? new ArrayList<UserEntity>() : memberList;
        mIsFounder = isFounder;
    }

    @Override
    public int getCount() {
        //判断是不是群主
        return mIsFounder ? (mGroupMemberList.size() + 2) : (mGroupMemberList.size() + 1);
        //群主：成员+2（加号和减号），非群主：成员+1（加号）
    }

    @Override
    public Object getItem(int position) {
        // Only positions below the member count map to a member; the trailing action cells have no
        // entry in the list.
        return mGroupMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once; recycled rows get them
        // back from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_group_detail, null);
            holder.userHeadIv = (ImageView) convertView.findViewById(R.id.user_head_iv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example with 3 members and the founder flag set: the count is 5, positions 0 to 2 are
        // members, 3 is add and 4 is delete.
        if (position < mGroupMemberList.size()) {
            UserEntity user = mGroupMemberList.get(position);
            if (user != null) {
                ImageLoader.displayImage(user.face, mContext, holder.userHeadIv, R.drawable.default_head);
                holder.userNameTv.setText(user.name);
            }
        } else {
            // Action cells show no name, and the text is cleared because a recycled row may still
            // hold a member's name.
            holder.userNameTv.setText("");
            if (mIsFounder) {//是群主的时候
                if (position == mGroupMemberList.size()) {
                    holder.userHeadIv.setImageResource(R.drawable.selector_add_member);//点击Item的时候改变背景
                }
                if (position == mGroupMemberList.size() + 1) {
                    holder.userHeadIv.setImageResource(R.drawable.selector_delete_member);
                }
            } else {//不是群主的时候
                if (position == mGroupMemberList.size()) {
                    holder.userHeadIv.setImageResource(R.drawable.selector_add_member);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the avatar and name views of one inflated row so rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView userHeadIv;
        TextView userNameTv;
    }
}
