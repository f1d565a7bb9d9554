/*
 * Binds rows of friend requests: name, avatar, and a status label whose text, colour, background
 * and enabled state come from the request's type and state codes. For a type 2 row in state 11,
 * the label becomes an enabled agree button. Tapping it sends the request's index and state code
 * 12, with the requester's cube and name, to NewFriendsPresenter.dealApply. Every other handled
 * combination shows a grey, disabled label. Only the four-argument constructor supplies a
 * presenter.
 */
package com.garsavan.app.ui.contacts.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.NewFriendsViewModel;
import com.garsavan.app.ui.contacts.newfriends.NewFriendsPresenter;

import java.util.Collection;
import java.util.List;

public class NewFriendsAdapter extends HeaderFooterAdapter<NewFriendsViewModel> {

    /**
     * Null when the two-argument constructor is used; the click handler then does nothing.
     */
    private NewFriendsPresenter mPresenter;

    public NewFriendsAdapter(RecyclerView recyclerView, int layoutResId) {
        super(recyclerView, layoutResId);
    }

    public NewFriendsAdapter(RecyclerView recyclerView, Collection<NewFriendsViewModel> selectPeople, int layoutResId, NewFriendsPresenter presenter) {
        super(recyclerView, selectPeople, layoutResId);
        mPresenter = presenter;
    }

    @Override
    protected void convert(CommonViewHolder helper, final NewFriendsViewModel user, int position, boolean isHeaderFooter) {
        ImageView mHeadIv = (ImageView) helper.findViewById(R.id.contacts_head_iv);
        TextView mNameTv = (TextView) helper.findViewById(R.id.contacts_name_tv);
        TextView mStatusTv = (TextView) helper.findViewById(R.id.result_agree_contact_tv);

        if (user != null) {
            mNameTv.setText(user.name);
            ImageLoader.loadImage(user.face, mContext, mHeadIv, R.drawable.default_head);
            // setStatus runs before applyDeal. setOnClickListener makes the view clickable again,
            // so it is setEnabled(false) in setStatus that stops the disabled labels from handling
            // taps.
            setStatus(user, mStatusTv);
            applyDeal(mStatusTv, user);
        }
    }

    /**
     * 对状态的处理
     * @param mStatusTv
     * @param user
     */
    private void applyDeal(TextView mStatusTv, final NewFriendsViewModel user) {
        mStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is sent as a string. 12 is the same state code that setStatus shows as
                // the added label for both types.
                String index = String.valueOf(user.index);
                String aggreeState = String.valueOf(12);
                if (mPresenter != null) {
                    mPresenter.dealApply(index, aggreeState, user.cube, user.name);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    private void setStatus(NewFriendsViewModel user, TextView mStatusTv) {
        // Type 1 rows are never actionable: states 11, 12 and 13 each end with a grey, disabled
        // label with no background.
        int type = user.type;
        if (type == 1) {
            switch (user.state) {
                case 11:
                    mStatusTv.setText("已申请");
                    mStatusTv.setTextColor(Color.GRAY);
                    mStatusTv.setClickable(false);
                    mStatusTv.setEnabled(false);
                    mStatusTv.setBackgroundDrawable(null);
                    break;
                case 12:
                    mStatusTv.setText("已添加");
                    mStatusTv.setTextColor(Color.GRAY);
                    mStatusTv.setClickable(false);
                    mStatusTv.setEnabled(false);
                    mStatusTv.setBackgroundDrawable(null);
                    break;
                case 13:
                    mStatusTv.setText("被拒绝");
                    mStatusTv.setTextColor(Color.GRAY);
                    mStatusTv.setClickable(false);
                    mStatusTv.setEnabled(false);
                    mStatusTv.setBackgroundDrawable(null);
                    break;
            }
        } else if (type == 2) {
            //被申请者才有同意按钮
            switch (user.state) {
                case 11:
                    // This is the only case that enables the label and gives it the primary colour
                    // and the bordered background. It does not call setClickable(true); the view
                    // becomes clickable when applyDeal sets its listener afterwards.
                    mStatusTv.setText("同意");
                    mStatusTv.setTextColor(mContext.getResources().getColor(R.color.primary));
                    mStatusTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_btn_border));
                    mStatusTv.setEnabled(true);
                    break;
                case 12:
                    mStatusTv.setText("已添加");
                    mStatusTv.setTextColor(Color.GRAY);
                    mStatusTv.setClickable(false);
                    mStatusTv.setBackgroundDrawable(null);
                    mStatusTv.setEnabled(false);
                    break;
                case 13:
                    mStatusTv.setText("已拒绝");
                    mStatusTv.setTextColor(Color.GRAY);
                    mStatusTv.setClickable(false);
                    mStatusTv.setEnabled(false);
                    mStatusTv.setBackgroundDrawable(null);
                    break;
            }
        }
    }


    public void update(List<NewFriendsViewModel> dataList) {
        // Replaces the data through refresh, then forces every row to rebind.
        refresh(dataList);
        notifyDataSetChanged();
    }


}
