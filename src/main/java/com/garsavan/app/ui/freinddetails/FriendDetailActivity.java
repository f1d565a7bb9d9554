/*
 * Shows a user's profile and offers actions that depend on how that user relates to the User
 * returned by k.a(). The user is chosen from intent extras, either by numeric id or by cube
 * string. When it matches k.a(), that object is shown directly. Otherwise the presenter is asked
 * and answers through getDetailSuccess. updateView fills the fields and picks which action area
 * appears, masking the mobile number and email for non-friends. The click handlers and the
 * more-menu popup read mUser, and most of them do nothing until it is set.
 */
package com.garsavan.app.ui.freinddetails;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.a.b_2;
import com.ralverel.tools.d.i;
import com.ralverel.tools.d.n;
import com.ralverel.tools.d.p;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;
import com.garsavan.app.data.CallStatus;
import com.garsavan.app.data.ChatType;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.addfriend.verify.AddFriendVerifyActivity;
import com.garsavan.app.ui.call.CallActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.freinddetails.report.ReportActivity;
import com.garsavan.app.ui.preview.PreviewImageActivity;
import com.garsavan.app.widget.CustomLoadingDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * View half of a presenter/model pair: mPresenter and mModel come from BaseActivity and are linked
 * to this view in initPresenter. The presenter reports back through getDetailSuccess, showMsg,
 * showLoading and hideLoading.
 */
public class FriendDetailActivity extends BaseActivity<FriendDetailPresenter, FriendDetailModel> implements FriendDetailContract.View {
    /**
     * Intent extra keys read in getArguments. A caller supplies either the id or the cube.
     */
    public static final String USER_ID = "user_id";
    public static final String USER_CUBE = "user_cube";
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private ImageView mIvMoreBtn;
    private ImageView headIv;
    private TextView usernameTv;
    private TextView mSexTv;
    private TextView mCodeTv;
    private TextView mMobileTv;
    private TextView mBirthTv;
    private TextView mEmailTv;

    private TextView career1Tv;
    private TextView business1Tv;

    private RelativeLayout mQrkeyLayout;
    private LinearLayout friendLayout;
    private LinearLayout addFriendLayout;
    private LinearLayout sendMessageLayout;
    private LinearLayout mSendVoicedLayout;

    /**
     * Null until a profile is shown or delivered. The head, QR, message, voice and add-friend
     * handlers check it before acting.
     */
    private User mUser;//用户数据
    /**
     * Boxed Long that defaults to -1 when the id extra is absent. In that case the user is looked
     * up by cube instead.
     */
    private Long mUserId;//用户ID
    private String mUserCube;
    private CustomLoadingDialog mLoadingDialog = null;

    /**
     * Reads only this activity's launch intent, despite its name. initData calls it before
     * anything uses mUserId or mUserCube.
     */
    private void getArguments() {
        Intent intent = getIntent();
        mUserId = intent.getLongExtra(USER_ID, -1L);
        mUserCube = intent.getStringExtra(USER_CUBE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend_detail;
    }

    @Override
    protected void initView() {
        // Created up front so showLoading and hideLoading always have a dialog to toggle. Touching
        // outside does not cancel it.
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");

        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("资料详情");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mIvMoreBtn = (ImageView) findViewById(R.id.title_more_btn);
        // The more button starts hidden, even though it gets a drawable and a click listener.
        mIvMoreBtn.setVisibility(View.GONE);
        mIvMoreBtn.setImageDrawable(getResources().getDrawable(R.drawable.more_selector));
        headIv = (ImageView) findViewById(R.id.head_iv);
        usernameTv = (TextView) findViewById(R.id.username_tv);
        mSexTv = (TextView) findViewById(R.id.sex_tv);
        mQrkeyLayout = (RelativeLayout) findViewById(R.id.qrcode_layout);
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
    protected void initData() {
        getArguments();
        // The id takes priority over the cube: the cube extra is only checked when the id extra
        // was absent. In both branches, a match with k.a() shows that object directly without
        // calling the presenter.
        if (mUserId.longValue() != -1L) {
            //通过用户ID获取用户详情
            i.a("用户id：" + mUserId);
            if (mUserId.longValue() == k.a().id) {
                mUser = k.a();
                updateView(k.a());
            } else {
                mPresenter.getUserDetail(mUserId.longValue());
            }
        } else if (!mUserCube.equals("")) {
            //通过用户cube获取用户详情
            i.a("用户cube：" + mUserCube);
            if (mUserCube.equals(k.a().cube)) {
                mUser = k.a();
                updateView(k.a());
            } else {
                mPresenter.getUserDetail(mUserCube);
            }
        }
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
    protected void initPresenter() {
        mPresenter.setVM(mContext, this, mModel);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                showPopWindow();
                break;
            // Opens the preview with a one-item list holding the large face image.
            case R.id.head_iv:
                if (mUser != null) {
                    ArrayList<String> strList = new ArrayList<>();
                    strList.add(mUser.largeFace);
                    PreviewImageActivity.start(mContext, strList);
                }
                break;
            case R.id.qrcode_layout:
                if (mUser != null) {
                    showQrcodeDialog();
                }
                break;
            case R.id.send_message_rlayout:
                if (mUser != null) {
                    // Opens a single chat keyed by the user's cube, then closes this screen.
                    ChatActivity.start(this, mUser.cube, ChatType.SINGLE_CHAT.type);
                    finish();
                }
                break;
            case R.id.voic_rlayout:
                if (mUser != null) {
                    // A voice call needs RECORD_AUDIO. The outgoing call starts only if the
                    // request is granted; otherwise a toast asks the user to enable recording.
                    RxPermissions.getInstance(this)
                            .request(android.Manifest.permission.RECORD_AUDIO)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean granted) {
                                    if (granted) {
                                        CallActivity.start(mContext, mUser.cube, CallStatus.VOICE_OUTGOING.state);
                                    } else {
                                        p.a(mContext, "请开启录音权限");
                                    }
                                }
                            });
                }
                break;
            case R.id.add_friend_rlayout:
                if (mUser != null) {
                    Intent intent = new Intent(this, AddFriendVerifyActivity.class);
                    // The User object travels as an intent extra, so it must be Serializable or
                    // Parcelable.
                    intent.putExtra("user", mUser);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Presenter callback. A null user is stored but leaves the displayed fields untouched.
     */
    @Override
    public void getDetailSuccess(User user) {
        mUser = user;
        if (mUser != null) {
            updateView(mUser);
        }
    }

    @Override
    public void showMsg(String msg) {
        p.a(mContext, msg);
    }

    /**
     * Builds a fresh popup on every call. For a loaded non-friend, the concern, send-card and
     * delete entries and all four dividers are hidden, leaving blacklist and complaint. The
     * n.a(this, 1f) call in the dismiss listener undoes the 0.9f call made when the popup opens.
     */
    private void showPopWindow() {
        PopupWindow mPopupWindow;
        PopWindowViewHolder holder = null;
        View contentView = null;
        if (holder == null) {
            holder = new PopWindowViewHolder();
            contentView = LayoutInflater.from(mContext).inflate(R.layout.friend_detail_popupwindow, null);
            holder.concernTv = (TextView) contentView.findViewById(R.id.concern_tv);
            holder.sendThisCardTv = (TextView) contentView.findViewById(R.id.send_this_card_tv);
            holder.addBlacklistTv = (TextView) contentView.findViewById(R.id.add_blacklist_tv);
            holder.deleteFriendTv = (TextView) contentView.findViewById(R.id.delete_friend_tv);
            holder.complaintTv = (TextView) contentView.findViewById(R.id.complaint_tv);

            holder.divider1 = contentView.findViewById(R.id.d1);
            holder.divider2 = contentView.findViewById(R.id.d2);
            holder.divider3 = contentView.findViewById(R.id.d3);
            holder.divider4 = contentView.findViewById(R.id.d4);
            contentView.setTag(holder);
            if (mUser != null && !mUser.isFriend) {
                holder.deleteFriendTv.setVisibility(View.GONE);
                holder.sendThisCardTv.setVisibility(View.GONE);
                holder.concernTv.setVisibility(View.GONE);

                holder.divider1.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
                holder.divider3.setVisibility(View.GONE);
                holder.divider4.setVisibility(View.GONE);
            }
        } else {
            holder = (PopWindowViewHolder) contentView.getTag();
        }
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.titleMorePopAnimationStyle);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // 设置背景颜色变暗
        n.a(this, 0.9f);

        //先测量内容视图，才能拿到其宽度用于计算偏移
        mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Right-aligns the popup with the more button, then moves it 32 px further left. For
        // example, a 300 px wide menu under a 48 px button gives xOffset -(300 - 48 + 32) = -284.
        // The y offset of 7 drops it slightly below the button.
        int xOffset = -(mPopupWindow.getContentView().getMeasuredWidth() - mIvMoreBtn.getWidth() + 32);
        mPopupWindow.showAsDropDown(mIvMoreBtn, xOffset, 7);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                n.a(FriendDetailActivity.this, 1f);
            }
        });

        // The concern, send-card and blacklist entries only close the popup.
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
        // Asks the presenter to delete the user, then closes the popup and this activity without
        // waiting for a result.
        holder.deleteFriendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.deleteUser(mUser);
                mPopupWindow.dismiss();
                finish();
            }
        });
        // Opens the report screen with the user's id and 0L as its two values.
        holder.complaintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                //跳转到举报界面
                ReportActivity.start(FriendDetailActivity.this, mUser.id, 0L);
            }
        });
    }

    /**
     * Keeps the popup's inflated views together so their visibility and listeners can be set. It
     * is stored as the content view's tag.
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

    /**
     * Fills a dialog from layout_my_qrcode with the user's name. It passes face, with
     * default_head, and qrCode, only when non-null, to b_2.a along with the matching ImageViews.
     * The dialog closes on back or an outside touch.
     */
    private void showQrcodeDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_my_qrcode, null);
        ImageView qrCodeImg = (ImageView) view.findViewById(R.id.my_head_img);
        TextView qrNameTxt = (TextView) view.findViewById(R.id.my_name_tv);
        ImageView qrImg = (ImageView) view.findViewById(R.id.my_qr_img);
        b_2.a(mUser.face, FriendDetailActivity.this, qrCodeImg, R.drawable.default_head);
        qrNameTxt.setText(mUser.name);
        if (null != mUser.qrCode) {
            b_2.a(mUser.qrCode, FriendDetailActivity.this, qrImg, 0, false);
        }

        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Keeps the first 3 and last 4 characters and puts **** between them, so 12345678901 becomes
     * 123****8901. Null becomes empty, and 4 or fewer characters are returned unchanged.
     */
    private String handleMobile(String number) {
        if (number != null && number.length() > 4) {
            number = number.substring(0, 3) + "****" + number.substring(number.length() - 4, number.length());
        } else if (number == null) {
            number = "";
        }
        return number;
    }

    /**
     * Masks the part before @ after its first 3 characters, keeping the @ and everything after it.
     * For example, a local part abcdef becomes abc****. A local part of 3 or fewer characters, or
     * no @ at all, leaves the string unchanged. Null or empty becomes empty.
     */
    private String handleEmail(String email) {
        String num = "";
        if (!TextUtils.isEmpty(email)) {
            if (email.contains("@")) {
                num = email.substring(0, email.indexOf("@"));
            }
            if (num.length() > 3) {
                email = num.substring(0, 3) + "****" + email.substring(email.indexOf("@"), email.length());
            }
        } else {
            email = "";
        }
        return email;
    }

    /**
     * Null name, code, birthday, mobile and email show as empty text. Sex 1 shows 男 and any other
     * value shows 女. Then the relationship picks the action area. A cube matching k.a() hides both
     * areas and makes the more button INVISIBLE. Friends get friendLayout. Anyone else gets the
     * add-friend area, and the masked mobile and email overwrite the plain values set just above.
     */
    private void updateView(User user) {
        // user中的name,可空
        i.a("user：" + user.toString());
        b_2.a(user.face, FriendDetailActivity.this, headIv, R.drawable.default_head);
        String name = user.name == null ? "" : user.name;
        String code = user.mCode == null ? "" : user.mCode;

        String sex = user.sex == 1 ? "男" : "女";
        String birth = user.profile.birthday == null ? "" : user.profile.birthday;
        String mobile = user.profile.mobile == null ? "" : user.profile.mobile;
        String email = user.profile.email == null ? "" : user.profile.email;


        usernameTv.setText(name);
        mCodeTv.setText(code);
        mSexTv.setText(sex);
        mBirthTv.setText(birth);
        mMobileTv.setText(mobile);
        mEmailTv.setText(email);

        if (user.cube.equals(k.a().cube)) {
            addFriendLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.GONE);
            mIvMoreBtn.setVisibility(View.INVISIBLE);
        } else if (user.isFriend) {
            addFriendLayout.setVisibility(View.GONE);
            friendLayout.setVisibility(View.VISIBLE);
        } else {
            addFriendLayout.setVisibility(View.VISIBLE);
            friendLayout.setVisibility(View.GONE);
            mMobileTv.setText(handleMobile(mobile));
            mEmailTv.setText(handleEmail(email));
        }
    }

    /**
     * Guarded so a second presenter request does not show the dialog again while it is already
     * visible.
     */
    @Override
    public void showLoading() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * Only dismisses a dialog that is showing, so an extra hide call has no effect.
     */
    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // Uses dismiss(); the same dialog can still be shown again.
            mLoadingDialog.dismiss();
        }
    }
}
