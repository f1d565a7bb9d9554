/*
 * Binds the user's phone contacts as an indexed list, with a letter header, the contact name and
 * the phone number on each row. Tapping a row looks the number up through the user-detail query.
 * If the reply is OK and carries a tenant record, FriendDetailActivity opens for that user's id.
 * Any other reply opens MobileFriendNoMeActivity with the contact's name and number. A request
 * error only shows a toast.
 */
package com.garsavan.app.ui.contacts.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.quickIndex.adapter.BaseQuickAdapter;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.ResultData;
import com.garsavan.app.data.model.remotemodel.UserData;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.network.ApiManager;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.MobileFriendNoMeActivity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PhoneContactsAdapter extends BaseQuickAdapter {

    public PhoneContactsAdapter(RecyclerView recyclerView, Collection<SortModel> selectPeople, int layoutResId) {
        super(recyclerView, selectPeople, layoutResId);
    }

    @Override
    protected void convert(CommonViewHolder helper, SortModel item, int position) {
        TextView mLetterTv = (TextView) helper.findViewById(R.id.letters_tv);
        // mNumberTv is bound to the name view and receives the contact name, while mNameTv
        // receives the number.
        TextView mNumberTv = (TextView) helper.findViewById(R.id.phone_contacts_name_tv);
        TextView mNameTv = (TextView) helper.findViewById(R.id.phone_number_tv);
        LinearLayout mllContactsItem = (LinearLayout) helper.findViewById(R.id.phone_contact_item_layout);

        if (item != null) {
            // The cast comes after the null check. Every non-null item must be a PhoneContacts
            // instance.
            final PhoneContacts phoneContacts = (PhoneContacts) item;
            int section = getSectionForPosition(position);

            // Only the first position of a section shows the letter. The other rows hide it, so
            // recycled rows lose stale letters.
            if (position == getPositionForSection(section)) {
                mLetterTv.setText(item.getSortLetters());
                mLetterTv.setVisibility(View.VISIBLE);
            } else {
                mLetterTv.setVisibility(View.GONE);
            }

            if (phoneContacts.getContactsName() != null) {
                mNumberTv.setText(phoneContacts.getContactsName());
            } else {
                // A null name clears the text, so a recycled row does not keep a previous
                // contact's name.
                mNumberTv.setText("");
            }

            if (phoneContacts.getPhoneNum() != null) {
                // The number is shown after a fixed label prefix.
                mNameTv.setText("手机号：" + phoneContacts.getPhoneNum());
            }

            mllContactsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The query takes its single parameter under the key mobile, filled from the
                    // contact's phoneNum field.
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", phoneContacts.phoneNum);
                    ApiManager.getInstance().getApiService().queryUserDetail(map)
                            .compose(RxSchedulers.<ResultData<UserData>>applySchedulers()).subscribe(new BaseSubscriber<ResultData<UserData>>() {
                        @Override
                        protected void _onError(String message) {
                            ToastUtil.showToast(mContext, "获取用户信息失败");
                        }

                        @Override
                        protected void _onNext(ResultData<UserData> userDataResultData) {
                            // All four checks must pass to open the friend detail. A null body, a
                            // non-OK state, missing data or a missing tenant each falls through to
                            // the else branch, which opens MobileFriendNoMeActivity.
                            if (userDataResultData != null && userDataResultData.state == ResponseState.OK.state
                                    && userDataResultData.data != null && userDataResultData.data.tenant != null) {
                                UserEntity userInfo = userDataResultData.data.tenant;
                                FriendDetailActivity.start(mContext, userInfo.id, null);
                            } else {
                                MobileFriendNoMeActivity.start(phoneContacts.contactsName, phoneContacts.phoneNum, mContext);
                            }
                        }
                    });
                }
            });

        }
    }
}
