/*
 * Shows image messages full screen in a swipeable pager, one page per message, with a
 * "current/total" indicator. start packs the starting position and the message list into a bundle,
 * and initView reads it back through getArguments, finds the views and attaches an empty adapter.
 * initData then fills the adapter, jumps to the starting page and sets the indicator. It does
 * nothing unless initView has already created the adapter. Each page fragment is built from the
 * message's serial number, and the page listener keeps the indicator text in step with swipes.
 */
package com.garsavan.app.ui.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralverel.tools.util.DisplayUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.widget.SlideViewPager;

import cube.service.message.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class PreviewFileDynamicImageActivity extends BaseActivity {

    private SlideViewPager mViewPager;
    private TextView mIndicatorTv;

    private ImageFragmentAdapter mAdapter;

    /**
     * Replaced in getArguments by the list taken from the intent bundle; the page listener and
     * initData read the size from this field.
     */
    private ArrayList<MessageEntity> messageEntities = new ArrayList<>();

    private int currentPosition = 0;
    /**
     * position is the starting page from the intent. currentPosition is copied from it in initData
     * and is not changed by later swipes.
     */
    private int position;

    /**
     * Expects the bundle that start stores under "message_data"; if it is missing, getBundleExtra
     * returns null and the getInt call throws.
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("message_data");
        position = bundle.getInt("position");
        messageEntities = (ArrayList<MessageEntity>) bundle.getSerializable("message_entities");
    }

    private void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * Callers pass a 1-based position, so page index 0 of 5 messages reads "1/5".
     */
    private void setIndicator(int position, int count) {
        mIndicatorTv.setText(position + "/" + count);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_message_image;
    }

    @Override
    protected void initData() {
        if (mAdapter != null) {
            mAdapter.setData(messageEntities);
            // With the limit equal to the message count, pages are kept on both sides of the
            // current one, so for 6 images every visited page stays alive instead of being
            // rebuilt.
            mViewPager.setOffscreenPageLimit(messageEntities.size());
            // setData must run first: it updates the count and notifies the pager, and ViewPager
            // ignores a target item while its adapter reports zero pages.
            setCurrentItem(position);
            currentPosition = position;
            setIndicator(currentPosition + 1, messageEntities.size());
        }
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView() {
        getArguments();

        mViewPager = (SlideViewPager) findViewById(R.id.viewPager);
        mIndicatorTv = (TextView) findViewById(R.id.indicator_tv);

        // Starts with a count of 0, so the pager shows nothing and never calls getItem until
        // initData hands over the list.
        mAdapter = new ImageFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The pager gives a 0-based index; adding 1 matches the format initData uses.
                setIndicator(position + 1, messageEntities.size());
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * mCount is cached in setData rather than read from the list, so getCount returns 0 while the
     * list is still null.
     */
    public class ImageFragmentAdapter extends FragmentStatePagerAdapter {

        private int mCount = 0;
        private List<MessageEntity> messageEntities;

        public ImageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment gets only the message's serial number, not the whole entity.
            return PreviewMessageImageFragment.newInstance(messageEntities.get(position).getSerialNumber());
        }

        /**
         * Keeps a reference to the caller's list, not a copy, and recomputes the count before
         * notifying the pager.
         */
        public void setData(List<MessageEntity> data) {
            this.messageEntities = data;
            mCount = messageEntities.size();
            notifyDataSetChanged();
        }
    }

    public static void start(Context coxt, int position, ArrayList<MessageEntity> messageEntities) {
        Intent intent = new Intent(coxt, PreviewFileDynamicImageActivity.class);
        // Needed when the caller's context is not an Activity, since starting an activity from
        // such a context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("message_entities", messageEntities);
        intent.putExtra("message_data", bundle);
        coxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so full screen takes effect before the base class runs its own
        // setup.
        DisplayUtil.setFullScreen(this);
        super.onCreate(savedInstanceState);
    }
}
