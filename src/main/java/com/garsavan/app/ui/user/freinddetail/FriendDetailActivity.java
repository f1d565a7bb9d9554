/*
 * Profile screen for one user, opened through start with a user id and a cube identifier. initData
 * decides whose profile it is: the signed-in user's own record is converted locally, while anyone
 * else is fetched by the presenter. The presenter then drives the loading dialog and calls
 * updateView or showErrorInfo. showUserDetail fills the fields and picks the visible sections: the
 * own profile hides both the friend section and the add-friend entry, a friend sees the friend
 * section, and a non-friend sees the add-friend entry with masked phone and email. Every click
 * action except back waits until mUserDetailViewModel is set.
 */
package com.garsavan.app.ui.user.freinddetail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DisplayUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.CallStatus;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;
import com.garsavan.app.manager.UserDataManager;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.ui.addfriend.verify.AddFriendVerifyActivity;
import com.garsavan.app.ui.call.CallActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.preview.PreviewImageActivity;
import com.garsavan.app.ui.user.freinddetail.report.ReportActivity;
import com.garsavan.app.widget.CustomLoadingDialog;

import cube.service.CubeEngine;

import java.util.ArrayList;

public class FriendDetailActivity extends BaseActivity<FriendDetailPresenter, FriendDetailModel> implements FriendDetailContract.View {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private ImageView mIvMoreBtn;
    private ImageView headIv;
    private TextView usernameTv;
    private TextView mCodeTv;
    private TextView mSexTv;
    private LinearLayout mQrkeyLayout;
    private TextView career1Tv;
    private TextView mMobileTv;
    private TextView mBirthTv;
    private TextView mEmailTv;
    private TextView business1Tv;
    private LinearLayout friendLayout;
    private LinearLayout sendMessageLayout;
    private LinearLayout mSendVoicedLayout;
    private LinearLayout addFriendLayout;

    private CustomLoadingDialog mLoadingDialog = null;

    /**
     * Set once the profile is known, from initData for oneself or from updateView otherwise; it is
     * null until then, and every click case except back checks it.
     */
    private UserDetailViewModel mUserDetailViewModel;

    /**
     * Filled by getArguments from the launch bundle; an id of -1 makes the model look the user up
     * by cube instead.
     */
    private Long mUserId;
    private String mUserCube;
    /**
     * Read when the activity object is constructed, so it holds the stored signed-in user as of
     * that moment; the self checks compare against it.
     */
    private UserEntity mMyself = AppSettings.getUserInfo();

    /**
     * Launch entry point; getArguments reads exactly this nested "data" bundle, so the activity
     * expects to be started this way.
     */
    public static void start(Context context, long userId, String userCube) {
        Intent intent = new Intent(context, FriendDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putString("user_cube", userCube);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_detail;
    }

    @Override
    protected void initView() {
        // Loads mUserId and mUserCube from the launch bundle.
        getArguments();

        //进度条
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");

        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("资料详情");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mIvMoreBtn = (ImageView) findViewById(R.id.title_more_btn);
        // The more button starts hidden; showUserDetail reveals it only on another user's profile.
        mIvMoreBtn.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(R.drawable.more_selector);
        mIvMoreBtn.setImageDrawable(drawable);
        headIv = (ImageView) findViewById(R.id.head_iv);
        usernameTv = (TextView) findViewById(R.id.username_tv);
        mSexTv = (TextView) findViewById(R.id.sex_tv);
        mQrkeyLayout = (LinearLayout) findViewById(R.id.qrcode_layout);
        career1Tv = (TextView) findViewById(R.id.career1_tv);
        mCodeTv = (TextView) findViewById(R.id.m_code_tv);
        mMobileTv = (TextView) findViewById(R.id.mobile_tv);
        mBirthTv = (TextView) findViewById(R.id.birth_tv);
        mEmailTv = (TextView) findViewById(R.id.email_tv);
        business1Tv = (TextView) findViewById(R.id.business1_tv);
        friendLayout = (LinearLayout) findViewById(R.id.friend_layout);
        sendMessageLayout = (LinearLayout) findViewById(R.id.send_message_rlayout);
        mSendVoicedLayout = (LinearLayout) findViewById(R.id.voic_rlayout);
        addFriendLayout = (LinearLayout) findViewById(R.id.add_friend_rlayout);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mIvMoreBtn.setOnClickListener(this);
        headIv.setOnClickListener(this);
        mQrkeyLayout.setOnClickListener(this);
        sendMessageLayout.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
        mSendVoicedLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //判断是否是我自己
        if (mUserId.longValue() == mMyself.id ||
                (mUserCube != null && mUserCube.equals(mMyself.cube))) {

            // Own profile, matched by id or by cube string: the view model is built from the
            // locally stored user, so no request or loading dialog is involved. Example: opening
            // with id 0 and a cube equal to the user's own still lands here through the cube test.
            mUserDetailViewModel = UserDataManager.getInstance().toDetailViewModel(mMyself);
            showUserDetail(mUserDetailViewModel);
        } else {
            // Anyone else is fetched; the presenter reports back through updateView or
            // showErrorInfo.
            mPresenter.getUserDetail(mUserId, mUserCube);
        }
    }

    /**
     * 获取数据
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        // Bundle.getLong yields 0 if the key is missing, so mUserId holds a value here even though
        // it is a boxed Long.
        mUserId = bundle.getLong("user_id");
        mUserCube = bundle.getString("user_cube");
        Logger.log("用户id：" + mUserId + "，用户cube：" + mUserCube);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                if (mUserDetailViewModel != null) {
                    showPopWindow(mUserDetailViewModel);
                }
                break;
            case R.id.head_iv: {
                if (mUserDetailViewModel != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(mUserDetailViewModel.largeFace);
                    PreviewImageActivity.start(mContext, list);
                }
            }
            break;
            case R.id.qrcode_layout:
                if (mUserDetailViewModel != null) {
                    showQrcodeDialog(mUserDetailViewModel);
                }
                break;
            case R.id.send_message_rlayout:
                if (mUserDetailViewModel != null) {
                    // Opening a chat or the add-friend screen replaces this page, so those two
                    // cases call finish, while the preview, QR code and call actions keep it open.
                    ChatActivity.start(this, mUserDetailViewModel.userCube, ChatType.SINGLE_CHAT.type);
                    finish();
                }
                break;
            case R.id.voic_rlayout:
                if (mUserDetailViewModel != null) {
                    // A call already in progress blocks starting another; the toast explains and
                    // the method returns without opening CallActivity.
                    if (CubeEngine.getInstance().getSession().isCalling()) {
                        ToastUtil.showToast(mContext, "正在通话中，请稍后再试");
                        return;
                    }
                    CallActivity.start(mContext, mUserDetailViewModel.userCube, CallStatus.AUDIO_OUTGOING.status);
                }
                break;
            case R.id.add_friend_rlayout:
                if (mUserDetailViewModel != null) {
                    AddFriendVerifyActivity.start(this, mUserDetailViewModel.userId, mUserDetailViewModel.userCube);
                    finish();
                }
                break;
        }
    }

    @Override
    public void showLoading() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void updateView(UserDetailViewModel viewModel) {
        // The model is stored even when null, so a null result leaves the click actions inert;
        // only a non-null model is rendered.
        mUserDetailViewModel = viewModel;
        if (viewModel != null) {
            showUserDetail(viewModel);
        }
    }

    @Override
    public void showErrorInfo(String errorMsg) {
        ToastUtil.showToast(mContext, errorMsg);
    }

    /**
     * 显示用户信息
     */
    public void showUserDetail(UserDetailViewModel viewModel) {
        // The text fields fall back to an empty string on null so no "null" text is shown.
        ImageLoader.loadImage(viewModel.face, this, headIv, R.drawable.default_head);
        String username = viewModel.username == null ? "" : viewModel.username;
        String ucode = viewModel.mCode == null ? "" : viewModel.mCode;

        // Only a sex value of 1 shows 男; every other value shows 女.
        String mSex = viewModel.sex == 1 ? "男" : "女";

        String birthday = viewModel.birthday == null ? "" : viewModel.birthday;

        String mobile = viewModel.mobile == null ? "" : viewModel.mobile;
        String email = viewModel.email == null ? "" : viewModel.email;

        usernameTv.setText(username);
        mCodeTv.setText(ucode);
        mSexTv.setText(mSex);
        mBirthTv.setText(birthday);
        mMobileTv.setText(mobile);
        mEmailTv.setText(email);

        //判断是不是我自己
        if (viewModel.userId == mMyself.id ||
                (viewModel.userCube != null && viewModel.userCube.equals(mMyself.cube))) {
            // Own profile: neither section is offered, and the more button keeps the GONE state
            // set in initView.
            addFriendLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.GONE);

        } else {
            // Another user's profile gets the more menu.
            mIvMoreBtn.setVisibility(View.VISIBLE);
            //根据是否为好友显示联系方式和添加好友选项
            if (viewModel.isFriend) {
                //显示
                addFriendLayout.setVisibility(View.GONE);
                friendLayout.setVisibility(View.VISIBLE);

            } else {
                //不显示
                addFriendLayout.setVisibility(View.VISIBLE);
                friendLayout.setVisibility(View.GONE);

                // Non-friends see masked contact details, which overwrite the plain text set
                // above; friends keep the full values.
                mMobileTv.setText(handleMobile(mobile));
                mEmailTv.setText(handleEmail(email));
            }
        }
    }

    /**
     * 处理手机号码格式
     */
    private String handleMobile(String mobile) {
        // Keeps the first three and last four characters around four asterisks, e.g. 13812345678
        // becomes 138****5678. Strings of four or fewer characters come back unchanged, and null
        // becomes an empty string.
        if (mobile != null && mobile.length() > 4) {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
        } else if (mobile == null) {
            mobile = "";
        }
        return mobile;
    }

    /**
     * 处理邮箱格式
     */
    private String handleEmail(String email) {
        // Holds the part before the first '@'; it stays empty when there is no '@', so such an
        // address is returned unmasked.
        String sexact = "";
        if (!TextUtils.isEmpty(email)) {
            if (email.contains("@")) {
                sexact = email.substring(0, email.indexOf("@"));
            }
            if (sexact.length() > 3) {
                email = sexact.substring(0, 3) + "****" + email.substring(email.indexOf("@"), email.length());
            }
        } else {
            email = "";
        }
        return email;
    }

    /**
     * Groups the popup's menu views so showPopWindow can hide and wire them; it is also stored as
     * the popup view's tag.
     */
    private class PopWindowViewHolder {
        private TextView concernTv;
        private TextView sendThisCardTv;
        private TextView addBlacklistTv;
        private TextView deleteFriendTv;
        private TextView complaintTv;
        private View divider1;
        private View divider2;
        private View divider3;
        private View divider4;
    }

    private void showPopWindow(final UserDetailViewModel viewModel) {
        final PopWindowViewHolder holder = new PopWindowViewHolder();
        View popView = LayoutInflater.from(mContext).inflate(R.layout.friend_detail_popupwindow, null);
        holder.concernTv = (TextView) popView.findViewById(R.id.concern_tv);
        holder.sendThisCardTv = (TextView) popView.findViewById(R.id.send_this_card_tv);
        holder.addBlacklistTv = (TextView) popView.findViewById(R.id.add_blacklist_tv);
        holder.deleteFriendTv = (TextView) popView.findViewById(R.id.delete_friend_tv);
        holder.complaintTv = (TextView) popView.findViewById(R.id.complaint_tv);
        holder.divider1 = popView.findViewById(R.id.d1);
        holder.divider2 = popView.findViewById(R.id.d2);
        holder.divider3 = popView.findViewById(R.id.d3);
        holder.divider4 = popView.findViewById(R.id.d4);
        popView.setTag(holder);

        //不是好友取消显示其他三项
        if (viewModel != null && !viewModel.isFriend) {
            // For non-friends only the blacklist and complaint entries remain, and all four
            // dividers are hidden along with the three friend-only entries.
            holder.deleteFriendTv.setVisibility(View.GONE);
            holder.sendThisCardTv.setVisibility(View.GONE);
            holder.concernTv.setVisibility(View.GONE);
            holder.divider1.setVisibility(View.GONE);
            holder.divider2.setVisibility(View.GONE);
            holder.divider3.setVisibility(View.GONE);
            holder.divider4.setVisibility(View.GONE);
        }

        // The last argument makes the popup focusable, so it takes input and Back closes it;
        // setOutsideTouchable below lets outside touches close it too.
        final PopupWindow mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.titleMorePopAnimationStyle);
        //设置弹出窗体的背景
        Drawable dw = new ColorDrawable(0);
        // A fully transparent color, so only the inflated layout is visible.
        mPopupWindow.setBackgroundDrawable(dw);

        // Dims the activity while the popup is open; the dismiss listener below restores full
        // opacity however the popup closes.
        DisplayUtil.setWindowAlpha(this, 0.9f);

        // Measuring with unspecified specs (0) gives the popup's natural size before it is shown,
        // which the offset calculation needs.
        mPopupWindow.getContentView().measure(0, 0);
        // Shifts the popup left so its right edge sits 32 px inside the anchor's right edge.
        // Example: with content 300 px wide and an anchor 48 px wide, x = -(300 - 48 + 32) = -284,
        // so the popup runs from 284 px left of the anchor's left edge to 16 px past it, 32 px
        // short of the anchor's right edge.
        int x = -(mPopupWindow.getContentView().getMeasuredWidth() - mIvMoreBtn.getWidth() + 32);
        // Pixels below the anchor's bottom edge.
        int y = 7;
        mPopupWindow.showAsDropDown(mIvMoreBtn, x, y);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtil.setWindowAlpha(FriendDetailActivity.this, 1.0f);
            }
        });

        holder.concernTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        holder.sendThisCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();

            }
        });
        holder.addBlacklistTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        holder.deleteFriendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.complaintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first also restores window alpha through the dismiss listener, before
                // ReportActivity opens for this user's id.
                mPopupWindow.dismiss();
                ReportActivity.start(FriendDetailActivity.this, viewModel.userId, -1L);
            }
        });

    }

    /**
     * 显示二维码
     */
    private void showQrcodeDialog(UserDetailViewModel viewModel) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = View.inflate(this, R.layout.layout_my_qrcode, null);
        ImageView myhead = (ImageView) v.findViewById(R.id.my_head_img);
        TextView myName = (TextView) v.findViewById(R.id.my_name_tv);
        ImageView qrCodeImg = (ImageView) v.findViewById(R.id.my_qr_img);

        ImageLoader.loadImage(viewModel.face, this, myhead, R.drawable.default_head);
        myName.setText(viewModel.username);
        // The QR image is requested only when qrCode is non-empty; otherwise that image view keeps
        // whatever the layout defines.
        if (!TextUtils.isEmpty(viewModel.qrCode)) {
            ImageLoader.loadImage(viewModel.qrCode, this, qrCodeImg, 0, false);
        }

        alertDialog.setView(v);
        alertDialog.setCancelable(true);
        // Both Back and outside taps close the dialog.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

}
