/*
 * Drives a letter-sorted contact picker. Tapping a row toggles that contact in a selection map
 * keyed by user id. Contacts that are already members are shown with their checkbox and row
 * disabled. Each selection change, whether from a tap, removeSelectedUser or
 * updateSelectedContacts, sends the listener a new list copied from the map. Because the selection
 * lives only in the map, convert rebuilds each row's checked state on every bind, so recycled rows
 * do not carry over another contact's state.
 */
package com.garsavan.app.ui.chat.group.adapter;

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
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsAdapter extends BaseQuickAdapter {
    /**
     * Membership is tested with List.contains, so UserEntity equality decides which rows are
     * locked.
     */
    private List<UserEntity> mOldMemberList;//团队或群的原有联系人
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Keyed by user id, so selecting the same contact again replaces the entry rather than adding
     * a second one; HashMap order does not follow list order.
     */
    private Map<Long,UserEntity> mSelectedUserMap = new HashMap<>();

    public SelectContactsAdapter(RecyclerView recyclerView, int layoutResId, List<UserEntity> oldMemberList) {
        super(recyclerView, layoutResId);
        this.mOldMemberList = oldMemberList;
        mSelectedUserMap.clear();
    }

    @Override
    protected void convert(CommonViewHolder holder, final SortModel sortModel, final int position) {
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.root_layout);
        final CheckBox mContactsCb = (CheckBox) holder.findView(R.id.contacts_cb);
        TextView lettersTv = (TextView) holder.findView(R.id.letters_tv);
        ImageView headIv = (ImageView) holder.findView(R.id.contacts_head_iv);
        TextView nameTv = (TextView) holder.findView(R.id.contacts_name_tv);
        // Assumes every SortModel bound here is a UserEntity.
        final UserEntity contacts = (UserEntity)sortModel;
        //数据判空处理
        if (contacts != null) {
            //字母的显示
            int section = super.getSectionForPosition(position);
            // The letter header appears only on the first row of its section; if the section
            // starts at position 5, row 5 shows the letter and row 6 hides it.
            if (position == super.getPositionForSection(section)) {
                lettersTv.setText(contacts.getSortLetters());
                lettersTv.setVisibility(View.VISIBLE);
            } else {
                lettersTv.setVisibility(View.GONE);
            }
            //头像
            ImageLoader.displayImage(contacts.face,mContext, headIv, R.drawable.default_head);
            //联系人姓名
            nameTv.setText(contacts.name);

            //是否选中
            if(mSelectedUserMap.containsKey(contacts.id)){
                // The checked state is set from the map on every bind because the view may be
                // recycled from another contact.
                mContactsCb.setChecked(true);
            }else{
                mContactsCb.setChecked(false);
            }

            //是否可点击Item
            if(mOldMemberList != null && !mOldMemberList.isEmpty()){
                // Existing members cannot be toggled from this screen; all other contacts stay
                // selectable.
                if(mOldMemberList.contains(contacts)){ //未更改之前，团队的成员不可点击Item
                    mContactsCb.setEnabled(false);
                    layout.setEnabled(false);
                }else{ //更改成员的时候才可点击Item
                    mContactsCb.setEnabled(true);
                    layout.setEnabled(true);
                }
            }

            //联系人Item的监听事件
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mSelectedUserMap.containsKey(contacts.id)){
                        mSelectedUserMap.remove(contacts.id);//移除已选的联系人
                        mContactsCb.setChecked(false); //取消Checkbox的选中状态
                    }else{
                        mSelectedUserMap.put(contacts.id,contacts);//记录已选的联系人
                        mContactsCb.setChecked(true); //设置Checkbox的选中状态
                    }

                    //联系人选中变更的监听
                    if(mOnItemSelectedListener != null){
                        // A copy is sent so the listener can keep or change it without touching
                        // the map.
                        ArrayList<UserEntity> selectedUsers = new ArrayList<>(mSelectedUserMap.values());
                        mOnItemSelectedListener.onItemSelected(selectedUsers);
                    }
                }
            });
        }
    }

    //拿到装有被选中的联系人列表
    public List<UserEntity> getSelectedContactsList(){
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null.
        return mSelectedUserMap.isEmpty() ? null : new ArrayList<>(mSelectedUserMap.values());
    }

    //删除界面选择的用户
    public void removeSelectedUser(UserEntity user){
        // With an empty map nothing changes, so there is no listener call and no refresh.
        if(!mSelectedUserMap.isEmpty()){
            mSelectedUserMap.remove(user.id);
            if(mOnItemSelectedListener != null){
                ArrayList<UserEntity> selectedUsers = new ArrayList<>(mSelectedUserMap.values());
                mOnItemSelectedListener.onItemSelected(selectedUsers);
            }
            // Refreshing rebinds the rows, so the removed contact's checkbox is unchecked from the
            // map.
            notifyDataSetChanged();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    //选择联系人变更的监听器（自己定义）
    public interface OnItemSelectedListener{
        void onItemSelected(List<UserEntity> selectedUsers);
    }

    /**
     * Marks the given users as selected, for example to preselect them; null or empty input does
     * nothing and does not notify.
     */
    public void updateSelectedContacts(List<UserEntity> memberList) {
        if(memberList != null && !memberList.isEmpty()){
            for (UserEntity member : memberList) {
                // A user whose id is already in the map replaces its earlier entry.
                mSelectedUserMap.put(member.id,member);
            }

            if(mOnItemSelectedListener != null){
                ArrayList<UserEntity> selectedUsers = new ArrayList<>(mSelectedUserMap.values());
                mOnItemSelectedListener.onItemSelected(selectedUsers);
            }
            notifyDataSetChanged();
        }
    }
}
