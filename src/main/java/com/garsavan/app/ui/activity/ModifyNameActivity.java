/*
 * Edits the current user's display name. The field is prefilled from
 * RalveRelApplication.currentUser. The title-bar confirm button checks the text and sends it with
 * the user id through LogoutRequest.updateName. On an OK reply the returned 'tenant' object is
 * merged into the current user. A message posted to handler after 500 ms then dismisses the
 * progress dialog and finishes the screen. A transport error or a non-OK state dismisses the
 * dialog and shows a toast.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.net.request.LogoutRequest;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改名字
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private TextView backButton;
    private TextView confirmButton;
    private TextView titleTextView;
    /**
     * Trimmed text most recently sent to the server.
     */
    private String newName;
    LoadingDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyname);
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.new_name_tv);
        titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("修改名字");
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        confirmButton = (TextView) findViewById(R.id.common_title_bar_operate_btn);
        confirmButton.setText("完成");
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // The field is left empty when the current user has no name.
        if (RalveRelApplication.currentUser.name != null) {
            nameEdit.setText(RalveRelApplication.currentUser.name);
        }

        progressDialog = LoadingDialog.create(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("更新中,请稍等");
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
     * thread and can touch the dialog. It acts only when what is 11.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 11) {
                progressDialog.dismiss();
                finish();
            }
        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.common_title_bar_operate_btn:
                // Rejects text that is blank after trimming or whose raw length, spaces included,
                // is 8 or more. For example 'abcdefg' (7) passes, 'abcdefgh' (8) fails, and '
                // abcdefg' also fails at 8 raw characters even though it trims to 7.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim()) || nameEdit.getText().length() >= 8) {
                    ToastUtils.makeText("新的名字长度不合法").show();
                } else {
                    newName = nameEdit.getText().toString().trim();
                    progressDialog.show();
                    LogoutRequest logoutRequest = new LogoutRequest();
                    logoutRequest.updateName(String.valueOf(RalveRelApplication.currentUser.id), newName, new ResponseCallback() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressDialog.dismiss();
                            ToastUtils.makeText("更新失败").show();
                        }

                        @Override
                        public void onResponse(Object object) {
                            Result result = (Result) object;
                            handleResult(result);
                        }

                        private void handleResult(Result result) {
                            if (result.state == Result.OK) {
                                Gson gson = new Gson();
                                try {
                                    JSONObject obj = new JSONObject(result.data.toString());
                                    // 'tenant' is read without a has check, so a missing key
                                    // raises JSONException, which the catch below handles.
                                    User user = gson.fromJson(obj.getJSONObject("tenant").toString(), User.class);
                                    RalveRelApplication.mergeUser(user);

                                    Message msg = new Message();
                                    msg.what = 11;
                                    // The 500 ms delay keeps the dialog visible briefly before
                                    // handler dismisses it and closes the screen.
                                    handler.sendMessageDelayed(msg, 500);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                progressDialog.dismiss();
                                ToastUtils.makeText("更新失败").show();
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
