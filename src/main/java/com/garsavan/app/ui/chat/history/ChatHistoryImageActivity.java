/*
 * Shows a chat's image messages in a grid. start() packs the chat id and type into a "data"
 * bundle, and getArguments reads them back. initView builds a ChatHistoryImageAdapter bound to
 * that chat. initData asks g.a() for messages with the Image type code and hands them to the
 * adapter on the main thread.
 */
package com.garsavan.app.ui.chat.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.d.i;
import com.ralverel.tools.widget.b.b_2;
import com.garsavan.app.R;
import com.garsavan.app.a.g;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.chat.adapter.ChatHistoryImageAdapter;

import cube.service.message.MessageEntity;
import cube.service.message.MessageType;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Description：聊天历史记录  图片
 * 1.显示所有的图片信息
 */
public class ChatHistoryImageActivity extends BaseActivity {

    /**
     * Chat id and type from the launch bundle; both go to the adapter and to the message query.
     */
    private String mChatId;
    private int mChatType;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;

    private GridView mGridView;

    private ChatHistoryImageAdapter mAdapter;

    /**
     * Expects the bundle written by start(); the keys must match the ones used there.
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mChatId = bundle.getString("chat_id");
        mChatType = bundle.getInt("chat_type");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("聊天图片");
    }

    public static void start(Context context, String chatId, int chatType) {
        Intent intent = new Intent(context, ChatHistoryImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", chatId);
        bundle.putInt("chat_type", chatType);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_history_image;
    }

    @Override
    protected void initData() {
        super.initData();

        // A chat type of 0 is logged as a single chat, and any other value as a group chat.
        i.a("聊天类型：" + (mChatType == 0 ? "单聊" : "群聊") + "，" + "消息类型：图片消息");

        // Only image messages are requested, filtered by MessageType.Image's code. A null or empty
        // result leaves the grid as it was, so nothing is cleared on an empty reload.
        g.a().a(this, mChatId, MessageType.Image.getCode(), mChatType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MessageEntity>>() {
                    @Override
                    public void call(List<MessageEntity> messageEntities) {
                        if (messageEntities != null && messageEntities.size() > 0) {
                            if (mAdapter == null) {
                                return;
                            }

                            mAdapter.refreshData(messageEntities);
                        }
                    }
                });
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();
        mGridView = (GridView) findViewById(R.id.gridView);
        // The adapter receives the chat id and type as well as the context, so it is tied to the
        // same chat as the query in initData.
        mAdapter = new ChatHistoryImageAdapter(this, mChatId, mChatType);
        mGridView.setAdapter(mAdapter);

        b_2.a_2.a(this)
                .a("暂无数据")
                .a(mGridView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The back button is the only click handled here; it closes the screen.
            case R.id.title_back_btn://返回
                finish();
                break;
        }
    }
}
