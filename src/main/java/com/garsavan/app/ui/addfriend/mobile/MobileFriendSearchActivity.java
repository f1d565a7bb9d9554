/*
 * Searches the phone's contacts as the user types. Every text change that leaves text goes to
 * searchLocalByKey, and the result arriving in fillAdapter is cut down to its phone-contacts part
 * before reaching SearchLocalAdapter. Cancel closes the screen.
 */
package com.garsavan.app.ui.addfriend.mobile;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;
import com.garsavan.app.ui.contacts.adapter.SearchLocalAdapter;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendContact;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendModel;
import com.garsavan.app.ui.contacts.searchlocal.SearchLocalFriendPresenter;
import com.garsavan.app.widget.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;

public class MobileFriendSearchActivity extends BaseActivity<SearchLocalFriendPresenter, SearchLocalFriendModel> implements SearchLocalFriendContact.View {

    private TextView cancelTv;
    private ClearEditText etSearch;
    private RecyclerView mMobileRv;
    private SearchLocalAdapter mAdapter;
    ArrayList<Serializable> mContactses;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_friend_search;
    }

    @Override
    protected void initView() {
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        etSearch = (ClearEditText) findViewById(R.id.et_search);
        mMobileRv  = (RecyclerView) findViewById(R.id.mobile_rv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMobileRv.setLayoutManager(layoutManager);
        // The adapter is created with null arguments; its content arrives only through refresh in
        // fillAdapter.
        mAdapter = new SearchLocalAdapter(null, mContext, null);
        mMobileRv.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box, including one just cleared, sends no search and clears the results.
                if (!TextUtils.isEmpty(s)){
                    // A search is sent on every keystroke that leaves text, with no delay. The
                    // text is copied with toString because the Editable itself keeps changing.
                    mPresenter.searchLocalByKey(s.toString(), mContext);
                } else {
                    fillAdapter(null);
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a new SearchLocalViewModel that keeps only the phone-contacts list, with its first
     * two parts set to null, so other kinds of search result are not shown. A null model is passed
     * on to refresh as null.
     */
    @Override
    public void fillAdapter(SearchLocalViewModel model) {
        // Only the phone's contacts are searched here.
        mAdapter.refresh(model == null ? null : new SearchLocalViewModel(null, null, model.getPhoneContactses()));
    }

    @Override
    public void showMsg(String msg) {

    }
}
