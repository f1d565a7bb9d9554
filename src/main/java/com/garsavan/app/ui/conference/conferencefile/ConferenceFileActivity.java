/*
 * Lists a conference's attachments and lets the user select them, then download, delete or save
 * them to the cloud, or upload new ones. The presenter loads the details.
 * onGetConferenceDetailSuccess refills the list the adapter shares and sets an edit deadline ten
 * minutes before the start; a delayed handler message then disables delete and adding. The title
 * button switches the adapter into selection mode and slides in the operation bar, and
 * hideOperateLayout reverts this. A finished upload calls presenter.addFile, and
 * onUpdateFileListView reloads everything.
 */
package com.garsavan.app.ui.conference.conferencefile;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralverel.tools.handler.WeakHandler;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.manager.ConferenceFloatManager;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.data.model.remotemodel.ConferenceEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.ConferenceFileViewModel;
import com.garsavan.app.ui.fileupload.FileUploadActivity;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileManagerService;
import cube.service.file.FileStatusListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * 会议文件展示
 */
public class ConferenceFileActivity extends BaseActivity<ConferenceFilePresenter,ConferenceFileModel> implements ConferenceFileContract.View{

    private View mBackView;
    private RecyclerView mFileListRecylerVIew;
    private ConferenceFileAdapter mConferenceFileAdapter;

    private long conferenceId;

    private TextView mTitleMoreBt;
    private TextView mTitleView;
    private View mOpreateLayout;
    private View mSendToEmail;
    private View mDeleteBt;
    private View mDownLoadBt;
    private View mSaveToCloud;
    private View mAddFileLayout;


    /**
     * The user's id is compared with the conference founder, and the user's cube looks up the
     * member status in onResume.
     */
    private UserEntity mUser;
    private ConferenceEntity mConferenceEntity;

    /**
     * The what of the deadline timer's message, so that a reload or onDestroy removes it.
     */
    private final static int MSG_WHAT = 100;

    private Handler mHandler = new MyHandler(this);


    /**
     * This same list instance is handed to the adapter in initView. onGetConferenceDetailSuccess
     * therefore clears and refills it in place, so adapter positions keep matching it.
     */
    private List<ConferenceAttachment> mConferenceattachments = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conferecne_file_layout;
    }

    @Override
    protected void initData() {
        // Each reload, including the one from onUpdateFileListView, fetches the full detail again
        // for the id read in getArguments.
        mPresenter.getConferenceDetail(conferenceId);
    }

    private void initTitleView() {
        mTitleMoreBt = (TextView) findViewById(R.id.title_more_btn);
        mTitleView = (TextView) findViewById(R.id.title_name_tv);
        mBackView = findViewById(R.id.title_back_btn);
        mTitleMoreBt.setText(R.string.choose);
        mTitleMoreBt.setEnabled(true);
        mTitleView.setText(R.string.conference_files);

    }

    @Override
    protected void initListener() {
        mTitleMoreBt.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mDownLoadBt.setOnClickListener(this);
        mSendToEmail.setOnClickListener(this);
        mSaveToCloud.setOnClickListener(this);
        mDeleteBt.setOnClickListener(this);
        mAddFileLayout.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();

        mFileListRecylerVIew = (RecyclerView) findViewById(R.id.conference_file_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mFileListRecylerVIew.setLayoutManager(layoutManager);

        mConferenceFileAdapter = new ConferenceFileAdapter(mFileListRecylerVIew, mConferenceattachments,
                R.layout.item_conference_file, mPresenter);

        mFileListRecylerVIew.setAdapter(mConferenceFileAdapter);

        mOpreateLayout = findViewById(R.id.operate_file_layout);
        mAddFileLayout = findViewById(R.id.add_file_layout);
        mDeleteBt = findViewById(R.id.delete_btn);
        mDownLoadBt = findViewById(R.id.download_btn);
        mSendToEmail = findViewById(R.id.send_to_email_btn);
        mSaveToCloud = findViewById(R.id.save_to_cloud);
        // The add-file row stays hidden and delete stays disabled until
        // onGetConferenceDetailSuccess or onResume finds that the user may edit.
        mAddFileLayout.setVisibility(View.GONE);
        mDeleteBt.setEnabled(false);
    }


    /**
     * 显示底部操作View
     *
     * @param view
     */
    private void showBottomView(final View view) {
        // This is a 1 ms jump down by the view's own height. When it ends, the view becomes
        // visible and slides back to 0 over 200 ms, so it appears to rise from the bottom edge. It
        // also resets the translationY that hideBottomView leaves behind.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0).setDuration(200).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation.setDuration(1).start();
    }

    /**
     * 隐藏底部操作View
     *
     * @param view
     */
    private void hideBottomView(final View view) {
        // Slides the view down by its height over 200 ms and only then sets it GONE. translationY
        // stays at that height until showBottomView resets it.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animation.setDuration(200).start();
    }

    @Override
    public void onBackPressed() {
        //当底部操作是显示的时候，返回键 只是隐藏该View
        if (mOpreateLayout.getVisibility() == View.VISIBLE) {
            hideOperateLayout();
        } else {
            super.onBackPressed();
        }
    }

    public static void start(Context context,long conferenceId){
        // Nothing starts when context is null or the id is 0. The id travels in a Bundle under the
        // "data" extra with the key "conferenceId". getArguments reads the same two keys, so both
        // places must change together.
        if(context!=null && conferenceId!=0){
            Intent intent = new Intent(context, ConferenceFileActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("conferenceId", conferenceId);
            intent.putExtra("data",bundle);
            context.startActivity(intent);
        }
    }


    private void getArguments(){
        mUser = AppSettings.getUserInfo();
        conferenceId = getIntent().getBundleExtra("data").getLong("conferenceId");
    }

    @Override
    public void addFile(ConferenceAttachment attachment) {
        FileManagerService fileManagerService = CubeEngine.getInstance().getFileManagerService();
        // The file is linked to the conference only after its upload completes. The start,
        // progress and failure callbacks are empty, so a failed upload adds nothing and shows
        // nothing.
        attachment.setListener(new FileStatusListener() {
            @Override
            public void onStarted(FileInfo fileInfo) {

            }

            @Override
            public void onProgress(FileInfo fileInfo, long current, long total) {

            }

            @Override
            public void onCompleted(FileInfo fileInfo) {
                //上传完成后把文件添加到会议
                JSONArray sns = new JSONArray();
                // The finished file's sn is wrapped in a JSONArray because presenter.addFile takes
                // a list of sns.
                sns.put(fileInfo.getSn());
                mPresenter.addFile(conferenceId, sns);
            }

            @Override
            public void onFileStatusFailed(CubeError cubeError) {

            }
        });
        fileManagerService.uploadToFolder(attachment, "会议附件");
    }


    @Override
    public void onClick(View view) {
        // Read once for all cases. This is the adapter's live map, keyed by row position.
        Map<Integer, ConferenceAttachment> selectedMap = mConferenceFileAdapter.getSelectedMap();
        switch (view.getId()){
            case R.id.title_back_btn:
                finish();
                break;
            case R.id.title_more_btn:
                // The button's text tells its two states apart. The choose string enters selection
                // mode, hides the add-file row, shows the operation bar and relabels the button.
                // The label set here then makes later taps select every row.
                if (TextUtils.equals(mTitleMoreBt.getText(), getResources().getString(R.string.choose))) {
                    mConferenceFileAdapter.setIsSelectable(true);
                    mConferenceFileAdapter.setIsShowDownloadBt(false);
                    hideBottomView(mAddFileLayout);
                    showBottomView(mOpreateLayout);
                    mTitleMoreBt.setText("全选");
                } else if(TextUtils.equals(mTitleMoreBt.getText(),"全选")) {
                    mConferenceFileAdapter.chooseAll();
                }
                break;
            case R.id.add_file_layout:
                FileUploadActivity.start(this,FileUploadActivity.REQUEST_CODE_CONFERENCE);
                break;
            case R.id.save_to_cloud:
                // Each action below needs at least one selected file. With none selected, a toast
                // is shown and the operation bar stays open.
                if(selectedMap == null || selectedMap.size() ==0){
                    ToastUtil.showToast(this,"请先选择文件");
                    return;
                }
                Set<Map.Entry<Integer, ConferenceAttachment>> entrySet = selectedMap.entrySet();
                Iterator<Map.Entry<Integer, ConferenceAttachment>> iterator = entrySet.iterator();
                // Makes one saveFileToCloud call per selected file, each with the current user's
                // cube read again from AppSettings.
                while (iterator.hasNext()){
                    ConferenceAttachment value = iterator.next().getValue();
                    String sn = value.getSn();
                    mPresenter.saveFileToCloud(sn, AppSettings.getUserInfo().cube);
                }
                hideOperateLayout();
                break;
            case R.id.delete_btn:
               if(selectedMap == null || selectedMap.size()==0){
                   ToastUtil.showToast(this,"请先选择文件");
                   return;
               }
               // Unlike saving, deletion gathers every selected sn into one JSONArray and makes a
               // single presenter call.
               Iterator<ConferenceAttachment> iterator1 = selectedMap.values().iterator();
               JSONArray sns = new JSONArray();
               while (iterator1.hasNext()){
                   sns.put(iterator1.next().getSn());
               }
                mPresenter.deleteFile(conferenceId, sns);
                hideOperateLayout();
                break;
            case R.id.send_to_email_btn:
                if(selectedMap == null || selectedMap.size()==0){
                    ToastUtil.showToast(this,"请先选择文件");
                    return;
                }
                //功能开发中
                ToastUtil.showToast(this,"开发中");
                hideOperateLayout();
                break;
            case R.id.download_btn:
                if(selectedMap==null || selectedMap.size() ==0){
                    ToastUtil.showToast(this,"请先选择文件");
                    return;
                }
                // Only the selected attachments are downloaded.
                mPresenter.download(selectedMap);
                hideOperateLayout();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏操作布局
     */
    private void hideOperateLayout(){
        // Restores the choose label that onClick tests, hides the checkboxes and shows the
        // download buttons again. The adapter's selection map is left as it is.
        hideBottomView(mOpreateLayout);
        mTitleMoreBt.setText(R.string.choose);
        mConferenceFileAdapter.setShowCbAndBt(false,true);
    }

    @Override
    public void onGetConferenceDetailSuccess(ConferenceFileViewModel model) {
        List<ConferenceAttachment> attachments = model.attachments;
        mConferenceattachments.clear();
        if(attachments!=null){
            mConferenceattachments.addAll(attachments);
        }
        mConferenceFileAdapter.refresh(mConferenceattachments);
        //会议开始前10分钟截止编辑文件
        long deadLine = model.startTimestamp - 600000L;
        // Only the founder, and only before the deadline, gets the add-file row shown. The block
        // below sets the enabled states from the time alone.
        if(model.founderId == mUser.id && System.currentTimeMillis()<deadLine){
            mAddFileLayout.setVisibility(View.VISIBLE);
            mDeleteBt.setEnabled(true);
        }

        // Past the deadline, both controls are disabled at once. Before it, they are enabled and a
        // timer disables them when the deadline arrives.
        if(System.currentTimeMillis() > deadLine){
            mDeleteBt.setEnabled(false);
            mAddFileLayout.setEnabled(false);
        }else {
            mDeleteBt.setEnabled(true);
            mAddFileLayout.setEnabled(true);
            // Any earlier timer is removed first, so repeated reloads leave only one pending
            // deadline message.
            if(mHandler.hasMessages(MSG_WHAT)){
                mHandler.removeMessages(MSG_WHAT);
            }
            //定时任务，如果时间到了就设置文件编辑不可用
            Message deadLineMsg = Message.obtain(mHandler, new Runnable() {
                @Override
                public void run() {
                    mDeleteBt.setEnabled(false);
                    mAddFileLayout.setEnabled(false);
                }
            });
            deadLineMsg.what = MSG_WHAT;
            // The delay is the time still left. For example, a deadline of 3,000,000 with now at
            // 2,700,000 gives 300,000 ms, which is five minutes. The what value lets
            // removeMessages find this message later.
            mHandler.sendMessageDelayed(deadLineMsg, deadLine - System.currentTimeMillis());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending deadline message so its Runnable does not touch this destroyed
        // activity's views.
        mHandler.removeMessages(MSG_WHAT);
    }

    @Override
    public void onFileDownloadProgressChanged(FileInfo fileInfo) {
        // Matches rows by sn and refreshes every match. The indices line up with the adapter
        // because it was built over this same list.
        for (int i=0;i<mConferenceattachments.size();i++){
            ConferenceAttachment att = mConferenceattachments.get(i);
            if(att.getSn().equals(fileInfo.getSn())){
                mConferenceFileAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onUpdateFileListView(boolean updateList) {
        // The flag is ignored. Any update reloads the whole detail, which also restarts the
        // deadline timer.
        initData();
    }

    @Override
    public void showError(String message) {
        ToastUtil.showToast(this, message);
    }

    /**
     * Holds the activity through WeakHandler. Incoming messages are ignored, and only the Runnables
     * that messages carry do work.
     */
    public static class MyHandler extends WeakHandler<ConferenceFileActivity> {

        public MyHandler(ConferenceFileActivity comp) {
            super(comp);
        }

        @Override
        protected void handleMessage(ConferenceFileActivity comp, Message msg) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a conference is saved (the user is in one), download and delete are turned off, and
        // a speaker gets the add-file row. getMemberStatus must not return null for the user's cube.
        // Outside a conference, download is turned back on, and delete is as the edit deadline left
        // the add-file row.
        if(ConferenceFloatManager.getSavedConference()!=null){
            mDownLoadBt.setEnabled(false);
            mDeleteBt.setEnabled(false);
            if(ConferenceFloatManager.getInstance().getMemberStatus(mUser.cube).isSpeaker){
                mAddFileLayout.setVisibility(View.VISIBLE);
            }

        }else {
            mDownLoadBt.setEnabled(true);
            mDeleteBt.setEnabled(mAddFileLayout.isEnabled());
        }
    }
}
