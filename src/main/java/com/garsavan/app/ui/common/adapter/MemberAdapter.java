/*
 * Adapts a SelectedMemberModel's members for an AdapterView, each shown as a head image and name.
 * In editable mode, getCount adds trailing tiles after the members: an add tile always, and a
 * delete tile once there are at least two members. getView tells members and tiles apart by
 * comparing the position with getMemberListCount. updateView swaps in a new model's list and
 * redraws.
 */
package com.garsavan.app.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter{
    private Context mContext;
    private List<Object> mMemberList = new ArrayList<>();
    private boolean isEditable = true;

    /**
     * isEditable given here replaces the field's default of true.
     */
    public MemberAdapter(Context context, SelectedMemberModel selectedMemberModel, boolean isEditable) {
        this.mContext = context;
        mMemberList = selectedMemberModel.getSelectedMemberList();
        this.isEditable = isEditable;
    }

    @Override
    public int getCount() {
        // For example, with three members and editing on, the count is 5: positions 0 to 2 are
        // members, 3 is add and 4 is delete. With one member it is 2 (member and add), and with
        // none it is 1 (add only).
        int count;
        if (!isEditable) {
            count = mMemberList.size();
        } else {
            if (mMemberList.isEmpty()) {
                count = 1;
            } else if (mMemberList.size() == 1) {
                count = 2;
            } else {
                count = mMemberList.size() +2;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the member list directly, so it only applies to positions below
        // getMemberListCount.
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Counts only members, never the add and delete tiles, which makes it the boundary getView
     * uses.
     */
    public int getMemberListCount() {
        return mMemberList.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // A row view is inflated once and its holder kept in the tag, so recycled views skip the
        // findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_member_list, null);
            holder.userHeadIv = (ImageView) view.findViewById(R.id.head_icon_iv);
            holder.userNameTv = (TextView) view.findViewById(R.id.name_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (position < getMemberListCount()) {
            Object user = mMemberList.get(position);

            if (user instanceof UserEntity) {
                UserEntity contacts = (UserEntity) user;
                ImageLoader.load(contacts.face, mContext, holder.userHeadIv, R.drawable.default_head);
                holder.userNameTv.setText(contacts.name);
            } else if (user instanceof PhoneContacts) {
                PhoneContacts contacts = (PhoneContacts) user;
                ImageLoader.load(R.drawable.ic_phone_contacts_selected, mContext, holder.userHeadIv, R.drawable.default_head);
                holder.userNameTv.setText(contacts.contactsName);
            } else if (user instanceof EmailContacts) {
                EmailContacts contacts = (EmailContacts) user;
                ImageLoader.load(R.drawable.ic_add_member_email_pressed, mContext, holder.userHeadIv, R.drawable.default_head);
                holder.userNameTv.setText(contacts.email);
            }
        } else if (position == getMemberListCount()){
            holder.userHeadIv.setImageResource(R.drawable.selector_add_member);
            // The name is cleared because a recycled view may still show a member's name.
            holder.userNameTv.setText("");
        } else if (position == getMemberListCount() + 1) {
            holder.userHeadIv.setImageResource(R.drawable.selector_delete_member);
            holder.userNameTv.setText("");
        }

        return view;
    }

    /**
     * The current list is cleared first, then the field points at the new model's list, and
     * notifyDataSetChanged redraws with the new count.
     */
    public void updateView(SelectedMemberModel selectedMemberModel) {
        mMemberList.clear();
        mMemberList = selectedMemberModel.getSelectedMemberList();

        notifyDataSetChanged();
    }

    /**
     * Nothing is redrawn here; getCount only reflects the new mode after the caller triggers a
     * refresh such as updateView.
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public static class ViewHolder {
        ImageView userHeadIv;
        TextView userNameTv;
    }
}
