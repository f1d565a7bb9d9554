/*
 * Blacklist screen that sets the title and shows a plus button in the title bar, which opens
 * BlackListAddActivity. All clicks are routed through onClick by view id: back finishes the
 * activity, and the select button toggles its own label.
 */
package com.garsavan.app.ui.blacklist.blacklist;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.blacklist.addblacklist.BlackListAddActivity;

public class BlackListActivity extends BaseActivity {

    private ImageButton mTitleMoreBtn,mTitleBackBtn;
    private Button mSelectBtn,mRemoveBtn;
    private TextView mTitleNameTv;
    private RecyclerView mBlacklistRv;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_blacklist_layout;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("黑名单列表");

        mTitleMoreBtn = (ImageButton) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setVisibility(View.VISIBLE);
        // In this layout title_more_btn is an ImageButton, and it is given the add-friend icon.
        mTitleMoreBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_friend));
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mBlacklistRv = (RecyclerView) findViewById(R.id.blacklist_rv);
        mSelectBtn = (Button) findViewById(R.id.select_btn);
        mRemoveBtn = (Button) findViewById(R.id.remove_btn);
    }

    @Override
    protected void initListener() {
        // This activity listens to all four buttons, and onClick tells them apart by id.
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        mSelectBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                startActivity(new Intent(this,BlackListAddActivity.class));
                break;
            case R.id.select_btn:
                // The button's label doubles as its state. "选择" switches to "取消", and any other
                // text switches back to "选择", so changing the label text also changes this check.
                if (mSelectBtn.getText().toString().equals("选择")) {
                    mSelectBtn.setText("取消");
                } else {
                    mSelectBtn.setText("选择");
                }
                break;
        }
    }
}
