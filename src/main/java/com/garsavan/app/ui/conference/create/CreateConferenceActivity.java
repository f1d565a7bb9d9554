/*
 * Collects a new conference's subject, password, members, start date and time, duration and
 * attachments, then submits them through the presenter. Tapping confirm runs checkInfo, which
 * validates the form and asks the presenter for conferences near the chosen start.
 * onSuccessCheckTimeIsConflict then either asks the user in a dialog or goes straight to
 * createConference. createConference uploads local files, gathers every attachment serial and
 * sends the request; onSuccessCreateConference opens the detail screen. The start time is kept
 * only in the two text views and parsed back when needed, and mSelectedMemberModel is swapped
 * whenever the member pickers return.
 */
package com.garsavan.app.ui.conference.create;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.GridViewForScrollView;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.ConferenceDuration;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.CreateConferenceViewModel;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.common.DeleteMemberActivity;
import com.garsavan.app.ui.common.adapter.MemberAdapter;
import com.garsavan.app.ui.conference.activities.ConferencePasswordActivity;
import com.garsavan.app.ui.conference.activities.ConferenceSubjectActivity;
import com.garsavan.app.ui.conference.adapter.ConferenceFileAdapter;
import com.garsavan.app.ui.conference.detail.ConferenceDetailActivity;
import com.garsavan.app.ui.fileupload.FileUploadActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Screen for arranging a conference; the presenter answers through the
 * CreateConferenceContract.View callbacks below.
 */
public class CreateConferenceActivity extends BaseActivity<CreateConferencePresenter, CreateConferenceModel> implements CreateConferenceContract.View {

    /**
     * Joining DATE_FORMAT and TIME_FORMAT with one space gives exactly this pattern, which is how
     * the two text views are parsed together.
     */
    private static final String DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm";
    private static final String DATE_FORMAT = "yyyy/MM/dd";
    private static final String TIME_FORMAT = "HH:mm";

    /**
     * Request codes sent to startActivityForResult or the member pickers and told apart in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SUBJECT = 1001;
    private static final int REQUEST_CODE_PASSWORD = 1002;
    private static final int REQUEST_CODE_ADD_MEMBERS = 1003;
    private static final int REQUEST_CODE_DEL_MEMBERS = 1004;

    private CustomLoadingDialog mLoadingDialog;

    //标题
    private ImageButton mTitleBackBtn;
    private TextView mTitleOperateBtn;
    private TextView mTitleNameTv;

    //会议主题
    private LinearLayout mConferenceSubjectLayout;
    private TextView mConferenceSubjectTv;

    //密码
    private LinearLayout mConferencePasswordLayout;
    private TextView mConferencePasswordTv;

    //会议成员
    private GridViewForScrollView mConferenceMemberGv;

    //会议开始日期
    private LinearLayout mStartDateLayout;
    private TextView mStartDateTv;

    //会议开始时间
    private LinearLayout mStartTimeLayout;
    private TextView mStartTimeTv;

    //会议持续时长
    private LinearLayout mConferenceHowLongLayout;
    private TextView mConferenceHowLongTv;

    //添加文件
    private TextView mConferenceFileLayout;
    //会议文件列表
    private ListView mConferenceFileLv;
    /**
     * Every attachment shown in the list, local and cloud alike; the adapter edits this same list,
     * so its contents decide what createConference keeps.
     */
    private List<ConferenceAttachment> mFileList = new ArrayList<>();

    private ConferenceFileAdapter mFileAdapter;

    /**
     * Local attachments that still need uploading before their serials are known.
     */
    private List<ConferenceAttachment> upload = new ArrayList<>();
    /**
     * Cloud attachments whose serials can be sent as they are.
     */
    private List<ConferenceAttachment> yun = new ArrayList<>();
    /**
     * Results of finished uploads; its size is compared with fileSize to know when every upload is
     * done.
     */
    private List<FileInfo> fileInfos = new ArrayList<>();


    private MemberAdapter mMemberAdapter;

    /**
     * Holds users, phone contacts and email contacts chosen as members; the current user is added
     * again after each picker result so they always stay selected.
     */
    private SelectedMemberModel mSelectedMemberModel = new SelectedMemberModel();
    private List<Long> mMemberIdList = new ArrayList<>();//成员ID列表
    private List<String> mMobileMemberList = new ArrayList<>();//手机号码成员列表
    private List<String> mEmailMemberList = new ArrayList<>();//邮箱成员列表

    /**
     * Form values read from the views by checkInfo and later sent by createConference, possibly
     * from an upload callback after the method has returned.
     */
    private String mSubject;
    private String mPassword;
    private String mStartDateTime;
    private long mStartDateTimestamp;
    /**
     * Duration in minutes; 30 matches the first picker option, which setSelectOptions(0)
     * preselects.
     */
    private int mHowLong = 30;
    private List<String> mAttachmentList = new ArrayList<>();

    private GroupEntity mGroup = null;
    /**
     * -1 means the conference is not tied to a group; it is sent as it is to the presenter.
     */
    private long mGroupId = -1;


    /**
     * Always packs a "data" bundle, so getArguments can read it; the group inside may be null when
     * the conference is not started from a group.
     */
    public static void start(Context context, @Nullable GroupEntity data) {
        Intent intent = new Intent(context, CreateConferenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("group", data);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_conference;
    }

    @Override
    protected void initView() {
        // Arguments are read first so that initData can already use mGroup.
        getArguments();
        initTitleView();
        initLoadingDialog();
        mConferenceSubjectLayout = (LinearLayout) findViewById(R.id.conference_subject_layout);
        mConferenceSubjectTv = (TextView) findViewById(R.id.conference_subject_tv);
        mConferencePasswordLayout = (LinearLayout) findViewById(R.id.conference_password_layout);
        mConferencePasswordTv = (TextView) findViewById(R.id.conference_password_tv);
        mConferenceMemberGv = (GridViewForScrollView) findViewById(R.id.conference_member_gv);
        mStartDateLayout = (LinearLayout) findViewById(R.id.start_date_layout);
        mStartDateTv = (TextView) findViewById(R.id.start_date_tv);
        mStartTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        mConferenceHowLongLayout = (LinearLayout) findViewById(R.id.conference_how_long_layout);
        mConferenceHowLongTv = (TextView) findViewById(R.id.conference_how_long_tv);
        mConferenceFileLayout = (TextView) findViewById(R.id.conference_file_layout);
        mConferenceFileLv = (ListView) findViewById(R.id.conference_file_lv);

    }

    /**
     * Uses the views bound in initView, so it must run after it.
     */
    @Override
    protected void initData() {
        if (mGroup != null) {
            mGroupId = mGroup.id;
            // Group members arrive asynchronously in onSuccessGetGroupMemberList, and the group
            // name becomes the default subject.
            mPresenter.getGroupMemberList(mGroupId);
            mConferenceSubjectTv.setText(mGroup.name);
        }

        //添加自己
        mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());

        //会议成员
        mMemberAdapter = new MemberAdapter(this, mSelectedMemberModel, true);
        // The adapter shows the members and, after them, an add tile and a delete tile that the
        // click listener below depends on.
        mConferenceMemberGv.setAdapter(mMemberAdapter);

        //本地、云文件列表
        mFileAdapter = new ConferenceFileAdapter(this, mFileList, true);
        mConferenceFileLv.setAdapter(mFileAdapter);

        //获取当前日期，作为开始日期的默认显示
        String[] split = DateUtils.formatDate(new Date(), DATE_TIME_FORMAT).split(" ");
        mStartDateTv.setText(split[0]);
        mStartTimeTv.setText(split[1]);

    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleOperateBtn.setOnClickListener(this);
        mConferenceSubjectLayout.setOnClickListener(this);
        mConferencePasswordLayout.setOnClickListener(this);
        mStartDateLayout.setOnClickListener(this);
        mStartTimeLayout.setOnClickListener(this);
        mConferenceHowLongLayout.setOnClickListener(this);
        mConferenceFileLayout.setOnClickListener(this);
        mConferenceSubjectLayout.setOnClickListener(this);
        // Positions map onto the adapter layout: with 3 members, positions 0 to 2 are members, 3
        // is the add tile and 4 the delete tile. Only UserEntity items open a detail screen; other
        // member types do nothing when tapped.
        mConferenceMemberGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < mMemberAdapter.getMemberListCount()) {
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof UserEntity) {
                        UserEntity userModel = (UserEntity) item;
                        FriendDetailActivity.start(CreateConferenceActivity.this, userModel.id, null);
                    }
                } else if (position == mMemberAdapter.getMemberListCount()) {
                    // The picker gets the current model and returns an edited one in
                    // onActivityResult under REQUEST_CODE_ADD_MEMBERS.
                    AddMemberActivity.start(CreateConferenceActivity.this, mSelectedMemberModel, CreateConferenceActivity.class.getSimpleName(), REQUEST_CODE_ADD_MEMBERS);
                } else if (position == mMemberAdapter.getMemberListCount() + 1) {
                    DeleteMemberActivity.start(CreateConferenceActivity.this, mSelectedMemberModel, CreateConferenceActivity.class.getSimpleName(), REQUEST_CODE_DEL_MEMBERS);
                }
            }
        });
    }

    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        // Yields null when no group was passed, which initData treats as a conference without a
        // group.
        mGroup = (GroupEntity) bundle.getSerializable("group");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleOperateBtn = (TextView) findViewById(R.id.title_more_btn);

        // The title bar's right-hand button becomes the confirm button that triggers checkInfo.
        mTitleNameTv.setText(getString(R.string.arrange_conference));
        mTitleOperateBtn.setText(getString(R.string.confirm2));
        mTitleOperateBtn.setVisibility(View.VISIBLE);
        mTitleOperateBtn.setEnabled(true);
    }

    private void initLoadingDialog() {
        mLoadingDialog = new CustomLoadingDialog(this);
        // Touching outside cannot close it, so it stays up while attachments upload.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在创建会议...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SUBJECT://会议主题
                // Only the view text changes here; mSubject itself is read from the view when
                // confirm is tapped.
                if (RESULT_OK == resultCode && data != null) {
                    String subject = data.getStringExtra("subject");
                    mConferenceSubjectTv.setText(subject);
                }
                break;
            case REQUEST_CODE_PASSWORD://密码
                if (RESULT_OK == resultCode && data != null) {
                    String password = data.getStringExtra("password");
                    mConferencePasswordTv.setText(password);
                }
                break;
            case REQUEST_CODE_ADD_MEMBERS://添加成员时回调
                if (RESULT_OK == resultCode && data != null) {
                    // The returned model replaces the old one wholesale, so the adapter must be
                    // given the new instance.
                    mSelectedMemberModel = (SelectedMemberModel) data.getSerializableExtra("selected_member_model");
                    // The current user is added back so that the picker result can never drop
                    // them.
                    mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
                    mMemberAdapter.updateView(mSelectedMemberModel);
                }
                break;
            case REQUEST_CODE_DEL_MEMBERS://删除成员时回调
                if (RESULT_OK == resultCode && data != null) {
                    mSelectedMemberModel = (SelectedMemberModel) data.getSerializableExtra("selected_member_model");
                    mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
                    mMemberAdapter.updateView(mSelectedMemberModel);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn://返回
                finish();
                break;
            case R.id.title_more_btn://确定
                checkInfo();
                break;
            case R.id.conference_subject_layout://会议主题
                Intent intent = new Intent(this, ConferenceSubjectActivity.class);
                // The current subject is passed so the editor opens with it filled in.
                intent.putExtra("subject", mConferenceSubjectTv.getText().toString().trim());
                startActivityForResult(intent, REQUEST_CODE_SUBJECT);
                break;
            case R.id.conference_password_layout://密码
                Intent intent1 = new Intent(this, ConferencePasswordActivity.class);
                startActivityForResult(intent1, REQUEST_CODE_PASSWORD);
                break;
            case R.id.start_date_layout://开始日期
                // The picker opens on the date currently shown; the date view text must stay in
                // DATE_FORMAT for this parse.
                showStartDatePickerView(DateUtils.parseDate(mStartDateTv.getText().toString().trim(), DATE_FORMAT));
                break;
            case R.id.start_time_layout://开始时间
                // Date and time views are joined and parsed so the time picker knows which day the
                // time belongs to.
                showStartTimePickerView(DateUtils.parseDate(mStartDateTv.getText().toString().trim() + " " + mStartTimeTv.getText().toString().trim(), DATE_TIME_FORMAT));
                break;
            case R.id.conference_how_long_layout://会议时长
                showDurationPickerView();
                break;
            case R.id.conference_file_layout://添加附件
                // The chosen file comes back through onUpdateFileListView.
                FileUploadActivity.start(this, FileUploadActivity.REQUEST_CODE_CONFERENCE);
                break;
            default:
                break;
        }
    }

    /**
     * 校验会议主题和成员人数，通过后检测会议时间是否冲突
     */
    private void checkInfo() {
        mSubject = mConferenceSubjectTv.getText().toString().trim();
        mPassword = String.valueOf(mConferencePasswordTv.getText()).trim();
        // Member ids are taken from the selected user map's keys, which include the current user.
        mMemberIdList = new ArrayList<>(mSelectedMemberModel.getSelectedUserMap().keySet());
        mMobileMemberList = getMobileMembers();
        mEmailMemberList = getEmailMembers();
        mStartDateTime = mStartDateTv.getText().toString().trim() + " " + mStartTimeTv.getText().toString().trim();
        // The start time is read back from the two text views, so their text must stay in
        // DATE_FORMAT and TIME_FORMAT, joined by one space to match DATE_TIME_FORMAT.
        mStartDateTimestamp = DateUtils.parseDate(mStartDateTime, DATE_TIME_FORMAT).getTime();

        if (TextUtils.isEmpty(mSubject)) {
            ToastUtil.showToast(this, getString(R.string.create_conference_warn_subject));
        } else if (mSelectedMemberModel.getCount() < 2) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.create_conference_warn_member_number));
        } else {
            // Only after both checks pass does the conflict query run; its answer arrives in
            // onSuccessCheckTimeIsConflict.
            checkTimeIsConflict(mStartDateTimestamp, mHowLong);
        }
    }

    /**
     * 检测会议开始时刻到会议结束时刻的这段时间内，以及会议开始时刻前后8小时的这段时间内是否有已经存在的会议
     * conflict_start_time---->start_time-8小时
     * conflict_end_time----->start_time+8小时
     */
    private void checkTimeIsConflict(long startTimestamp, int duration) {
        // Minutes become milliseconds: 30 gives 1,800,000 and the 8-hour option gives 28,800,000,
        // which still fits in int.
        long endTimestamp = startTimestamp + duration * 60 * 1000;
        // The window is 8 hours, 28,800,000 ms, on each side of the start, whatever the chosen
        // duration.
        long conflict_start_time = startTimestamp - 8 * 60 * 60 * 1000;
        long conflict_end_time = startTimestamp + 8 * 60 * 60 * 1000;
        mPresenter.checkTimeIsConflict(startTimestamp, endTimestamp, conflict_start_time, conflict_end_time);
    }

    //时间段内已有会议则提示冲突，否则直接创建会议
    @Override
    public void onSuccessCheckTimeIsConflict(List<ConferenceEntity> dataList) {
        // A null or empty list means no conference in the window, so creation goes ahead without
        // asking.
        if (dataList != null && dataList.size() > 0) {
            showTimeConflictDialog();
        } else {
            createConference();
        }
    }

    /**
     * Can run again for the same form, for example after the conflict dialog, so all per-attempt
     * state is reset at the start.
     */
    private void createConference() {
        //本地上传文件和云文件的附件集合数据
        mAttachmentList.clear();
        fileSize = 0;
        fileInfos.clear();
        // A file taken off the list with its × is neither uploaded nor attached.
        upload.retainAll(mFileList);
        yun.retainAll(mFileList);
        // A local file that no longer exists cannot be uploaded, so it is not counted or attached.
        for (int i = upload.size() - 1; i >= 0; i--) {
            if (!upload.get(i).getFile().exists()) {
                upload.remove(i);
            }
        }
        if (upload != null && upload.size() > 0) {
            showLoading();
            // fileSize is set before any upload starts, so onCompleted can tell when the last one
            // has finished.
            fileSize = upload.size();
            for (int i = 0; i < upload.size(); i++) {
                File file = upload.get(i).getFile();
                if (file.exists()) {
                    FileInfo attachment = new FileInfo(file);
                    attachment.setListener(new FileStatusListener() {
                        @Override
                        public void onStarted(FileInfo fileInfo) {

                        }

                        @Override
                        public void onProgress(FileInfo fileInfo, long position, long timeElapsed) {

                        }

                        @Override
                        public void onCompleted(FileInfo fileInfo) {
                            fileInfos.add(fileInfo);
                            Logger.debug("fldy", "==>:" + fileSize + " = " + fileInfos.size());
                            if (fileSize == fileInfos.size() && fileInfos.size() > 0) {
                                for (FileInfo fileInfo1 : fileInfos) {
                                    if (fileInfo1 != null) {
                                        mAttachmentList.add(fileInfo1.getSn());
                                    }
                                }
                                if (yun.size() > 0) {
                                    for (ConferenceAttachment yunFile : yun) {
                                        if (yunFile != null) {
                                            mAttachmentList.add(yunFile.getSn());
                                        }
                                    }
                                }
                                Logger.debug("fldy", "mAttachmentList:" + String.valueOf(mAttachmentList));
                                mPresenter.createConference(mSubject, mPassword, mStartDateTimestamp, mHowLong, mMemberIdList, mEmailMemberList, mMobileMemberList, mAttachmentList, mGroupId);
                            }
                        }

                        @Override
                        public void onFileStatusFailed(CubeError error) {
                            Logger.error("fldy", "fileError:" + error.code + " desc:" + error.desc);
                            ToastUtil.showToast(CreateConferenceActivity.this, "文件传输错误", Toast.LENGTH_SHORT);
                            hideLoading();
                        }
                    });
                    // Upload is asynchronous; results arrive in the listener above.
                    CubeEngine.getInstance().getFileManagerService().uploadToFolder(attachment, "会议附件");
                }
            }
        } else {
            // With nothing to upload, the request is sent at once with only the cloud serials, or
            // with an empty list.
            if (yun.size() > 0) {
                for (ConferenceAttachment yunFile : yun) {
                    if (yunFile != null) {
                        mAttachmentList.add(yunFile.getSn());
                    }
                }
            }
            mPresenter.createConference(mSubject, mPassword, mStartDateTimestamp, mHowLong, mMemberIdList, mEmailMemberList, mMobileMemberList, mAttachmentList, mGroupId);
        }

    }

    /**
     * Number of uploads started by the current createConference run; see onCompleted.
     */
    int fileSize = 0;

    @Override
    public void onSuccessCreateConference(CreateConferenceViewModel dataModel) {
        ToastUtil.showToast(this, getString(R.string.created_conference));
        List<ConferenceAttachment> attachments = dataModel.getAttachments();
        if (attachments != null) {
            for (ConferenceAttachment attachment : attachments) {
                Logger.debug("fldy", "ConferenceAttachment:" + attachment.getName() + (attachment.getType() == null ? null : attachment.getType().getType()));
            }
        }
        // finish() after opening the detail screen means going back does not return to this
        // filled-in form.
        ConferenceDetailActivity.start(this, dataModel.conferenceId, 1);
        finish();
    }

    @Override
    public void onError(String msg) {
        // Only shows the message; the form stays as it is, so the user can try again.
        ToastUtil.showToast(getApplicationContext(), msg);
    }

    private List<String> getMobileMembers() {
        List<String> mobileMemberList = new ArrayList<>();
        // The map is raw, so each value is taken to be a PhoneContacts; an empty selection yields
        // an empty list.
        Map selectedPhoneContactsMap = mSelectedMemberModel.getSelectedPhoneContactsMap();
        if (!selectedPhoneContactsMap.isEmpty()) {
            ArrayList<PhoneContacts> phoneContactsList = new ArrayList<>(selectedPhoneContactsMap.values());
            for (PhoneContacts phone : phoneContactsList) {
                mobileMemberList.add(phone.phoneNum);
            }
        }
        return mobileMemberList;
    }

    private List<String> getEmailMembers() {
        List<String> emailMemberList = new ArrayList<>();
        // Each selected contact contributes its address; an empty selection yields an empty list.
        List<EmailContacts> selectedEmailContactsList = mSelectedMemberModel.getSelectedEmailContactsList();
        if (!selectedEmailContactsList.isEmpty()) {
            for (EmailContacts email : selectedEmailContactsList) {
                emailMemberList.add(email.email);
            }
        }
        return emailMemberList;
    }

    @Override
    public void onSuccessGetGroupMemberList(List<UserEntity> dataList) {
        if (dataList != null && dataList.size() > 0) {
            for (UserEntity userEntity : dataList) {
                mSelectedMemberModel.addSelectedUser(userEntity.id, userEntity);
            }
            mMemberAdapter.updateView(mSelectedMemberModel);
        }
    }

    @Override
    public void onUpdateFileListView(ConferenceAttachment fileInfo) {
        Logger.debug("附件地址：" + fileInfo);
        // Cloud attachments already have a serial and are sent as-is, while local ones must be
        // uploaded first; mFileList holds both, as listed and sent.
        if (fileInfo.isYun()) {
            yun.add(fileInfo);
        } else {
            upload.add(fileInfo);
        }
        mFileList.add(fileInfo);
        mFileAdapter.updateView(mFileList);
    }

    @Override
    public void showLoading() {
        // Null check because the dialog only exists once initView has run.
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only when showing, so repeated calls cause no error.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 会议持续时间
     */
    private ArrayList<ConferenceDuration> buildDurationData() {
        ArrayList<ConferenceDuration> list = new ArrayList<>();
        list.add(new ConferenceDuration("30分钟", 30));
        list.add(new ConferenceDuration("1小时", 60));
        list.add(new ConferenceDuration("2小时", 2 * 60));
        list.add(new ConferenceDuration("4小时", 4 * 60));
        list.add(new ConferenceDuration("6小时", 6 * 60));
        list.add(new ConferenceDuration("8小时", 8 * 60));
        return list;
    }

    /**
     * 会议时长选项及时间对应的值
     */
    private void showDurationPickerView() {
        final ArrayList<ConferenceDuration> options1Items = buildDurationData();
        OptionsPickerView optionsPicker = new OptionsPickerView<>(CreateConferenceActivity.this);
        optionsPicker.setPicker(options1Items);
        optionsPicker.setCyclic(false);
        optionsPicker.setCancelable(true);
        optionsPicker.setSelectOptions(0);

        //返回的分别是三个级别的选中位置
        optionsPicker.setOnOptionsSelectListener((OptionsPickerView.OnOptionsSelectListener) (options1, option2, options3) -> {
            ConferenceDuration conferenceDuration = options1Items.get(options1);
            mConferenceHowLongTv.setText(conferenceDuration.name);
            mHowLong = conferenceDuration.duration;
        });

        optionsPicker.show();
    }

    /**
     * 设置开始日期
     */
    private void showStartDatePickerView(Date date) {
        TimePickerView pvTime = new TimePickerView(CreateConferenceActivity.this, TimePickerView.Type.YEAR_MONTH_DAY);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        // Years run from this year to 100 years ahead, so earlier years cannot be chosen.
        pvTime.setRange(DateUtils.getCurrentYear(), DateUtils.getCurrentYear() + 100);//设置起始和结束年
        pvTime.setTime(date);
        pvTime.setTitle(getString(R.string.start_time));
        pvTime.setOnTimeSelectListener((selectedDate) -> {
            Date currentTime;
            // A day before now falls back to the current date, so the date view never shows a past
            // day.
            if (selectedDate.getTime() < DateUtils.getNowMillis()) {
                currentTime = new Date();//早于当前时间则使用当前时间
            } else {
                currentTime = selectedDate;
            }
            mStartDateTv.setText(DateUtils.formatDate(currentTime, DATE_FORMAT));
        });
        pvTime.show();
    }

    /**
     * 会议开始时间
     */
    private void showStartTimePickerView(Date defDate) {
        TimePickerView pvTime = new TimePickerView(CreateConferenceActivity.this, TimePickerView.Type.HOURS_MINS);
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);
        pvTime.setRange(DateUtils.getCurrentYear(), DateUtils.getCurrentYear() + 100);//设置起始和结束年
        pvTime.setTime(defDate);
        pvTime.setTitle(getString(R.string.start_time));
        pvTime.setOnTimeSelectListener((selectedDate) -> {
            Date time;
            // Past hours and minutes are replaced by the current time only when the selected
            // date is today. On other days any time is accepted.
            if (DateUtils.getYear(defDate) == DateUtils.getCurrentYear() &&
                    DateUtils.getMonth(defDate) == DateUtils.getCurrentMonth() &&
                    DateUtils.getDayOfMonth(defDate) == DateUtils.getCurrentDay()) {

                // Example with the clock at 14:30 on the chosen day: picking 13:50 fails the hour
                // test and 14:10 the minute test, so both are replaced by now with a warning;
                // 14:30 or later is kept.
                if (DateUtils.getHourOfDay(selectedDate) < DateUtils.getCurrentHour()) {
                    ToastUtil.showLongToast(CreateConferenceActivity.this, getString(R.string.create_conference_warn_start_time2));
                    time = new Date();
                } else if (DateUtils.getHourOfDay(selectedDate) == DateUtils.getCurrentHour() &&
                        DateUtils.getMinute(selectedDate) < DateUtils.getCurrentMinute()) {
                    ToastUtil.showLongToast(CreateConferenceActivity.this, getString(R.string.create_conference_warn_start_time2));
                    time = new Date();
                } else {
                    time = selectedDate;//选择的日期时间如果不早于当前的日期时间，则直接设置time的值为选择的日期时间
                }
            } else {
                time = selectedDate;
            }
            mStartTimeTv.setText(DateUtils.formatDate(time, TIME_FORMAT));
        });
        pvTime.show();
    }

    /**
     * 开始时间冲突，是否继续创建会议
     */
    private void showTimeConflictDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.create_conference_warn_time_conflict));
        builder.setPositiveButton(getString(R.string.dialog_positive_btn_define), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                //创建会议
                createConference();

            }
        });
        builder.setNegativeButton(getString(R.string.dialog_positive_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 会议成员数量超过上限的提示
     */
    private void showMemberUpLimit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.create_conference_warn_member_number_up_limit));
        builder.setPositiveButton(getString(R.string.dialog_positive_btn_define), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_positive_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

}
