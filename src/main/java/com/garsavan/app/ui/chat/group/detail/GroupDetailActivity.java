/*
 * Shows a group's detail and settings screen and sends each tap on to an edit, history, report or
 * member screen. The start method packs the group id and chat id into a nested bundle that
 * getArguments unpacks. onResume asks the presenter for fresh details each time the screen comes
 * back into view, and updateView stores the result in mGroupDetail and fills the views. Most click
 * handlers do nothing until that first result arrives. Several actions are limited to the group
 * founder by comparing founderId with the current user's id through GroupManager.
 */
package com.garsavan.app.ui.chat.group.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.GroupNoticeEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.GroupDetailViewModel;
import com.garsavan.app.manager.GroupManager;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.NotificationHelper;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.group.adapter.GroupMemberAdapter;
import com.garsavan.app.ui.chat.group.update.GroupMyNameActivity;
import com.garsavan.app.ui.chat.group.update.GroupNameActivity;
import com.garsavan.app.ui.chat.group.update.member.GroupAddMemberActivity;
import com.garsavan.app.ui.chat.group.update.member.GroupDeleteMemberActivity;
import com.garsavan.app.ui.chat.group.update.notice.GroupNoticeActivity;
import com.garsavan.app.ui.chat.history.file.ChatHistoryFileActivity;
import com.garsavan.app.ui.chat.history.image.ChatHistoryImageActivity;
import com.garsavan.app.ui.chat.search.SearchChatActivity;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.report.ReportActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;

public class GroupDetailActivity extends BaseActivity<GroupDetailPresenter, GroupDetailModel>
        implements GroupDetailContract.View {
    private GridView mMembersGridView;
    /**
     * Holds the member list of the last loaded view model and is passed as-is to the add-member
     * and delete-member screens; it stays null until updateView runs.
     */
    public List<UserEntity> mMemberList;
    private GroupMemberAdapter mAdapter;

    private RelativeLayout mGroupNameLayout;//群名称
    private TextView mGroupNameTv;
    private RelativeLayout mGroupQrcodeLayout;//群二维码
    private LinearLayout mGroupNoticeLayout;//群公告
    private TextView mGroupNoticeContentTv;
    private TextView mGroupNoticeContentTv2;
    private RelativeLayout mMyGroupNameLayout;//我的群名片
    private TextView mMyGroupNameTv;

    private SwitchButton mGroupTopChatSb;//群置顶
    private SwitchButton mGroupMessageFreeSb;//群消息免打扰
    private RelativeLayout mSearchChatLayout;//搜索聊天内容
    private RelativeLayout mChatImageLayout;//聊天图片
    private RelativeLayout mChatFileLayout;//聊天文件
    private RelativeLayout mClearMessageLayout;//清空群聊天记录
    private Button mDeleteGroupBtn;//删除并退出
    private RelativeLayout mReportLayout;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;

    /**
     * Stays null until the first updateView call, and the click handlers check it so that taps
     * made before loading are ignored.
     */
    private GroupDetailViewModel mGroupDetail;
    private long mGroupId;
    private String mChatId;//聊天窗口Id

    /**
     * Read once when the activity object is constructed, so a change to the stored user info
     * during this screen's life is not seen here.
     */
    private UserEntity mMyself = AppSettings.getUserInfo();
    private TextView mGroupAllMemberTv;
    /**
     * Looked up from mChatId in getArguments and used by the do-not-disturb switch.
     */
    private int mNotifyId;

    private CustomLoadingDialog mLoadingDialog;

    /**
     * The keys used here must match those read in getArguments; the values sit in an inner Bundle
     * stored under group_data, not directly in the Intent extras.
     */
    public static void start(Context context,long groupId,String chatCube){
        Intent intent = new Intent(context,GroupDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id",groupId);
        bundle.putString("chat_id",chatCube);
        intent.putExtra("group_data",bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initView() {
        // Runs before the view lookups so that mGroupId, mChatId and mNotifyId are set early;
        // initListener uses every view found in this method, so it must run after initView.
        getArguments();
        initTitleView();
        initProgressDialog();
        mGroupAllMemberTv = (TextView) findViewById(R.id.group_all_member_tv);
        mMembersGridView = (GridView) findViewById(R.id.members_gv);

        mGroupNameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
        mGroupNameTv = (TextView) findViewById(R.id.group_name_tv);
        mGroupQrcodeLayout = (RelativeLayout) findViewById(R.id.group_qrcode_layout);
        mGroupNoticeLayout = (LinearLayout) findViewById(R.id.group_notice_layout);
        mGroupNoticeContentTv = (TextView) findViewById(R.id.group_notice_content_tv);
        mGroupNoticeContentTv2 = (TextView) findViewById(R.id.group_notice_contentTv2);
        mMyGroupNameLayout = (RelativeLayout) findViewById(R.id.my_group_name_layout);
        mMyGroupNameTv = (TextView) findViewById(R.id.my_group_name_tv);

        mGroupTopChatSb = (SwitchButton) findViewById(R.id.group_top_chat_sb);
        mGroupMessageFreeSb = (SwitchButton) findViewById(R.id.group_message_free_sb);

        mSearchChatLayout = (RelativeLayout) findViewById(R.id.search_chat_content_layout);
        mChatImageLayout = (RelativeLayout) findViewById(R.id.chat_image_layout);
        mChatFileLayout = (RelativeLayout) findViewById(R.id.chat_file_layout);
        mClearMessageLayout = (RelativeLayout) findViewById(R.id.clear_message_layout);
        mDeleteGroupBtn = (Button) findViewById(R.id.delete_group_btn);
        mReportLayout = (RelativeLayout) findViewById(R.id.report_layout);
    }

    /**
     * If the activity is started without the group_data bundle, getBundleExtra returns null and
     * the next line throws, so every launch should go through start.
     */
    private void getArguments(){
        Bundle bundle = getIntent().getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mChatId = bundle.getString("chat_id");
        mNotifyId = NotificationHelper.getInstance().getNotificationId(mChatId);
    }

    private void initTitleView(){
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);

        mTitleNameTv.setText(getString(R.string.detail));
    }

    /**
     * The dialog is created once here and reused by showLoading and hideLoading; a touch outside
     * it does not close it.
     */
    private void initProgressDialog(){
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes edits made on the name, notice, alias and member screens
        // appear on return without passing results back.
        mPresenter.queryGroupDetail(mGroupId);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn://返回
                finish();
                break;
            case R.id.group_name_layout://修改群名称
                if(mGroupDetail!=null){
                    // Only the founder can open the rename screen; any other user gets a toast.
                    boolean isSame = GroupManager.getInstance().isSameId(mGroupDetail.founderId, mMyself.id);
                    if (isSame) {
                        GroupNameActivity.start(this,mGroupDetail.groupId,mGroupDetail.groupName);
                    } else {
                        ToastUtil.showToast(this,"只有群主才能修改群名称");
                    }
                }
                break;
            case R.id.group_qrcode_layout://群二维码
                if(mGroupDetail!=null){
                    showQrCodeDialog(mGroupDetail);
                }
                break;
            case R.id.group_notice_layout://群公告
                if(mGroupDetail!=null){
                    // With no notice yet, only the founder may open the notice screen to write
                    // one; once a notice exists, every user can open it, and the existing notice
                    // is passed along.
                    if(mGroupDetail.notice== null){
                        boolean isSame = GroupManager.getInstance().isSameId(mGroupDetail.founderId,mMyself.id);
                        if(isSame){
                            GroupNoticeActivity.start(this,mGroupDetail.groupId,mGroupDetail.notice);
                        }else{
                            ToastUtil.showToast(this,"只有群主才能修改群公告");
                        }
                    }else{
                        GroupNoticeActivity.start(this,mGroupDetail.groupId,mGroupDetail.notice);
                    }
                }
                break;
            case R.id.my_group_name_layout://我的群名片
                if(mGroupDetail!=null){
                    // Passes the text on screen, which updateView fills with the alias or, if that
                    // is empty, with the user's own name.
                    String name = mMyGroupNameTv.getText().toString().trim();
                    GroupMyNameActivity.start(this,mGroupDetail.groupId,name);
                }
                break;
            case R.id.search_chat_content_layout://搜索聊天内容
                if(mGroupDetail!=null){
                    // The history screens are keyed by groupCube, not by the numeric group id.
                    SearchChatActivity.start(this, mGroupDetail.groupCube, ChatType.GROUP_CHAT.type);
                }
                break;
            case R.id.chat_image_layout://聊天图片
                if(mGroupDetail!=null){
                    ChatHistoryImageActivity.start(this, mGroupDetail.groupCube, ChatType.GROUP_CHAT.type);
                }
                break;
            case R.id.chat_file_layout://聊天文件
                if(mGroupDetail!=null){
                    ChatHistoryFileActivity.start(this, mGroupDetail.groupCube, ChatType.GROUP_CHAT.type);
                }
                break;
            case R.id.clear_message_layout://清空群聊天记录
                if(mGroupDetail!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // A confirmation dialog guards the local clear, and nothing is removed unless
                    // the positive button is pressed.
                    builder.setMessage("确定清空群组“" + mGroupDetail.groupName + "”的聊天记录吗？");
                    builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(mGroupDetail!=null) {
                                clearGroupMessage(mGroupDetail.groupCube);
                            }
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            case R.id.delete_group_btn://删除并退出群聊
                if(mGroupDetail!=null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("删除并退出后，将不会再接收此群信息");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // On success the presenter calls gotoMainPage, which leaves this
                            // screen; on failure only a toast is shown.
                            mPresenter.deleteGroup(mGroupDetail.groupId);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            case R.id.report_layout:
                // Works even before the details load, because it uses mGroupId from the launch
                // bundle instead of mGroupDetail.
                ReportActivity.start(this,0,mGroupId);
                break;
        }
    }

    /**
     * 清空群聊天记录
     */
    private void clearGroupMessage(String groupCube){
        // Delegates to the presenter, which clears the stored messages through the model, posts a
        // clear event and shows a toast.
        mPresenter.clearGroupMessage(groupCube);
    }

    /**
     * 显示群二维码对话框
     */
    private void showQrCodeDialog(GroupDetailViewModel group) {
        // Builds a new dialog on each tap; the avatar and QR images are loaded from the view
        // model's face and qrCode values, with fallback drawables.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_group_qrcode, null);
        ImageView faceImg = (ImageView) view.findViewById(R.id.group_head_iv);
        TextView nameText = (TextView) view.findViewById(R.id.group_name_tv);
        ImageView qrCodeImg = (ImageView) view.findViewById(R.id.group_qr_iv);

        //加载头像
        ImageLoader.load(group.face, this, faceImg, R.drawable.default_head);
        //显示群名称
        nameText.setText(group.groupName);
        //显示群二维码
        ImageLoader.load(group.qrCode, this, qrCodeImg, R.drawable.default_image, false);

        // Either the back key or a touch outside closes the dialog.
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Every clickable row shares this activity's onClick, which dispatches on the view id.
        mTitleBackBtn.setOnClickListener(this);
        mGroupNameLayout.setOnClickListener(this);
        mGroupQrcodeLayout.setOnClickListener(this);
        mGroupNoticeLayout.setOnClickListener(this);
        mMyGroupNameLayout.setOnClickListener(this);
        mSearchChatLayout.setOnClickListener(this);
        mChatImageLayout.setOnClickListener(this);
        mChatFileLayout.setOnClickListener(this);
        mClearMessageLayout.setOnClickListener(this);
        mDeleteGroupBtn.setOnClickListener(this);
        mReportLayout.setOnClickListener(this);

        mMembersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checks below treat the last cell as an action cell, and for the founder the
                // cell before it as well; all other cells are members. Example: if getCount
                // returns 7 for the founder, position 6 opens the delete screen, position 5 opens
                // the add screen and positions 0 to 4 open member details; for any other user,
                // only position 6 is an action and it opens the add screen.
                int adapterCount = parent.getCount();
                if ((position == adapterCount - 1)) {//添加成员
                    // mGroupDetail is not null-checked here, because the grid gets its adapter
                    // only in updateView, after that field is set.
                    boolean isSame = GroupManager.getInstance().isSameId(mGroupDetail.founderId, mMyself.id);
                    if (isSame) {//群删除成员
                        GroupDeleteMemberActivity.start(GroupDetailActivity.this, mGroupId, mGroupDetail.founderId, mMemberList);
                    } else {//群添加成员
                        GroupAddMemberActivity.start(GroupDetailActivity.this, mGroupId, mMemberList);
                    }
                } else {
                    int index = adapterCount - 2;
                    if (position == index && GroupManager.getInstance().isSameId(mGroupDetail.founderId, mMyself.id)) {//群管理员操作添加成员
                        //群添加成员
                        GroupAddMemberActivity.start(GroupDetailActivity.this, mGroupId, mMemberList);
                    }
                    else {//查询点击到的好友详情
                        //个人详情
                        UserEntity singleUser = (UserEntity) parent.getItemAtPosition(position);
                        // A non-null item opens the friend detail screen by user id; a null item
                        // does nothing.
                        if (singleUser != null) {
                            FriendDetailActivity.start(GroupDetailActivity.this, singleUser.id, null);
                        }
                    }
                }
            }
        });


        mGroupTopChatSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setChecked call in updateView fires this listener when the loaded state
                // differs from the current one, so the loaded value is written back through
                // updateIsTop.
                if(mGroupDetail!=null){
                    mPresenter.updateIsTop(mGroupDetail.groupCube, isChecked);
                }
            }
        });

        mGroupMessageFreeSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved directly in AppSettings under the notification id, without going through
                // the presenter; it also fires when updateView sets the loaded state.
                AppSettings.setChatNoDisturb(isChecked, mNotifyId);
            }
        });
    }

    /**
     * 加载公告
     */
    private void showOrHideGroupNotice(GroupNoticeEntity notice) {
        // A null notice hides the content text and shows the second text view instead.
        if(notice == null) {
            mGroupNoticeContentTv.setVisibility(View.GONE);
            mGroupNoticeContentTv2.setVisibility(View.VISIBLE);
        } else {
            String content = notice.content;

            // An empty notice is shown with placeholder text, and the same text is written into
            // the notice object; because that object is mGroupDetail.notice, the notice screen
            // later receives the placeholder as the notice content.
            if(TextUtils.isEmpty(content)){
                content = "暂无公告信息";
                notice.content = "暂无公告信息";
            }
            mGroupNoticeContentTv.setText(content);

            mGroupNoticeContentTv2.setVisibility(View.GONE);
            mGroupNoticeContentTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void gotoMainPage() {
        // Starts MainActivity and closes this screen; it is called after the group is deleted.
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated show and hide calls harmless.
        if(mLoadingDialog!=null && !mLoadingDialog.isShowing()){
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
            // The dialog is dismissed; the same instance can still be shown again on the next
            // load.
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showTipsInfo(String msg) {
        ToastUtil.showToast(this,msg);
    }

    @Override
    public void updateView(GroupDetailViewModel groupDetail) {
        // A null result is ignored and leaves the current views unchanged.
        if(groupDetail!=null){
            mGroupDetail = groupDetail;
            // If the member list is null or empty, the member count text and the grid keep
            // whatever they showed before.
            mMemberList = mGroupDetail.memberList;

            //加载群所有成员
            if(mMemberList!=null && !mMemberList.isEmpty()) {
                mGroupAllMemberTv.setText(mMemberList.size() + "人");

                // isCreator tells the adapter whether the current user is the founder, the same
                // check that the grid click handler uses.
                boolean isCreator = GroupManager.getInstance().isSameId(mGroupDetail.founderId,mMyself.id);
                mAdapter = new GroupMemberAdapter(this,mMemberList,isCreator);
                mMembersGridView.setAdapter(mAdapter);
            }
            // The group name, alias and notice are set next; the alias shown falls back to the
            // user's own name when it is empty or null.
            mGroupNameTv.setText(mGroupDetail.groupName);
            //获取我的群别名
            mMyGroupNameTv.setText(!TextUtils.isEmpty(mGroupDetail.myAlias)?mGroupDetail.myAlias:mMyself.name);
            showOrHideGroupNotice(mGroupDetail.notice);

            // These calls run after mGroupDetail is set, so the top-chat listener's null check
            // passes and updateIsTop is called whenever the state changes.
            mGroupMessageFreeSb.setChecked(mGroupDetail.isNoDisturb);
            mGroupTopChatSb.setChecked(mGroupDetail.isStick);
        }
    }
}
