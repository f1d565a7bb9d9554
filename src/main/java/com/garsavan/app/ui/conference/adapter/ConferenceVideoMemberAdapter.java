/*
 * Binds UserEntity items to rows of a RecyclerView listing video conference members.
 * HeaderFooterAdapter supplies the row layout given as resId and the stored data, and convert
 * fills each row's head image and name from the item.
 */
package com.garsavan.app.ui.conference.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.Collection;

/**
 * 视频会议成员列表
 */

public class ConferenceVideoMemberAdapter extends HeaderFooterAdapter<UserEntity> {

    public ConferenceVideoMemberAdapter(RecyclerView recyclerView, int resId) {
        super(recyclerView, resId);
    }

    public ConferenceVideoMemberAdapter(RecyclerView recyclerView, Collection<UserEntity> datas, int resId) {
        super(recyclerView, datas, resId);
    }

    @Override
    protected void convert(CommonViewHolder holder, UserEntity item, int position, boolean isScrolling) {
        ImageView userHeadIv = (ImageView) holder.findView(R.id.head_icon_iv);
        TextView userNameTv = (TextView) holder.findView(R.id.name_tv);
        Glide.with(mContext).load(item.face).into(userHeadIv);
        userNameTv.setText(item.name);
    }
}
