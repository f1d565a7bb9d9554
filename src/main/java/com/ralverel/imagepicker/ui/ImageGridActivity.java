/*
 * Builds its screen in code: a top bar with back, title and done, above a 4-column grid of gallery
 * images. The grid's first cell is a camera cell when ImagePicker's showCamera is on. After the
 * storage permission check, images are queried on a background thread and added to mPaths on the
 * UI thread. Taps go to onImageClicked, which toggles mSelected in multi mode or calls pickSingle
 * in single mode. The done button, pickSingle and the camera and crop results all end in
 * finishWith, which wraps the paths as ImageItems in the result.
 */
package com.ralverel.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralverel.imagepicker.ImagePicker;
import com.ralverel.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks images from the device's gallery, newest first, with the settings of ImagePicker: up to
 * the select limit (tapping toggles a pick, "完成" returns them), or with limit 1 the image tapped
 * (cropped first when crop is on). The first cell can take a photo, which is returned at once.
 */
public class ImageGridActivity extends Activity {

    /**
     * Permission request codes and activity request codes are kept apart, so
     * onRequestPermissionsResult and onActivityResult can tell which request answered.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 1;
    private static final int REQUEST_PERMISSION_CAMERA = 2;
    private static final int REQUEST_CAMERA = 3;
    private static final int REQUEST_CROP = 4;
    private static final int COLUMNS = 4;

    private final ImagePicker mPicker = ImagePicker.getInstance();
    /**
     * Gallery paths in query order, newest first; filled by loadImages.
     */
    private final List<String> mPaths = new ArrayList<>();
    /**
     * Picked paths in tap order; the done button returns them in this order.
     */
    private final List<String> mSelected = new ArrayList<>();
    private GridAdapter mAdapter;
    private TextView mDoneTv;
    /**
     * Output files handed to the camera and crop screens. They are kept in the saved state because
     * this activity may be recreated while the other screen is in front, and onActivityResult
     * reads them back.
     */
    private File mTakeImageFile;
    private File mCropFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the target files saved by onSaveInstanceState, before any camera or crop result
        // is delivered.
        if (savedInstanceState != null && savedInstanceState.getString("take_image_file") != null) {
            mTakeImageFile = new File(savedInstanceState.getString("take_image_file"));
        }
        if (savedInstanceState != null && savedInstanceState.getString("crop_file") != null) {
            mCropFile = new File(savedInstanceState.getString("crop_file"));
        }
        float density = getResources().getDisplayMetrics().density;
        // 12 dp of bar padding in pixels; for example, density 3 gives 36 px.
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.parseColor("#303135"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView backTv = barText("返回", pad);
        TextView titleTv = barText("图片", pad);
        mDoneTv = barText("完成", pad);
        bar.addView(backTv);
        // Width 0 with weight 1 lets the title take all the width left between back and done.
        bar.addView(titleTv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mDoneTv);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        int spacing = (int) (2 * density);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        grid.setBackgroundColor(Color.BLACK);
        // Height 0 with weight 1 makes the grid fill the space the bar leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Each thumbnail is sized to a quarter of the screen width; for example, 1080 px gives 270
        // px cells.
        mAdapter = new GridAdapter(getResources().getDisplayMetrics().widthPixels / COLUMNS);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the camera cell is shown it is position 0, and the adapter shifts every
                // image position by one.
                if (mPicker.isShowCamera() && position == 0) {
                    takePicture();
                } else {
                    // getItem maps the grid position to its path, past the camera cell.
                    onImageClicked((String) mAdapter.getItem(position));
                }
            }
        });
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens with an empty selection; updateDone also keeps the button
                // disabled then.
                if (!mSelected.isEmpty()) {
                    finishWith(mSelected);
                }
            }
        });
        // Sets the done label and visibility before images load, so single mode never shows the
        // button.
        updateDone();

        // Images load at once when read access is already granted; otherwise loading waits for
        // onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
        }
    }

    private TextView barText(String text, int pad) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /**
     * Each call starts its own thread, so the media query does not block the UI.
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<>();
                // Only the file path column is read, ordered by time added, newest first.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column 0 is DATA, the only column requested.
                        paths.add(cursor.getString(0));
                    }
                    cursor.close();
                }
                // mPaths and the adapter are changed only on the UI thread, which is why the list
                // is built locally and handed over here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPaths.addAll(paths);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void onImageClicked(String path) {
        // A limit of 1 or less means single mode: a tap returns the image at once instead of
        // toggling it.
        if (mPicker.getSelectLimit() <= 1) {
            pickSingle(path);
        } else if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mPicker.getSelectLimit()) {
            mSelected.add(path);
        } else {
            Toast.makeText(this, "最多选择" + mPicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        }
        // Redraws the checkboxes and the done count after any change.
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void pickSingle(String path) {
        if (!mPicker.isCrop()) {
            finishWith(Collections.singletonList(path));
            return;
        }
        // The crop is written to a new timestamp-named file in the app's pictures folder, and the
        // path is kept for onActivityResult.
        mCropFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CROP_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 asks for a square crop. return-data false together with EXTRA_OUTPUT asks the
        // crop screen to write into mCropFile rather than return the image in the Intent.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        try {
            startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // No crop screen on this device: the image is returned as it is.
            finishWith(Collections.singletonList(path));
        }
    }

    private void takePicture() {
        // Without camera permission, the permission is requested and this method runs again from
        // onRequestPermissionsResult once it is granted.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            return;
        }
        mTakeImageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to mTakeImageFile, so onActivityResult takes the path from that
        // field rather than from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakeImageFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void updateDone() {
        // In single mode done is hidden. Otherwise it shows the count over the limit, for example
        // 完成(2/9), and is enabled only when at least one image is picked.
        mDoneTv.setVisibility(mPicker.getSelectLimit() <= 1 ? View.GONE : View.VISIBLE);
        mDoneTv.setText("完成(" + mSelected.size() + "/" + mPicker.getSelectLimit() + ")");
        mDoneTv.setEnabled(!mSelected.isEmpty());
    }

    private void finishWith(List<String> paths) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            // Each item takes the compress setting as it is when the result is built.
            items.add(new ImageItem(path, mPicker.isCompress()));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        // The result code is RESULT_CODE_ITEMS, not RESULT_OK, so callers must check for that
        // code.
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTakeImageFile != null) {
            outState.putString("take_image_file", mTakeImageFile.getAbsolutePath());
        }
        if (mCropFile != null) {
            outState.putString("crop_file", mCropFile.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grant array, which Android delivers when the request is interrupted, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (granted) {
                loadImages();
            } else {
                Toast.makeText(this, "请开启读取存储卡的权限", Toast.LENGTH_SHORT).show();
                // Without storage access there is nothing to show, so the screen closes. A camera
                // denial only shows a toast and keeps the grid open.
                finish();
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (granted) {
                takePicture();
            } else {
                Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or crop screen leaves the picker open with its selection unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            String path = mTakeImageFile.getAbsolutePath();
            // In single mode a photo goes through pickSingle, so it is cropped when crop is on. In
            // multi mode it is returned alone, without the paths in mSelected.
            if (mPicker.getSelectLimit() <= 1) {
                pickSingle(path);
            } else {
                finishWith(Collections.singletonList(path));
            }
        } else if (requestCode == REQUEST_CROP) {
            // mCropFile is the file given to the crop screen, restored from saved state if the
            // activity was recreated.
            finishWith(Collections.singletonList(mCropFile.getAbsolutePath()));
        }
    }

    /**
     * Adapter over mPaths with the optional camera cell in front; offset() reads showCamera on
     * every call.
     */
    private class GridAdapter extends BaseAdapter {

        private final int mSize;

        GridAdapter(int size) {
            mSize = size;
        }

        private int offset() {
            return mPicker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            // Example: 20 images plus the camera cell give 21 cells, and position 5 maps to mPaths
            // index 4.
            return mPaths.size() + offset();
        }

        @Override
        public Object getItem(int position) {
            // The camera cell has no item and returns null.
            return position < offset() ? null : mPaths.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep camera and image cells recycled apart, so getView can cast
            // convertView to the matching kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position < offset() ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                // The camera cell's content never changes, so a recycled one is returned
                // unchanged.
                if (convertView == null) {
                    TextView camera = new TextView(ImageGridActivity.this);
                    camera.setText("拍照");
                    camera.setTextColor(Color.WHITE);
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.DKGRAY);
                    convertView = new SquareLayout(ImageGridActivity.this);
                    ((SquareLayout) convertView).addView(camera);
                }
                return convertView;
            }
            SquareLayout cell = (SquareLayout) convertView;
            if (cell == null) {
                cell = new SquareLayout(ImageGridActivity.this);
                cell.image = new ImageView(ImageGridActivity.this);
                cell.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(cell.image);
                cell.check = new CheckBox(ImageGridActivity.this);
                // The checkbox takes neither clicks nor focus, so taps reach the grid's item
                // listener.
                cell.check.setClickable(false);
                cell.check.setFocusable(false);
                cell.addView(cell.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            String path = (String) getItem(position);
            // Thumbnails are requested at the cell size given to the adapter. ImagePicker's image
            // loader is used here without a null check, so it must be set before this screen
            // opens.
            mPicker.getImageLoader().displayImage(ImageGridActivity.this, path, cell.image, mSize, mSize);
            cell.check.setVisibility(mPicker.getSelectLimit() <= 1 ? View.GONE : View.VISIBLE);
            // The check state is set on every bind, because a recycled cell still holds the
            // previous image's state.
            cell.check.setChecked(mSelected.contains(path));
            return cell;
        }
    }

    /**
     * A grid cell as tall as it is wide.
     */
    private static class SquareLayout extends FrameLayout {

        ImageView image;
        CheckBox check;

        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec too gives each cell the column width as
            // its height, for example 270 by 270.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
