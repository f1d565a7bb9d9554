/*
 * Shows a list of image paths as a swipeable pager of full-screen previews. Callers launch it
 * through start, which puts the paths in the intent. initView reads them back and hands them to an
 * adapter that builds one PreviewImageFragment per path, starting at the first page.
 */
package com.garsavan.app.ui.preview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.widget.SlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class PreviewImageActivity extends BaseActivity{

    public static final String IMAGE_PATH_LIST = "image_path_list";

    private SlideViewPager mViewPager;
    private List<String> mImagePathList;

    /**
     * Launch with this so the path list extra is present; without it initView gets a null list and
     * the adapter constructor fails on size().
     */
    public static void start(Context context, ArrayList<String> imagePathList) {
        Intent intent = new Intent(context, PreviewImageActivity.class);
        intent.putStringArrayListExtra(IMAGE_PATH_LIST, imagePathList);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_image;
    }

    @Override
    protected void initView() {
        mViewPager = (SlideViewPager) findViewById(R.id.viewPager);
        mImagePathList = getIntent().getStringArrayListExtra(IMAGE_PATH_LIST);

        ImageFragmentAdapter adapter = new ImageFragmentAdapter(getSupportFragmentManager(), mImagePathList);
        mViewPager.setAdapter(adapter);
        // Always opens on the first image; no start index is passed in.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Pager adapter with one page per path; the state-saving base class lets off-screen pages be
     * destroyed and rebuilt.
     */
    public class ImageFragmentAdapter extends FragmentStatePagerAdapter {
        private List<String> imagePathList;

        /**
         * Cached from the list size at construction, so later changes to the list are not
         * reflected in the page count.
         */
        private int mCount = 0;

        public ImageFragmentAdapter(FragmentManager fm, List<String> urls) {
            super(fm);
            this.imagePathList = urls;
            mCount = urls.size();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, so the modulo leaves the index
            // unchanged. With 3 paths, position 2 gives 2 % 3 = 2.
            int realPosition = position % mCount;
            return PreviewImageFragment.newInstance(imagePathList.get(realPosition));
        }
    }

}
