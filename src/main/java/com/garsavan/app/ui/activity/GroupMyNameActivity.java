/*
 * Lets the user change their own display name inside one group. onCreate reads groupId and the
 * current alias from the "bundle" extra and fills the edit box. Tapping complete validates the
 * trimmed text and calls GroupApi.updateMyAlias. When the server reports Result.OK, the screen
 * updates both local stores, posts GroupRefreshEvent, notifies the group over the Cube message
 * service and closes. On any other state, a JSON error or a network error, only the loading dialog
 * is dismissed and the screen stays open.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.network.api.GroupApi;
import com.garsavan.app.event.GroupRefreshEvent;
import com.garsavan.app.bean.CustomMessageType;
import com.garsavan.app.bean.Result;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.manager.GroupAliasManager;
import com.garsavan.app.ui.manager.GroupDao;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.utils.Logger2;

import cube.service.CubeEngine;
import cube.service.message.CustomMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 我的群名片
 */
public class GroupMyNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleTextView;
    LoadingDialog loadingDialog;
    private EditText aliasEditText;
    private Button completeButton;
    /**
     * Holds the alias passed in until submit runs, and from then on the trimmed text taken from
     * the edit box.
     */
    String myAlias;
    String groupId;

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("我的群名片");
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        aliasEditText = (EditText) findViewById(R.id.my_alias_et);
        aliasEditText.setText(myAlias);
        // Called after setText, so the prefilled alias is already in the field.
        moveCursorToEnd(aliasEditText);
        completeButton = (Button) findViewById(R.id.complete_btn);
        completeButton.setOnClickListener(this);
    }

    private void initLoadingDialog() {
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private boolean validateInput() {
        boolean flag = true;
        // This also stores the trimmed text in myAlias, which submit then sends. Example: "  Tom
        // " becomes "Tom", while input of only spaces becomes empty, shakes the field and blocks
        // the request.
        myAlias = aliasEditText.getText().toString().trim();
        if (TextUtils.isEmpty(myAlias)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);//加载安卓动画资源
            aliasEditText.startAnimation(shake);//给组件播放动画效果
            flag = false;
        }
        return flag;
    }

    private void submit() {
        if (validateInput()) {
            loadingDialog.show();
            GroupApi api = new GroupApi();
            api.updateMyAlias(groupId, myAlias, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // The response is cast to Result, so any other type would throw
                    // ClassCastException here.
                    Result result = (Result) response;
                    Logger2.debug("修改我的群名片状态state：" + result.state);
                    int state = result.state;

                    if (Result.OK == state) {
                        String str = result.data.toString();
                        Logger2.debug("修改我的群名片返回的json串：" + str);

                        JSONObject json = null;
                        try {
                            json = new JSONObject(str);
                            // getString throws JSONException when "cube" is absent, which skips
                            // all local updates and the notification and leaves the screen open.
                            String cube = json.getString("cube");
                            // groupId must be a decimal string for Long.parseLong. Both local
                            // stores are keyed by the numeric group id, and the alias store is
                            // also keyed by the current user's id.
                            GroupAliasManager.updateAlias(GroupMyNameActivity.this, Long.parseLong(groupId), RalveRelApplication.currentUser.getId(), myAlias);
                            GroupDao.updateMyAlias(GroupMyNameActivity.this, Long.parseLong(groupId), myAlias);
                            // Posted only after both local writes, so listeners that reload see
                            // the new alias.
                            EventBus.getDefault().post(new GroupRefreshEvent());

                            // The notify message goes to the group's cube id and carries the
                            // change only in headers: the operate code, the group id, the user's
                            // id as tenantId and the new alias.
                            CustomMessage message = new CustomMessage();
                            message.setReceiver(cube);
                            message.setHeader("type", "notify");
                            CustomMessageType customMessageType = CustomMessageType.UpdateGroupAlias;
                            message.setHeader("operate", customMessageType.getType());
                            message.setHeader("groupId", groupId);
                            message.setHeader("tenantId", String.valueOf(RalveRelApplication.currentUser.getId()));
                            message.setHeader("alias", myAlias);
                            CubeEngine.getInstance().getMessageService().sendMessage(message);

                            finish();

                        } catch (JSONException e) {
                            loadingDialog.dismiss();
                            e.printStackTrace();
                        }

                    }

                    loadingDialog.dismiss();

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors only dismiss the dialog and log, so the user can tap complete
                    // again.
                    loadingDialog.dismiss();
                    Logger2.error("修改我的群名片出错error：" + error.getMessage());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.complete_btn:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_group_my_name);
        // The caller must supply a "bundle" extra containing groupId and myAlias, because
        // getBundleExtra returns null when it is missing.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        groupId = bundle.getString("groupId");
        myAlias = bundle.getString("myAlias");
        initTitleBar();
        initViews();
        initLoadingDialog();
    }
}
