/*
 * Displays one image, passed in as a path string, in a zoomable PhotoView. newInstance stores the
 * path in the fragment arguments and onCreate reads it back. initView then loads it into the view.
 * A single tap closes the host activity. A long press opens a centered popup whose only action
 * copies the file at that path into the system gallery. While the popup is open the activity
 * window is dimmed, and closing the popup restores it.
 */
package com.garsavan.app.ui.preview;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.util.DisplayUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.session.ImageUtils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewImageFragment extends BaseFragment{

    private static final String IMAGE_URL = "image_url";

    private PhotoView mPhotoView;

    private String mImageUrl;

    /**
     * Passes the path through arguments rather than a constructor, so the system can recreate the
     * fragment with the same image.
     */
    public static PreviewImageFragment newInstance(String imageUrl){
        PreviewImageFragment previewImageFragment = new PreviewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageUrl);
        previewImageFragment.setArguments(bundle);
        return previewImageFragment;
    }

    /**
     * Builds a fresh popup on every long press. Passing true as the last constructor argument
     * makes it focusable.
     */
    private void showItemPopWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_preview_image_item, null);

        TextView saveToGalleryTv = (TextView) contentView.findViewById(R.id.save_to_gallery_tv);

        final PopupWindow mPopupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setAnimationStyle(R.style.PopDialogStyle);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Transparent background, so only the inflated layout is visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Dims the host window to 70% while the popup shows. The dismiss listener below puts it
        // back to full opacity however the popup closes.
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
                // Dismissing first restores the window alpha before the save runs.
                mPopupWindow.dismiss();
                //保存图片至系统相册
                ImageUtils.insertImageToGallery(getContext(), new File(mImageUrl));
                ToastUtil.showLongToast(getContext(), "保存成功");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_preview;
    }

    @Override
    protected void initView(View rootView) {
        mPhotoView = (PhotoView) rootView.findViewById(R.id.photoView);
        mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // Any tap on the image closes the whole preview activity, not just this page.
                getActivity().finish();
            }

            @Override
            public void onOutsidePhotoTap() {}
        });

        mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemPopWindow();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        // Shows the default drawable until the image at the stored path finishes loading.
        ImageLoader.load(mImageUrl, getActivity(), mPhotoView, R.drawable.default_image, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads back the path that newInstance put in the arguments.
        mImageUrl = getArguments().getString(IMAGE_URL);
    }

}
