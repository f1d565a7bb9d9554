/*
 * Shows a conference's settings page. It looks up the conference by the "conf_cube" intent extra
 * through ConferenceManager, fills in the subject, start time and member count, and then asks the
 * server for that conference's member list. The network callback stores the returned list in the
 * members field and posts message 1001. The handler then dismisses the loading dialog and hands
 * that list to the grid adapter. Clicks on the back button, QR layout, exit and end buttons all
 * route through onClick, and onDestroy drops any message still pending.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.request.ConferenceRequest;
import com.garsavan.app.bean.ConferenceBatchBean;
import com.garsavan.app.bean.ConferencesEntity;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.adapter.ConferenceMemberAdapter;
import com.garsavan.app.ui.helper.ConferenceManager;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.ui.widget.MyGridView;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.ToastUtils;

import cube.service.CubeEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Description：会议设置页
 */
public class ConferenceSettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout qrcodeLayout;
    private MyGridView memberGrid;
    private TextView subjectView, timeView, memberNumView;
    private SwitchButton speakerModeSwitch;
    private Button exitButton;
    private Button endButton;
    private TextView backButton;
    private ConferencesEntity conference;
    List<User> members;
    ConferenceMemberAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * Built without a looper argument during activity construction, so it delivers on the main
     * thread; that is where the grid and dialog are touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // members loaded
                case 1001:
                    dismissLoading();
                    // Passes whatever the members field holds at delivery time, which handleResult
                    // or onActivityResult may have replaced.
                    adapter.updateData(members);
                    break;
            }
        }
    };

    private void loadConference() {
        members = new ArrayList<>();
        // Missing extra gives a null id, which is passed on unchanged to the lookup.
        String conferenceId = getIntent().getStringExtra("conf_cube");
        conference = ConferenceManager.getConference(this, conferenceId);
        if (conference == null) {
            ToastUtils.makeText("会议数据出错").show();
            SystemClock.sleep(1000);
            finish();
        } else {
            // The count comes from the locally stored conference, not from the server list the
            // grid later shows, so the two can differ.
            memberNumView.setText(conference.members.size() + "人");
            subjectView.setText(conference.subject);
            timeView.setText(conference.startTime);
            // The adapter starts with the empty list from above; the grid fills only when message
            // 1001 arrives.
            adapter = new ConferenceMemberAdapter(getApplicationContext(), members, conference.presenter.name);
            memberGrid.setAdapter(adapter);
            loadMembers();

            ToastUtils.makeText("此页面部分功能正在开发，无法使用").show();

        }

    }

    private void loadMembers() {
        ConferenceRequest conferenceRequest = new ConferenceRequest();
        JSONArray ids = new JSONArray();
        // The query takes a JSON array of ids; only this one conference id is sent.
        ids.put(conference.conferenceId);
        conferenceRequest.queryConferences(ids, new ResponseCallback<Result>() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the dialog closes but the grid stays empty, since no 1001
                // message is posted.
                dismissLoading();
                ToastUtils.makeText("网络超时").show();
                Logger2.error("ConferenceSettingActivity: ", volleyError.toString());
            }

            @Override
            public void onResponse(Result result) {
                handleResult(result);
            }

            private void handleResult(Result result) {
                // Only an OK state posts 1001; any other state leaves the grid and the loading
                // dialog as they are. With no conference for the id, the members stay as they are.
                if (result.state == Result.OK) {
                    Gson gson = new Gson();
                    ConferenceBatchBean batchBean = gson.fromJson(result.data.toString(), ConferenceBatchBean.class);
                    if (!batchBean.conferences.isEmpty()) {
                        members = batchBean.conferences.get(0).members;
                    }
                    // Routing through the handler keeps dialog dismissal and the adapter update
                    // together in one place.
                    handler.obtainMessage(1001).sendToTarget();
                }
            }
        });
    }

    private void initViews() {
        backButton = (TextView) this.findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        TextView titleNameTv = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleNameTv.setText(getString(R.string.conference_setting));
        memberGrid = (MyGridView) findViewById(R.id.gv_member);
        memberNumView = (TextView) findViewById(R.id.tv_member_num);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.conference_qrcode_layout);
        subjectView = (TextView) findViewById(R.id.tv_subject);
        timeView = (TextView) findViewById(R.id.tv_time);
        speakerModeSwitch = (SwitchButton) findViewById(R.id.sb_speaker_mode);
        exitButton = (Button) findViewById(R.id.bt_exit);
        endButton = (Button) findViewById(R.id.bt_end);
        // The dialog is created and shown here, before loadConference, so the callbacks that
        // dismiss it always find it set.
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setLoadingText("正在加载数据");
        loadingDialog.show();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the member count are not members; only the first two react.
                // With 5 members, positions 5 and 6 show a toast and 7 or more do nothing.
                if (position >= members.size()) {
                    if (position == members.size()) {
                        ToastUtils.makeText("正在开发").show();
                    } else if (position == members.size() + 1) {
                        ToastUtils.makeText("正在开发").show();
                    }
                }
            }
        });
        endButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    private void showQrcodeDialog() {
        // The view from layout_conference_qrcode is set into this dialog before it is shown; the
        // images load from the conference's face and qrCode strings.
        android.support.v7.app.h dialog = new android.support.v7.app.i(this).b();
        View view = View.inflate(this, R.layout.layout_conference_qrcode, null);
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.ic_conference);
        TextView subject = (TextView) view.findViewById(R.id.tv_subject);
        SimpleDraweeView qrImage = (SimpleDraweeView) view.findViewById(R.id.qr_img);
        icon.setImageURI(Uri.parse(conference.face));
        qrImage.setImageURI(Uri.parse(conference.qrCode));
        subject.setText(conference.subject);
        dialog.a(view);
        dialog.show();
    }

    final void dismissLoading() {
        // The guard makes a second call, or a call after the dialog has closed, do nothing; both
        // the handler and the error callback call this.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the field is replaced; the grid shows this list once a later 1001 message is
        // handled.
        members = (List<User>) data.getSerializableExtra("member_list");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.conference_qrcode_layout:
                showQrcodeDialog();
                break;
            case R.id.bt_exit:
                // The exit button ends the active call first, then clears the application's static
                // idToName collection, then closes the page.
                CubeEngine.getInstance().getCallService().terminateCall();
                RalveRelApplication.idToName.clear();
                finish();
                break;
            case R.id.bt_end:
                ToastUtils.makeText("正在开发").show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_setting);
        // initViews must run first, because loadConference writes into the views it finds and the
        // dialog it creates.
        initViews();
        loadConference();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending 1001 message so the adapter and dialog are not touched after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
