/*
 * The "me" screen: it shows the stored user's avatar, name and mCode, and links to profile
 * details, files, blacklist, feedback, settings and logout. initView must run before initListener
 * and initData, because both use the views it looks up. The profile detail screen is opened for a
 * result. When it returns, onActivityResult calls initData again to redisplay the user stored in
 * AppSettings.
 */
package com.garsavan.app.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.blacklist.blacklist.BlackListActivity;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.setting.SettingActivity;
import com.garsavan.app.ui.user.feedback.FeedBackActivity;
import com.garsavan.app.ui.user.myselfdetail.MySelfDetailActivity;

public class UserActivity extends BaseActivity {

    private ImageButton mTitleBackBtn;//返回按钮
    private TextView mTitleNameTv;//标题名称

    private ImageView mHeadIv;//头像

    private Button mExitLoginBtn;//退出登录按钮
    private RelativeLayout mMine_layout;
    private TextView mCareer1Tv, mBusiness1Tv, mBusiness2Tv, mMcodeTv;//名片
    private TextView mMyFileTv, mBlacklistTv, mFeedbackTv, mSettingsTv;
    private TextView musernameTv;

    /**
     * Request code for the profile detail screen. onActivityResult refreshes the header when this
     * code returns.
     */
    public static final int MODIFY_INFOR_CODE = 0;

    /**
     * Logs out through BaseActivity.signOut, with no confirmation step here.
     */
    private void LogOut() {
        super.signOut();
    }

    /**
     * 初始化标题
     */
    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("我的");

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user;
    }

    @Override
    protected void initData() {

        // The user is read from AppSettings on every call, so calling again after an edit shows
        // the new values. When no user is stored, the views keep their layout defaults.
        UserEntity userEntity = AppSettings.getUserInfo();
        if (userEntity != null) {
            // R.drawable.default_head is handed to ImageLoader together with the face URL and the
            // target ImageView.
            ImageLoader.display(userEntity.face, UserActivity.this, mHeadIv, R.drawable.default_head);
            musernameTv.setText(userEntity.name);
            mMcodeTv.setText(userEntity.mCode);
        }

    }

    @Override
    protected void initListener() {
        // All seven click targets share this activity as listener, and onClick tells them apart by
        // view id.
        mTitleBackBtn.setOnClickListener(this);
        mMine_layout.setOnClickListener(this);
        mExitLoginBtn.setOnClickListener(this);
        mMyFileTv.setOnClickListener(this);
        mBlacklistTv.setOnClickListener(this);
        mFeedbackTv.setOnClickListener(this);
        mSettingsTv.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        initTitleView();

        mExitLoginBtn = (Button) findViewById(R.id.exit_login_btn);
        mHeadIv = (ImageView) findViewById(R.id.head_iv);
        musernameTv = (TextView) findViewById(R.id.username_tv);
        mMine_layout = (RelativeLayout) findViewById(R.id.mine_rlayout);
        mCareer1Tv = (TextView) findViewById(R.id.career1_tv);
        mBusiness1Tv = (TextView) findViewById(R.id.business1_tv);
        mBusiness2Tv = (TextView) findViewById(R.id.business2_tv);
        mMcodeTv = (TextView) findViewById(R.id.m_code_tv);

        mMyFileTv = (TextView) findViewById(R.id.my_file_tv);
        mBlacklistTv = (TextView) findViewById(R.id.blacklist_tv);
        mFeedbackTv = (TextView) findViewById(R.id.feedback_tv);
        mSettingsTv = (TextView) findViewById(R.id.settings_tv);
    }

    /**
     * 页面回调处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode isn't checked, so the header refreshes on any return from the detail screen,
        // including a cancel.
        switch (requestCode) {
            case MODIFY_INFOR_CODE:
                initData();
                break;
            default:
                break;
        }
        // The base class still gets the callback after the local refresh.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.mine_rlayout:
                Intent intent = new Intent(this, MySelfDetailActivity.class);
                // Started for a result so that returning from the detail screen triggers the
                // refresh in onActivityResult.
                startActivityForResult(intent, MODIFY_INFOR_CODE);
                break;
            case R.id.my_file_tv://我的文件
                Intent intent1 = new Intent(this, FileManagerActivity.class);
                // The file, blacklist, feedback and settings screens are started without a request
                // code, so returning from them does not refresh the header.
                startActivity(intent1);
                break;
            case R.id.blacklist_tv://黑名单
                Intent intent2 = new Intent(this, BlackListActivity.class);
                startActivity(intent2);
                break;
            case R.id.feedback_tv://意见反馈
                Intent intent3 = new Intent(this, FeedBackActivity.class);
                startActivity(intent3);
                break;
            case R.id.settings_tv://设置
                Intent intent4 = new Intent(this, SettingActivity.class);
                startActivity(intent4);
                break;
            case R.id.exit_login_btn://退出登录
                // No confirmation step; the click logs out at once.
                LogOut();
                break;
        }
    }
}
