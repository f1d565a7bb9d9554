/*
 * Drives a RecyclerView chat screen from a list of message view models, choosing one of fourteen
 * layouts per item from the message type and from whether the sender is the current user. Binding
 * goes to a handler per type, and the handlers share helpers for a date header, an avatar and name
 * loaded asynchronously from the user and group repositories, progress and failure marks on
 * outgoing items, and a popup menu for copy, forward, recall and delete. File-backed messages
 * register upload or download listeners keyed by serial number, and they ask the engine's message
 * service to fetch content or thumbnails that are not yet on disk. Bulk loads are sorted by
 * timestamp, while single messages are appended or replaced in place by serial number. Deleting
 * the bottom item also rewrites the recent-conversation digest and posts a refresh event.
 */
package com.garsavan.app.ui.chat.adapter;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.ClipboardUtil;
import com.ralverel.tools.util.ComparatorFactory;
import com.ralverel.tools.util.DensityUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.TimeUtil;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.PopupListWindow;
import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.manager.RecentMessageNotifier;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.session.ImageUtils;
import com.garsavan.app.data.model.SXMessageStatus;
import com.garsavan.app.data.model.SXMessageType;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.GroupMemberEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.message.FileMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.ImageMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MeHelperMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.TextMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.TipsMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.VideoMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.VoiceMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.WhiteboardMessageViewModel;
import com.garsavan.app.data.repository.GroupRepository;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.data.repository.MessageRepository;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;
import com.garsavan.app.ui.chat.listener.FileMessageReceiveListener;
import com.garsavan.app.ui.chat.listener.FileMessageSendListener;
import com.garsavan.app.ui.chat.listener.VoicePlayClickListener;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;

import cube.service.CubeEngine;
import cube.service.message.MessageEntity;
import cube.service.message.MessageOperate;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Description 聊天Adapter
 */
public class ChatAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. For
     * codes 1 to 12, odd values are outgoing layouts and even values are incoming ones. Codes 13
     * and 14 each have a single layout whatever the direction. Every code must stay distinct
     * because RecyclerView pools holders by this value.
     */
    private static final int MESSAGE_TYPE_SENT_TXT = 1;
    private static final int MESSAGE_TYPE_RECEIVE_TXT = 2;
    private static final int MESSAGE_TYPE_SENT_FILE = 3;
    private static final int MESSAGE_TYPE_RECEIVE_FILE = 4;
    private static final int MESSAGE_TYPE_SENT_VOICE = 5;
    private static final int MESSAGE_TYPE_RECEIVE_VOICE = 6;
    private static final int MESSAGE_TYPE_SENT_IMAGE = 7;
    private static final int MESSAGE_TYPE_RECEIVE_IMAGE = 8;
    private static final int MESSAGE_TYPE_SENT_VIDEO = 9;
    private static final int MESSAGE_TYPE_RECEIVE_VIDEO = 10;
    private static final int MESSAGE_TYPE_SENT_WHITEBOARD = 11;
    private static final int MESSAGE_TYPE_RECEIVE_WHITEBOARD = 12;
    private static final int MESSAGE_TYPE_TIPS = 13;
    private static final int MESSAGE_TYPE_ME_HELPER = 14;

    /**
     * Direction flags that the bind handlers pass down, so the shared helpers know whether to show
     * the user's own avatar, the progress and failure marks, and the recall entry. They are not
     * view-type codes.
     */
    private static final int DIRECTION_SENT = 0;
    private static final int DIRECTION_RECEIVE = 1;

    //间隔2分钟显示时间
    private static final long SPACE_TIME = 2 * 60 * (long) 1000;

    /**
     * The hosting chat screen. It serves as the context for inflation, string resources and image
     * loading, and it supplies the current user through getMyself and the conversation through
     * getChatId.
     */
    private ChatActivity mActivity;
    /**
     * Backing list in display order, with index 0 at the top. Each mutator here pairs its change
     * with the matching notify call, which RecyclerView needs to keep its rows in step with the
     * list. refreshItemList may replace this reference with the caller's own list.
     */
    private List<MessageViewModel> mMessageList = new ArrayList<>();

    public ChatAdapter(ChatActivity activity) {
        mActivity = activity;
    }

    /**
     * Sorts the incoming batch in place by its timestamp field, then inserts it at the top ahead
     * of everything already shown. It announces one inserted range the size of the batch. Null or
     * empty input changes nothing and sends no notification.
     */
    public void addItemList(List<MessageViewModel> messages) {
        if (messages != null && !messages.isEmpty()) {
            //按时间排序
            Collections.sort(messages, ComparatorFactory.createComparator(1, "timestamp"));
            // With 20 items shown and a batch of 5, the batch fills indexes 0 to 4 and the old
            // items shift to 5 to 24. Only the range starting at 0 with length 5 is notified.
            mMessageList.addAll(0, messages);
            notifyItemRangeInserted(0, messages.size());
        }
    }

    /**
     * Upserts one message by serial number. An existing entry with the same serial is replaced at
     * its index and rebound. Otherwise the message is appended at the bottom without re-sorting,
     * so its position follows call order rather than timestamp.
     */
    public void addOrUpdateItem(MessageViewModel model) {
        int position = find(mMessageList, model.getSerialNumber());
        if (position != -1) {
            mMessageList.set(position, model);
            notifyItemChanged(position);
        } else {
            mMessageList.add(model);
            notifyItemInserted(mMessageList.size() - 1);
        }
    }

    //根据serialNum查找消息MessageModel
    private int find(List<MessageViewModel> messages, long serialNum) {
        // Linear scan that returns the first index whose serial number matches. It returns -1 when
        // nothing matches or the list is null or empty. Cost grows with the list length and is
        // paid on every upsert.
        if (messages != null && !messages.isEmpty()) {
            for (int i = 0; i < messages.size(); i++) {
                if (mMessageList.get(i).getSerialNumber() == serialNum) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces all content. The current list is cleared first. A non-empty input is then sorted in
     * place and adopted as the backing list itself, so from then on the adapter and the caller
     * hold the same list object. With null or empty input the cleared list stays and the adapter
     * is empty. A full dataset-changed notification follows in both cases.
     */
    public void refreshItemList(List<MessageViewModel> messages) {
        mMessageList.clear();
        if (messages != null && !messages.isEmpty()) {
            //按时间排序
            Collections.sort(messages, ComparatorFactory.createComparator(1, "timestamp"));
            mMessageList = messages;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the model at a position. An index outside the list throws from List.get.
     */
    public MessageViewModel getItem(int position) {
        return mMessageList == null ? null : mMessageList.get(position);
    }

    /**
     * Empties the current list in place and redraws every row.
     */
    public void clearData() {
        mMessageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Maps each message to a layout code. The six media kinds split into sent or received through
     * isReceiver. Three custom notice types (friend agreement, recall, group creation) share the
     * tips layout. Six custom greeting, friend-refusal and conference types share the helper
     * layout. Any other type returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        MessageViewModel msg = mMessageList.get(position);
        if (msg.getType() == SXMessageType.Text) {
            return isReceiver(msg) ? MESSAGE_TYPE_RECEIVE_TXT : MESSAGE_TYPE_SENT_TXT;
        } else if (msg.getType() == SXMessageType.Image) {
            return isReceiver(msg) ? MESSAGE_TYPE_RECEIVE_IMAGE : MESSAGE_TYPE_SENT_IMAGE;
        } else if (msg.getType() == SXMessageType.File) {
            return isReceiver(msg) ? MESSAGE_TYPE_RECEIVE_FILE : MESSAGE_TYPE_SENT_FILE;
        } else if (msg.getType() == SXMessageType.Video) {
            return isReceiver(msg) ? MESSAGE_TYPE_RECEIVE_VIDEO : MESSAGE_TYPE_SENT_VIDEO;
        } else if (msg.getType() == SXMessageType.Voice) {
            return isReceiver(msg) ? MESSAGE_TYPE_RECEIVE_VOICE : MESSAGE_TYPE_SENT_VOICE;
        } else if (msg.getType() == SXMessageType.Whiteboard) {
            return isReceiver(msg) ? MESSAGE_TYPE_RECEIVE_WHITEBOARD : MESSAGE_TYPE_SENT_WHITEBOARD;
        } else if (msg.getType() == SXMessageType.CustomAgreeFriend
                || msg.getType() == SXMessageType.CustomRecalled
                || msg.getType() == SXMessageType.CustomCreateGroup) {
            //好友撤回了消息，是否同意加为好友，群聊创建成功
            return MESSAGE_TYPE_TIPS;
        } else if (msg.getType() == SXMessageType.CustomGreetings
                || msg.getType() == SXMessageType.CustomRefuseFriend
                || msg.getType() == SXMessageType.CustomCreateConference
                || msg.getType() == SXMessageType.CustomConferenceFeedBack
                || msg.getType() == SXMessageType.CustomConferenceCancel
                || msg.getType() == SXMessageType.CustomConferenceClose) {
            // Helper messages use one layout in both directions; handleMeHelperMessage still picks
            // the avatar through isReceiver.
            return MESSAGE_TYPE_ME_HELPER;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return mMessageList.size();
    }

    /**
     * Inflates the layout for the code produced by getItemViewType. The view is parented to the
     * RecyclerView for layout parameters but not attached, because RecyclerView attaches item
     * views itself. A code that matches no case, such as -1, leaves the holder null, and null is
     * returned.
     */
    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommonViewHolder holder = null;
        switch (viewType) {
            case MESSAGE_TYPE_SENT_TXT: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_send_text_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_TXT: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_receive_text_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_SENT_FILE: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_send_file_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_FILE: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_receive_file_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_SENT_IMAGE: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_send_image_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_IMAGE: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_receive_image_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_SENT_VIDEO: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_send_video_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_VIDEO: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_receive_video_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_SENT_VOICE: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_send_voice_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_VOICE: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_receive_voice_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_SENT_WHITEBOARD: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_send_whiteboard_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_WHITEBOARD: {
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_receive_whiteboard_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            }
            case MESSAGE_TYPE_TIPS:
                View view = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_tips_message, parent, false);
                holder = new CommonViewHolder(mActivity, view);
                break;
            case MESSAGE_TYPE_ME_HELPER:
                View meHelperView = LayoutInflater.from(mActivity)
                        .inflate(R.layout.item_chat_me_helper_message, parent, false);
                holder = new CommonViewHolder(mActivity, meHelperView);
                break;
        }
        return holder;
    }

    /**
     * Binds the message at a position through the handler for the holder's view type. Each handler
     * casts the generic model to a concrete view-model class, so getItemViewType's type-to-code
     * mapping and the model's runtime class must agree or the cast throws ClassCastException.
     */
    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        MessageViewModel itemMsg = mMessageList.get(position);
        // A null entry is rejected with IllegalArgumentException before any view is touched.
        if (itemMsg == null) {
            throw new IllegalArgumentException("MessageViewModel can't be null");
        }

        // Uses the type stored in the holder when it was created, so the handler always matches
        // the layout that was actually inflated.
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case MESSAGE_TYPE_SENT_TXT: {
                handleTextMessage(DIRECTION_SENT, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_TXT: {
                handleTextMessage(DIRECTION_RECEIVE, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_SENT_FILE: {
                handleFileMessage(DIRECTION_SENT, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_FILE: {
                handleFileMessage(DIRECTION_RECEIVE, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_SENT_VOICE: {
                handleVoiceMessage(DIRECTION_SENT, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_VOICE: {
                handleVoiceMessage(DIRECTION_RECEIVE, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_SENT_IMAGE: {
                handleImageMessage(DIRECTION_SENT, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_IMAGE: {
                handleImageMessage(DIRECTION_RECEIVE, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_SENT_VIDEO: {
                handleVideoMessage(DIRECTION_SENT, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_VIDEO: {
                handleVideoMessage(DIRECTION_RECEIVE, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_SENT_WHITEBOARD: {
                handleWhiteboardMessage(DIRECTION_SENT, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_RECEIVE_WHITEBOARD: {
                handleWhiteboardMessage(DIRECTION_RECEIVE, itemMsg, holder, position);
                break;
            }
            case MESSAGE_TYPE_TIPS:
                handleTipsMessage(itemMsg, holder, position);
                break;
            case MESSAGE_TYPE_ME_HELPER:
                //小助手的消息
                handleMeHelperMessage(itemMsg, holder, position);
                break;
        }

    }

    /**
     * Renders messages from the helper account and conference notices. Only the date header,
     * avatar and text are set: there is no sender name, no progress or failure mark and no popup
     * menu. An incoming item shows a fixed remote helper avatar, and an outgoing one shows the
     * user's face. The text depends on the custom type. Conference creation, feedback,
     * cancellation and closing each build HTML with the subject in a blue font tag. Any other type
     * renders its stored content as HTML directly.
     */
    private void handleMeHelperMessage(MessageViewModel itemMsg, CommonViewHolder holder, int position) {
        MeHelperMessageViewModel meHelperMessage = (MeHelperMessageViewModel) itemMsg;

        showChatDate(holder, meHelperMessage, position);

        TextView contentTV = holder.findView(R.id.chat_content_tv);
        ImageView headIV = holder.findView(R.id.user_head_iv);
        if (isReceiver(meHelperMessage)) {
            ImageLoader.display("https://cdn.example/face/me_face.png", mActivity, headIV, R.drawable.default_head);
        } else {
            ImageLoader.display(mActivity.getMyself().face, mActivity, headIV, R.drawable.default_head);
        }

        String content = meHelperMessage.getContent();
        // Content here is a ConferenceEntity serialized as JSON. When the presenter's id equals
        // the current user's id, the text reports a successful creation. Otherwise the presenter
        // is named as inviting the user. If parsing yields null, setText is not called and the
        // view keeps its earlier text.
        if (meHelperMessage.getType() == SXMessageType.CustomCreateConference) {
            //创建会议的处理
            ConferenceEntity conferenceEntity = new Gson().fromJson(content, ConferenceEntity.class);
            if (conferenceEntity != null) {
                // The subject, start time and presenter name pass through htmlEncode before being
                // wrapped in font tags. As a result, characters such as < or & inside them display
                // literally instead of being read as markup by Html.fromHtml.
                String conferenceName = "<font color='blue'>" + htmlEncode(conferenceEntity.subject) + "</font>";
                String beginTime = "<font color='blue'>" + htmlEncode(conferenceEntity.startTime) + "</font>";
                //主持人是自己时提示创建成功，否则提示邀请参会
                String createdMessage = "主题为 “" + conferenceName + "” 的会议创建成功，将于"
                        + beginTime + "开始，请按时参加";
                String invitedMessage = htmlEncode(conferenceEntity.getPresenter().name) + "邀请您在"
                        + beginTime + "参加主题为“" + conferenceName + "”的会议,请即时处理";
                content = conferenceEntity.getPresenter().id == mActivity.getMyself().id
                        ? createdMessage : invitedMessage;

                contentTV.setText(Html.fromHtml(content));
                // Tapping the text opens the conference detail screen for this conference's id,
                // passing 1 as the third argument. This listener is attached only in this branch.
                contentTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击事件之后，跳转到会议详情界面
                        ConferenceDetailActivity.start(mActivity, conferenceEntity.conferenceId, 1);
                    }
                });
            }
        } else if (meHelperMessage.getType() == SXMessageType.CustomConferenceFeedBack) {
            //会议反馈 ,接受 拒绝，延迟，是否确定
            Gson gson = new Gson();
            // Feedback content is a JSON object with string values. conferenceJson and userJson
            // are themselves JSON strings, parsed again below. feedback holds a numeric code as
            // text, so a value of "11" becomes the code 11.
            Map<String, String> objectMap =
                    gson.fromJson(content, new TypeToken<HashMap<String, String>>() {
                    }.getType());

            String conferenceJson = objectMap.get("conferenceJson");
            String userJson = objectMap.get("userJson");
            String feedbackStr = objectMap.get("feedback");
            ConferenceEntity conferenceEntity = gson.fromJson(conferenceJson, ConferenceEntity.class);
            UserEntity userEntity = gson.fromJson(userJson, UserEntity.class);

            // Text is set only when both nested objects parse to non-null entities. The quoted
            // label comes from handleConferenceFeedBack; for example, code 12 yields the
            // time-conflict string.
            if (conferenceEntity != null && null != userEntity) {
                String conferenceName = "<font color='blue'>" + htmlEncode(conferenceEntity.subject) + "</font>";
                //主题为XXX的会议，收到XX的反馈信息“XXX”
                String feedback =
                        handleConferenceFeedBack(Integer.parseInt(feedbackStr));
                String message = "主题为 “" + conferenceName + "” 的会议，收到"
                        + htmlEncode(userEntity.name) + "的反馈信息：“" + feedback + "”";
                contentTV.setText(Html.fromHtml(message));
            }


        } else if (meHelperMessage.getType() == SXMessageType.CustomConferenceCancel) {
            // For cancel and close notices the whole content is the conference subject. It is
            // encoded, coloured blue and placed inside a fixed sentence.
            String conferenceName = "<font color='blue'>" + htmlEncode(content) + "</font>";
            String message = "主题为“" + conferenceName + "”" + "的会议已经取消";
            contentTV.setText(Html.fromHtml(message));
        } else if (meHelperMessage.getType() == SXMessageType.CustomConferenceClose) {
            String conferenceName = "<font color='blue'>" + htmlEncode(content) + "</font>";
            String message = "主题为“" + conferenceName + "”" + "的会议已经关闭";
            contentTV.setText(Html.fromHtml(message));
        } else {
            //显示小助手发送的消息
            contentTV.setText(Html.fromHtml(content));
        }
    }

    /**
     * Converts any value with String.valueOf, so null becomes the four-character text null. The
     * result is then escaped for HTML through TextUtils.htmlEncode.
     */
    private static String htmlEncode(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Maps a feedback code to a localized label. Per the string resource names, 10 is agree, 11
     * delay, 12 time conflict and 13 not sure. Any other code returns the literal fallback
     * assigned below.
     */
    private String handleConferenceFeedBack(int feedback) {
        String message = "error";
        switch (feedback) {
            case 10: //接受
                message =
                        mActivity.getString(R.string.me_conference_feedback_agree);
                break;
            case 11: //延迟
                message =
                        mActivity.getString(R.string.me_conference_feedback_delay);
                break;
            case 12: //时间冲突
                message = mActivity.getString(R.string.me_conference_feedback_time_conflict);
                break;
            case 13: //不确定
                message = mActivity.getString(R.string.me_conference_feedback_notsure);
                break;
        }
        return message;
    }

    /**
     * Tip items show only their text. There is no date header, avatar or menu.
     */
    private void handleTipsMessage(MessageViewModel itemMsg, CommonViewHolder holder, int position) {
        TipsMessageViewModel txtMsg = (TipsMessageViewModel) itemMsg;
        TextView contentText = holder.findView(R.id.tips_message_content_tv);
        contentText.setText(txtMsg.getContent());
    }

    /**
     * Text items use all four shared helpers (date, sender, progress, failure) and then attach the
     * popup menu to the content view. The copy entry in that menu acts only on this model type.
     */
    private void handleTextMessage(int direction, MessageViewModel itemMsg, CommonViewHolder holder, final int position) {
        final TextMessageViewModel txtMsg = (TextMessageViewModel) itemMsg;

        showChatDate(holder, txtMsg, position);
        showChatUser(direction, holder, txtMsg, position);
        showProgressState(direction, holder, itemMsg);
        showFailState(direction, holder, txtMsg);

        TextView contentText = holder.findView(R.id.chat_content_tv);
        contentText.setText(txtMsg.getContent(), TextView.BufferType.SPANNABLE);
        // Content shorter than 5 characters is centred in its bubble; a 2-character reply, for
        // example, sits in the middle. Text of 5 or more characters is left-aligned and vertically
        // centred. Both branches set gravity, so a recycled view never keeps the other alignment.
        if (contentText.getText().length() < 5) {
            contentText.setGravity(Gravity.CENTER);
        } else {
            contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // 消息操作菜单(复制、转发、撤回、删除)
        showMessagePopup(direction, txtMsg, contentText, position);
    }

    //文件类型
    private void handleFileMessage(final int direction, MessageViewModel itemMsg, final CommonViewHolder holder, final int position) {
        // Shows the file name, a localized size and an icon chosen from the name. An outgoing file
        // registers an upload listener under its serial number and hides the status line. An
        // incoming file shows either received or not-downloaded, depending on whether the local
        // file exists. The progress helper is not used for files.
        final FileMessageViewModel fileMsg = (FileMessageViewModel) itemMsg;

        showChatDate(holder, fileMsg, position);
        showChatUser(direction, holder, fileMsg, position);
        showFailState(direction, holder, fileMsg);

        final LinearLayout fileContainerLayout = holder.findView(R.id.file_container_layout);
        ImageView fileIcon = holder.findView(R.id.file_iv);
        TextView fileNameTv = holder.findView(R.id.file_name_tv);
        TextView fileSizeTv = holder.findView(R.id.file_size_tv);
        final TextView fileStateTv = holder.findView(R.id.file_status_tv);

        String fileName = fileMsg.getFileName();
        // The byte count from the model is rendered with a unit chosen by the platform formatter
        // for the current locale.
        String fileFormatSize = Formatter.formatFileSize(mActivity, fileMsg.getFileSize());
        FileUtils.setFileIcon(fileIcon, fileName);
        fileNameTv.setText(fileName);
        fileSizeTv.setText(fileFormatSize);

        // Stores the model as the container's tag, so it can be read back from the view alone.
        fileContainerLayout.setTag(fileMsg);
        if (direction == DIRECTION_SENT) {//发送方向
            fileMsg.addFileMessageUploadListener(
                    fileMsg.getSerialNumber(),
                    new FileMessageSendListener(mActivity, fileMsg, holder));
            fileStateTv.setVisibility(View.GONE);

        } else {
            File receiveFile = fileMsg.getFile();
            fileStateTv.setVisibility(View.VISIBLE);
            if (receiveFile != null && receiveFile.exists()) {
                fileStateTv.setText(mActivity.getString(R.string.message_received));
            } else {
                fileStateTv.setText(mActivity.getString(R.string.not_download));
            }
        }

        fileContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is looked up again at tap time, so a download that finished after
                // binding opens directly with the system handler.
                File file = fileMsg.getFile();
                if (file != null && file.exists()) {
                    FileUtils.openFile(mActivity, file);
                } else {
                    //下载文件
                    fileContainerLayout.setClickable(false);
                    // A tap on a missing file first disables taps on the container, then registers
                    // a download listener for this serial number, then asks the message service to
                    // accept the message. The status changes to receiving only when the service
                    // returns true.
                    fileMsg.addFileMessageDownloadListener(fileMsg.getSerialNumber(), new FileMessageReceiveListener(mActivity, fileMsg, holder));
                    boolean result = CubeEngine.getInstance().getMessageService().acceptMessage(fileMsg.getSerialNumber());
                    if (result) {
                        fileStateTv.setText(mActivity.getString(R.string.message_receiving));
                    }
                }
            }
        });

        // 消息操作菜单
        showMessagePopup(direction, fileMsg, fileContainerLayout, position);
    }

    private void handleVoiceMessage(final int direction, MessageViewModel itemMsg, final CommonViewHolder holder, int position) {
        final VoiceMessageViewModel voiceMsg = (VoiceMessageViewModel) itemMsg;

        showChatDate(holder, voiceMsg, position);
        showChatUser(direction, holder, voiceMsg, position);
        showProgressState(direction, holder, itemMsg);
        showFailState(direction, holder, voiceMsg);

        ImageView voiceContent = holder.findView(R.id.chat_content_iv);
        TextView voiceLength = holder.findView(R.id.voice_length_tv);
        // Duration is read in seconds and shown with a trailing double quote, for example 12
        // becomes 12".
        int length = voiceMsg.getDuration();
        voiceLength.setText(voiceMsg.getDuration() + "\"");

        ViewGroup.LayoutParams voiceParams = voiceContent.getLayoutParams();
        int maxWidth = DensityUtil.dpToPx(mActivity, 240);
        int minWidth = DensityUtil.dpToPx(mActivity, 60);
        // Bubble width grows by 2 dp per second on top of a 60 dp base and is capped at 240 dp. A
        // 10-second clip gives 20 + 60 = 80 dp. A 100-second clip gives 200 + 60 = 260 dp, clamped
        // to 240. Every clip of 90 seconds or more ends up at the cap.
        voiceParams.width = DensityUtil.dpToPx(mActivity, length * 2) + minWidth;
        if (voiceParams.width > maxWidth) {
            voiceParams.width = maxWidth;
        }
        voiceContent.setLayoutParams(voiceParams);

        // A listener is registered under the serial number on every bind: upload for sent items
        // and download for received ones.
        if (direction == DIRECTION_SENT) {
            //发送方向
            voiceMsg.addFileMessageUploadListener(
                    voiceMsg.getSerialNumber(),
                    new FileMessageSendListener(mActivity, voiceMsg, holder));
        } else {
            // 语音消息下载
            voiceMsg.addFileMessageDownloadListener(
                    voiceMsg.getSerialNumber(),
                    new FileMessageReceiveListener(mActivity, voiceMsg, holder));
        }

        File voiceFile = voiceMsg.getFile();
        // With the audio on disk, the bubble becomes clickable and plays the file. The last
        // argument tells the play listener whether the message is incoming.
        if (voiceFile != null && voiceFile.exists()) {
            //已经存在
            voiceContent.setClickable(true);
            voiceContent.setOnClickListener(new VoicePlayClickListener(mActivity, voiceFile.getAbsolutePath(), voiceContent, direction == DIRECTION_RECEIVE));
        } else {
            // 没下载成功
            voiceContent.setClickable(false);
            // Without the audio on disk, the bubble is made non-clickable and the message service
            // is asked to fetch it right away during binding. Voice audio is therefore requested
            // without any tap, on each bind where the file is still missing.
            CubeEngine.getInstance().getMessageService().acceptMessage(voiceMsg.getSerialNumber());
        }

        // 消息操作菜单
        showMessagePopup(direction, voiceMsg, voiceContent, position);
    }

    private void handleImageMessage(final int direction, MessageViewModel itemMsg, final CommonViewHolder holder, int position) {
        final ImageMessageViewModel imageMessage = (ImageMessageViewModel) itemMsg;

        showChatDate(holder, imageMessage, position);
        showChatUser(direction, holder, imageMessage, position);
        showProgressState(direction, holder, imageMessage);
        showFailState(direction, holder, imageMessage);

        ImageView imageView = holder.findView(R.id.chat_content_iv);

        // Sent images register an upload listener and received ones a download listener, both
        // keyed by serial number, before the image itself is resolved.
        if (direction == DIRECTION_SENT) {
            //发送方向
            imageMessage.addFileMessageUploadListener(
                    imageMessage.getSerialNumber(),
                    new FileMessageSendListener(mActivity, imageMessage, holder));
        } else {
            //接收方向
            imageMessage.addFileMessageDownloadListener(
                    imageMessage.getSerialNumber(),
                    new FileMessageReceiveListener(mActivity, imageMessage, holder));
        }

        File imgFile = imageMessage.getFile();
        File thumbFile = imageMessage.getThumbFile();
        // A local thumbnail is preferred over the full image, and either one is loaded at the
        // model's stored width and height. With neither on disk, only the thumbnail is requested
        // through the ImageThumbnail operation, not the full image.
        if (thumbFile != null && thumbFile.exists()) {
            String imagePath = thumbFile.getAbsolutePath();
            ImageUtils.loadImage(mActivity, imageView, imagePath, imageMessage.getWidth(), imageMessage.getHeight());
        } else if (imgFile != null && imgFile.exists()) {
            String imagePath = imgFile.getAbsolutePath();
            ImageUtils.loadImage(mActivity, imageView, imagePath, imageMessage.getWidth(), imageMessage.getHeight());
        } else {
            CubeEngine.getInstance().getMessageService().acceptMessage(imageMessage.getSerialNumber(), MessageOperate.ImageThumbnail);
        }
        // A tap hands the whole model to the activity's preview screen, whether or not any image
        // file is local.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startPreviewMessageImageActivity(imageMessage);
            }
        });

        // 消息操作菜单
        showMessagePopup(direction, imageMessage, imageView, position);
    }

    /**
     * Video items show a thumbnail and a play button. There is no progress helper, and the popup
     * menu is anchored to the play button rather than the thumbnail.
     */
    private void handleVideoMessage(final int direction, MessageViewModel itemMsg, final CommonViewHolder holder, final int position) {
        final VideoMessageViewModel videoMessage = (VideoMessageViewModel) itemMsg;

        showChatDate(holder, videoMessage, position);
        showChatUser(direction, holder, videoMessage, position);
        showFailState(direction, holder, videoMessage);

        ImageView imageView = holder.findView(R.id.chat_content_iv);
        ImageButton playBtn = holder.findView(R.id.video_play_btn);

        if (direction == DIRECTION_SENT) { //发送方向
            videoMessage.addFileMessageUploadListener(
                    videoMessage.getSerialNumber(),
                    new FileMessageSendListener(mActivity, videoMessage, holder));
        } else { //接收方向
            videoMessage.addFileMessageDownloadListener(
                    videoMessage.getSerialNumber(),
                    new FileMessageReceiveListener(mActivity, videoMessage, holder));
        }

        File videoFile = videoMessage.getFile();
        File thumbFile = videoMessage.getThumbFile();
        // Thumbnail sources are tried in order. A stored thumbnail file is used first. Failing
        // that, a MICRO_KIND frame is extracted from the local video synchronously during binding,
        // and a null bitmap leaves the image view unchanged. As a last resort, only a
        // VideoThumbnail fetch is requested.
        if (thumbFile != null && thumbFile.exists()) {
            ImageLoader.display(thumbFile, mActivity, imageView, R.drawable.default_image, false);
        } else if (videoFile != null && videoFile.exists()) {
            String videoPath = videoFile.getAbsolutePath();
            int width = videoMessage.getWidth();
            int height = videoMessage.getHeight();
            int type = MediaStore.Images.Thumbnails.MICRO_KIND;
            Bitmap bitmap = ImageUtils.createVideoThumbnail(videoPath, width, height, type);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } else {
            CubeEngine.getInstance().getMessageService().acceptMessage(videoMessage.getSerialNumber(), MessageOperate.VideoThumbnail);
        }
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is checked again at tap time. A local video opens with the system
                // handler. Otherwise a download listener is registered and the full video is
                // requested; unlike file items, no status text changes here.
                File videoFile = videoMessage.getFile();
                if (videoFile != null && videoFile.exists()) {
                    FileUtils.openFile(mActivity, videoFile);
                } else {
                    //下载视频
                    videoMessage.addFileMessageDownloadListener(videoMessage.getSerialNumber(), new FileMessageReceiveListener(mActivity, videoMessage, holder));
                    CubeEngine.getInstance().getMessageService().acceptMessage(videoMessage.getSerialNumber());
                }
            }
        });

        // 消息操作菜单
        showMessagePopup(direction, videoMessage, playBtn, position);
    }

    /**
     * Whiteboard items mirror the file handler: same views, same upload and download listeners,
     * same not-downloaded handling. When the file exists, a tap opens the activity's whiteboard
     * screen with the model instead of an external viewer.
     */
    private void handleWhiteboardMessage(final int direction, MessageViewModel itemMsg, final CommonViewHolder holder, final int position) {
        final WhiteboardMessageViewModel fileMsg = (WhiteboardMessageViewModel) itemMsg;

        showChatDate(holder, fileMsg, position);
        showChatUser(direction, holder, fileMsg, position);
        showFailState(direction, holder, fileMsg);

        final LinearLayout fileContainerLayout = holder.findView(R.id.file_container_layout);
        ImageView fileIcon = holder.findView(R.id.file_iv);
        TextView fileNameTv = holder.findView(R.id.file_name_tv);
        TextView fileSizeTv = holder.findView(R.id.file_size_tv);
        final TextView fileStateTv = holder.findView(R.id.file_status_tv);

        String fileName = fileMsg.getFileName();
        String fileFormatSize = Formatter.formatFileSize(mActivity, fileMsg.getFileSize());
        FileUtils.setFileIcon(fileIcon, fileName);
        fileNameTv.setText(fileName);
        fileSizeTv.setText(fileFormatSize);

        fileContainerLayout.setTag(fileMsg);
        if (direction == DIRECTION_SENT) {//发送方向
            fileMsg.addFileMessageUploadListener(
                    fileMsg.getSerialNumber(),
                    new FileMessageSendListener(mActivity, fileMsg, holder));
            fileStateTv.setVisibility(View.GONE);

        } else {
            File receiveFile = fileMsg.getFile();
            fileStateTv.setVisibility(View.VISIBLE);
            if (receiveFile != null && receiveFile.exists()) {
                fileStateTv.setText(mActivity.getString(R.string.message_received));
            } else {
                fileStateTv.setText(mActivity.getString(R.string.not_download));
            }
        }

        fileContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = fileMsg.getFile();
                if (file != null && file.exists()) {
                    //使用白板接收到的消息
                    mActivity.startWhiteBoardActivity(fileMsg);
                } else {
                    //下载文件
                    fileContainerLayout.setClickable(false);
                    fileMsg.addFileMessageDownloadListener(fileMsg.getSerialNumber(), new FileMessageReceiveListener(mActivity, fileMsg, holder));
                    boolean result = CubeEngine.getInstance().getMessageService().acceptMessage(fileMsg.getSerialNumber());
                    if (result) {
                        fileStateTv.setText(mActivity.getString(R.string.message_receiving));
                    }
                }
            }
        });

        // 消息操作菜单
        showMessagePopup(direction, fileMsg, fileContainerLayout, position);
    }

    //设置时间显示
    private void showChatDate(CommonViewHolder holder, MessageViewModel msg, int position) {
        // Decides whether this row shows a date header by comparing its send timestamp with the
        // previous row's. The first row always shows one.
        TextView dateTimeTv = holder.findView(R.id.chat_date_tv);
        long time = msg.getSendTimestamp();
        if (0 == position) {
            dateTimeTv.setText(TimeUtil.friendlyTime(time));
            dateTimeTv.setVisibility(View.VISIBLE);
        } else {
            MessageViewModel prevMessage = getItem(position - 1);
            long prev_time = prevMessage.getSendTimestamp();
            // The header is hidden when the gap is under SPACE_TIME, which is 2 × 60 × 1000 =
            // 120000 ms. A message 90000 ms after the previous one hides it, while one at exactly
            // 120000 ms shows it. A negative gap also hides it.
            if (time - prev_time < SPACE_TIME) {
                dateTimeTv.setVisibility(View.GONE);
            } else {
                dateTimeTv.setText(TimeUtil.friendlyTime(time));
                dateTimeTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the avatar and, for conference and group chats, the sender name. Outgoing rows use the
     * current user's face synchronously. Incoming rows query the sender by its cube identifier on
     * the schedulers from RxSchedulers and set views when results arrive. Because results arrive
     * later, a recycled holder can receive them after it has been rebound.
     */
    private void showChatUser(final int direction, CommonViewHolder holder, final MessageViewModel message, int position) {
        final ImageView headIconIV = holder.findView(R.id.user_head_iv);
        final TextView userNameTv = holder.findView(R.id.username_tv);

        if (direction == DIRECTION_SENT) {
            ImageLoader.display(mActivity.getMyself().face, mActivity, headIconIV, R.drawable.default_head);
        } else {
            Observable<UserEntity> observable = UserRepository.getInstance().queryByUserCube(message.getSenderCube());
            // In a conference chat, the name comes straight from the user record. A null user
            // leaves the name view unchanged, and errors are only logged.
            if (message.isConferenceMessage()) {
                userNameTv.setVisibility(View.VISIBLE);
                observable.compose(RxSchedulers.<UserEntity>applySchedulers()).subscribe(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity user) {
                        if (user != null) {
                            userNameTv.setText(user.name);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.error("ChatAdapter 处理会议消息，查询发送者昵称异常");
                    }
                });
            } else if (message.isGroupMessage()) {
                userNameTv.setVisibility(View.VISIBLE);
                Observable<GroupEntity> groupObservable = GroupRepository.getInstance().queryGroupByGroupCube(message.getGroupCube());
                // zip pairs the user and the group results, building one member record from their
                // first emissions. If either query fails, the error action logs it and no name is
                // set.
                Observable.zip(observable, groupObservable, new Func2<UserEntity, GroupEntity, GroupMemberEntity>() {
                    @Override
                    public GroupMemberEntity call(UserEntity user, GroupEntity group) {
                        // The member starts out with the user's plain name as alias. Group members
                        // with the same id and a non-empty alias override it. For example, a
                        // member with id 7 and alias Lead shows Lead for user 7, while an empty
                        // alias falls back to the user's name.
                        GroupMemberEntity member = new GroupMemberEntity();
                        member.groupId = group.id;
                        member.id = user.id;
                        member.alias = user.name;

                        // 优先使用群成员中设置了群昵称的记录
                        List<GroupMemberEntity> members = group.members;
                        if (members != null && !members.isEmpty()) {
                            for (GroupMemberEntity entity : members) {
                                if (user.id == entity.id && !TextUtils.isEmpty(entity.alias)) {
                                    member.groupId = entity.groupId;
                                    member.id = entity.id;
                                    member.alias = entity.alias;
                                    break;
                                }
                            }
                        }
                        return member;
                    }
                }).compose(RxSchedulers.<GroupMemberEntity>applySchedulers())
                        .subscribe(new Action1<GroupMemberEntity>() {
                            @Override
                            public void call(GroupMemberEntity member) {
                                userNameTv.setText(member.alias);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.error("ChatAdapter 接收群组消息处理发送者昵称异常");
                                throwable.printStackTrace();
                            }
                        });
            } else {
                // One-to-one chats hide the name line entirely.
                userNameTv.setVisibility(View.GONE);
            }

            // The avatar comes from a separate subscription to the same user query. It runs for
            // every incoming row, including those whose name is hidden.
            observable.compose(RxSchedulers.<UserEntity>applySchedulers())
                    .subscribe(new Action1<UserEntity>() {
                        @Override
                        public void call(UserEntity user) {
                            ImageLoader.display(user.face, mActivity, headIconIV, R.drawable.default_head);
                        }
                    });
        }

        // A tap on a received avatar opens the sender's detail with id -1 and the sender's cube. A
        // tap on a sent avatar opens the current user's own detail with a null cube.
        headIconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DIRECTION_RECEIVE == direction) {
                    //接收方向的消息，点击会跳转到好友详情界面
                    FriendDetailActivity.start(mActivity, -1, message.getSenderCube());
                } else {
                    //发送方向的消息，点击会跳转到个人信息界面
                    FriendDetailActivity.start(mActivity, mActivity.getMyself().id, null);
                }
            }
        });
    }

    //设置进度
    private void showProgressState(int direction, CommonViewHolder holder, MessageViewModel message) {
        // Only outgoing rows have a progress bar. It is shown while the status is Progress and
        // hidden for any other status.
        if (direction == DIRECTION_SENT) {
            SXMessageStatus status = message.getStatus();
            ProgressBar progressBar = holder.findView(R.id.progress_bar);
            if (status == SXMessageStatus.Progress) {
                if (message instanceof FileMessageViewModel) {
                    // For file-based models the bar is made visible only while the processed size
                    // is still 0. Once bytes have been processed, this helper leaves the bar's
                    // visibility unchanged.
                    if (((FileMessageViewModel) message).getProcessedSize() == 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    //设置失败状态
    private void showFailState(int direction, CommonViewHolder holder, final MessageViewModel message) {
        // Only outgoing rows have a failure icon. A Failed status shows it and arms a tap that
        // asks the message manager to resend by serial number. Any other status hides it.
        if (direction == DIRECTION_SENT) {
            ImageView failImageView = holder.findView(R.id.msg_status_iv);
            if (message.getStatus() == SXMessageStatus.Failed) {
                failImageView.setVisibility(View.VISIBLE);
                failImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageManager.getInstance().resendMessage(message.getSerialNumber());
                    }
                });
            } else {
                failImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the popup menu and attaches it to the given content view. The action for a chosen
     * entry is decided by its index, together with the direction and the position captured at bind
     * time.
     */
    private void showMessagePopup(final int direction, final MessageViewModel message, View view, final int itemPosition) {
        //弹出对话框内容
        List<String> items = new ArrayList<>();
        items.add("复制");
        items.add("转发");
        // Recall is offered only on sent messages, so a sent row has four entries and a received
        // row has three. The same index therefore means different actions: index 2 is recall when
        // sent and delete when received, and the two switches below must follow the list order
        // built here.
        if (direction == DIRECTION_SENT) {
            items.add("撤回");
        }
        items.add("删除");

        PopupListWindow popupWindow = new PopupListWindow();
        popupWindow.show(mActivity, view, items, new PopupListWindow.OnPopupListClickListener() {
            @Override
            public void onPopupListClick(View contextView, int contextPosition, int position) {
                if (direction == DIRECTION_SENT) {
                    switch (position) {
                        case 0:  //复制
                            // Copy places text on the clipboard only for text models; for other
                            // types this entry does nothing.
                            if (message instanceof TextMessageViewModel) {
                                TextMessageViewModel model = (TextMessageViewModel) message;
                                ClipboardUtil.copyToClipboard(mActivity, model.getContent());
                            }
                            break;
                        case 1: //转发
                            forwardMessage(message, itemPosition);
                            break;
                        case 2: //撤回
                            recallMessage(message, itemPosition);
                            break;
                        case 3: //删除
                            deleteMessage(message, itemPosition);
                            break;
                    }
                } else {
                    switch (position) {
                        case 0: //复制
                            if (message instanceof TextMessageViewModel) {
                                TextMessageViewModel model = (TextMessageViewModel) message;
                                ClipboardUtil.copyToClipboard(mActivity, model.getContent());
                            }
                            break;
                        case 1: //转发
                            forwardMessage(message, itemPosition);
                            break;
                        case 2:  //删除
                            deleteMessage(message, itemPosition);
                            break;
                    }
                }
            }
        });
        popupWindow.setBackground(popupWindow.createBackground(32, 16, 0xff212121));
    }

    //转发消息
    private void forwardMessage(MessageViewModel model, int position) {
        // Forwarding hands only the serial number to the forward screen.
        ForwardMessageActivity.start(mActivity, model.getSerialNumber());
    }

    // 撤回消息，超过5分钟不能撤回
    private void recallMessage(MessageViewModel message, int position) {
        // A sent message may be recalled only within 300000 ms (five minutes) of its send
        // timestamp. At 299000 ms the engine is asked to recall it, and a false result shows a
        // failure toast. At 300000 ms or later, a too-late toast is shown instead and the engine
        // is not called.
        long tempTimestamp = System.currentTimeMillis() - message.getSendTimestamp();
        if (tempTimestamp < 300000L) {
            boolean result = CubeEngine.getInstance().getMessageService().recallMessage(message.getSerialNumber());
            if (!result) {
                ToastUtil.showToast(mActivity, "撤回失败");
            }
        } else {
            ToastUtil.showToast(mActivity, "发送时间超过5分钟的消息，不能撤回");
        }
    }

    //删除消息
    private void deleteMessage(MessageViewModel message, int position) {
        // Whether the row is the bottom one must be read before removal, because the count drops
        // afterwards. The message is then cancelled in the engine, deleted from the repository by
        // serial number, and removed from the list by index, with a removal notification.
        boolean isLastItem = isLastItemMessage(position);
        CubeEngine.getInstance().getMessageService().cancelMessage(message.getSerialNumber());
        MessageRepository.getInstance().deleteBySn(message.getSerialNumber());
        mMessageList.remove(position);
        notifyItemRemoved(position);
        //更新最新消息
        if (isLastItem) {
            // After deleting the bottom row of 3, the new bottom is index 1. That message's entity
            // is loaded, its digest becomes this chat's recent content, and a refresh event is
            // posted. Deleting a row that is not at the bottom leaves the recent entry untouched.
            int lastPosition = getItemCount() - 1;
            if (lastPosition >= 0) {
                MessageViewModel msgViewModel = getItem(lastPosition);
                MessageManager.getInstance().loadMessageEntity(msgViewModel.getSerialNumber())
                        .compose(RxSchedulers.<MessageEntity>applySchedulers())
                        .subscribe(new Action1<MessageEntity>() {
                            @Override
                            public void call(MessageEntity messageEntity) {
                                String content = RecentMessageNotifier.getInstance().getMessageDigest(messageEntity);
                                MessageRecentRepository.getInstance().updateContent(mActivity.getChatId(), content);

                                //发出通知,刷新列表
                                com.garsavan.app.event.RxBus.getInstance().post("event_refresh_recent_message", true);
                            }
                        });
            } else {
                // When no rows remain, the chat's recent content is set to empty and the same
                // refresh event is posted.
                MessageRecentRepository.getInstance().updateContent(mActivity.getChatId(), "");

                //发出通知,刷新列表
                com.garsavan.app.event.RxBus.getInstance().post("event_refresh_recent_message", true);
            }
        }
    }

    /**
     * Returns true when no element in the list is equal to the model by the model's equals method.
     * The check is a linear scan.
     */
    public boolean isAddMessage(MessageViewModel messageViewModel) {
        return !mMessageList.contains(messageViewModel);
    }

    /**
     * A message counts as received only when its sender cube differs from the current user's cube.
     * A null message, or any exception during the comparison such as a null sender cube, leaves
     * the result false, so the message is drawn as sent.
     */
    private boolean isReceiver(MessageViewModel msg) {
        boolean flag = false;
        if (msg != null) {
            try {
                if (!msg.getSenderCube().equals(mActivity.getMyself().cube)) {
                    flag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * True only for the bottom index of the current list. For an empty list no position satisfies
     * it.
     */
    private boolean isLastItemMessage(int position) {
        return position == getItemCount() - 1;
    }

}
