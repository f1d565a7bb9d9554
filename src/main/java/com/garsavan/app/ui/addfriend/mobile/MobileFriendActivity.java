/*
 * Lists the phone's address book grouped by first letter. initData requests READ_CONTACTS, and
 * once it is granted shows a loading dialog and asks the presenter for contacts. The presenter
 * later calls hideLoading, then fillAdapter or showMsg. fillAdapter rebuilds dataList in place,
 * tags each contact with the upper-case first letter of its spelling or '#', sorts the list, and
 * hands it to the adapter. The search bar opens a separate search screen.
 */
package com.garsavan.app.ui.addfriend.mobile;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.quickIndex.comparator.CharacterParser;
import com.ralverel.tools.quickIndex.comparator.SortLetterComparator;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.ui.contacts.adapter.PhoneContactsAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class MobileFriendActivity extends BaseActivity<MobileFriendPresenter, MobileFriendModel> implements MobileFriendContract.View {
    private RecyclerView mMobileRv;
    private LinearLayout mSearchBar;
    private PhoneContactsAdapter adapter;
    /**
     * loading
     */
    private CustomLoadingDialog mLoadingDialog = null;
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private CharacterParser mCharacterParser;
    private SortLetterComparator mPinyinComparator;
    /**
     * One list instance, given to the adapter at construction. getSortContactsData clears and
     * refills this same object, so its identity never changes.
     */
    private ArrayList<SortModel> dataList = new ArrayList<SortModel>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_friend;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.mobile_contact));
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mSearchBar = (LinearLayout) findViewById(R.id.search_bar_view);

        // Created once here and reused. The isShowing checks in showLoading and hideLoading make
        // repeated calls do nothing.
        mLoadingDialog = new CustomLoadingDialog(MobileFriendActivity.this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载手机联系人");

        mCharacterParser = CharacterParser.getInstance();
        mPinyinComparator = new SortLetterComparator();
        mMobileRv  = (RecyclerView) findViewById(R.id.mobile_rv);
        adapter = new PhoneContactsAdapter(mMobileRv,dataList,R.layout.item_phone_contacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        mMobileRv.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                1, getResources()
                .getDrawable(R.drawable.shape_divider_horizontal));
        mMobileRv.addItemDecoration(decoration);
        mMobileRv.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        //从手机中获取通讯录列表
        RxPermissions.getInstance(mContext)
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Loading starts only after the grant. On denial nothing is requested, the
                        // list stays empty, and a toast is shown instead.
                        if (aBoolean) {
                            showLoading();
                            mPresenter.loadPhoneContacts(mContext);
                        } else {
                            showMsg("请开启读取联系人权限");
                        }
                    }
                });
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(MobileFriendActivity.this);
        mSearchBar.setOnClickListener(MobileFriendActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.search_bar_view:
                Intent intent = new Intent(MobileFriendActivity.this, MobileFriendSearchActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showLoading() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void fillAdapter(ArrayList<PhoneContacts> listData) {
        // Tagging and sorting must finish before refresh, since refresh receives the dataList that
        // getSortContactsData has just rebuilt.
        getSortContactsData(listData);
        adapter.refresh(dataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext,msg);
    }

    /**
     * Tags and sorts contacts in place. A name whose spelling starts with "zhang" gets "Z". One
     * whose spelling starts with "1" gets "#", since only A to Z passes the regex. The list is
     * then sorted with mPinyinComparator, and only when it is non-empty.
     */
    private void getSortContactsData(List<PhoneContacts> listMobile){
        dataList.clear();
        for (PhoneContacts item:listMobile) {
            //汉字转换成拼音
            String pinyin = mCharacterParser.getSpelling(item.getContactsName());
            // Only the first character of the spelling is used, upper-cased. The remaining letters
            // play no part in the tag.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                // Every contact whose first character is not a Latin letter shares this single "#"
                // group.
                item.setSortLetters("#");
            }
            dataList.add(item);
        }
        if(dataList!=null &&dataList.size()>0){
            Collections.sort(dataList, mPinyinComparator);
        }

    }
}
