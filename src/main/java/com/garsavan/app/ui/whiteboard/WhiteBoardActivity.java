/*
 * Hosts a shared whiteboard from the Cube engine, either as a conference board or as a local board
 * tied to a chat. The static start methods pack the chat id, chat type, message sequence number
 * and optional Conference into a nested "data" bundle. initView reads that bundle, builds the
 * title, obtains the engine's WhiteboardService, creates a named view ("conference" or "local")
 * and shows a loading dialog that onReady later hides. Taps on tabs, popups and title buttons go
 * through onClick, which first checks hasPower and then calls the service. Service callbacks such
 * as onReady, onShared, onSlide and the export and file callbacks update the UI, and Rx events
 * deliver converted files and refreshed conference data.
 */
package com.garsavan.app.ui.whiteboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.garsavan.app.widget.CustomLoadingDialog;
import com.garsavan.app.widget.PageNumView;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.conference.Conference;
import cube.service.file.FileConvertListener;
import cube.service.file.FileInfo;
import cube.service.message.WhiteboardFrameMessage;
import cube.service.whiteboard.WhiteboardFile;
import cube.service.whiteboard.WhiteboardListener;
import cube.service.whiteboard.WhiteboardMessageListener;
import cube.service.whiteboard.WhiteboardService;
import cube.service.whiteboard.WhiteboardSlide;

import java.util.List;

import rx.functions.Action1;

/**
 * Registers itself as the service's WhiteboardListener in initListener and passes itself to
 * exportMessage, so every SDK callback and export result in this class arrives on this instance.
 */
public class WhiteBoardActivity extends BaseActivity<WhiteboardPresenter, WhiteboardModel>
        implements WhiteboardContract.View, WhiteboardListener, WhiteboardMessageListener {

    /**
     * TAB0 to TAB4 each map to one drawing mode in selectedTab; TAB5 has no case there.
     */
    private static final int TAB0 = 0;  // 拖动
    private static final int TAB1 = 1;  // 圆形
    private static final int TAB2 = 2;  // 矩形
    private static final int TAB3 = 3;  // 箭头
    private static final int TAB4 = 4;  // 自由绘制
    private static final int TAB5 = 5;  // 更多
    /**
     * Starts at TAB0, so the selectedTab call in initView begins in drag mode. onClick compares
     * the tapped shape tab with this value to choose between switching tools and toggling the
     * style popup.
     */
    private int mCurrentSelectedTab = TAB0;

    /**
     * Passed unchanged to setLineWeight, in whatever unit the SDK uses; the three values back the
     * small, middle and large buttons.
     */
    private int mLineSmall = 2;
    private int mLineMiddle = 6;
    private int mLineLarge = 12;

    private String mChatId;
    private int mChatType;
    /**
     * -1 means "nothing to import": onReady calls importMessage only when this differs from -1.
     * start always writes the key, so callers must pass -1 themselves to skip the import.
     */
    private long mMessageSn = -1;

    private WhiteboardService mWhiteboardService;
    private WhiteboardType mWhiteboardType;

    private CustomLoadingDialog mLoadingDialog;
    private PopupWindow mToolPopupWindow;
    private PopupWindow mToolMorePopupWindow;

    private ImageButton mControlTabBtn;  // 控制
    private ImageButton mCircleTabBtn;   // 圆形
    private ImageButton mRecTabBtn;      // 矩形
    private ImageButton mArrowTabBtn;    // 箭头
    private ImageButton mPencilTabBtn;   // 自由绘制
    private ImageButton mMoreTabBtn;     // 更多

    private FrameLayout mWhiteboardLayout;
    private ImageView mLastPageBtn;
    private ImageView mNextPageBtn;
    private PageNumView mPageNumView;
    private TextView mConference;
    private TextView mLocal;
    private LinearLayout mConferenceTitle;
    private ImageView mRecordBtn;

    // 工具菜单按钮
    private ImageButton mLineSmallBtn;
    private ImageButton mLineMiddleBtn;
    private ImageButton mLineLargeBtn;

    private ImageButton mLineWhiteBtn;
    private ImageButton mLineBlackBtn;
    private ImageButton mLineRedBtn;
    private ImageButton mLineBlueBtn;
    private ImageButton mLineYellowBtn;

    private ImageButton mRevokeBtn;
    private ImageButton mRecoverBtn;
    private ImageButton mWipeBtn;
    private ImageButton mNewBtn;
    private ImageButton mFileBtn;

    private LinearLayout mRevokeLayout;
    private LinearLayout mRecoverLayout;
    private LinearLayout mWipeLayout;
    private LinearLayout mNewLayout;
    private LinearLayout mFileLayout;

    // 标题按钮
    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private ImageButton mTitleSendBtn;
    private ImageButton mTitleShareBtn;
    /**
     * View names handed to createView and switchView; the same string must be used to create a
     * view and later switch back to it.
     */
    private String local = "local";
    private String conference = "conference";
    /**
     * Set the first time the local tab is chosen in conference mode, so the local view is created
     * only once. In non-conference mode the local view is created in initView and the
     * conference/local switch stays hidden.
     */
    private boolean isCreateLocalWhiteboard = false;

    /**
     * Taken from the intent and replaced by the "event_refresh_conference_whiteboard" Rx event. It
     * is read only by hasPower; when it is null, every control is allowed.
     */
    private Conference mEngineConference = null;

    /**
     * Requires the nested "data" bundle that start writes; an activity launched without it would
     * fail at the first bundle read. The chat type falls back to SINGLE_CHAT when the key is
     * absent.
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mChatId = bundle.getString("chat_id");
        mChatType = bundle.getInt("chat_type", ChatType.SINGLE_CHAT.type);
        mMessageSn = bundle.getLong("message_sn");
        mEngineConference = (Conference) bundle.getSerializable("engine_conference");
        Logger.info("聊天id：" + mChatId + "，聊天类型chatType：" + mChatType);
    }

    /**
     * Only the six tool tabs and the two paging buttons are restricted, and only while the
     * conference view is selected and a Conference is known. In that case the current user's
     * isSpeaker flag decides. Example: a non-speaker on the conference tab who taps the pencil
     * gets false and sees the toast, while wb_local and the back button always return true.
     */
    private boolean hasPower(int viewId) {
        boolean isSpeaker = true;
        if(viewId == R.id.control_tab_btn || viewId == R.id.circle_tab_btn
            || viewId == R.id.rec_tab_btn || viewId == R.id.arrow_tab_btn
                || viewId == R.id.pencil_tab_btn || viewId == R.id.more_tab_btn
                || viewId == R.id.wb_last_page_btn || viewId == R.id.wb_next_page_btn) {
            if(mEngineConference != null && mConference != null && mConference.isSelected()) {
                isSpeaker = mEngineConference.getMemberStatus(AppSettings.getUserInfo().cube).isSpeaker;
            }
        }
        return isSpeaker;
    }

    private void initProgressDialog() {
        // Touching outside does not close the dialog; showLoading replaces the text each time it
        // opens the dialog.
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    // 初始化头部View
    private void initTitleView() {
        // In conference mode, send and share are made INVISIBLE, so they keep their layout space.
        // The conference/local switch is shown with conference selected, and hasPower reads that
        // selected state.
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleSendBtn = (ImageButton) findViewById(R.id.title_send_btn);
        mTitleShareBtn = (ImageButton) findViewById(R.id.title_share_btn);
        mConferenceTitle = (LinearLayout) findViewById(R.id.wb_conference_title);
        mConference = (TextView) findViewById(R.id.wb_conference);
        mLocal = (TextView) findViewById(R.id.wb_local);

        if(mChatType == ChatType.CONFERENCE.type) {
            mTitleSendBtn.setVisibility(View.INVISIBLE);
            mTitleShareBtn.setVisibility(View.INVISIBLE);
            mConferenceTitle.setVisibility(View.VISIBLE);
            mTitleNameTv.setVisibility(View.GONE);
            mConference.setSelected(true);
            mLocal.setSelected(false);
        } else {
            mConferenceTitle.setVisibility(View.GONE);
            mTitleNameTv.setVisibility(View.VISIBLE);
            mTitleNameTv.setText(getString(R.string.whiteboard));
        }
    }

    // 重置线颜色View
    private void resetLineColor() {
        // Clears every color button so that the following line leaves exactly one selected. The
        // buttons exist only after showToolPopWindow has inflated them, and this runs only from
        // taps on those buttons.
        mLineWhiteBtn.setSelected(false);
        mLineBlackBtn.setSelected(false);
        mLineRedBtn.setSelected(false);
        mLineBlueBtn.setSelected(false);
        mLineYellowBtn.setSelected(false);
    }

    // 重置线宽View
    private void resetLineSize() {
        // Same one-selected rule for the width buttons; they are rebound each time the tool popup
        // is inflated.
        mLineSmallBtn.setSelected(false);
        mLineMiddleBtn.setSelected(false);
        mLineLargeBtn.setSelected(false);
    }

    // 重置tab按钮View
    private void resetTab() {
        // Returns all six tab buttons to the unselected look before selectedTab highlights one.
        mControlTabBtn.setSelected(false);
        mControlTabBtn.setBackgroundResource(R.color.wb_tab_normal);

        mCircleTabBtn.setSelected(false);
        mCircleTabBtn.setBackgroundResource(R.color.wb_tab_normal);

        mRecTabBtn.setSelected(false);
        mRecTabBtn.setBackgroundResource(R.color.wb_tab_normal);

        mArrowTabBtn.setSelected(false);
        mArrowTabBtn.setBackgroundResource(R.color.wb_tab_normal);

        mPencilTabBtn.setSelected(false);
        mPencilTabBtn.setBackgroundResource(R.color.wb_tab_normal);

        mMoreTabBtn.setSelected(false);
        mMoreTabBtn.setBackgroundResource(R.color.wb_tab_normal);
    }

    // 选中tab按钮View
    private void selectedTab(int tab) {
        // Resets the tabs, highlights the chosen one, puts the service into the matching mode and
        // records the tab, even for a value with no case. Example: selectedTab(TAB2) highlights
        // the rectangle tab, calls selectRect and stores 2, so the next tap on that tab opens the
        // style popup instead of reselecting it.
        resetTab();

        switch (tab) {
            case TAB0:
                mControlTabBtn.setSelected(true);
                mControlTabBtn.setBackgroundResource(R.color.wb_tab_selected);
                // 拖动，取消绘制图形
                mWhiteboardService.unSelect();
                break;
            case TAB1:
                mCircleTabBtn.setSelected(true);
                mCircleTabBtn.setBackgroundResource(R.color.wb_tab_selected);
                // 绘制圆形
                if (mWhiteboardService != null) {
                    mWhiteboardService.selectEllipse();
                }
                break;
            case TAB2:
                mRecTabBtn.setSelected(true);
                mRecTabBtn.setBackgroundResource(R.color.wb_tab_selected);
                // 绘制矩形
                if (mWhiteboardService != null) {
                    mWhiteboardService.selectRect();
                }
                break;
            case TAB3:
                mArrowTabBtn.setSelected(true);
                mArrowTabBtn.setBackgroundResource(R.color.wb_tab_selected);
                // 绘制箭头
                if (mWhiteboardService != null) {
                    mWhiteboardService.selectArrow();
                }
                break;
            case TAB4:
                mPencilTabBtn.setSelected(true);
                mPencilTabBtn.setBackgroundResource(R.color.wb_tab_selected);
                // 自由绘制
                if (mWhiteboardService != null) {
                    mWhiteboardService.selectPencil();
                }
                break;
        }

        // Recorded after the switch so onClick can later tell a repeat tap from a change of tool.
        mCurrentSelectedTab = tab;
    }

    // 更多操作popwindow
    private void showToolMorePopWindow(View v) {
        // Inflates a new popup on every call and rebinds the member buttons, so the popup cases in
        // onClick always refer to the popup currently on screen.
        View contentView = View.inflate(this, R.layout.pop_whiteboard_tool_more, null);
        // 查询菜单各个控件
        mRevokeLayout = (LinearLayout) contentView.findViewById(R.id.revoke_layout);
        mRevokeBtn = (ImageButton) contentView.findViewById(R.id.revoke_btn);

        mRecoverLayout = (LinearLayout) contentView.findViewById(R.id.recover_layout);
        mRecoverBtn = (ImageButton) contentView.findViewById(R.id.recover_btn);

        mWipeLayout = (LinearLayout) contentView.findViewById(R.id.wipe_layout);
        mWipeBtn = (ImageButton) contentView.findViewById(R.id.wipe_btn);

        mNewLayout = (LinearLayout) contentView.findViewById(R.id.new_layout);
        mNewBtn = (ImageButton) contentView.findViewById(R.id.new_btn);

        mFileLayout = (LinearLayout) contentView.findViewById(R.id.file_layout);
        mFileBtn = (ImageButton) contentView.findViewById(R.id.file_btn);

        // 添加各个图标点击监听器
        mRevokeLayout.setOnClickListener(this);
        mRecoverLayout.setOnClickListener(this);
        mWipeLayout.setOnClickListener(this);
        mNewLayout.setOnClickListener(this);
        mFileLayout.setOnClickListener(this);

        //窗口内容view
        mToolMorePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mToolMorePopupWindow.setTouchable(true);
        mToolMorePopupWindow.setOutsideTouchable(true);
        mToolMorePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int popupHeight = 0;
        // measure(0,0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height, which is needed before the popup is shown.
        mToolMorePopupWindow.getContentView().measure(0, 0);
        popupHeight = mToolMorePopupWindow.getContentView().getMeasuredHeight();
        mToolMorePopupWindow.getContentView().getMeasuredWidth();

        // Places the popup just above the anchor. Example: an anchor whose top is at y=1800 and a
        // popup 300 px tall gives y=1500, with x aligned to the anchor's left edge.
        mToolMorePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0], location[1] - popupHeight);

        mToolMorePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field on dismiss is what lets the more tab toggle: null means show,
                // non-null means dismiss.
                mToolMorePopupWindow = null;
            }
        });
    }

    // 操作popwindow
    private void showToolPopWindow(View v) {
        // One style popup serves all four shape tabs. Width and color are sent to the service and
        // are not tied to a particular shape.
        View contentView = View.inflate(this, R.layout.pop_whiteboard_tool, null);
        // 查询菜单各个控件
        mLineSmallBtn = (ImageButton) contentView.findViewById(R.id.line_small_btn);
        mLineMiddleBtn = (ImageButton) contentView.findViewById(R.id.line_middle_btn);
        mLineLargeBtn = (ImageButton) contentView.findViewById(R.id.line_large_btn);

        mLineWhiteBtn = (ImageButton) contentView.findViewById(R.id.line_white_btn);
        mLineBlackBtn = (ImageButton) contentView.findViewById(R.id.line_black_btn);
        mLineRedBtn = (ImageButton) contentView.findViewById(R.id.line_red_btn);
        mLineBlueBtn = (ImageButton) contentView.findViewById(R.id.line_blue_btn);
        mLineYellowBtn = (ImageButton) contentView.findViewById(R.id.line_yellow_btn);

        // 添加各个图标点击监听器
        mLineSmallBtn.setOnClickListener(this);
        mLineMiddleBtn.setOnClickListener(this);
        mLineLargeBtn.setOnClickListener(this);

        mLineWhiteBtn.setOnClickListener(this);
        mLineBlackBtn.setOnClickListener(this);
        mLineRedBtn.setOnClickListener(this);
        mLineBlueBtn.setOnClickListener(this);
        mLineYellowBtn.setOnClickListener(this);

        //窗口内容view
        mToolPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mToolPopupWindow.setTouchable(true);
        mToolPopupWindow.setOutsideTouchable(true);
        mToolPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        int popupHeight = 0;
        // Same UNSPECIFIED measurement as the more popup, used to place this popup above the
        // tapped tab.
        mToolPopupWindow.getContentView().measure(0, 0);
        popupHeight = mToolPopupWindow.getContentView().getMeasuredHeight();
        mToolPopupWindow.getContentView().getMeasuredWidth();

        mToolPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0], location[1] - popupHeight);

        mToolPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A null field tells the shape-tab cases that a repeat tap should open the popup
                // again.
                mToolPopupWindow = null;
            }
        });
    }

    @Override
    protected void OnEventMainThread() {
        // Subscribes to two app-wide Rx events. The first converts an uploaded file and shares it;
        // the second replaces the Conference that hasPower consults.
        super.OnEventMainThread();

        //白板文件上传事件
        mRxManager.on("event_whiteboard_file_yun_share", new Action1<Object>() {
            @Override
            public void call(Object object) {
                if (object != null) {
                    // The payload must be a FileInfo, since it is cast to one; a null payload is
                    // ignored.
                    showLoading("正在上传");

                    CubeEngine.getInstance().getFileManagerService().convertToWhiteboardFile((FileInfo) object, new FileConvertListener() {
                        @Override
                        public void onFailed(CubeError error) {
                            hideLoading();
                            Logger.error("fldy", "fileError:" + error.code + " desc:" + error.desc);
                            ToastUtil.showToast(WhiteBoardActivity.this, "文件转换失败", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSucceed(WhiteboardFile file) {
                            // On success the loading dialog stays up. onFileShared or
                            // onWhiteboardFailed hides it once sharing finishes. A null file is
                            // treated like a conversion failure.
                            if (file != null) {
                                CubeEngine.getInstance().getWhiteboardService().shareFile(file);
                            } else {
                                hideLoading();
                                ToastUtil.showToast(WhiteBoardActivity.this, "文件转换失败", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        });

        //刷新白板会议
        mRxManager.on("event_refresh_conference_whiteboard", new Action1<Object>() {
            @Override
            public void call(Object object) {
                // The payload is cast to Conference, so later speaker checks use the refreshed
                // member statuses.
                mEngineConference = (Conference) object;
                Logger.info("已刷新白板会议");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_whiteboard;
    }

    /**
     * The dialog is dismissed; the same instance can still be shown again by later showLoading
     * calls.
     */
    @Override
    public void hideLoading() {
        // onReady, onPause and several SDK callbacks all call this; the isShowing check turns
        // repeated calls into no-ops.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void initListener() {
        // Uses mWhiteboardService and the buttons assigned in initView, so it depends on initView
        // having run first. Popup buttons are wired in their own show methods, because they do not
        // exist until inflated.
        super.initListener();
        //初始化白板监听
        mWhiteboardService.addWhiteboardListener(this);

        //1. 指令操作
        //2. 图形操作
        //3. 分页操作
        //4. 更多操作
        mControlTabBtn.setOnClickListener(this);
        mTitleBackBtn.setOnClickListener(this);
        mTitleSendBtn.setOnClickListener(this);
        mTitleShareBtn.setOnClickListener(this);
        mCircleTabBtn.setOnClickListener(this);
        mRecTabBtn.setOnClickListener(this);
        mArrowTabBtn.setOnClickListener(this);
        mPencilTabBtn.setOnClickListener(this);
        mMoreTabBtn.setOnClickListener(this);
        mLastPageBtn.setOnClickListener(this);
        mNextPageBtn.setOnClickListener(this);
        mConference.setOnClickListener(this);
        mLocal.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Reads the arguments before anything else, because the title setup and the choice of view
        // both branch on mChatType.
        getArguments();

        //初始化头部View
        initTitleView();

        //加载进度条
        initProgressDialog();

        mWhiteboardLayout = (FrameLayout) findViewById(R.id.wb_layout);

        // 录制按钮
        mRecordBtn = (ImageView) findViewById(R.id.record_btn);

        // 指令操作
        mLastPageBtn = (ImageView) findViewById(R.id.wb_last_page_btn);
        mNextPageBtn = (ImageView) findViewById(R.id.wb_next_page_btn);
        mPageNumView = (PageNumView) findViewById(R.id.wb_page_num_view);
        mControlTabBtn = (ImageButton) findViewById(R.id.control_tab_btn);
        mCircleTabBtn = (ImageButton) findViewById(R.id.circle_tab_btn);
        mRecTabBtn = (ImageButton) findViewById(R.id.rec_tab_btn);
        mArrowTabBtn = (ImageButton) findViewById(R.id.arrow_tab_btn);
        mPencilTabBtn = (ImageButton) findViewById(R.id.pencil_tab_btn);
        mMoreTabBtn = (ImageButton) findViewById(R.id.more_tab_btn);

        // 获取白板实例
        mWhiteboardService = CubeEngine.getInstance(). getWhiteboardService();
        // 共享白板
        if(mChatType == ChatType.CONFERENCE.type) {
            //会议界面，创建会议白板
            if(mWhiteboardService != null) {
                mWhiteboardService.createView(this, conference);
            }
            mWhiteboardLayout.addView(mWhiteboardService.getView());
        } else {
            //本地白板，则创建
            if(mWhiteboardService != null) {
                mWhiteboardService.createView(this, local);
            }
            mWhiteboardLayout.addView(mWhiteboardService.getView());
        }
        // Must come after the view exists, because TAB0 calls unSelect on the service.
        selectedTab(mCurrentSelectedTab);

        // Stays visible until onReady, onPause or a failure callback hides it.
        showLoading("正在加载");
    }

    @Override
    public void onBackPressed() {
        // Finishes directly, without calling the default back handling.
        finish();
    }

    @Override
    public void onCleanup(WhiteboardService whiteboard) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(!hasPower(v.getId())) {
            ToastUtil.showToast(WhiteBoardActivity.this, "您没有权限操作白板", Toast.LENGTH_SHORT);
        } else {
            switch (v.getId()) {
                case R.id.title_back_btn:
                    //返回按钮
                    onBackPressed();
                    break;
                case R.id.wb_conference:
                    // Only acts when switching away from local. It drops any drawing mode, moves
                    // the selection state that hasPower reads, and resets the toolbar to drag
                    // mode.
                    if (!mConference .isSelected()) {
                        if (mWhiteboardService != null) {
                            mWhiteboardService.unSelect();
                        }

                        mConference .setSelected(true);
                        mLocal.setSelected(false);

                        //先切换到空视图，再切换会议
                        mWhiteboardService.switchView("");
                        mWhiteboardService.switchView(conference);
                        selectedTab(TAB0);
                    }
                    break;
                case R.id.wb_local:
                    // Creates the local view lazily on the first switch and then switches to it.
                    // After this, hasPower allows every control, because the conference tab is no
                    // longer selected.
                    if (!mLocal.isSelected()) {
                        if (mWhiteboardService != null) {
                            mWhiteboardService.unSelect();
                        }

                        if (mWhiteboardService != null && !isCreateLocalWhiteboard) {
                            mWhiteboardService.createView(this, local);
                            isCreateLocalWhiteboard = true;
                        }
                        mConference.setSelected(false);
                        mLocal.setSelected(true);
                        mWhiteboardService.switchView(local);

                        selectedTab(TAB0);
                    }
                    break;
                case R.id.title_share_btn:
                    // The service's own isSharing state decides the direction, and the share
                    // button's selected state mirrors it. The "start sharing" toast comes later,
                    // from onShared.
                    if (mWhiteboardService.isSharing()) {
                        //取消分享
                        mWhiteboardService.revokeSharing();
                        mTitleShareBtn.setSelected(false);

                        ToastUtil.showToast(WhiteBoardActivity.this, "停止共享白板数据", Toast.LENGTH_SHORT);
                    } else {
                        //开始分享
                        mWhiteboardService.shareWith(mChatId);
                        mTitleShareBtn.setSelected(true);
                    }
                    break;
                case R.id.title_send_btn:
                    //导出白板消息，并发送
                    mWhiteboardService.exportMessage(this);
                    break;
                case R.id.wb_last_page_btn:
                    //上一页
                    mWhiteboardService.prevPage();
                    break;
                case R.id.wb_next_page_btn:
                    //下一页
                    mWhiteboardService.nextPage();
                    break;
                case R.id.control_tab_btn:
                    //拖动，取消绘图
                    selectedTab(TAB0);
                    break;
                case R.id.circle_tab_btn:
                    //绘制圆形
                    if (mCurrentSelectedTab == TAB1) {
                        if (mToolPopupWindow != null) {
                            mToolPopupWindow.dismiss();
                        } else {
                            showToolPopWindow(v);
                        }
                    } else {
                        selectedTab(TAB1);
                    }
                    break;
                case R.id.rec_tab_btn:
                    //绘制矩形
                    if (mCurrentSelectedTab == TAB2) {
                        if (mToolPopupWindow != null) {
                            mToolPopupWindow.dismiss();
                        } else {
                            showToolPopWindow(v);
                        }
                    } else {
                        selectedTab(TAB2);
                    }
                    break;
                case R.id.arrow_tab_btn:
                    //绘制箭头
                    if (mCurrentSelectedTab == TAB3) {
                        if (mToolPopupWindow != null) {
                            mToolPopupWindow.dismiss();
                        } else {
                            showToolPopWindow(v);
                        }
                    } else {
                        selectedTab(TAB3);
                    }
                    break;
                case R.id.pencil_tab_btn:
                    //自由绘制
                    if (mCurrentSelectedTab == TAB4) {
                        if (mToolPopupWindow != null) {
                            mToolPopupWindow.dismiss();
                        } else {
                            showToolPopWindow(v);
                        }
                    } else {
                        selectedTab(TAB4);
                    }
                    break;
                case R.id.more_tab_btn:
                    // Same null-field toggle as the shape tabs, but the more tab never changes the
                    // selected tool.
                    if (mToolMorePopupWindow != null) {
                        mToolMorePopupWindow.dismiss();
                    } else {
                        showToolMorePopWindow(v);
                    }
                    break;
                case R.id.line_small_btn:
                    //小号线宽
                    if (mWhiteboardService != null) {
                        // These buttons are clickable only while the style popup is shown. The
                        // weight is applied first, then the highlight moves to the tapped size.
                        mWhiteboardService.setLineWeight(mLineSmall);
                    }
                    resetLineSize();
                    mLineSmallBtn.setSelected(true);
                    break;
                case R.id.line_middle_btn:
                    //中号线宽
                    if (mWhiteboardService != null) {
                        mWhiteboardService.setLineWeight(mLineMiddle);
                    }
                    resetLineSize();
                    mLineMiddleBtn.setSelected(true);
                    break;
                case R.id.line_large_btn:
                    //大号线宽
                    if (mWhiteboardService != null) {
                        mWhiteboardService.setLineWeight(mLineLarge);
                    }
                    resetLineSize();
                    mLineLargeBtn.setSelected(true);
                    break;
                case R.id.line_white_btn:
                    //白色
                    if (mWhiteboardService != null) {
                        // Passes the color as the string from the app's resources; only the
                        // highlight state is kept locally.
                        mWhiteboardService.setLineColor(getResources().getString(R.string.white));
                    }
                    resetLineColor();
                    mLineWhiteBtn.setSelected(true);
                    break;
                case R.id.line_black_btn:
                    //黑色
                    if (mWhiteboardService != null) {
                        mWhiteboardService.setLineColor(getResources().getString(R.string.black));
                    }
                    resetLineColor();
                    mLineBlackBtn.setSelected(true);
                    break;
                case R.id.line_red_btn:
                    //红色
                    if (mWhiteboardService != null) {
                        mWhiteboardService.setLineColor(getResources().getString(R.string.red));
                    }
                    resetLineColor();
                    mLineRedBtn.setSelected(true);
                    break;
                case R.id.line_blue_btn:
                    //蓝色
                    if (mWhiteboardService != null) {
                        mWhiteboardService.setLineColor(getResources().getString(R.string.blue));
                    }
                    resetLineColor();
                    mLineBlueBtn.setSelected(true);
                    break;
                case R.id.line_yellow_btn:
                    //黄色
                    if (mWhiteboardService != null) {
                        mWhiteboardService.setLineColor(getResources().getString(R.string.yellow));
                    }
                    resetLineColor();
                    mLineYellowBtn.setSelected(true);
                    break;
                case R.id.revoke_layout:
                    //撤销
                    if (mWhiteboardService != null) {
                        // The popup stays open after undo and redo, so several steps can be taken
                        // in a row. Wipe, new and file close it.
                        mWhiteboardService.undo();
                    }
                    mRevokeBtn.setSelected(true);
                    break;
                case R.id.recover_layout:
                    //恢复
                    if (mWhiteboardService != null) {
                        mWhiteboardService.redo();
                    }
                    mRecoverBtn.setSelected(true);
                    break;
                case R.id.wipe_layout:
                    //擦除
                    if (mWhiteboardService != null) {
                        mWhiteboardService.erase();
                    }
                    mWipeBtn.setSelected(true);
                    mToolMorePopupWindow.dismiss();
                    break;
                case R.id.new_layout:
                    //新建
                    if (mWhiteboardService != null) {
                        // cleanup starts an empty board, so the paging buttons are hidden; onSlide
                        // shows them again if a later slide has more than one page.
                        mWhiteboardService.cleanup();
                    }
                    mNewBtn.setSelected(true);
                    mToolMorePopupWindow.dismiss();
                    mLastPageBtn.setVisibility(View.GONE);
                    mNextPageBtn.setVisibility(View.GONE);
                    break;
                case R.id.file_layout:
                    //文件上传
                    mFileBtn.setSelected(true);
                    mToolMorePopupWindow.dismiss();

                    // Opens the upload screen with the whiteboard request code after closing the
                    // popup.
                    FileUploadActivity.start(WhiteBoardActivity.this, FileUploadActivity.REQUEST_CODE_WHITEBOARD);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service outlives this activity, so the listener is removed to stop callbacks
        // reaching a finished screen, and then the view is destroyed.
        mWhiteboardService.removeWhiteboardListener(this);
        mWhiteboardService.destroyView();
    }

    @Override
    public void onExportFailed(CubeError error) {
        // Only logs; the activity stays open so the user can try again.
        Logger.error("导出白板消息失败：" + error.desc);
    }

    @Override
    public void onExportSucceed(WhiteboardFrameMessage message) {
        // A null message does nothing. Otherwise the presenter sends it with the current user's
        // cube id as sender and the parsed chat type, and the screen closes.
        if (message != null) {
            Logger.info("导出白板消息成功：" + message.toJSON().toString());
            mPresenter.sendWhiteboardMessage(this, ChatType.parse(mChatType),
                    AppSettings.getUserInfo().cube, mChatId, message);
            finish();
        }
    }

    @Override
    public void onFileProgress(WhiteboardService whiteboard, long size, long current) {
        Logger.info("文件处理中onFileProgress");
        // Reported repeatedly during a transfer. showLoading does nothing once the dialog is
        // showing, so only the first call sets the text.
        showLoading("正在上传");
    }

    @Override
    public void onFileShared(WhiteboardService whiteboard, WhiteboardFile file) {
        Logger.info("分享文件成功onFileShared:");
        // Closes the dialog opened by the file upload event or by onFileProgress.
        hideLoading();
    }

    @Override
    protected void onPause() {
        // Hidden before super.onPause; the dialog is not shown again on resume.
        hideLoading();
        super.onPause();
    }

    @Override
    public void onReady(WhiteboardService whiteboard) {
        Logger.info("白板就绪onReady");
        // Conference boards start sharing with the chat id as soon as the service is ready. Local
        // boards import the earlier message only when a sequence number was given. The initial
        // loading dialog is closed in both cases.
        if (mChatType == ChatType.CONFERENCE.type) {
            //会议则共享
            mWhiteboardService.shareWith(mChatId);
        } else {
            //本地白板，则导入记录
            if(mMessageSn != -1) {
                mWhiteboardService.importMessage(mMessageSn);
            }
        }
        hideLoading();
    }

    @Override
    public void onRevoked(WhiteboardService whiteboard) {
        // Only logs; the share button state was already changed in onClick.
        Logger.info("取消分享onRevoked");
    }

    @Override
    public void onShared(WhiteboardService whiteboard, List<String> whom) {
        Logger.info("共享白板用户onShared:" + whom.size() + "个人，" + whom.get(0));

        // In a conference, both plain and shared records from the last 8 hours are queried:
        // 8*60*60*1000 = 28,800,000 ms, so at time T the start time is T - 28,800,000.
        if (mChatType == ChatType.CONFERENCE.type) {
            //会议，则查询最近8小时的会议记录
            mWhiteboardService.queryRecords(mChatId, false, System.currentTimeMillis() - (8 * 60 * 60 * 1000));
            mWhiteboardService.querySharedRecords(mChatId, false, System.currentTimeMillis() - (8 * 60 * 60 * 1000));
        } else {
            //开始共享
            ToastUtil.showToast(WhiteBoardActivity.this, "开始共享白板数据", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSlide(WhiteboardService whiteboard, WhiteboardSlide slide) {
        // The page counter appears on the first slide update and reflects the service's page data.
        // Example: numPage 1 hides both arrows, while numPage 5 with currentPage 2 shows "2 of 5"
        // and both arrows.
        int currentPage = slide.getCurrentPage();
        int numPage = slide.getNumPage();

        if(mPageNumView.getVisibility() != View.VISIBLE) {
            mPageNumView.setVisibility(View.VISIBLE);
        }
        mPageNumView.setTotal(numPage);
        mPageNumView.setCurrent(currentPage);

        if(numPage > 1) {
            if(mLastPageBtn.getVisibility() != View.VISIBLE) {
                mLastPageBtn.setVisibility(View.VISIBLE);
            }
            if(mNextPageBtn.getVisibility() != View.VISIBLE) {
                mNextPageBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mLastPageBtn.setVisibility(View.GONE);
            mNextPageBtn.setVisibility(View.GONE);
        }

        Logger.info("幻灯片操作回调onWhiteboardSlide：" + slide.getName() + "="
                + "currentPage:" + currentPage + "=numPage:" + numPage
                + " from:" + slide.getFrom() + " group:" + slide.getGroup());
    }

    @Override
    public void onWhiteboardFailed(WhiteboardService whiteboard, CubeError error) {
        // Closes the loading dialog on failure so it does not stay up after a failed share.
        Logger.info("分享文件失败onFailed:" + error.desc);
        hideLoading();
    }

    @Override
    public void shareFile(String filePath) {
        // TextUtils.isEmpty rejects both null and "", so only a non-empty path reaches the
        // service.
        if (!TextUtils.isEmpty(filePath)) {
            mWhiteboardService.shareFile(filePath);
        }
    }

    @Override
    public void showLoading(String msg) {
        // Has no effect before initProgressDialog or while the dialog is already up. A second call
        // with different text keeps the first text until the dialog is hidden.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.setLoadingText(msg);
            mLoadingDialog.show();
        }
    }

    public static void start(Context context, String chatId, int chatType, long messageSn) {
        // Passes no Conference, so hasPower allows every control for screens opened this way.
        start(context, chatId, chatType, messageSn, null);
    }

    public static void start(Context context, String chatId, int chatType, long messageSn, Conference engineConference) {
        // Writes the keys that getArguments reads, inside a nested "data" bundle. The Conference
        // goes in through putSerializable, so it must be serializable to cross the intent. Pass -1
        // as messageSn when there is nothing to import.
        Intent intent = new Intent(context, WhiteBoardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", chatId);
        bundle.putInt("chat_type", chatType);
        bundle.putLong("message_sn", messageSn);
        bundle.putSerializable("engine_conference", engineConference);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }
}
