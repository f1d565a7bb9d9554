/*
 * Shows the device's phone contacts as a checkable list grouped under initial letters, and keeps
 * the user's picks in a selection map supplied by the host AddMemberActivity. When the page
 * becomes visible it asks for the contacts permission and, if granted, has the presenter load the
 * contacts. onSuccess then tags each contact with an initial letter, sorts the list and redraws.
 * Tapping a row toggles that contact in the map and hands the map back to the activity, and the
 * activity can call onRefreshView with its model to swap in that model's map and redraw. onAttach
 * must run before initListener, because the listener registration goes through the cached
 * activity.
 */
package com.garsavan.app.ui.common.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.quickIndex.adapter.BaseQuickAdapter;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.quickIndex.comparator.SortLetterComparator;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.contacts.phonecontacts.PhoneContactsContract;
import com.garsavan.app.ui.contacts.phonecontacts.PhoneContactsModel;
import com.garsavan.app.ui.contacts.phonecontacts.PhoneContactsPresenter;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class AddPhoneContactsFragment extends BaseFragment<PhoneContactsPresenter, PhoneContactsModel> implements AddMemberActivity.OnRefreshViewListener, PhoneContactsContract.View {

    private RecyclerView mPhoneContactRv;
    private PhoneContactsAdapter mAdapter;

    private AddMemberActivity mActivity;
    /**
     * Backing list given to the adapter; getSortContactsData refills it in place and onSuccess
     * passes this same instance to refresh.
     */
    private List<SortModel> mPhoneContactsList = new ArrayList<>();

    //汉字转换成拼音的类
    private CharacterParser mCharacterParser;
    //根据拼音首字母排序的比较器
    private SortLetterComparator mPinyinComparator;

    //已选中的手机通讯录集合
    private Map<Integer, PhoneContacts> mSelectedPhoneContactsMap = new HashMap<>();

    public AddPhoneContactsFragment() {
    }

    public static AddPhoneContactsFragment newInstance() {
        AddPhoneContactsFragment fragment = new AddPhoneContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_contact;
    }

    @Override
    protected void initView(View view) {
        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();

        mPhoneContactRv = (RecyclerView) view.findViewById(R.id.phone_contacts_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mPhoneContactRv.setLayoutManager(linearLayoutManager);
        //设置分割线（竖直列表）
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(),
                1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mPhoneContactRv.addItemDecoration(dividerItemDecoration);

        // The adapter receives mPhoneContactsList itself, so later in-place changes to that list
        // are what the rows show.
        mAdapter = new PhoneContactsAdapter(mPhoneContactRv, mPhoneContactsList, R.layout.item_add_phone_contacts);

        mPhoneContactRv.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mActivity.addOnRefreshViewListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if any other activity hosts this fragment; the cached
        // reference is used by initListener, onDestroy and every row click.
        mActivity = (AddMemberActivity) context;
        //获取已选中的手机通讯录集合
        mSelectedPhoneContactsMap = mActivity.getSelectedMemberModel().getSelectedPhoneContactsMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what initListener registered, so the activity stops calling back into this
        // destroyed fragment.
        mActivity.removeOnRefreshViewListener(this);
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // Both the first and every later return to visibility reload, so the permission check and
        // the contact list are repeated each time.
        loadData();
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        loadData();
    }

    /**
     * Each call requests READ_CONTACTS through RxPermissions. A true result starts the presenter
     * load, whose data comes back through onSuccess. A denial only shows a toast and leaves the
     * current list unchanged, and errors from the permission stream are ignored.
     */
    private void loadData(){
        //通讯录权限
        RxPermissions.getInstance(getActivity()).request(Manifest.permission.READ_CONTACTS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            mPresenter.getPhoneContactsList();
                        } else {
                            ToastUtil.showToast(getActivity(), "请开启读取手机通讯录的权限");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * 为列表填充按首字母排序后的数据
     *
     * @param data
     */
    private void getSortContactsData(List<PhoneContacts> data) {
        //有新数据时清空旧数据，避免重复
        if (!data.isEmpty()) {
            // An empty result skips the clear, so the contacts already shown stay in place instead
            // of the list going blank.
            mPhoneContactsList.clear();
        }

        for (PhoneContacts phoneContacts : data) {
            //汉字转换成拼音
            String pinyin = mCharacterParser.toPinyin(phoneContacts.getContactsName());
            //获取拼音首字母
            String sortLetters = pinyin.substring(0, 1).toUpperCase();

            //如果是字母就正常显示,不是字母就显示#
            if (sortLetters.matches("[A-Z]")) {
                // Example: a name whose pinyin is "zhangsan" gets "Z", while a name whose
                // converted text starts with "1" or any other non-letter gets "#".
                phoneContacts.setSortLetters(sortLetters.toUpperCase());
            } else {
                phoneContacts.setSortLetters("#");
            }

            mPhoneContactsList.add(phoneContacts);
        }

        // 根据a-z进行排序列表数据
        if (mPhoneContactsList != null && !data.isEmpty()) {
            // Sorting by this letter keeps each letter group contiguous, which the header logic in
            // convert depends on.
            Collections.sort(mPhoneContactsList, mPinyinComparator);
        }
    }

    @Override
    public void onRefreshView(SelectedMemberModel selectedMemberModel) {
        // Replaces the reference with the model's map, then rebinds all rows so each check box
        // reads its state from the new map.
        mSelectedPhoneContactsMap = selectedMemberModel.getSelectedPhoneContactsMap();

        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(List<PhoneContacts> phoneContactsList) {
        getSortContactsData(phoneContactsList);
        // refresh gets the same list instance that was just sorted, and notifyDataSetChanged then
        // redraws every row.
        mAdapter.refresh(mPhoneContactsList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Binds rows from mPhoneContactsList, each a PhoneContacts, to the item layout, showing a
     * letter header, name, number and selection check box.
     */
    public class PhoneContactsAdapter extends BaseQuickAdapter {

        public PhoneContactsAdapter(RecyclerView recyclerView, Collection<SortModel> mData, int layoutId) {
            super(recyclerView, mData, layoutId);
        }

        @Override
        protected void convert(CommonViewHolder holder, SortModel item, final int position) {
            RelativeLayout rootLayout = (RelativeLayout) holder.getView(R.id.root_layout);
            TextView letterTv = (TextView) holder.getView(R.id.letters_tv);
            final CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
            TextView nameTv = (TextView) holder.getView(R.id.phone_contacts_name_tv);
            TextView phoneNumTv = (TextView) holder.getView(R.id.phone_number_tv);

            if(item!=null) {
                // The cast holds because getSortContactsData only ever adds PhoneContacts objects
                // to the backing list.
                final PhoneContacts phoneContacts = (PhoneContacts) item;
                //根据position获取分类的首字母的Char ascii值
                int section = getSectionForPosition(position);
                //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
                if (position == getPositionForSection(section)) {
                    // Only the first row of a letter group shows the header; with rows A, A, B at
                    // positions 0, 1 and 2, positions 0 and 2 show a letter and position 1 hides
                    // it.
                    letterTv.setText(phoneContacts.getSortLetters());
                    letterTv.setVisibility(View.VISIBLE);
                } else {
                    letterTv.setVisibility(View.GONE);
                }

                final int contactsId = phoneContacts.contactsId;
                nameTv.setText(phoneContacts.contactsName);
                phoneNumTv.setText("手机号：" + phoneContacts.phoneNum);
                // Check state is set from the map on every bind because recycled views may still
                // carry a previous row's state. Contacts are keyed by contactsId, so two contacts
                // with the same id share one selection.
                checkBox.setChecked(mSelectedPhoneContactsMap.containsKey(contactsId));

                // The current check box state decides the toggle: a checked row is removed from
                // the map, an unchecked one is added under its contactsId. After each tap the
                // whole map is handed back to the activity.
                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            mSelectedPhoneContactsMap.remove(contactsId);
                        } else {
                            checkBox.setChecked(true);
                            mSelectedPhoneContactsMap.put(contactsId, phoneContacts);
                        }

                        //选中手机通讯录
                        mActivity.setSelectedPhoneContactsMap(mSelectedPhoneContactsMap);
                    }
                });
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMsg(String str) {

    }
}
