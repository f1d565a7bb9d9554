/*
 * Binds contacts into an alphabetically indexed, checkable list. Each item is cast to User, and
 * the first row of its section shows the sort letter as a header. Every row shows face, name and a
 * checkbox for whether the user's cube id is in the shared selection map. Row taps toggle that id
 * through SelectAdapterHelper, update the checkbox in place and call the listener.
 * updateSelectedCubeMap redraws all rows after changes made elsewhere.
 */
package com.garsavan.app.ui.share.local.fragment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.c.a.b_2;
import com.ralverel.tools.quickIndex.a.a_2;
import com.garsavan.app.R;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.share.local.fragment.ife.ISelectedMapProvider;

import java.util.Collection;

public class SelectMeFriendsAdapter extends a_2 {
    private SelectAdapterHelper mSelectAdapterHelper;

    /**
     * sourceDatas feed the list and its index, while the selection state comes only from provider.
     */
    public SelectMeFriendsAdapter(RecyclerView recyclerView, Collection<com.ralverel.tools.quickIndex.b.a_2> sourceDatas, int layoutResId, ISelectedMapProvider provider) {
        super(recyclerView, sourceDatas, layoutResId);
        mSelectAdapterHelper = SelectAdapterHelper.init(provider);
    }

    @Override
    protected void convert(b_2 helper, com.ralverel.tools.quickIndex.b.a_2 item, int position) {
        TextView groupTv = helper.a(R.id.letters_tv);
        RelativeLayout rootLayout = helper.a(R.id.root_layout);
        CheckBox mContactsCb = helper.a(R.id.contacts_cb);
        ImageView headIv = helper.a(R.id.contacts_head_iv);
        TextView nameTv = helper.a(R.id.contacts_name_tv);

        // The cast requires every source item to be a User; any other type throws
        // ClassCastException here.
        final User contactsBean = (User) item;
        if (contactsBean != null) {
            //设置索引值
            int section = getSectionForPosition(position);
            // The header shows only when getPositionForSection for this row's section equals this
            // row's position. For example, if a section maps to position 3, row 3 shows the letter
            // and row 4 of the same section hides it. GONE rather than INVISIBLE also removes the
            // header's space on the other rows.
            if (position == getPositionForSection(section)) {
                groupTv.setText(contactsBean.getSortLetters());
                groupTv.setVisibility(View.VISIBLE);
            } else {
                groupTv.setVisibility(View.GONE);
            }
            //头像
            com.ralverel.tools.a.b_2.a(contactsBean.face, mContext, headIv, R.drawable.default_head);
            //用户名称
            nameTv.setText(contactsBean.name);

            final String cube = contactsBean.cube;
            //选择
            if (mSelectAdapterHelper.isSelected(cube)) {
                // Both branches set the checkbox because a reused row view may still show the
                // previous contact's state.
                mContactsCb.setChecked(true);
            } else {
                mContactsCb.setChecked(false);
            }

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isHaved = mSelectAdapterHelper.cacheSelectedCb(mSelectAdapterHelper.getmSelectedCubeMap(), cube, contactsBean.name);
                    // isHaved true means the id was just removed, so the box is unchecked; false
                    // means it was added with the contact's name as value, so it is checked.
                    mContactsCb.setChecked(!isHaved);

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
        // Passes this adapter so the helper can redraw all rows, header visibility included, and
        // then notify the listener.
        mSelectAdapterHelper.updateSelectedCubeMap(this);
    }

}
