/*
 * Shows the avatar of each selected user in a RecyclerView. Each user's face image is loaded into
 * the head icon view, with the default head drawable as placeholder. Rows, headers and footers are
 * handled by the base adapter.
 */
package com.garsavan.app.ui.chat.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.Collection;

/**
 * 选择成员后 显示头像
 */
public class HeadIconAdapter extends HeaderFooterAdapter<UserEntity> {

    /**
     * Starts with no data; the other constructor fills the adapter from a collection.
     */
    public HeadIconAdapter(RecyclerView view, int layoutResId) {
        super(view, layoutResId);
    }

    public HeadIconAdapter(RecyclerView view, Collection<UserEntity> data, int layoutResId) {
        super(view, data, layoutResId);
    }

    @Override
    protected void convert(CommonViewHolder holder, UserEntity data, int position, boolean isScrolling) {
        ImageView headIconIv = (ImageView) holder.findView(R.id.head_icon_iv);
        // A null entry leaves the image view as it was.
        if (data != null) {
            ImageLoader.displayImage(data.face,mContext, headIconIv, R.drawable.default_head);
        }
    }
}
