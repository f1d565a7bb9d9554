/*
 * Binds each conference attachment to a row with a checkbox, a type icon and a download progress
 * button, and starts downloads through the Cube file service. Selection is kept in
 * mSelectedFileMap, keyed by row position, and the activity reads it through getSelectedMap. Each
 * bound attachment's progress view is cached weakly so that downloadAll can start those downloads
 * together. The activity's setters switch the visibility of checkboxes and buttons and rebind
 * every row.
 */
package com.garsavan.app.ui.conference.conferencefile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.circleprogressbar.MasterLayout;
import com.ralverel.tools.util.DateUtils;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.image.ImageLoader;
import com.garsavan.app.R;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;
import com.garsavan.app.ui.filemanager.openfile.UnableOpenFileActivity;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileStatusListener;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ConferenceFileAdapter extends HeaderFooterAdapter<ConferenceAttachment> {

    public ConferenceFileAdapter(RecyclerView recyclerView, Collection<ConferenceAttachment> datas, int resId, ConferenceFilePresenter presenter) {
        super(recyclerView, datas, resId);
        mPresenter = presenter;
    }

    private ConferenceFilePresenter mPresenter;
    /**
     * The keys are the attachments themselves, held weakly, so an entry goes away once its
     * attachment is no longer referenced. The values are the progress views last bound for those
     * attachments.
     */
    private WeakHashMap<FileInfo, MasterLayout> mWeakProgressMap = new WeakHashMap<FileInfo, MasterLayout>();
    /**
     * Maps row position to attachment. The activity iterates this map for save, delete and
     * download.
     */
    private Map<Integer, ConferenceAttachment> mSelectedFileMap = new ConcurrentHashMap<Integer, ConferenceAttachment>();
    private boolean mIsSelectable;
    private boolean mIsShowDownloadBt = true;

    @Override
    protected void convert(CommonViewHolder holder, ConferenceAttachment viewModel, int position, boolean payload) {
        Logger.debug("cloudz",viewModel.toString());
        final ConferenceAttachment attachment = viewModel;
        CheckBox fileCb = holder.findView(R.id.conference_file_cb);
        ImageView fileIconIV = holder.findView(R.id.file_icon_iv);
        TextView fileNameTv = holder.findView(R.id.conference_file_name_tv);
        TextView fileCreateTimeTv = holder.findView(R.id.conference_file_create_time_tv);
        TextView fileSizeTv = holder.findView(R.id.conference_file_size_tv);
        final MasterLayout progressBar = holder.findView(R.id.progress_bar);

        initProgressBar(progressBar,attachment);

        //缓存当前进度条
        mWeakProgressMap.put(attachment,progressBar);

        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row opens the file only when it exists locally; otherwise the tap does
                // nothing.
                if (attachment.getFile() != null && attachment.getFile().exists()) {
                    UnableOpenFileActivity.start(mContext, attachment.getFile());
                }
            }
        });

        fileNameTv.setText(attachment.getName());
        fileCreateTimeTv.setText(DateUtils.formatDate(attachment.getCreateTime()));
        fileSizeTv.setText(FileUtils.formatFileSize(mContext, attachment.getSize()));

        if (attachment.getFile() != null && attachment.getFile().isDirectory()) {
            fileIconIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.folder_selector));
        } else {
            String fileName = attachment.getName();
            String fileExtention = FileUtils.getFileExtension(fileName);
            // These exact comparisons include the leading dot. Any other extension string goes to
            // setFileIcon instead of the image loader.
            if (fileExtention.equals(".png") || fileExtention.equals(".jpg") || fileExtention.equals(".jpeg") || fileExtention.equals(".bmp") || fileExtention.equals(".gif")) {
                ImageLoader.loadImage(attachment.getFile(), mContext, fileIconIV, R.drawable.ic_file_png);
            } else {
                FileUtils.setFileIcon(fileIconIV, fileName);
            }
        }

        //判断是否显示CB
        if(mIsSelectable){
            fileCb.setVisibility(View.VISIBLE);
        }else {
            fileCb.setVisibility(View.GONE);
        }

        //CB选中监听
        fileCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fileCb.isChecked()){
                    // The position captured at bind time is the key, so the selection follows the
                    // row index.
                    mSelectedFileMap.put(position,attachment);
                }else {
                    if(mSelectedFileMap.containsKey(position)){
                        mSelectedFileMap.remove(position);
                    }
                }
                Logger.debug("cloudz","mSelectedFileMap :"+mSelectedFileMap);
            }
        });

        //是否显示下载按钮
        if(mIsShowDownloadBt){
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }



        //当cb选中时
        if(mSelectedFileMap.containsKey(position)){
            fileCb.setChecked(true);
        }else {
            fileCb.setChecked(false);
        }
    }

    /**
     * 初始化 ProgressBar
     *
     * @param progressBar
     * @param attachment
     */
    private void initProgressBar(final MasterLayout progressBar, final ConferenceAttachment attachment) {
        // 设置下载监听
        progressBar.mIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("cloudz","start download");
                // A download starts only when the button is in download mode and its status is not
                // OBSERVE, that is, the file is not yet on disk. Each click attaches a fresh
                // listener.
                if (progressBar.getType() == MasterLayout.TYPE_DOWNLOAD && progressBar.mStatus != MasterLayout.STATUS_OBSERVE) {
                    // 开始下载
                    attachment.setListener(new FileDownloadStatusListener(progressBar));
                    CubeEngine.getInstance().getFileManagerService().download(attachment);
                }
            }
        });
        // A file already present shows OBSERVE. Otherwise the button shows DONE, the state that
        // lets the click above start a download and that a failed download returns to.
        File file = attachment.getFile();
        if (file != null && file.exists()) {
            progressBar.setType(MasterLayout.TYPE_DOWNLOAD);
            progressBar.setStatus(MasterLayout.STATUS_OBSERVE);

        } else {
            progressBar.setType(MasterLayout.TYPE_DOWNLOAD);
            progressBar.setStatus(MasterLayout.STATUS_DONE);
        }
    }

    private class FileDownloadStatusListener implements FileStatusListener {
        private MasterLayout masterLayout;

        private FileDownloadStatusListener(MasterLayout masterLayout){
            this.masterLayout = masterLayout;
        }

        @Override
        public void onStarted(FileInfo file) {
            ToastUtil.showToast(mContext,"正在下载到\"/ralverel/fileyun\"目录下");
            masterLayout.mProgressView.setupprogress(0);
        }

        @Override
        public void onProgress(FileInfo file, long current, long total) {
            if (total > 0) {
                // Computes an int percentage; for example, 512 of 2048 bytes gives 25. The total >
                // 0 check stops an unknown or empty size from dividing by zero.
                masterLayout.mProgressView.setupprogress((int) (current * 100 / total));
            }
        }

        @Override
        public void onCompleted(FileInfo file) {
            masterLayout.setStatus(MasterLayout.STATUS_OBSERVE);
        }

        @Override
        public void onFileStatusFailed(CubeError cubeError) {
            masterLayout.setStatus(MasterLayout.STATUS_DONE);
        }

    }

    /**
     * 全选
     */
    public void chooseAll() {
        // Selects indices 0 to size−1, matching the position keys that convert uses, then rebinds
        // so that every checkbox shows as checked.
        for (int i = 0; i <mDataList.size();i++){
            mSelectedFileMap.put(i,mDataList.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * 清空选中的文件集合
     */
    public void clearSelectedMap(){
        if(mSelectedFileMap!=null && mSelectedFileMap.size()>0){
            mSelectedFileMap.clear();
        }
    }


    /**
     * 下载已缓存进度条的文件
     */
    public void downloadAll(){
        Logger.debug("cloudz", "选中的文件size="+mWeakProgressMap.size());
        // Covers every attachment whose progress view convert cached, not just the selected ones.
        // The weak map can clear an entry between keySet and get, which is why the value is
        // checked for null.
        Set<FileInfo> keys = mWeakProgressMap.keySet();
        for (FileInfo fileInfo : keys) {
            MasterLayout value = mWeakProgressMap.get(fileInfo);
            if (fileInfo != null && value!=null) {
                fileInfo.setListener(new FileDownloadStatusListener(value));
                CubeEngine.getInstance().getFileManagerService().download(fileInfo);
            }
        }
    }

    public Map getSelectedMap(){
        // Returns the live map, not a copy, so callers see later selection changes.
        return mSelectedFileMap;
    }

    public void setIsSelectable(boolean isSelectable){
        this.mIsSelectable = isSelectable;
        notifyDataSetChanged();
    }

    public void setIsShowDownloadBt(boolean show){
        this.mIsShowDownloadBt = show;
       notifyDataSetChanged();
    }

    public void setShowCbAndBt(boolean  showCb,boolean showDownloadBt){
        // Each setter rebinds all rows because visibility is applied only in convert.
        this.mIsSelectable = showCb;
        this.mIsShowDownloadBt = showDownloadBt;
        notifyDataSetChanged();
    }
}
