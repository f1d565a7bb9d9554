package com.garsavan.app.ui.user.freinddetail.report;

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

import com.ralverel.imagepicker.bean.ImageItem;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Report screen where the user ticks any of five numbered reasons, optionally types a description
 * and submits. Each tick or untick keeps reportList in step with its checkbox. submit turns the
 * list into a JSONArray of reason codes and passes it, with the user id, group id and trimmed
 * text, to the presenter. The presenter answers through showLoading, hideLoading, onSuccess and
 * onFailed, and on success a confirmation dialog closes the activity. The ids arrive in a Bundle
 * under "data", written by start and read at the start of initView.
 */
public class ReportActivity extends BaseActivity<ReportPresenter, ReportModel> implements ReportContract.View {

    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private TextView mTitleSubmit;

    private ArrayList<ImageItem> mImageItems = new ArrayList<>();
    /**
     * Reason codes in the order they were ticked; a tick adds the code and an untick removes it
     * again.
     */
    private ArrayList<Integer> reportList = new ArrayList<>();
    private long mUserId;
    private long mGroupId;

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

    private CustomLoadingDialog mLoadingDialog;

    /**
     * Both ids are wrapped in a Bundle stored as the "data" extra, and getArguments reads them
     * back with the same keys.
     */
    public static void start(Context context, long userId, long groupId) {
        Intent intent = new Intent(context, ReportActivity.class);
        Bundle b = new Bundle();
        b.putLong("user_id", userId);
        b.putLong("group_id", groupId);
        intent.putExtra("data", b);
        context.startActivity(intent);
    }

    /**
     * On a finger-down the keyboard is hidden when the touch lands outside the focused EditText,
     * and the event then goes through normal Activity dispatch. For other actions the window's
     * view tree gets the event first, and onTouchEvent runs only if nothing consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(view, ev)) {
                KeyboardUtil.hideKeyboard(view);
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_friend;
    }

    /**
     * Requires the "data" bundle written by start; without it b is null and the getLong calls
     * throw, while a key missing from the bundle reads as 0.
     */
    private void getArguments() {
        Intent intent = getIntent();
        Bundle b = intent.getBundleExtra("data");
        mUserId = b.getLong("user_id");
        mGroupId = b.getLong("group_id");
    }

    @Override
    protected void initView() {
        // Arguments are read and the loading dialog is created before any view is bound, so the
        // ids and mLoadingDialog are set before a submit can reach the presenter.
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
    protected void initData() {
        mTitleNameTv.setText(getString(R.string.report));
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
    public void onClick(View v) {
        // Each row passes its reason code to selectReportItem: 1 ads, 2 pornographic, 3 illegal, 4
        // rumor, 5 cheat. These numbers are what submit sends.
        switch (v.getId()) {
            case R.id.title_back_btn://返回
                finish();
                break;

            case R.id.title_more_btn://提交
                submit();
                break;
            case R.id.ads_layout://弹幕广告
                selectReportItem(mCheckboxAds, 1);
                break;
            case R.id.pornographic_layout://色情淫秽
                selectReportItem(mCheckboxPornographic, 2);
                break;
            case R.id.illegal_layout://违法犯罪
                selectReportItem(mCheckboxIllegal, 3);
                break;
            case R.id.rumor_layout://政治谣言
                selectReportItem(mCheckboxRumor, 4);
                break;
            case R.id.cheat_layout://欺诈骗钱
                selectReportItem(mCheckboxCheat, 5);
                break;

        }
    }

    /**
     * Flips the checkbox, then mirrors its new state into reportList; for example, tapping the
     * rumor row twice adds 4 and then removes it, leaving the list as it was.
     */
    private void selectReportItem(AppCompatCheckBox cb, int id){
        cb.setChecked(!cb.isChecked());
        if (cb.isChecked()){
            reportList.add(id);
        } else {
            // The cast selects ArrayList.remove(Object), which removes the value; remove(int)
            // would treat id as an index, so removing code 5 from a three-item list would throw.
            reportList.remove((Integer) id);
        }
    }

    /**
     * Only the positive button finishes the activity; cancelling the dialog just closes it and
     * leaves the report screen open.
     */
    private void showTipsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.reported_success_tip));
        builder.setPositiveButton(getString(R.string.confirm2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReportActivity.this.finish();

            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * With no reason ticked, only a hint is shown. Otherwise the request is sent only when the
     * stored user has a non-empty token; ticking cheat and then ads sends [5,1]. The getUserInfo()
     * result must be non-null.
     */
    private void submit() {
        if (reportList.size() == 0){
            ToastUtil.showToast(mContext, getString(R.string.at_least_choose_one_report_reson));
        } else if (!TextUtils.isEmpty(AppSettings.getUserInfo().token)){
            JSONArray jsonArray = new JSONArray();
            for (Integer i: reportList){
                jsonArray.put(i);
            }
            mPresenter.report(mUserId, mGroupId, jsonArray, mTextEdt.getText().toString().trim());
        }
    }

    /**
     * The guards make repeated calls harmless: showing an open dialog or hiding a closed one does
     * nothing.
     */
    @Override
    public void showLoading() {
        if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            // dismiss() keeps the same dialog instance, which showLoading shows again.
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Built once and reused for every submit, and a touch outside the dialog does not close it
     * while the request runs.
     */
    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(this);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在提交");
    }

    /**
     * The presenter calls this after hiding the loading dialog.
     */
    @Override
    public void onSuccess() {
        showTipsDialog();
    }

    @Override
    public void onFailed(String msg) {
        // The message is either the presenter's fixed failure text or the error text passed
        // through from the subscriber.
        ToastUtil.showLongToast(this, msg);
    }
}
