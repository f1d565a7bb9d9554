/*
 * Shows the profile fields of the User returned by k.a() and lets the user edit them. Each row
 * opens one of the following: an editor screen, a sex choice dialog, a date picker, a QR dialog,
 * or a bottom menu for a new portrait. Field edits go to UserInforPresenter.updateUserInfo, which
 * answers with updateSuccess. A portrait goes from the camera or the gallery to cropping, then
 * uploadUserFace, then uploadPortraitSuccess. Both callbacks rerun initData, so the screen
 * repaints from the newly stored User. The camera output and the crop output share one file built
 * from imagePath and imageName, so each new capture or crop replaces the previous one.
 */
package com.garsavan.app.ui.user.userinfor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.c_2;
import com.ralverel.tools.d.d_2;
import com.ralverel.tools.d.i;
import com.ralverel.tools.d.p;
import com.ralverel.tools.widget.a.a_2;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.b_2;
import com.garsavan.app.c.e;
import com.garsavan.app.c.f;
import com.garsavan.app.c.k;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.preview.PreviewImageActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * Implements a_2.a_3 so that onItemClick receives taps from the bottom menu, and
 * UserInforContract.View so that the presenter can report back. onClick is registered on the rows
 * and the portrait in initListener.
 */
public class UserInforActivity extends BaseActivity<UserInforPresenter, UserInforModel> implements a_2.a_3, UserInforContract.View {

    //request code
    public static final int REQUEST_CODE_CAMERA = 18;//拍照
    public static final int REQUEST_CODE_LOCAL = 19;//本地图片
    /**
     * Passed as both int arguments of the crop builder in cropImage.
     */
    public static final int IMAGE_SIZE = 512;
    /**
     * Holds the sex dialog built in updateSexDialog, so that updateSuccess can dismiss it. The QR
     * dialog uses its own local variable and is never stored here.
     */
    AlertDialog dialog;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private ImageView portraitIv; //头像
    private TextView nameTv; //昵称
    private TextView sexTv; //性别
    private TextView birthdayTv; //生日
    private TextView mobileTv; //手机
    private TextView emailTv; //邮箱
    private TextView careerTv; //行业
    private TextView workcircle1Tv; //商圈
    private TextView workcircle2Tv; //商圈2
    private TextView ellipsisTv; //更多
    private TextView mCodeTv;

    private RelativeLayout headLayout; //头像布局
    private RelativeLayout nicknameLayout; //昵称布局
    private RelativeLayout sexLayout; //性别布局
    private RelativeLayout birthdayLayout; //生日布局
    private RelativeLayout mobileLayout; //手机布局
    private RelativeLayout emailLayout; //邮箱布局
    private RelativeLayout careerLayout; //行业布局
    private RelativeLayout busscircleLayout;//商圈布局
    private RelativeLayout qrcodeLayout;//二维码布局

    List<String> mPopUpContent = new ArrayList<>();
    a_2 mBottomDialog;

    /**
     * Directory for the portrait file, with a trailing separator. It is computed once, when the
     * activity object is constructed, because it is a field initializer that passes this.
     */
    private String imagePath = b_2.a("ralverel/image", this) + File.separator;
    /**
     * Built from the id of the User returned by k.a() at construction; an id of 42 gives
     * 42_head.jpg. takePicture, onActivityResult and cropImage all resolve the same file from
     * imagePath plus this name.
     */
    private String imageName = k.a().id + "_head.jpg";
    /**
     * Set in takePicture. The camera branch of onActivityResult reads it, rebuilding it from the same
     * path if the activity was recreated.
     */
    private File cameraFile;//拍照时使用

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_infor;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("个人信息");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        headLayout = (RelativeLayout) findViewById(R.id.head_layout);
        portraitIv = (ImageView) findViewById(R.id.portrait_iv);
        nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
        nameTv = (TextView) findViewById(R.id.name_tv);
        mCodeTv = (TextView) findViewById(R.id.m_code_tv);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.qrcode_layout);
        sexLayout = (RelativeLayout) findViewById(R.id.sex_layout);
        sexTv = (TextView) findViewById(R.id.sex_tv);
        birthdayLayout = (RelativeLayout) findViewById(R.id.birthday_layout);
        birthdayTv = (TextView) findViewById(R.id.birthday_tv);
        mobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        mobileTv = (TextView) findViewById(R.id.mobile_tv);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailTv = (TextView) findViewById(R.id.email_tv);
        careerLayout = (RelativeLayout) findViewById(R.id.career_layout);
        careerTv = (TextView) findViewById(R.id.career_tv);
        busscircleLayout = (RelativeLayout) findViewById(R.id.busscircle_layout);
        workcircle1Tv = (TextView) findViewById(R.id.workcircle1_tv);
        workcircle2Tv = (TextView) findViewById(R.id.workcircle2_tv);
        ellipsisTv = (TextView) findViewById(R.id.ellipsis_tv);

        // Creates mBottomDialog, which initListener needs when it registers this activity as the
        // menu's item listener.
        intiBottomPop();
    }

    @Override
    protected void initPresenter() {
        mPresenter.setVM(mContext, this, mModel);
    }

    @Override
    protected void initData() {
        // Reads the User afresh on each call, so calling this again after the presenter stores a
        // new User repaints from that User.
        User user = k.a();
        com.ralverel.tools.a.b_2.a(user.smallFace, this, portraitIv, R.drawable.default_head);
        nameTv.setText(user.name);
        // Only a sex value of 1 shows 男; any other value, including 0, shows 女.
        sexTv.setText(user.sex == 1 ? "男" : "女");

        // user.profile must be non-null here. A null birthday, mobile or email shows as empty
        // text, and the birthday click relies on that empty text to mean there is no birthday.
        birthdayTv.setText(user.profile.birthday == null ? "" : user.profile.birthday);
        mobileTv.setText(user.profile.mobile == null ? "" : user.profile.mobile);
        emailTv.setText(user.profile.email == null ? "" : user.profile.email);
        mCodeTv.setText(user.mCode);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        portraitIv.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        careerLayout.setOnClickListener(this);
        busscircleLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        // Depends on mBottomDialog having been created by intiBottomPop.
        mBottomDialog.a(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showMsg(String msg) {
        p.a(mContext, msg);
    }

    @Override
    public void updateSuccess() {
        // The null check is needed because a birthday change also ends here, and in that case no
        // sex dialog may ever have been built.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        initData();
    }

    @Override
    public void uploadPortraitSuccess() {
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the result check, so the screen repaints even after a cancelled result. It
        // also repaints after the name, mobile and email editors return, since they were started
        // with request code 0.
        initData();//保证重画
        // Any result other than RESULT_OK, such as a cancelled camera or picker, skips every
        // branch below.
        if (resultCode == RESULT_OK) {//不能少
            switch (requestCode) {
                case REQUEST_CODE_CAMERA://拍照返回
                    if (cameraFile == null) {
                        cameraFile = new File(imagePath, imageName);
                    }
                    // Starts cropping from the camera file. cropImage writes its output back to
                    // this same file.
                    cropImage(Uri.fromFile(cameraFile));

                    // e.a turns the file Uri into a path string, which is then used both for f.a
                    // and for BitmapFactory.decodeFile.
                    String uriCamera = e.a(UserInforActivity.this, Uri.fromFile(cameraFile));
                    i.a("拍照后的图片Uri：" + uriCamera);

                    int degree = f.a(uriCamera);
                    i.a("拍照后的图片旋转角：" + degree);
                    // Only when f.a returns a nonzero value is the file decoded and passed with
                    // that value to f.a. The returned bitmap is written back to the same path
                    // through f.a with 100 and then recycled.
                    if (degree != 0) {//对照相时图片角度做处理
                        Bitmap bitmap = f.a(BitmapFactory.decodeFile(uriCamera), degree);
                        f.a(mContext, uriCamera, bitmap, 100);
                        bitmap.recycle();
                    }
                    break;
                case REQUEST_CODE_LOCAL://本地图片返回
                    // A gallery result without data is ignored; otherwise the picked image's Uri
                    // is handed to the cropper.
                    if (data != null) {
                        cropImage(data.getData());
                    }
                    break;
                case 6709://图片裁剪结果
                    // Reads the output Uri out of data through the crop library's a_2.a.
                    Uri uri = com.soundcloud.android.crop.a_2.a(data);
                    i.a("裁剪后的图片Uri：" + uri);

                    // This local shadows the imagePath field. From here on it is the file path
                    // that e.a derives from the cropped Uri, and it is the path that gets
                    // uploaded.
                    String imagePath = e.a(UserInforActivity.this, uri);
                    i.a("裁剪后的图片路径：" + imagePath);

                    User user = k.a();
                    i.a("更新前的user：" + user.toString());

                    int degree0 = f.a(imagePath);
                    i.a("图片旋转角度：" + degree0);
                    // Applies the same nonzero check and write-back as the camera branch, this
                    // time to the cropped file before it is uploaded.
                    if (degree0 != 0) {//对图片角度做处理
                        Bitmap bitmap = f.a(BitmapFactory.decodeFile(imagePath), degree0);
                        f.a(mContext, imagePath, bitmap, 100);
                        bitmap.recycle();
                    }
                    // Sends the user id as a string together with the stored token. A successful
                    // upload ends in uploadPortraitSuccess, which repaints through initData.
                    mPresenter.uploadUserFace(String.valueOf(user.id), user.token, imagePath);
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            // Opens the two-item bottom menu; the choice arrives in onItemClick.
            case R.id.head_layout: //修改头像
                mBottomDialog.show();
                break;
            case R.id.portrait_iv: //查看大头像
                // The preview gets a one-element list holding largeFace, not the smallFace shown
                // on this screen.
                ArrayList<String> list = new ArrayList<>();
                list.add(k.a().largeFace);
                PreviewImageActivity.start(mContext, list);
                break;
            case R.id.nickname_layout: //修改用户名
                // Request code 0 matches no case in onActivityResult, so when the name editor
                // returns (and likewise the mobile and email editors), the only effect is the
                // initData repaint.
                startActivityForResult(new Intent(UserInforActivity.this, UpdateNameActivity.class), 0);
                break;
            case R.id.qrcode_layout: //显示二维码
                showQrCodeDialog();
                break;
            case R.id.sex_layout: //修改性别
                updateSexDialog();
                break;
            case R.id.birthday_layout: //修改生日
                // An empty label, which initData sets when the profile has no birthday, opens the
                // picker at new Date(). Otherwise the label text is parsed back into a Date
                // through d_2.a.
                String birthdayStr = birthdayTv.getText().toString().trim();
                if (TextUtils.isEmpty(birthdayStr)) {
                    showDatePickerView(new Date());
                } else {
                    showDatePickerView(d_2.a(birthdayStr));
                }
                break;
            case R.id.career_layout: //修改行业信息
                // Started without a request code, so returning from the industry screen does not
                // pass through onActivityResult and does not repaint.
                startActivity(new Intent(UserInforActivity.this, IndustryActivity.class));
                break;
            case R.id.mobile_layout: //电话
                startActivityForResult(new Intent(mContext, UpdateMobileActivity.class), 0);
                break;
            case R.id.email_layout: //邮箱
                startActivityForResult(new Intent(mContext, UpdateEmailActivity.class), 0);
                break;

            default:
                break;
        }
    }

    /**
     * 修改性别
     */
    private void updateSexDialog() {
        AlertDialog.Builder sexDialog = new AlertDialog.Builder(this);
        final CharSequence[] items = {"男", "女"};
        // The checked item is sex - 1. A sex of 1 checks 男 at index 0, a sex of 2 checks 女 at
        // index 1, and a sex of 0 gives -1, which leaves nothing checked.
        sexDialog.setTitle("选择性别")
                .setSingleChoiceItems(items, k.a().sex - 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 sends "1" and index 1 sends "2" as the sex argument, with every
                        // other field null. Picking an item does not close the dialog;
                        // updateSuccess does that.
                        if (which == 0) {
                            mPresenter.updateUserInfo(k.a().id, null, "1", null, null, null, null, null);
                        } else if (which == 1) {
                            mPresenter.updateUserInfo(k.a().id, null, "2", null, null, null, null, null);
                        }
                    }
                })
                .setCancelable(true);
        // Stored in the field so that updateSuccess can close it after the update succeeds.
        dialog = sexDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 显示二维码
     */
    private void showQrCodeDialog() {
        // A local dialog, separate from the field, so updateSuccess never dismisses the QR dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View qrcodeView1 = View.inflate(this, R.layout.layout_my_qrcode, null);
        ImageView myHeadImg = (ImageView) qrcodeView1.findViewById(R.id.my_head_img);
        TextView myNameTv = (TextView) qrcodeView1.findViewById(R.id.my_name_tv);
        ImageView myQrImg = (ImageView) qrcodeView1.findViewById(R.id.my_qr_img);

        // Loads face for the head image, whereas initData shows smallFace. The QR image goes
        // through the five-argument overload with false.
        com.ralverel.tools.a.b_2.a(k.a().face, this, myHeadImg, R.drawable.default_head);
        myNameTv.setText(k.a().name);
        com.ralverel.tools.a.b_2.a(k.a().qrCode, this, myQrImg, R.drawable.default_image, false);
        dialog.setView(qrcodeView1);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 初始化底部弹框
     */
    private void intiBottomPop() {
        // The order of these entries must match onItemClick, where position 0 is the camera and
        // position 1 is the gallery.
        mPopUpContent.add("拍照");
        mPopUpContent.add("从相册选择");
        mBottomDialog = new a_2(mContext, mPopUpContent);
    }

    /**
     * 日期选择
     */
    private void showDatePickerView(Date date) {
        // A year-month-day picker. The range given to a(int, int) runs from d_2.b() - 100 to
        // d_2.b(), and a(date) sets the starting selection.
        c_2 pickerView = new c_2(this, c_2.b_2.YEAR_MONTH_DAY);
        pickerView.a(false);//能否循环下拉
        pickerView.b(true);
        pickerView.a(d_2.b() - 100, d_2.b());
        pickerView.a(date);
        pickerView.a("选择生日");
        pickerView.a(new c_2.a_2() {
            @Override
            public void onTimeSelect(Date date) {
                // A date is refused with a toast only when d_2.c(date) equals d_2.b() and either
                // d_2.d(date) is greater than d_2.c(), or they are equal and d_2.f(date) is
                // greater than d_2.d(). Every other date is accepted.
                if (d_2.c(date) == d_2.b()) {
                    if (d_2.d(date) > d_2.c()) {
                        p.a(mContext, "修改失败，生日不可晚于当前日期");
                    } else if (d_2.d(date) == d_2.c() && d_2.f(date) > d_2.d()) {
                        p.a(mContext, "修改失败，生日不可晚于当前日期");
                    } else {
                        // The label changes before the server answers, and d_2.a(date) is sent as
                        // the birthday, which is the last argument. A failed update shows a toast
                        // but leaves the new label until initData runs again.
                        birthdayTv.setText(d_2.a(date));
                        mPresenter.updateUserInfo(k.a().id, null, null, null, null, null, null, d_2.a(date));
                    }
                } else {
                    birthdayTv.setText(d_2.a(date));
                    mPresenter.updateUserInfo(k.a().id, null, null, null, null, null, null, d_2.a(date));
                }
            }
        });
        pickerView.d();
    }

    /**
     * 调用相机
     */
    private void takePicture() {
        i.a("拍照后的图片路径：" + imagePath + imageName);

        // Rebuilt on every capture, so the camera writes through EXTRA_OUTPUT into the same fixed
        // file that the camera branch later crops.
        cameraFile = new File(imagePath, imageName);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    /**
     * 选取本地图片
     */
    private void selectPicFromLocal() {
        Intent localIntent = new Intent(Intent.ACTION_PICK);
        // The picked image's Uri comes back in data and is read by the REQUEST_CODE_LOCAL branch.
        localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(localIntent, REQUEST_CODE_LOCAL);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cropImage(Uri uri) {

        // Crops uri into the fixed portrait file, replacing whatever capture or crop was there
        // before. The crop is started from this activity.
        com.soundcloud.android.crop.a_2.a(uri, Uri.fromFile(new File(imagePath, imageName))).a().a(IMAGE_SIZE, IMAGE_SIZE).a(UserInforActivity.this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the camera first asks for a runtime permission; the gallery opens directly.
        // Positions other than 0 and 1 do nothing.
        switch (position) {
            case 0://拍照
                // 权限
                RxPermissions.getInstance(this)
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                // takePicture runs only when CAMERA is granted; a refusal shows a
                                // toast and nothing else.
                                if (granted) {
                                    takePicture();
                                } else {
                                    p.a(mContext, "请开启打开摄像头的权限");
                                }
                            }
                        });
                break;
            case 1://从相册选择
                selectPicFromLocal();
                break;

        }
    }
}
