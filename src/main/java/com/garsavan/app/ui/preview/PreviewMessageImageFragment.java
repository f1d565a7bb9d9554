/*
 * Displays the image of one chat message, identified by its serial number, in a zoomable
 * PhotoView. Loading starts only when the page first becomes visible to the user. loadData then
 * fetches the message view model through MessageManager. If the image file is already on disk it
 * is shown at once. Otherwise a download listener is registered and the message service is asked
 * to accept the message, and ImageDownloadListener shows the file when the download completes.
 * mImageFile is set only once an image is loaded, and the long-press save action depends on it. A
 * tap closes the activity.
 */
package com.garsavan.app.ui.preview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DisplayUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.service.listener.DownloadListener;
import com.garsavan.app.session.ImageUtils;
import com.garsavan.app.data.model.viewmodel.message.ImageMessageViewModel;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.data.repository.FileDiskRepository;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewMessageImageFragment extends BaseFragment {

    private static final String KEY_MESSAGE_SN = "message_sn";

    private PhotoView mPhotoView;
    private ProgressWheel mProgressBar;
    /**
     * Saved in onAttach so the error toast in the subscriber has a context.
     */
    private Context mContext;

    private long mMessageSn;
    /**
     * Null until loadImage runs, so saving to the gallery does nothing before an image has been
     * loaded.
     */
    private File mImageFile;

    /**
     * Only the serial number is stored; the message itself is looked up again when the page
     * becomes visible.
     */
    public static PreviewMessageImageFragment newInstance(long messageSn) {
        PreviewMessageImageFragment previewImageFragment = new PreviewMessageImageFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_MESSAGE_SN, messageSn);
        previewImageFragment.setArguments(bundle);
        return previewImageFragment;
    }

    /**
     * The subscription uses the shared RxSchedulers transformer, so _onNext and _onError run on
     * whatever thread that transformer sets.
     */
    private void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        MessageManager.getInstance().loadMessageBySn(mMessageSn)
                .compose(RxSchedulers.<MessageViewModel>applySchedulers())
                .subscribe(new BaseSubscriber<MessageViewModel>() {
                    @Override
                    protected void _onNext(MessageViewModel messageViewModel) {
                        // A missing message or a non-image message is silently ignored, and the
                        // progress wheel stays visible.
                        if (messageViewModel == null || !(messageViewModel instanceof ImageMessageViewModel)) {
                            return;
                        }

                        ImageMessageViewModel imageMessageViewModel = (ImageMessageViewModel) messageViewModel;
                        File file = imageMessageViewModel.getFile();
                        // A file that is already on disk is loaded directly, with no download.
                        if (file != null && file.exists()) {
                            loadImage(file.getAbsolutePath());
                        } else {
                            // The listener is registered before acceptMessage so the completion
                            // callback is in place when the download finishes.
                            imageMessageViewModel.addFileMessageDownloadListener(
                                    imageMessageViewModel.getSerialNumber(), new ImageDownloadListener());
                            CubeEngine.getInstance().getMessageService().acceptMessage(imageMessageViewModel.getSerialNumber());
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        // The wheel is hidden on failure so it does not spin forever next to the
                        // error toast.
                        mProgressBar.setVisibility(View.GONE);
                        ToastUtil.showToast(mContext, "图片加载失败");
                    }
                });
    }

    /**
     * Shared by the cached-file path and the download callback. It records the file for the save
     * action, then starts the image load.
     */
    private void loadImage(String imagePath) {
        try {
            mImageFile = new File(imagePath);
            ImageLoader.load(mImageFile, getActivity(), mPhotoView, R.drawable.default_image, true);
            // Hides the wheel as soon as the load is started, not when the image finishes drawing.
            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception is only logged, so the wheel may remain visible.
            e.printStackTrace();
        }
    }

    @Override
    protected void onFirstUserVisible() {
        loadData();
    }

    /**
     * Same popup as in PreviewImageFragment, except that saving here uses the loaded file, not a
     * path from the arguments.
     */
    private void showItemPopWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_preview_image_item, null);

        TextView saveToGalleryTv = (TextView) contentView.findViewById(R.id.save_to_gallery_tv);

        final PopupWindow mPopupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setAnimationStyle(R.style.PopDialogStyle);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        DisplayUtil.setWindowAlpha(getActivity(), 0.7f);
        mPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtil.setWindowAlpha(getActivity(), 1f);
            }
        });

        saveToGalleryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                //保存图片至系统相册
                if (mImageFile != null && mImageFile.exists()) {
                    ImageUtils.insertImageToGallery(getContext(), mImageFile);
                    ToastUtil.showLongToast(getContext(), "保存成功");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void initView(View rootView) {
        mProgressBar = (ProgressWheel) rootView.findViewById(R.id.progress_bar);
        // Shown from view creation because nothing loads until the fragment first becomes visible.
        mProgressBar.setVisibility(View.VISIBLE);

        mPhotoView = (PhotoView) rootView.findViewById(R.id.photoView);
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                getActivity().finish();
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });

        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemPopWindow();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the serial number that newInstance put in the arguments.
        mMessageSn = getArguments().getLong(KEY_MESSAGE_SN);
    }

    /**
     * Handles the download started in loadData. Only a completed ImageMessage whose file exists is
     * displayed and added to FileDiskRepository.
     */
    private class ImageDownloadListener implements DownloadListener {

        @Override
        public void onDownloadCompleted(FileMessage fileMessage) {
            if (fileMessage instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) fileMessage;
                File file = imageMessage.getFile();
                if (file != null && file.exists()) {
                    loadImage(file.getAbsolutePath());
                    // Recorded in FileDiskRepository only after loadImage has been called for the
                    // existing file.
                    FileDiskRepository.getInstance().add(fileMessage);
                }
            }
        }

        @Override
        public void onDownloading(FileMessage fileMessage, long current, long total) {

        }
    }

}
