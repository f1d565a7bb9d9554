/*
 * Lets the user report another user, optionally within a group. Tapping one of five reason rows
 * toggles its checkbox and keeps a list of reason codes 1 to 5 in tap order. The title-bar submit
 * button sends that list, with the trimmed free text, to the presenter. The presenter then drives
 * the loading dialog and calls onSuccess or onFailed; success shows a confirmation dialog whose
 * button closes the screen. The target ids come from the bundle that start() builds.
 */
package com.garsavan.app.ui.freinddetails.report;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.imagepicker.b.b_2;
import com.ralverel.tools.d.h;
import com.ralverel.tools.d.p;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 好友详情-举报
 */

public class ReportActivity extends BaseActivity<ReportPresenter, ReportModel>
        implements ReportContract.View {

    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private TextView mTitleSubmit;

    private RelativeLayout adsLayout;
    private AppCompatCheckBox mCheckboxAds;
    private RelativeLayout pornographicLayout;
    private AppCompatCheckBox mCheckboxPornographic;
    private RelativeLayout illegalLayout;
    private AppCompatCheckBox mCheckboxIllegal;
    private RelativeLayout rumorLayout;
    private AppCompatCheckBox mCheckboxRumor;
    private RelativeLayout cheatLayout;
    private AppCompatCheckBox mCheckboxCheat;
    private EditText mTextEdt;

    private ArrayList<b_2> mImageItems = new ArrayList<>();
    //举报原因
    private ArrayList<Integer> reportList = new ArrayList<>();
    //被举报人
    private long mUserId;
    //群组id
    private long mGroupId;
    private CustomLoadingDialog mLoadingDialog;

    /**
     * Packs both ids into a Bundle under the data extra, matching the keys getArguments reads
     * back.
     */
    public static void start(Context context, long userId, long groupId) {
        Intent intent = new Intent(context, ReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putLong("group_id", groupId);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_friend;
    }

    @Override
    protected void initView() {
        // Reads the ids before the views are set up; they are only used later, by submit.
        getArguments();

        initProgressDialog();

        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleSubmit = (TextView) findViewById(R.id.title_more_btn);
        mTitleSubmit.setText(R.string.commit);
        mTitleSubmit.setEnabled(true);

        adsLayout = (RelativeLayout) findViewById(R.id.ads_layout);
        mCheckboxAds = (AppCompatCheckBox) findViewById(R.id.checkbox_ads);
        pornographicLayout = (RelativeLayout) findViewById(R.id.pornographic_layout);
        mCheckboxPornographic = (AppCompatCheckBox) findViewById(R.id.checkbox_pornographic);
        illegalLayout = (RelativeLayout) findViewById(R.id.illegal_layout);
        mCheckboxIllegal = (AppCompatCheckBox) findViewById(R.id.checkbox_illegal);
        rumorLayout = (RelativeLayout) findViewById(R.id.rumor_layout);
        mCheckboxRumor = (AppCompatCheckBox) findViewById(R.id.checkbox_rumor);
        cheatLayout = (RelativeLayout) findViewById(R.id.cheat_layout);
        mCheckboxCheat = (AppCompatCheckBox) findViewById(R.id.checkbox_cheat);
        mTextEdt = (EditText) findViewById(R.id.text_edt);

    }

    @Override
    protected void initPresenter() {
        // Links the presenter to this view and the model so later report calls can reach both.
        mPresenter.setVM(mContext, this, mModel);
    }

    @Override
    protected void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mTitleSubmit.setOnClickListener(this);
        adsLayout.setOnClickListener(this);
        pornographicLayout.setOnClickListener(this);
        illegalLayout.setOnClickListener(this);
        rumorLayout.setOnClickListener(this);
        cheatLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mTitleNameTv.setText(getString(R.string.report));
    }

    private void getArguments() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");
        mUserId = bundle.getLong("user_id");
        mGroupId = bundle.getLong("group_id");
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在提交");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                submit();
                break;
            case R.id.ads_layout:
                // Each row maps to a fixed reason code: ads 1, pornographic 2, illegal 3, rumor 4,
                // cheat 5; the code is what gets submitted.
                selectReportItem(mCheckboxAds, 1);
                break;
            case R.id.pornographic_layout:
                selectReportItem(mCheckboxPornographic, 2);
                break;
            case R.id.illegal_layout:
                selectReportItem(mCheckboxIllegal, 3);
                break;
            case R.id.rumor_layout:
                selectReportItem(mCheckboxRumor, 4);
                break;
            case R.id.cheat_layout:
                selectReportItem(mCheckboxCheat, 5);
                break;
        }

    }

    private void selectReportItem(AppCompatCheckBox checkBox, int type) {
        // The checkbox is flipped by hand, and its new state decides whether the code is added or
        // removed, so the list follows the boxes.
        checkBox.setChecked(!checkBox.isChecked());
        if (checkBox.isChecked()) {
            reportList.add(type);
        } else {
            // The Integer cast selects remove(Object): with list [1, 3] and type 3 it removes the
            // value 3, leaving [1], instead of calling remove(int) on index 3.
            reportList.remove((Integer) type);
        }
    }

    private void submit() {
        // At least one reason is required; otherwise the at_least_choose_one_report_reson string
        // goes to p.a and nothing is sent.
        if (reportList.size() == 0) {
            p.a(mContext, getString(R.string.at_least_choose_one_report_reson));
            return;
        }

        // With an empty or null token from k.a() the method returns without any message.
        if(TextUtils.isEmpty(k.a().token)) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // Codes keep tap order, so tapping rumor and then ads sends [4,1].
        for (Integer reportId : reportList) {
            jsonArray.put(reportId);
        }

        // The free text is trimmed, so whitespace-only input is sent as an empty string.
        mPresenter.report(mUserId, mGroupId, jsonArray, mTextEdt.getText().toString().trim());
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated show or hide calls do nothing.
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.hide();
        }
    }

    @Override
    public void onFailed(String msg) {
        p.b(this, msg);
    }

    @Override
    public void onSuccess() {
        showTipsDialog();
    }

    private void showTipsDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(getString(R.string.reported_success_tip));
        mBuilder.setPositiveButton(getString(R.string.confirm2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The loading dialog is closed too before finish(), so no dialog is left attached
                // to the closing window.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                finish();
            }
        });

        mBuilder.setCancelable(true);
        mBuilder.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the currently focused view and the event go to h.a; when that returns
        // true, h.a is also called on the view, and the event then follows normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (h.a(v, ev)) {
                h.a(v);
            }

            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other actions go to the window's view tree first and fall back to the activity's
        // onTouchEvent only when no view consumed them.
        return onTouchEvent(ev);
    }
}
