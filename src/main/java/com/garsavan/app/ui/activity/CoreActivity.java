/*
 * Shows one conversation (single chat, group chat or conference) as a pager of three fragments
 * (chat, call video and whiteboard), and keeps the title bar, call buttons, menus and screen
 * orientation in step with it. onCreate reads the "chat_data" bundle and builds the pager.
 * onResume takes the conversation id and type from that bundle, or from one delivered through
 * onNewIntent, marks the conversation read on a worker thread and refreshes the title and buttons.
 * Page selection turns the pager position, modulo 3, into a page type that sets orientation, call
 * window size and sub-title icons. Configuration changes and scroll-lock events lock or unlock
 * paging, mostly through delayed handler messages.
 */
package com.garsavan.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.app.AppPreferences;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.bean.ConferencesEntity;
import com.garsavan.app.bean.Group;
import com.garsavan.app.bean.GroupMember;
import com.garsavan.app.bean.GroupType;
import com.garsavan.app.bean.User;
import com.garsavan.app.db.dao.ChatDbManager;
import com.garsavan.app.event.CallStateEvent;
import com.garsavan.app.event.ChatClearEvent;
import com.garsavan.app.event.ChatRefreshEvent;
import com.garsavan.app.event.ScrollLockEvent;
import com.garsavan.app.service.CoreService;
import com.garsavan.app.ui.fragment.CallState;
import com.garsavan.app.ui.fragment.ChatFragment;
import com.garsavan.app.ui.fragment.VideoFragment;
import com.garsavan.app.ui.fragment.WhiteBoardFragment;
import com.garsavan.app.ui.helper.CallStateManager;
import com.garsavan.app.ui.helper.ChatClearer;
import com.garsavan.app.ui.helper.ChatHistoryCleaner;
import com.garsavan.app.ui.helper.ChatSessionHelper;
import com.garsavan.app.ui.helper.GroupAliasManager;
import com.garsavan.app.ui.helper.GroupDao;
import com.garsavan.app.ui.helper.UnreadCountManager;
import com.garsavan.app.ui.helper.UserDao;
import com.garsavan.app.ui.widget.ChatMenuItems;
import com.garsavan.app.ui.widget.ChatMenuListener;
import com.garsavan.app.ui.widget.ChatMenuPopup;
import com.garsavan.app.ui.widget.CommonDialog;
import com.garsavan.app.ui.widget.CustomViewPager;
import com.garsavan.app.ui.widget.TutorDialog;
import com.garsavan.app.utils.ActivityHelper;
import com.garsavan.app.utils.FirstRunHelper;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.NetworkChangeReceiver;
import com.garsavan.app.utils.NetworkListener;
import com.garsavan.app.utils.NetworkUtil;
import com.garsavan.app.utils.OrientationUtil;
import com.garsavan.app.utils.StringUtils;
import com.garsavan.app.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import cube.service.CubeEngine;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天Activity：支持左右切换VideoFragment(视频)、ChatFragment(聊天)、WhiteBoardFragment(白板)。
 * fragment切换分为横、竖屏，物理方向变化可触发viewpager切换fragment。音视频、聊天刷新在此Activity中实现
 */

public class CoreActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, NetworkListener {

    /**
     * Set in onResume and cleared in onStop, so it is non-null only while this activity is between
     * those two callbacks.
     */
    public static CoreActivity currentInstance = null;

    /**
     * Static, so it is shared by every instance of this activity; it records whether
     * updateFullScreen last added the lock-screen window flags.
     */
    private static boolean isFullScreen = false;

    private RelativeLayout titleBarContent;
    private TextView titleNameView;
    private TextView backButton;
    ImageButton moreButton;
    private RelativeLayout audioLayout;
    private RelativeLayout videoLayout;
    private RelativeLayout callingLayout;
    private ImageButton audioButton;
    private ImageButton videoButton;
    private ImageButton callingButton;
    private ImageView leftIcon;
    private ImageView middleIcon;
    private ImageView rightIcon;
    private LinearLayout networkTipsLayout;
    /**
     * Paging is switched on and off through setScrollable by scrollPagerStep, the handler and
     * ScrollLockEvent, so any of them can override the others depending on call order.
     */
    public CustomViewPager pager;
    private ChatPagerAdapter pagerAdapter;
    private ChatFragment chatFragment;
    private VideoFragment videoFragment;
    WhiteBoardFragment whiteBoardFragment;
    /**
     * The order chat, video, whiteboard matches the page types 0, 1 and 2 that b(int) derives with
     * position % 3 and that applyViewType and updateSubTitleIcons switch on.
     */
    private List<Fragment> fragments;
    //会议菜单
    ChatMenuPopup conferenceMenu;
    /**
     * Written only by refreshChatInfo, which falls back to a fixed placeholder per chat type when
     * the stored name is empty.
     */
    public String title;//会话：名称
    private ConferencesEntity conference = null;//会议
    /**
     * Filled only for single chats by refreshChatInfo; the single-chat menu reads its id and
     * names.
     */
    User user = null;//单聊：会话对方
    /**
     * Filled only for group chats; the group menu reads its id.
     */
    Group group = null;//群聊信息
    /**
     * The "to_chat" string of the current bundle; null until the first onResume, which is what
     * forces the first refresh.
     */
    String chatCubeId = null;
    /**
     * Parsed from the bundle's "chat_type" in onResume; decides which entity is loaded, which menu
     * opens and whether call buttons are shown.
     */
    private ChatType chatType = ChatType.SINGLE_CHAT;
    /**
     * Tracks the page type last applied by applyViewType, so refreshChatInfo can tell how far the
     * pager must move to reach the requested page.
     */
    private ChatPageType viewType = ChatPageType.CHAT;//默认显示聊天页
    //单聊右上角菜单
    ChatMenuPopup singleChatMenu = null;
    //群聊右上角的菜单
    ChatMenuPopup groupChatMenu = null;

    /**
     * Updated in onConfigurationChanged; decides whether scrollPagerStep pages at once or after a
     * return to portrait, and whether ScrollLockEvent has any effect.
     */
    private boolean isLandscape = false;
    /**
     * Delay in milliseconds for every delayed handler message, giving an orientation change 500 ms
     * to settle before paging state changes.
     */
    private int handlerDelay = 500;
    /**
     * Holds the bundle from the latest onNewIntent until onResume adopts it; onStop clears it.
     */
    public Bundle newIntentBundle = null;
    /**
     * The launching intent must carry a "chat_data" bundle, since onCreate reads its view_type
     * directly.
     */
    public Bundle chatBundle = null;

    /**
     * 绑定控件
     */
    public void initViews() {
        // Must run after setContentView, because every view here is looked up in the inflated
        // layout.
        titleBarContent = (RelativeLayout) findViewById(R.id.chat_title_bar_content_rl);
        titleNameView = (TextView) findViewById(R.id.chat_title_bar_title_name_tv);
        backButton = (TextView) findViewById(R.id.chat_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        moreButton = (ImageButton) findViewById(R.id.chat_title_bar_more_img_btn);
        audioLayout = (RelativeLayout) findViewById(R.id.chat_title_bar_audio_img_rl);
        videoLayout = (RelativeLayout) findViewById(R.id.chat_title_bar_video_img_rl);
        callingLayout = (RelativeLayout) findViewById(R.id.chat_title_bar_calling_img_rl);
        audioButton = (ImageButton) findViewById(R.id.chat_title_bar_audio_img_btn);
        videoButton = (ImageButton) findViewById(R.id.chat_title_bar_video_img_btn);
        callingButton = (ImageButton) findViewById(R.id.chat_title_bar_calling_img_btn);
        leftIcon = (ImageView) findViewById(R.id.left);
        middleIcon = (ImageView) findViewById(R.id.middle);
        rightIcon = (ImageView) findViewById(R.id.right);
        networkTipsLayout = (LinearLayout) findViewById(R.id.common_network_tips);
        pager = (CustomViewPager) findViewById(R.id.pager);

        // Each call creates three new fragments and hands each the current bundle before they are
        // placed in the adapter.
        chatFragment = ChatFragment.newInstance();
        videoFragment = VideoFragment.newInstance();
        whiteBoardFragment = WhiteBoardFragment.newInstance();
        if (chatBundle != null) {
            chatFragment.b(chatBundle);
            videoFragment.b(chatBundle);
            whiteBoardFragment.b(chatBundle);
        }
        fragments = new ArrayList<>();
        fragments.add(chatFragment);//聊天
        fragments.add(videoFragment);//音视频
        fragments.add(whiteBoardFragment);//白板
        // The adapter receives the fragment list in the order built above; positions map back to
        // it modulo 3.
        pagerAdapter = new ChatPagerAdapter(this, this.f(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.a(this);//监听页面切换
        // The start item is half of the adapter's b() value plus viewType.type; passing false
        // selects it without a scroll animation.
        pager.setCurrentItem((pagerAdapter.b()) / 2 + viewType.type, false);//默认选中的页面
    }

    /**
     * onCreate方法中加载
     */
    public void bindListeners() {
        //for network
        NetworkChangeReceiver.addListener(this);
        //for menu
        backButton.setOnClickListener(this);
        // A click anywhere on the title bar is routed to onClick, which opens the menu for the
        // current chat type; the network listener registered above is removed in onDestroy.
        titleBarContent.setOnClickListener(this);
        audioButton.setOnClickListener(this);//单聊语音
        videoButton.setOnClickListener(this);//单聊视频
        callingLayout.setOnClickListener(this);
        networkTipsLayout.setOnClickListener(this);
    }

    /***
     * 刷新聊天信息
     */
    public void refreshChatInfo() {
        // Each branch looks its entity up by chatCubeId, clears its unread count, sets the title
        // and adjusts the buttons; when the lookup returns null, that branch leaves the title and
        // buttons as they were.
        if (chatType == ChatType.GROUP_CHAT) {
            group = GroupDao.getGroup(this, chatCubeId);
            if (group != null) {
                // The cast keeps only the low 32 bits of the long id, so the unread counter key is
                // that truncated value.
                UnreadCountManager.getInstance(getApplicationContext()).clear((int) group.getId());
                title = StringUtils.isEmpty(group.getName()) ? "未知群组" : group.getName();
                // Group chats and conferences hide the audio and video buttons with INVISIBLE,
                // which keeps their layout space, and only show the menu arrow.
                videoLayout.setVisibility(View.INVISIBLE);
                audioLayout.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.VISIBLE);
            }
        } else if (chatType == ChatType.SINGLE_CHAT) {
            user = UserDao.getUser(this, chatCubeId);
            if (user != null) {
                UnreadCountManager.getInstance(getApplicationContext()).clear((int) user.getId());
                title = StringUtils.isEmpty(user.getName()) ? "未知用户" : user.getName();
                // The buttons are restored from the last call state stored on the application, so
                // a call that started elsewhere is reflected when this conversation opens.
                updateCallButtons(RalveRelApplication.callState);
                moreButton.setVisibility(View.VISIBLE);
            }
        } else if (chatType == ChatType.CONFERENCE) {
            conference = RalveRelApplication.conferencesByNo.get(chatCubeId);
            if (conference != null) {
                UnreadCountManager.getInstance(getApplicationContext()).clear((int) conference.getConferenceId());
                title = StringUtils.isEmpty(conference.getSubject()) ? "未知会议" : conference.getSubject();
                videoLayout.setVisibility(View.INVISIBLE);
                audioLayout.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.VISIBLE);
            }
        }
        //update session 消息窗口
        if (chatCubeId != null) RalveRelApplication.resetUnreadCount(chatCubeId);
        //判断是否需要控制pager滚动
        ChatPageType type = ChatPageType.parse(chatBundle.getInt("view_type"));
        if (type != viewType) scrollPagerStep(viewType.type, type.type);

        titleNameView.setText(title);
        //update status
        if (NetworkUtil.getNetworkType(this) == 0) {
            networkTipsLayout.setVisibility(View.VISIBLE);
        } else {
            networkTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * @param old Previous.
     * @param now Now.
     */
    private void scrollPagerStep(int old, int now) {
        pager.setScrollable(true);//1.默认可以滚动
        // In landscape, portrait is requested and message 200 moves one page toward now after
        // handlerDelay: forward when arg1 is 1, back otherwise. Only the whiteboard page (type 2)
        // asks for sensor orientation; chat and video force portrait.
        if (isLandscape) {//2.横屏时先切回竖屏，再延时翻页
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The three pages form a ring, so (now - old + 3) % 3 gives 1 for one step forward and
            // 2 for one step back; for old 0 and now 2 it is 5 % 3 = 2, and message 200 then moves
            // back by one.
            handler.sendMessageDelayed(handler.obtainMessage(200, (now - old + 3) % 3, 0), handlerDelay);
        } else {//3.竖屏时直接翻页
            // In portrait the ring is handled directly: a gap of 1 moves one step toward now, and
            // a gap of 2 moves one step the other way, which reaches the same page.
            if (old > now) {
                if (old - now == 1) {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
            // For old 0 and now 2 the gap is 2, so the pager steps back once; from a position
            // whose value mod 3 is 0, one step back lands on a value mod 3 of 2, the whiteboard
            // page.
            if (now > old) {
                if (now - old == 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                }
            }
        }
    }

    /**
     * 页面滚动控制：100禁止滚动，101按白板共享状态恢复滚动，200按arg1翻一页并还原白板缩放
     */
    public Handler handler = new Handler() {
        // Created in a field initializer while the activity is constructed, so messages are
        // handled on that thread's looper; they come from scrollPagerStep, onConfigurationChanged
        // and onNewIntent.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // arg1 of 1 moves forward; any other value, including the 2 sent for a
                    // backward step, moves back.
                    pager.setCurrentItem(pager.getCurrentItem() + (msg.arg1 == 1 ? 1 : -1));
                    if (whiteBoardFragment != null) whiteBoardFragment.resetZoom();//通知缩放到原来的状态
                    break;
                case 100:
                    // Sent after a switch to landscape, so paging stays locked until a portrait
                    // message arrives.
                    pager.setScrollable(false);
                    break;
                case 101:
                    if (whiteBoardFragment != null) {
                        whiteBoardFragment.resetZoom();
                        // While the whiteboard is sharing, paging stays locked even in portrait;
                        // otherwise it is re-enabled. Nothing changes if the fragment is null.
                        boolean isOpening = whiteBoardFragment.isSharing();
                        pager.setScrollable(isOpening ? false : true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //已读同步周期
    volatile long lastSyncTime = 0;
    /**
     * Written on the worker thread and read on the caller's thread, which is why both sync fields
     * are volatile.
     */
    private volatile String lastSyncCubeId = null;
    /**
     * Minimum gap in milliseconds between two read syncs of the same conversation; a different
     * conversation id bypasses it.
     */
    private long syncInterval = 30000;

    /**
     * 在后台线程中标记会话已读，同一会话两次同步之间至少间隔syncInterval。
     *
     * @param context
     * @param chatCubeId
     * @param chatType
     */
    private void markChatRead(final Context context, final String chatCubeId, final ChatType chatType) {
        // Throttle: for the same conversation, returns until syncInterval (30,000 ms) has passed since lastSyncTime. For
        // example, with a last sync at 100,000 ms, a call at 120,000 returns because 130,000 >
        // 120,000. lastSyncTime is written on the worker thread only after the database call
        // returns. It is also written for conferences, where neither branch marks anything.
        if (chatCubeId != null && chatCubeId.equals(lastSyncCubeId) && lastSyncTime + syncInterval > System.currentTimeMillis()) return;
        // Each accepted call starts its own thread, so database marking runs off the calling
        // thread and two quick calls for different conversations can run at the same time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (chatType == ChatType.SINGLE_CHAT) {
                    // Passes null as the second argument and the conversation id as the third.
                    ChatDbManager.getInstance().markSingleChatRead(context, null, chatCubeId);
                } else if (chatType == ChatType.GROUP_CHAT) {
                    ChatDbManager.getInstance().markGroupChatRead(context, null, chatCubeId);
                }
                //记录本次同步时间点，会议只能本地阅读。
                lastSyncTime = System.currentTimeMillis();
                lastSyncCubeId = chatCubeId;
            }
        }).start();
    }

    /**
     * 退出
     */
    @Override
    public void onBackPressed() {
        // Outgoing calls and rings ask before cancelling, incoming calls ask before hanging up, a
        // connected call stays active with a toast while the activity finishes, and any other
        // state finishes at once.
        CallState state = CallState.parse(CallStateManager.getInstance().getState());
        if (state == CallState.OUT_CALL_VIDEO || state == CallState.OUT_CALL_VOICE || state == CallState.OUT_CALL_VIDEO_RING || state == CallState.OUT_CALL_VOICE_RING) {
            showConfirmDialog("退出将取消当前呼叫");
        } else if (state == CallState.IN_CALL_VIDEO || state == CallState.IN_CALL_VOICE) {
            showConfirmDialog("退出将挂断当前呼叫");
        } else if (state == CallState.CALL_VIDEO || state == CallState.CALL_VOICE) {//通话中，最小化
            ToastUtils.makeText("通话将在后台保留").show();
            exit();
        } else {
            exit();
        }
    }

    /**
     * 退出前对话框
     *
     * @param message 对话的信息
     */
    private void showConfirmDialog(String message) {
        // The positive button ends the call through the CubeEngine call service and then finishes;
        // the negative button only closes the dialog, and cancelable lets back or an outside tap
        // close it too.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setMessage(message);
        /**取消*/
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        /**确定*/
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The call is ended before exit so that finishing the activity never leaves the
                // call running once the user has confirmed.
                CubeEngine.getInstance().getCallService().terminateCall();
                exit();
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    //实际只有单聊情况下，需要工作，
    private void updateCallButtons(int msg) {
        // Only single chats change here. 10000 to 10002 restore the audio and video buttons and
        // hide the calling button; 2000x and 3000x hide both and show the calling button with a
        // voice or video icon. Any other code leaves the buttons as they are.
        if (chatType == ChatType.SINGLE_CHAT) {//单聊
            switch (msg) {
                case 10000:
                case 10001:
                    callingLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.VISIBLE);
                    break;
                case 10002:
                    callingLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.VISIBLE);
                    break;
                case 30002:
                    videoLayout.setVisibility(View.INVISIBLE);
                    audioLayout.setVisibility(View.INVISIBLE);
                    // Both 3000x codes use the video calling icon, while the 2000x cases below use
                    // the voice icon.
                    callingButton.setImageResource(R.drawable.chat_video_calling_selector);
                    callingLayout.setVisibility(View.VISIBLE);
                    break;
                case 30001:
                    videoLayout.setVisibility(View.INVISIBLE);
                    audioLayout.setVisibility(View.INVISIBLE);
                    callingButton.setImageResource(R.drawable.chat_video_calling_selector);
                    callingLayout.setVisibility(View.VISIBLE);
                    break;
                case 20002:
                    videoLayout.setVisibility(View.INVISIBLE);
                    audioLayout.setVisibility(View.INVISIBLE);
                    callingButton.setImageResource(R.drawable.chat_voice_calling_selector);
                    callingLayout.setVisibility(View.VISIBLE);
                    break;
                case 20001:
                    videoLayout.setVisibility(View.INVISIBLE);
                    audioLayout.setVisibility(View.INVISIBLE);
                    callingButton.setImageResource(R.drawable.chat_voice_calling_selector);
                    callingLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The state is stored on the application before the switch, so even codes not listed here,
     * such as 10000, are remembered for the next refreshChatInfo.
     */
    public void onEventMainThread(CallStateEvent event) {
        RalveRelApplication.callState = event.getState();
        switch (RalveRelApplication.callState) {
            case 10001:
                Logger2.log("CoreActivity ===> 通话失败");
                updateCallButtons(10001);
                break;
            case 10002:
                Logger2.log("CoreActivity ===> 通话结束");
                updateCallButtons(10002);
                break;
            case 30001:
                Logger2.log("CoreActivity ===> 视频呼叫");
                updateCallButtons(30001);
                break;
            case 30002:
                Logger2.log("CoreActivity ===> 视频来电");
                updateCallButtons(30002);
                break;
            case 20001:
                Logger2.log("CoreActivity ===> 语音呼叫");
                updateCallButtons(20001);
                break;
            case 20002:
                Logger2.log("CoreActivity ===> 语音来电");
                updateCallButtons(20002);
                break;
            default:
                break;
        }
    }

    /**
     * 切换到指定页面时调整通话窗口、屏幕方向并显示引导
     *
     * @param state
     */
    private void applyViewType(int state) {
        // During a call with a peer other than this conversation, the chat and whiteboard pages
        // shrink the call window and the video page enlarges it; with no call, or a call with this
        // peer, it is always enlarged.
        viewType = ChatPageType.parse(state);
        // getCallPeer is only read once isCalling is true, and a null chatCubeId sends control to
        // the else branch.
        if (CubeEngine.getInstance().getSession().isCalling() && chatCubeId != null && !chatCubeId.equals(CubeEngine.getInstance().getSession().getCallPeer().getCubeId())) {
            if (state == ChatPageType.CHAT.type() || state == ChatPageType.WHITE_BOARD.type()) {
                CallStateManager.getInstance().minimize();//最小化
            } else if (state == ChatPageType.VIDEO.type()) {
                CallStateManager.getInstance().maximize();//最大化
            }
        } else {
            CallStateManager.getInstance().maximize();//最大化
        }
        switch (state) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
                // The hint dialog appears on every visit to the chat page while the stored flag is
                // false.
                if (!AppPreferences.getBoolean("chat_tutor", false)) {
                    TutorDialog tutorDialog = TutorDialog.create(this);
                    tutorDialog.setImage(R.drawable.tutor_chat);
                    tutorDialog.show();
                }
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
                break;
            case 2:
                // Only the whiteboard page follows the sensor; the other two pages force portrait,
                // which is why scrollPagerStep first returns to portrait when landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//白板页随传感器转动
                if (!AppPreferences.getBoolean("wb_tutor", false)) {
                    TutorDialog tutorDialog = TutorDialog.create(this);
                    tutorDialog.setImage(R.drawable.tutor_wb1);
                    tutorDialog.show();
                }
                break;
            default:
                break;
        }
        // Runs on every page change, so a keyboard opened on the chat page never stays up over
        // video or whiteboard.
        ActivityHelper.hideKeyboard(this);
    }

    /**
     * 翻页后更新子标题图标
     * @param state
     */
    private void updateSubTitleIcons(int state) {
        // The middle icon shows the current page as selected and the side icons show its ring
        // neighbours; for page 0 the left is the whiteboard and the right is video, matching one
        // step back and one step forward.
        switch (state) {
            case 0:
                leftIcon.setBackgroundResource(R.drawable.sub_title_wb_invisible);
                middleIcon.setBackgroundResource(R.drawable.sub_title_message_visible);
                rightIcon.setBackgroundResource(R.drawable.sub_title_video_invisible);
                break;
            case 1:
                leftIcon.setBackgroundResource(R.drawable.sub_title_message_invisible);
                middleIcon.setBackgroundResource(R.drawable.sub_title_video_visible);
                rightIcon.setBackgroundResource(R.drawable.sub_title_wb_invisible);
                break;
            case 2:
                leftIcon.setBackgroundResource(R.drawable.sub_title_video_invisible);
                middleIcon.setBackgroundResource(R.drawable.sub_title_wb_visible);
                rightIcon.setBackgroundResource(R.drawable.sub_title_message_invisible);
                break;
            default:
                break;
        }
    }

    /**
     * title bar content 点击
     */
    private void showSingleChatMenu() {//单聊
        // A second tap while the popup is showing only hides it; the dismiss listener then resets
        // the arrow and drops the field, so the next tap builds a fresh popup.
        if (singleChatMenu != null && singleChatMenu.isShowing()) {
            singleChatMenu.hide();
            return;
        }
        if (singleChatMenu == null) singleChatMenu = new ChatMenuPopup(this, ChatType.SINGLE_CHAT.type());
        singleChatMenu.show(titleBarContent);

        moreButton.setImageResource(R.drawable.icon_arrow_up);
        singleChatMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreButton.setImageResource(R.drawable.icon_arrow_down);
                // Dropping the reference here is what lets the null check above create a new popup
                // next time.
                singleChatMenu = null;
            }
        });
        singleChatMenu.setOnMenuClickListener(new ChatMenuListener() {
            @Override
            public void onMenuClick(View v, ChatMenuItems menuItems) {
                // The popup closes before any action, and each item is compared to the clicked
                // view's id, so exactly the matching action runs.
                singleChatMenu.hide();
                if (menuItems.createGroupItem.getId() == v.getId()) {//建群
                    // The peer's id becomes the one starting member passed to group creation.
                    long userId = user.getId();
                    long[] userIdArray = new long[1];
                    userIdArray[0] = userId;
                    Intent intent = new Intent(CoreActivity.this, GroupCreateActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", GroupType.CREATE.getType());
                    bundle.putLongArray("userIdArray", userIdArray);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                if (menuItems.userDetailItem.getId() == v.getId()) {//成员
                    long userId = user.getId();
                    Intent intent = new Intent(CoreActivity.this, SingleChatDetailActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
                if (menuItems.singleImageItem.getId() == v.getId()) {//图片
                    Intent intent = new Intent(CoreActivity.this, MessageHistoryImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toChatCube", chatCubeId);
                    bundle.putInt("chatType", ChatType.SINGLE_CHAT.type());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                if (menuItems.singleFileItem.getId() == v.getId()) {//文件
                    Intent intent = new Intent(CoreActivity.this, MessageHistoryFileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toChatCube", chatCubeId);
                    bundle.putInt("chatType", ChatType.SINGLE_CHAT.type());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                if (menuItems.clearHistoryItem.getId() == v.getId()) {//清空
                    // The local title prefers the nickname and falls back to the name, and shadows
                    // the field of the same name.
                    String title = StringUtils.isEmpty(user.getNickname())
                            ? user.getName() : user.getNickname();
                    final CommonDialog dialog = new CommonDialog(CoreActivity.this);
                    dialog.setMessage("确定清空和" + title + "的聊天记录吗？");
                    /**取消*/
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    /**确定*/
                    dialog.setPositiveButton("清空", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing runs in order: database rows, the cached message list for
                            // this conversation, a ChatClearEvent, then the session entry.
                            dialog.dismiss();
                            //1.数据库
                            ChatClearer.clear(CoreActivity.this, chatCubeId);
                            //2.缓存
                            RalveRelApplication.messagesByConversation.remove(chatCubeId);
                            //3.通知
                            EventBus.a().c(new ChatClearEvent());
                            ChatHistoryCleaner.clearSession(CoreActivity.this, chatCubeId);
                            // Posted only after both the stored messages and the session entry are
                            // cleared, so listeners that refresh see the emptied conversation.
                            EventBus.a().c(new ChatRefreshEvent());
                            ToastUtils.makeText("已清空").show();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                }
            }
        });
    }

    /**
     * 会议菜单
     */
    private void showConferenceMenu() {//会议
        // Same toggle as the other menus: a second tap closes the showing popup, and the dismiss
        // listener clears the field and resets the arrow.
        if (conferenceMenu != null && conferenceMenu.isShowing()) {
            conferenceMenu.dismiss();
            return;
        }
        if (conferenceMenu == null) conferenceMenu = new ChatMenuPopup(this, ChatType.CONFERENCE.type());
        moreButton.setImageResource(R.drawable.icon_arrow_up);
        conferenceMenu.show(titleBarContent);
        conferenceMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreButton.setImageResource(R.drawable.icon_arrow_down);
                conferenceMenu = null;//delete
            }
        });
        conferenceMenu.setOnMenuClickListener(new ChatMenuListener() {
            @Override
            public void onMenuClick(View v, ChatMenuItems menuItems) {
                conferenceMenu.hide();
                // An else-if chain, so at most one of the image, file and settings actions runs
                // per click.
                if (v.getId() == menuItems.conferenceImageItem.getId()) {
                    Intent intent = new Intent(CoreActivity.this, MessageHistoryImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toChatCube", chatCubeId);
                    bundle.putInt("chatType", ChatType.CONFERENCE.type());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else if (v.getId() == menuItems.conferenceFileItem.getId()) {
                    Intent intent = new Intent(CoreActivity.this, MessageHistoryFileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toChatCube", chatCubeId);
                    bundle.putInt("chatType", ChatType.CONFERENCE.type());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                } else if (v.getId() == menuItems.conferenceSettingItem.getId()) {
                    // The settings screen receives only the conference's cube id, under
                    // "conf_cube".
                    Intent intent = new Intent(CoreActivity.this, ConferenceSettingActivity.class);
                    intent.putExtra("conf_cube", chatCubeId);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 群聊菜单
     */
    private void showGroupChatMenu() {//群聊
        if (groupChatMenu != null && groupChatMenu.isShowing()) {
            groupChatMenu.hide();
            return;
        }
        if (groupChatMenu == null) groupChatMenu = new ChatMenuPopup(this, ChatType.GROUP_CHAT.type());
        moreButton.setImageResource(R.drawable.icon_arrow_up);
        groupChatMenu.show(titleBarContent);
        groupChatMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                moreButton.setImageResource(R.drawable.icon_arrow_down);
                groupChatMenu = null;//delete
            }
        });
        groupChatMenu.setOnMenuClickListener(new ChatMenuListener() {
            @Override
            public void onMenuClick(View v, ChatMenuItems menuItems) {
                groupChatMenu.hide();
                // The arrange screen gets both the group's cube id and its numeric id.
                if (menuItems.arrangeConferenceItem.getId() == v.getId()) {
                    //进入会议召开页面
                    Intent intent = new Intent(getApplicationContext(), ArrangeConferenceActivity.class);
                    intent.putExtra("group_cube", chatCubeId);
                    intent.putExtra("groupId", group.getId());
                    startActivity(intent);
                }
                if (menuItems.groupDetailItem.getId() == v.getId()) {
                    // The detail screen receives the id as a string inside a bundle stored under
                    // "groupBundle".
                    String groupId = "" + group.getId();
                    Intent intent = new Intent(CoreActivity.this, GroupDetailActivity.class);
                    Bundle args = new Bundle();
                    args.putString("groupId", groupId);//传递groupid到详情页面
                    intent.putExtra("groupBundle", args);
                    startActivity(intent);
                }
                if (menuItems.groupImageItem.getId() == v.getId()) {
                    Intent intent = new Intent(CoreActivity.this, MessageHistoryImageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toChatCube", chatCubeId);
                    bundle.putInt("chatType", ChatType.GROUP_CHAT.type());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                if (menuItems.groupFileItem.getId() == v.getId()) {
                    Intent intent = new Intent(CoreActivity.this, MessageHistoryFileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toChatCube", chatCubeId);
                    bundle.putInt("chatType", ChatType.GROUP_CHAT.type());
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
                if (menuItems.addMemberItem.getId() == v.getId()) {
                    long groupId = group.getId();
                    // A group id of 0 makes this item do nothing; otherwise the current member ids
                    // are passed so the create screen opens in add-member mode with them.
                    if (groupId != 0) {
                        List<GroupMember> list = GroupAliasManager.getMembers(CoreActivity.this, groupId);
                        long[] userIdArray = new long[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            userIdArray[i] = list.get(i).getId();
                        }
                        Intent intent = new Intent(CoreActivity.this, GroupCreateActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", GroupType.ADDMEMBER.getType());
                        bundle.putString("groupId", String.valueOf(groupId));
                        bundle.putLongArray("userIdArray", userIdArray);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The back button goes through onBackPressed, so it gets the same call confirmation as the
        // system back key.
        switch (v.getId()) {
            case R.id.chat_title_bar_back_btn:
                onBackPressed();
                break;
            case R.id.chat_title_bar_video_img_btn://单聊视频
                // A new call is refused while the session reports any call in progress.
                if (CubeEngine.getInstance().getSession().isCalling()) {
                    ToastUtils.makeText("您正在通话中，请关闭再试").show();
                    return;
                }
                // The boolean selects video (true) or voice (false); a false result only shows a
                // toast.
                boolean isSuccess = CubeEngine.getInstance().getCallService().makeCall(chatCubeId, true);
                if (!isSuccess) ToastUtils.makeText("呼叫失败").show();
                break;
            case R.id.chat_title_bar_audio_img_btn://单聊语音
                if (CubeEngine.getInstance().getSession().isCalling()) {
                    ToastUtils.makeText("您正在通话中，请关闭再试").show();
                    return;
                }
                boolean isSuccess1 = CubeEngine.getInstance().getCallService().makeCall(chatCubeId, false);
                if (!isSuccess1) ToastUtils.makeText("呼叫失败").show();
                break;
            // Checked one after another against chatType, so only the menu for the current chat
            // type opens.
            case R.id.chat_title_bar_content_rl:
                if (chatType == ChatType.SINGLE_CHAT) {
                    showSingleChatMenu();
                }
                if (chatType == ChatType.GROUP_CHAT) {
                    showGroupChatMenu();
                }
                if (chatType == ChatType.CONFERENCE) {
                    showConferenceMenu();
                }
                break;
            case R.id.common_network_tips:
                // Sends the user to the system wireless settings from the no-network bar.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(int position) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The position is reduced modulo 3 to a page type; for example a position of 301 gives 1, the
     * video page.
     */
    @Override
    public void b(int position) {
        int state = position % 3;
        applyViewType(state);
        updateSubTitleIcons(state);
    }

    /**
     * 监听设备方向改变
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Landscape locks paging after handlerDelay; portrait posts 101, which re-enables paging
        // only when the whiteboard is not sharing.
        super.onConfigurationChanged(newConfig);
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            // The lock is delayed rather than immediate so that a pending move sent by
            // scrollPagerStep, which uses the same delay, is posted first.
            handler.sendEmptyMessageDelayed(100, handlerDelay);//横屏时禁止翻页
            OrientationUtil.onLandscape(this);
            Logger2.log("横屏：ORIENTATION_LANDSCAPE");
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
            handler.sendEmptyMessageDelayed(101, handlerDelay);//竖屏时按白板状态恢复翻页
            OrientationUtil.onPortrait(this);
            Logger2.log("竖屏：ORIENTATION_PORTRAIT");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, event registration and first-run setup happen before initViews, which needs the
        // inflated views.
        super.onCreate(savedInstanceState);
        touchToHideKeyboard = false;
        setContentView(R.layout.activity_core);
        EventBus.a().a(this);
        if (!FirstRunHelper.isInitialized()) {
            FirstRunHelper.initialize();
        }
        //基本参数、类型转换
        chatBundle = getIntent().getBundleExtra("chat_data");
        // Read before initViews because the start page is computed from viewType.
        viewType = ChatPageType.parse(chatBundle.getInt("view_type"));//默认加载的页面
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        // Pending delayed page moves and scroll locks are dropped, so none of them reach the pager
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        NetworkChangeReceiver.removeListener(this);
        EventBus.a().b(this);
        super.onDestroy();
    }

    /**
     * 竖屏时根据事件锁定或恢复页面滚动
     */
    public void onEventMainThread(ScrollLockEvent event) {
        // Applies only in portrait; in landscape paging stays locked by message 100 until the next
        // switch to portrait.
        boolean isOpening = event.isLocked();
        if (!isLandscape) {
            pager.setScrollable(isOpening ? false : true);
        }
    }

    /**
     * 切换页面
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The fragments get the new data at once, while this activity's own fields change only
        // when onResume adopts newIntentBundle.
        super.onNewIntent(intent);
        //保存新数据，onResume中使用
        newIntentBundle = intent.getBundleExtra("chat_data");
        if (chatFragment != null) chatFragment.updateChatData(newIntentBundle);
        if (videoFragment != null) videoFragment.updateChatData(newIntentBundle);
        if (whiteBoardFragment != null) whiteBoardFragment.updateChatData(newIntentBundle);
        // During a call the scroll lock is rechecked after the delay, since the whiteboard's
        // sharing state decides it.
        if (CubeEngine.getInstance().getSession().isCalling()) {
            handler.sendEmptyMessageDelayed(101, handlerDelay);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen clears the unread count again and shrinks an active call window so it
        // stays visible over other screens.
        super.onPause();
        MobclickAgent.onPause(this);
        if (chatCubeId != null) RalveRelApplication.resetUnreadCount(chatCubeId);
        ChatSessionHelper.release();
        ActivityHelper.hideKeyboard(this);
        if (CubeEngine.getInstance().getSession().isCalling()) {
            CallStateManager.getInstance().minimize();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the service check, so it is assigned even on a resume that ends in exit.
        currentInstance =this;
        //服务不在时直接退出
        if (CoreService.getInstance() == null) {
            // Without the core service the activity finishes, and return skips the refresh and
            // call-window logic.
            exit();
            return;
        }
        // With no new intent, resuming the conversation already loaded skips the
        // refresh. On the first resume chatCubeId is still null, so the refresh runs. onStop
        // clears newIntentBundle, so chatBundle is replaced only by an onNewIntent since the last
        // stop.
        boolean sameChat = false;
        if (newIntentBundle == null) {//同一会话不重复刷新
            String toChat = chatBundle.getString("to_chat");
            sameChat = toChat != null && toChat.equals(chatCubeId);
        } else {
            // A new intent always forces a refresh, because sameChat stays false on this branch.
            chatBundle = newIntentBundle;
        }
        if (!sameChat) {
            // chatCubeId and chatType must be set before markChatRead and refreshChatInfo, which
            // both read them.
            chatCubeId = chatBundle.getString("to_chat");
            chatType = ChatType.parse(chatBundle.getInt("chat_type"));
            updateFullScreen();
            markChatRead(getAppContext(), chatCubeId, chatType);//标记已读
            refreshChatInfo();//刷新信息,title
        }
        MobclickAgent.onResume(this);
        // An active call whose peer differs from this conversation shrinks the window, a call with
        // this peer or this conference enlarges it, and in any other case the window is left as it
        // is.
        if (CubeEngine.getInstance().getSession().isCalling() && chatCubeId != null && !chatCubeId.equals(CubeEngine.getInstance().getSession().getCallPeer().getCubeId()) && CubeEngine.getInstance().getSession().getCallPeer().getCubeId().length() != 4) {
            CallStateManager.getInstance().minimize();//更换会话
        } else if (CubeEngine.getInstance().getSession().isCalling() && chatCubeId != null && chatCubeId.equals(CubeEngine.getInstance().getSession().getCallPeer().getCubeId())) {
            CallStateManager.getInstance().maximize();
        } else if (CubeEngine.getInstance().getSession().isCalling() && chatCubeId != null && chatCubeId.equals(CubeEngine.getInstance().getSession().getConference())) {
            CallStateManager.getInstance().maximize();//当前会话是进行中的会议
        }
    }

    @Override
    protected void onStop() {
        // Paired with onResume: the instance reference and any unconsumed new-intent bundle are
        // dropped together.
        currentInstance = null;
        newIntentBundle = null;
        super.onStop();
    }

    private void updateFullScreen() {
        // Any flags added earlier are cleared first, then added again only if the screen is locked
        // now, so after each call they are present only when the screen was locked at that moment.
        if (isFullScreen) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            isFullScreen = false;
        }
        if (!isFullScreen && OrientationUtil.isScreenLocked(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            isFullScreen = true;
        }
    }

    private void exit() {
        // All exits in this activity go through here, so they only finish the activity; any call
        // cleanup is done by the callers.
        finish();
    }

    private void showCannotShareDialog() {
        // Only shown while the whiteboard page (position % 3 == 2) is in front.
        if (pager.getCurrentItem() % 3 == 2) {
            final CommonDialog dialog = new CommonDialog(this);
            dialog.setMessage(getString(R.string.cannot_share_wb));
            dialog.setPositiveButton(getString(R.string.dialog_bt_sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * NetworkListener implementation.
     *
     * @param isConnected State.
     */
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        // Losing the connection shows the tips bar and, on the whiteboard page, a dialog;
        // reconnecting only hides the bar.
        if (isConnected) {
            networkTipsLayout.setVisibility(View.GONE);
        } else {
            networkTipsLayout.setVisibility(View.VISIBLE);
            showCannotShareDialog();
        }
    }

}
