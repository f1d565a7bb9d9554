/*
 * A tab of the forward-message screen listing the user's contacts under their initial letters,
 * with a side letter bar for quick jumps and checkboxes for selection. Loaded users are given a
 * sort letter and sorted into mContactsList, and that same list object is handed to the adapter.
 * Selection is shared with ForwardMessageActivity. Ticks are written through setSelectedCubeMap,
 * and the activity's map is pushed back into the adapter each time the tab becomes visible again.
 */
package com.garsavan.app.ui.chat.forward.fragment;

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
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;
import com.garsavan.app.ui.chat.forward.adapter.SelectMeFriendsAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * @description: 通讯录-好友
 */
public class MeFriendsFragment extends BaseFragment {

    private SideBar mSideBar;                    //快速索引
    private TextView mSideBarDialogTv;            //快速索引提示
    private RecyclerView mContactsRv;

    private CustomLoadingDialog mLoadingDialog;

    private SelectMeFriendsAdapter mAdapter;

    //汉字转换成拼音的类
    private a_2 mCharacterParser;
    //根据拼音来排列列表数据的类
    private b_2 mPinyinComparator;
    /**
     * The same list instance is passed to the adapter in initView and to refresh, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<com.ralverel.tools.quickIndex.b.a_2> mContactsList = new ArrayList<>();

    private ForwardMessageActivity mActivity;

    /**
     * 创建实例
     */
    public static MeFriendsFragment newInstance() {
        MeFriendsFragment instance = new MeFriendsFragment();
        //传递参数
        Bundle bundle = new Bundle();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void initListener() {
        super.initListener();
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.a_2() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (mAdapter != null) {
                    // Only the first character of the touched label is used. A result of -1 means
                    // no contact falls under that letter, and the list then stays where it is.
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mContactsRv.scrollToPosition(position);
                    }
                }
            }
        });

        mAdapter.setOnItemSelectedListener(new SelectMeFriendsAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<String, String> mapCube) {
                //保存当前selected的类型
                mActivity.setSelectedCubeMap(mapCube);
            }
        });
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        initProgressDialog();

        mContactsRv = (RecyclerView) view.findViewById(R.id.contacts_rv);
        mSideBarDialogTv = (TextView) view.findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) view.findViewById(R.id.sidebar);

        mSideBar.setTextView(mSideBarDialogTv);
        //实例化汉字转拼音类
        mCharacterParser = a_2.a();
        mPinyinComparator = new b_2();

        // mActivity comes from onAttach, which must run before this. The adapter starts from the
        // activity's current selection map.
        mAdapter = new SelectMeFriendsAdapter(mContactsRv, mContactsList, R.layout.item_select_contacts, mActivity.getSelectedCubeMap());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mContactsRv.setLayoutManager(layoutManager);
        com.ralverel.tools.c.a_2 divider = new com.ralverel.tools.c.a_2(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mContactsRv.addItemDecoration(divider);
        mContactsRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not ForwardMessageActivity.
        mActivity = (ForwardMessageActivity) context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        loadData();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        i.a("MeFriendsFragment ===> onUserVisible");
        if (mAdapter != null) {
            // Re-syncs the adapter with the shared map, which the other tabs may have changed
            // while this one was hidden.
            i.a("RecentFragment ===> selectedCube：" + mActivity.getSelectedCubeMap());
            //保存当前selected的类型
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    private void loadData() {
        //获取通讯录数据
        j.a().b(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> contactsList) {
                        // Only a null result is skipped. An empty list still clears mContactsList
                        // and refreshes the adapter with no rows.
                        if (contactsList != null) {
                            getSortContactsData(contactsList);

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

    /**
     * Rebuilds mContactsList from the loaded users, setting a sort letter on each User object
     * itself. The letter is the upper-cased first character of the string mCharacterParser.b
     * returns for the user's name. If that character is 'z', the user goes under 'Z'. A null or
     * empty result, or a first character outside A to Z such as '9', gives '#'. The list is then
     * sorted with mPinyinComparator.
     */
    private void getSortContactsData(List<User> contactsList) {
        // Cleared first so a repeated load does not duplicate entries.
        mContactsList.clear();
        String pinyin;
        String sortLetters;
        for (User user : contactsList) {
            pinyin = mCharacterParser.b(user.name);
            //取第一个字母
            sortLetters = (pinyin == null || pinyin.isEmpty()) ? "#" : pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortLetters.matches("[A-Z]")) {
                user.setSortLetters(sortLetters.toUpperCase());
            } else {
                user.setSortLetters("#");
            }
            mContactsList.add(user);
        }
        // 根据a-z进行排序源数据
        if (mContactsList != null && mContactsList.size() > 0) {
            Collections.sort(mContactsList, mPinyinComparator);
        }
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }
}
