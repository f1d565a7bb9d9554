/*
 * Shows the user's friends in a RecyclerView sorted by the first pinyin letter of each name. A
 * header row holds the helper user and a device entry, a footer shows the friend count, and a side
 * bar jumps to a letter. On first visibility it asks the presenter for the helper user and the
 * contact list, and the presenter answers through updateMeHelperUser and updateListView.
 * updateListView sorts the contacts into mContactsList, the list passed to the adapter at
 * construction, then refreshes the adapter. A tap opens friend details; a long press asks for
 * confirmation before the presenter deletes that friend.
 */
package com.garsavan.app.ui.contacts.mefriends;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.quickIndex.SideBar;
import com.ralverel.tools.quickIndex.adapter.BaseQuickAdapter;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.quickIndex.comparator.SortLetterComparator;
import com.ralverel.tools.quickIndex.scroll.ScrollToPositionListener;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.contacts.adapter.ContactsAdapter;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsFragment extends BaseFragment<ContactsPresenter, ContactsModel> implements ContactsContract.View {

    private RecyclerView mContactsRv;
    private TextView mSideBarDialogTv;
    private SideBar mSideBar;
    private RelativeLayout mMeHelperLayout;
    private RelativeLayout mMyDeviceLayout;
    private ImageView mMeHelperHeadIv;
    private TextView mMeHelperNameTv;
    /**
     * Set by addFooterView; updateListView writes the friend count into it.
     */
    private TextView mFooterTv;


    private List<SortModel> mContactsList = new ArrayList<>();//用于显示的联系人列表
    private ContactsAdapter mAdapter;

    private CustomLoadingDialog mLoadingDialog;

    private CharacterParser mCharacterParser;//汉字转化为拼音的类
    private SortLetterComparator mPinyinComparator;//根据拼音排序的比较器

    private ScrollToPositionListener scrolledListener; //滑动到指定position监听

    /**
     * Needs mAdapter to exist; initView calls it after creating the adapter.
     */
    private View addFooterView(RecyclerView recyclerView) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.footer_view_contacts, recyclerView, false);
        mAdapter.addFooterView(view);

        mFooterTv = (TextView) view.findViewById(R.id.footer_tv);

        return view;
    }

    private View addHeaderView(RecyclerView recyclerView) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.header_view_contacts, recyclerView, false);
        mAdapter.addHeaderView(view);

        mMeHelperLayout = (RelativeLayout) view.findViewById(R.id.me_helper_layout);
        mMyDeviceLayout = (RelativeLayout) view.findViewById(R.id.my_device_layout);
        mMeHelperHeadIv = (ImageView) view.findViewById(R.id.me_helper_head_iv);
        mMeHelperNameTv = (TextView) view.findViewById(R.id.me_helper_name_tv);

        ImageLoader.load("https://cdn.example/face/me_face.png", getActivity(), mMeHelperHeadIv, R.drawable.ic_me);
        mMeHelperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single chat with the same fixed cube string that onFirstUserVisible
                // queries as the helper user.
                ChatActivity.start(mContext, "10000", ChatType.SINGLE_CHAT.type);
            }
        });

        mMyDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device entry only shows a toast and opens nothing.
                ToastUtil.showToast(mContext, "开发中");
            }
        });
        return view;
    }

    /**
     * 按拼音首字母为联系人排序
     *
     * @param data
     */
    private void getSortContactsData(List<ContactsListViewModel> data) {
        // Cleared in place rather than replaced, so mContactsList stays the same object that
        // initView passed to the adapter.
        mContactsList.clear();
        for (ContactsListViewModel model : data) {
            // Takes the first character of the converted name. An empty converted name is sorted
            // under "#".
            String pinyin = mCharacterParser.convert(model.username);
            String sortString = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();

            // Only an uppercase Latin letter becomes the section letter; digits, symbols and
            // unconverted characters go under "#". Example: a name converting to "li" gets "L",
            // and one starting with "8" gets "#".
            if (sortString.matches("[A-Z]")) {
                model.setSortLetters(sortString.toUpperCase());
            } else {
                model.setSortLetters("#");
            }

            mContactsList.add(model);
        }

        if (mContactsList != null && mContactsList.size() > 0) {
            // Sorts with mPinyinComparator. This method must not run before initView, which
            // creates both the comparator and mCharacterParser.
            Collections.sort(mContactsList, mPinyinComparator);
        }
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    public static ContactsFragment newInstance() {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //删除好友的对话框
    private void showDeleteContactsDialog(final ContactsListViewModel contacts) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The friend's name is quoted in the confirmation message.
        String beDeletedTip = "确定要删除 “" + contacts.username + "” 吗？";
        builder.setMessage(beDeletedTip);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog, then asks the presenter to delete the friend by id. The
                // cube is passed along so the presenter can also clear that friend's recent
                // messages.
                dialog.dismiss();
                //删除好友
                mPresenter.deleteContacts(contacts.userId, contacts.userCube);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The listener is created at the end of initView and carries out the jumps the side bar
        // requests below.
        mContactsRv.setOnScrollListener(scrolledListener);
        //设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mAdapter != null) {
                    // Looks up the first position of the touched letter. A result of -1 means no
                    // contact has that letter, and the touch is ignored.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        //由于多了一个headerView
                        int scrollToPosition = position + mAdapter.getHeaderCount();
                        // Example: the one header added in initView and the first "C" contact at
                        // section position 4 give a scroll target of 5.
                        scrolledListener.scrollToPosition(scrollToPosition);
                    }
                }

            }
        });

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast holds because the items come from getSortContactsData, which adds only
                // ContactsListViewModel objects.
                ContactsListViewModel contactsListViewModel = (ContactsListViewModel) mAdapter.getItem(position);
                FriendDetailActivity.start(mContext, contactsListViewModel.userId, null);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                ContactsListViewModel contactsListViewModel = (ContactsListViewModel) mAdapter.getItem(position);
                showDeleteContactsDialog(contactsListViewModel);
                return false;
            }
        });

    }

    @Override
    protected void initView(View view) {
        initProgressDialog();
        // The parser and comparator must exist before any updateListView call, because
        // getSortContactsData uses both.
        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();

        mContactsRv = (RecyclerView) view.findViewById(R.id.contacts_rv);
        mSideBarDialogTv = (TextView) view.findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) view.findViewById(R.id.sidebar);
        mSideBar.setTextView(mSideBarDialogTv);//放大展示字母
        mAdapter = new ContactsAdapter(mContactsRv, mContactsList, R.layout.item_contacts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mContactsRv.setLayoutManager(layoutManager);
        //分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mContactsRv.addItemDecoration(dividerItemDecoration);
        // The header and footer are added through mAdapter after setAdapter. The scroll listener
        // is built last, and initListener needs it to be non-null.
        mContactsRv.setAdapter(mAdapter);
        addHeaderView(mContactsRv);
        addFooterView(mContactsRv);
        scrolledListener = new ScrollToPositionListener(mContactsRv);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The two requests run independently; the helper user's cube is the same fixed string the
        // header row opens a chat with.
        mPresenter.queryMeHelperUser("10000");
        mPresenter.queryContactsList();
    }



    @Override
    public void updateListView(List<ContactsListViewModel> contactsList) {
        Logger.info("联系人列表：" + contactsList);
        // If the presenter delivers null, the screen resets to an empty list and a zero count
        // instead of sorting.
        if (contactsList != null) {
            getSortContactsData(contactsList);
            if (mAdapter != null) {
                mAdapter.refresh(mContactsList);
                // Example: five contacts give the footer text "5位Me友".
                mFooterTv.setText(mContactsList.size() + "位Me友");
            }
        } else {
            // Replaces mContactsList with a new empty list, while the non-null branch refills the
            // existing list in place.
            mContactsList = new ArrayList<>();
            mAdapter.refresh(mContactsList);
            mFooterTv.setText("0位Me友");
        }
    }

    @Override
    public void updateMeHelperUser(UserEntity user) {
        // A null user leaves the header as addHeaderView set it up.
        if (user != null) {
            ImageLoader.load(user.face, getContext(), mMeHelperHeadIv, R.drawable.ic_me);
            mMeHelperNameTv.setText(user.name);
        }
    }

    @Override
    public void showErrorInfo(String errorInfo) {
        ToastUtil.showToast(getContext(), errorInfo);
    }

    @Override
    public void showLoading() {
        // The guard makes a second call do nothing while the dialog is already showing.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

}
