/*
 * Shows the signed-in user's QR-code business card. The name and avatar come straight from
 * `RalveRelApplication.currentUser`, and the QR image is fetched from the server by user id.
 * `onCreate` finds the views and wires the back button, which finishes the page. `loadUserInfo`
 * runs on every `onResume`, so returning to the page refreshes the name and avatar and sends a new
 * QR request.
 */
package com.garsavan.app.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.RalveRelApplication;
import com.garsavan.app.api.request.LogoutRequest;
import com.garsavan.app.bean.QRCodeBean;
import com.garsavan.app.bean.Result;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.utils.ToastUtils;

/**
 * 二维码名片
 */
public class MyQRcodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView backBtn;
    private TextView nameTv;
    private SimpleDraweeView headImg;
    SimpleDraweeView qrImg;

    /**
     * Needs `currentUser` to be set, and needs the views found by `initViews`. The name and avatar
     * are set at once, but the QR image appears only when the request's callback succeeds.
     */
    private void loadUserInfo() {
        nameTv.setText(RalveRelApplication.currentUser.name);

        Uri headUri = Uri.parse(RalveRelApplication.currentUser.face);
        headImg.setImageURI(headUri);

        LogoutRequest request = new LogoutRequest();
        request.getQrCode(String.valueOf(RalveRelApplication.currentUser.id), new ResponseCallback() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only a toast is shown, and the QR view keeps whatever image
                // it showed before.
                ToastUtils.makeText("网络异常").show();
            }

            @Override
            public void onResponse(Object object) {
                Result result = (Result) object;
                // Any state other than OK is ignored silently. On OK, the data is turned back into
                // a JSON string, parsed as `QRCodeBean`, and the tenant's QR URL is loaded into
                // the image view.
                if (result.state == Result.OK) {
                    Gson gson = new Gson();
                    QRCodeBean bean = gson.fromJson(result.data.toString(), QRCodeBean.class);
                    Uri uri = Uri.parse(bean.getTenant().getQrUrl());
                    qrImg.setImageURI(uri);
                }
            }
        });
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
    }

    private void initViews() {
        TextView titleTv = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTv.setText("二维码名片");
        backBtn = (TextView) findViewById(R.id.common_title_bar_back_btn);
        nameTv = (TextView) findViewById(R.id.my_name_tv);
        headImg = (SimpleDraweeView) findViewById(R.id.my_head_img);
        qrImg = (SimpleDraweeView) findViewById(R.id.my_qr_img);
        backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_my_qrcode);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in `onCreate` makes the card reload each time the page comes
        // back to the front. `onCreate` has already run `initViews`, so the views exist.
        loadUserInfo();
    }
}
