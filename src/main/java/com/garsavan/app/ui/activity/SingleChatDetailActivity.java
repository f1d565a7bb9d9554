/*
 * Shows the details of a one-to-one chat with the user whose id arrives in the userId extra. Each
 * onResume calls loadUser, which fetches that user through UserRequest, parses the tenant object
 * of the reply into the user field and posts updateWhat. The handler then fills the avatar and
 * name and reads the chat's recent record to set the pin switch. The user and recentMessage fields
 * are shared by the network callback, the handler and the listeners, so each action that needs the
 * user's cube first checks user or recentMessage for null. Other rows start a group with this
 * user, browse the chat's images or files, or clear its history after confirmation.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.request.UserRequest;
import com.garsavan.app.event.ChatClearEvent;
import com.garsavan.app.event.ChatRefreshEvent;
import com.garsavan.app.bean.GroupType;
import com.garsavan.app.bean.MessageRecent;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.helper.ChatClearer;
import com.garsavan.app.ui.helper.ChatHistoryCleaner;
import com.garsavan.app.ui.widget.CommonDialog;
import com.garsavan.app.utils.StringUtils;
import com.garsavan.app.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊信息界面
 */
public class SingleChatDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleText;
    SimpleDraweeView userHeadImage;
    private ImageView inviteMemberImage;
    TextView userNameText;
    SwitchButton topChatSwitch;
    private SwitchButton messageFreeSwitch;
    private RelativeLayout searchImageLayout;
    private RelativeLayout searchFileLayout;
    private RelativeLayout clearMessageLayout;

    private long userId;
    User user;
    MessageRecent recentMessage;

    /**
     * The only code the handler acts on; any other what value falls to the empty default branch.
     */
    private final int updateWhat = 1001;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case updateWhat:
                    // The face URL and the name are each checked for null before use.
                    if (user.getFace() != null) {
                        userHeadImage.setImageURI(Uri.parse(user.getFace()));
                    }
                    if(user.getName() != null) {
                        userNameText.setText(user.getName());
                    }

                    // Read fresh on every update, so the pin switch follows the stored record each
                    // time the screen resumes; with no recent record for this cube the switch
                    // keeps its current state.
                    recentMessage = ChatHistoryCleaner.getRecent(SingleChatDetailActivity.this, user.getCube());
                    if (recentMessage != null) {
                        // recentMessage is assigned before this call, so if the change listener
                        // fires it sees a non-null record and passes the same value to setTop.
                        topChatSwitch.setChecked(recentMessage.getIsTop());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_chat_detail);
        // Defaults to 0 when the extra is missing; loadUser sends it as text, so an id of 42 is
        // requested as "42".
        userId = getIntent().getLongExtra("userId", 0L);

        initTitleBar();
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards a pending updateWhat so the handler does not touch views after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes name, avatar and pin state each time the
        // user comes back to this screen.
        loadUser();
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleText.setText("聊天详情");
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        userHeadImage = (SimpleDraweeView) findViewById(R.id.user_head_img);
        inviteMemberImage = (ImageView) findViewById(R.id.invite_member_img);
        userNameText = (TextView) findViewById(R.id.user_name_tv);
        topChatSwitch = (SwitchButton) findViewById(R.id.top_chat_sv);
        messageFreeSwitch = (SwitchButton) findViewById(R.id.message_free_sv);
        searchImageLayout = (RelativeLayout) findViewById(R.id.search_image_layout);
        searchFileLayout = (RelativeLayout) findViewById(R.id.search_file_layout);
        clearMessageLayout = (RelativeLayout) findViewById(R.id.clear_message_layout);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        inviteMemberImage.setOnClickListener(this);
        searchImageLayout.setOnClickListener(this);
        searchFileLayout.setOnClickListener(this);
        clearMessageLayout.setOnClickListener(this);
        topChatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before a recent record exists the switch still moves but setTop is not called;
                // afterwards ChatHistoryCleaner.setTop and the in-memory recentMessage both get
                // the new value, keeping them in step.
                if (recentMessage != null) {
                    ChatHistoryCleaner.setTop(SingleChatDetailActivity.this, user.getCube(), isChecked);
                    recentMessage.setIsTop(isChecked);
                }
            }
        });
        messageFreeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    private void loadUser() {
        UserRequest request = new UserRequest();
        request.getUser(String.valueOf(userId), null, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(Object response) {
                handleResult((Result) response);
            }

            public void handleResult(Result result) {

                if (result.state == Result.OK) {
                    try {
                        Gson gson = new Gson();
                        JSONObject jsonObject = new JSONObject(result.data.toString());
                        // Only the tenant object inside data is mapped onto User; a reply without
                        // it throws JSONException, which is printed and leaves user and the screen
                        // unchanged.
                        user = gson.fromJson(jsonObject.getJSONObject("tenant").toString(), User.class);
                        // Sent only after user is assigned, so the handler reads the newly parsed
                        // user.
                        handler.obtainMessage(updateWhat).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;

            case R.id.invite_member_img:
                // The array holds only this chat's user; it travels with the CREATE type inside a
                // Bundle under the bundle extra.
                long[] userIdArray = {userId}; //单个用户id
                Intent intent = new Intent(this, GroupCreateActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", GroupType.CREATE.getType());
                bundle.putLongArray("userIdArray", userIdArray);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;

            case R.id.search_image_layout:
                // user stays null until the first successful load, so taps on these rows before
                // then do nothing.
                if (user != null) {
                    Intent intent1 = new Intent(this, MessageHistoryImageActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("toChatCube", user.getCube());
                    // Both history screens get the same pair of values: the other user's cube as
                    // toChatCube and the single-chat type.
                    bundle1.putInt("chatType", ChatType.SINGLE_CHAT.type());
                    intent1.putExtra("bundle", bundle1);
                    startActivity(intent1);
                }
                break;

            case R.id.search_file_layout:
                if (user != null) {
                    Intent intent1 = new Intent(this, MessageHistoryFileActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("toChatCube", user.getCube());
                    bundle1.putInt("chatType", ChatType.SINGLE_CHAT.type());
                    intent1.putExtra("bundle", bundle1);
                    startActivity(intent1);
                }
                break;

            case R.id.clear_message_layout:
                if (user != null) {
                    String userName;
                    // The dialog names the user by nickname when one is set and falls back to name
                    // when the nickname is empty.
                    if (StringUtils.isEmpty(user.getNickname())) {
                        userName = user.getName();
                    } else {
                        userName = user.getNickname();
                    }
                    CommonDialog commonDialog = new CommonDialog(this);
                    commonDialog.setMessage("确定清空和" + userName + "的聊天记录吗？");
                    commonDialog.setPositiveButton("清空", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The steps run in a fixed order: stored messages for the cube, the
                            // entry in RalveRelApplication.messagesByConversation, then a
                            // ChatClearEvent, then the recent record, then a ChatRefreshEvent, so
                            // each event goes to EventBus.a().c only after the data it concerns
                            // has been removed.
                            commonDialog.dismissDialog();
                            ChatClearer.clear(SingleChatDetailActivity.this, user.getCube());
                            RalveRelApplication.messagesByConversation.remove(user.getCube());
                            EventBus.a().c(new ChatClearEvent());
                            ChatHistoryCleaner.deleteRecent(SingleChatDetailActivity.this, user.getCube());
                            EventBus.a().c(new ChatRefreshEvent());
                            ToastUtils.makeText("已清空").show();
                        }
                    });
                    commonDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismissDialog();
                        }
                    });
                    commonDialog.setOutsideCancelable(true);
                    commonDialog.showDialog();
                }
                break;
        }
    }
}
