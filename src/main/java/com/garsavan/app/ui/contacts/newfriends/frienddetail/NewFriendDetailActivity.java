package com.garsavan.app.ui.contacts.newfriends.frienddetail;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.garsavan.app.data.model.viewmodel.NewFriendsDetailViewModel;
import com.garsavan.app.ui.addfriend.verify.AddFriendVerifyActivity;
import com.garsavan.app.ui.call.CallActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.preview.PreviewImageActivity;
import com.garsavan.app.ui.user.freinddetail.report.ReportActivity;
import com.garsavan.app.widget.CustomLoadingDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import cube.service.CubeEngine;

import java.util.ArrayList;

import rx.functions.Action1;

public class NewFriendDetailActivity extends BaseActivity<NewFriendDetailPresenter,NewFriendDetailModel> implements NewFriendDetailContract.View {
    private ImageButton mTitleBackBtn;
    private ImageButton mTitleMoreBtn;
    private TextView mTitleNameTv;
    private ImageView headIv;
    private TextView mUsernameTv;
    private LinearLayout mcodeLayout;
    private TextView mcodeTv;
    private LinearLayout qrcodeLayout;
    private LinearLayout sexLayout;
    private TextView sexTv;
    private LinearLayout searchBirthdayLayout;
    private TextView birthTv;
    private LinearLayout searchMobileLayout;
    private TextView mobileTv;
    private LinearLayout searchEmailLayout;
    private TextView emailTv;
    private LinearLayout additionLayout;
    private TextView additionTv;
    private FrameLayout bottemLayout;
    private LinearLayout mOperateRequestLayout;
    private TextView refuseLayout,agreeLayout;//按钮组
    private LinearLayout isFriendLayout,voicRlayout,sendMessagelayout;//按钮组
    private LinearLayout addFriendLayout;

    private UserEntity mUser;
    private NewFriendsDetailViewModel mViewModel;
    private CustomLoadingDialog mLoadingDialog = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_friend_detail;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.detail_data));

        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleMoreBtn = (ImageButton) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setVisibility(View.GONE);
        mTitleMoreBtn.setImageDrawable(getResources().getDrawable(R.drawable.more_selector));

        headIv = (ImageView) findViewById(R.id.head_iv);
        mUsernameTv = (TextView) findViewById(R.id.username_tv);
        mcodeLayout = (LinearLayout) findViewById(R.id.head_layout);
        mcodeTv = (TextView) findViewById(R.id.m_code_tv);
        qrcodeLayout = (LinearLayout) findViewById(R.id.qrcode_layout);
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        sexTv = (TextView) findViewById(R.id.sex_tv);

        searchBirthdayLayout = (LinearLayout) findViewById(R.id.search_birthday_layout);
        birthTv = (TextView)findViewById(R.id.birth_tv);
        searchMobileLayout = (LinearLayout) findViewById(R.id.search_mobile_layout);
        mobileTv = (TextView)findViewById(R.id.mobile_tv);
        searchEmailLayout = (LinearLayout) findViewById(R.id.search_email_layout);
        emailTv = (TextView)findViewById(R.id.email_tv);
        additionLayout = (LinearLayout)findViewById(R.id.addition_layout);
        additionTv = (TextView)findViewById(R.id.addition_tv);

        bottemLayout = (FrameLayout)findViewById(R.id.bottem_layout);
        mOperateRequestLayout = (LinearLayout)findViewById(R.id.operate_request_layout);
        refuseLayout = (TextView)findViewById(R.id.refuse_friend_tv);
        agreeLayout = (TextView)findViewById(R.id.agree_friend_tv);
        isFriendLayout = (LinearLayout)findViewById(R.id.is_friend_layout);
        voicRlayout = (LinearLayout)findViewById(R.id.voic_rlayout);
        sendMessagelayout = (LinearLayout)findViewById(R.id.send_message_layout);
        addFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);

        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }

    @Override
    protected void initData() {
        mUser = (UserEntity) getIntent().getSerializableExtra("user");

        if (mUser != null) {
            mUsernameTv.setText(mUser.name);
            mcodeTv.setText(mUser.cube);
            ImageLoader.load(mUser.face, this, headIv, R.drawable.default_head);
            if (mUser.addition != null) {
                additionTv.setText(mUser.addition);
            }
        }

        mPresenter.queryUserDetail(mUser.cube);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
        headIv.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);

        refuseLayout.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        sendMessagelayout.setOnClickListener(this);
        voicRlayout.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
    }

    /**
     *
     * 请求添加好友
     */
    private void applyFriend(){
        AddFriendVerifyActivity.start(this,mViewModel.id,mViewModel.cube);
        finish();
    }

    /**
     * 拒绝好友申请
     */
    private void refuseApply(){
        String index = String.valueOf(mUser.index);
        String action = String.valueOf(13);
        mPresenter.dealApply(index, action,mUser.cube,mUser.name);
    }
    /**
     * 同意好友申请
     */
    private void agreeApply(){
        String index = String.valueOf(mUser.index);
        String action = String.valueOf(12);
        mPresenter.dealApply(index, action,mUser.cube,mUser.name);
    }


    /**
     * 更多操作弹窗的控件
     */
    private class PopWindowViewHolder{
        private TextView concernTv;//关注TextView
        private TextView sendThisCardTv//转发名片TextView
                ,remarkTv//备注TextView
                ,addBlacklistTv//加入黑名单TextView
                ,deleteFriendTv//删除好友TextView
                ,complaintTv;//投诉TextView
        private View separatorOne
                ,separatorTwo
                ,separatorThree
                ,separatorFour;//分隔线View
    }
    /**
     * 显示更多操作弹窗
     */
    private void showPopDialog() {
        final PopupWindow mPopupWindow;
        PopWindowViewHolder popWindow = null;
        View view = null;
        if (popWindow == null) {
            popWindow = new PopWindowViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.friend_detail_popupwindow, null);
            popWindow.concernTv = (TextView) view.findViewById(R.id.concern_tv);
            popWindow.sendThisCardTv = (TextView) view.findViewById(R.id.send_this_card_tv);
            popWindow.remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            popWindow.addBlacklistTv = (TextView) view.findViewById(R.id.add_blacklist_tv);
            popWindow.deleteFriendTv = (TextView) view.findViewById(R.id.delete_friend_tv);
            popWindow.complaintTv = (TextView) view.findViewById(R.id.complaint_tv);

            popWindow.separatorOne = view.findViewById(R.id.d1);
            popWindow.separatorTwo = view.findViewById(R.id.d2);
            popWindow.separatorThree = view.findViewById(R.id.d3);
            popWindow.separatorFour = view.findViewById(R.id.d4);

            view.setTag(popWindow);

            if(mViewModel!=null && !mViewModel.isFriend){
                popWindow.deleteFriendTv.setVisibility(View.GONE);
                popWindow.remarkTv.setVisibility(View.GONE);
                popWindow.sendThisCardTv.setVisibility(View.GONE);
                popWindow.concernTv.setVisibility(View.GONE);
                popWindow.separatorOne.setVisibility(View.GONE);
                popWindow.separatorTwo.setVisibility(View.GONE);
                popWindow.separatorThree.setVisibility(View.GONE);
                popWindow.separatorFour.setVisibility(View.GONE);
            }
        } else {
            popWindow = (PopWindowViewHolder) view.getTag();
        }


        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);//设置外部点击可消失
        mPopupWindow.setAnimationStyle(R.style.titleMorePopAnimationStyle);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//设置透明背景
        DisplayUtil.setWindowAlpha(this, 0.9f);
        mPopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int xOffset = -(mPopupWindow.getContentView().getMeasuredWidth() - mTitleMoreBtn.getWidth() + 32);
        mPopupWindow.showAsDropDown(mTitleMoreBtn, xOffset, 7);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtil.setWindowAlpha(NewFriendDetailActivity.this, 1f);
            }
        });

        popWindow.concernTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        popWindow.sendThisCardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        popWindow.remarkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        popWindow.addBlacklistTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        popWindow.deleteFriendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.delMeFriends(mUser.id);
                mPopupWindow.dismiss();
                finish();
            }
        });
        popWindow.complaintTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                ReportActivity.start(NewFriendDetailActivity.this, mUser.id, 0L);
            }
        });
    }

    private void showQrCodeDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_my_qrcode, null);
        ImageView headImg = (ImageView) view.findViewById(R.id.my_head_img);
        TextView tv = (TextView) view.findViewById(R.id.my_name_tv);
        ImageView codeImg = (ImageView) view.findViewById(R.id.my_qr_img);
        ImageLoader.load(mViewModel.face,this,headImg,R.drawable.default_head);
        tv.setText(mViewModel.name);

        ImageLoader.load(mViewModel.qrCode,this,codeImg,R.drawable.default_head,false);

        dialog.setView(view);

        dialog.setCancelable(true);

        dialog.setCanceledOnTouchOutside(true);

        dialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse_friend_tv:
                refuseApply();
                break;
            case R.id.agree_friend_tv:
                agreeApply();
                break;
            case R.id.send_message_layout:
                if(mUser!=null){
                    ChatActivity.start(this, mUser.cube, ChatType.SINGLE_CHAT.type);
                    finish();
                }
                break;
            case R.id.voic_rlayout:
                if(mUser!=null){
                    RxPermissions.getInstance(NewFriendDetailActivity.this).request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted){
                                if(CubeEngine.getInstance().getSession().isCalling()){
                                    ToastUtil.showToast(mContext,"正在通话中，请稍后再试");
                                }else {
                                    CallActivity.start(mContext, mUser.cube , CallStatus.AUDIO_OUTGOING.status);
                                }
                            }else {
                                ToastUtil.showToast(mContext,"请开启录音权限");
                            }
                        }
                    });
                }
                break;
            case R.id.add_friend_layout:
                applyFriend();
                break;
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                showPopDialog();
                break;
            case R.id.qrcode_layout:
                showQrCodeDialog();
                break;
            case R.id.head_iv:
                ArrayList<String> urls = new ArrayList<>();
                urls.add(mUser.largeFace);
                PreviewImageActivity.start(mContext, urls);
                break;
            default:

                break;
        }

    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    private String handleMobile(String mobile) {

        if (mobile != null && mobile.length() > 4) {
            return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
        } else {
            return "";
        }
    }

    private String handleEmail(String email) {
        String str = "";
        if(!TextUtils.isEmpty(email)){
            if(email.contains("@")){
                str = email.substring(0,email.indexOf("@"));
            }
            if(str.length()>3){
                email = str.substring(0,3) +"****"+email.substring(email.indexOf("@"),email.length());
            }
        }else {
            email = "";
        }


        return email;
    }
    @Override
    public void showLoading() {
        if (mLoadingDialog != null) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onAccept() {
        finish();
    }

    @Override
    public void onRefuse() {
        finish();
    }

    @Override
    public void getDetailSuccess(NewFriendsDetailViewModel newFriendsDetailViewModel) {
        Logger.debug("cloudz","NewFriendsDetailViewModel="+newFriendsDetailViewModel);
        mViewModel = newFriendsDetailViewModel;
        initBottomBtn();
        mUsernameTv.setText(newFriendsDetailViewModel.name);
        mcodeTv.setText(newFriendsDetailViewModel.cube);
        ImageLoader.load(newFriendsDetailViewModel.face,this,headIv,R.drawable.default_head);
        if(newFriendsDetailViewModel.addition!=null){
            additionTv.setText(newFriendsDetailViewModel.addition);
        }
        sexTv.setText(newFriendsDetailViewModel.sex==1?"男":"女");
        if(newFriendsDetailViewModel.isFriend){
            mobileTv.setText(newFriendsDetailViewModel.mobile);
            emailTv.setText(newFriendsDetailViewModel.email);
        }else {
            mobileTv.setText(handleMobile(newFriendsDetailViewModel.mobile));
            emailTv.setText(handleEmail(newFriendsDetailViewModel.email));

        }
        hideLoading();
    }

    @Override
    public void getDetailFail() {
        showMsg("获取用户信息失败");
        finish();
    }

    private void initBottomBtn(){
        if(mUser.state == 12
                || mUser.state == 13){
            if(mViewModel.isFriend){
                isFriendLayout.setVisibility(View.VISIBLE);
            }else {
                addFriendLayout.setVisibility(View.VISIBLE);
            }
            additionLayout.setVisibility(View.GONE);
        }else if(mUser.state == 11){
            if(mUser.type ==1){
                bottemLayout.setVisibility(View.GONE);//底部按钮组
            }else if(mUser.type == 2){
                if(mUser.isFriend) {
                    isFriendLayout.setVisibility(View.VISIBLE);
                }else {
                    mOperateRequestLayout.setVisibility(View.VISIBLE);
                }
            }
        }


    }
}
