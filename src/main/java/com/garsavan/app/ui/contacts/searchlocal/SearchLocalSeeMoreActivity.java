/*
 * Shows the full list for one category of local search results: users, groups or phone contacts.
 * start packs a serialized SearchLocalViewModel and a type code into an Intent bundle. initView
 * unpacks them, picks the matching list and header label, and binds it to a vertical RecyclerView.
 * A tap on a row opens a friend detail screen for a user, a group chat for a group, or, for a
 * phone contact, a lookup by mobile number that opens the friend's detail on success and a
 * non-member contact screen on error.
 */
package com.garsavan.app.ui.contacts.searchlocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.contacts.adapter.SearchLocalSeeMoreAdapter;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.MobileFriendNoMeActivity;

import java.util.List;

import rx.functions.Action1;

/**
 * 查看更多
 */

public class SearchLocalSeeMoreActivity extends BaseActivity {

    private ImageButton mTitleBackBtn;
    private RecyclerView mSeeMoreRv;
    private TextView mTypeTv;
    private List<UserEntity> mUsers;
    private List<GroupEntity> mGroups;
    private List<PhoneContacts> mPhoneContacts;
    private SearchLocalSeeMoreAdapter mAdapter;
    private SearchLocalViewModel mSearchLocalViewModel;
    /**
     * Category code that chooses both the list shown and the click action; it holds one of
     * userType, groupType or phoneType.
     */
    public int type;
    public static final int userType = 0;
    public static final int groupType = 1;
    public static final int phoneType = 2;
    /**
     * Header text for the category, set in the switch in initView and shown in mTypeTv rather than
     * in the title bar.
     */
    String title;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_see_more;
    }

    private void getArgument(){
        // Reads the "bundle" extra that start writes; the "type" and "searchLocalViewModel" keys
        // here must match the ones used there.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        type = bundle.getInt("type");
        mSearchLocalViewModel = (SearchLocalViewModel) bundle.getSerializable("searchLocalViewModel");

    }

    /**
     * The view model travels through putSerializable, so it has to be Serializable, and this
     * screen receives its own deserialized copy.
     */
    public static void start(Context context, SearchLocalViewModel searchLocalViewModels,
                             int type){
        Intent intent = new Intent(context,SearchLocalSeeMoreActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("searchLocalViewModel", searchLocalViewModels);
        args.putInt("type",type);
        intent.putExtra("bundle", args);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // Must run first, because the switch below depends on type and mSearchLocalViewModel.
        getArgument();
        TextView mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        // The title bar is left blank; the category name goes into mTypeTv instead.
        mTitleNameTv.setText("");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mSeeMoreRv = (RecyclerView) findViewById(R.id.see_more_rv);
        mTypeTv = (TextView) findViewById(R.id.type);
        if (mSearchLocalViewModel != null){
            // Each case keeps its list in its own field so the click handler can fetch the tapped
            // item from the same list by position. All three cases share one row layout and pass
            // type on to the adapter.
            switch (type){
                case  userType:
                    mUsers = mSearchLocalViewModel.getUsers();
                    mAdapter = new SearchLocalSeeMoreAdapter(mSeeMoreRv, mUsers, R.layout.item_search_phone_contacts, type);
                    title = "me友";
                    break;
                case groupType:
                    mGroups = mSearchLocalViewModel.getGroups();
                    mAdapter = new SearchLocalSeeMoreAdapter(mSeeMoreRv, mGroups, R.layout.item_search_phone_contacts, type);
                    title = "群组";
                    break;
                case phoneType:
                    mPhoneContacts = mSearchLocalViewModel.getPhoneContactses();
                    mAdapter = new SearchLocalSeeMoreAdapter(mSeeMoreRv, mPhoneContacts, R.layout.item_search_phone_contacts, type);
                    title = "手机联系人";
                    break;

            }
        }

        /**
         * 设置适配器
         */
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // A default LinearLayoutManager gives a vertical, single-column list.
        mSeeMoreRv.setLayoutManager(layoutManager);
        mSeeMoreRv.setAdapter(mAdapter);
        mTypeTv.setText(title);
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Branches on the same type as initView, so position indexes into the list that
                // initView picked for that type.
                switch (type){
                    case userType:
                        UserEntity userEntity = mUsers.get(position);
                        // Null entries are skipped, so tapping them does nothing.
                        if (userEntity != null){
                            FriendDetailActivity.start(mContext,userEntity.id,userEntity.cube);
                        }
                        break;
                    case groupType:
                        GroupEntity groupEntity = mGroups.get(position);
                        if (groupEntity != null){
                            ChatActivity.start(mContext,groupEntity.cube, ChatType.GROUP_CHAT.type);
                        }
                        break;
                    case phoneType:
                        final PhoneContacts phoneContacts = mPhoneContacts.get(position);
                        if (phoneContacts != null){
                            // Looks up a registered user by mobile number, with RxSchedulers
                            // applying the threading. On success the friend detail opens. On any
                            // error MobileFriendNoMeActivity opens with the contact's name and
                            // number. phoneContacts is final so both callbacks can capture it.
                            UserRepository.getInstance().queryByUserMobile(phoneContacts.phoneNum).compose(RxSchedulers.<UserEntity>applySchedulers()).subscribe(new Action1<UserEntity>() {
                                @Override
                                public void call(UserEntity userEntity) {
                                    FriendDetailActivity.start(mContext,userEntity.id,userEntity.cube);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    MobileFriendNoMeActivity.start(phoneContacts.contactsName,phoneContacts.phoneNum,mContext);
                                }
                            });
                        }
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        // The back button uses this activity's onClick, which ends the screen.
        mTitleBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_btn:
                finish();
                break;
        }
    }
}
