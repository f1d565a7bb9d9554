/*
 * Shows the user's friends as a list sorted by initial letter, where the user can pick forward
 * targets. On first visibility the fragment asks its presenter for contacts and gives each one an
 * uppercase A–Z letter or "#". It then sorts the list and hands it to the adapter. The chosen
 * targets live in the host ForwardMessageActivity, which acts as the shared store. The fragment
 * writes each change there and reads the map back each time the tab becomes visible again, so
 * selections stay in sync with sibling tabs.
 */
package com.garsavan.app.ui.chat.forward.fragment.mefriend;

import android.content.Context;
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
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;
import com.garsavan.app.ui.chat.forward.adapter.SelectMeFriendsAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MeFriendFragment extends BaseFragment<MeFriendPresent, MeFriendModel> implements MeFriendContract.View {

    /**
     * The host activity, assigned in onAttach and used to read and write the shared map of
     * selected targets.
     */
    private ForwardMessageActivity mActivity;

    private RecyclerView mContactsRv;
    private TextView mSideBarDialogTv;
    private SideBar mSideBar;
    private CustomLoadingDialog mLoadingDialog;

    private CharacterParser mCharacterParser;
    private SortLetterComparator mPinyinComparator;
    private SelectMeFriendsAdapter mAdapter;

    /**
     * This one list instance is given to the adapter in initView and is later refilled in place by
     * getSortContactsData, so it must never be reassigned.
     */
    private List<SortModel> mContactsList = new ArrayList<>();

    public static MeFriendFragment newInstance() {
        MeFriendFragment selectContactFragment = new MeFriendFragment();
        Bundle args = new Bundle();
        selectContactFragment.setArguments(args);
        return selectContactFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    @Override
    protected void initListener() {
        // Relies on initView having already built mSideBar and mAdapter; the listeners below would
        // throw a NullPointerException if registered first.
        super.initListener();

        //点击事件
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null) {
                    //该字母首次出现的位置
                    int position = mAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        mContactsRv.scrollToPosition(position);
                    }
                }
            }
        });

        mAdapter.setOnItemSelectedListener(new SelectMeFriendsAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<String, String> selectedCubeMap) {
                // Pushes the adapter's current selection to the activity so the other forward tabs
                // and the send step see the same map.
                mActivity.setSelectedCubeMap(selectedCubeMap);
            }
        });
    }

    @Override
    protected void initView(View view) {
        initProgressDialog();
        mContactsRv = (RecyclerView) view.findViewById(R.id.contacts_rv);
        //导航
        mSideBarDialogTv = (TextView) view.findViewById(R.id.sidebar_dialog_tv);
        mSideBar = (SideBar) view.findViewById(R.id.sidebar);
        mSideBar.setTextView(mSideBarDialogTv);

        //汉字转换成拼音的类
        mCharacterParser = CharacterParser.getInstance();
        //根据拼音排列顺序的类
        mPinyinComparator = new SortLetterComparator();

        // mActivity must already be set, because the activity's selected map is read here;
        // onAttach runs before the view is created in the fragment lifecycle, so it is.
        mAdapter = new SelectMeFriendsAdapter(mContactsRv, mContactsList, R.layout.item_select_contacts, mActivity.getSelectedCubeMap());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mContactsRv.setLayoutManager(layoutManager);

        //添加分割线
        DividerItemDecoration divider = new DividerItemDecoration(
                getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mContactsRv.addItemDecoration(divider);
        mContactsRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than ForwardMessageActivity fails here with a ClassCastException.
        mActivity = (ForwardMessageActivity)context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The contact query runs once, on first visibility; later visits only refresh the
        // selection state.
        mPresenter.queryContactsList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // The selection may have changed on another tab while this one was hidden, so the adapter
        // re-reads the activity's map.
        if(mAdapter != null) {
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    @Override
    public void showErrorInfo(String info) {
        ToastUtil.showToast(MeFriendFragment.this.getContext(), info);
    }

    @Override
    public void updateView(List<ContactsListViewModel> contactsViewModelList) {
        // A null or empty result leaves whatever the list already shows unchanged, rather than
        // clearing it.
        if (contactsViewModelList != null && !contactsViewModelList.isEmpty()) {
            getSortContactsData(contactsViewModelList);
            mAdapter.refresh(mContactsList);
        }
    }

    /**
     * 为列表填充按首字母排序的数据
     */
    private void getSortContactsData(List<ContactsListViewModel> inputDataList) {
        // Clearing first keeps a repeated load from appending duplicates to the shared list.
        mContactsList.clear();
        for (ContactsListViewModel friendModel : inputDataList) {
            //汉字转换成拼音
            String pinyin = mCharacterParser.getSpelling(friendModel.username);
            // An empty pinyin goes under "#".
            String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                friendModel.setSortLetters(sortString.toUpperCase());
            } else {
                friendModel.setSortLetters("#");
            }
            mContactsList.add(friendModel);
        }

        // 根据a-z进行排序源数据
        if (!(mContactsList == null || mContactsList.isEmpty())) {
            // The list is sorted in place, so the adapter's list reference also sees the new
            // order.
            Collections.sort(mContactsList, mPinyinComparator);
        }
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }
}
