/*
 * Shows one conference's subject, time range, presenter and member count and grid, and lets the
 * user join it by placing a call. onCreate reads the id from the intent and queries the server.
 * The reply is stored in fields, and a message to handler fills the views on the thread that
 * created the activity. Join is disabled when the conference has ended or starts more than ten
 * minutes later. Call events reach this screen only between onResume and onPause: a new call
 * closes it, and a failure dismisses the loading dialog and shows a toast chosen from the error
 * code.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.request.ConferenceRequest;
import com.garsavan.app.bean.ConferenceBatchBean;
import com.garsavan.app.bean.ConferenceBatchBean.ConferencesEntity;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.ui.widget.MyGridView;
import com.garsavan.app.utils.DateUtils;
import com.garsavan.app.utils.ToastUtils;

import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.Session;
import cube.service.call.CallDirection;
import cube.service.call.CallListener;

import java.util.List;

import org.json.JSONArray;

/**
 * 会议信息
 */
public class ConferenceInfoActivity extends BaseActivity implements View.OnClickListener, CallListener {


    private TextView titleView;
    private TextView backButton;
    TextView conferenceName;
    TextView presenterName;
    TextView conferenceTime;
    TextView memberCount;
    MyGridView membersGrid;
    List<User> members;
    ConferencesEntity conference;
    MemberGridAdapter memberAdapter;
    private Button cancelButton;
    Button joinButton;
    /**
     * Both are written by formatTimeRange, so they hold the values of the last conference it
     * formatted.
     */
    private long startTimeMillis;
    int durationMinutes;

    /**
     * Builds "start - end", where end is start plus howLong minutes and only the second
     * space-separated field of the formatted end is kept; for example, howLong 45 adds 45*60*1000
     * = 2,700,000 ms.
     */
    private String formatTimeRange(ConferencesEntity conference) {
        String startTime = conference.startTime;
        durationMinutes = conference.howLong;
        startTimeMillis = DateUtils.parse(startTime);
        return startTime+" - "+ DateUtils.format(startTimeMillis+durationMinutes*60*1000).split(" ")[1];
    }

    /**
     * Message code for the refresh case in handler; any other code only disables the join button.
     */
    private final int refreshMessageWhat = 8888;

    private void loadConference(long conferenceId) {
        ConferenceRequest request = new ConferenceRequest();
        JSONArray conferenceIds = new JSONArray();
        // The batch query carries just this one id, and only the first conference in the reply is
        // used.
        conferenceIds.put(conferenceId);
        request.queryConferences(conferenceIds, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.makeText("获取会议信息失败").show();
            }

            @Override
            public void onResponse(Object response) {
                handleResult((Result) response);
            }

            public void handleResult(Result result) {
                if(result.state == Result.OK) {
                    ConferenceBatchBean bean = new Gson().fromJson(result.data.toString(),ConferenceBatchBean.class);
                    // Nothing is posted when the state is not OK or the list is empty. The views
                    // then keep their layout text, and join shows the failure toast because
                    // conference stays null.
                    if(bean.total > 0 && bean.conferences.size() >= 1) {
                        conference = bean.conferences.get(0);
                        members = ((ConferencesEntity) bean.getConferences().get(0)).members;
                        // The fields are written before the message is sent, so handleMessage
                        // reads the new conference.
                        handler.obtainMessage(refreshMessageWhat).sendToTarget();
                    }
                }
            }
        });
    }

    private LoadingDialog loadingDialog = null;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshMessageWhat:
                    conferenceName.setText(conference.subject);
                    conferenceTime.setText(formatTimeRange(conference));
                    // Disables join once start plus duration is in the past; for example, a
                    // 60-minute meeting closes 3,600,000 ms after its start.
                    if(DateUtils.parse(conference.startTime) + durationMinutes*60*1000  < System.currentTimeMillis()) {
                        joinButton.setBackgroundResource(R.drawable.unusable_bg);
                        joinButton.setEnabled(false);
                    }

                    // Also disables join when the start is more than 600,000 ms, ten minutes,
                    // away: a start 15 minutes ahead gives 900,000 and is blocked, while 5 minutes
                    // ahead is allowed. Nothing in this screen enables the button again.
                    if((DateUtils.parse(conference.startTime) - System.currentTimeMillis() > 600*1000)) {
                        joinButton.setBackgroundResource(R.drawable.unusable_bg);
                        joinButton.setEnabled(false);
                    }
                    conferenceName.setText(conference.subject);
                    conferenceTime.setText(formatTimeRange(conference));
                    presenterName.setText(conference.presenter.name);
                    memberCount.setText(conference.members.size() + "人");
                    memberAdapter = new MemberGridAdapter(ConferenceInfoActivity.this);
                    membersGrid.setAdapter(memberAdapter);
                    break;
                default:
                    joinButton.setEnabled(false);
            }
        }
    };

    private void initViews() {
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleView.setText("会议信息");
        backButton.setVisibility(View.VISIBLE);

        conferenceName = (TextView) findViewById(R.id.conference_name);
        conferenceName.requestFocus();
        presenterName = (TextView) findViewById(R.id.conference_presenter_name);
        conferenceTime = (TextView) findViewById(R.id.conference_time);
        memberCount = (TextView) findViewById(R.id.conference_member_num);
        membersGrid = (MyGridView) findViewById(R.id.members_gv);

        joinButton = (Button) findViewById(R.id.bt_join_in_conf);
        cancelButton = (Button) findViewById(R.id.bt_cancel_conf);

        // Created once here and reused by joinConference and the call callbacks, which dismiss it
        // only while it is showing.
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage("正在进入会议...");
    }


    private void initConferenceFromIntent() {
        // Defaults to 0 when "conf_id" is absent, and that id is still queried.
        long id = getIntent().getLongExtra("conf_id",0);
        if(RalveRelApplication.currentUser.getId() == id) {
            cancelButton.setText("取消会议");
        }
        loadConference(id);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    private void joinConference() {
        if(conference == null) {
            ToastUtils.makeText(getString(R.string.failed_endter_conference)).show();
        } else {

            loadingDialog.show();
            // A false return from makeCall is an immediate failure. Otherwise the dialog stays up
            // until onNewCall, onCallFailed or onPause dismisses it.
            if (!CubeEngine.getInstance().getCallService().makeCall(conference.cube, true)) {
                loadingDialog.dismiss();
                ToastUtils.makeText(getString(R.string.failed_endter_conference)).show();
            }

        }
    }


    @Override
    public void onCallConnected(Session session) {

    }

    @Override
    public void onCallEnded(Session session) {

    }

    @Override
    public void onCallFailed(Session session, CubeErrorCode errorCode) {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Two error codes get specific messages; every other code gets a generic join failure.
        if (errorCode == CubeErrorCode.ConferenceInitFailed) {
            ToastUtils.makeText("会议服务器错误").show();
        } else if (errorCode == CubeErrorCode.ConferenceNotExist) {
            ToastUtils.makeText("会议不存在").show();
        } else {
            ToastUtils.makeText("加入会议失败").show();
        }
    }

    @Override
    public void onCallRinging(Session session) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_join_in_conf:
                joinConference();
                break;
            case R.id.bt_cancel_conf:
                // Cancel only shows a placeholder toast.
                ToastUtils.makeText("正在开发中").show();
                break;
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_info);
        initViews();
        initConferenceFromIntent();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending refresh before destruction, so handleMessage does not run against a
        // finished screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onInProgress(Session session) {

    }

    @Override
    public void onNewCall(CallDirection direction, Session session) {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (conference != null) {
            // Maps the current user's id to the conference's cube value in the shared map before
            // the screen closes.
            RalveRelApplication.idToName.put(RalveRelApplication.currentUser.getId(), conference.cube);
        }
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Removed on pause and re-added on resume, so call events reach this screen only while it
        // is in the foreground.
        CubeEngine.getInstance().getCallService().removeCallListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CubeEngine.getInstance().getCallService().addCallListener(this);
    }
}
