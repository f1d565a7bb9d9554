/*
 * Screen for composing a new schedule entry. It collects the subject text, start and end times
 * from pickers, remind and repeat settings from child screens, and a participant set, then hands
 * them to the presenter. Child screens are opened with request codes, and their results come back
 * through onActivityResult, which replaces the held remind, repeat or member data and refreshes
 * the labels. On submit, checkInfo first copies every field into the request variables and
 * validates them, and only then is createSchedule called. The presenter reports back through
 * showLoading, hideLoading, onSuccessCreateSchedule and onFail.
 */
package com.garsavan.app.ui.schedule.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.GridViewForScrollView;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.ScheduleRemindPeriod;
import com.garsavan.app.data.model.ScheduleRepeatPeriod;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.EmailContacts;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.ScheduleRemind;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.CreateScheduleViewModel;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.common.DeleteMemberActivity;
import com.garsavan.app.ui.common.adapter.MemberAdapter;
import com.garsavan.app.ui.schedule.remind.ScheduleRemindActivity;
import com.garsavan.app.ui.schedule.repeat.ScheduleRepeatActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 创建日程
 */
public class CreateScheduleActivity extends BaseActivity<CreateSchedulePresenter, CreateScheduleModel> implements CreateScheduleContract.View {

    /**
     * Used both to show times in the text views and to parse them back in onClick, so the start
     * label must keep this exact pattern for parseDate to read it.
     */
    private static final String DATE_FORMAT = "yyyy年MM月dd日 HH:mm";
    /**
     * Each request code is matched in onActivityResult to decide which held value the returned
     * Intent replaces.
     */
    private static final int REQUEST_CODE_REMIND = 1001;
    private static final int REQUEST_CODE_REPEAT = 1002;
    private static final int REQUEST_CODE_ADD_PEOPLE = 1004;//选择联系人页面
    private static final int REQUEST_CODE_DEL_PEOPLE = 1005;//移除联系人页面
    //已选择的用户
    private SelectedMemberModel mSelectedMemberModel = new SelectedMemberModel();
    /**
     * Taken once when the activity object is built and never refreshed. It seeds the default start
     * time, is the base for the end picker, and is the lower bound in the end-time check.
     */
    Date mCurrentDate = Calendar.getInstance().getTime();
    private CustomLoadingDialog mLoadingDialog;
    /**
     * 是否生成音视频会议
     */
    private SwitchButton mGenerateConferenceSB;

    /**
     * 标题
     */
    private ImageButton mTitleBackBtn;
    private TextView mTitleName;
    private TextView mTitleRightBtn;

    /**
     * 日程内容
     */
    private EditText mScheduleContentEt;

    /**
     * 开始时间
     */
    private LinearLayout mStartTimeLayout;
    private TextView mStartTimeTv;

    /**
     * 结束时间
     */
    private LinearLayout mEndTimeLayout;
    private TextView mEndTimeTv;

    /**
     * 提醒
     */
    private LinearLayout mRemindLayout;
    private TextView mRemindTv;

    /**
     * 重复
     */
    private LinearLayout mRepeatLayout;
    private TextView mRepeatTv;

    /**
     * 参与人
     */
    private LinearLayout mPeopleLayout;
    private TextView mPeopleCountTv;
    private GridViewForScrollView mPeopleGridView;

    //请求参数
    private int mScheduleType = 0;
    private String mScheduleSubject;//日程内容
    private long mStartTime = mCurrentDate.getTime();//日程开始时间
    /**
     * -1 means no end time has been chosen yet; checkInfo rejects any value <= 0 only when a
     * conference is requested.
     */
    private long mEndTime = -1;//日程结束时间
    /**
     * Filled by checkInfo from the held remind and repeat objects just before submit.
     */
    private String mRemindJson;//提醒时间
    private String mRepeatJson;//重复
    /**
     * These three lists are only read after checkInfo has rebuilt them from mSelectedMemberModel.
     */
    private List<Long> mMemberIdList = new ArrayList<>();//参与人
    private List<String> mMobileMembers = new ArrayList<>();//手机参与者
    private List<String> mEmailMembers = new ArrayList<>();//邮箱参与者

    /**
     * Held as objects while the user edits, passed to the remind and repeat screens, replaced by
     * their results, and turned into JSON only at submit.
     */
    private ScheduleRemind mScheduleRemindData;//提醒实体
    private ScheduleRepeat mScheduleRepeatData;//重复实体

    private MemberAdapter mMemberAdapter;

    /**
     * Puts an empty Bundle under the "data" extra, so no values are passed in.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CreateScheduleActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_schedule;
    }

    @Override
    protected void initView() {
        initTitleView();

        initProgressDialog();

        mGenerateConferenceSB = (SwitchButton) findViewById(R.id.generate_conference_sb);
        mScheduleContentEt = (EditText) findViewById(R.id.schedule_content_et);

        //开始时间
        mStartTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        //结束时间
        mEndTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);

        //提醒
        mRemindLayout = (LinearLayout) findViewById(R.id.remind_layout);
        mRemindTv = (TextView) findViewById(R.id.remind_tv);
        //重复
        mRepeatLayout = (LinearLayout) findViewById(R.id.repeat_layout);
        mRepeatTv = (TextView) findViewById(R.id.repeat_tv);

        //参与人
        mPeopleLayout = (LinearLayout) findViewById(R.id.people_layout);
        mPeopleCountTv = (TextView) findViewById(R.id.people_count_tv);
        mPeopleGridView = (GridViewForScrollView) findViewById(R.id.people_gv);

        // The current user is added to the selection first, so the grid and the count start at one
        // person; onActivityResult adds them back the same way after each member-screen result.
        mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
        updatePeopleView(mSelectedMemberModel);

        mMemberAdapter = new MemberAdapter(this, mSelectedMemberModel, true);
        mPeopleGridView.setAdapter(mMemberAdapter);

        //设置开始时间默认时间
        String startDate = DateUtils.formatDate(mCurrentDate.getTime(), DATE_FORMAT);
        // Only the label is set here, because mStartTime already holds the same instant from its
        // field initializer.
        mStartTimeTv.setText(startDate);

        //设置默认提醒
        List<Long> remindList = new ArrayList<>();
        // The default remind is a one-element list holding -1, and the default repeat is period
        // "never" with -1. Both are sent as they are if the user never opens those screens.
        remindList.add(-1L);
        mScheduleRemindData = new ScheduleRemind(remindList);
        //设置默认重复
        mScheduleRepeatData = new ScheduleRepeat("never", -1);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The activity handles these clicks itself in onClick, which switches on the view id.
        mTitleBackBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);

        mStartTimeLayout.setOnClickListener(this);
        mEndTimeLayout.setOnClickListener(this);
        mRemindLayout.setOnClickListener(this);
        mRepeatLayout.setOnClickListener(this);

        //联系人点击事件
        mPeopleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions below the member count are people, and the adapter places two
                // action cells after them. With 3 members, positions 0–2 open a detail page, 3
                // opens the add screen and 4 opens the delete screen.
                if (position < mMemberAdapter.getMemberListCount()) {
                    Object item = parent.getItemAtPosition(position);
                    // Only UserEntity items open a detail page; tapping any other item type does
                    // nothing.
                    if (item instanceof UserEntity) {
                        UserEntity userEntity = (UserEntity) item;
                        FriendDetailActivity.start(CreateScheduleActivity.this, userEntity.id, null);
                    }
                    return;
                }

                //添加联系人，移除联系人
                if (position == mMemberAdapter.getMemberListCount()) {
                    // The current selection is passed along so the child screen starts from it and
                    // can return an updated model.
                    AddMemberActivity.start(CreateScheduleActivity.this, mSelectedMemberModel, CreateScheduleActivity.class.getSimpleName(), REQUEST_CODE_ADD_PEOPLE);
                } else if (position == mMemberAdapter.getMemberListCount() + 1) {
                    DeleteMemberActivity.start(CreateScheduleActivity.this, mSelectedMemberModel, CreateScheduleActivity.class.getSimpleName(), REQUEST_CODE_DEL_PEOPLE);
                }
            }
        });
    }

    /**
     * On a press outside the focused EditText the soft keyboard is hidden, then the event takes
     * the normal Activity path. Every other action skips Activity.dispatchTouchEvent and goes
     * straight to the window, falling back to onTouchEvent when no view consumes it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(v, ev)) {
                KeyboardUtil.hideKeyboard(v);
            }
            return super.dispatchTouchEvent(ev);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                // checkInfo both validates and fills the request fields, so the presenter call has
                // to come after it.
                if (checkInfo()) {
                    mPresenter.createSchedule(mScheduleType, mScheduleSubject, mStartTime, mEndTime,
                            mRemindJson, mRepeatJson, mMemberIdList, mEmailMembers, mMobileMembers);
                }
                break;
            case R.id.start_time_layout:
                // The picker opens on the time currently shown, which is read back through
                // DATE_FORMAT.
                Date startParseDate = DateUtils.parseDate(mStartTimeTv.getText().toString().trim(), DATE_FORMAT);
                selectStartDatePickerView(startParseDate);
                break;
            case R.id.end_time_layout:
                // The end picker opens 30 minutes after the later of the chosen start and the
                // creation time. For example, a start of 14:00 with creation at 09:00 gives 14:30,
                // while a start earlier than creation gives creation plus 30 minutes.
                Calendar calendar = Calendar.getInstance();
                if (mStartTime > mCurrentDate.getTime()) {
                    calendar.setTime(new Date(mStartTime));
                } else {
                    calendar.setTime(mCurrentDate);
                }
                calendar.add(Calendar.MINUTE, 30);
                selectEndDatePickerView(calendar.getTime());
                break;
            case R.id.remind_layout:
                ScheduleRemindActivity.start(this, mScheduleRemindData, REQUEST_CODE_REMIND);
                break;
            case R.id.repeat_layout:
                // The repeat screen gets the displayed start date along with the current repeat
                // data.
                Date repeatParseDate = DateUtils.parseDate(mStartTimeTv.getText().toString().trim(), DATE_FORMAT);
                ScheduleRepeatActivity.start(this, mScheduleRepeatData, repeatParseDate, REQUEST_CODE_REPEAT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REMIND:
                // Results are applied only when the child returned RESULT_OK with an Intent; a
                // cancel leaves the held values and labels unchanged.
                if (data != null && Activity.RESULT_OK == resultCode) {
                    mScheduleRemindData = (ScheduleRemind) data.getSerializableExtra("selected_schedule_remind_data");
                    if (mScheduleRemindData != null) {
                        // The label reflects only the first entry of remindTime.
                        mRemindTv.setText(getString(ScheduleRemindPeriod.getPeriodResId(mScheduleRemindData.remindTime.get(0))));
                    }
                }
                break;
            case REQUEST_CODE_REPEAT:
                if (data != null && Activity.RESULT_OK == resultCode) {
                    mScheduleRepeatData = (ScheduleRepeat) data.getSerializableExtra("selected_schedule_repeat_data");
                    if (mScheduleRepeatData != null) {
                        // A non-empty fixed list shows the custom label; otherwise the label comes
                        // from period.
                        if (mScheduleRepeatData.fixed != null && mScheduleRepeatData.fixed.size() > 0) {
                            mRepeatTv.setText(getString(R.string.custom));
                        } else {
                            mRepeatTv.setText(getString(ScheduleRepeatPeriod.getPeriodResId(mScheduleRepeatData.period)));
                        }
                    }
                }
                break;
            case REQUEST_CODE_ADD_PEOPLE:
                if (data != null && Activity.RESULT_OK == resultCode) {
                    // The returned model replaces the held one. The current user is then added
                    // back, and both the grid adapter and the count label are refreshed.
                    mSelectedMemberModel = (SelectedMemberModel) data.getSerializableExtra("selected_member_model");
                    mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
                    mMemberAdapter.updateView(mSelectedMemberModel);
                    updatePeopleView(mSelectedMemberModel);
                }
            case REQUEST_CODE_DEL_PEOPLE:
                if (data != null && Activity.RESULT_OK == resultCode) {
                    mSelectedMemberModel = (SelectedMemberModel) data.getSerializableExtra("selected_member_model");
                    mSelectedMemberModel.addSelectedUser(AppSettings.getUserInfo().id, AppSettings.getUserInfo());
                    mMemberAdapter.updateView(mSelectedMemberModel);
                    updatePeopleView(mSelectedMemberModel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the subject, the JSON forms of remind and repeat, the user ids, the phones and the
     * emails into the request fields before any check runs. An empty trimmed subject fails. With
     * the conference switch on, the type becomes 10 and both an end time and at least one
     * participant are required; otherwise the type is 0 and the end time may stay -1.
     */
    private boolean checkInfo() {
        mScheduleSubject = mScheduleContentEt.getText().toString().trim();
        //构建提醒时间对象
        mRemindJson = buildRemindJson();
        mRepeatJson = buildRepeatJson();
        // User ids are the keys of the selected-user map, which include the current user's id.
        mMemberIdList = new ArrayList<>(mSelectedMemberModel.getSelectedUserMap().keySet());
        mMobileMembers = getMobileMembers();
        mEmailMembers = getEmailMembers();

        if ("".equals(mScheduleSubject)) {
            ToastUtil.showToast(this, "请输入日程内容");
            return false;
        } else {
            //是否勾选生成音视频会议
            if (mGenerateConferenceSB.isChecked()) {
                mScheduleType = 10;

                if (mEndTime <= 0) {
                    ToastUtil.showToast(this, "请选择结束时间");
                    return false;
                }
                //音视频会议默认自己也在里面
                if (mSelectedMemberModel.getCount() == 0) {
                    ToastUtil.showToast(this, "请选择参与人");
                    return false;
                }
            } else {
                mScheduleType = 0;
            }
        }

        return true;
    }

    /**
     * 创建提醒json对象
     */
    private String buildRemindJson() {
        // Returns null only when no remind object is held, which can happen when a child result
        // carried no extra.
        if (mScheduleRemindData != null) {
            Gson gson = new Gson();
            return gson.toJson(mScheduleRemindData);
        }
        return null;
    }

    /**
     * 创建重复json对象
     */
    private String buildRepeatJson() {
        if (mScheduleRepeatData != null) {
            Gson gson = new Gson();
            return gson.toJson(mScheduleRepeatData);
        }
        return null;
    }

    /**
     * 手机参与人
     */
    private List<String> getMobileMembers() {
        // Collects the phoneNum of each selected phone contact in the map's iteration order; an
        // empty map yields an empty list.
        List<String> phoneList = new ArrayList<>();
        Map<?, PhoneContacts> selectedPhoneContactsMap = mSelectedMemberModel.getSelectedPhoneContactsMap();
        if (!selectedPhoneContactsMap.isEmpty()) {
            phoneList = new ArrayList<>();
            Collection<PhoneContacts> values = new ArrayList<>(selectedPhoneContactsMap.values());
            Iterator<PhoneContacts> iterator = values.iterator();
            while (iterator.hasNext()) {
                PhoneContacts phoneContacts = iterator.next();
                phoneList.add(phoneContacts.phoneNum);
            }
        }
        return phoneList;
    }

    /**
     * 邮箱参与人
     */
    private List<String> getEmailMembers() {
        // Collects the email address of each selected email contact in list order; an empty list
        // gives an empty result.
        List<String> emailList = new ArrayList<>();
        List<EmailContacts> selectedEmailContactsList = mSelectedMemberModel.getSelectedEmailContactsList();
        if (!selectedEmailContactsList.isEmpty()) {
            for (EmailContacts emailContacts : selectedEmailContactsList) {
                emailList.add(emailContacts.email);
            }
        }
        return emailList;
    }

    @Override
    public void showLoading() {
        // These guards make repeated show or dismiss calls from the presenter harmless.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccessCreateSchedule(CreateScheduleViewModel viewModel) {
        // Closing the screen is the only success action here; the presenter does the sync and
        // alarm setup.
        finish();
    }

    @Override
    public void onFail(String msg) {
        // Shows the presenter's message as a long toast and leaves the form filled so the user can
        // submit again.
        ToastUtil.showLongToast(this, msg);
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleName = (TextView) findViewById(R.id.title_name_tv);
        mTitleName.setText(getString(R.string.title_creat_schedule));
        // This view is the submit button handled in onClick under title_more_btn.
        mTitleRightBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleRightBtn.setEnabled(true);
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(this);
        // Stops a touch outside the dialog from dismissing it while a create request is running.
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在创建");
    }

    /**
     * Each tap builds a new picker that ranges from DateUtils.getStartDate() to the year 2100 and
     * opens on currentDate. Choosing a time updates both mStartTime and the label but leaves
     * mEndTime as it is.
     */
    private void selectStartDatePickerView(Date currentDate) {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setRange(DateUtils.getStartDate(), 2100);
        pvTime.setTime(currentDate);
        pvTime.setTitle("开始时间");
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mStartTime = date.getTime();
                String startTime = DateUtils.formatDate(date, DATE_FORMAT);
                mStartTimeTv.setText(startTime);
            }
        });
        pvTime.show();
    }

    /**
     * A choice earlier than the creation time blanks the label and leaves mEndTime at its previous
     * value. An accepted choice sets both mEndTime and the label.
     */
    private void selectEndDatePickerView(Date currentDate) {
        TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setRange(DateUtils.getStartDate(), 2100);
        pvTime.setTime(currentDate);
        pvTime.setTitle("结束时间");
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                if (date.getTime() < mCurrentDate.getTime()) {
                    ToastUtil.showLongToast(CreateScheduleActivity.this, "结束时间不能小于当前时间");
                    mEndTimeTv.setText("");
                } else {
                    mEndTime = date.getTime();
                    String endTime = DateUtils.formatDate(date, DATE_FORMAT);
                    mEndTimeTv.setText(endTime);
                }
            }
        });
        pvTime.show();
    }

    /**
     * Shows 无 when nothing is selected, otherwise the count followed by 人; for example, two people
     * show as 2人.
     */
    public void updatePeopleView(SelectedMemberModel selectedMemberModel) {
        if (selectedMemberModel.isEmpty()) {
            mPeopleCountTv.setText("无");
        } else {
            int count = selectedMemberModel.getCount();
            mPeopleCountTv.setText(count + "人");
        }
    }
}
