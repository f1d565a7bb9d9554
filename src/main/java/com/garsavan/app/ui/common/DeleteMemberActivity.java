/*
 * Shows the members held in a SelectedMemberModel, lets the user tick several, removes the ticked
 * ones from the model and hands the model back to the calling screen. start packs the caller's
 * page name and the model into a Bundle under "data". initView unpacks them and builds the list
 * with DeleteMemberAdapter. The adapter reports each change of selection through
 * OnItemSelectedListener, which keeps mSelectedMemberList and updates the title delete button.
 * Pressing that button runs deleteSelectedMember, then handleResult, then finish, in that order.
 */
package com.garsavan.app.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.ui.common.adapter.DeleteMemberAdapter;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.schedule.create.CreateScheduleActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量删除成员
 */
public class DeleteMemberActivity extends BaseActivity {
    private RecyclerView mMembersRv;
    private DeleteMemberAdapter mAdapter;
    /**
     * Latest selection snapshot from the adapter; it stays empty until the first row tap, so
     * deleting before any tap changes nothing.
     */
    private List<Object> mSelectedMemberList = new ArrayList<>();
    /**
     * Placeholder only; getArguments replaces it with the model from the intent before the adapter
     * is built.
     */
    private SelectedMemberModel mSelectedMemberModel = new SelectedMemberModel();
    /**
     * Simple class name of the caller; handleResult compares it to decide whether a result is set.
     */
    private String mFromPage;

    //title
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;

    /**
     * For a result to come back, fromPage must equal the simple name of CreateConferenceActivity
     * or CreateScheduleActivity; requestCode is the code the caller sees in onActivityResult.
     */
    public static void start(Activity context, SelectedMemberModel selectedMemberModel, String fromPage, int requestCode) {
        Intent intent = new Intent(context, DeleteMemberActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("from_page", fromPage);
        bundle.putSerializable("selected_member_model", selectedMemberModel);
        intent.putExtra("data", bundle);

        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_member;
    }

    @Override
    protected void initView() {
        // Must run before the adapter is created, because the adapter reads its rows from
        // mSelectedMemberModel.
        getArguments();

        // Title views are looked up here; initListener attaches click handlers to mTitleBackBtn
        // and mTitleMoreBtn, so they must already exist.
        initTitleView();
        mMembersRv = (RecyclerView) findViewById(R.id.conference_member_rv);
        mMembersRv.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration divider = new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mMembersRv.addItemDecoration(divider);

        mAdapter = new DeleteMemberAdapter(this, mSelectedMemberModel);
        mMembersRv.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);

        // Row clicks and long clicks are ignored; selection is tracked only through the selected
        // listener below.
        mAdapter.addOnClickListener(new DeleteMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mAdapter.addOnItemSelectedListener(new DeleteMemberAdapter.OnItemSelectedListener() {
            @Override
            public void onItemsSelected(List<Object> selectedMemberList) {
                // Each tap delivers a new list. For example, three ticked rows make the button
                // read the delete label followed by "(3)" and enable it, while unticking all of
                // them restores the plain label and disables it.
                mSelectedMemberList = selectedMemberList;
                int selectedSize = mSelectedMemberList.size();
                if (selectedSize > 0) {
                    mTitleMoreBtn.setText(getString(R.string.title_operate_btn_del) + "(" + selectedSize + ")");
                    mTitleMoreBtn.setEnabled(true);
                } else {
                    mTitleMoreBtn.setText(getString(R.string.title_operate_btn_del));
                    mTitleMoreBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                //返回删除结果
                deleteSelectedMember();
                // handleResult must follow deleteSelectedMember so the result carries the trimmed
                // model, and it runs before finish so the caller receives it.
                handleResult();

                finish();
                break;

        }
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);

        mTitleNameTv.setText(getString(R.string.title_conference_del));


        mTitleMoreBtn.setText(getString(R.string.title_operate_btn_del));
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        // Disabled until at least one row is ticked, so an empty delete cannot be triggered from
        // the title.
        mTitleMoreBtn.setEnabled(false);
    }

    private void getArguments() {
        Intent intent = getIntent();
        // The keys "data", "from_page" and "selected_member_model" must match those written in
        // start.
        Bundle bundle = intent.getBundleExtra("data");
        mFromPage = bundle.getString("from_page");
        mSelectedMemberModel = (SelectedMemberModel) bundle.getSerializable("selected_member_model");
    }

    /**
     * Users are removed from their map by id and phone contacts by contactsId. Email contacts are
     * removed from a list by List.remove(Object), which drops the first element equal to the
     * selected object. Objects of any other type are skipped.
     */
    private void deleteSelectedMember() {
        if (mSelectedMemberList.isEmpty()) {
            return;
        }

        for (Object object : mSelectedMemberList) {
            if (object instanceof UserEntity) {
                UserEntity contacts = (UserEntity) object;
                mSelectedMemberModel.getSelectedUserMap().remove(contacts.id);
            } else if (object instanceof PhoneContacts) {
                PhoneContacts contacts = (PhoneContacts) object;
                mSelectedMemberModel.getSelectedPhoneContactsMap().remove(contacts.contactsId);
            } else if (object instanceof EmailContacts) {
                EmailContacts contacts = (EmailContacts) object;
                mSelectedMemberModel.getSelectedEmailContactsList().remove(contacts);
            }
        }
    }

    /**
     * When fromPage matches neither screen, setResult is never called and the caller gets the
     * default RESULT_CANCELED.
     */
    private void handleResult() {
        if (mFromPage.equals(CreateConferenceActivity.class.getSimpleName())) {
            Intent intent = new Intent(DeleteMemberActivity.this, CreateConferenceActivity.class);
            intent.putExtra("selected_member_model", mSelectedMemberModel);
            setResult(RESULT_OK, intent);
        } else if (mFromPage.equals(CreateScheduleActivity.class.getSimpleName())) {
            Intent intent = new Intent(DeleteMemberActivity.this, CreateScheduleActivity.class);
            intent.putExtra("selected_member_model", mSelectedMemberModel);
            setResult(RESULT_OK, intent);
        }
    }
}
