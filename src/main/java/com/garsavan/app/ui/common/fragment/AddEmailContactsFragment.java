/*
 * Shows the email addresses chosen for member selection in AddMemberActivity, each with a
 * checkbox. The add button opens InputEmailActivity for a result. A returned EmailContacts is
 * appended to the selection list, the adapter is refreshed and the list is pushed to the activity.
 * The list comes from the activity's selection model on attach and is replaced on every
 * onRefreshView, and row clicks add or remove entries and push the list back. Nothing is loaded
 * from a presenter; the visibility callbacks only defer to the base class.
 */
package com.garsavan.app.ui.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.conference.activities.InputEmailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AddEmailContactsFragment extends BaseFragment implements AddMemberActivity.OnRefreshViewListener {
    /**
     * Request code for InputEmailActivity, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_INPUT_EMAIL = 0x1;
    /**
     * Sent to InputEmailActivity as the "result_code" bundle entry; onActivityResult accepts a
     * result only when its result code equals this value.
     */
    private static final int RESULT_CODE_INPUT_EMAIL = 0x1;
    private RecyclerView mEmailRv;
    private ImageButton mAddBtn;

    private AddMemberActivity mActivity;
    private EmailAdapter mAdapter;
    /**
     * Selected email contacts, also given to the adapter as its rows. onAttach and onRefreshView
     * replace it with the activity's list.
     */
    private List<EmailContacts> mSelectedEmailContactsList = new ArrayList<>();

    public static AddEmailContactsFragment newInstance() {
        AddEmailContactsFragment fragment = new AddEmailContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_email;
    }

    @Override
    protected void initListener() {
        super.initListener();

        mActivity.addOnRefreshViewListener(this);
        // The fragment itself receives the click and routes it by view id in onClick. Registering
        // the refresh listener above needs mActivity from onAttach.
        mAddBtn.setOnClickListener(this);
    }

    @Override
    protected void initView(View view) {
        mEmailRv = (RecyclerView) view.findViewById(R.id.email_rv);
        mAddBtn = (ImageButton) view.findViewById(R.id.add_btn);

        //初始化邮箱联系人
        mEmailRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //添加分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mEmailRv.addItemDecoration(dividerItemDecoration);

        // The adapter is given the selection list as its rows.
        mAdapter = new EmailAdapter(mEmailRv, mSelectedEmailContactsList, R.layout.item_add_email_contacts);
        mEmailRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AddMemberActivity) context;
        mSelectedEmailContactsList = mActivity.getSelectedMemberModel().getSelectedEmailContactsList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that comes back without an Intent is dropped before either code is checked.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_INPUT_EMAIL:       //手动输入邮箱请求码
                if (RESULT_CODE_INPUT_EMAIL == resultCode) {
                    // The entry arrives as a Serializable extra under "email_contacts"; a missing
                    // or null extra adds nothing.
                    EmailContacts emailContacts = (EmailContacts) data.getSerializableExtra("email_contacts");

                    if (emailContacts != null) {
                        mSelectedEmailContactsList.add(emailContacts);
                        // The refresh and the hand-back both follow the append, so the rows on
                        // screen and the activity's model both include the new address.
                        mAdapter.refresh(mSelectedEmailContactsList);
                        mActivity.setSelectedEmailContactsList(mSelectedEmailContactsList);
                    }
                }
                break;
        }
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.removeOnRefreshViewListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.add_btn:
                Intent intent = new Intent(getActivity(), InputEmailActivity.class);
                Bundle bundle = new Bundle();
                // The result code travels inside a nested Bundle stored under the "data" extra,
                // not as a top-level extra.
                bundle.putInt("result_code", RESULT_CODE_INPUT_EMAIL);
                intent.putExtra("data", bundle);
                startActivityForResult(intent, REQUEST_CODE_INPUT_EMAIL);
                break;
        }
    }

    @Override
    public void onRefreshView(SelectedMemberModel selectedMemberModel) {
        // Swaps in the activity's current list and refreshes the rows. Row clicks read the field
        // when clicked, so later clicks edit this new list.
        mSelectedEmailContactsList = selectedMemberModel.getSelectedEmailContactsList();
        if (mAdapter != null) {
            mAdapter.refresh(mSelectedEmailContactsList);
        }
    }

    private class EmailAdapter extends HeaderFooterAdapter<EmailContacts> {

        public EmailAdapter(RecyclerView recyclerView, Collection<EmailContacts> datas, int itemLayoutId) {
            super(recyclerView, datas, itemLayoutId);
        }

        @Override
        protected void convert(CommonViewHolder holder, final EmailContacts data, int position, boolean isItem) {
            final RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
            TextView emailTv = (TextView) holder.findView(R.id.email_tv);

            if (data != null) {
                if (mSelectedEmailContactsList.isEmpty()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(false);
                    for (EmailContacts emailContacts : mSelectedEmailContactsList) {
                        if (data.email.equals(emailContacts.email)) {
                            checkBox.setChecked(true);
                        }
                    }
                }
                emailTv.setText(data.email);

                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            // Removes the first entry equal to data under EmailContacts.equals.
                            mSelectedEmailContactsList.remove(data);
                        } else {
                            checkBox.setChecked(true);
                            mSelectedEmailContactsList.add(data);
                        }

                        // Every toggle hands the full list back to the activity.
                        mActivity.setSelectedEmailContactsList(mSelectedEmailContactsList);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }
    }
}
