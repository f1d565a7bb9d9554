/*
 * Binds Group entries into a checkable list. Each row shows the group's face image, its name, and
 * a checkbox that shows whether the group's cube id is in the shared selection map. Tapping a row
 * toggles that cube id, with the group name as value, through SelectAdapterHelper. The tap then
 * flips the checkbox in place without rebinding and calls the listener set by
 * setOnItemSelectedListener. updateSelectedCubeMap lets the owner refresh every row after the map
 * changes elsewhere.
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
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.ui.share.local.fragment.ife.ISelectedMapProvider;

/**
 * description：群组数据适配
 */

public class SelectGroupAdapter extends a_2<Group> {
    /**
     * Created once from the provider; all row click listeners below share this one helper and its
     * map.
     */
    private final SelectAdapterHelper mSelectAdapterHelper;

    public SelectGroupAdapter(RecyclerView recyclerView, int layoutResId, ISelectedMapProvider provider) {
        super(recyclerView, layoutResId);
        mSelectAdapterHelper = SelectAdapterHelper.init(provider);
    }

    @Override
    protected void convert(b_2 helper, final Group item, int position, boolean isScrolling) {
        final RelativeLayout rootLayout = helper.a(R.id.root_layout);
        final CheckBox mGroupCb = helper.a(R.id.checkbox);
        ImageView headIv = helper.a(R.id.group_head_iv);
        TextView nameTv = helper.a(R.id.group_name_tv);

        if (item != null) {
            //头像
            com.ralverel.tools.a.b_2.a(item.face, mContext, headIv, R.drawable.default_head);
            //群名称
            nameTv.setText(item.name);

            // Captured as final so the click listener toggles the id of the item bound at this
            // moment; rebinding the row replaces the listener.
            final String cube = item.cube;
            //选择
            if (mSelectAdapterHelper.isSelected(cube)) {
                // Both branches set the checkbox because a reused row view may still show the
                // previous item's state.
                mGroupCb.setChecked(true);
            } else {
                mGroupCb.setChecked(false);
            }

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isHaved = mSelectAdapterHelper.cacheSelectedCb(mSelectAdapterHelper.getmSelectedCubeMap(), cube, item.name);
                    // isHaved true means the id was just removed, so the box is unchecked; false
                    // means it was just added, so it is checked.
                    mGroupCb.setChecked(!isHaved);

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
        // Passes this adapter so the helper can call notifyDataSetChanged on it before notifying
        // the listener.
        mSelectAdapterHelper.updateSelectedCubeMap(this);
    }

}
