/*
 * Shows the images of one gallery bucket in a grid for single or multiple selection, with preview
 * and confirm buttons. onCreate reads the bucket name, the selection mode and a request code from
 * the intent, then builds the grid, starts ImageLoadTask and attaches the listeners. Each tap
 * toggles a cell and recolors the buttons. Confirm turns the chosen paths into an
 * AvatarChangedEvent after compression (code 1) or an ImageSelectedEvent (code 2). It then closes
 * FileUploadActivity's instance and this screen.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.event.AvatarChangedEvent;
import com.garsavan.app.event.ImageSelectedEvent;
import com.garsavan.app.bean.ImageFileEntity;
import com.garsavan.app.ui.adapter.ImagePickerAdapter;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.utils.ImageCompressUtils;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.StorageUtils;
import com.garsavan.app.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 显示图片文件夹下的图片
 */
public class ImageExploreDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decides what confirm does: 1 compresses for an avatar and 2 passes the path on. With 0, the
     * default when the extra is missing, or any other value, confirm posts nothing and stays open.
     */
    private int requestCode = 0;
    private String bucketName = "";
    private TextView titleTextView;
    private TextView backButton;
    private GridView gridView;
    TextView countTextView;
    TextView previewButton;
    TextView confirmButton;
    /**
     * Comes from the "is_multiple" extra and is false by default; when false, tapping a new image
     * first clears the previous one.
     */
    boolean multiple;

    ImagePickerAdapter imageAdapter;

    //单选时上一次选中的位置，-1表示没有选中
    int selectedPosition = -1;

    //重设文件路径
    private String getThumbPath(String imgPath)
    {
        // Keeps only the file name with its leading slash and places it under the
        // "garsavan/.thumb" folder from StorageUtils. Example: "/sdcard/DCIM/a.jpg" gives "/a.jpg"
        // appended to that folder path. The path must contain a slash, since otherwise lastIndexOf
        // returns -1 and substring(-1) throws.
        String imgRoot = imgPath.substring(imgPath.lastIndexOf("/"));
        String dirPath = "garsavan/.thumb";
        String defaultPath = StorageUtils.getDirPath(dirPath, this);

        String result = defaultPath + imgRoot;

        return result;
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("选择图片");
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.gridView);
        countTextView = (TextView) findViewById(R.id.tv_pick_pic_count);
        previewButton = (TextView) findViewById(R.id.tv_btn_preview);
        confirmButton = (TextView) findViewById(R.id.tv_btn_yes);
        imageAdapter = new ImagePickerAdapter(this, gridView);
        gridView.setAdapter(imageAdapter);
    }

    private void loadImages() {
        // Loading is handed to ImageLoadTask, which is given this activity.
        ImageLoadTask imageLoadTask = new ImageLoadTask(this);
        imageLoadTask.execute();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //把上一个选中的设置成false
                if (!multiple) {
                    // Single-select example: with image 3 selected, tapping 5 toggles 3 off and
                    // then 5 on. Tapping 5 again skips this step, toggles 5 off and resets
                    // selectedPosition to -1.
                    if (selectedPosition >= 0 && position != selectedPosition) {
                        imageAdapter.toggleSelection(selectedPosition);
                    }
                }

                // After the toggle, the count text covers every selected path, e.g. "已选中2张图片", and
                // is hidden again when nothing is selected.
                imageAdapter.toggleSelection(position);

                //显示选择的图片数量
                countTextView.setText("已选中" + imageAdapter.getSelectedPaths().size() + "张图片");
                //根据是否有选中的图片改变预览和确定按钮的颜色
                if (imageAdapter.isSelectionEmpty()) {//没有图片被选择
                    previewButton.setTextColor(getResources().getColor(R.color.lightgray));
                    confirmButton.setTextColor(getResources().getColor(R.color.lightgray));
                    countTextView.setVisibility(View.GONE);
                } else {
                    previewButton.setTextColor(getResources().getColor(R.color.chat_btn_background));
                    confirmButton.setTextColor(getResources().getColor(R.color.chat_btn_background));
                    countTextView.setVisibility(View.VISIBLE);
                }

                // selectedPosition follows the tapped cell only while that cell ends up selected;
                // in multi-select mode it is updated but never read.
                if (imageAdapter.isSelected(position)) {//如果选中
                    selectedPosition = position;
                } else {
                    selectedPosition = -1;
                }
            }
        });
    }


    /**
     * 查询指定相册中除gif外的所有图片
     */
    final List<ImageFileEntity> queryImages() {
        // Asks MediaStore for the file path of every image whose bucket_display_name equals
        // bucketName, newest first by date_added.
        List<ImageFileEntity> images = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                "bucket_display_name = ?", new String[]{bucketName},
                "date_added DESC");
        assert cursor != null;
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            if (!path.endsWith(".gif")) {
                ImageFileEntity image = new ImageFileEntity(path, Uri.parse("file://" + path), new File(path));
                images.add(image);
            }
        }
        cursor.close();
        return images;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            case R.id.tv_btn_preview:
                // Preview opens PreviewImageActivity with the selected paths under
                // "image_path_list"; with nothing selected, only a toast appears.
                ArrayList<String> list = imageAdapter.getSelectedPaths();
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent(this, PreviewImageActivity.class);
                    intent.putStringArrayListExtra("image_path_list", list);
                    startActivity(intent);
                } else {
                    ToastUtils.makeText("请选择图片").show();
                }
                break;
            case R.id.tv_btn_yes:
                ArrayList<String> result = imageAdapter.getSelectedPaths();
                if (result != null && result.size() > 0) {
                    for (String path : result) {
                        Logger2.debug("选择的图片地址：" + path);
                        if (path == null || "".equals(path)) {
                            continue;
                        }
                        // For an avatar, the picture is compressed into the thumb folder and the
                        // path of that copy is posted. A compression IOException only shows a
                        // toast and keeps the screen open.
                        if (requestCode == 1) {
                            //压缩图片到缩略图目录
                            try {
                                String secondPath = getThumbPath(path);
                                ImageCompressUtils.compressImage(this, path, secondPath, 1920, 80);
                                EventBus.getDefault().post(new AvatarChangedEvent(secondPath));
                                ActivityStack.getInstance().finishActivity(FileUploadActivity.instance);
                                finish();
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtils.makeText("图片处理失败，请重新选择").show();
                            }
                        } else if (requestCode == 2) {
                            // For code 2 the original path is posted unchanged; like the avatar
                            // branch, this then closes FileUploadActivity's stored instance
                            // through ActivityStack and finishes this screen.
                            EventBus.getDefault().post(new ImageSelectedEvent(path));
                            ActivityStack.getInstance().finishActivity(FileUploadActivity.instance);
                            finish();
                        }
                    }
                } else {
                    ToastUtils.makeText("请选择图片").show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.image_explore_detail_activity);
        // The extras fix the mode for the screen's lifetime. They are read before initViews,
        // loadImages and setListeners, and that order ensures the grid and adapter exist before
        // loading starts and the listeners use them.
        requestCode = getIntent().getIntExtra("requestCode", 0);
        bucketName = getIntent().getStringExtra("bucket_name");
        multiple = getIntent().getBooleanExtra("is_multiple", false);
        Logger2.debug("相册名称：" + bucketName);
        Logger2.debug("是否多选：" + multiple);
        initViews();
        loadImages();
        setListeners();
    }
}
