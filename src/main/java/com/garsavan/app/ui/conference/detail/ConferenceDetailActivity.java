/*
 * Shows the details of one conference, fetched by id, and lets the user join it, copy its number,
 * cancel it or open its files. The presenter fetches the data; onSuccessGetConferenceDetail stores
 * it in mConference and showConferenceData fills the header, member grid, start time, duration and
 * attachment list from it. setBottomViewStatus then picks the single bottom action from the
 * conference state, and showGuideWidget may overlay a one-time guide on the join button. The
 * static mConferenceFlag (1 for a normal conference, 2 for one-click join) is read from the launch
 * intent and changes the member-click handling, password prompting, back-button visibility and
 * engine unregistering on destroy. Edits through pickers and sub-screens only happen while
 * mEditFlag is true.
 */
package com.garsavan.app.ui.conference.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.util.ClipboardUtil;
import com.ralverel.tools.widget.GridViewForScrollView;
import com.ralverel.tools.widget.ListViewForScrollView;
import com.ralverel.tools.widget.guide.GuideWidget;
import com.garsavan.app.App;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseCallActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ResponseState;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ConferenceDetailViewModel;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.ui.conference.activities.ConferencePasswordActivity;
import com.garsavan.app.ui.conference.activities.ConferenceSubjectActivity;
import com.garsavan.app.ui.conference.adapter.ConferenceFileAdapter;
import com.garsavan.app.ui.conference.adapter.ConferenceMemberAdapter;
import com.garsavan.app.ui.conference.conferencefile.ConferenceFileActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.widget.ClearEditText;
import com.garsavan.app.widget.CustomLoadingDialog;

import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen class; the presenter and model types are bound through BaseCallActivity, and view
 * callbacks from the presenter arrive through the ConferenceDetailContract.View methods below.
 */
public class ConferenceDetailActivity extends BaseCallActivity<ConferenceDetailPresenter, ConferenceDetailModel>
        implements ConferenceDetailContract.View {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the subject
     * and password codes are the only ones launched from this class.
     */
    public static final int REQ_CODE_SUBJECT = 1001;
    public static final int REQ_CODE_ADD_MEMBERS = 1002;
    public static final int REQ_CODE_PWD = 1003;
    /**
     * Handled in onActivityResult, where the returned "selectedbean" extra replaces the member
     * model.
     */
    private static final int REQ_CODE_DEL_MEMBERS = 1004;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv, mTitleOperateBtn;

    private LinearLayout mConferenceSubjectLayout;
    private TextView mConferenceSubjectTv;
    private RelativeLayout mConferenceNumberLayout;
    private TextView mConferenceNumberTv;
    private RelativeLayout mConferencePasswordLayout;
    private TextView mConferencePasswordTv;
    private RelativeLayout mConferencePresenterLayout;
    private TextView mConferencePresenterTv;
    private TextView mConferenceMemberTv;
    private GridViewForScrollView mConferenceMemberGv;
    private RelativeLayout mStartDateLayout;
    private TextView mStartDateTv;
    private RelativeLayout mStartTimeLayout;
    private TextView mStartTimeTv;
    private RelativeLayout mConferenceHowLongLayout;
    private TextView mConferenceHowLongTv;
    private RelativeLayout mConferenceFileLayout;
    private ListViewForScrollView mConferenceFileLv;
    private View mConferenceJoinlayout;
    private TextView mConferenceCancelTv;
    private TextView mConferenceStatusTv;

    /**
     * Backing list of mFileAdapter; it is cleared and refilled in place so the adapter keeps the
     * same list instance.
     */
    private List<ConferenceAttachment> mFileList = new ArrayList<>();

    private CustomLoadingDialog mLoadingDialog;
    private GuideWidget mGuideWidget;

    private ConferenceMemberAdapter mMembersAdapter;
    private ConferenceFileAdapter mFileAdapter;
    /**
     * Shared with mMembersAdapter and rebuilt from each detail response; a result from a member
     * screen replaces this reference entirely.
     */
    private SelectedMemberModel mSelectedMemberModel = new SelectedMemberModel();

    private long mConferenceId;
    /**
     * Null until the first detail response arrives, so every reader except the cancel click checks
     * it first.
     */
    private ConferenceDetailViewModel mConference;
    /**
     * Gates the subject, password, date, time and duration clicks; while false those rows do
     * nothing when tapped.
     */
    private boolean mEditFlag = false;
    private int mTotalTime = 0;

    /**
     * Static, so the value stays on the class after this screen closes and is overwritten by the
     * next getArguments call.
     */
    public static int mConferenceFlag = 1;//默认-普通会议

    /**
     * Packs the id and flag into a nested Bundle stored under the "data" extra, which getArguments
     * expects.
     */
    public static void start(Context context, long id, int conferenceFlag) {
        Intent intent = new Intent(context, ConferenceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("conference_id", id);
        bundle.putInt("conference_flag", conferenceFlag);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    /**
     * Reads the nested "data" bundle written by start(); if the activity was launched without it,
     * bundle is null and the reads below throw.
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mConferenceId = bundle.getLong("conference_id");
        mConferenceFlag = bundle.getInt("conference_flag");
        Logger.log("会议标识-->" + (mConferenceFlag == 1 ? "普通会议" : "一键参会"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_detail;
    }

    /**
     * Every view registered here must already have been assigned by initView and initTitleView, or
     * setOnClickListener would be called on null.
     */
    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleOperateBtn.setOnClickListener(this);
        mConferenceSubjectLayout.setOnClickListener(this);
        mConferenceNumberLayout.setOnClickListener(this);
        mConferencePasswordLayout.setOnClickListener(this);
        mStartDateLayout.setOnClickListener(this);
        mStartTimeLayout.setOnClickListener(this);
        mConferenceHowLongLayout.setOnClickListener(this);
        mConferenceJoinlayout.setOnClickListener(this);
        mConferenceCancelTv.setOnClickListener(this);
        mConferenceStatusTv.setOnClickListener(this);
        mConferenceFileLayout.setOnClickListener(this);

        // Member taps are handled only for normal conferences; with flag 2 the grid has no item
        // listener.
        if (mConferenceFlag == 1) {//普通会议
            mConferenceMemberGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Positions at or past the member count are ignored, so only cells that map to
                    // an entry in the selected member list react.
                    if (position < mSelectedMemberModel.getCount()) {
                        //用户
                        Object model = mSelectedMemberModel.getSelectedMemberList().get(position);
                        // Only user entries open a detail screen; phone and email entries are
                        // matched but lead to no action.
                        if (model instanceof UserEntity) {
                            UserEntity user = (UserEntity) model;
                            FriendDetailActivity.start(ConferenceDetailActivity.this, user.id, null);
                        }
                        //电话
                        else if (model instanceof PhoneContacts) {
                            PhoneContacts contacts = (PhoneContacts) model;
                        }
                        //邮箱
                        else if (model instanceof EmailContacts) {
                            EmailContacts contacts = (EmailContacts) model;
                        }

                    }
                }
            });
        }

        // A long press offers the audio or video choice, while a plain tap (handled in onClick)
        // always joins with false.
        mConferenceJoinlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press so the normal click does not also fire.
                showConferenceJoinSelect();
                return true;
            }
        });
    }

    @Override
    protected void initView() {
        // Runs first so mConferenceFlag and mConferenceId are set before any code that reads them.
        getArguments();
        
        initTitleView();

        initLoadingDialog();

        mConferenceSubjectLayout = (LinearLayout) findViewById(R.id.conference_name_layout);
        mConferenceSubjectTv = (TextView) findViewById(R.id.conference_name_tv);
        mConferenceNumberLayout = (RelativeLayout) findViewById(R.id.conference_number_layout);
        mConferenceNumberTv = (TextView) findViewById(R.id.conference_number_tv);
        mConferencePasswordLayout = (RelativeLayout) findViewById(R.id.conference_password_layout);
        mConferencePasswordTv = (TextView) findViewById(R.id.conference_password_tv);
        mConferencePresenterLayout = (RelativeLayout) findViewById(R.id.conference_presenter_layout);
        mConferencePresenterTv = (TextView) findViewById(R.id.conference_presenter_tv);
        mConferenceMemberTv = (TextView) findViewById(R.id.conference_member_tv);
        mConferenceMemberGv = (GridViewForScrollView) findViewById(R.id.conference_member_gv);
        mStartDateLayout = (RelativeLayout) findViewById(R.id.start_date_layout);
        mStartDateTv = (TextView) findViewById(R.id.start_date_tv);
        mStartTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        mConferenceHowLongLayout = (RelativeLayout) findViewById(R.id.conference_how_long_layout);
        mConferenceHowLongTv = (TextView) findViewById(R.id.conference_how_long_tv);
        mConferenceFileLayout = (RelativeLayout) findViewById(R.id.conference_file_layout);
        mConferenceFileLv = (ListViewForScrollView) findViewById(R.id.conference_file_lv);
        mConferenceJoinlayout = findViewById(R.id.join_conference_layout);
        mConferenceCancelTv = (TextView) findViewById(R.id.cancel_conference_tv);
        mConferenceStatusTv = (TextView) findViewById(R.id.conference_status_tv);

        // All bottom actions start hidden; setBottomViewStatus reveals at most one once data has
        // loaded.
        hideBottomView();
    }

    private void initLoadingDialog() {
        mLoadingDialog = new CustomLoadingDialog(this);
        // Taps outside the dialog do not close it, so it stays until hideLoading or onDestroy
        // dismisses it.
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleOperateBtn = (TextView) findViewById(R.id.title_more_btn);

        mTitleNameTv.setText(getString(R.string.conference_detail));
        mTitleOperateBtn.setVisibility(View.GONE);
        mTitleOperateBtn.setText(getString(R.string.edit));

    }

    /**
     * The back button is hidden only for a one-click join while the engine session reports an
     * active conference; every other case shows it.
     */
    private void isShowBack() {
        Logger.log("isShowBack-->");
        Logger.log("是否是一键参会-->" + (mConferenceFlag == 2 ? "true" : "false"));
        Logger.log("是否在会议中-->" + (CubeEngine.getInstance().getSession().isConference() ? "true" : "false"));
        if (mConferenceFlag == 2 && CubeEngine.getInstance().getSession().isConference()) {
            Logger.log("isShowBack-->GONE");
            mTitleBackBtn.setVisibility(View.GONE);
        } else {
            Logger.log("isShowBack-->VISIBLE");
            mTitleBackBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onResume and after a cancel, so the detail is refetched each time the screen
     * comes back. Both adapters are recreated here, which relies on mMembersAdapter existing
     * before the async response reaches showConferenceData.
     */
    private void loadData() {
        mPresenter.getConferenceDetail(mConferenceId);
        mMembersAdapter = new ConferenceMemberAdapter(this, mSelectedMemberModel);
        mConferenceMemberGv.setAdapter(mMembersAdapter);
        mFileAdapter = new ConferenceFileAdapter(this, mFileList, false);
        mConferenceFileLv.setAdapter(mFileAdapter);
    }

    @Override
    public void showLoading(String message) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setLoadingText(message);
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // dismiss() keeps the dialog instance so showLoading can show it again later.
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onError(String error) {
        // Uses the application context so the toast does not hold a reference to this activity.
        ToastUtil.showToast(getApplicationContext(), error);
    }

    @Override
    public void onSuccessGetConferenceDetail(ConferenceDetailViewModel conference) {
        Logger.log("conf_detail", "会议详情获取数据成功 conference = " + conference);
        mConference = conference;
        // A null response is only logged; the screen keeps whatever it showed before.
        if (mConference != null) {
            // Clears the unread count keyed by the conference's cube value before the data is
            // displayed.
            MessageRecentRepository.getInstance().clearUnreadMessageNum(mConference.cube);//清空会议消息提醒
            showConferenceData(mConference);
        }
    }

    /**
     * Also called at the start of setBottomViewStatus so a stale action from an earlier state
     * never stays visible.
     */
    private void hideBottomView() {
        mConferenceJoinlayout.setVisibility(View.GONE);
        mConferenceCancelTv.setVisibility(View.GONE);
        mConferenceStatusTv.setVisibility(View.GONE);
    }

    /**
     * Maps conState to one bottom view: 1000 pending, 1001 in progress, 1002 cancelled and 1010
     * ended, as the inline labels say; any other value leaves all three hidden.
     */
    private void setBottomViewStatus() {
        hideBottomView();
        if (mConference == null) {
            return;
        }
        long startTime = mConference.startTimestamp;
        long endTime = startTime + mConference.howLong * 60 * 1000;
        long curTime = System.currentTimeMillis();
        int conferenceState = mConference.conState;
        Logger.log("会议状态：" + conferenceState);
        if (conferenceState == 1000) {//待召开
            // For a pending conference only normal conferences get a bottom view; with flag 2
            // nothing is shown.
            if (mConferenceFlag == 1) {//普通会议
                //取消会议按钮：自己是主持人且开始时间前10分钟，显示取消会议
                if (startTime - curTime > 10 * 60 * 1000 && mConference.getPresenter().id == AppSettings.getUserInfo().id) {
                    mConferenceCancelTv.setVisibility(View.VISIBLE);
                } else {
                    //会议没开始
                    mConferenceStatusTv.setText(getString(R.string.conference_no_start));
                    mConferenceStatusTv.setEnabled(false);
                    mConferenceStatusTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (conferenceState == 1001) {//进行中
            // In progress: the join button shows only while the engine has no active conference
            // session, otherwise a disabled "in conference" label replaces it.
            if (!CubeEngine.getInstance().getSession().isConference()) {//不在会议中
                //一键参会按钮：显示一键参会按钮
                mConferenceJoinlayout.setVisibility(View.VISIBLE);
            } else {//在会议中
                //正在会议按钮：置灰
                mConferenceStatusTv.setText(getString(R.string.conference_going));
                mConferenceStatusTv.setEnabled(false);
                mConferenceStatusTv.setVisibility(View.VISIBLE);
            }

        } else if (conferenceState == 1002) {//已取消
            //该会议已取消按钮：置灰
            mConferenceStatusTv.setText(getString(R.string.conference_canceled));
            mConferenceStatusTv.setEnabled(false);
            mConferenceStatusTv.setVisibility(View.VISIBLE);
        } else if (conferenceState == 1010) {//已结束
            //查看会议纪要按钮
            mConferenceStatusTv.setText(getString(R.string.look_conference_minutes));
            // Only the ended state leaves the status label enabled, so it is the one state where
            // tapping it reaches the conference_status_tv click case.
            mConferenceStatusTv.setEnabled(true);
            mConferenceStatusTv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSuccessCancelConference() {
        // Reloads the detail so the bottom view is recomputed from the new state returned by the
        // server.
        loadData();
        ToastUtil.showToast(getApplicationContext(), "会议已取消");
    }

    @Override
    public void onSuccessUpdateConference() {
        ToastUtil.showToast(getApplicationContext(), "会议已更新");
    }

    @Override
    public void onSuccessSendConferenceFeedback() {
        ToastUtil.showToast(getApplicationContext(), "反馈已发出");
    }

    /**
     * Fills every field from the view model. Member data is merged into mSelectedMemberModel, so
     * the count and grid reflect users, phone numbers and emails together.
     */
    private void showConferenceData(ConferenceDetailViewModel conference) {
        Logger.log("conf_detail", "会议详情展示数据 viewModel=" + conference);

        mConferenceSubjectTv.setText(conference.getSubject());
        mConferenceNumberTv.setText(conference.conNo);
        mConferencePresenterTv.setText(conference.presenter.name);
        // An empty or null password is shown as the placeholder "无" rather than a blank field.
        mConferencePasswordTv.setText(TextUtils.isEmpty(conference.getPassword()) ? "无" : conference.getPassword());

        // Duration is in minutes: 45 shows as 45分钟, 90 gives hour 1 and minute 30, so 1小时30分钟, and
        // 120 shows as 2小时0分钟.
        int howLong = conference.getHowLong();
        if (howLong < 60) {
            mConferenceHowLongTv.setText(howLong + "分钟");
        } else {
            int hour = howLong / 60;
            int minute = howLong % 60;
            mConferenceHowLongTv.setText(hour + "小时" + minute + "分钟");
        }


        List<UserEntity> userList = conference.getMembers();
        // The user map is replaced only when a list is present; a null list keeps the users from
        // the previous load.
        if (userList != null) {
            mSelectedMemberModel.getSelectedUserMap().clear();
            for (UserEntity user : userList) {
                mSelectedMemberModel.getSelectedUserMap().put(user.id, user);
            }
        }

        List<String> phoneList = conference.getMobileMembers();
        if (phoneList != null && phoneList.size() > 0) {
            // The phone map is cleared only when the new list is non-empty, so an empty list
            // leaves earlier phone entries in place.
            mSelectedMemberModel.getSelectedPhoneContactsMap().clear();
            for (int i = 0; i < phoneList.size(); i++) {
                String phoneNum = phoneList.get(i);
                if (!TextUtils.isEmpty(phoneNum)) {
                    PhoneContacts phoneContact = new PhoneContacts();
                    // The key is the index in the server list, so an empty number is skipped and
                    // leaves a gap: for empty, a, b the keys used are 1 and 2.
                    phoneContact.contactsId = i;
                    phoneContact.phoneNum = phoneNum;
                    phoneContact.contactsName = phoneNum;
                    mSelectedMemberModel.addSelectedPhoneContacts(phoneContact.contactsId, phoneContact);
                }
            }
        }

        List<String> mailList = conference.getMailMembers();
        if (mailList != null && mailList.size() > 0) {
            // Same rule as the phone list: clearing happens only when at least one email arrives.
            mSelectedMemberModel.getSelectedEmailContactsList().clear();
            for (String email : mailList) {
                if (!TextUtils.isEmpty(email)) {
                    EmailContacts emailContacts = new EmailContacts();
                    emailContacts.email = email;
                    mSelectedMemberModel.addSelectedEmailContacts(emailContacts);
                }
            }
        }
        // The count covers users, phone contacts and emails as SelectedMemberModel totals them.
        mConferenceMemberTv.setText(mSelectedMemberModel.getCount() + "人");
        mMembersAdapter.refresh(mSelectedMemberModel);

        //startTime
        String[] datetime = conference.getStartTime().split(" ");
        mStartDateTv.setText(datetime[0]);
        mStartTimeTv.setText(datetime[1]);
        //importFiles
        if (conference.getAttachments() != null) {
            mFileList.clear();
            mFileList.addAll(conference.getAttachments());
            mFileAdapter.notifyDataSetChanged();
        }
        // Runs after the members and files are filled so the bottom view and guide see the newly
        // loaded mConference.
        setBottomViewStatus();
        showGuideWidget();
    }

    /**
     * Joins through the presenter using the conference cube value as the room id. The videoMute
     * flag is passed through unchanged from the caller.
     */
    private void join(boolean videoMute) {
        if (mConference != null) {
            String confPwd = mConference.getPassword();
            final String roomID = mConference.getCube();
            // No prompt is shown when the conference has no password or the screen was opened as a
            // one-click join; otherwise the password typed in a dialog must match before joining.
            if (TextUtils.isEmpty(confPwd) || mConferenceFlag == 2) {//一键参会
                mPresenter.joinConference(roomID, videoMute);
            } else {//普通会议
                ClearEditText editText = new ClearEditText(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(editText);
                builder.setTitle("会议密码");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        String pwd = editText.getText().toString().trim();
                        // The check compares the trimmed input with the password held in the view
                        // model; a mismatch only shows the password error message and does not
                        // join.
                        if (pwd.equals(confPwd)) {
                            mPresenter.joinConference(roomID, videoMute);
                        } else {
                            ToastUtil.showToast(mContext, ResponseState.CONFERENCE_PASSWORD_ERROR.msg);
                        }
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onCallConnected(Session session) {
        // The base class handles the call first; this screen only closes the loading dialog.
        super.onCallConnected(session);
        Logger.log("进入会议成功");
        hideLoading();
    }

    @Override
    public void onCallFailed(Session session, CubeErrorCode code) {
        super.onCallFailed(session, code);
        hideLoading();
        // A kick from the conference gets its own message; every other error code gets the generic
        // failure toast.
        if (CubeErrorCode.ConferenceKick == code) {//踢出会议
            ToastUtil.showToast(mContext, "您已被踢出会议！");
        } else {
            ToastUtil.showToast(mContext, "进入会议失败，请稍后再试！");
        }
    }

    /**
     * The positive button calls join(true) and the negative one join(false); a cancelable dialog
     * dismissed without a choice does not join.
     */
    private void showConferenceJoinSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.conference_join_mode_select));
        builder.setPositiveButton(getString(R.string.conference_join_mode_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                join(true);
            }
        });
        builder.setNegativeButton(getString(R.string.conference_join_mode_voice), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                join(false);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onClick(View view) {
        // Lets the base class react first, then handles the ids of this screen.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.conference_name_layout:
                if (mEditFlag) {
                    Intent intent = new Intent(this, ConferenceSubjectActivity.class);
                    // Passes the current subject text, or an empty string when none is shown, so
                    // the editor starts from what is displayed.
                    intent.putExtra("subject", TextUtils.isEmpty(mConferenceSubjectTv.getText()) ? "" : String.valueOf(mConferenceSubjectTv.getText()));
                    startActivityForResult(intent, REQ_CODE_SUBJECT);
                }
                break;
            case R.id.conference_number_layout:
                // Copies the number as displayed, then confirms with a toast.
                ClipboardUtil.copyToClipboard(this, String.valueOf(mConferenceNumberTv.getText()));
                ToastUtil.showToast(this, getString(R.string.success_flag_copy));
                break;
            case R.id.conference_password_layout:
                if (mEditFlag) {
                    Intent intent = new Intent(this, ConferencePasswordActivity.class);
                    // Passes the text as shown, which for no password is the placeholder set in
                    // showConferenceData rather than an empty string.
                    intent.putExtra("password", TextUtils.isEmpty(mConferencePasswordTv.getText()) ? "" : String.valueOf(mConferencePasswordTv.getText()));
                    startActivityForResult(intent, REQ_CODE_PWD);
                }
                break;
            case R.id.start_date_layout:
                if (mEditFlag) {
                    showStartDatePickerView();
                }
                break;
            case R.id.start_time_layout:
                if (mEditFlag) {
                    showStartTimePickerView();
                }
                break;
            case R.id.conference_how_long_layout:
                if (mEditFlag) {
                    showDurationPickerView();
                }
                break;
            case R.id.conference_file_layout:
                // Opens the file screen for the id taken from the launch intent, so it works
                // before the detail has loaded.
                ConferenceFileActivity.start(this, mConferenceId);
                break;
            case R.id.join_conference_layout:
                join(false);
                break;
            case R.id.cancel_conference_tv:
                // Reads the id from mConference; the button is only made visible by
                // setBottomViewStatus after mConference is set.
                mPresenter.cancelConference(mConference.conferenceId);
                break;
            case R.id.conference_status_tv:
                if (mConference != null && mConference.conState == 1010) {
                }
                break;
            default:
        }
    }

    /**
     * Date picker with no cycling; the chosen day is written to the start date label as
     * yyyy/MM/dd, and nothing else is updated.
     */
    private void showStartDatePickerView() {
        TimePickerView timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        timePickerView.setTitle(getString(R.string.start_time));
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mStartDateTv.setText(DateUtils.formatDate(date, "yyyy/MM/dd"));
            }
        });
        timePickerView.show();
    }

    private void showStartTimePickerView() {
        // Hour and minute picker whose choice is written to the start time label as HH:mm.
        TimePickerView timePickerView = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        Calendar calendar = Calendar.getInstance();
        // The year range runs from the current year to 2100, though this picker type only shows
        // hours and minutes.
        timePickerView.setRange(calendar.get(Calendar.YEAR), 2100);
        timePickerView.setCyclic(true);
        timePickerView.setCancelable(true);
        timePickerView.setTitle(getString(R.string.start_time));
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String time = DateUtils.formatDate(date, "HH:mm");
                mStartTimeTv.setText(time);

            }
        });
        timePickerView.show();
    }


    /**
     * Builds six choices: i = -1 gives 30分钟, i = 0 gives (0*2)+1 = 1小时, and i = 1 to 4 give 2, 4,
     * 6 and 8 小时.
     */
    private void showDurationPickerView() {
        final ArrayList<String> options = new ArrayList<>();
        for (int i = -1; i <= 4; i++) {
            if (i == -1) {
                options.add("30分钟");
            } else if (i == 0) {
                options.add(((i * 2) + 1) + "小时");
            } else {
                options.add((i * 2) + "小时");
            }
        }
        OptionsPickerView optionsPickerView = new OptionsPickerView(this);
        optionsPickerView.setPicker(options);
        optionsPickerView.setCyclic(false);
        optionsPickerView.setCancelable(true);
        // The first choice, 30 minutes, is preselected.
        optionsPickerView.setSelectOptions(0);
        optionsPickerView.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String time = options.get(options1);
                mConferenceHowLongTv.setText(time);
                // Index 0 is the only minute-based choice, so it maps straight to 30. The others
                // take the first character as the hour count: index 3 is 4小时, giving 4 * 60 = 240
                // minutes.
                if (options1 == 0) {
                    mTotalTime = 30;
                } else {
                    Integer value = Integer.valueOf(time.substring(0, 1));
                    mTotalTime = value * 60;
                }

            }
        });
        optionsPickerView.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are not checked; any returned Intent is applied, and a null Intent leaves
        // the screen unchanged.
        switch (requestCode) {
            case REQ_CODE_SUBJECT:
                if (data != null) {
                    String subject = data.getStringExtra("subject");
                    mConferenceSubjectTv.setText(subject);

                }
                break;
            case REQ_CODE_DEL_MEMBERS:
                if (data != null) {
                    // The returned model replaces the local one, and the current user is put back
                    // into the user map so the member list always includes them.
                    mSelectedMemberModel = (SelectedMemberModel) data.getSerializableExtra("selectedbean");
                    mSelectedMemberModel.getSelectedUserMap().put(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
                    mMembersAdapter.refresh(mSelectedMemberModel);
                }
                break;
            case REQ_CODE_ADD_MEMBERS:
                if (data != null) {
                    // Same handling as the delete result but read from the "user_map" extra.
                    mSelectedMemberModel = (SelectedMemberModel) data.getSerializableExtra("user_map");
                    mSelectedMemberModel.getSelectedUserMap().put(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
                    mMembersAdapter.refresh(mSelectedMemberModel);
                }
                break;
            case REQ_CODE_PWD:
                if (data != null) {
                    String password = data.getStringExtra("password");
                    mConferencePasswordTv.setText(password);

                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens, such as files or
        // cancellation, show up on return.
        loadData();

        // Rechecked on each resume because the engine session may have entered or left a
        // conference while this screen was paused.
        isShowBack();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away so the dialog window is not left attached to a
        // destroyed activity.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();

        Logger.log("销毁ConferenceDetailActivity时，是否在会议中-->" + CubeEngine.getInstance().getSession().isConference());
        // For a one-click join, the user is unregistered from the engine when this screen closes
        // outside a conference; normal conferences keep the registration.
        if (mConferenceFlag == 2 && !CubeEngine.getInstance().getSession().isConference()) {
            Logger.log("注销引擎成功：" + App.unregisterUser());
        }
    }


    /**
     * Shows the one-time guide over the join button when the stored flag is still true and the
     * join layout is visible; otherwise any guide already on screen is dismissed.
     */
    private void showGuideWidget() {
        Logger.log("conf_detail", "会议详情展示引导界面");

        if (AppSettings.getBoolean("is_show_conference_detail_guide", true)
                && mConferenceJoinlayout != null
                && mConferenceJoinlayout.getVisibility() == View.VISIBLE) {
            ViewTreeObserver observer = mConferenceJoinlayout.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Waits for a pre-draw pass so the highlighted view has been laid out. The
                    // listener removes itself on its first pass, and returning false cancels
                    // that frame.
                    if (mGuideWidget == null) {
                        mGuideWidget = GuideWidget.create(ConferenceDetailActivity.this);
                        mGuideWidget.setLayout(R.layout.conference_detail_guide_layout)
                                .setBackground(getResources().getColor(R.color.primary), Color.argb(100, 0, 0, 0))
                                .setHighlight(R.id.join_conference_tv)
                                .build()
                                .setClickListener(R.id.guide_bt, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //数据持久化
                                        AppSettings.putBoolean("is_show_conference_detail_guide", false);
                                        mGuideWidget.dismiss();
                                    }
                                })
                                .show();
                    }
                    mConferenceJoinlayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        } else {
            if (mGuideWidget != null) {
                mGuideWidget.dismiss();
            }
        }
    }
}
