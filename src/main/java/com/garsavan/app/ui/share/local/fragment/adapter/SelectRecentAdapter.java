/*
 * Binds MessageRecent entries into a checkable list showing each entry's icon and title. A
 * checkbox on each row shows whether the entry's cube id is in the shared selection map. A row tap
 * toggles that id through SelectAdapterHelper, with the title as stored value. It then flips the
 * checkbox in place and calls the listener set via setOnItemSelectedListener.
 * updateSelectedCubeMap redraws every row after the map changes elsewhere.
 */
package com.garsavan.app.ui.share.local.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.c.a.a_2;
import com.ralverel.tools.c.a.b_2;
import com.garsavan.app.R;
import com.garsavan.app.data.entity.MessageRecent;
import com.garsavan.app.ui.share.local.fragment.ife.ISelectedMapProvider;

/**
 * description：最近聊天数据适配
 */

public class SelectRecentAdapter extends a_2<MessageRecent> {
    private SelectAdapterHelper mSelectAdapterHelper;

    public SelectRecentAdapter(RecyclerView recyclerView, int layoutResId, ISelectedMapProvider provider) {
        super(recyclerView, layoutResId);
        mSelectAdapterHelper = SelectAdapterHelper.init(provider);
    }

    @Override
    protected void convert(b_2 helper, final MessageRecent item, int position, boolean isScrolling) {
        final RelativeLayout rootLayout = helper.a(R.id.root_layout);
        final CheckBox mUserCb = helper.a(R.id.user_cb);
        ImageView headIv = helper.a(R.id.user_head_iv);
        TextView nameTv = helper.a(R.id.user_name_tv);

        if (item != null) {
            //头像
            com.ralverel.tools.a.b_2.a(item.icon, mContext, headIv, R.drawable.default_head);
            //标题
            nameTv.setText(item.title);

            // Captured as final so the click listener toggles the id bound to this row at this
            // moment; rebinding replaces the listener.
            final String cube = item.cube;
            //选择
            if (mSelectAdapterHelper.isSelected(cube)) {
                // Both branches set the checkbox because a reused row view may still show the
                // previous entry's state.
                mUserCb.setChecked(true);
            } else {
                mUserCb.setChecked(false);
            }

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isHaved = mSelectAdapterHelper.cacheSelectedCb(mSelectAdapterHelper.getmSelectedCubeMap(), cube, item.title);
                    // isHaved true means the id was removed, so the box is cleared; false means it
                    // was added with the title as value, so it is checked.
                    mUserCb.setChecked(!isHaved);
                    if (mSelectAdapterHelper.mOnItemSelectedListener != null) {
                        mSelectAdapterHelper.mOnItemSelectedListener.onItemSelected();
                    }
                }
            });
        }
    }

    public void setOnItemSelectedListener(SelectAdapterHelper.OnItemSelectedListener listener) {
        mSelectAdapterHelper.mOnItemSelectedListener = listener;
    }

    public void updateSelectedCubeMap() {
        // Passes this adapter so the helper can redraw every row before notifying the listener.
        mSelectAdapterHelper.updateSelectedCubeMap(this);
    }

}
