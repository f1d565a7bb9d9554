/*
 * Shows a phone contact known only by name and mobile number, with an action that invites them by
 * SMS to register. start writes the two values as intent extras, and initData reads them back into
 * fields and fills three text views. initData relies on initView having bound those views first.
 * The click handler either closes the screen or opens an SMS composer prefilled with an invitation
 * naming the current user.
 */
package com.garsavan.app.ui.user.freinddetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;

public class MobileFriendNoMeActivity extends BaseActivity {

    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private ImageView portraidIv;
    private TextView nameTv;
    private TextView mobileTv;
    private LinearLayout mInviteLayou;

    private String name;
    private String mobile;

    private TextView name1Tv;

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
    protected void initData() {
        // The keys "name" and "mobile" must match the ones written by start; a missing extra reads
        // as null.
        name = getIntent().getStringExtra("name");
        mobile = getIntent().getStringExtra("mobile");

        nameTv.setText(name);
        name1Tv.setText(name);
        mobileTv.setText(mobile);
    }

    @Override
    protected void initListener() {
        // Both listeners are the activity itself, so onClick tells the two apart by view id.
        mInviteLayou.setOnClickListener(this);
        mTitleBackBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.invite_layout:
                invite();
                break;
        }
    }

    //发送短信
    private void invite() {
        // The smsto: URI addresses the message to mobile, ACTION_SENDTO hands it to an SMS app,
        // and the sms_body extra prefills the text; AppSettings.getUserInfo() must return a user
        // here because its name is read.
        Uri uri = Uri.parse("smsto:" + mobile);
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
        sendIntent.putExtra("sms_body", "您好，“" + AppSettings.getUserInfo().name + "”邀请您注册畅聊。Android客户端下载\"https://downloads.example/app/android/client.apk\"；iPhone客户端下载\"https://itunes.apple.com/cn/app/example-app/id0000000000?mt=8\"");
        startActivity(sendIntent);
    }

    /**
     * Callers launch the screen through this method so the extras carry exactly the keys that
     * initData expects.
     */
    public static void start(String name, String mobile, Context context) {
        Intent intent = new Intent(context, MobileFriendNoMeActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }
}
