/*
 * Shows the user's contacts as a letter-indexed list for choosing who to share a file with.
 * Contacts arrive from the presenter when the page first becomes visible. Each is tagged with an
 * uppercase initial, and the list is sorted and handed to the adapter. The side bar scrolls the
 * list to the first contact under a touched letter. Selection state lives in the hosting
 * ShareFileActivity: the adapter is seeded from it, writes each change back, and is synced again
 * whenever the page is shown.
 */
package com.garsavan.app.ui.filemanager.share.fragment.mefriend;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralverel.tools.quickIndex.SideBar;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.quickIndex.comparator.SortLetterComparator;
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.ui.filemanager.share.ShareFileActivity;
import com.garsavan.app.ui.filemanager.share.adapter.SelectMeFriendsAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 选择好友页面
 */

public class MeFriendFragment extends BaseFragment<MeFriendPresent, MeFriendModel> implements MeFriendContract.View {
    private RecyclerView mContactsRv;
    private SelectMeFriendsAdapter mAdapter;
    private ShareFileActivity mActivity;
    private TextView mSideBarDialogTv;
    private SideBar mSideBar;
    //汉字转换成拼音的类
    private CharacterParser mCharacterParser;
    //根据拼音来排列列表里面的数据类
    private SortLetterComparator mPinyinComparator;
    /**
     * Passed to the adapter when it is built, then cleared and refilled in place on each load, so
     * the same list instance is reused across refreshes.
     */
    private List<SortModel> mContactsList = new ArrayList<>();
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Rebuilds mContactsList from the fetched contacts, setting each one's sort letter, then
     * orders the list with mPinyinComparator.
     */
    private void getSortContactsData(List<ContactsListViewModel> list) {
        mContactsList.clear();

        for (ContactsListViewModel model : list) {
            //汉字转换成拼音
            String pinyin = mCharacterParser.convert(model.username);
            // Only the first character of the converted name is used. An empty converted string
            // is sorted under "#".
            String sortString = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();

            //正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // For a name converted to "zhangsan", sortString is "Z" and matches, so the
                // contact is filed under Z. A converted name that starts with a digit fails the
                // match and is filed under "#".
                model.setSortLetters(sortString.toUpperCase());
            } else {
                model.setSortLetters("#");
            }

            // The model itself is added, so its sort letter is changed in place; this compiles
            // because ContactsListViewModel is a SortModel.
            mContactsList.add(model);
        }

        if (mContactsList == null || mContactsList.isEmpty()) {
            return;
        }

        //根据a-z进行排序
        Collections.sort(mContactsList, mPinyinComparator);
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    public static MeFriendFragment newInstance() {
        MeFriendFragment fragment = new MeFriendFragment();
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

        //设置SideBar触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter == null) {
                    return;
                }

                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 means the adapter found no position for the letter, so the list
                // is not scrolled.
                if (position != -1) {
                    mContactsRv.scrollToPosition(position);
                }
            }
        });

        // After each change the adapter passes its selection map, and the activity keeps it for
        // both picker pages to read.
        mAdapter.setOnItemSelectedListener(new SelectMeFriendsAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<String, String> selectedCubeMap) {
                mActivity.setSelectedCubeMap(selectedCubeMap);
            }
        });
    }

    @Override
    protected void initView(View view) {
        initProgressDialog();

        mContactsRv = (RecyclerView) view.findViewById(R.id.contacts_rv);
        mSideBarDialogTv = (TextView) view.findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) view.findViewById(R.id.sidebar);
        mSideBar.setTextView(mSideBarDialogTv);

        // updateView needs both of these before it runs, because getSortContactsData uses the
        // parser and the comparator.
        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();

        // Requires mActivity, which onAttach sets before the view is built.
        mAdapter = new SelectMeFriendsAdapter(mContactsRv, mContactsList, R.layout.item_select_contacts, mActivity.getSelectedCubeMap(), mActivity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mContactsRv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mContactsRv.addItemDecoration(itemDecoration);
        mContactsRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a ShareFileActivity makes this cast throw a ClassCastException.
        mActivity = (ShareFileActivity) context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();

        mPresenter.queryContactsList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();

        //切换到本页时刷新选中状态
        if (mAdapter != null) {
            // Reads the activity's selection again, because the group page may have changed it
            // while this page was hidden.
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    @Override
    public void updateView(List<ContactsListViewModel> list) {
        // A null or empty result returns before getSortContactsData, so the contacts shown before
        // stay instead of being cleared.
        if (list == null || list.isEmpty()) {
            return;
        }

        getSortContactsData(list);
        mAdapter.refresh(mContactsList);
    }

    @Override
    public void showErrorInfo(String error) {
        ToastUtil.showToast(getContext(), error);
    }
}
