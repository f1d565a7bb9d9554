/*
 * Lists the user's friends for picking, sorted by the pinyin of their names and grouped under
 * first letters, with a side letter bar that scrolls the list to a letter. loadData fetches users
 * on the first visit. getSortContactsData then tags each user with a letter and sorts
 * mContactsList in place, and the adapter, built over that same list object, is refreshed. Picks
 * live in the map of the provider from the base class, which must be set before initView passes it
 * to the adapter. Later visits only re-sync the adapter with that map.
 */
package com.garsavan.app.ui.share.local.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralverel.tools.d.i;
import com.ralverel.tools.quickIndex.SideBar;
import com.ralverel.tools.quickIndex.c.a_2;
import com.ralverel.tools.quickIndex.c.b_2;
import com.garsavan.app.R;
import com.garsavan.app.a.j;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.share.local.fragment.adapter.SelectAdapterHelper;
import com.garsavan.app.ui.share.local.fragment.adapter.SelectMeFriendsAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MeFriendsFragment extends BaseTransferFragment {
    private RecyclerView mContactsRv;
    private CustomLoadingDialog mLoadingDialog;
    private SelectMeFriendsAdapter mAdapter;

    //拼音排序
    private a_2 mCharacterParser;
    private b_2 mPinyinComparator;
    //右侧的索引栏
    private SideBar mSideBar;
    //中间呼出的大写字母提示栏
    private TextView mSideBarDialogTv;

    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced.
     */
    private List<com.ralverel.tools.quickIndex.b.a_2> mContactsList = new ArrayList<>();

    /**
     * Fills the contact list with the users, tagged by the first letter of their pinyin, and sorts it.
     */
    private void getSortContactsData(List<User> data) {
        // Clearing first keeps a reload from duplicating users, since this is the list the adapter
        // shows.
        mContactsList.clear();
        for (User contact : data) {
            String pinyin = mCharacterParser.b(contact.name);
            // The converted name must be non-empty, because its first character picks the section
            // letter.
            String Fpinyin = pinyin.substring(0, 1).toUpperCase();
            // A name whose pinyin starts with "w" gets "W". One whose pinyin starts with a digit
            // or symbol, such as "7", is grouped under "#".
            if (Fpinyin.matches("[A-Z]")) {
                contact.setSortLetters(Fpinyin.toUpperCase());
            } else {
                contact.setSortLetters("#");
            }
            // Users are stored directly, so the letter set above travels with each User into the
            // adapter.
            mContactsList.add(contact);
        }
        if (mContactsList != null && mContactsList.size() > 0) {
            // The comparator decides the final order, including where the "#" entries fall.
            Collections.sort(mContactsList, mPinyinComparator);
        }
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    private void loadData() {
        j.a().b(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> contacts) {
                        // Unlike the group and recent lists, an empty result is still processed,
                        // so the adapter is refreshed with an empty list.
                        if (contacts != null) {
                            getSortContactsData(contacts);
                            if (mAdapter != null) {
                                mAdapter.refresh(mContactsList);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    public static MeFriendsFragment newInstance() {
        MeFriendsFragment meFriendsFragment = new MeFriendsFragment();
        Bundle args = new Bundle();
        meFriendsFragment.setArguments(args);
        return meFriendsFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void initListener() {
        super.initListener();
        //设置右侧SideBar触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.a_2() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mAdapter != null) {
                    // Only the first character of the touched label is used. A result of -1 means
                    // no contact sits under that letter, and the list stays where it is.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mContactsRv.scrollToPosition(position);
                    }
                }
            }
        });

        mAdapter.setOnItemSelectedListener(new SelectAdapterHelper.OnItemSelectedListener() {
            @Override
            public void onItemSelected() {
                // Fails with NullPointerException if no provider was set.
                mSelectMapProvider.onSelectedCubeMapChanged();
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

        mCharacterParser = a_2.a();
        mPinyinComparator = new b_2();
        // Passes the same list instance that getSortContactsData refills, along with the provider
        // as it stands now.
        mAdapter = new SelectMeFriendsAdapter(mContactsRv, mContactsList, R.layout.item_select_contacts,mSelectMapProvider);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mContactsRv.setLayoutManager(manager);
        com.ralverel.tools.c.a_2 divider = new com.ralverel.tools.c.a_2(getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mContactsRv.addItemDecoration(divider);
        mContactsRv.setAdapter(mAdapter);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The only load, so later visits show the list fetched here.
        loadData();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        i.a("MeFriendsFragment ===> onUserVisible");
        if (mAdapter != null) {
            i.a("MeFriendsFragment ===> selectedCube：" + mSelectMapProvider.getSelectedCubeMap());
            // Re-syncs row checks with picks made in the shared map while this page was hidden.
            mAdapter.updateSelectedCubeMap();
        }
    }
}
