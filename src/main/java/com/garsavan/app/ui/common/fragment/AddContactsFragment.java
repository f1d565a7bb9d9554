/*
 * Lists the user's contacts for selection inside AddMemberActivity, grouped under the uppercase
 * first letter of each name's pinyin, with a SideBar that jumps to a letter's first row. Each time
 * the fragment becomes visible it asks the presenter for contacts, and updateListView sorts the
 * result and refreshes ContactsAdapter. The checked users are kept in a map keyed by user id. That
 * map is taken from the activity's selection model on attach and again on every onRefreshView, and
 * each row click writes the whole map back through setSelectedUserMap. initListener registers with
 * mActivity and wires mSideBar, so onAttach and initView must both have run before it.
 */
package com.garsavan.app.ui.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoaderUtil;
import com.ralverel.tools.quickIndex.SideBar;
import com.ralverel.tools.quickIndex.adapter.BaseQuickAdapter;
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.quickIndex.comparator.SortLetterComparator;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.manager.UserDataManager;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.contacts.mefriends.ContactsContract;
import com.garsavan.app.ui.contacts.mefriends.ContactsModel;
import com.garsavan.app.ui.contacts.mefriends.ContactsPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddContactsFragment extends BaseFragment<ContactsPresenter, ContactsModel> implements ContactsContract.View, AddMemberActivity.OnRefreshViewListener {
    private RecyclerView mContactsRv;
    private TextView mSideBarDialogTv;
    private SideBar mSideBar;
    private CharacterParser mCharacterParser;
    private SortLetterComparator mPinyinComparator;
    /**
     * Rows currently shown. getSortContactsData clears and refills this same list, and the adapter
     * was built with it in initView.
     */
    private List<SortModel> mContactsList = new ArrayList<>();

    private AddMemberActivity mActivity;
    private ContactsAdapter mAdapter;
    /**
     * Selected users by user id. onAttach and onRefreshView replace this empty default with the
     * map from the activity's selection model, and row clicks edit whichever map the field holds
     * at click time.
     */
    private Map<Long, UserEntity> mSelectedUserMap = new HashMap<>();

    /**
     * The arguments bundle carries no entries.
     */
    public static AddContactsFragment newInstance() {
        AddContactsFragment fragment = new AddContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void initListener() {
        super.initListener();

        mActivity.addOnRefreshViewListener(this);

        //设置右侧SideBar触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null) {
                    //该字母首次出现的位置
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    // A result of -1 skips scrolling, so the list stays where it is for that
                    // letter.
                    if (position != -1) {
                        mContactsRv.scrollToPosition(position);
                    }
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        mContactsRv = (RecyclerView) view.findViewById(R.id.contacts_rv);
        mSideBarDialogTv = (TextView) view.findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) view.findViewById(R.id.sidebar);

        //将sidebar对话框设置给SideBar
        mSideBar.setTextView(mSideBarDialogTv);

        //实例化工具类
        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();

        //初始化联系人RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mContactsRv.setLayoutManager(linearLayoutManager);
        //添加分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mContactsRv.addItemDecoration(dividerItemDecoration);
        // The adapter holds mContactsList from the start, and the list is empty until the first
        // presenter result arrives.
        mAdapter = new ContactsAdapter(mContactsRv, mContactsList, R.layout.item_add_contacts);
        mContactsRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AddMemberActivity; otherwise this cast throws ClassCastException.
        mActivity = (AddMemberActivity) context;
        mSelectedUserMap = mActivity.getSelectedMemberModel().getSelectedUserMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initListener, so the activity stops calling back into
        // a destroyed fragment.
        mActivity.removeOnRefreshViewListener(this);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Contacts are queried both here and in onUserVisible, so the list is rebuilt every time
        // the page becomes visible again.
        mPresenter.queryContactsList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        mPresenter.queryContactsList();
    }

    /**
     * 填充联系人数据
     */
    private void getSortContactsData(List<ContactsListViewModel> contactsList) {
        // The list is cleared before the null or empty check, so an empty or null result leaves no
        // stale contacts behind.
        mContactsList.clear();

        if (contactsList == null || contactsList.isEmpty()) {
            return;
        }

        //遍历好友集合
        for (ContactsListViewModel contacts : contactsList) {
            //取出姓名
            String name = contacts.username;
            //取出拼音的首字母
            String pinyin = mCharacterParser.toPinyin(name);
            // Worked example: the pinyin "zhang" gives "Z", which matches [A-Z] and becomes the
            // section letter. A pinyin that starts with a digit or symbol, or is empty (giving
            // ""), fails the match and gets "#".
            String sortString = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();
            //利用正则匹配将首字母转换为大写
            if (sortString.matches("[A-Z]")) {
                contacts.setSortLetters(sortString.toUpperCase());
            } else {
                contacts.setSortLetters("#");
            }

            //填入联系人数据
            mContactsList.add(contacts);
        }

        if (mContactsList != null && !mContactsList.isEmpty()) {
            // convert shows a letter header only on the first row whose section matches. The order
            // produced here therefore decides where the headers appear and where the SideBar
            // scrolls to.
            Collections.sort(mContactsList, mPinyinComparator);
        }
    }

    @Override
    public void updateListView(List<ContactsListViewModel> contactsViewModel) {
        getSortContactsData(contactsViewModel);
        if (mAdapter != null) {
            // If the view does not exist yet, mContactsList is still rebuilt, but no adapter
            // refresh happens.
            mAdapter.refresh(mContactsList);
        }
    }

    @Override
    public void updateMeHelperUser(UserEntity user) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showErrorInfo(String error) {
        // The presenter's error text is not shown; the toast always carries the same fixed
        // message.
        ToastUtil.showToast(getActivity(), "加载数据失败");
    }

    @Override
    public void onRefreshView(SelectedMemberModel selectedMemberModel) {
        // Takes the activity's current map and rebinds every row, so the checkbox states follow
        // it.
        mSelectedUserMap = selectedMemberModel.getSelectedUserMap();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class ContactsAdapter extends BaseQuickAdapter {

        public ContactsAdapter(RecyclerView recyclerView, Collection<SortModel> datas, int itemLayoutId) {
            super(recyclerView, datas, itemLayoutId);
        }

        @Override
        protected void convert(CommonViewHolder holder, final SortModel sortModel, int position) {
            final RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
            TextView lettersTv = (TextView) holder.findView(R.id.letters_tv);
            ImageView headImage = (ImageView) holder.findView(R.id.contacts_head_iv);
            TextView nameTv = (TextView) holder.findView(R.id.contacts_name_tv);

            if (sortModel != null) {
                // The cast holds because getSortContactsData only adds ContactsListViewModel
                // objects to the list.
                final ContactsListViewModel viewModel = (ContactsListViewModel) sortModel;

                //根据position获取首字母的Char ASCII值
                int section = getSectionForPosition(position);

                //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (position == getPositionForSection(section)) {
                    lettersTv.setText(viewModel.getSortLetters());
                    lettersTv.setVisibility(View.VISIBLE);
                } else {
                    lettersTv.setVisibility(View.GONE);
                }

                ImageLoaderUtil.loadImage(viewModel.face, mContext, headImage, R.drawable.default_head);
                nameTv.setText(viewModel.username);
                // Checkbox state is set on every bind because a recycled row view would otherwise
                // keep the previous row's check.
                checkBox.setChecked(mSelectedUserMap.containsKey(viewModel.userId));

                //根布局
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            mSelectedUserMap.remove(viewModel.userId);
                        } else {
                            checkBox.setChecked(true);
                            // UserDataManager converts the view model into a UserEntity before it
                            // is stored, so this map holds the same type the group page puts into
                            // it.
                            mSelectedUserMap.put(viewModel.userId, UserDataManager.getInstance().toUserEntity(viewModel));
                        }

                        // The whole map is handed back after every toggle, so the activity sees
                        // each change at once.
                        mActivity.setSelectedUserMap(mSelectedUserMap);
                    }
                });
            }
        }
    }
}
