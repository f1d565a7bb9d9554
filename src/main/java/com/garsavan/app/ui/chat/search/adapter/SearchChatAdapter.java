/*
 * Renders search results as rows showing sender avatar, sender name, friendly time and content.
 * convert fills each row. It takes the current user's name and face from app settings and looks up
 * any other sender asynchronously through handleUser. The sender id stored as a tag on the name
 * view lets that lookup detect that a recycled row now shows a different message.
 */
package com.garsavan.app.ui.chat.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.TextMessageViewModel;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.AppSettings;

import rx.functions.Action1;

public class SearchChatAdapter extends HeaderFooterAdapter<MessageViewModel> {

    public SearchChatAdapter(RecyclerView recyclerView, int layoutId) {
        super(recyclerView, layoutId);
    }

    /**
     * Resets the avatar and name first, so a recycled row never shows the previous sender while
     * the lookup is pending.
     */
    private void handleUser(final String userCube, final ImageView useHeadIv, final TextView userNameTv){
        useHeadIv.setImageResource(R.drawable.default_head);
        userNameTv.setText("");
        UserRepository.getInstance().queryByUserCube(userCube)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity userEntity) {
                        // Applies the result only if the row's tag still equals this sender. For
                        // example, a row rebound from sender A to sender B ignores A's late reply.
                        // A null entity leaves the defaults.
                        if(userEntity != null && userCube.equals(userNameTv.getTag(R.id.user_name_tv))){
                            ImageLoader.load(userEntity.face, mContext, useHeadIv, R.drawable.default_head);
                            userNameTv.setText(userEntity.name);
                        }
                    }
                });
    }

    @Override
    protected void convert(CommonViewHolder holder, MessageViewModel item, int position, boolean isScrolling) {
        ImageView useHeadIv = (ImageView) holder.findView(R.id.user_head_iv);
        TextView userNameTv = (TextView) holder.findView(R.id.user_name_tv);
        TextView timeTv = (TextView) holder.findView(R.id.time_tv);
        TextView contentTv = (TextView) holder.findView(R.id.content_tv);

        // Only text messages fill the row. The tag is set before handleUser, so the callback's
        // check compares against the current sender.
        if(item != null && item instanceof TextMessageViewModel) {
            TextMessageViewModel textItem = (TextMessageViewModel) item;
            userNameTv.setTag(R.id.user_name_tv, textItem.getSenderCube());
            if(textItem.getSenderCube().equals(AppSettings.getUserInfo().cube)) {
                ImageLoader.load(AppSettings.getUserInfo().face, mContext, useHeadIv, R.drawable.default_head);
                userNameTv.setText(AppSettings.getUserInfo().name);
            }else {
                handleUser(textItem.getSenderCube(), useHeadIv, userNameTv);
            }

            timeTv.setText(TimeUtil.friendlyTime(textItem.getTimestamp()));
            contentTv.setText(textItem.getContent());
        }
    }
}
