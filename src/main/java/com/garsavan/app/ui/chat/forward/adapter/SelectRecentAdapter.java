/*
 * Binds recent conversations to rows with an icon, a title and a checkbox, and toggles each
 * conversation's cube in a selection map on tap, with the title as value. The map arrives through
 * the constructor or updateSelectedCubeMap. It is read on every bind, changed in place on every
 * tap and then passed to the listener.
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
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;

import java.util.HashMap;
import java.util.Map;

public class SelectRecentAdapter extends HeaderFooterAdapter<MessageRecentViewModel> {
    private OnItemSelectedListener mOnItemSelectedListener;

    // key=cube,value=title
    private Map<String, String> mSelectedCubeMap = new HashMap<>();

    public SelectRecentAdapter(RecyclerView recyclerView, int layoutResId, Map<String, String> selectedCubeMap) {
        super(recyclerView, layoutResId);
        this.mSelectedCubeMap = selectedCubeMap;
    }

    /**
     * Runs on every row bind and sets the checkbox from the map, so scrolled rows match the
     * selection. A null item returns after the view lookups and leaves the holder's old content.
     */
    @Override
    protected void convert(final CommonViewHolder holder, final MessageRecentViewModel messageRecent, int position, boolean isScrolling) {
        RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
        //复选框
        final CheckBox mUserCb = (CheckBox) holder.findView(R.id.user_cb);
        ImageView headIv = (ImageView) holder.findView(R.id.user_head_iv);
        TextView nameTv = (TextView) holder.findView(R.id.user_name_tv);

        if (messageRecent == null) {
            return;
        }

        ImageLoader.load(messageRecent.icon, mContext, headIv, R.drawable.default_head);
        nameTv.setText(messageRecent.title);
        final String cube = messageRecent.cube;

        //是否已经选择过了
        if (mSelectedCubeMap.containsKey(cube)) {
            mUserCb.setChecked(true);
        } else {
            mUserCb.setChecked(false);
        }

        // Set anew on every bind, capturing this bind's cube, item and checkbox, so a recycled row
        // toggles its current conversation. For example, tapping an unselected row with cube c1
        // adds c1 with its title and checks the box; tapping again removes c1.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedCubeMap.containsKey(cube)) {
                    mSelectedCubeMap.remove(cube);
                    mUserCb.setChecked(false);
                }else{
                    mSelectedCubeMap.put(cube, messageRecent.title);
                    mUserCb.setChecked(true);
                }

                // Passes the adapter's own map, with the tap's change applied.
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
        // A null or empty map leaves the current selection in place and only redraws. A non-empty
        // one replaces it, redraws and re-notifies the listener.
        if (selectedCubeMap != null && !selectedCubeMap.isEmpty()) {
            mSelectedCubeMap = selectedCubeMap;
            this.notifyDataSetChanged();

            //同步
            if (mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(mSelectedCubeMap);
            }

        } else {
            // Redrawing re-reads the kept map, so rows pick up any keys changed in it since they
            // were last bound.
            this.notifyDataSetChanged();
        }
    }

}
