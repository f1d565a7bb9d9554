/*
 * Runs the in-conference screen: it reads a call id from the launching intent, asks the presenter
 * for the server's conference record, and fills the main area with remote video (or the conference
 * face image in voice-only calls) and a self-preview. Two pieces of state meet here: mConference,
 * the server ConferenceEntity from onSuccessGetConference, and mEngineConference, the engine's
 * live Conference from onConferenceUpdated; the member list, control actions and RxBus refreshes
 * run only once both are set. Engine control events switch the presenter and hands-up tabs and
 * swap the voice-mode image. onPause saves the engine conference in ConferenceFloatManager and
 * onResume restores it, so leaving the screen keeps the call alive; reset clears that saved copy
 * once the call ends or fails.
 */
package com.garsavan.app.ui.conference.conference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DensityUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.DisplayUtil;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.dialog.BottomPopupDialog;
import com.garsavan.app.App;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.manager.ConferenceFloatManager;
import com.garsavan.app.manager.ConferenceManager;
import com.garsavan.app.manager.CustomMessageHandler;
import com.garsavan.app.base.BaseConferenceActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.conference.adapter.ConferenceVideoMemberAdapter;
import com.garsavan.app.ui.conference.control.ConferenceControlActivity;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.whiteboard.WhiteBoardActivity;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.CubeErrorCode;
import cube.service.Session;
import cube.service.call.CallAction;
import cube.service.conference.Conference;
import cube.service.conference.ControlAction;
import cube.service.media.MediaService;
import cube.service.message.CustomMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频会议界面
 */
public class ConferenceVideoActivity extends BaseConferenceActivity<ConferenceVideoPresenter, ConferenceVideoModel> implements ConferenceVideoContract.View {

    private ImageButton mTitleBackBtn;
    private RelativeLayout mTitleNameLayout;
    private TextView mTitleNameTv;
    private ImageButton mTitleOperateBtn;

    private LinearLayout mConferenceVideoLayout;
    private LinearLayout mMySelfVideoLayout;

    private RecyclerView mConferenceMemberRv;
    /**
     * Layout params of the member list as inflated for portrait, captured in initView so
     * onConfigurationChanged can put them back after a landscape rotation has replaced them.
     */
    private ViewGroup.LayoutParams mMemberRvPortraitParams;

    private View mTabRootLayout;
    private Button mMessageTabBtn;
    private Button mShareTabBtn;
    private Button mMediaTabBtn;
    private Button mConferenceTabBtn;
    private Button mHandsUpTabBtn;

    private ConferenceVideoMemberAdapter mConferenceMemberAdapter;
    private PopupWindow mQuitConferencePopupWindow;

    private ConferenceEntity mConference = null;        //本地会议信息
    private Conference mEngineConference = null;        //cube会议信息

    private String mCallId; //呼叫id
    /**
     * Taken from the engine session on connect or resume; it decides whether the media menu offers
     * a camera item.
     */
    private boolean mIsVideoConference = false;
    /**
     * True once the call has connected or a saved engine conference was restored on resume; back
     * navigation ends the call only while this is false.
     */
    private boolean isInConference = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_video;
    }

    @Override
    protected void initView() {
        // Fills mCallId from the intent; initData, the chat tab and the whiteboard tab all pass
        // this id on.
        getArguments();

        initTitleView();
        mConferenceVideoLayout = (LinearLayout) findViewById(R.id.conference_video_layout);
        mMySelfVideoLayout = (LinearLayout) findViewById(R.id.conference_video_myself_layout);
        mConferenceMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);
        mMemberRvPortraitParams = mConferenceMemberRv.getLayoutParams();

        mTabRootLayout = findViewById(R.id.tab_root_layout);
        mMessageTabBtn = (Button) findViewById(R.id.message_tab_btn);
        mShareTabBtn = (Button) findViewById(R.id.share_tab_btn);
        mMediaTabBtn = (Button) findViewById(R.id.media_tab_btn);
        mConferenceTabBtn = (Button) findViewById(R.id.conference_tab_btn);
        mHandsUpTabBtn = (Button) findViewById(R.id.hands_up_tab_btn);

        // Vertical list for portrait; onConfigurationChanged swaps in a horizontal manager for
        // landscape. The divider height of 16 is passed to the decoration as given.
        mConferenceMemberRv.setLayoutManager(new LinearLayoutManager(this, LinearLayout.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_transparent_divider));
        decoration.setDividerHeight(16);
        mConferenceMemberRv.addItemDecoration(decoration);

        mConferenceMemberAdapter = new ConferenceVideoMemberAdapter(mConferenceMemberRv, R.layout.item_conference_video_member);
        mConferenceMemberRv.setAdapter(mConferenceMemberAdapter);
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameLayout = (RelativeLayout) findViewById(R.id.title_name_layout);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleOperateBtn = (ImageButton) findViewById(R.id.title_more_btn);

        mTitleNameTv.setText(getString(R.string.title_conference));
        mTitleOperateBtn.setImageResource(R.drawable.selector_quit_conference);
        mTitleOperateBtn.setVisibility(View.VISIBLE);

        //一键参会不能跳转会议详情
        if (ConferenceDetailActivity.mConferenceFlag == 2) {
            Logger.log("ConferenceVideoActivity-->一键参会");
            mTitleNameLayout.setEnabled(false);
            mTitleNameLayout.setClickable(false);
        }
    }

    private void getArguments() {
        // Expects the "data" bundle built by start(); call_id was stored there with
        // putSerializable and is read back as a String.
        Bundle bundle = this.getIntent().getBundleExtra("data");
        mCallId = bundle.getString("call_id");
        Logger.log("呼叫CallId：" + mCallId);
    }

    @Override
    protected void initData() {
        super.initData();

        // A null or empty call id skips the fetch, so mConference stays null and every action
        // guarded on it does nothing.
        if (!TextUtils.isEmpty(mCallId)) {
            mPresenter.getConference(mCallId);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        mTitleBackBtn.setOnClickListener(this);
        mTitleNameLayout.setOnClickListener(this);
        mTitleOperateBtn.setOnClickListener(this);
        mMessageTabBtn.setOnClickListener(this);
        mShareTabBtn.setOnClickListener(this);
        mMediaTabBtn.setOnClickListener(this);
        mConferenceTabBtn.setOnClickListener(this);
        mHandsUpTabBtn.setOnClickListener(this);

        mConferenceVideoLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super runs first; afterwards the call is ended only if it never connected or was
        // restored, otherwise it stays up in the background.
        super.onBackPressed();

        if (!isInConference) {
            CubeEngine.getInstance().getCallService().terminateCall();
        } else {
            // 会议启动，保持通话
            ToastUtil.showToast(this, "会议在后台保持");
        }
    }

    @Override
    public void onClick(View v) {
        // Handles every view registered in initListener; super runs first so the base class still
        // sees the click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                if (!isInConference) {
                    CubeEngine.getInstance().getCallService().terminateCall();
                } else {
                    // 会议启动，保持通话
                    ToastUtil.showToast(this, "会议在后台保持");
                }
                finish();
                break;
            case R.id.title_name_layout:  //会议信息
                if (mConference != null) {
                    ConferenceDetailActivity.start(this, mConference.conferenceId, 1);
                }
                break;
            case R.id.title_more_btn:   //退出会议或者结束会议
                showQuitConferencePopupWindow(v);
                break;
            // Each of the three overlays is flipped on its own: one tap hides the member list, the
            // self-preview and the tab bar when they are showing, and the next tap shows them
            // again.
            case R.id.conference_video_layout:
                if (mConferenceMemberRv.getVisibility() == View.VISIBLE) {
                    mConferenceMemberRv.setVisibility(View.GONE);
                } else {
                    mConferenceMemberRv.setVisibility(View.VISIBLE);
                }

                if (mMySelfVideoLayout != null && mMySelfVideoLayout.getVisibility() == View.VISIBLE) {
                    mMySelfVideoLayout.setVisibility(View.GONE);
                } else if (mMySelfVideoLayout != null) {
                    mMySelfVideoLayout.setVisibility(View.VISIBLE);
                }

                if (mTabRootLayout.getVisibility() == View.VISIBLE) {
                    mTabRootLayout.setVisibility(View.GONE);
                } else {
                    mTabRootLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.message_tab_btn:
                ChatActivity.start(this, mCallId, ChatType.CONFERENCE.type);
                break;
            case R.id.share_tab_btn:
                showShareBottomDialog();
                break;
            case R.id.media_tab_btn:
                showMediaBottomDialog();
                break;
            case R.id.conference_tab_btn:
                // Needs both the server member list and the live engine conference, so before the
                // first onConferenceUpdated this tab does nothing.
                if (mConference != null && mEngineConference != null) {
                    ConferenceControlActivity.start(this, mConference.members, mEngineConference);
                }
                break;
            case R.id.hands_up_tab_btn:
                // 举手以CUBE ID标识
                if (mConference != null) {
                    // Uses the conference id and the conference's cube field; nothing is sent
                    // until onSuccessGetConference has set mConference.
                    CustomMessage message = CustomMessageHandler.getInstance().buildRaiseHandMessage(mConference.conferenceId, mConference.cube);
                    CustomMessageHandler.getInstance().sendMessage(message);
                }
                break;
            default:
                break;
        }
    }

    private void showQuitConferencePopupWindow(View view) {
        // A popup still open from an earlier tap is dismissed before a fresh one replaces the
        // field.
        if (mQuitConferencePopupWindow != null && mQuitConferencePopupWindow.isShowing()) {
            mQuitConferencePopupWindow.dismiss();
        }
        View contentView = View.inflate(getApplicationContext(), R.layout.quitorend_conference_popup_window, null);
        TextView quitConferenceTv = (TextView) contentView.findViewById(R.id.quit_conference_tv);
        TextView overConferenceTv = (TextView) contentView.findViewById(R.id.over_conference_tv);

        if (mConference != null) {
            // Only the user whose id matches the conference presenter sees the end-conference
            // option; if mConference hasn't loaded, that option keeps the visibility the layout
            // gives it.
            if (AppSettings.getUserInfo().id == mConference.getPresenter().id) {
                overConferenceTv.setVisibility(View.VISIBLE);
            } else {
                overConferenceTv.setVisibility(View.GONE);
            }
        }

        // -2 is WRAP_CONTENT for width and height; being focusable, touchable outside and given a
        // background drawable lets a tap outside the popup dismiss it.
        mQuitConferencePopupWindow = new PopupWindow(contentView, -2, -2, true);
        mQuitConferencePopupWindow.setTouchable(true);
        mQuitConferencePopupWindow.setOutsideTouchable(true);
        mQuitConferencePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mQuitConferencePopupWindow.showAsDropDown(mTitleOperateBtn, 0, 0);

        quitConferenceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuitConferencePopupWindow.dismiss();
                showQuitConferenceDialog();
            }
        });

        overConferenceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuitConferencePopupWindow.dismiss();
                showOverConferenceDialog();
            }
        });
    }

    /**
     * Confirms ending the conference for everyone; the presenter reports success through
     * onSuccessOverConference, which ends the call and closes the screen.
     */
    private void showOverConferenceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConferenceVideoActivity.this);
        builder.setMessage("确定要结束会议？");
        builder.setPositiveButton(getString(R.string.dialog_positive_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (mConference != null) {
                    mPresenter.overConference(mConference.conferenceId);
                }
                // In the one-click join mode the user is unregistered right after the request is
                // issued, without waiting for its result.
                if (ConferenceDetailActivity.mConferenceFlag == 2) {
                    App.unregisterUser();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_negative_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(true);

        builder.show();
    }

    /**
     * Leaves the conference only on this device: the call ends and the screen closes at once, with
     * no server request.
     */
    private void showQuitConferenceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConferenceVideoActivity.this);
        builder.setMessage("您是否确定要退出会议？");
        builder.setPositiveButton(getString(R.string.dialog_positive_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                CubeEngine.getInstance().getCallService().terminateCall();
                finish();
                if (ConferenceDetailActivity.mConferenceFlag == 2) {
                    App.unregisterUser();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_negative_btn_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void showShareBottomDialog() {
        // Opens the whiteboard screen for this call, passing -1L and the engine conference, which
        // is null until the first onConferenceUpdated or a restore on resume.
        WhiteBoardActivity.start(this, mCallId, ChatType.CONFERENCE.type, -1L, mEngineConference);
    }

    private void showMediaBottomDialog() {
        final MediaService mediaService = CubeEngine.getInstance().getMediaService();
        // If the engine returns no media service, no menu is shown.
        if (mediaService != null) {
            List<String> itemStrings = initMediaDialogItem(mediaService);
            BottomPopupDialog bottomPopupDialog = new BottomPopupDialog(this, itemStrings);
            bottomPopupDialog.setTitle(getString(R.string.dialong_title_media));
            bottomPopupDialog.setTextSize(14.0F);
            bottomPopupDialog.setTextColor(R.color.ralverel_color_dark);
            bottomPopupDialog.show();
            bottomPopupDialog.setOnItemClickListener(new BottomPopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions follow the order built in initMediaDialogItem: 0 microphone, 1
                    // speaker, 2 camera; position 2 exists only in video conferences.
                    switch (position) {
                        case 0:
                            // Each item reads the state again at click time and flips it, rather
                            // than trusting the label shown when the menu opened.
                            if (mediaService.isAudioEnabled()) {
                                mediaService.setAudioEnabled(false);
                            } else {
                                mediaService.setAudioEnabled(true);
                            }
                            break;
                        case 1:
                            if (mediaService.isSpeakerEnabled()) {
                                mediaService.setSpeakerEnabled(false);
                            } else {
                                mediaService.setSpeakerEnabled(true);
                            }
                            break;
                        case 2:
                            if (mediaService.isLocalVideoClosed()) {
                                mediaService.openLocalVideo();
                            } else {
                                mediaService.closeLocalVideo();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Each label names the action a tap will take, so it is the opposite of the current state:
     * with the microphone on, item 0 reads "关闭麦克风" (turn it off).
     */
    private List<String> initMediaDialogItem(MediaService mediaService) {
        List<String> optionArr = new ArrayList<>();
        if (mediaService.isAudioEnabled()) {
            optionArr.add("关闭麦克风");
        } else {
            optionArr.add("打开麦克风");
        }

        if (mediaService.isSpeakerEnabled()) {
            optionArr.add("关闭扬声器");
        } else {
            optionArr.add("打开扬声器");
        }

        // Voice-only conferences get just two items, so position 2 can't be chosen.
        if (mIsVideoConference) {
            if (mediaService.isLocalVideoClosed()) {
                optionArr.add("打开摄像头");
            } else {
                optionArr.add("关闭摄像头 ");
            }
        }

        return optionArr;
    }

    /**
     * The presenter gets the control tab and everyone else the hands-up tab; the two are never
     * shown together.
     */
    private void toggleConferenceTabBtn(boolean isPresenter) {
        if (isPresenter) {
            mConferenceTabBtn.setVisibility(View.VISIBLE);
            mHandsUpTabBtn.setVisibility(View.GONE);
        } else {
            mConferenceTabBtn.setVisibility(View.GONE);
            mHandsUpTabBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both containers are emptied first, so repeated calls from onSuccessGetConference and
     * onCallConnected replace the views instead of stacking them.
     */
    public void addConferenceVideoView(boolean isVideoConference) {
        mConferenceVideoLayout.removeAllViews();
        mMySelfVideoLayout.removeAllViews();

        if (isVideoConference) {
            setRemoteVideoView();
        } else {
            setRemoteVoiceView();
        }
    }

    /**
     * The remote stream fills the main area and the local preview fills the self area with
     * MATCH_PARENT; a null view from the call service leaves its container empty.
     */
    private void setRemoteVideoView() {
        View remoteVideoView = CubeEngine.getInstance().getCallService().getRemoteView();
        View localVideoView = CubeEngine.getInstance().getCallService().getLocalView();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (remoteVideoView != null) {
            remoteVideoView.setLayoutParams(layoutParams);
            mConferenceVideoLayout.addView(remoteVideoView);
        }

        if (localVideoView != null) {
            mMySelfVideoLayout.setVisibility(View.VISIBLE);
            localVideoView.setLayoutParams(layoutParams);
            mMySelfVideoLayout.addView(localVideoView);
        }
    }

    /**
     * Voice conferences show the conference face image in place of video and hide the
     * self-preview; with mConference still null nothing is added.
     */
    private void setRemoteVoiceView() {
        if (mConference != null) {
            ImageView voiceImageView = new ImageView(this);
            ImageLoader.loadImage(mConference.getFace(), this, voiceImageView, R.drawable.default_head);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            voiceImageView.setLayoutParams(layoutParams);
            mConferenceVideoLayout.addView(voiceImageView);

            mMySelfVideoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to one engine control event about one member: a presenter change switches the tab set
     * when it concerns the local user, a speaker change swaps the voice-mode image and the
     * hands-up button, and a kick of the local user shows a toast. It is called from
     * onConferenceUpdated only after mConference and mEngineConference are both set, which the
     * speaker branch relies on when it reads them.
     */
    private void handleConferenceAction(Conference conference, ControlAction action, String entityId) {
        Conference.Status memberStatus = conference.getMemberStatus(entityId);
        if (memberStatus != null) {
            if (action == ControlAction.JOIN) {
                if (memberStatus.joined) {
                }
            }
            if (action == ControlAction.PRESENTER) {
                // Only events about the local user, matched by cube id, change the tabs.
                if (entityId.equals(AppSettings.getUserInfo().cube)) {
                    if (memberStatus.isPresenter) {
                        Toast.makeText(this, "您成为主持人", Toast.LENGTH_SHORT).show();
                        toggleConferenceTabBtn(true);
                    } else {
                        toggleConferenceTabBtn(false);
                    }
                }
            }
        }

        if (action == ControlAction.SPEAKER && memberStatus != null) {
            if (memberStatus.isSpeaker) {
                // Child 0 is an ImageView only in voice mode (setRemoteVoiceView); in video mode
                // the image swap is skipped.
                View conferenceView = mConferenceVideoLayout.getChildAt(0);
                if (conferenceView != null && conferenceView instanceof ImageView) {
                    ImageView memberImageView = (ImageView) conferenceView;
                    List<UserEntity> members = getJoinedMemberList(mConference.members, mEngineConference);
                    // The new speaker's large face replaces the conference image; a speaker not
                    // found among the joined members leaves the image as it was.
                    for (UserEntity member : members) {
                        if (member.cube.equals(entityId)) {
                            ImageLoader.loadImage(member.largeFace, this, memberImageView, R.drawable.default_head, false);
                        }
                    }
                }

                if (entityId.equals(AppSettings.getUserInfo().cube)) {
                    Toast.makeText(getApplicationContext(), "您成为主讲人", Toast.LENGTH_SHORT).show();

                    // The hands-up button is disabled while the local user is speaker and enabled
                    // again when the role is lost.
                    handsUpTabBtn(true);
                }
            } else {
                View conferenceView = mConferenceVideoLayout.getChildAt(0);
                if (conferenceView != null && conferenceView instanceof ImageView) {
                    ImageView memberImageView = (ImageView) conferenceView;
                    // Losing the speaker role puts the conference face back in voice mode.
                    ImageLoader.loadImage(mConference.face, this, memberImageView, R.drawable.default_head, false);
                }

                if (entityId.equals(AppSettings.getUserInfo().cube)) {
                    handsUpTabBtn(false);

                    Toast.makeText(getApplicationContext(), "您不再是主讲人", Toast.LENGTH_SHORT).show();
                }
            }
        }

        if (action == ControlAction.QUIT) {

        }

        if (action == ControlAction.KICK) {
            if (entityId.equals(AppSettings.getUserInfo().cube)) {
                Toast.makeText(getApplicationContext(), "您被踢出会议", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the server members whose cube id the engine reports as joined, in server order; null
     * or empty input gives an empty list, and engineConference must be non-null whenever members
     * is non-empty.
     */
    private List<UserEntity> getJoinedMemberList(List<UserEntity> members, Conference engineConference) {
        List<UserEntity> users = new ArrayList<>();
        if (members != null && members.size() > 0) {
            for (UserEntity userEntity : members) {
                Conference.Status memberStatus = engineConference.getMemberStatus(userEntity.cube);
                if (memberStatus != null && memberStatus.joined) {
                    users.add(userEntity);
                }
            }
        }
        return users;
    }

    private void handsUpTabBtn(boolean isSpeaker) {
        mHandsUpTabBtn.setEnabled(!isSpeaker);
    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public void onSuccessGetConference(ConferenceEntity conference) {
        if (conference != null) {
            mConference = conference;
            mTitleNameTv.setText(mConference.subject);
            // Rebuilds the views now that mConference is known, so voice mode can show the face
            // image; the video flag comes from ConferenceFloatManager rather than
            // mIsVideoConference.
            addConferenceVideoView(ConferenceFloatManager.getInstance().isVideoEnabled());

            // Sets the first tab state from the server record's presenter; later PRESENTER events
            // from the engine override it.
            if (mConference.presenter.id == AppSettings.getUserInfo().id) {
                toggleConferenceTabBtn(true);
            } else {
                toggleConferenceTabBtn(false);
            }

            // Fills the member list here only when conState is 1001, the engine session is a
            // conference and the engine conference has already arrived; otherwise
            // onConferenceUpdated fills it later.
            if (mConference.conState == 1001 && CubeEngine.getInstance().getSession().isConference() && mEngineConference != null) {
                List<UserEntity> speakMemberList = getJoinedMemberList(mConference.members, mEngineConference);
                mConferenceMemberAdapter.refresh(speakMemberList);
            }
        }
    }

    @Override
    public void onSuccessOverConference() {
        // Ends the local call once the server confirms the conference is over.
        CubeEngine.getInstance().getCallService().terminateCall();
        finish();
    }

    @Override
    public void onConferenceUpdated(Conference conference, ControlAction action, String entityId) {
        super.onConferenceUpdated(conference, action, entityId);
        Logger.log("onConferenceUpdated action：" + action + "，memberId：" + entityId);
        // Stored before the null check, so the control and whiteboard tabs get the newest engine
        // state even while mConference is still loading.
        mEngineConference = conference;

        if (mConference != null && mEngineConference != null) {
            List<UserEntity> members = getJoinedMemberList(mConference.members, mEngineConference);
            mConferenceMemberAdapter.refresh(members);

            handleConferenceAction(conference, action, entityId);

            // Screens listening on these RxBus tags receive the updated engine conference.
            RxBus.getInstance().post("event_refresh_conference_control", mEngineConference);
            RxBus.getInstance().post("event_refresh_conference_whiteboard", mEngineConference);
        }
    }

    @Override
    public void onConferenceFailed(CubeError cubeError) {

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch the screen; the call id travels
     * inside a "data" bundle that getArguments reads back.
     */
    public static void start(Context context, String callId) {
        Intent intent = new Intent(context, ConferenceVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putSerializable("call_id", callId);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    private void reset() {
        // Clears the float manager's saved conference and state, so a later onResume can't restore
        // a call that has already ended.
        ConferenceFloatManager.setSavedConference(null);
        mEngineConference = null;// onPause after finish() saves it again otherwise
        ConferenceFloatManager.getInstance().clear();
    }

    @Override
    public void onCallConnected(Session session) {
        super.onCallConnected(session);
        // Marks the call as live, so back navigation keeps it running instead of ending it.
        isInConference = true;
        mIsVideoConference = session.getVideoEnabled();
        addConferenceVideoView(mIsVideoConference);

        // Both the end reminder and the floating window need the server record, so they run only
        // if onSuccessGetConference has already delivered it.
        if (mConference != null) {
            ConferenceManager.getInstance().remindBeforeEnd(ConferenceVideoActivity.this, mConference);
            ConferenceFloatManager.getInstance().init(ConferenceVideoActivity.this, mCallId, mIsVideoConference, mConference.subject);
        }
    }

    @Override
    public void onCallEnded(Session session, CallAction action) {
        super.onCallEnded(session, action);
        // finish() comes before reset(); nulling mEngineConference in reset keeps the onPause that
        // follows from saving the ended conference.
        finish();
        reset();
        Logger.log("ConferenceVideo", "onCallEnded");
    }

    @Override
    public void onCallFailed(Session session, CubeErrorCode rc) {
        super.onCallFailed(session, rc);
        finish();
        reset();
        Logger.log("ConferenceVideo", "onCallFailed");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        // Landscape hides the tab bar and docks the member list as a horizontal strip at the
        // bottom right, half the screen wide and 110dp tall; e.g. a 1920px-wide screen gives a
        // 960px strip. The FrameLayout params assume the list's parent is a FrameLayout.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTabRootLayout.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mConferenceMemberRv.setLayoutManager(linearLayoutManager);

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(DisplayUtil.getScreenWidth(this) / 2, DensityUtil.dp2px(this, 110.0F));
            frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            mConferenceMemberRv.setLayoutParams(frameLayoutParams);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait brings back the tab bar, the vertical list and the params captured in
            // initView.
            mTabRootLayout.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mConferenceMemberRv.setLayoutManager(linearLayoutManager);
            mConferenceMemberRv.setLayoutParams(mMemberRvPortraitParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConferenceFloatManager.getInstance().resume();
        // Restores what onPause saved; a non-null value means a conference was already running, so
        // the screen counts itself as in-conference and reads the video flag from the engine
        // session again.
        mEngineConference = ConferenceFloatManager.getSavedConference();
        // 恢复保存的会议
        if (mEngineConference != null) {
            isInConference = true;
            mIsVideoConference = CubeEngine.getInstance().getSession().getVideoEnabled();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The saved conference sits in a static slot, so the next onResume, even of a new instance
        // of this screen, can pick the conference back up.
        ConferenceFloatManager.getInstance().pause();
        // 保存会议
        ConferenceFloatManager.setSavedConference(mEngineConference);
    }
}
