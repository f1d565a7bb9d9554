/*
 * Binds each group to a row with an avatar, a name and a checkbox, and toggles the group's cube in
 * a selection map when the row is tapped. The map is keyed by group cube with the group name as
 * value. It comes from the constructor and can later be swapped through updateSelectedCubeMap.
 * Each bind reads the map to set the checkbox, and each tap changes it in place and hands it to
 * the registered listener, so a listener must be set for changes to reach anyone outside the
 * adapter.
 */
package com.garsavan.app.ui.chat.forward.adapter;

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
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;

import java.util.HashMap;
import java.util.Map;

public class SelectGroupAdapter extends HeaderFooterAdapter<GroupListViewModel> {
    private OnItemSelectedListener mOnItemSelectedListener;

    // key=groupCube,value=groupName
    private Map<String, String> mSelectedCubeMap = new HashMap<>();

    public SelectGroupAdapter(RecyclerView recyclerView, int layoutResId, Map<String, String> selectedCubeMap) {
        super(recyclerView, layoutResId);
        this.mSelectedCubeMap = selectedCubeMap;
    }

    /**
     * Runs on every row bind and sets the checkbox from the map, so a row scrolled back into view
     * shows the current selection. A null item returns after the view lookups and leaves the row
     * as the recycled holder had it.
     */
    @Override
    protected void convert(final CommonViewHolder holder, final GroupListViewModel group, int position, boolean isScrolling) {
        RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
        //复选框
        final CheckBox mGroupCb = (CheckBox) holder.findView(R.id.checkbox);
        ImageView headIv = (ImageView) holder.findView(R.id.group_head_iv);
        TextView nameTv = (TextView) holder.findView(R.id.group_name_tv);

        if (group == null) {
            return;
        }

        ImageLoader.load(group.groupEntity.face, mContext, headIv, R.drawable.default_head);
        nameTv.setText(group.groupEntity.name);
        final String cube = group.groupEntity.cube;

        //是否已经选择过了
        if (mSelectedCubeMap.containsKey(cube)) {
            mGroupCb.setChecked(true);
        } else {
            mGroupCb.setChecked(false);
        }

        // A new listener is set on every bind, capturing this bind's cube, group and checkbox, so
        // a recycled row toggles the item it now shows. For example, tapping an unselected group
        // with cube g1 puts g1 and its name into the map and checks the box; a second tap removes
        // g1 and unchecks it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedCubeMap.containsKey(cube)) {
                    mSelectedCubeMap.remove(cube);
                    mGroupCb.setChecked(false);
                }else{
                    mSelectedCubeMap.put(cube, group.groupEntity.name);
                    mGroupCb.setChecked(true);
                }

                // The listener receives the adapter's own map instance, with the tap's key already
                // added or removed.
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
        // A null map is ignored. Any other one, an empty one included, replaces the map, redraws
        // every row and re-notifies the listener.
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
