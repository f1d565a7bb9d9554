/*
 * Shows a group chat's detail screen: member count and grid, group name, latest notice, the user's
 * alias in the group and a pin-chat switch, with entry points to edit these, browse image or file
 * history, clear messages or leave the group. Each onResume reads the group id from the launching
 * intent and loadGroupDetail fetches the group over the network; its callback parses the JSON with
 * Gson, loads members from the local GroupAliasManager and posts message 200 to uiHandler, which
 * fills the views. A background HandlerThread created in onCreate and quit in onDestroy can load
 * the same data from GroupDao and also ends by posting 200. A GroupRefreshEvent on the EventBus
 * triggers a reload. The fields group, members, founderId, notice and recentMessage are shared
 * between these loaders and the click handlers, several of which check group for null first.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.bean.Group;
import com.garsavan.app.bean.GroupNotice;
import com.garsavan.app.bean.GroupType;
import com.garsavan.app.bean.GroupUser;
import com.garsavan.app.bean.MessageRecent;
import com.garsavan.app.bean.Result;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.event.ChatClearEvent;
import com.garsavan.app.event.ChatRefreshEvent;
import com.garsavan.app.event.GroupRefreshEvent;
import com.garsavan.app.net.api.GroupApi;
import com.garsavan.app.ui.adapter.GroupMemberAdapter;
import com.garsavan.app.ui.helper.ChatClearer;
import com.garsavan.app.ui.helper.ChatHistoryCleaner;
import com.garsavan.app.ui.helper.GroupAliasManager;
import com.garsavan.app.ui.helper.GroupDao;
import com.garsavan.app.ui.widget.CommonDialog;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.StringUtils;
import com.garsavan.app.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 群组详情
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView backBtn;
    private TextView titleTv;

    TextView allMemberTv;
    private GridView membersGrid;//群成员列表
    private RelativeLayout groupNameLayout;
    private RelativeLayout qrCodeLayout;
    private LinearLayout noticeLayout;
    private TextView noticeContentTv;
    private TextView noticeEmptyTv;
    private RelativeLayout myGroupNameLayout;
    TextView myGroupNameTv;
    SwitchButton topChatSwitch;
    private SwitchButton messageFreeSwitch;
    private RelativeLayout searchImageLayout;
    private RelativeLayout searchFileLayout;
    private RelativeLayout clearMessageLayout;
    private Button deleteGroupBtn;

    /**
     * Built in initViews over the initial empty members list; each load hands it the new list and
     * founder id through update.
     */
    GroupMemberAdapter memberAdapter;

    /**
     * Background looper that keeps GroupDao and GroupAliasManager reads off the main thread; it
     * must be quit in onDestroy or its looper keeps running after the activity is gone.
     */
    private HandlerThread taskThread;
    Handler taskHandler;

    LoadingDialog loadingDialog;

    /**
     * Replaced rather than mutated on each load; its size decides, in the grid click listener,
     * which positions are members and which are the trailing add and remove cells.
     */
    List<GroupUser> members = new ArrayList<>();
    /**
     * Null until the first successful load.
     */
    Group group = null;
    /**
     * Copied from group in the 200 handler, so it stays 0 until a load completes and any founder
     * check made earlier is passed 0.
     */
    long founderId = 0;
    /**
     * Set only when a loaded group has at least one notice; while null the empty-notice view is
     * shown and only the founder may open the notice editor.
     */
    GroupNotice notice = null;
    /**
     * Recent-conversation entry for this group's cube; while it is null, toggling the pin switch
     * has no effect.
     */
    MessageRecent recentMessage;
    /**
     * Re-read in every onResume; the background loader parses it with Long.parseLong, so a
     * non-numeric value would throw NumberFormatException there.
     */
    String groupId;//传过来的群号

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread; both loaders post code 200 here so that all view updates stay on the UI thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    if (null != group) {
                        founderId = group.getFounderId();
                        // The count is the list size followed by a suffix, so 12 members shows
                        // "12人".
                        allMemberTv.setText(members.size() + "人");
                        memberAdapter.update(members, founderId);
                        groupNameTv.setText(group.getName());
                        // Without a group alias the user's nickname is shown, and the account name
                        // if the nickname is empty too.
                        if (StringUtils.isEmpty(group.getMyAlias())) {
                            myGroupNameTv.setText(StringUtils.isEmpty(RalveRelApplication.currentUser.nickname) ? RalveRelApplication.currentUser.name : RalveRelApplication.currentUser.nickname);
                        } else {
                            myGroupNameTv.setText(group.getMyAlias());
                        }
                        // The notice shown is the last element of the list, so with three notices
                        // index 2 is used.
                        if (group.getNotices() != null && group.getNotices().size() > 0) {
                            List<GroupNotice> notices = group.getNotices();
                            notice = notices.get(notices.size() - 1);
                        }
                        showNotice(notice);
                        // Looks up the recent-conversation entry by the group's cube and copies
                        // its stored pin flag into the switch.
                        recentMessage = ChatHistoryCleaner.getRecent(GroupDetailActivity.this, group.getCube());
                        if (recentMessage != null) {
                            topChatSwitch.setChecked(recentMessage.getIsTop());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound in initViews like the other views, even though it is declared after the handler.
     */
    TextView groupNameTv;

    /**
     * Opens the profile screen with the user id under the nested "bundle" extra; the extra flag is
     * added only when the id equals the current user's id.
     */
    private void openContactDetail(long id) {
        Intent intent = new Intent(this, AddContactDetailInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("id", id);
        if (id == RalveRelApplication.currentUser.id) {
            //查看的是自己的信息
            bundle.putInt("flag", 111);
        }
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Toggles the two notice views so that exactly one of them is visible at a time.
     */
    private void showNotice(GroupNotice groupNotice) {
        if (null == groupNotice) {
            noticeContentTv.setVisibility(View.GONE);
            noticeEmptyTv.setVisibility(View.VISIBLE);
        } else {
            String content = groupNotice.getContent();
            noticeEmptyTv.setVisibility(View.GONE);
            noticeContentTv.setVisibility(View.VISIBLE);
            noticeContentTv.setText(content);
        }
    }

    /**
     * The loading dialog is dismissed on every path: success, a non-OK state and a Volley error.
     */
    private void loadGroupDetail(String groupId) {
        loadingDialog.show();
        GroupApi groupApi = new GroupApi();
        groupApi.getGroupInfo(groupId, null, new ResponseCallback() {

            public void onQueryResult(Result result) {
                Logger2.info("查询群组详情状态state：" + result.state);
                int state = result.state;
                if (Result.OK == state) {
                    // The response payload is converted to a JSON string and mapped onto Group
                    // with Gson.
                    String json = result.data.toString();
                    Logger2.info("查询群组详情json串：" + json);
                    Gson gson = new Gson();
                    group = gson.fromJson(json, Group.class);
                    // Members come from the local store keyed by the parsed group id, not from the
                    // response JSON.
                    List<GroupUser> gus = GroupAliasManager.getGroupUsers(GroupDetailActivity.this, group.getId());
                    members = gus;
                    // View updates are posted to uiHandler rather than done here, so they run on
                    // the main thread.
                    uiHandler.sendEmptyMessage(200);
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Logger2.error("查询群组详情出错error：" + error.getMessage());
            }

            @Override
            public void onResponse(Object response) {
                // Volley hands over a plain Object; the cast assumes GroupApi always delivers a
                // Result and would throw ClassCastException otherwise.
                onQueryResult((Result) response);
            }
        });
    }

    /**
     * Order matters: stored messages are deleted and the in-memory list for the cube removed
     * before ChatClearEvent is posted, so listeners see the empty state; the conversation history
     * is then cleared before ChatRefreshEvent, so refreshed lists no longer show it.
     */
    void clearChatRecord(String cube) {
        ChatClearer.clearMessages(this, cube);
        RalveRelApplication.messagesByConversation.remove(cube);
        //清空内存中消息后发送一个event
        EventBus.getDefault().post(new ChatClearEvent());
        ChatHistoryCleaner.clearHistory(this, cube);
        EventBus.getDefault().post(new ChatRefreshEvent());
        ToastUtils.makeText("已清空").show();
    }

    /**
     * 删除并退出群组
     */
    void deleteAndQuit(String groupId) {
        // On an OK state the response data must carry "id" and "cube"; the group row is deleted
        // locally, its history cleared, and the user sent to MainActivity. A missing key throws
        // JSONException, which only dismisses the dialog and leaves this screen open.
        loadingDialog.show();
        GroupApi groupApi = new GroupApi();
        groupApi.quitGroup(groupId, new ResponseCallback() {

            public void onDeleteResult(Result result) {
                Logger2.info("删除并退出群组状态state：" + result.state);
                int state = result.state;
                if (Result.OK == state) {
                    String json = result.data.toString();
                    Logger2.info("删除并退出群组json串：" + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        long id = jsonObject.getLong("id");
                        String cube = jsonObject.getString("cube");
                        GroupDao.deleteGroup(GroupDetailActivity.this, id);
                        ChatHistoryCleaner.clearHistory(GroupDetailActivity.this, cube);
                        loadingDialog.dismiss();
                        // Starting MainActivity before finish keeps the user from returning to the
                        // details of a group they have left.
                        startActivity(new Intent(GroupDetailActivity.this, MainActivity.class));
                        finish();
                    } catch (JSONException e) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                Logger2.error("删除并退出群组出错error：" + error.getMessage());
            }

            @Override
            public void onResponse(Object response) {
                onDeleteResult((Result) response);
            }
        });
    }

    //处理后台任务
    private void initTaskThread() {
        // Background priority keeps database reads from competing with the UI thread.
        taskThread = new HandlerThread("TaskThread", Process.THREAD_PRIORITY_BACKGROUND);
        taskThread.start();
        taskHandler = new Handler(taskThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 100 loads the group from GroupDao and, if found, chains to code 300 on
                    // this same thread.
                    case 100:
                        group = GroupDao.getGroup(GroupDetailActivity.this, Long.parseLong(groupId));
                        if (group != null) {
                            // 100 + 200 is 300, the member-loading step.
                            taskHandler.sendEmptyMessage(100 + 200);
                        }
                        break;
                    // Members replace the list only when the lookup returns non-null; 100 + 100
                    // posts code 200, the same UI message the network load uses.
                    case 100 + 200:
                        if (group != null) {
                            List<GroupUser> gus = GroupAliasManager.getGroupUsers(GroupDetailActivity.this, group.getId());
                            if (gus != null) {
                                members = gus;
                                uiHandler.sendEmptyMessage(100 + 100);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initTitleBar() {
        backBtn = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        // The title bar is shared layout, so its back button is made visible here and handled in
        // onClick.
        titleTv.setText("聊天详情");
        backBtn.setOnClickListener(this);
    }

    /**
     * Must run before any load completes, since the 200 handler writes into these views and the
     * adapter.
     */
    private void initViews() {
        allMemberTv = (TextView) findViewById(R.id.group_all_member_tv);
        membersGrid = (GridView) findViewById(R.id.members_gv);
        groupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.group_qrcode_layout);
        noticeLayout = (LinearLayout) findViewById(R.id.group_notice_layout);
        noticeContentTv = (TextView) findViewById(R.id.group_notice_content);
        noticeEmptyTv = (TextView) findViewById(R.id.group_notice_content2);
        myGroupNameLayout = (RelativeLayout) findViewById(R.id.my_group_name_layout);
        myGroupNameTv = (TextView) findViewById(R.id.my_group_name_tv);
        topChatSwitch = (SwitchButton) findViewById(R.id.sb_group_top_chat);
        messageFreeSwitch = (SwitchButton) findViewById(R.id.sb_group_message_free);
        searchImageLayout = (RelativeLayout) findViewById(R.id.search_message_image_layout);
        searchFileLayout = (RelativeLayout) findViewById(R.id.search_message_file_layout);
        clearMessageLayout = (RelativeLayout) findViewById(R.id.clear_message_layout);
        deleteGroupBtn = (Button) findViewById(R.id.delete_group_btn);

        groupNameLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        myGroupNameLayout.setOnClickListener(this);
        searchImageLayout.setOnClickListener(this);
        searchFileLayout.setOnClickListener(this);
        clearMessageLayout.setOnClickListener(this);
        deleteGroupBtn.setOnClickListener(this);

        memberAdapter = new GroupMemberAdapter(this, members);
        membersGrid.setAdapter(memberAdapter);
        topChatSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the pin flag for the group's cube to storage and mirrors it on the cached
                // entry so both agree.
                if (recentMessage != null) {
                    ChatHistoryCleaner.setTop(GroupDetailActivity.this, group.getCube(), isChecked);
                    recentMessage.setIsTop(isChecked);
                }
            }
        });

        messageFreeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // Positions 0 to size-1 are members and position size is the add cell; for the founder,
        // size+1 is the remove cell. With five members and two extra cells the count is 7, so 7 -
        // 2 = 5 > 3 and removal opens; with three members 5 - 2 = 3 fails and a toast is shown.
        membersGrid.setOnItemClickListener(new GridView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position < members.size()) {
                    GroupUser item = (GroupUser) adapterView.getItemAtPosition(position);
                    if (null != item) {
                        // Opens the profile of the tapped member's user id.
                        openContactDetail(item.getGroupUser().getId());
                    }
                } else {
                    if (GroupAliasManager.isFounder(founderId, RalveRelApplication.currentUser.getId())) {
                        if (position == members.size()) {
                            openAddMember();
                        }
                        if (position == members.size() + 1) {
                            if (adapterView.getCount() - 2 > 3) {
                                openDeleteMember();
                            } else {
                                ToastUtils.makeText("群组人员不足").show();
                            }
                        }
                    } else {
                        if (position == members.size()) {
                            openAddMember();
                        }
                    }
                }
            }
        });

    }

    private void initLoadingDialog() {
        loadingDialog = LoadingDialog.create(this);
        // Touching outside does not close it, so it stays until a callback dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void refreshGroup() {
        // Skips the load when no group id was passed or it is empty.
        if (groupId != null && !"".equals(groupId)) {
            loadGroupDetail(groupId);
        }
    }


    /**
     * Does nothing when there are no members; otherwise passes existing member ids, e.g. members 7
     * and 9 give [7, 9], with the group id and ADDMEMBER type to GroupCreateActivity.
     */
    void openAddMember() {
        if (members != null && members.size() > 0) {
            long[] userIds = new long[members.size()];
            for (int i = 0; i < members.size(); i++) {
                userIds[i] = members.get(i).getGroupUser().getId();
            }
            Intent intent = new Intent(this, GroupCreateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", GroupType.ADDMEMBER.getType());
            bundle.putString("groupId", groupId);
            bundle.putLongArray("userIdArray", userIds);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    void openDeleteMember() {
        // Only the group id and DELETEMEMBER type are passed; the member list is not sent.
        Intent intent = new Intent(this, GroupDeleteMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", GroupType.DELETEMEMBER.getType());
        bundle.putString("groupId", groupId);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.delete_group_btn:
                // The quit request is sent only after the positive button is pressed; cancelling
                // just closes the dialog.
                final CommonDialog dialog = new CommonDialog(this);
                dialog.setMessage("删除并退出后，将不会再接收此群信息");
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteAndQuit(groupId);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.group_name_layout:
                if (group != null) {
                    // Only the founder may rename the group; others get a toast.
                    if (GroupAliasManager.isFounder(founderId, RalveRelApplication.currentUser.getId())) {
                        Intent intent1 = new Intent(GroupDetailActivity.this, GroupNameActivity.class);
                        Bundle bundle1 = new Bundle();
                        // The numeric group id is passed as a string built by concatenation.
                        bundle1.putString("groupId", "" + group.getId());
                        bundle1.putString("groupName", group.getName());
                        intent1.putExtra("bundle", bundle1);
                        startActivity(intent1);
                    } else {
                        ToastUtils.makeText("只有群主才能修改群名称").show();
                    }
                }
                break;
            case R.id.group_qrcode_layout:
                if (group != null) {
                    Intent intent2 = new Intent(GroupDetailActivity.this, GroupQrCodeActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("groupFace", group.getFace());
                    bundle2.putString("groupName", group.getName());
                    bundle2.putString("groupQrCode", group.getQrCode());
                    intent2.putExtra("bundle", bundle2);
                    startActivity(intent2);
                }
                break;
            case R.id.group_notice_layout:
                // With a notice present, anyone may open the notice screen, and the notice itself
                // is passed as a Serializable.
                if (null == notice) {
                    //只有群主能发布群公告
                    if (GroupAliasManager.isFounder(founderId, RalveRelApplication.currentUser.getId())) {
                        Intent intent3 = new Intent(GroupDetailActivity.this, GroupNoticeActivity.class);
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("groupId", "" + group.getId());
                        bundle3.putLong("founderId", group.getFounderId());
                        intent3.putExtra("bundle", bundle3);
                        startActivity(intent3);
                    } else {
                        ToastUtils.makeText("只有群主才能修改群公告").show();
                    }
                } else {
                    Intent intent3 = new Intent(GroupDetailActivity.this, GroupNoticeActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("groupId", "" + group.getId());
                    bundle3.putLong("founderId", group.getFounderId());
                    bundle3.putSerializable("groupNotice", notice);
                    intent3.putExtra("bundle", bundle3);
                    startActivity(intent3);
                }
                break;
            case R.id.my_group_name_layout:
                if (group != null) {
                    Intent intent4 = new Intent(GroupDetailActivity.this, GroupMyNameActivity.class);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("groupId", "" + group.getId());
                    // When no alias is set, the current user's account name is passed as the
                    // starting value.
                    bundle4.putString("myAlias", StringUtils.isEmpty(group.getMyAlias()) ? RalveRelApplication.currentUser.getName() : group.getMyAlias());
                    intent4.putExtra("bundle", bundle4);
                    startActivity(intent4);
                }
                break;
            case R.id.search_message_image_layout:
                if (group != null) {
                    Intent intent5 = new Intent(GroupDetailActivity.this, MessageHistoryImageActivity.class);
                    Bundle bundle5 = new Bundle();
                    // History screens are keyed by the group's cube together with the group chat
                    // type.
                    bundle5.putString("toChatCube", group.getCube());
                    bundle5.putInt("chatType", ChatType.GROUP_CHAT.type());
                    intent5.putExtra("bundle", bundle5);
                    startActivity(intent5);
                }
                break;
            case R.id.search_message_file_layout:
                if (group != null) {
                    Intent intent6 = new Intent(GroupDetailActivity.this, MessageHistoryFileActivity.class);
                    Bundle bundle6 = new Bundle();
                    bundle6.putString("toChatCube", group.getCube());
                    bundle6.putInt("chatType", ChatType.GROUP_CHAT.type());
                    intent6.putExtra("bundle", bundle6);
                    startActivity(intent6);
                }
                break;
            case R.id.clear_message_layout:
                if (group != null) {
                    // The group name is shown in the confirmation, and group is checked again when
                    // the clear button is pressed.
                    final CommonDialog dialog1 = new CommonDialog(this);
                    dialog1.setMessage("确定清空群组" + group.getName() + "的聊天记录吗？");
                    dialog1.setPositiveButton("清空", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                            if (group != null) {
                                clearChatRecord(group.getCube());
                            }
                        }
                    });
                    dialog1.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });
                    dialog1.setCancelable(true);
                    dialog1.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * ***********************父类方法******************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        // Registering here, before any load starts, ensures refresh events during this activity's
        // life are received.
        EventBus.getDefault().register(this);
        initTitleBar();
        initViews();
        initLoadingDialog();
        // The data itself is loaded in onResume, not here.
        initTaskThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit stops the looper and drops pending messages, so no background load runs after
        // destruction.
        taskThread.quit();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread, so the load it
     * starts runs there too.
     */
    public void onEventMainThread(GroupRefreshEvent event) {
        refreshGroup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The launching intent must carry a "groupBundle" extra; reading it on every resume makes
        // edits made in child screens show up on return.
        Bundle bundle = getIntent().getBundleExtra("groupBundle");
        groupId = bundle.getString("groupId");
        refreshGroup();
    }

}
