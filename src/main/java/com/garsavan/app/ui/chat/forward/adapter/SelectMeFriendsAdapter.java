/*
 * Binds contacts in an indexed list, showing a letter header on the first row of each section, and
 * toggles each contact's user cube in a selection map on tap. The map is keyed by user cube with
 * the username as value. It comes from the constructor or updateSelectedCubeMap. Binds read it to
 * set the checkboxes, and taps change it in place and pass it to the listener.
 */
package com.garsavan.app.ui.chat.forward.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.quickIndex.adapter.BaseQuickAdapter;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SelectMeFriendsAdapter extends BaseQuickAdapter {
    private OnItemSelectedListener mOnItemSelectedListener;

    // key=userCube,value=userName
    private Map<String, String> mSelectedCubeMap = new HashMap<>();

    public SelectMeFriendsAdapter(RecyclerView recyclerView, Collection<SortModel> data, int layoutResId, Map<String, String> selectedCubeMap) {
        super(recyclerView, data, layoutResId);
        this.mSelectedCubeMap = selectedCubeMap;
    }

    /**
     * Every SortModel in the data must be a ContactsListViewModel, because it is cast below; any
     * other subtype throws ClassCastException on bind.
     */
    @Override
    protected void convert(final CommonViewHolder holder, final SortModel sortModel, int position) {
        TextView lettersTv = (TextView) holder.findView(R.id.letters_tv);
        RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
        //复选框
        final CheckBox mContactsCb = (CheckBox) holder.findView(R.id.contacts_cb);
        ImageView headIv = (ImageView) holder.findView(R.id.contacts_head_iv);
        TextView nameTv = (TextView) holder.findView(R.id.contacts_name_tv);

        if (sortModel == null) {
            return;
        }

        final ContactsListViewModel contacts = (ContactsListViewModel) sortModel;

        // getSectionForPosition gives this row's section, and getPositionForSection maps that
        // section back to its first row, so only that first row shows the letter header. For
        // example, if rows 4 and 5 share a section whose first row is 4, row 4 shows the letter
        // and row 5 hides it with GONE, which takes no space.
        int sectionPosition =  super.getSectionForPosition(position);
        int nextSection = super.getPositionForSection(sectionPosition);
        if (position == nextSection) {
            lettersTv.setText(contacts.getSortLetters());
            lettersTv.setVisibility(View.VISIBLE);
        } else {
            lettersTv.setVisibility(View.GONE);
        }
        ImageLoader.load(contacts.face, mContext, headIv, R.drawable.default_head);
        nameTv.setText(contacts.username);
        final String userCube = contacts.userCube;

        //是否已经选择过了
        if (mSelectedCubeMap.containsKey(userCube)) {
            mContactsCb.setChecked(true);
        } else {
            mContactsCb.setChecked(false);
        }

        // Replaced on every bind so that it captures this bind's userCube, contact and checkbox,
        // which keeps a recycled row acting on the contact it now shows. A tap adds the cube with
        // the username if it is absent and removes it otherwise, and the checkbox follows.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedCubeMap.containsKey(userCube)) {
                    mSelectedCubeMap.remove(userCube);
                    mContactsCb.setChecked(false);
                }else{
                    mSelectedCubeMap.put(userCube, contacts.username);
                    mContactsCb.setChecked(true);
                }

                // The listener is given the adapter's own map after every tap.
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(mSelectedCubeMap);
                }
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mOnItemSelectedListener = listener;
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(Map<String, String> selectedCubeMap);
    }

    public void updateSelectedCubeMap(Map<String, String> selectedCubeMap) {
        // A null map is skipped; an empty map clears the selection.
        // Otherwise the map is replaced, rows redraw and the listener is told.
        if (selectedCubeMap != null) {
            mSelectedCubeMap = selectedCubeMap;
            this.notifyDataSetChanged();

            //同步
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(mSelectedCubeMap);
            }

        }
    }

}
