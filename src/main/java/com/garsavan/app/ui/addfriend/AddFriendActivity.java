/*
 * Hub screen for adding friends. It shows the stored user's cube value and opens a separate
 * activity for a tap on the search box, the phone-contacts row or the scan row. Tapping the QR
 * image opens a dialog built from the stored user's avatar, name and QR code. Every click goes to
 * this activity's onClick, which dispatches by view id.
 */
package com.garsavan.app.ui.addfriend;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.addfriend.mobile.MobileFriendActivity;
import com.garsavan.app.ui.addfriend.search.AddFriendSearchActivity;
import com.garsavan.app.ui.scan.scan.ScanActivity;
import com.garsavan.app.widget.ClearEditText;

public class AddFriendActivity extends BaseActivity{

    private ImageButton mTitleBackBtn;
    private ClearEditText mSearchEdt;
    private TextView meCodeTv;
    private ImageView mMyQrCode;
    private LinearLayout mMobileLayout;
    private LinearLayout mScanLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initView() {
        TextView titleTv = (TextView) findViewById(R.id.title_name_tv);
        titleTv.setText("添加好友");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mSearchEdt = (ClearEditText) findViewById(R.id.search_edt);
        meCodeTv = (TextView) findViewById(R.id.me_code_tv);
        mMyQrCode = (ImageView) findViewById(R.id.my_qr_img_iv);
        mMobileLayout = (LinearLayout) findViewById(R.id.add_mobile_contact_layout);
        mScanLayout = (LinearLayout) findViewById(R.id.scan_layout);
    }

    @Override
    protected void initListener() {
        // Each view registered here needs a matching case in onClick. An id with no case falls to
        // default and does nothing.
        mTitleBackBtn.setOnClickListener(this);
        mSearchEdt.setOnClickListener(this);
        mMobileLayout.setOnClickListener(this);
        mScanLayout.setOnClickListener(this);
        mMyQrCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            // The search box acts as a button: a tap opens the search screen with an empty
            // inputKey rather than taking input here.
            case R.id.search_edt:
                Intent searchIntent = new Intent(AddFriendActivity.this, AddFriendSearchActivity.class);
                searchIntent.putExtra("inputKey", "");
                startActivity(searchIntent);
                break;
            case R.id.add_mobile_contact_layout:
                Intent mobileIntent = new Intent(AddFriendActivity.this, MobileFriendActivity.class);
                startActivity(mobileIntent);
                break;
            case R.id.scan_layout:
                Intent scanIntent = new Intent(AddFriendActivity.this, ScanActivity.class);
                startActivity(scanIntent);
                break;
            case R.id.my_qr_img_iv:
                //展示我的二维码
                showQrCodeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // Shows the cube field of the user stored in AppSettings as this user's code.
        meCodeTv.setText(AppSettings.getUserInfo().cube);
    }

    private void showQrCodeDialog(){

        // A new dialog and view are built on every tap, and no reference is kept after show.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this,R.layout.layout_my_qrcode,null);
        ImageView imageViewHead = (ImageView)view.findViewById(R.id.my_head_img);
        TextView textViewName = (TextView)view.findViewById(R.id.my_name_tv);
        ImageView imageViewQrCode = (ImageView)view.findViewById(R.id.my_qr_img);

        // Avatar, name and QR code come from three separate reads of the stored user. Only the
        // avatar passes a fallback drawable, default_head.
        ImageLoader.load(AppSettings.getUserInfo().smallFace, this, imageViewHead, R.drawable.default_head);
        textViewName.setText(AppSettings.getUserInfo().name);
        ImageLoader.load(AppSettings.getUserInfo().qrCode, this, imageViewQrCode, 0, false);

        mAlertDialog.setView(view);
        // The dialog closes on back or an outside touch. It has no buttons.
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.show();

    }
}
