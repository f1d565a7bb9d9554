package com.garsavan.app.ui.message;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.widget.chat.ChatTextView;

/**
 * One row per recent chat: icon, title, last message (or the unsent draft), time and unread
 * count. Pinned rows get a grey background.
 */
public class MessageRecentAdapter extends HeaderFooterAdapter<MessageRecentViewModel> {

    public MessageRecentAdapter(RecyclerView recyclerView, int layoutResId) {
        super(recyclerView, layoutResId);
    }

    @Override
    protected void convert(CommonViewHolder holder, MessageRecentViewModel item, int position, boolean isScrolling) {
        ImageView headIv = holder.findView(R.id.user_head_iv);
        TextView nameTv = holder.findView(R.id.user_name_tv);
        ChatTextView contentTv = holder.findView(R.id.content_tv);
        TextView timeTv = holder.findView(R.id.time_tv);
        TextView unreadTv = holder.findView(R.id.unread_num_tv);

        ImageLoader.load(item.icon, mContext, headIv, R.drawable.default_head);
        nameTv.setText(item.title);
        timeTv.setText(TimeUtil.friendlyTime(item.time));

        // ChatActivity saves the draft under this key when it pauses.
        String draft = AppSettings.getString("message_draft_" + item.cube, "");
        if (!TextUtils.isEmpty(draft)) {
            contentTv.setText("[草稿]" + draft);
        } else if ((item.isGroupMessageType() || item.isConferenceMessageType()) && item.sender != null) {
            // The sender's name is already replaced by their group alias when they have one.
            contentTv.setText(item.sender.name + ": " + item.content);
        } else {
            contentTv.setText(item.content);
        }

        if (item.unreadCount > 0) {
            unreadTv.setText(String.valueOf(Math.min(99, item.unreadCount)));
            unreadTv.setVisibility(View.VISIBLE);
        } else {
            unreadTv.setVisibility(View.GONE);
        }

        holder.itemView.setBackgroundColor(item.isTop ? Color.parseColor("#F2F2F2") : Color.WHITE);
    }
}
