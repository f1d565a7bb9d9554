/*
 * Lets the user tick members in a RecyclerView list and keeps the choices in a map keyed by user
 * id. Each row shows the nickname, or the name when the nickname is empty. Tapping a row toggles
 * the member, updates the checkbox and sends the listener a new list copied from the map.
 * removeSelectedMember lets callers drop a member, and the list is refreshed so the row's checkbox
 * clears. convert rebuilds each checkbox from the map on every bind.
 */
package com.garsavan.app.ui.chat.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectMemberAdapter extends HeaderFooterAdapter<UserEntity> {
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Keyed by user id, so each member is held at most once.
     */
    private Map<Long,UserEntity> mSelectedMemberMap = new HashMap<>();

    public SelectMemberAdapter(RecyclerView view, int layoutResId) {
        super(view, layoutResId);
    }

    @Override
    protected void convert(CommonViewHolder holder, final UserEntity member, int position, boolean isScrolling) {
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.root_layout);
        final CheckBox mContactsCb = (CheckBox) holder.findView(R.id.contacts_cb);
        ImageView headIv = (ImageView) holder.findView(R.id.contacts_head_iv);
        TextView nameTv = (TextView) holder.findView(R.id.contacts_name_tv);

        if(member != null){
            ImageLoader.displayImage(member.face,mContext, headIv, R.drawable.default_head);
            // TextUtils.isEmpty treats both null and "" as missing, so either one falls back to
            // the name.
            nameTv.setText(TextUtils.isEmpty(member.nickname)? member.name : member.nickname);

            //是否选中
            final long memberId = member.id;
            if(mSelectedMemberMap.containsKey(memberId)){
                mContactsCb.setChecked(true);
            }else{
                mContactsCb.setChecked(false);
            }

            // A new listener is set on every bind, so it always toggles the member now shown in
            // this row.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mSelectedMemberMap.containsKey(memberId)){
                        mSelectedMemberMap.remove(memberId);//移除已选的联系人
                        mContactsCb.setChecked(false); //取消Checkbox的选中状态
                    }else{
                        mSelectedMemberMap.put(memberId,member);//记录已选的联系人
                        mContactsCb.setChecked(true); //设置Checkbox的选中状态
                    }

                    //联系人选中变更的监听
                    if(mOnItemSelectedListener != null){
                        // A copy is sent so the listener's list does not change as later taps
                        // update the map.
                        ArrayList<UserEntity> selectedUsers = new ArrayList<>(mSelectedMemberMap.values());
                        mOnItemSelectedListener.onItemSelected(selectedUsers);
                    }
                }
            });
        }
    }

    //拿到装有被选中的联系人列表
    public List<UserEntity> getSelectedMemberList(){
        // Returns an empty list, not null, when no member is selected.
        return new ArrayList<>(mSelectedMemberMap.values());
    }

    //删除界面选择的用户
    public void removeSelectedMember(UserEntity user){
        // An empty map skips the work, so there is no refresh and no listener call; user must be
        // non-null because its id is read.
        if(!mSelectedMemberMap.isEmpty()){
            mSelectedMemberMap.remove(user.id);
            // The rows are refreshed before the listener is told, so its handler runs with the
            // unchecked state already applied to the list.
            notifyDataSetChanged();
            if(mOnItemSelectedListener != null){
                ArrayList<UserEntity> selectedUsers = new ArrayList<>(mSelectedMemberMap.values());
                mOnItemSelectedListener.onItemSelected(selectedUsers);
            }
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    //选择联系人变更的监听器（自己定义）
    public interface OnItemSelectedListener{
        void onItemSelected(List<UserEntity> selectedUsers);
    }
}
