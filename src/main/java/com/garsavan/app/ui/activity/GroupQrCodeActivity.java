/*
 * Shows a group's avatar, name and QR code image, all taken from the "bundle" extra under
 * groupFace, groupName and groupQrCode. onCreate reads the three values, finds the views and binds
 * them once. The only interaction is the back button.
 */
package com.garsavan.app.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garsavan.app.R;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.utils.StringUtils;

/**
 * Describe: 群二维码名片
 */
public class GroupQrCodeActivity extends BaseActivity implements View.OnClickListener {

    private String faceUrl;
    private String groupName;
    private String qrCodeUrl;
    private TextView backButton;
    private TextView titleTextView;
    private SimpleDraweeView headImage;
    private TextView nameTextView;
    private SimpleDraweeView qrImage;

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("群二维码名片");
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        headImage = (SimpleDraweeView) findViewById(R.id.group_head_img);
        nameTextView = (TextView) findViewById(R.id.group_name_tv);
        qrImage = (SimpleDraweeView) findViewById(R.id.group_qr_img);
    }

    private void bindData() {
        // An empty URL string skips loading and leaves the image view as the layout defines it;
        // otherwise SimpleDraweeView loads from the parsed URI.
        if (!"".equals(faceUrl))
        {
            Uri uri = Uri.parse(faceUrl);
            headImage.setImageURI(uri);
        }
        // The name is set only when StringUtils.isEmpty reports it as non-empty; otherwise the
        // layout's text stays.
        if (!StringUtils.isEmpty(groupName))
        {
            nameTextView.setText(groupName);
        }
        if (!"".equals(qrCodeUrl))
        {
            Uri uri = Uri.parse(qrCodeUrl);
            qrImage.setImageURI(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_group_qrcode);
        // The caller must supply the "bundle" extra, because getBundleExtra returns null when it
        // is absent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        faceUrl = bundle.getString("groupFace");
        groupName = bundle.getString("groupName");
        qrCodeUrl = bundle.getString("groupQrCode");
        initTitleBar();
        initViews();
        bindData();
    }
}
