/*
 * Shows only the head images of a SelectedMemberModel's members, using HeaderFooterAdapter's list
 * and view holders. convert loads the user's face for UserEntity items, with default_head as the
 * fallback, and a fixed drawable for phone or email contacts. refresh replaces the data list with
 * the model's current list and redraws.
 */
package com.garsavan.app.ui.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;

public class MemberHeadIconAdapter extends HeaderFooterAdapter<Object> {

    public MemberHeadIconAdapter(RecyclerView recyclerView, int layoutResId) {
        super(recyclerView, layoutResId);
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position, boolean selected) {
        ImageView headIconIv = (ImageView) holder.findView(R.id.head_icon_iv);

        if (item instanceof UserEntity) {
            UserEntity user = (UserEntity) item;
            ImageLoader.load(user.face, mContext, headIconIv, R.drawable.default_head);
        } else if (item instanceof PhoneContacts) {
            ImageLoader.load(R.drawable.ic_phone_contacts_selected, mContext, headIconIv, R.drawable.default_head);
        } else if (item instanceof EmailContacts) {
            ImageLoader.load(R.drawable.ic_add_member_email_pressed, mContext, headIconIv, R.drawable.default_head);
        }
    }

    public void refresh(SelectedMemberModel selectedMemberModel) {
        // mDataList is cleared, then reassigned to the model's list, so after notifyDataSetChanged
        // the rows match the model passed in.
        mDataList.clear();
        mDataList = selectedMemberModel.getSelectedMemberList();

        notifyDataSetChanged();
    }
}
