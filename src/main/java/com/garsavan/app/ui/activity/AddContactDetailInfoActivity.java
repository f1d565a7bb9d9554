/*
 * Shows one user's profile. The user id and a read-only flag come from the intent's "bundle"
 * extra, the profile is fetched through UserService, and the parsed User is handed to a Handler
 * that fills the views and picks which buttons show. onCreate must run initViews first, since both
 * the load result and setListeners use the views it finds. From a loaded profile the page can send
 * a friend request, which on success also pushes a custom notify message to the target's cube
 * account, or open CoreActivity for a single chat in one of three view types. onDestroy clears the
 * handler so a late load result never reaches the views.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.service.UserService;
import com.garsavan.app.bean.CustomMessageType;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.manager.CallStateManager;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cube.service.CubeEngine;
import cube.service.message.CustomMessage;

/**
 * 用户详细资料页面，用户 id 和只读标记从 intent 的 "bundle" 中读取
 */
public class AddContactDetailInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept after loading so the add-friend request can reuse the same id.
     */
    private Long userId;
    public User user;
    /**
     * Used in two roles: as the "flag" value that marks the page read-only, and as the
     * Message.what that the load callback sends to the handler.
     */
    private final int flagCode = 111;


    ImageView morePoint;
    SimpleDraweeView headImage ;
    TextView  nicknameText,emailText;
    Button addFriendButton ;
    LinearLayout friendActions;
    RelativeLayout addFriendLayout ,friendActionsLayout;

    public RelativeLayout titleBar; //标题条
    private   TextView backButton;//返回按钮
    private   TextView operateButton;//操作按钮

    TextView shortMessageButton,videoCallButton,whiteboardButton;//私信，音视频，白板
    /**
     * Rebuilt on every openChat call; the fields only hold the intent between building it and
     * starting it.
     */
    Intent chatIntent;
    Bundle chatBundle;

    /**
     * Set in loadUser before the request starts, so it is already known when the handler runs.
     */
    Boolean readOnly ;  // 该页面是否只读, 如果是，则不显示[添加好友，聊天信息]按钮


    /**
     * Starts CoreActivity for a single chat with the loaded user, with viewType 0, 1 or 2 from the
     * message, audio/video and whiteboard buttons. It reads user.cube, so it depends on the
     * profile having loaded. The current call state is added only while the engine session is in a
     * call.
     */
    private void openChat(int viewType) {
        chatIntent = new Intent(getApplicationContext(), CoreActivity.class);
        chatBundle = new Bundle();
        chatBundle.putInt("view_type", viewType);
        chatBundle.putString("to_chat", user.cube);
        chatBundle.putInt("chat_type", ChatType.SINGLE_CHAT.type);

        if (CubeEngine.getInstance().getSession().isCalling()) {
            chatBundle.putInt("call_state", CallStateManager.getInstance().getCallState());
        }

        chatIntent.putExtra("chat_data", chatBundle);
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);startActivity(chatIntent);
    }

    private void loadUser() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // getLong returns a primitive that is boxed here, so userId is non-null at the check
        // below, and a missing "id" key gives 0.
        userId = bundle.getLong("id");
        // Only a flag of exactly 111 makes the page read-only. Any other value, including a
        // missing key read as 0, leaves it editable.
        readOnly = bundle.getInt("flag") == flagCode ? true : false;

        if (userId != null) {
            UserService us = new UserService();
            us.getUser(String.valueOf(userId), null, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    Result result = (Result) response;
                    // A non-OK state closes the page in the same way as a network error.
                    if(result.state == Result.OK) {
                        try {
                            Gson gson = new Gson();
                            JSONObject data = new JSONObject(result.data.toString());
                            // The user is read from the "tenant" object inside data. If the JSON
                            // fails to parse, no message is sent and the page is closed.
                            user = gson.fromJson(data.getJSONObject("tenant").toString(), User.class);

                            // The callback only stores the user; all view updates happen in the
                            // handler when it receives this message.
                            handler.obtainMessage(flagCode).sendToTarget();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            finish();
                        }
                    } else {
                        finish();
                    }
                }

                // A failed load closes the page, as there is no user data to show.
                @Override
                public void onErrorResponse(VolleyError error) {
                    finish();
                }
            });
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        // Listeners are attached before the profile loads, so the chat handlers rely on user being
        // set by the time their buttons are shown.
        addFriendButton.setOnClickListener(this);
        operateButton.setOnClickListener(this);
        morePoint.setOnClickListener(this);
        shortMessageButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);
        whiteboardButton.setOnClickListener(this);
    }
    private void initViews() {
        TextView titleView = ((TextView) findViewById(R.id.common_title_bar_title_name_tv));
        titleView.setText("详细资料");

        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        headImage = (SimpleDraweeView)findViewById(R.id.head_iv);
        nicknameText  =(TextView)  findViewById(R.id.personal_info_nickname);
        emailText   =(TextView)  findViewById(R.id.personal_info_email_address);
        addFriendButton  =(Button)  findViewById(R.id.add_friend);
        addFriendLayout = (RelativeLayout)findViewById(R.id.add_friend_rl);
        friendActions =(LinearLayout) findViewById(R.id.linearlayout1);
        friendActionsLayout = (RelativeLayout)findViewById(R.id.linearlayout1_rl);
        operateButton = (TextView) findViewById(R.id.common_title_bar_operate_btn);
        operateButton.setVisibility(View.VISIBLE);
        morePoint =(ImageView) findViewById(R.id.more_point);
        titleBar = (RelativeLayout)findViewById(R.id.title);
        shortMessageButton = (TextView) findViewById(R.id.short_message);
        videoCallButton = (TextView) findViewById(R.id.creat_yinshipin);
        whiteboardButton = (TextView) findViewById(R.id.whiteboard);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 开始聊天
            case R.id.short_message:
                // The three chat buttons differ only in the view_type they pass to CoreActivity.
                openChat(0);
                break;
            case R.id.creat_yinshipin:
                openChat(1);
                break;
            case R.id.whiteboard:
                openChat(2);
                break;

            // 添加好友
            case R.id.add_friend:
                UserService us = new UserService();
                us.addFriend(userId, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        Result result = (Result) response;
                        Logger2.info("添加好友状态：" + result.state);
                        // Only an OK state with a known cube id locks the button and notifies the
                        // target. An OK state with a null cube id changes nothing on screen.
                        if(result.state == Result.OK ) {
                            if(user.cube != null ){//发送消息
                                addFriendButton.setText("已申请");

                                // Disabling the button and its focus blocks a second request from
                                // this page.
                                addFriendButton.setEnabled(false);
                                addFriendButton.setFocusable(false);
                                String toUser = user.cube;//发送用户
                                //自定义消息发送
                                CustomMessage m = new CustomMessage();
                                // The receiver gets a notify message whose operate header marks it
                                // as a friend request and whose body names the current user.
                                m.setReceiver(toUser);
                                m.setHeader("type", "notify");//要搞个常量
                                m.setHeader("operate", CustomMessageType.AddFriend.getType());
                                m.setBody(RalveRelApplication.currentUser.getName() + "想添加你为好友");
                                CubeEngine.getInstance().getMessageService().sendMessage(m);
                            }
                        } else if (result.state == 3104) {
                            // State 3104 locks the button as success does, but sends no message
                            // and only shows a toast asking the user to wait.
                            addFriendButton.setText("已申请");

                            addFriendButton.setEnabled(false);
                            addFriendButton.setFocusable(false);
                            ToastUtils.makeText("等待对方同意，无须再次申请").show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, and the button stays enabled and unchanged.
                        Logger2.error("添加好友出错：" + error.getMessage());
                    }
                });
                break;

            // 更多操作
            case R.id.more_point:
                //修改PopupWindow，要点记下
                View popupWindow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.detail_point_popupwindow, null);
                // 创建一个PopupWindow
                // 参数1：contentView 指定PopupWindow的内容
                // 参数2：width 指定PopupWindow的width
                // 参数3：height 指定PopupWindow的height
                // 参数4： focusable true表示能够接收焦点
                PopupWindow window = new PopupWindow(popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // A new popup is built from detail_point_popupwindow on each tap. Focus and
                // outside touches are enabled, so a tap outside closes it.
                window.setTouchable(true);
                window.setOutsideTouchable(true);
                // 注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // 显示在操作按钮正下方
                window.showAsDropDown(operateButton);
                break;
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the page with ActivityStack before the layout is set.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.add_newfriend_detail_info);

        // initViews must come first, because setListeners and the load handler both use the views
        // it finds.
        initViews();
        loadUser();
        setListeners();
    }


    // 用户资料加载完成后刷新界面
    Handler handler = new Handler() {
        // Acts only on what equal to flagCode. It reads user, which the load callback assigns just
        // before sending the message.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case flagCode:
                    nicknameText.setText(user.name);

                    emailText.setText(user.email);
                    Uri uri = Uri.parse(user.face);
                    headImage.setImageURI(uri);

                    // The two isFriend branches are exclusive. For a friend, addFriendLayout and
                    // morePoint keep whatever visibility the layout gives them.
                    if (!user.isFriend) {
                        addFriendButton.setVisibility(View.VISIBLE);
                        addFriendLayout.setVisibility(View.VISIBLE);
                        friendActions.setVisibility(View.GONE);
                        friendActionsLayout.setVisibility(View.GONE);
                        morePoint.setVisibility(View.GONE);
                    }


                    if (user.isFriend) {
                        addFriendButton.setVisibility(View.GONE);
                        friendActions.setVisibility(View.VISIBLE);
                        friendActionsLayout.setVisibility(View.VISIBLE);
                    }

                    // 如果是只读，则隐藏添加好友、聊天和更多按钮
                    if (readOnly) {
                        // Read-only wins over the friend state because this block runs last and
                        // hides whole layouts, not just the button.
                        addFriendLayout.setVisibility(View.GONE);
                        friendActionsLayout.setVisibility(View.GONE);
                        morePoint.setVisibility(View.GONE);

                    }

                    break;
                default:
                    break;
            }
            super.handleMessage(msg);

        }

    };

    @Override
    protected void onDestroy() {
        // Removing every queued message stops a load that completes after destroy from updating
        // views that no longer exist.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
