/*
 * Android screen for scheduling a conference: the user enters a subject, picks a date, a begin
 * time, an end time and attendees, then a chain of steps creates the conference. Confirming posts
 * message 1000 to the Handler, which sends the create request; the server reply is kept in
 * conferenceEntity and message 1001 asks the engine's group service to create a group. Its
 * onGroupCreated callback posts 1002 two seconds later, which queries the conference back, stores
 * it locally and may place a call into it. Group and call callbacks are registered only between
 * onResume and onPause, and the loading dialog stays open across the whole chain.
 */
package com.garsavan.app.ui.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.request.ConferenceRequest;
import com.garsavan.app.event.ConferenceCreatedEvent;
import com.garsavan.app.bean.ConferenceBatchBean;
import com.garsavan.app.bean.ConferencesEntity;
import com.garsavan.app.bean.GroupUser;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.adapter.AvatarListAdapter;
import com.garsavan.app.ui.manager.ConferenceManager;
import com.garsavan.app.ui.manager.GroupAliasManager;
import com.garsavan.app.ui.manager.UserDao;
import com.garsavan.app.ui.widget.HorizontalListView;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.utils.DateUtils;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.ToastUtils;

import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.Session;
import cube.service.call.CallDirection;
import cube.service.call.CallListener;
import cube.service.group.Group;
import cube.service.group.GroupError;
import cube.service.group.GroupListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

/**
 * Acts as its own click, call and group listener, so the engine callbacks below land directly in
 * this activity while it is resumed.
 */
public class ArrangeConferenceActivity extends BaseActivity implements View.OnClickListener, CallListener, GroupListener {

    private TextView backButton;
    private TextView titleText;

    private LinearLayout dateLayout;
    private LinearLayout addMembersLayout;
    private Button sureButton;

    private TextView themeText;
    TextView yearText;
    TextView monthText;
    TextView dayText;
    TextView beginTimeText;
    TextView endTimeText;
    private HorizontalListView faceListView;


    private String theme;
    private String beginTime;
    private String endTime;
    private String groupCube;
    private long groupId;
    private String beginDateTime;
    private String endDateTime;

    /**
     * Results of splitting the default "date time" strings at the space: index 0 is the date,
     * index 1 the time.
     */
    private String[] beginParts;
    private String[] endParts;
    /**
     * Initial values for the time pickers, overwritten by each picker callback; beginTime and
     * endTime are built from the text views, not from these ints.
     */
    int beginHour;
    int beginMinute;
    int endHour;
    int endMinute;
    /**
     * Date part of beginTime and endTime: first taken from the formatted default, then set by the
     * date picker as year/month/day, with the month one-based and nothing zero-padded.
     */
    String dateStr;

    /**
     * Sent to the server as a string; starts at 60 and is recomputed by computeDuration on each
     * confirm.
     */
    private int durationMinutes;
    /**
     * User ids of the attendees; onActivityResult replaces the whole list, and confirming appends
     * the current user if absent.
     */
    private ArrayList<Long> memberIds;
    /**
     * The same list instance is handed to faceAdapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<String> attendeeFaces;
    /**
     * onActivityResult also requires result code 12 before it accepts the returned member list.
     */
    private final int REQUEST_ADD_MEMBERS=123;
    private AvatarListAdapter faceAdapter;
    private Calendar calendar;

    /**
     * Null until initViews runs, which is why dismissLoading and the confirm path check for null.
     */
    private LoadingDialog loadingDialog=null;

    /**
     * 加载群成员的id，并记录其头像
     */
    private ArrayList<Long> loadMembers(long groupId) {
        // Appends to attendeeFaces as a side effect, so that list must exist before this runs;
        // initData creates it first.
        List<GroupUser> groupUsers = GroupAliasManager.getGroupUsers(this, groupId);
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < groupUsers.size(); i++) {
            User user = groupUsers.get(i).getGroupUser();
            ids.add(user.id);
            attendeeFaces.add(user.face);
        }
        return ids;
    }


    /**
     * Maps the member ids to engine ids and asks the group service to make a group named after the
     * conference id. A false return is an immediate failure; success or error otherwise arrives
     * later in onGroupCreated or onGroupError.
     */
    private void createCubeGroup(ConferenceBatchBean.ConferencesEntity conference) {
        loadingDialog.setMessage("会议服务器配置中");
        List<String> cubeMembers = UserDao.getCubeIds(getApplicationContext(), memberIds);
        if (!CubeEngine.getInstance().getGroupService().createGroup(String.valueOf(conference.conferenceId), conference.subject, cubeMembers)) {
            ToastUtils.makeText("会议服务器配置失败").show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Created during field initialization on the main thread, so network callbacks post here to
     * run each step of the chain there. Message 1000 sends the create request, 1001 creates the
     * group, and 1002 queries the created conference. Messages 1003 and 1004 only show a toast and
     * close the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    requestCreateConference();
                    break;
                case 1001:
                    createCubeGroup(conferenceEntity);
                    break;
                case 1002:
                    createConference(conferenceEntity);
                    break;
                case 1003:
                    ToastUtils.makeText(getString(R.string.successed_enter_conference)).show();
                    dismissLoading();
                    break;
                case 1004:
                    dismissLoading();
                    ToastUtils.makeText(getString(R.string.failed_endter_conference)).show();
                    break;
                default:
                    break;
            }
        }
    };


    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        beginTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        addMembersLayout.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * Must run after initViews, because fillDateTime writes to the text views and the adapter is
     * bound to faceListView. Without a groupId extra, groupId stays 0 and memberIds stays empty.
     */
    private void initData() {
        memberIds = new ArrayList<>();
        attendeeFaces = new ArrayList<>();
        titleText.setText("安排会议");
        calendar = Calendar.getInstance();
        fillDateTime();

        Intent intent = getIntent();
        if (intent.hasExtra("group_cube")) {
            groupCube = intent.getStringExtra("group_cube");
        }

        if (intent.hasExtra("groupId")) {
            groupId = intent.getLongExtra("groupId", 0L);
            memberIds = loadMembers(groupId);
        }

        faceAdapter = new AvatarListAdapter(getApplicationContext(), attendeeFaces);
        faceListView.setAdapter(faceAdapter);
    }

    /**
     * Set by the create request's callback and read by messages 1001 and 1002; it stays null until
     * the server answers OK.
     */
    ConferenceBatchBean.ConferencesEntity conferenceEntity;

    /**
     * Does not create anything. It looks up the conference by id on the server and treats a record
     * with a non-null cube field as successfully created. The id is wrapped in a JSONArray because
     * the query takes a batch.
     */
    final void createConference(ConferenceBatchBean.ConferencesEntity conferenceEntity) {
        if (conferenceEntity != null) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(conferenceEntity.conferenceId);
            new ConferenceRequest().queryConferences(jsonArray, new ResponseCallback() {
                public void handleResult(Result result) {
                    Logger2.error("fldy","state:"+result.state);
                    if (result.state==Result.OK){
                        Logger2.debug("fldy","===>:"+result.data.toString());
                        Gson gson=new Gson();
                        ConferenceBatchBean batchBean=gson.fromJson(result.data.toString(),ConferenceBatchBean.class);
                        // Closing the dialog before branching means every OK reply ends the wait;
                        // enterConference may show it again.
                        dismissLoading();
                        if (batchBean.total>0){
                            // Only the first conference of the batch is used, since exactly one id
                            // was queried.
                            ConferenceBatchBean.ConferencesEntity conferenceBatch=batchBean.conferences.get(0);
                            Logger2.debug("fldy","==>:"+conferenceBatch.cube);
                            if (conferenceBatch.cube!=null){
                                saveConferenceLocally(conferenceBatch);
                                EventBus.getDefault().post(new ConferenceCreatedEvent());
                                enterConference(conferenceBatch);
                            } else {
                                ToastUtils.makeText("会议创建失败").show();
                            }
                        }else {
                            ToastUtils.makeText("会议创建失败").show();
                        }
                    }else {
                        ToastUtils.makeText("会议创建失败").show();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors here only log and close the dialog, with no message shown to
                    // the user.
                    Logger2.error("fldy","error:"+error.getMessage());
                    dismissLoading();
                }

                @Override
                public void onResponse(Object o) {
                    handleResult((Result) o);
                }
            });
        }
    }

    /**
     * Converts the server record to the local entity, caches it in the application map keyed by
     * its cube value, and persists it.
     */
    final void saveConferenceLocally(ConferenceBatchBean.ConferencesEntity conferenceBatch) {
        ConferencesEntity conference = ConferenceManager.toConferencesEntity(conferenceBatch);
        RalveRelApplication.conferencesByNo.put(conferenceBatch.cube, conference);
        ConferenceManager.save(getApplicationContext(), conference);
    }

    /**
     * A call is placed only if the begin time is at most five minutes away (or already passed) and
     * the current user is the presenter. For example, a begin 3 minutes away gives 180000 ms,
     * which is no more than 300000 ms, so the call is made. In every other case the screen just
     * closes.
     */
    final void enterConference(ConferenceBatchBean.ConferencesEntity conference) {
        boolean valid = false;
        if (DateUtils.toMillis(beginTime) - System.currentTimeMillis() <= 5 * 60 * 1000
                && conference.presenter.id == RalveRelApplication.currentUser.id)
            valid = true;
        if (valid) {
            // If makeCall returns true the dialog stays up, and the screen waits for onNewCall or
            // onCallFailed to close it.
            if (CubeEngine.getInstance().getCallService().makeCall(conference.cube, true)) {
                loadingDialog.setMessage("会议创建成功,正在进入会议");
                loadingDialog.show();
            } else {
                ToastUtils.makeText("会议创建成功").show();
                dismissLoading();
                finish();
            }
        } else finish();
    }


    /**
     * memberIds is sent in ArrayList.toString form, such as "[1, 2, 3]", and groupId as "0" when
     * there is no group. On OK the reply is parsed into conferenceEntity and 1001 continues the
     * chain on the Handler.
     */
    final void requestCreateConference() {
        new ConferenceRequest().createConference(theme, memberIds.toString(), groupId + "", beginTime, durationMinutes + "", new ResponseCallback() {
            public void handleResult(Result result) {
                if (result.state == Result.OK) {
                    Logger2.debug("fldy", "===>:" + result.data.toString());
                    Gson gson = new Gson();
                    conferenceEntity = gson.fromJson(result.data.toString(), ConferenceBatchBean.ConferencesEntity.class);
                    handler.sendEmptyMessage(1001);
                } else {
                    dismissLoading();
                    ToastUtils.makeText("会议创建失败").show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                ToastUtils.makeText(getString(R.string.network_timeout)).show();
            }

            @Override
            public void onResponse(Object o) {
                handleResult((Result) o);
            }
        });

    }


    final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    private void initViews() {
        titleText = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        dateLayout = (LinearLayout) findViewById(R.id.meeting_date_ll);
        addMembersLayout = (LinearLayout) findViewById(R.id.add_members_ll);
        sureButton = (Button) findViewById(R.id.bt_sure);

        themeText = (TextView) findViewById(R.id.meeting_theme);
        yearText = (TextView) findViewById(R.id.meeting_time_year);
        monthText = (TextView) findViewById(R.id.meeting_time_month);
        dayText = (TextView) findViewById(R.id.meeting_time_day);
        beginTimeText = (TextView) findViewById(R.id.meeting_time_begin_time);
        endTimeText = (TextView) findViewById(R.id.meeting_time_end_time);

        faceListView = (HorizontalListView) findViewById(R.id.horizontal_lv);

        loadingDialog = LoadingDialog.create(this);
        // Outside touches cannot close the dialog, so the user cannot interrupt the chain that
        // way.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("开始创建会议");
    }

    /**
     * A negative difference is read as an end time past midnight on the same date, so one day is
     * added. Example: begin 23:30 and end 00:30 differ by -82800000 ms; adding 86400000 gives
     * 3600000 ms, which is 60 minutes. Equal times give 0, which the confirm path rejects.
     */
    private void computeDuration() {
        long duration = DateUtils.toMillis(endTime) - DateUtils.toMillis(beginTime);
        if (duration > 0)
            durationMinutes = (int) (duration / (60 * 1000));
        else if (duration < 0)
            durationMinutes = (int) ((86400 * 1000 + duration) / (60 * 1000));
        else
            durationMinutes = 0;
    }


    private void fillDateTime() {
        yearText.setText(calendar.get(Calendar.YEAR)+"年");
        // Calendar months are zero-based, hence the +1 for display.
        monthText.setText(calendar.get(Calendar.MONTH)+1+"月");
        dayText.setText(calendar.get(Calendar.DAY_OF_MONTH)+"日");

        // The default meeting begins two minutes from now and ends one hour later. If the end
        // falls on the next day, it is still paired with dateStr, the begin date, and
        // computeDuration's midnight wrap yields 60.
        beginDateTime = DateUtils.format(System.currentTimeMillis()+2*60*1000);
        endDateTime = DateUtils.format(System.currentTimeMillis()+2*60*1000+ 60 * 60 *1000);

        beginParts = beginDateTime.split(" ");
        endParts = endDateTime.split(" ");
        dateStr=beginParts[0];
        // Reads the hour and minute at fixed positions 0-2 and 3-5 of the time part, so the
        // formatted time must begin with a two-digit hour, a separator and a two-digit minute.
        beginHour=Integer.valueOf(beginParts[1].substring(0, 2));
        beginMinute=Integer.valueOf(beginParts[1].substring(3, 5));
        endHour=Integer.valueOf(endParts[1].substring(0, 2));
        endMinute=Integer.valueOf(endParts[1].substring(3, 5));

        beginTimeText.setText(beginParts[1]);
        endTimeText.setText(endParts[1]);
        durationMinutes = 60;
    }

    /**
     * Uses a 24-hour picker. The shown text pads the minute but not the hour, so 9 and 5 display
     * as 9:05; beginTime is later built from this text.
     */
    private void showBeginTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                beginHour = hourOfDay;
                beginMinute = minute;
                if(minute<10){
                    beginTimeText.setText(hourOfDay+":0"+minute);
                }else {
                    beginTimeText.setText(hourOfDay+":"+minute);
                }
            }
        },beginHour,beginMinute,true);
        timePickerDialog.show();
        // Re-applies the stored hour and minute after the dialog is shown.
        timePickerDialog.updateTime(beginHour,beginMinute);
    }

    private void showEndTimePicker() {
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                endHour = hourOfDay;
                endMinute = minute;
                if(minute<10){
                    endTimeText.setText(hourOfDay+":0"+minute);
                }else {
                    endTimeText.setText(hourOfDay+":"+minute);
                }
            }
        },endHour,endMinute,true);
        timePickerDialog.show();
        timePickerDialog.updateTime(endHour,endMinute);
    }

    /**
     * Passes no date listener and instead reads the picker inside its own positive button. The
     * calendar field is never updated, so reopening the dialog starts from the initial date again.
     * Cancel does nothing.
     */
    private void showDatePicker() {
        final DatePickerDialog dialog = new DatePickerDialog(this,null,
                    calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                yearText.setText(year+"年");
                monthText.setText(month+1+"月");
                dayText.setText(day+"日");
                // month+1 turns the picker's zero-based month 2 into 3.
                dateStr=year+"/"+(month+1)+"/"+day;
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned list replaces memberIds entirely; avatars are added only for ids found
        // locally, so the face list can be shorter than the member list.
        if (REQUEST_ADD_MEMBERS == requestCode && resultCode == 12){
            attendeeFaces.clear();
            memberIds.clear();
            memberIds = (ArrayList<Long>)data.getSerializableExtra("add_list");
            if (memberIds!=null && memberIds.size()>0){
                for (Long id:memberIds){
                    User user=UserDao.getUser(getApplicationContext(),id.longValue());
                    if (user!=null){
                        attendeeFaces.add(user.face);
                    }
                }
            }
            // The same attendeeFaces instance is passed back, so the adapter sees the refilled
            // list.
            faceAdapter.setData(attendeeFaces);
        }
    }

    @Override
    public void onCallConnected(Session session) {

    }

    @Override
    public void onCallEnded(Session session) {

    }

    @Override
    public void onCallFailed(Session session, CubeErrorCode cubeErrorCode) {
        // Closes the dialog whatever the reason, then picks a message for the two conference
        // errors and a generic one for the rest.
        dismissLoading();
        if (cubeErrorCode == CubeErrorCode.ConferenceInitFailed) {
            ToastUtils.makeText("会议服务器错误").show();
        } else {
            if (cubeErrorCode == CubeErrorCode.ConferenceNotExist) {
                ToastUtils.makeText("会议不存在").show();
            } else {
                ToastUtils.makeText("加入会议失败").show();
            }
        }
    }

    @Override
    public void onCallRinging(Session session) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.meeting_date_ll:
                showDatePicker();
                break;
            case R.id.meeting_time_begin_time:
                showBeginTimePicker();
                break;
            case R.id.meeting_time_end_time:
                showEndTimePicker();
                break;
            case R.id.add_members_ll:
                Intent intent=new Intent(getApplicationContext(),AddMembersActivity.class);
                intent.putExtra("existed_list",memberIds);
                startActivityForResult(intent,REQUEST_ADD_MEMBERS);
                break;
            case R.id.bt_sure:
                // Checks run in order (subject present, begin not in the past, nonzero duration,
                // enough members), and the first one that fails stops the confirm with a toast.
                if (TextUtils.isEmpty(themeText.getText())){
                    Animation shake=AnimationUtils.loadAnimation(this,R.anim.shake);
                    themeText.startAnimation(shake);
                    ToastUtils.makeText("会议主题不能为空").show();
                    break;
                }
                        theme = themeText.getText().toString().trim();
                        beginTime = dateStr + " " + beginTimeText.getText().toString().trim();
                        endTime = dateStr + " " + endTimeText.getText().toString().trim();
                // Allows one minute of slack, so a begin time just passed while the user was
                // editing is still accepted.
                if (DateUtils.toMillis(beginTime)<System.currentTimeMillis()-60*1000){
                    ToastUtils.makeText("日期设置错误").show();
                    break;
                }

                computeDuration();
                if (durationMinutes == 0) {
                    ToastUtils.makeText("会议时间设置不合法").show();
                    break;
                }
                // Two selected members plus the current user, added just below, gives the three
                // people the message asks for.
                if (memberIds.size() < 2) {
                    ToastUtils.makeText("请至少选择3人参加会议").show();
                    break;
                }
                if (!memberIds.contains(RalveRelApplication.currentUser.getId())) {
                    memberIds.add(RalveRelApplication.currentUser.getId());
                }
                if (loadingDialog!=null)
                loadingDialog.show();

                // Hands off to the Handler, which runs the creation steps one after another.
                handler.sendEmptyMessage(1000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_meeting);

        initViews();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, including a delayed 1002, so no step of the chain runs after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onGroupCreated(Group group, List<String> list) {
        Logger2.debug("fldy", group.getGroupId() + "==" + list.size());
        // The conference query runs 2000 ms after the group is reported created.
        handler.sendEmptyMessageDelayed(1002,2000);
    }

    @Override
    public void onGroupDeleted(Group group) {

    }

    @Override
    public void onGroupError(Group group, GroupError groupError) {
        dismissLoading();
        ToastUtils.makeText("会议服务器配置失败").show();
        // group can be null here, so the log text falls back to an empty string.
        Logger2.debug("fldy", group == null ? "" : (group.getDisplayName() + "error:" + groupError.getErrorCode() + " " + groupError.getErrorDesc()));
    }

    @Override
    public void onInProgress(Session session) {

    }

    @Override
    public void onMemberAdded(Group group, List<String> list, List<String> list1) {

    }

    @Override
    public void onMemberRemoved(Group group, List<String> list, List<String> list1) {

    }

    @Override
    public void onNewCall(CallDirection callDirection, Session session) {
        // Once the call session starts, the dialog is closed and this screen ends.
        dismissLoading();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog and removing both listeners means group or call callbacks that arrive
        // while paused are missed. Handler messages already queued still run.
        if (loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        CubeEngine.getInstance().getGroupService().removeGroupListener(this);
        CubeEngine.getInstance().getCallService().removeCallListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, so this activity is registered only while it is in the foreground.
        CubeEngine.getInstance().getGroupService().addGroupListener(this);
        CubeEngine.getInstance().getCallService().addCallListener(this);
    }


}
