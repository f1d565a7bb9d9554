// Small working replacement of the senab PhotoView library (not served by a registry), written
// for this project from its calls: only the tap listener type that PhotoView reports through.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        /**
         * @param x where the image was tapped, as a fraction (0..1) of the shown image's width
         * @param y the same for its height
         */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
