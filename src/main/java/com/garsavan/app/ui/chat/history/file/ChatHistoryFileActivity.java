/*
 * Shows the file messages of one chat in a list and lets the user pick files for deletion in an
 * edit mode. start() packs the chat id and type into a "data" bundle; initView reads them back,
 * and initData then asks the presenter to query. The query result comes back through updateView. A
 * confirmed delete goes to the presenter, which calls refreshView to run the query again.
 * mIsEditMode is shared by the title button toggle and updateView, and each change is passed on to
 * the adapter so its rows match the action bar.
 */
package com.garsavan.app.ui.chat.history.file;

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

import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.stateview.StateViewHelper;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.ui.chat.history.adapter.ChatHistoryFileAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天文件
 */

public class ChatHistoryFileActivity extends BaseActivity<ChatHistoryFilePresenter, ChatHistoryFileModel> implements ChatHistoryFileContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleOperationBtn;
    private ListView mListView;
    private LinearLayout mOperationLayout;
    private Button mDownloadBtn;
    private Button mShareBtn;
    private Button mMoveBtn;
    private Button mDeleteBtn;

    private ChatHistoryFileAdapter mAdapter;

    private String mChatId;
    private int mChatType;
    /**
     * Set true or false by the title button and forced to false by updateView when a query returns
     * nothing. It is pushed to the adapter after every change.
     */
    private boolean mIsEditMode = false;

    /**
     * The keys must match the ones start() writes. If the activity is launched without the "data"
     * bundle, getBundleExtra returns null and the next line throws a NullPointerException. A
     * missing chat_type reads as 0.
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mChatId = bundle.getString("chat_id");
        mChatType = bundle.getInt("chat_type");
    }

    /**
     * The list is final because the dialog listener captures it. Only the positive button forwards
     * the list to the presenter. A null or empty selection shows a toast, and no dialog or
     * deletion follows.
     */
    private void handleDelete(final List<FileMessageViewModel> fileMessageList) {
        if (fileMessageList != null && !fileMessageList.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您确定要删除吗？");
            builder.setPositiveButton(getString(R.string.confirm2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mPresenter.deleteFileMessageList(fileMessageList);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }else{
            ToastUtil.showLongToast(this,"请选择文件");
        }
    }

    private void handleDownload(List<FileMessageViewModel> list){
        if (list != null && !list.isEmpty()) {

        }else{
            ToastUtil.showLongToast(this,"请选择文件");
        }
    }

    private void handleMove(List<FileMessageViewModel> list){
        if (list != null && !list.isEmpty()) {

        }else{
            ToastUtil.showLongToast(this,"请选择文件");
        }
    }

    private void handleShare(List<FileMessageViewModel> list){
        if (list != null && !list.isEmpty()) {

        }else{
            ToastUtil.showLongToast(this,"请选择文件");
        }
    }

    /**
     * The edit button starts GONE. Only updateView shows it, and only for a non-empty result, so
     * edit mode can't be entered while the list is empty.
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

    /**
     * The values go into a nested bundle under "data" rather than straight into the intent extras,
     * because getArguments reads them that way.
     */
    public static void start(Context context, String chatId, int chatType) {
        Intent intent = new Intent(context, ChatHistoryFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", chatId);
        bundle.putInt("chat_type",chatType);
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
        // The query runs asynchronously, and its rows arrive later through updateView. It uses
        // mChatId and mChatType, which getArguments sets in initView, so initView must have run
        // first.
        mPresenter.queryFileMessageList(mChatId,mChatType);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The activity is the listener for all six buttons, and onClick dispatches on the view id.
        mTitleBackBtn.setOnClickListener(this);
        mTitleOperationBtn.setOnClickListener(this);
        mDownloadBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mMoveBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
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

        mAdapter = new ChatHistoryFileAdapter(this);
        mListView.setAdapter(mAdapter);

        StateViewHelper.ConfigBuilder.create(this).setEmptyText("暂无数据").attachTo(mListView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            // Each press flips the mode. The label swaps between edit and cancel, and the
            // operation bar is shown or hidden. The adapter is told the new mode after either
            // branch.
            case R.id.title_more_btn: {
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
            }
            case R.id.download_btn:
                // The selection is read from the adapter at click time, so it reflects the rows
                // checked at that moment.
                handleDownload(mAdapter.getSelectedFileMessageList());
                break;
            case R.id.share_btn:
                ToastUtil.showLongToast(this,"开发中…");
                break;
            case R.id.move_btn:
                ToastUtil.showLongToast(this,"开发中…");
                break;
            case R.id.delete_btn:
                handleDelete(mAdapter.getSelectedFileMessageList());
                break;
        }
    }

    /**
     * The presenter calls this after a delete. It re-runs initData, including super.initData(), so
     * the list is re-queried rather than having rows removed locally.
     */
    @Override
    public void refreshView() {
        initData();
    }

    /**
     * A null or empty result clears the adapter's rows, leaves edit mode and hides the edit button.
     * Non-empty results replace the data and show the button.
     */
    @Override
    public void updateView(List<MessageViewModel> list) {
        if (list != null && !list.isEmpty()) {
            mAdapter.refreshData(list);
            mTitleOperationBtn.setVisibility(View.VISIBLE);
        } else {
            mIsEditMode = false;
            mTitleOperationBtn.setText(R.string.edit);
            mOperationLayout.setVisibility(View.GONE);
            mAdapter.isEditMode(mIsEditMode);
            // An empty list is passed so that rows from an earlier result are dropped, for example
            // after the last file has been deleted and the re-query returns nothing.
            mAdapter.refreshData(new ArrayList<MessageViewModel>());
            mTitleOperationBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorInfo(String msg) {
        ToastUtil.showToast(this, msg);
    }
}
