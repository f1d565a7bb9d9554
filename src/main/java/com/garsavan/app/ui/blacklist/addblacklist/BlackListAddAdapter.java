/*
 * Binds each UserEntity row to an avatar, a name and a checkbox. The checked rows are kept as
 * adapter positions in mSelectedPosition, which is public so the selection can be read from
 * outside.
 */
package com.garsavan.app.ui.blacklist.addblacklist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BlackListAddAdapter extends HeaderFooterAdapter<UserEntity> {

    /**
     * 被选中项的下标
     */
    public List<Integer> mSelectedPosition = new ArrayList<>();

    public BlackListAddAdapter(RecyclerView recyclerView, Collection<UserEntity> data, int itemLayoutId) {
        super(recyclerView, data, itemLayoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, final UserEntity entity, final int position, boolean b) {
        CheckBox blackCb = holder.findView(R.id.black_cb);
        // The listener captures this row's position, and each click toggles that position in or
        // out of mSelectedPosition.
        blackCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedPosition.contains(position)) {
                    // The Integer cast selects List.remove(Object), which removes the value;
                    // without it, remove(int) would remove by index instead.
                    mSelectedPosition.remove((Integer) position);
                } else {
                    mSelectedPosition.add(position);
                }
            }
        });

        ImageView headRv = holder.findView(R.id.head_rv);
        TextView nameTv = holder.findView(R.id.name_tv);
        if (entity != null) {
            ImageLoader.displayImage(entity.smallFace,mContext,headRv, com.garsavan.app.R.drawable.default_head);
            nameTv.setText(entity.name);
            // Rows are recycled, so the checked state is restored from mSelectedPosition on every
            // bind. Because selection changes only come from the click listener, this setChecked
            // call does not toggle anything. It runs only for non-null entities.
            blackCb.setChecked(mSelectedPosition.contains(position));
        }
    }
}
