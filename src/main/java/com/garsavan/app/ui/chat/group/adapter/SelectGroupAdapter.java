/*
 * Lets the user tick groups in a RecyclerView list. Tapping a row adds or removes its group in a
 * map keyed by group id, and the checkbox is updated to match. After each tap the listener
 * receives a new list copied from the map's values. convert reads the map on every bind to set the
 * checkbox, so recycled rows show the right state.
 */
package com.garsavan.app.ui.chat.group.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.remotemodel.GroupEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGroupAdapter extends HeaderFooterAdapter<GroupEntity> {
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Keyed by group id, so each group is held at most once no matter how often it is tapped.
     */
    private Map<Long,GroupEntity> mSelectedGroupMap = new HashMap<>();

    public SelectGroupAdapter(RecyclerView view, int layoutResId) {
        super(view, layoutResId);
        mSelectedGroupMap.clear();
    }

    public SelectGroupAdapter(RecyclerView view, Collection<GroupEntity> data, int layoutResId) {
        super(view, data, layoutResId);
        mSelectedGroupMap.clear();
    }

    @Override
    protected void convert(CommonViewHolder holder, final GroupEntity group, int position, boolean isScrolling) {
        RelativeLayout layout = (RelativeLayout) holder.findView(R.id.root_layout);
        final CheckBox mGroupCb = (CheckBox) holder.findView(R.id.checkbox);
        ImageView headIv = (ImageView) holder.findView(R.id.group_head_iv);
        TextView nameTv = (TextView) holder.findView(R.id.group_name_tv);

        if(group != null){
            ImageLoader.displayImage(group.face,mContext,headIv, R.drawable.default_head);
            nameTv.setText(group.name);

            //是否选中
            final long groupId = group.id;
            // The checked state comes from the map on every bind, because a recycled row may have
            // belonged to another group.
            if(mSelectedGroupMap.containsKey(groupId)){
                mGroupCb.setChecked(true);
            }else{
                mGroupCb.setChecked(false);
            }

            //群Item的监听事件
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mSelectedGroupMap.containsKey(groupId)){
                        mSelectedGroupMap.remove(groupId);//移除已选的群
                        mGroupCb.setChecked(false); //取消Checkbox的选中状态
                    }else{
                        mSelectedGroupMap.put(groupId,group);//记录已选的群
                        mGroupCb.setChecked(true); //设置Checkbox的选中状态
                    }

                    //群选中变更的监听
                    if(mOnItemSelectedListener != null){
                        // A copy is sent so the listener can keep the list while later taps change
                        // the map.
                        ArrayList<GroupEntity> selectedUsers = new ArrayList<>(mSelectedGroupMap.values());
                        mOnItemSelectedListener.onItemSelected(selectedUsers);
                    }
                }
            });
        }
    }

    //拿到装有被选中的群列表
    public List<GroupEntity> getSelectedGroupList(){
        // Returns an empty list, not null, when no group is selected.
        return new ArrayList<>(mSelectedGroupMap.values());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    //选择群变更的监听器（自己定义）
    public interface OnItemSelectedListener{
        void onItemSelected(List<GroupEntity> selectedUsers);
    }
}
