/*
 * Lists a chat's stored messages in a ChatHistoryFileAdapter and lets the user select files and
 * delete them. start() packs the chat id and type, getArguments reads them back, and initData asks
 * g.a() for the chat's messages and pushes them into the adapter on the main thread. The edit
 * button appears only when there is something to show. The edit button toggles mIsEditMode, which
 * shows the operation bar and is forwarded to the adapter. The bar's buttons act on the adapter's
 * current selection. Deletion goes through a confirmation dialog, then removes each message by
 * serial number and reloads the list after each success.
 */
package com.garsavan.app.ui.chat.history;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.tools.d.i;
import com.ralverel.tools.d.p;
import com.ralverel.tools.widget.b.b_2;
import com.garsavan.app.R;
import com.garsavan.app.a.g;
import com.garsavan.app.b.c_2;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.ui.chat.adapter.ChatHistoryFileAdapter;

import cube.service.message.FileMessage;
import cube.service.message.MessageEntity;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Description：聊天历史记录  文件
 */
public class ChatHistoryFileActivity extends BaseActivity {

    /**
     * Chat id and type, taken from the launch bundle. A type of 0 is logged as a single chat, and
     * any other value as a group chat.
     */
    private String mChatId;
    private int mChatType;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleOperationBtn;

    private ListView mListView;

    private boolean mIsEditMode = false;//是否为编辑模式
    private ChatHistoryFileAdapter mAdapter;
    private LinearLayout mOperationLayout;
    private Button mDownloadBtn;
    private Button mShareBtn;
    private Button mMoveBtn;
    private Button mDeleteBtn;
    /**
     * Expects the bundle that start() puts under "data"; these keys must stay in step with
     * start().
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mChatId = bundle.getString("chat_id");
        mChatType = bundle.getInt("chat_type");
    }

    /**
     * Deletes each selected message with its own request keyed by serial number, so the results
     * arrive one by one. Every success re-runs initData to reload the list, and every failure
     * passes its failure text to p.b. For example, three selected files with one failure give two
     * reloads and one failure notice.
     */
    private void delete(List<FileMessage> fileMessages) {
        for (final FileMessage message : fileMessages) {
            //根据消息sn码删除消息
            g.a().b(ChatHistoryFileActivity.this, message.getSerialNumber())
                    .compose(c_2.<Boolean>a())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (aBoolean) {//删除成功，刷新界面
                                initData();
                                return;
                            }

                            p.b(ChatHistoryFileActivity.this, "删除失败");
                        }
                    });
        }
    }

    /**
     * A null or empty selection is rejected with a prompt before any dialog is built. Otherwise
     * deletion runs only when the positive button is pressed, and cancelling just closes the
     * dialog.
     */
    private void handleDelete(final List<FileMessage> fileMessageList) {
        if (fileMessageList == null || fileMessageList.size() == 0) {
            p.b(this, "请选择文件");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要删除吗？");
        builder.setPositiveButton(getString(R.string.confirm2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                delete(fileMessageList);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void handleDownload(List<FileMessage> fileMessages) {
        if (fileMessages == null || fileMessages.size() == 0) {
            p.b(this, "请选择文件");
            return;
        }

    }

    private void handleMove(List<FileMessage> fileMessages) {
        if (fileMessages == null || fileMessages.size() == 0) {
            p.b(this, "请选择文件");
            return;
        }

    }

    private void handleShare(List<FileMessage> fileMessages) {
        if (fileMessages == null || fileMessages.size() == 0) {
            p.b(this, "请选择文件");
            return;
        }


    }

    /**
     * The edit button starts hidden, and initData shows it only once messages are found.
     */
    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleOperationBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleNameTv.setText("聊天文件");
        mTitleOperationBtn.setText(R.string.edit);
        mTitleOperationBtn.setEnabled(true);
        mTitleOperationBtn.setVisibility(View.GONE);
    }

    public static void start(Context context, String chatId, int chatType) {
        Intent intent = new Intent(context, ChatHistoryFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", chatId);
        bundle.putInt("chat_type", chatType);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_history_file;
    }

    @Override
    protected void initData() {
        super.initData();

        i.a("聊天类型：" + (mChatType == 0 ? "单聊" : "群聊") + "###" + "消息类型：文件消息");

        g.a().a(this, mChatId, mChatType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MessageEntity>>() {
                    @Override
                    public void call(List<MessageEntity> messageEntities) {
                        // A null result leaves the list and the edit button as they were.
                        if (messageEntities != null && messageEntities.size() == 0 && mAdapter != null) {
                            // An empty result clears the adapter and hides the edit button, which
                            // is what happens after the last file is deleted.
                            mAdapter.refreshData(messageEntities);
                            mTitleOperationBtn.setVisibility(View.GONE);
                        }
                        // A non-empty result fills the adapter and shows the edit button; without
                        // an adapter, the button is hidden instead.
                        if (messageEntities != null && messageEntities.size() > 0) {
                            if (mAdapter == null) {
                                mTitleOperationBtn.setVisibility(View.GONE);
                                return;
                            }

                            mAdapter.refreshData(messageEntities);
                            mTitleOperationBtn.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleOperationBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mMoveBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        getArguments();

        initTitleView();
        mListView = (ListView) findViewById(R.id.gridView);

        mOperationLayout = (LinearLayout) findViewById(R.id.operation_layout);
        mDownloadBtn = (Button) findViewById(R.id.download_btn);
        mShareBtn = (Button) findViewById(R.id.share_btn);
        mMoveBtn = (Button) findViewById(R.id.move_btn);
        mDeleteBtn = (Button) findViewById(R.id.delete_btn);

        // This adapter is the one that initData refreshes and that onClick asks for the selected
        // files.
        mAdapter = new ChatHistoryFileAdapter(this);
        mListView.setAdapter(mAdapter);

        b_2.a_2.a(this)
                .a("暂无数据")
                .a(mListView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn://返回
                finish();
                break;
            case R.id.title_more_btn://编辑
                // Each press flips edit mode. The title text switches between edit and cancel, the
                // operation bar is shown or hidden, and the adapter is then told the new mode.
                if (!mIsEditMode) {
                    mIsEditMode = true;
                    mTitleOperationBtn.setText(R.string.cancel);
                    mOperationLayout.setVisibility(View.VISIBLE);
                } else {
                    mIsEditMode = false;
                    mTitleOperationBtn.setText(R.string.edit);
                    mOperationLayout.setVisibility(View.GONE);
                }
                mAdapter.isEditMode(mIsEditMode);
                break;
            case R.id.download_btn://下载文件
                handleDownload(mAdapter.getSelectedFileMessageList());
                break;
            case R.id.share_btn://分享文件
                p.b(ChatHistoryFileActivity.this, "开发中…");
                break;
            case R.id.move_btn://移动文件
                p.b(ChatHistoryFileActivity.this, "开发中…");
                break;
            case R.id.delete_btn://删除文件
                // The adapter supplies the currently selected files; an empty selection is
                // rejected inside handleDelete.
                handleDelete(mAdapter.getSelectedFileMessageList());
                break;
        }
    }
}
