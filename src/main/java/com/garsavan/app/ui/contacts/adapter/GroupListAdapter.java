/*
 * Shows the user's groups in one list: created groups first, then joined groups, with a header
 * above the first row of each part giving its count. refreshData stores both source lists,
 * rebuilds the combined list in that order and hands it to the base adapter. convert then compares
 * a row's position with the two list sizes to decide where the headers go.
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
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends HeaderFooterAdapter<GroupListViewModel> {

    /**
     * The combined list handed to the base adapter. It is reused and cleared on each refresh.
     */
    private List<GroupListViewModel> mGroupList = new ArrayList<>();
    /**
     * convert reads only the sizes of these two lists, to place the headers.
     */
    private List<GroupListViewModel> mCreatedGroupList = new ArrayList<>();
    private List<GroupListViewModel> mJoinedGroupList = new ArrayList<>();

    public GroupListAdapter(RecyclerView recyclerView, int layoutResId) {
        super(recyclerView, layoutResId);
    }

    @Override
    public HeaderFooterAdapter<GroupListViewModel> addItem(GroupListViewModel item) {
        return super.addItem(item);
    }

    @Override
    protected void convert(CommonViewHolder helper, GroupListViewModel item, int position, boolean isHeaderFooter) {
        TextView mLetterTv = (TextView) helper.findViewById(R.id.letters_tv);
        ImageView mHeadIv = (ImageView) helper.findViewById(R.id.iv_group_head);
        TextView mNameTv = (TextView) helper.findViewById(R.id.tv_group_name);

        mLetterTv.setVisibility(View.GONE);
        int createdSize = mCreatedGroupList.size();
        int joinedSize = mJoinedGroupList.size();
        // Example: 3 created and 2 joined groups give the created header (3) at position 0 and the
        // joined header (2) at position 3. With 0 created and 2 joined, position 0 gets the joined
        // header. With both lists empty, no header shows.
        if (createdSize>0){
            if (position ==0){
                mLetterTv.setVisibility(View.VISIBLE);
                mLetterTv.setText("我创建的群组("+createdSize+")");
            }else if(position == createdSize && joinedSize>0){
                mLetterTv.setVisibility(View.VISIBLE);
                mLetterTv.setText("我加入的群组("+joinedSize+")");
            }else {
                mLetterTv.setVisibility(View.GONE);
            }
        }else {
            if (position ==0 && joinedSize>0) {
                mLetterTv.setVisibility(View.VISIBLE);
                mLetterTv.setText("我加入的群组("+joinedSize+")");
            }else {
                mLetterTv.setVisibility(View.GONE);
            }
        }

        ImageLoader.loadImage(item.groupEntity.face, mContext, mHeadIv, R.drawable.default_head);
        mNameTv.setText(item.groupEntity.name);
    }

    public void refreshData(List<GroupListViewModel> mCreatedGroupList, List<GroupListViewModel> mJoinedGroupList) {
        // The caller's list references are kept, not copied, so later header counts follow any
        // changes made to those lists.
        this.mCreatedGroupList = mCreatedGroupList;
        this.mJoinedGroupList = mJoinedGroupList;
        mGroupList.clear();
        // Created groups must come before joined ones, because convert treats position createdSize
        // as the start of the joined part.
        mGroupList.addAll(mCreatedGroupList);
        mGroupList.addAll(mJoinedGroupList);
        super.refresh(mGroupList);
    }
}
