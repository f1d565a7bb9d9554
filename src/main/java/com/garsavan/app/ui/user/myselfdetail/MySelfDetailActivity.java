/*
 * Shows the signed-in user's profile and lets them change the avatar, nickname, sex, birthday,
 * mobile and email. initView binds the views and builds the loading dialog and the bottom popup,
 * and initData asks the presenter for the detail, which comes back through updateView. For a new
 * avatar, the popup picks camera or gallery, the image is sent through Crop into one square file
 * under imagePath/imageName, turned upright from its EXIF rotation, and handed to the presenter
 * for upload. Nickname, email and mobile are edited in ModifySelfInfoActivity and re-read from
 * AppSettings' cached user on return. Sex and birthday go through dialogs straight to the
 * presenter, which answers through updateSex and updateBirthday.
 */
package com.garsavan.app.ui.user.myselfdetail;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.dialog.BottomPopupDialog;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppInfoUtils;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.session.ImageUtils;
import com.garsavan.app.data.model.viewmodel.UserDetailViewModel;
import com.garsavan.app.ui.preview.PreviewImageActivity;
import com.garsavan.app.ui.user.modify.ModifySelfInfoActivity;
import com.garsavan.app.widget.CustomLoadingDialog;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

/**
 * 我的信息
 */
public class MySelfDetailActivity extends BaseActivity<MySelfDetailPresenter, MySelfDetailModel> implements MySelfDetailContract.View
    , BottomPopupDialog.OnItemClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so each must
     * stay distinct from the others and from Crop.REQUEST_CROP (6709), which crop results arrive under.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;

    /**
     * Request codes for ModifySelfInfoActivity; each matching result case re-reads its field from
     * AppSettings.getUserInfo(), not from the returned Intent.
     */
    public static final int REQUEST_CODE_UPDATE_EMAIL = 15;
    public static final int REQUEST_CODE_UPDATE_MOBILE = 16;
    public static final int REQUEST_CODE_UPDATE_NAME = 17;

    /**
     * Edge length in pixels given to Crop.withMaxSize; together with asSquare it caps the cropped
     * avatar at 512x512.
     */
    public static final int IMAGE_SIZE = 512;
    /**
     * Holds the sex dialog built by the latest updateSexDialog call; each call replaces it.
     */
    AlertDialog dialog;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;

    private LinearLayout mHeadLayout;
    private ImageView mHeadIv;
    private LinearLayout mNicknameLayout;
    private TextView mNameTv;
    private LinearLayout mQrCodeLayout;
    private LinearLayout mSexLayout;
    private TextView mSexTv;
    private LinearLayout mBirthdayLayout;
    private TextView mBirthdayTv;
    private TextView mCodeTv;
    private LinearLayout mMobileLayout;
    private TextView mMobileTv;
    private LinearLayout mEmailLayout;
    private TextView mEmailTv;
    private LinearLayout mCareerLayout;
    private LinearLayout mBussCircleLayout;

    //上传头像的临时文件名称
    private String imagePath = AppInfoUtils.getStoragePath("ralverel/image", this) + File.separator;
    /**
     * Camera capture and crop output share this one user-id-prefixed name, so every new capture or
     * crop overwrites the last file. AppSettings.getUserInfo() is dereferenced while the activity
     * object is being constructed, so a cached user must exist by then.
     */
    private String imageName = AppSettings.getUserInfo().id + "_head.jpg";

    /**
     * Set by takePicture before the camera starts; the camera result branch rebuilds it from
     * imagePath and imageName when it is null, as it is in a recreated activity instance.
     */
    private File cameraFile;
    CustomLoadingDialog mLoadingDialog;
    /**
     * Popup entries; their order fixes the positions handled in onItemClick.
     */
    List<String> mPopUpContent = new ArrayList<>();
    BottomPopupDialog mBottomDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_infor;
    }

    @Override
    protected void initView() {
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("个人信息");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        mHeadLayout = (LinearLayout) findViewById(R.id.head_layout);
        mHeadIv = (ImageView) findViewById(R.id.portrait_iv);
        mNicknameLayout = (LinearLayout) findViewById(R.id.nickname_layout);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mCodeTv = (TextView) findViewById(R.id.m_code_tv);
        mQrCodeLayout = (LinearLayout) findViewById(R.id.qrcode_layout);
        mSexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        mSexTv= (TextView) findViewById(R.id.sex_tv);
        mBirthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        mBirthdayTv = (TextView) findViewById(R.id.birthday_tv);
        mMobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        mMobileTv = (TextView) findViewById(R.id.mobile_tv);
        mEmailLayout = (LinearLayout) findViewById(R.id.email_layout);
        mEmailTv = (TextView) findViewById(R.id.email_tv);
        mCareerLayout = (LinearLayout) findViewById(R.id.career_layout);
        mBussCircleLayout = (LinearLayout) findViewById(R.id.busscircle_layout);

        mLoadingDialog = new CustomLoadingDialog(mContext);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("加载中...");
        // mBottomDialog is created here and is dereferenced in initListener and onClick, which
        // would throw if they ran before this.
        intiBottomPop();
    }

    @Override
    protected void initData() {
        // Returns at once; the detail arrives later through updateView.
        mPresenter.queryUserDetail(AppSettings.getUserInfo().id);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mHeadLayout.setOnClickListener(this);
        mHeadIv.setOnClickListener(this);
        mNicknameLayout.setOnClickListener(this);
        mQrCodeLayout.setOnClickListener(this);
        mSexLayout.setOnClickListener(this);
        mBirthdayLayout.setOnClickListener(this);
        mCareerLayout.setOnClickListener(this);
        mBussCircleLayout.setOnClickListener(this);
        mMobileLayout.setOnClickListener(this);
        mEmailLayout.setOnClickListener(this);
        mBottomDialog.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.title_back_btn:
                this.finish();
                break;
            // The row opens the photo-source popup, while tapping the portrait itself only
            // previews the current large image.
            case R.id.head_layout:
                mBottomDialog.show();
                break;
            case R.id.portrait_iv:
                ArrayList<String> imagePaths = new ArrayList<>();
                // Uses the cached largeFace, which the presenter updates after a successful
                // upload.
                imagePaths.add(AppSettings.getUserInfo().largeFace);
                PreviewImageActivity.start(mContext, imagePaths);
                break;
            case R.id.nickname_layout:
                intent = new Intent(mContext, ModifySelfInfoActivity.class);
                // modify_type selects what ModifySelfInfoActivity edits: 0 pairs with the name
                // code here, 2 with mobile and 1 with email below.
                intent.putExtra("modify_type", 0);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_NAME);
                break;
            case R.id.qrcode_layout:
                showQrCodeDialog();
                break;
            case R.id.sex_layout:
                updateSexDialog();
                break;
            case R.id.birthday_layout:
                showDatePickerView();
                break;
            case R.id.mobile_layout:
                intent = new Intent(mContext, ModifySelfInfoActivity.class);
                intent.putExtra("modify_type", 2);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_MOBILE);
                break;
            case R.id.email_layout:
                intent = new Intent(mContext, ModifySelfInfoActivity.class);
                intent.putExtra("modify_type", 1);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_EMAIL);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every case and only reach super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:// 拍照
                    if (cameraFile == null) {
                        cameraFile = new File(imagePath, imageName);
                    }
                    // cropImage always writes to imagePath/imageName, so for a capture the crop
                    // source and destination are the same file.
                    cropImage(Uri.fromFile(cameraFile));
                    String cameraPhotoPath = FileUtils.getPathFromUri(MySelfDetailActivity.this, Uri.fromFile(cameraFile));
                    Logger.debug("拍照后的图片Uri：" + cameraPhotoPath);
                    //图片带有旋转角度时先转正再存回原文件
                    int rotate = ImageUtils.getExifRotation(cameraPhotoPath);
                    // A rotation of 0 leaves the file untouched.
                    if (rotate != 0) {
                        Bitmap photoBitmap = BitmapFactory.decodeFile(cameraPhotoPath);
                        Bitmap rotateBitmap = ImageUtils.rotateBitmap(photoBitmap, rotate);
                        ImageUtils.saveBitmap(mContext, cameraPhotoPath, rotateBitmap, 100);
                        // The rotated bitmap is freed once saved at quality 100.
                        rotateBitmap.recycle();
                    }
                    break;
                case REQUEST_CODE_LOCAL:// 从相册中选择
                    // Null data means nothing was picked, so no crop starts.
                    if (data != null) {
                        cropImage(data.getData());
                    }
                    break;
                case Crop.REQUEST_CROP:// 裁剪成功
                    // The output Uri is turned into a file path because uploadUserFace takes a
                    // path, not a Uri.
                    Uri outputUri = Crop.getOutput(data);
                    Logger.debug("裁剪后的图片Uri：" + outputUri);
                    String cropPhotoPath = FileUtils.getPathFromUri(MySelfDetailActivity.this, outputUri);
                    Logger.debug("裁剪后的图片路径：" + cropPhotoPath);
                    Logger.debug("更新前的user：" + AppSettings.getUserInfo().toString());

                    //图片带有旋转角度时先转正再存回原文件
                    int rotateDegree = ImageUtils.getExifRotation(cropPhotoPath);
                    if (rotateDegree != 0) {
                        Bitmap photoBitmap = BitmapFactory.decodeFile(cropPhotoPath);
                        Bitmap rotateBitmap = ImageUtils.rotateBitmap(photoBitmap, rotateDegree);
                        //获取Bitmap存成文件，然后由拿去到filePath进行上传
                        ImageUtils.saveBitmap(mContext, cropPhotoPath, rotateBitmap, 100);
                        rotateBitmap.recycle();
                    }

                    // Uploads the cropped, possibly re-saved file; the presenter shows the loading
                    // dialog and calls uploadHeadSuccess on success.
                    mPresenter.uploadUserFace(AppSettings.getUserInfo().id, cropPhotoPath);
                    break;
                case REQUEST_CODE_UPDATE_NAME:
                    // The label takes the name from the cached user, so it changes only if the
                    // editing screen saved the new value to AppSettings.
                    mNameTv.setText(AppSettings.getUserInfo().name);
                    break;
                case REQUEST_CODE_UPDATE_EMAIL:
                    mEmailTv.setText(AppSettings.getUserInfo().profile.email);
                    break;
                case REQUEST_CODE_UPDATE_MOBILE:
                    mMobileTv.setText(AppSettings.getUserInfo().profile.mobile);
                    break;
                default:
                    break;
            }
        }
        // super runs for every result, handled or not, and whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //裁剪图片
    private void cropImage(Uri uri) {
        // asSquare forces a 1:1 crop and withMaxSize caps both sides, so a 3000x4000 photo ends as
        // at most 512x512; the result returns under Crop.REQUEST_CROP.
        Crop.of(uri, Uri.fromFile(new File(imagePath, imageName))).asSquare().withMaxSize(IMAGE_SIZE, IMAGE_SIZE).start(this);
    }

    //照相机拍照
    private void takePicture() {
        // The camera starts only once CAMERA permission is granted; a refusal only shows a toast.
        RxPermissions.getInstance(this).request(Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    Logger.debug("拍照后的图片路径：" + imagePath + imageName);
                    // The file goes in EXTRA_OUTPUT, so the camera app writes the photo there, and
                    // the camera result branch reads the file and ignores data.
                    cameraFile = new File(imagePath, imageName);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    ToastUtil.showToast(mContext, "请开启打开摄像头的权限");
                }
            }
        });
    }

    //相册选择
    private void selectPicFromLocal() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks any image type from external media; the chosen Uri comes back as data.getData().
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    //显示时间插件
    private void showDatePickerView() {
        // The current label seeds the picker, or today if it is empty; a non-empty label must be a
        // string DateUtils.parseDate can read, as the formatDate output shown by updateBirthday is
        // meant to be.
        String time = mBirthdayTv.getText().toString().trim();
        Date date;
        if (TextUtils.isEmpty(time)) {
            date = new Date();
        } else {
            date = DateUtils.parseDate(time);
        }

        TimePickerView timePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        timePickerView.setCyclic(false);
        timePickerView.setCancelable(true);
        // Allows the last 100 years up to the current year; this cannot block later dates within
        // the current year, which the listener checks.
        timePickerView.setRange(DateUtils.getCurrentYear() - 100, DateUtils.getCurrentYear());
        //时间初始化
        timePickerView.setTime(date);

        timePickerView.setTitle("选择生日");
        timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Only picks in the current year need checking, since the range admits no later
                // year. If today is 15 June, 20 June fails the day check, 3 July fails the month
                // check, and 10 May or 15 June passes.
                if (DateUtils.getYear(date) == DateUtils.getCurrentYear()) {
                    if (DateUtils.getMonth(date) > DateUtils.getCurrentMonth()) {
                        ToastUtil.showToast(mContext, "修改失败，生日不可晚于当前日期");
                    } else {
                        if (DateUtils.getMonth(date) == DateUtils.getCurrentMonth()) {
                            if (DateUtils.getDay(date) > DateUtils.getCurrentDay()) {
                                ToastUtil.showToast(mContext, "修改失败，生日不可晚于当前日期");
                            } else {
                                // The label is not set here; it changes only when the presenter
                                // confirms through updateBirthday.
                                mPresenter.updateUserBirthday(AppSettings.getUserInfo().id, DateUtils.formatDate(date));
                            }
                        } else {
                            mPresenter.updateUserBirthday(AppSettings.getUserInfo().id, DateUtils.formatDate(date));
                        }
                    }
                } else {
                    mPresenter.updateUserBirthday(AppSettings.getUserInfo().id, DateUtils.formatDate(date));
                }
            }
        });
        timePickerView.show();
    }

    //显示二维码
    private void showQrCodeDialog() {
        // The dialog is built anew on every tap from the cached face, name and qrCode, and is not
        // kept in a field.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View v = View.inflate(this, R.layout.layout_my_qrcode, null);
        ImageView headImg = (ImageView) v.findViewById(R.id.my_head_img);
        TextView nameTv = (TextView) v.findViewById(R.id.my_name_tv);
        ImageView qrImg = (ImageView) v.findViewById(R.id.my_qr_img);
        ImageLoader.load(AppSettings.getUserInfo().face, this, headImg, R.drawable.default_head);
        nameTv.setText(AppSettings.getUserInfo().name);
        ImageLoader.load(AppSettings.getUserInfo().qrCode, this, qrImg, R.drawable.default_image, false);

        alertDialog.setView(v);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    //更改性别
    private void updateSexDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final CharSequence[] items = {"男", "女"};
        // The checked index is sex - 1, so a stored 1 checks "男" at 0 and 2 checks "女" at 1; 0
        // gives -1, which AlertDialog treats as nothing checked.
        builder.setTitle("选择性别").setSingleChoiceItems(items, (AppSettings.getUserInfo().sex - 1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the index back: 0 sends 1, 1 sends 2. The dialog closes at once, and the
                // label changes only through updateSex on success.
                if (which == 0) {
                    mPresenter.updateUserSex(AppSettings.getUserInfo().id, 1);
                } else if (which == 1) {
                    mPresenter.updateUserSex(AppSettings.getUserInfo().id, 2);
                }
                dialog.dismiss();
            }
        }).setCancelable(true);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void updateView(UserDetailViewModel userDetailViewModel) {
        ImageLoader.load(userDetailViewModel.face, this, mHeadIv, R.drawable.default_head);
        // Each null string is shown as "" so the labels never read "null".
        mNameTv.setText(userDetailViewModel.username == null ? "" : userDetailViewModel.username);
        // Any sex other than 1, including 0, shows as "女".
        mSexTv.setText(userDetailViewModel.sex == 1 ? "男" : "女");
        mBirthdayTv.setText(userDetailViewModel.birthday == null ? "" : userDetailViewModel.birthday);
        mMobileTv.setText(userDetailViewModel.mobile == null ? "" : userDetailViewModel.mobile);
        mEmailTv.setText(userDetailViewModel.email == null ? "" : userDetailViewModel.email);
        mCodeTv.setText(userDetailViewModel.mCode == null ? "" : userDetailViewModel.mCode);
    }

    @Override
    public void uploadHeadSuccess(String face) {
        // By the time this runs, the presenter has already saved the new face URLs to AppSettings.
        ImageLoader.load(face, mContext, mHeadIv, R.drawable.default_head);
    }

    @Override
    public void updateSex(int sex) {
        mSexTv.setText(sex == 1 ? "男" : "女");
    }

    @Override
    public void updateBirthday(String birthday) {
        mBirthdayTv.setText(birthday);
    }

    @Override
    public void showLoading() {
        // Guarded so repeated calls don't show it twice. hideLoading dismisses it, and the same
        // dialog is shown again on the next showLoading.
        if (mLoadingDialog != null) {
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }
    }

    @Override
    public void hideLoading() {
        // Dismisses only while showing, so calling it without an earlier showLoading does nothing.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void showErrorInfo(String message) {
        // Shows whatever text the presenter passes, as a toast.
        ToastUtil.showToast(mContext, message);
    }
    //=====================底部弹出框==============
    private void intiBottomPop() {
        mPopUpContent.add("拍照");
        mPopUpContent.add("从相册选择");
        mBottomDialog = new BottomPopupDialog(mContext, mPopUpContent);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Positions follow the mPopUpContent order: 0 takes a photo, 1 opens the gallery, and
        // anything else is ignored.
        switch (position) {
            case 0:
                takePicture();
                break;
            case 1:
                selectPicFromLocal();
                break;
            default:
                break;
        }
    }
}
