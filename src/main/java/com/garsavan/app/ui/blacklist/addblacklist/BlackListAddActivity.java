/*
 * Screen for choosing contacts to add to the blacklist. It sets up a title bar and a checkbox
 * list, asks BlackListAddPresenter for contacts in initData, and gets the result back through
 * fillUsers, which hands it to BlackListAddAdapter. The title's confirm button opens a warning
 * dialog whose positive button closes the screen, while the back button closes it directly.
 */
package com.garsavan.app.ui.blacklist.addblacklist;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class BlackListAddActivity extends BaseActivity<BlackListAddPresenter,BlackListAddModel> implements BlackListAddContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv,mTitleMoreBtn;
    private RecyclerView mRv;
    private List<UserEntity> mUsers;
    private BlackListAddAdapter mAddAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blacklist_add;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("添加黑名单");

        mRv = (RecyclerView) findViewById(R.id.contacts_rv);
        // The adapter is created here, before initData starts loading, so contacts only reach it
        // later through refresh in fillUsers.
        mAddAdapter = new BlackListAddAdapter(mRv,mUsers,R.layout.item_black_list_add);
        mRv.setAdapter(mAddAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(manager);

        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        // In this layout title_more_btn is a TextView. It is made visible, enabled and given the
        // confirm label so it can act as the confirm action.
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        mTitleMoreBtn.setEnabled(true);
        mTitleMoreBtn.setText(getString(com.garsavan.app.R.string.confirm1));
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        // Each view's listener is this activity, so every click goes through onClick, which tells
        // them apart by view id.
        findViewById(R.id.search_bar).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // super.initData runs first. The presenter call then shows loading and subscribes, and the
        // results arrive later in fillUsers.
        mPresenter.loadContactsList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                showDialog();
                break;
            case R.id.search_bar:
                // Tapping the search bar only shows a toast with the text "搜索".
                ToastUtil.showToast(mContext,"搜索");
                break;
        }
    }

    /**
     * Builds the confirmation dialog. "确定" dismisses it and finishes this activity, while "取消"
     * only dismisses it and leaves the screen and its checked rows as they were.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("加入黑名单，你将不再收到对方的消息，并且你们相互看不到对方沃客圈的更新");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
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


    /**
     * showLoading, hideLoading and showMsg have empty bodies, so the presenter's calls to them
     * change nothing on this screen.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showMsg(String msg) {
    }

    @Override
    public void fillUsers(ArrayList<UserEntity> users) {
        // Stores the latest list and passes it to the adapter's refresh, so each call replaces
        // what the list shows.
        mUsers = users;
        mAddAdapter.refresh(mUsers);
    }
}
