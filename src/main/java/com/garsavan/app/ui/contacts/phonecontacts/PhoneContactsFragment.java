/*
 * Shows the device's phone contacts in a list grouped by the uppercase first letter of each name's
 * pinyin, with a side letter bar that jumps to a group. The first time the fragment becomes
 * visible it requests the contacts read permission, and it asks the presenter to load only if that
 * is granted. The presenter's onSuccess callback rebuilds mDataList, tags each contact with its
 * group letter, sorts the list and refreshes the adapter. mDataList is the list handed to the
 * adapter when it is created, and each load clears and refills it in place.
 */
package com.garsavan.app.ui.contacts.phonecontacts;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralverel.tools.quickIndex.SideBar;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.quickIndex.comparator.SortLetterComparator;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.empty.EmptyViewHelper.EmptyView;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.ui.contacts.adapter.PhoneContactsAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

/**
 * 手机通讯录
 */
public class PhoneContactsFragment extends BaseFragment<PhoneContactsPresenter, PhoneContactsModel> implements PhoneContactsContract.View {
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser mCharacterParser;

    /**
     * 根据拼音来排列列表数据的比较器
     */
    private SortLetterComparator mPinyinComparator;

    /**
     * Backing list shared with mAdapter; it is cleared and refilled on every load rather than
     * replaced, so the adapter keeps pointing at it.
     */
    private List<SortModel> mDataList = new ArrayList<>();
    private PhoneContactsAdapter mAdapter;

    private SideBar mSideBar;//导航view
    private TextView mSideBarDialogTv;//居中显示letter的textView
    private RecyclerView mPhoneContactRv;

    private CustomLoadingDialog mLoadingDialog;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static PhoneContactsFragment newInstance() {
        PhoneContactsFragment fragment = new PhoneContactsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_contact;
    }

    @Override
    protected void initView(View rootView) {
        initProgressDialog();

        // The parser turns a name into pinyin so its first letter can pick the group, and the
        // comparator orders contacts by that group letter.
        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();

        mPhoneContactRv = (RecyclerView) rootView.findViewById(R.id.phone_contacts_rv);

        mSideBarDialogTv = (TextView) rootView.findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) rootView.findViewById(R.id.sidebar);
        // The side bar uses this centered TextView to show the letter currently being touched.
        mSideBar.setTextView(mSideBarDialogTv);

        mAdapter = new PhoneContactsAdapter(mPhoneContactRv, mDataList, R.layout.item_phone_contacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mPhoneContactRv.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mPhoneContactRv.addItemDecoration(dividerItemDecoration);
        mPhoneContactRv.setAdapter(mAdapter);
        // Shows the "no data" text when the list has no items.
        EmptyView.with(getContext()).setEmptyText("暂无数据").apply(mPhoneContactRv);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMsg(String msg) {

    }

    /**
     * Loading waits for the read-contacts permission; if it is refused, nothing loads and only a
     * toast asks the user to enable it.
     */
    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        //动态申请读取通讯录权限
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            mPresenter.getPhoneContactsList();
                        } else {
                            // Oups permission denied
                            ToastUtil.showToast(getActivity(), "请开启读取手机通讯录的权限");
                        }
                    }
                });
    }

    /**
     * mDataList is rebuilt and sorted first, so the adapter receives the finished order in a
     * single refresh.
     */
    @Override
    public void onSuccess(List<PhoneContacts> phoneContactsList) {
        getSortContactsData(phoneContactsList);

        mAdapter.refresh(mDataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 手机通讯录按首字母排序
     *
     * @param phoneContactsList
     */
    private void getSortContactsData(List<PhoneContacts> phoneContactsList) {
        //先清除数据
        mDataList.clear();
        //存储通讯录
        for (PhoneContacts contacts : phoneContactsList) {
            //首字母转成拼音
            String pinyinFirstLetter = mCharacterParser.convert(contacts.getContactsName()).substring(0, 1).toUpperCase();
            // Only a single letter A-Z becomes a group; anything else is grouped under "#". For
            // example, a name whose pinyin starts with "zhang" gets "Z", and a name beginning with
            // the digit 1 gets "#".
            if (pinyinFirstLetter.matches("[A-Z]")) {
                contacts.setSortLetters(pinyinFirstLetter.toUpperCase());
            } else {
                contacts.setSortLetters("#");
            }
            // Each PhoneContacts is stored as a SortModel, so the sort and the side bar both work
            // on the letter set above.
            mDataList.add(contacts);
        }

        //排序
        if (mDataList != null && mDataList.size() > 0) {
            // Sorting by group letter puts each letter's contacts in one contiguous block, which
            // the side bar lookup relies on to find a group's first row.
            Collections.sort(mDataList, mPinyinComparator);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        //设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            // Looks up the first row whose group starts with the touched letter.
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null) {
                    //该字母首次出现的位置
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    // A result of -1 means no contact falls under that letter, so the list stays
                    // where it is.
                    if (position != -1) {
                        mPhoneContactRv.scrollToPosition(position);
                    }
                }
            }
        });
    }

    /**
     * 初始化loading
     */
    private void initProgressDialog() {
        // Touching outside the loading dialog does not dismiss it.
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }
}
