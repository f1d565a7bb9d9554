/*
 * Lets the current user change their avatar to a built-in icon or to an uploaded photo. A grid
 * lists camera, album and preset tiles. A preset is sent as a code through updateHeadIcon. Camera
 * or album images come back through onActivityResult, are cropped square into a per-user file, and
 * that file is uploaded by uploadHeadImage. On an OK reply that has a 'tenant' object, both server
 * paths merge it into RalveRelApplication.currentUser, save the merged user as JSON under
 * 'user_json', and finish with result code 119.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garsavan.app.AppPreferences;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.net.request.LogoutRequest;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.callback.UploadCallback;
import com.garsavan.app.ui.widget.LoadingDialog;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.StorageUtils;
import com.garsavan.app.utils.UriUtils;
import com.soundcloud.android.crop.Crop;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更改头像
 */
public class ModifyHeadIconActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private GridView gridView;

    /**
     * Both field initialisers run at construction, before onCreate, so
     * RalveRelApplication.currentUser must already be set when this activity is created.
     */
    private String imageDirectory = StorageUtils.getDirectory("garsavan/image", this) + File.separator;
    /**
     * Per-user file name: id 42 gives '42_head.jpg'. The camera writes here, and the crop writes
     * its output to the same path.
     */
    private String headFileName = RalveRelApplication.currentUser.getId() + "_head.jpg";

    private File photoFile;
    /**
     * Order matters: index 0 is the camera tile, 1 is the album tile, and 2 to 13 are the twelve
     * preset icons whose codes bindListeners derives from the grid position.
     */
    private int[] headIconResIds = new int[]{
            R.drawable.modify_headicon_shoot_selector,
            R.drawable.modify_headicon_album_selector, R.drawable.def_headicon_01, R.drawable.def_headicon_02,
            R.drawable.def_headicon_1, R.drawable.def_headicon_2, R.drawable.def_headicon_3, R.drawable.def_headicon_4,
            R.drawable.def_headicon_5, R.drawable.def_headicon_6, R.drawable.def_headicon_7, R.drawable.def_headicon_8,
            R.drawable.def_headicon_9, R.drawable.def_headicon_10
    };
    /**
     * Built in initViews and shared by both server requests, which show it before sending and
     * dismiss it on every reply.
     */
    LoadingDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyheadicon);

        initViews();
        initGridView();
        bindListeners();
    }

    /**
     * Starts the crop library on the chosen image with a square aspect, writing to
     * imageDirectory/headFileName; the crop result comes back to onActivityResult.
     */
    private void cropImage(Uri imageUri) {
        Uri outputUri = Uri.fromFile(new File(imageDirectory, headFileName));
        Crop.of(imageUri, outputUri).asSquare().a(512, 512).start(this);
    }

    /**
     * 更新头像
     */
    private void updateHeadIcon(String modulus) {
        // Sends the preset icon code, such as '01' or '7', for the current user id. The dialog is
        // dismissed on every reply. Only an OK state with a 'tenant' object updates the stored
        // user and closes the screen; any other outcome leaves the screen open with no message.
        progressDialog.show();
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.updateHead(String.valueOf(RalveRelApplication.currentUser.id), modulus, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(Object object) {
                Result result = (Result) object;
                handleResult(result);
            }

            private void handleResult(Result result) {
                progressDialog.dismiss();
                Logger2.log("更新头像的状态：" + result.state);
                if (result.state == Result.OK) {
                    Gson gson = new Gson();
                    try {
                        String body = result.data.toString();
                        Logger2.log("更新头像json串：" + body);
                        JSONObject obj = new JSONObject(body);
                        // Without 'tenant', an OK reply changes nothing and the activity stays
                        // open.
                        if (obj.has("tenant")) {
                            User user = gson.fromJson(obj.getJSONObject("tenant").toString(), User.class);
                            // The in-memory user is merged first, so the JSON saved on the next
                            // line holds the merged fields.
                            RalveRelApplication.mergeUser(user);
                            //更新本地保存的用户数据
                            AppPreferences.putString("user_json", gson.toJson(RalveRelApplication.currentUser));
                            finishWithResult();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上传头像
     */
    private void uploadHeadImage(String photoPath) {
        // Uploads the cropped file at photoPath and handles the reply the same way as
        // updateHeadIcon: dismiss, then on OK with 'tenant' merge, save and finish. A transport
        // error only dismisses and logs.
        progressDialog.show();
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.uploadHead(photoPath, new UploadCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Logger2.log("上传头像出错");
            }

            @Override
            public void onResponse(Object object) {
                Result result = (Result) object;
                handleResult(result);
            }

            private void handleResult(Result result) {
                progressDialog.dismiss();
                Logger2.log("上传头像的状态：" + result.state);
                if (result.state == Result.OK) {
                    Gson gson = new Gson();
                    try {
                        String body = result.data.toString();
                        Logger2.log("上传头像json串：" + body);
                        JSONObject obj = new JSONObject(body);
                        if (obj.has("tenant")) {
                            User user = gson.fromJson(obj.getJSONObject("tenant").toString(), User.class);
                            RalveRelApplication.mergeUser(user);
                            //更新本地保存的用户数据
                            AppPreferences.putString("user_json", gson.toJson(RalveRelApplication.currentUser));
                            finishWithResult();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initGridView() {
        // Builds one map per resource id under the key 'itemImage', which SimpleAdapter binds to
        // the itemImage view of each grid cell.
        List<Map<String, Object>> headData = new ArrayList<>();

        for (int i = 0; i < headIconResIds.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("itemImage", headIconResIds[i]);
            headData.add(item);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, headData, R.layout.modify_headicon_gridview_item,
                new String[]{"itemImage"}, new int[]{R.id.itemImage});
        gridView.setAdapter(simpleAdapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // resId stays null for the camera and album tiles, so no icon update is sent for
                // them.
                String resId = null;
                if (position == 0) {
                    takePhoto();    // 拍照
                } else if (position == 1) {
                    pickFromAlbum();    // 从相册中选择
                } else if (position == 2) {
                    resId = "01";
                } else if (position == 3) {
                    resId = "02";
                } else {
                    // Positions 4 to 13 map to codes '1' to '10': position 4 gives '1' and
                    // position 13 gives '10'. Positions 2 and 3 are handled above as '01' and
                    // '02'.
                    resId = String.valueOf(position - 3);
                }

                if (resId != null && !"".equals(resId)) {
                    updateHeadIcon(resId);
                }
            }
        });
    }

    private void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("更改头像");
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.gv_headicon);

        // Created here, inside onCreate, so it exists before any grid click can start a request.
        progressDialog = LoadingDialog.create(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在更新……");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    final void pickFromAlbum() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 19 routes the picked image's Uri back to onActivityResult for cropping.
        startActivityForResult(photoPickerIntent, 19);
    }

    final void takePhoto() {
        Logger2.log("拍照后的图片路径：" + (imageDirectory + headFileName));
        // Kept in a field so that onActivityResult can crop the camera's output; EXTRA_OUTPUT
        // tells the camera app to write to this file.
        photoFile = new File(imageDirectory, headFileName);
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(imageCaptureIntent, 18);
    }

    final void finishWithResult() {
        Intent i = new Intent();
        i.putExtra("status", "success");
        // Result code 119 with status 'success' is what the caller receives after either server
        // path succeeds.
        setResult(119, i);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result, including one from the crop, is ignored here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 18:  //拍照
                // A null photoFile means this instance never started the camera, so the result is
                // dropped.
                if (photoFile != null) {
                    cropImage(Uri.fromFile(photoFile));
                }
                break;
            case 19:  //获取相册
                if (data != null) {
                    cropImage(data.getData());
                }
                break;
            case 6709: //图片剪切
                if (resultCode == RESULT_OK) {
                    // Crop.getOutput reads the cropped image Uri from the result intent, and
                    // UriUtils turns it into a file path for the upload.
                    Uri croppedImageUri = Crop.getOutput(data);
                    Logger2.log("裁剪后的图片Uri：" + croppedImageUri);
                    String croppedImagePath = UriUtils.getPath(ModifyHeadIconActivity.this, croppedImageUri);
                    Logger2.log("裁剪后的图片路径："+croppedImagePath);
                    uploadHeadImage(croppedImagePath);
                }
                break;
            default:
                break;
        }
    }
}
