/*
 * Renames a group. onCreate reads groupId and the current name from the "bundle" extra and fills
 * the edit box. Tapping complete validates the trimmed text, calls GroupApi.updateGroupName and,
 * on Result.OK, updates the name in GroupDao, posts GroupRefreshEvent, sends a notify message with
 * a readable body when the response names a cube id, and closes the screen. On any other state, a
 * JSON parse error or a network error, only the loading dialog is dismissed.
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
import com.garsavan.app.ui.manager.GroupDao;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.utils.Logger2;

import cube.service.CubeEngine;
import cube.service.message.CustomMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: 群名称
 */
public class GroupNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleTextView;
    LoadingDialog loadingDialog;
    private EditText nameEditText;
    private Button completeButton;
    /**
     * Starts as the name passed in, and after validateInput holds the trimmed text from the edit
     * box.
     */
    String groupName;
    String groupId;

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("群名称");
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        nameEditText = (EditText) findViewById(R.id.group_name_et);
        nameEditText.setText(groupName);
        moveCursorToEnd(nameEditText);
        completeButton = (Button) findViewById(R.id.complete_btn);
        completeButton.setOnClickListener(this);
    }

    private void initLoadingDialog() {
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private boolean validateInput() {
        boolean flag = true;
        // Example: "  Team  " is sent as "Team", while blank input shakes the field and sends
        // nothing.
        groupName = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(groupName)) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);//加载安卓动画资源
            nameEditText.startAnimation(shake);//给组件播放动画效果
            flag = false;
        }
        return flag;
    }

    private void submit() {
        if (validateInput()) {
            loadingDialog.show();
            GroupApi api = new GroupApi();
            api.updateGroupName(groupId, groupName, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    Result result = (Result) response;
                    Logger2.debug("修改群名称状态state：" + result.state);

                    int state = result.state;

                    if (Result.OK == state) {

                        String str = result.data.toString();
                        Logger2.debug("修改群名称返回的json串：" + str);

                        JSONObject json = null;
                        try {
                            json = new JSONObject(str);
                            // optString yields "" when "cube" is missing, so the local rename, the
                            // refresh event and finish still happen and only the notification is
                            // skipped; by contrast, the alias screen aborts in that case.
                            String cube = json.optString("cube");
                            // Only the group name is changed locally, keyed by the numeric
                            // groupId, which must parse as a long.
                            GroupDao.updateGroupName(GroupNameActivity.this, Long.parseLong(groupId), groupName);
                            EventBus.getDefault().post(new GroupRefreshEvent());

                            CustomMessage message = new CustomMessage();
                            message.setReceiver(cube);
                            message.setHeader("type", "notify");
                            CustomMessageType customMessageType = CustomMessageType.UpdateGroupName;
                            message.setHeader("operate", customMessageType.getType());
                            message.setHeader("groupId", groupId);
                            message.setHeader("groupName", groupName);

                            String body = "";
                            // Example: for a current user named <name> and the new name "Team",
                            // the body reads <name>修改了群名称为 "Team" with a trailing space.
                            body = body + RalveRelApplication.currentUser.getName() + "修改了群名称为 \"" + groupName + "\" ";
                            message.setBody(body);
                            if (!TextUtils.isEmpty(cube)) {
                                CubeEngine.getInstance().getMessageService().sendMessage(message);
                            }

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
                    loadingDialog.dismiss();
                    // Errors are logged at debug level and only close the dialog, so the name can
                    // be submitted again.
                    Logger2.debug("修改群名称出错error：" + error.getMessage());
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
        setContentView(R.layout.activity_group_name);
        // The caller must supply a "bundle" extra containing groupId and groupName.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        groupId = bundle.getString("groupId");
        groupName = bundle.getString("groupName");
        initTitleBar();
        initViews();
        initLoadingDialog();
    }
}
