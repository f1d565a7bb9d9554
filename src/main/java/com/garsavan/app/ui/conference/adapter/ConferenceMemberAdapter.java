/*
 * Lists the members chosen for a conference being convened, where one list mixes three kinds of
 * entry: app users, phone contacts and email contacts. The list is taken from
 * SelectedMemberModel.getSelectedMemberList at construction and again on each refresh call.
 * getView checks each entry's runtime type to choose the name text and head image. An entry of any
 * other type leaves the recycled row showing its previous contents.
 */
package com.garsavan.app.ui.conference.adapter;

import android.content.Context;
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

/**
 * 显示召开会议中的的成员列表
 */

public class ConferenceMemberAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This empty list is only a starting value, since the constructor replaces it with the model's
     * list.
     */
    private List<Object> mMemberList = new ArrayList<>();

    public ConferenceMemberAdapter(Context context, SelectedMemberModel selectedMemberModel) {
        this.mContext = context;
        mMemberList.clear();
        // The adapter keeps the list object the model returns, so getCount and getView read it
        // directly.
        mMemberList = selectedMemberModel.getSelectedMemberList();
    }

    @Override
    public int getCount() {
        return mMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; the holder in the tag caches
        // the head image and name views.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_member_list, null);
            viewHolder.userHeadIv = (ImageView) convertView.findViewById(R.id.head_icon_iv);
            viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Object object = mMemberList.get(position);
        // For an app user, the name and the face image are shown, with default_head passed to
        // ImageLoader along with the face.
        if(object instanceof UserEntity){
            UserEntity userEntity = (UserEntity) object;
            viewHolder.userNameTv.setText(userEntity.name);
            ImageLoader.load(userEntity.face,mContext,viewHolder.userHeadIv, R.drawable.default_head);
        }else if(object instanceof PhoneContacts){
            PhoneContacts contacts = (PhoneContacts) object;
            ImageLoader.load(R.drawable.ic_phone_contacts_selected,mContext,viewHolder.userHeadIv,R.drawable.default_head);
            viewHolder.userNameTv.setText(contacts.contactsName);
        }else if(object instanceof EmailContacts){
            EmailContacts contacts = (EmailContacts) object;
            ImageLoader.load(R.drawable.ic_add_member_email_pressed,mContext,viewHolder.userHeadIv,R.drawable.default_head);
            viewHolder.userNameTv.setText(contacts.email);
        }

        return convertView;
    }

    /**
     * 刷新数据
     * @param selectedMemberModel
     */
    public void refresh(SelectedMemberModel selectedMemberModel){
        // Each refresh drops the held reference and fetches the model's current list before
        // redrawing, so the rows follow the model's latest selection.
        mMemberList.clear();
        mMemberList = selectedMemberModel.getSelectedMemberList();
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        ImageView userHeadIv;
        TextView userNameTv;
    }
}
