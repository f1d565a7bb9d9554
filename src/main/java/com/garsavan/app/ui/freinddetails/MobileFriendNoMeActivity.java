/*
 * Shows a phone contact passed in through intent extras and lets the user invite that number by
 * SMS. There is no presenter or model, so all work happens in the activity's lifecycle hooks and
 * click handler.
 */
package com.garsavan.app.ui.freinddetails;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;

/**
 *短信通讯录详情界面
 */
public class MobileFriendNoMeActivity extends BaseActivity {
    /**
     * Intent extra keys a caller must fill with the contact's number and display name before
     * starting this activity.
     */
    public static final String MOBILE = "mobile";
    public static final String NAME = "name";
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;

    private ImageView portraidIv;
    private TextView nameTv;
    private TextView mobileTv;
    private LinearLayout mInviteLayou;
    private TextView name1Tv;
    private String name;
    private String mobile;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_friend_no_me;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("资料详情");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        portraidIv = (ImageView) findViewById(R.id.portraid_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        mobileTv = (TextView) findViewById(R.id.mobile_tv);
        mInviteLayou = (LinearLayout) findViewById(R.id.invite_layout);
        name1Tv = (TextView) findViewById(R.id.name1_tv);

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initListener() {
        mInviteLayou.setOnClickListener(this);
        mTitleBackBtn.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // A missing extra gives null, which setText shows as empty text.
        name = getIntent().getStringExtra(NAME);
        mobile = getIntent().getStringExtra(MOBILE);

        nameTv.setText(name);
        // The same name fills two separate views in the layout.
        name1Tv.setText(name);
        mobileTv.setText(mobile);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.invite_layout:
                invite();
        }
    }

    //邀请好友
    private void invite() {
        // The smsto scheme with ACTION_SENDTO addresses an SMS app to the stored number. The
        // sms_body extra pre-fills the message, which includes k.a().name as the inviter and the
        // two client download addresses.
        Uri uri = Uri.parse("smsto:" + mobile);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", "您好，“"+ k.a().name +"”邀请您注册畅聊。" +
                "Android客户端下载\"https://www.app-download.example/app/android/client.apk\"；iPhone客户端下载\"https://itunes.apple.com/cn/app/example-app/id0000000000?mt=8\"");
        startActivity(intent);
    }

}
