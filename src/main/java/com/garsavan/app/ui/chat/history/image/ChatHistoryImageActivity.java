/*
 * Shows the image messages of one chat in a grid, with only a back button in the title bar. It is
 * launched through start() with the same "data" bundle layout as the file screen. initView reads
 * the chat id and type before building the adapter, and initData passes them to the presenter,
 * whose result arrives in updateView.
 */
package com.garsavan.app.ui.chat.history.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.stateview.StateViewHelper;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.ui.chat.history.adapter.ChatHistoryImageAdapter;

import java.util.List;

/**
 * 聊天图片列表
 */

public class ChatHistoryImageActivity extends BaseActivity<ChatHistoryImagePresenter, ChatHistoryImageModel> implements ChatHistoryImageContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private GridView mGridView;

    private ChatHistoryImageAdapter mAdapter;
    private String mChatId;
    private int mChatType;

    /**
     * This has the same keys and null-bundle behaviour as the file screen. A missing chat_type
     * reads as 0.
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
        mPresenter.queryImageMessageList(mChatId, mChatType);
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getArguments();

        initTitleView();

        mGridView = (GridView) findViewById(R.id.gridView);
        // The adapter receives the chat id and type, so getArguments must run before this line or
        // it would be given null and 0.
        mAdapter = new ChatHistoryImageAdapter(this, mChatId, mChatType);
        mGridView.setAdapter(mAdapter);

        StateViewHelper.ConfigBuilder.create(this).setEmptyText("暂无数据").attachTo(mGridView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showLongToast(this, msg);
    }

    /**
     * A null or empty result leaves the adapter unchanged, so earlier rows stay on screen. This
     * differs from the file screen, which clears its rows.
     */
    @Override
    public void updateView(List<MessageViewModel> list) {
        if (list != null && !list.isEmpty()) {
            mAdapter.refreshData(list);
        }
    }
}
