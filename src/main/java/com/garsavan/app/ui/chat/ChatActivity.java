/*
 * Runs one chat screen. It reads a chat id and type from the launching intent and sets up a title
 * bar for one-to-one, group or conference chats. It loads message history into a RecyclerView one
 * page at a time and hands each send action (text, gallery image, camera photo, short video, voice
 * clip, file) to the presenter. The presenter answers through updateView and addOrUpdateMessage,
 * which choose between jumping to the bottom and showing a new-message counter. queryMessageList
 * and updateView share the paging fields and the first-load flag, so each update belongs to the
 * query issued just before it. Drafts are restored in onResume and saved in onPause, keyed by chat
 * id.
 */
package com.garsavan.app.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.chat.keyboard.ChatKeyboardLayout;
import com.ralverel.chat.keyboard.emoji.KeyboardUtils;
import com.ralverel.chat.keyboard.widget.EmoticonEditText;
import com.ralverel.chat.keyboard.widget.FunctionKeyboardLayout;
import com.ralverel.imagepicker.ImagePicker;
import com.ralverel.imagepicker.bean.ImageItem;
import com.ralverel.imagepicker.loader.PicassoImageLoader;
import com.ralverel.imagepicker.ui.ImageGridActivity;
import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.base.BaseChatActivity;
import com.garsavan.app.session.AppInfoUtils;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.NotificationHelper;
import com.garsavan.app.session.RecyclerViewUtils;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.ui.chat.adapter.ChatAdapter;
import com.garsavan.app.ui.chat.detail.ChatDetailActivity;
import com.garsavan.app.ui.chat.group.at.AtActivity;
import com.garsavan.app.ui.chat.group.detail.GroupDetailActivity;
import com.garsavan.app.ui.chat.record.RecordVideoActivity;
import com.garsavan.app.ui.conference.create.CreateConferenceActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.garsavan.app.ui.preview.PreviewMessageImageActivity;
import com.garsavan.app.ui.whiteboard.WhiteBoardActivity;
import com.garsavan.app.widget.chat.ChatVoiceLayout;

import cube.service.CubeEngine;
import cube.service.message.VideoClipMessage;
import cube.service.message.VoiceClipMessage;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Action1;

/**
 * @描述 聊天页面
 */
public class ChatActivity extends BaseChatActivity<ChatPresenter, ChatModel> implements SwipeRefreshLayout.OnRefreshListener, FunctionKeyboardLayout.OnFunctionViewVisibilityListener,
        ChatContract.View, ChatVoiceLayout.OnRecordStateListener {
    /**
     * Request codes that onActivityResult switches on to tell which launched screen is returning;
     * they must stay distinct from one another.
     */
    public final static int REQUEST_CODE_CAMERA_IMAGE = 1;  //拍照图片
    public final static int REQUEST_CODE_LOCAL_IMAGE = 2;  //从本地选择图片
    public final static int REQUEST_CODE_SHORT_VIDEO = 3;  // 短视频
    public final static int REQUEST_CODE_AT = 4;  // @群成员

    /**
     * Public static reference that onResume sets to this instance and onDestroy clears, so it
     * holds the most recently resumed chat screen or null.
     */
    public static ChatActivity mInstance = null;

    //界面控件
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn, mTitleArrowBtn, mTitleVideoBtn, mTitleAudioBtn, mTitleConferenceBtn;
    private RelativeLayout mTitleContentLayout;

    private SwipeRefreshLayout mRefreshLayout;
    private TextView mNewMessageTipTv;

    private RecyclerView mMessageRecyclerView;
    private ChatAdapter mChatAdapter = null;

    //聊天控制面板
    private ChatKeyboardLayout mChatKeyboardLayout;
    private EmoticonEditText mChatMessageEditText;
    private TextView mChatSendBtn;

    /**
     * Chat id used as the key for message queries, draft storage, notification lookup and
     * unread-count clearing.
     */
    private String mChatId;
    private int mChatType;  //会话类型：单聊、群聊、会议
    /**
     * The user, group and conference fields start null and are filled only by the presenter
     * through setChatUser, setChatGroup and setChatConference, so each click handler checks them
     * first.
     */
    private UserEntity mChatUser;
    private GroupEntity mChatGroup;
    private ConferenceEntity mChatConference;
    /**
     * Read once when the activity is constructed; isShowNewMessageTip instead reads the stored
     * user info again on every call.
     */
    private UserEntity mMyself = AppSettings.getUserInfo();
    /**
     * Tells updateView whether the incoming list replaces everything (first load) or is an earlier
     * page to add.
     */
    private boolean mIsFirstLoad = false;
    /**
     * Row offset of the next page to query, advanced by mLimitRow after every update; with a limit
     * of 20 the queries ask for rows 0, 20, 40 and so on.
     */
    private long mCurrentRow = 0;
    private long mLimitRow = 20;
    /**
     * Cursor position recorded when an '@' is typed, used later to find which '@' to replace with
     * the chosen member names.
     */
    private int mCursorIndex = 0;   //@时，当前光标位置
    private int mNewMessageTipCount = 0; //未读消息计数

    /**
     * Output file for the camera intent, kept across activity recreation through the saved
     * instance state.
     */
    private File mCameraFile;   //相机文件

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {
        // Loads mChatId and mChatType from the intent before any view or query code reads them.
        getArguments();

        //初始化标题栏
        initTitleView();

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_message_srl);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        // Pull-to-refresh stays disabled until updateView sees that a full page came back.
        mRefreshLayout.setEnabled(false);
        mMessageRecyclerView = (RecyclerView) findViewById(R.id.chat_message_lv);
        mNewMessageTipTv = (TextView) findViewById(R.id.new_message_tip_tv);

        mChatKeyboardLayout = (ChatKeyboardLayout) findViewById(R.id.chat_keyboard_layout);
        mChatMessageEditText = mChatKeyboardLayout.getChatMessageEditText();
        mChatSendBtn = mChatKeyboardLayout.getChatSendBtn();
        //加载聊天控制面板
        initChatFunctionView();

        //设置列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mMessageRecyclerView.setLayoutManager(linearLayoutManager);
        mChatAdapter = new ChatAdapter(this);
        mMessageRecyclerView.setAdapter(mChatAdapter);
    }

    @Override
    protected void initData() {
        // Resets paging so that a reload, including the one from onNewIntent, starts again from
        // the newest page.
        mCurrentRow = 0;
        ChatType chatType = ChatType.parse(mChatType);
        setTitleShowStatus(chatType);
        // Passing true makes updateView replace the whole list and scroll to the bottom.
        queryMessageList(true);
    }

    @Override
    protected void initListener() {
        //前一页
        mRefreshLayout.setOnRefreshListener(this);
        mTitleBackBtn.setOnClickListener(this);
        mTitleContentLayout.setOnClickListener(this);
        mTitleVideoBtn.setOnClickListener(this);
        mTitleAudioBtn.setOnClickListener(this);
        mTitleConferenceBtn.setOnClickListener(this);
        mNewMessageTipTv.setOnClickListener(this);
        mChatKeyboardLayout.setFunctionViewListener(this);
        mChatSendBtn.setOnClickListener(this);

        mChatKeyboardLayout.getChatWhiteboardBtn().setOnClickListener(this);
        mChatKeyboardLayout.getChatImageBtn().setOnClickListener(this);
        mChatKeyboardLayout.getChatCameraBtn().setOnClickListener(this);
        mChatKeyboardLayout.getChatFileBtn().setOnClickListener(this);
        mChatKeyboardLayout.getChatShortVideoBtn().setOnClickListener(this);

        // Enables send only while there is text, and in group or conference chats opens the member
        // picker when an '@' is typed.
        mChatMessageEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //控制编辑框中的内容
                if (TextUtils.isEmpty(s)) {
                    mChatSendBtn.setEnabled(false);
                } else {
                    mChatSendBtn.setEnabled(true);
                    //@成员
                    if (mChatType == ChatType.GROUP_CHAT.type || mChatType == ChatType.CONFERENCE.type) {
                        //群成员才能at其他成员
                        if (mChatGroup != null) {
                            String inputs = s.toString();
                            int index = mChatMessageEditText.getSelectionStart();
                            //before是被替换的字符串长度
                            int columnToCursor = index - 1 >= 0 ? index - 1 : 0;
                            String inputStr = inputs.substring(columnToCursor, index);//@的位置
                            Pattern pattern = Pattern.compile("@+");//正则表达式
                            Matcher matcher = pattern.matcher(inputStr);
                            // The pattern can only match a lone "@" here. before == 0 means no
                            // characters were replaced, so deleting text back to an '@' does not
                            // reopen the picker.
                            if (matcher.matches() && before == 0) {
                                mCursorIndex = index;
                                //进入群成员列表，进行@某个人
                                AtActivity.start(ChatActivity.this, mChatGroup.id, REQUEST_CODE_AT);
                            }
                        }
                    }
                }
            }
        });

        // Tapping the message list closes the soft keyboard and any open function panel. It
        // returns false so the list still receives the touch for scrolling.
        mMessageRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (KeyboardUtils.isInputActive(mChatMessageEditText)) {
                    mChatKeyboardLayout.hideKeyboardAndFunctionView();
                }
                if (mChatKeyboardLayout.getFunctionKeyboardLayout().getVisibility() == View.VISIBLE) {
                    mChatKeyboardLayout.getFunctionKeyboardLayout().hideAllFunctionViews();
                    mChatKeyboardLayout.resetButtonStates();
                }
                return false;
            }
        });
        // When scrolling settles with the last item on screen, the new-message counter is cleared.
        mMessageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //当前是最后一条
                if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
                    hideNewMessageTip();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Relies on mCameraFile having been set in selectImageFromCamera, or restored by
            // onRestoreInstanceState, before the camera returns; true is passed as the
            // original-image flag.
            case REQUEST_CODE_CAMERA_IMAGE: { // 拍摄一张新照片
                if (resultCode == RESULT_OK) {
                    String filePath = mCameraFile.getAbsolutePath();
                    mPresenter.sendImageMessage(this, ChatType.parse(mChatType), mMyself.cube, mChatId, filePath, true);
                }
                break;
            }

            //从相册选取图片
            case REQUEST_CODE_LOCAL_IMAGE: {
                // Only ImagePicker.RESULT_CODE_ITEMS with data is handled for this request; RESULT_OK is
                // ignored.
                if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                    if (data != null) {
                        List<ImageItem> images = data.getParcelableArrayListExtra("extra_result_items");
                        if (images == null || images.isEmpty()) return;

                        // Sends each selected image as its own message, synchronously and in
                        // selection order.
                        Observable.from(images)
                                .subscribe(new Action1<ImageItem>() {
                                    @Override
                                    public void call(ImageItem imageItem) {
                                        Logger.log("选中图片的路径：" + imageItem.path);
                                        // The picker item's compress flag is passed on as the
                                        // presenter's original-image argument.
                                        boolean original = imageItem.iscompress;
                                        String filePath = imageItem.path;

                                        mPresenter.sendImageMessage(mContext, ChatType.parse(mChatType), mMyself.cube, mChatId, filePath, original);
                                    }
                                });
                    }
                }
                break;
            }

            case REQUEST_CODE_SHORT_VIDEO: { // 一个视频文件
                if (resultCode == RESULT_OK) {
                    // A missing result returns from the whole method, which has the same effect as
                    // the break below.
                    if (data == null) return;

                    VideoClipMessage videoClipMessage = (VideoClipMessage) data.getSerializableExtra("video_file");
                    if (videoClipMessage != null) {
                        mPresenter.sendVideoMessage(this, ChatType.parse(mChatType), mMyself.cube, mChatId, videoClipMessage);
                    }
                }
                break;
            }

            //@某个人
            case REQUEST_CODE_AT: {
                if (resultCode == RESULT_OK) {
                    if (data == null) return;
                    // Unchecked cast; the picker is expected to return a serializable list of
                    // display strings under this key.
                    final List<String> selectedMemberList = (List<String>) data.getSerializableExtra("selected_member_list");
                    if (selectedMemberList == null || selectedMemberList.isEmpty()) return;

                    // Posting runs the edit after the current lifecycle pass, after onResume's
                    // initDraft has reset the text from the saved draft, so the insertion is not
                    // overwritten.
                    mChatMessageEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder atNames = new StringBuilder();
                            for (String name : selectedMemberList) {
                                atNames.append(name);
                            }
                            String inputs = mChatMessageEditText.getText().toString();
                            // Clamps the recorded cursor to the current length and replaces the
                            // last '@' before it. For "hi @" with cursor 4 and names ["Ann "], the
                            // result is "hi Ann ". Names are joined with no separator.
                            String inputsAfter = inputs.substring(0, Math.min(mCursorIndex, inputs.length()));
                            int columnToCursor = inputsAfter.lastIndexOf("@");
                            if (columnToCursor != -1) {
                                mChatMessageEditText.getText().replace(columnToCursor, columnToCursor + 1, atNames.toString());
                            }
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Title-bar views are matched by id in this switch, and keyboard buttons are matched by
        // identity in the if-chain below; every click passes through both.
        switch (v.getId()) {
            case R.id.chat_title_back_btn:  //返回
                finish();
                break;
            case R.id.chat_title_content_layout:    //标题栏内容
                if (mChatType == ChatType.SINGLE_CHAT.type && mChatUser != null) {
                    ChatDetailActivity.start(this, mChatUser.id, mChatId);
                }
                if (mChatType == ChatType.GROUP_CHAT.type && mChatGroup != null) {
                    GroupDetailActivity.start(this, mChatGroup.id, mChatGroup.cube);
                }
                if (mChatType == ChatType.CONFERENCE.type && mChatConference != null) {
                    ConferenceDetailActivity.start(this, mChatConference.conferenceId, 1);
                }
                break;
            case R.id.chat_title_audio_btn: //语音
                mPresenter.call(this, mChatId, false);
                break;
            case R.id.chat_title_video_btn: //视频
                mPresenter.call(this, mChatId, true);
                break;
            case R.id.chat_title_conference_btn: //会议
                // A group chat is needed to create a conference; returning here also skips the
                // if-chain, which cannot match this view anyway.
                if (mChatGroup == null) return;

                CreateConferenceActivity.start(this, mChatGroup);
                break;
            case R.id.new_message_tip_tv:   //有新消息时显示的提示按钮

                hideNewMessageTip();
                //滚动到消息列表的底部
                RecyclerViewUtils.scrollToBottom(mMessageRecyclerView);
                break;
            default:
                break;
        }

        if (v == mChatSendBtn) {
            //发送文本消息
            EditText sendText = mChatMessageEditText;
            // The text is trimmed before sending, and the box is emptied right after the hand-off
            // to the presenter.
            String content = sendText.getText().toString().trim();

            mPresenter.sendTextMessage(this, ChatType.parse(mChatType), mMyself.cube, mChatId, content);
            //清空
            sendText.setText("");
        } else if (v == mChatKeyboardLayout.getChatWhiteboardBtn()) {//点击白板
            // Opens the whiteboard with -1L as the serial number; startWhiteBoardActivity passes a
            // message's serial number instead.
            WhiteBoardActivity.start(this, mChatId, mChatType, -1L);
        } else if (v == mChatKeyboardLayout.getChatImageBtn()) {//点击图片
            selectImageFromLocal();
        } else if (v == mChatKeyboardLayout.getChatCameraBtn()) {//点击照相
            // The camera is refused only while a call with video enabled is in progress, whereas
            // short-video recording below is refused during any call.
            if (CubeEngine.getInstance().getSession().isCalling()
                    && CubeEngine.getInstance().getSession().getVideoEnabled()) {
                showErrorInfo(getString(R.string.in_calling_tips));
            } else {
                selectImageFromCamera();
            }
        } else if (v == mChatKeyboardLayout.getChatFileBtn()) {//点击文件
            //跳转到文件上传界面
            selectFileFromLocal();
        } else if (v == mChatKeyboardLayout.getChatShortVideoBtn()) {//点击短视频
            if (CubeEngine.getInstance().getSession().isCalling()) {
                showErrorInfo(getString(R.string.in_calling_tips));
            } else {
                //录制短视频
                recordShortVideo();
            }
        }
    }


    //录音结束后发送语音消息
    @Override
    public void onRecordFinish(VoiceClipMessage voiceClipMessage) {
        mPresenter.sendVoiceMessage(this, ChatType.parse(mChatType), mMyself.cube, mChatId, voiceClipMessage);
    }

    @Override
    public void onRefresh() {
        // Waits 600 ms before asking for the earlier page; queryMessageList(false) makes
        // updateView add the page instead of replacing the list.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取聊天页面列表数据
                queryMessageList(false);
            }
        }, 600);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears this chat's notification and unread count on each resume, then restores its draft
        // into the input box.
        mInstance = this;
        clearNotification(mChatId);
        clearMessageNum(mChatId);
        initDraft(mChatId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard, then saves the draft so that the next onResume, for this or another
        // chat, can restore it.
        mChatKeyboardLayout.hideKeyboardAndFunctionView();
        saveDraft(mChatId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mInstance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getArguments reads the new chat id and type; initData then
        // resets paging and reloads for that chat.
        setIntent(intent);
        getArguments();
        initData();
    }

    @Override
    public void OnFunctionViewOpened(int height) {
        //滚动到消息列表的底部
        RecyclerViewUtils.scrollToBottom(mMessageRecyclerView);
    }

    @Override
    public void OnFunctionViewClosed() {

    }

    @Override
    public void updateView(List<MessageViewModel> allMessageList) {
        // The first load replaces the adapter's items and jumps to the newest message.
        if (mIsFirstLoad) {
            mChatAdapter.refreshItemList(allMessageList);
            RecyclerViewUtils.scrollToBottom(mMessageRecyclerView);
        } else {
            mChatAdapter.addItemList(allMessageList);
            // After adding an earlier page, the list is scrolled to that page's last item. For a
            // page of 20 that is position 19; a page of 0 or 1 (or none, a null list) gives
            // position 0.
            int position = allMessageList == null ? 0 : allMessageList.size();
            if (position > 1) {
                position--;
            } else {
                position = 0;
            }

            RecyclerViewUtils.scrollToPosition(mMessageRecyclerView, position);
        }

        // The offset advances by the full limit even when fewer rows came back.
        mCurrentRow += mLimitRow;

        //如果聊天列表数据不少于已查询的行数，允许下拉加载更多
        if (mChatAdapter.getItemCount() >= mCurrentRow) {
            mRefreshLayout.setEnabled(true);
        } else {
            mRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void addOrUpdateMessage(MessageViewModel messageViewModel) {
        // Messages for other chats are ignored; a null message or one from another chat returns
        // here.
        if (messageViewModel == null || !messageViewModel.getChatId().equals(mChatId))
            return;

        if (mChatAdapter == null) return;

        // Evaluated before addOrUpdateItem changes the adapter, because isAddMessage is asked
        // about the adapter's state before this message is added.
        boolean isShowNewMessageTip = isShowNewMessageTip(messageViewModel);
        //添加或者更新
        mChatAdapter.addOrUpdateItem(messageViewModel);

        // If the user was at or near the bottom, the list follows the new message; otherwise only
        // a message from someone else that the adapter is adding bumps the counter.
        if (isLastItemVisible(mMessageRecyclerView)) {
            RecyclerViewUtils.scrollToBottom(mMessageRecyclerView);
            hideNewMessageTip();
        } else {
            if (isShowNewMessageTip) {
                showNewMessageTip();
            }
        }
    }

    @Override
    public void clearMessageNum(String chatId) {
        MessageRecentRepository.getInstance().clearUnreadMessageNum(chatId);
    }

    @Override
    public void clearNotification(String chatId) {
        // Looks up the notification id registered for this chat and cancels that notification.
        int notificationId = NotificationHelper.getInstance().getNotificationId(chatId);
        NotificationHelper.getInstance().cancelNotification(notificationId);
    }

    @Override
    public void updateTitleName(String name) {
        mTitleNameTv.setText(name);
    }

    @Override
    public void initDraft(String chatId) {
        //获取草稿数据
        String key = "message_draft_" + chatId;
        String draft = AppSettings.getString(key, "");
        mChatMessageEditText.setText(draft);
        // Puts the cursor at the end of the restored draft; an empty draft gives position 0.
        mChatMessageEditText.setSelection(draft.length());
    }

    @Override
    public void saveDraft(String chatId) {
        String draft = mChatMessageEditText.getText().toString().trim();
        String key = "message_draft_" + chatId;
        // An empty or whitespace-only box stores "", which overwrites any earlier draft for this
        // chat.
        if (!TextUtils.isEmpty(draft)) {
            AppSettings.putString(key, draft);
        } else {
            AppSettings.putString(key, "");
        }
        //刷新最近消息列表
        RxBus.getInstance().post("event_refresh_recent_message", true);
    }

    @Override
    public void clearChatList() {
        if (mChatAdapter != null) {
            mChatAdapter.clearData();
        }
    }

    @Override
    public void setChatUser(UserEntity user) {
        mChatUser = user;
    }

    @Override
    public void setChatGroup(GroupEntity group) {
        mChatGroup = group;
    }

    @Override
    public void setChatConference(ConferenceEntity conference) {
        mChatConference = conference;
    }

    @Override
    public void showErrorInfo(String errorMsg) {
        ToastUtil.showToast(this, errorMsg);
    }

    @Override
    public void showRefreshProgress() {
        mRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideRefreshProgress() {
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.chat_title_back_btn);
        mTitleContentLayout = (RelativeLayout) findViewById(R.id.chat_title_content_layout);
        mTitleNameTv = (TextView) findViewById(R.id.chat_title_name_tv);
        mTitleArrowBtn = (ImageButton) findViewById(R.id.chat_title_arrow_btn);
        mTitleVideoBtn = (ImageButton) findViewById(R.id.chat_title_video_btn);
        mTitleAudioBtn = (ImageButton) findViewById(R.id.chat_title_audio_btn);
        mTitleConferenceBtn = (ImageButton) findViewById(R.id.chat_title_conference_btn);
    }

    private void initChatFunctionView() {
        // Adds the voice recording panel as a function view at index -1; this activity listens for
        // finished recordings through onRecordFinish.
        ChatVoiceLayout rl = new ChatVoiceLayout(this);
        mChatKeyboardLayout.addFunctionView(-1, rl);
        rl.setOnRecordStateListener(this);
    }

    private void resetTitleShowStatus() {
        // Hides every optional title button before setTitleShowStatus shows the ones that fit the
        // chat type; the conference button is INVISIBLE, so it keeps its space, while audio and
        // video are GONE.
        mTitleVideoBtn.setVisibility(View.GONE);
        mTitleAudioBtn.setVisibility(View.GONE);
        mTitleConferenceBtn.setVisibility(View.INVISIBLE);
    }

    private void setTitleShowStatus(ChatType chatType) {
        resetTitleShowStatus();
        if (chatType == ChatType.SINGLE_CHAT) {
            //固定的小助手
            if (mChatId.equals("10000")) {
                mTitleNameTv.setText("Me助");
                mTitleArrowBtn.setVisibility(View.GONE);
                mTitleContentLayout.setClickable(false);
            } else {
                mTitleArrowBtn.setVisibility(View.VISIBLE);
                mTitleContentLayout.setClickable(true);
                //单聊
                mTitleVideoBtn.setVisibility(View.VISIBLE);
                mTitleAudioBtn.setVisibility(View.VISIBLE);
                // The title name and mChatUser arrive later through the presenter's callbacks.
                mPresenter.queryChatUser(mChatId);
            }
        } else if (chatType == ChatType.GROUP_CHAT) {
            //群聊
            mTitleConferenceBtn.setVisibility(View.VISIBLE);
            mPresenter.queryChatGroup(mChatId);
        } else if (chatType == ChatType.CONFERENCE) {
            //会议
            mPresenter.queryChatConference(mChatId);
        }
    }

    /**
     * 获取intent中携带的数据
     */
    private void getArguments() {
        // Precondition: the intent must carry the "chat_data" bundle as built by start(); a
        // missing chat type falls back to one-to-one chat.
        Bundle bundle = getIntent().getBundleExtra("chat_data");
        mChatId = bundle.getString("chat_id");
        mChatType = bundle.getInt("chat_type", ChatType.SINGLE_CHAT.type);
        Logger.log("聊天id：" + mChatId + "，聊天类型chatType：" + mChatType);
    }

    /**
     * 从相机中选择
     */
    public void selectImageFromCamera() {
        // The photo is named by the current time in milliseconds under the app storage path, and
        // its file Uri is handed to the camera as the output target.
        mCameraFile = new File(AppInfoUtils.getStoragePath("ralverel/image", this), System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        startActivityForResult(intent, REQUEST_CODE_CAMERA_IMAGE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending photo path so that a camera result arriving after the activity is
        // recreated still finds the file.
        if (mCameraFile != null) {
            outState.putString("camera_file", mCameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("camera_file") != null) {
            mCameraFile = new File(savedInstanceState.getString("camera_file"));
        }
    }

    /**
     * 录制短视频
     */
    private void recordShortVideo() {
        //启动视频录制界面
        RecordVideoActivity.start(this, REQUEST_CODE_SHORT_VIDEO);
    }

    /**
     * 从本地选择图片
     */
    public void selectImageFromLocal() {
        // The picker is a shared singleton, so it is configured again on every call: camera tile
        // shown, at most 5 images, cropping on, compression off.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PicassoImageLoader());

        imagePicker.setShowCamera(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setCrop(true);
        imagePicker.setIsCompress(false);

        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
    }

    /**
     * 选择文件
     */
    private void selectFileFromLocal() {
        //跳转到文件上传界面
        FileUploadActivity.start(this, FileUploadActivity.REQUEST_CODE_CHAT);
    }

    /**
     * 发送文件消息
     *
     * @param path 文件路径
     */
    @Override
    public void sendFileMessage(String path) {
        Logger.log("文件路径：" + path);
        mPresenter.sendFileMessage(this, ChatType.parse(mChatType), mMyself.cube, mChatId, path);
    }

    /**
     * 判断最后一条item是否可见
     */
    private boolean isLastItemVisible(RecyclerView recyclerView) {
        // With no adapter, this reports false, so addOrUpdateMessage does not auto-scroll.
        if (recyclerView == null || recyclerView.getAdapter() == null) return false;

        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = manager.findLastVisibleItemPosition();
        int totalItemCount = manager.getItemCount();

        // Allows one item of slack, because the adapter already holds the new message when this
        // runs. With 30 items and position 28 as the last visible one, this returns true.
        return lastItemPosition >= (totalItemCount - 2);
    }

    /**
     * 判断是否需要显示新消息提示
     * 非自己发送的、新添加的消息才会显示
     */
    private boolean isShowNewMessageTip(MessageViewModel messageViewModel) {
        // Compares the sender with freshly read user info and asks the adapter whether the message
        // is a new addition rather than an update.
        return messageViewModel != null  //消息不为空
                && !messageViewModel.getSenderCube().equals(AppSettings.getUserInfo().cube) //非自己发送的消息
                && mChatAdapter.isAddMessage(messageViewModel);//添加的消息
    }

    public String getChatId() {
        return mChatId;
    }

    public int getChatType() {
        return mChatType;
    }

    public UserEntity getMyself() {
        return mMyself;
    }

    /**
     * 分页查询消息列表
     */
    private void queryMessageList(boolean isFirstLoad) {
        // Records the mode for the updateView call that the presenter makes once this page
        // arrives.
        mIsFirstLoad = isFirstLoad;
        mPresenter.queryMessageList(mChatId, mChatType, mCurrentRow, mLimitRow);
    }

    private void showNewMessageTip() {
        // Each qualifying message raises the count shown on the tip, which hideNewMessageTip
        // resets to zero.
        mNewMessageTipCount++;
        mNewMessageTipTv.setText(mNewMessageTipCount + "条新消息");
        mNewMessageTipTv.setVisibility(View.VISIBLE);
    }

    private void hideNewMessageTip() {
        mNewMessageTipCount = 0;
        mNewMessageTipTv.setVisibility(View.GONE);
    }

    public static void start(Context context, String chatId, int chatType) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", chatId);
        bundle.putInt("chat_type", chatType);
        intent.putExtra("chat_data", bundle);
        // NEW_TASK allows a context that is not an activity to start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startWhiteBoardActivity(MessageViewModel messageViewModel) {
        // Opens the whiteboard tied to this message's serial number within the current chat.
        WhiteBoardActivity.start(this, mChatId, mChatType, messageViewModel.getSerialNumber());
    }

    public void startPreviewMessageImageActivity(MessageViewModel messageViewModel) {
        // Opens the image preview at this message's serial number within the current chat.
        PreviewMessageImageActivity.start(this, mChatId, mChatType, messageViewModel.getSerialNumber());
    }
}
