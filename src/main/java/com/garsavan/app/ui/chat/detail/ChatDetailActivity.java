/*
 * Shows the settings screen for a one-to-one chat and routes its actions through
 * ChatDetailPresenter. The launch bundle supplies the peer's user id and the chat id. The chat id
 * is also turned into a notification id, which keys the do-not-disturb setting. The peer and the
 * pin state are loaded through the presenter, which calls back showChatUser and showIsTop. The pin
 * switch writes through the presenter, while the do-not-disturb switch writes AppSettings
 * directly. Adding members and clearing history need the peer's details, so both do nothing until
 * showChatUser has stored a non-null user.
 */
package com.garsavan.app.ui.chat.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.NotificationHelper;
import com.garsavan.app.ui.chat.group.create.GroupCreateActivity;
import com.garsavan.app.ui.chat.history.file.ChatHistoryFileActivity;
import com.garsavan.app.ui.chat.history.image.ChatHistoryImageActivity;
import com.garsavan.app.ui.chat.search.SearchChatActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.report.ReportActivity;

import java.util.ArrayList;

/**
 * 聊天详情界面
 */
public class ChatDetailActivity extends BaseActivity<ChatDetailPresenter, ChatDetailModel> implements ChatDetailContract.View {

    //intent
    private final static String INTENT_BUNDLE = "data";
    /**
     * Keys inside the bundle stored under INTENT_BUNDLE; start writes them and getArguments reads
     * them back, so both sides must use these same constants.
     */
    private final static String INTENT_USER_ID = "user_id";//对方userId
    private final static String INTENT_CHAT_ID = "chat_id";//会话标示

    //data
    private long mUserId;
    private String mChatId;
    /**
     * Derived from mChatId in getArguments and used only as the key for the do-not-disturb
     * setting, both when reading it in initData and when writing it from the switch.
     */
    private int mNotifyId;
    /**
     * Peer loaded asynchronously; stays null until showChatUser receives a non-null user, and the
     * add-member and clear-history actions check it before doing anything.
     */
    private UserEntity mUser;

    //view
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;

    private ImageView mUserHeadIv;
    private TextView mUserNameTv;

    private ImageView mAddMemberIv;
    private SwitchButton mTopChatSb;
    private SwitchButton mMessageFreeSb;

    private TextView mSearchChatLayout;
    private TextView mChatImageLayout;
    private TextView mChatFileLayout;
    private TextView mClearMessageLayout;
    private TextView mReportLayout;

    /**
     * 清空消息
     *
     * @param currentId 当前id
     * @param chatId    会话id
     */
    private void clearMessage(String currentId, String chatId) {
        // Delegates to the presenter, which clears the stored data, broadcasts the change and
        // shows the confirmation toast.
        mPresenter.clearMessage(currentId, chatId);
    }

    private void getArguments() {
        // Reads the extras written by start and derives mNotifyId from the chat id; this must run
        // before any code that reads mUserId, mChatId or mNotifyId.
        Bundle bundle = getIntent().getBundleExtra(INTENT_BUNDLE);
        mUserId = bundle.getLong(INTENT_USER_ID);
        mChatId = bundle.getString(INTENT_CHAT_ID);
        mNotifyId = NotificationHelper.getInstance().getNotificationId(mChatId);
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.detail));
    }

    /**
     * Packs the peer's user id and the chat id into a nested bundle, the layout getArguments
     * expects.
     */
    public static void start(Context context, long userId, String chatId) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(INTENT_USER_ID, userId);
        bundle.putString(INTENT_CHAT_ID, chatId);
        intent.putExtra(INTENT_BUNDLE, bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_detail;
    }

    @Override
    protected void initData() {
        super.initData();
        // Both queries answer asynchronously through showChatUser and showIsTop; only the
        // do-not-disturb state is read synchronously here.
        mPresenter.queryChatUser(mUserId);
        mPresenter.queryIsTop(mChatId);
        //免打扰
        mMessageFreeSb.setChecked(AppSettings.isChatNoDisturb(mNotifyId));
    }

    @Override
    protected void initListener() {
        super.initListener();
        mUserHeadIv.setOnClickListener(this);
        mAddMemberIv.setOnClickListener(this);
        mTitleBackBtn.setOnClickListener(this);
        mSearchChatLayout.setOnClickListener(this);
        mChatImageLayout.setOnClickListener(this);
        mChatFileLayout.setOnClickListener(this);
        mClearMessageLayout.setOnClickListener(this);
        mReportLayout.setOnClickListener(this);

        //置顶
        mTopChatSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.updateIsTop(mChatId, isChecked);
            }
        });

        //消息免打扰
        mMessageFreeSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The do-not-disturb choice is stored straight into AppSettings under the
                // notification id, without going through the presenter.
                AppSettings.setChatNoDisturb(isChecked, mNotifyId);
            }
        });
    }

    @Override
    protected void initView() {
        // getArguments runs first so the ids are set before the views and later setup use them.
        getArguments();
        initTitleView();

        mUserHeadIv = (ImageView) findViewById(R.id.user_head_iv);
        mUserNameTv = (TextView) findViewById(R.id.user_name_tv);

        mAddMemberIv = (ImageView) findViewById(R.id.add_member_iv);
        mTopChatSb = (SwitchButton) findViewById(R.id.top_chat_sb);
        mMessageFreeSb = (SwitchButton) findViewById(R.id.message_free_sb);

        mSearchChatLayout = (TextView) findViewById(R.id.search_chat_content_layout);
        mChatImageLayout = (TextView) findViewById(R.id.chat_image_layout);
        mChatFileLayout = (TextView) findViewById(R.id.chat_file_layout);
        mClearMessageLayout = (TextView) findViewById(R.id.clear_message_layout);
        mReportLayout = (TextView) findViewById(R.id.report_layout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.user_head_iv:
                // Opens the peer's profile by user id; the third argument is passed as null here.
                FriendDetailActivity.start(this, mUserId, null);
                break;
            case R.id.add_member_iv:
                // Ignored until the peer has loaded; the peer becomes the single pre-selected
                // member passed to group creation.
                if (null != mUser) {
                    ArrayList<UserEntity> userEntityList = new ArrayList<>();
                    userEntityList.add(mUser);
                    GroupCreateActivity.start(this, userEntityList);
                }
                break;
            case R.id.search_chat_content_layout:
                // Each history screen gets the chat id together with the single-chat type, which
                // this screen always passes.
                SearchChatActivity.start(this, mChatId, ChatType.SINGLE_CHAT.type);
                break;
            case R.id.chat_file_layout:
                ChatHistoryFileActivity.start(this, mChatId, ChatType.SINGLE_CHAT.type);
                break;
            case R.id.chat_image_layout:
                ChatHistoryImageActivity.start(this, mChatId, ChatType.SINGLE_CHAT.type);
                break;
            case R.id.clear_message_layout:
                // The confirmation text includes the peer's name, so the dialog is only offered
                // once mUser is loaded.
                if (null != mUser) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChatDetailActivity.this);
                    builder.setMessage("确定清空和“" + mUser.name + "”的聊天记录吗？");
                    builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The current account's cube id from AppSettings is passed as
                            // currentId, alongside the chat id, to select the history to delete.
                            clearMessage(AppSettings.getUserInfo().cube, mChatId);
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
                break;
            case R.id.report_layout:
                // Opens the report screen for the peer; the second argument is passed as 0.
                ReportActivity.start(this, mUserId, 0L);
                break;
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    @Override
    public void showChatUser(UserEntity user) {
        // A null result is ignored, leaving mUser null and the head and name views untouched.
        if (user != null) {
            mUser = user;
            ImageLoader.load(user.face, this, mUserHeadIv, R.drawable.default_head);
            mUserNameTv.setText(user.name);
        }
    }

    @Override
    public void showIsTop(boolean isTop) {
        // False also covers a chat that has no recent-chat entry, as mapped in
        // ChatDetailModel.queryIsTop.
        mTopChatSb.setChecked(isTop);
    }

    @Override
    public void showTipsInfo(String msg) {
        ToastUtil.showToast(this, msg);
    }

}
