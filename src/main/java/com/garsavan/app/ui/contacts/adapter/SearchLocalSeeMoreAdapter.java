/*
 * Binds the rows of a full "show all" list in which every item is of one kind, chosen by the type
 * passed to the constructor: 0 for users, 1 for groups and 2 for phone contacts. The base
 * HeaderFooterAdapter holds the data and layout and calls convert for each row. convert finds the
 * avatar, title and subtitle views and fills them from the item cast to that kind.
 */
package com.garsavan.app.ui.contacts.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.io.Serializable;
import java.util.Collection;

/**
 * 搜索全部的适配器
 */

public class SearchLocalSeeMoreAdapter extends HeaderFooterAdapter<Serializable> {

    /**
     * Must match the kind of every item in the data, because convert casts each item by this
     * value; a mismatched item throws ClassCastException.
     */
    int mType;

    public SearchLocalSeeMoreAdapter(RecyclerView recyclerView, Collection datas, int mLayoutId, int type) {
        super(recyclerView, datas, mLayoutId);
        mType = type;
    }

    @Override
    protected void convert(CommonViewHolder holder, Serializable item, int position, boolean isScrolling) {
        ImageView head = (ImageView) holder.findView(R.id.head_iv);
        TextView title = (TextView) holder.findView(R.id.phone_contacts_name_tv);
        TextView msg = (TextView) holder.findView(R.id.phone_number_tv);
        switch (mType) {
            // Users and groups hide the subtitle line, since they show only an avatar and a name.
            case 0: {
                UserEntity user = (UserEntity) item;
                // A null item leaves the row's views as they were.
                if (user != null) {
                    ImageLoader.load(user.face, mContext, head, R.drawable.default_head);
                    title.setText(user.name);
                    msg.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                GroupEntity group = (GroupEntity) item;
                if (group != null) {
                    ImageLoader.load(group.face, mContext, head, R.drawable.default_head);
                    title.setText(group.name);
                    msg.setVisibility(View.GONE);
                }
                break;
            }
            // Phone contacts fill name and number and leave the avatar view untouched.
            case 2: {
                PhoneContacts phoneContacts = (PhoneContacts) item;
                if (phoneContacts != null) {
                    title.setText(phoneContacts.getContactsName());
                    msg.setText(phoneContacts.getPhoneNum());
                }
            }
        }
    }
}
