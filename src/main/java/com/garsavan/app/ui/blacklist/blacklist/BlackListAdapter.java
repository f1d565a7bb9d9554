/*
 * Adapter for the blacklist list, built on HeaderFooterAdapter with UserEntity items. Its convert
 * body is empty, so no entity data is written into the row views.
 */
package com.garsavan.app.ui.blacklist.blacklist;

import android.support.v7.widget.RecyclerView;

import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.Collection;

public class BlackListAdapter extends HeaderFooterAdapter<UserEntity> {

    public BlackListAdapter(RecyclerView recyclerView, Collection<UserEntity> data, int itemLayoutId) {
        super(recyclerView, data, itemLayoutId);
    }

    @Override
    protected void convert(CommonViewHolder holder, UserEntity entity, int position, boolean b) {

    }
}
