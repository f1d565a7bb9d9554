/*
 * Shows a file the app could not display, with its name as title and label and either an image
 * preview or a type icon. A confirm button hands the file to FileUtils.openFile. Callers launch it
 * through start, which packs the File into a Bundle that getArguments unpacks during initView for
 * initData to read.
 */
package com.garsavan.app.ui.filemanager.openfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.FileUtils;

import java.io.File;

public class UnableOpenFileActivity extends BaseActivity {

    private View mBackView;
    private TextView mNameTv;
    private ImageView mIconView;
    private View mConfirmBt;
    private TextView mTitleNameTv;

    private File mFile;

    /**
     * A null context or file makes this do nothing. The File travels as a Serializable under
     * "file" inside the "data" bundle.
     */
    public static void start(Context context, File file) {
        if (file == null || context == null) return;

        Intent intent = new Intent(context, UnableOpenFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("file", file);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unable_open_file_layout;
    }

    @Override
    protected void initView() {
        // initData relies on mFile being set here, since it calls mFile.getName() without a null
        // check.
        getArguments();
        mConfirmBt = findViewById(R.id.confirm_bt);
        findViewById(R.id.title_more_btn).setVisibility(View.GONE);
        mIconView = (ImageView) findViewById(R.id.file_icon_iv);
        mNameTv = (TextView) findViewById(R.id.file_name_tv);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mBackView = findViewById(R.id.title_back_btn);
    }

    @Override
    protected void initListener() {
        mConfirmBt.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String fileName = mFile.getName();
        mNameTv.setText(fileName);

        mTitleNameTv.setText(fileName);

        String fileSuffix = FileUtils.getFileExtension(fileName);
        // Five image suffixes get a preview loaded from the file, with the png icon as
        // placeholder; every other suffix gets FileUtils' type icon.
        if (fileSuffix.equals(".png") || fileSuffix.equals(".jpg") || fileSuffix.equals(".jpeg") || fileSuffix.equals(".bmp") || fileSuffix.equals(".gif")) {
            //加载图片
            ImageLoader.load(mFile, mContext, mIconView, R.drawable.ic_file_png);
        } else {
            FileUtils.setFileIcon(mIconView, fileName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.confirm_bt:
                FileUtils.openFile(this, mFile);
                break;
            default:
                break;
        }
    }

    public void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        // A missing bundle or file leaves mFile unchanged.
        if (bundle == null) return;
        File file = (File) bundle.get("file");
        if (file != null) {
            this.mFile = file;
        }
    }
}
