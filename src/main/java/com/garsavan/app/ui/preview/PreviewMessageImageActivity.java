/*
 * Shows a full-screen pager over the image messages of one chat, opened at the message whose
 * serial number came in with the start intent. start packs the chat id, chat type and serial
 * number into the intent, and initView reads them back and wires up the pager, adapter and
 * page-change listener. initData then queries the chat's image messages, builds the list of serial
 * numbers, hands it to the adapter and selects the page of the tapped message. The "n/total"
 * indicator is written both after the list arrives and on each page selection.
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
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.event.BaseSubscriber;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.MessageManager;
import com.garsavan.app.widget.SlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through every image message of one chat, opened on the tapped one. Each page is a
 * PreviewMessageImageFragment that loads its image by serial number.
 */
public class PreviewMessageImageActivity extends BaseActivity {

    private SlideViewPager mViewPager;
    private TextView mIndicatorTv;

    private ImageFragmentAdapter mAdapter;

    private String mChatId;
    private int mChatType;
    private long mMessageSn;

    /**
     * The extra keys here must match the ones initView reads back: "chat_id", "chat_type" and
     * "message_sn".
     */
    public static void start(Context context, String chatId, int chatType, long sn) {
        Intent intent = new Intent(context, PreviewMessageImageActivity.class);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("message_sn", sn);
        context.startActivity(intent);
    }

    /**
     * Shows a 1-based position, e.g. "2/5".
     */
    private void setIndicator(int position, int count) {
        mIndicatorTv.setText(position + "/" + count);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_message_image;
    }

    @Override
    protected void initView() {
        // A missing chat type reads as 0 and a missing serial number as 0; with serial 0 no
        // message matches unless one really has serial 0, so the pager opens on the first page.
        mChatId = getIntent().getStringExtra("chat_id");
        mChatType = getIntent().getIntExtra("chat_type", 0);
        mMessageSn = getIntent().getLongExtra("message_sn", 0);

        mViewPager = (SlideViewPager) findViewById(R.id.viewPager);
        mIndicatorTv = (TextView) findViewById(R.id.indicator_tv);

        // The adapter starts with an empty list, so the pager has no pages until the query in
        // initData delivers.
        mAdapter = new ImageFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The pager reports a 0-based position, so 1 is added for the indicator; the total
                // is read from the adapter so it follows the loaded list.
                setIndicator(position + 1, mAdapter.getCount());
            }
        });
    }

    @Override
    protected void initData() {
        // The query completes with no list when the chat has no image message; the pager then
        // stays empty.
        MessageManager.getInstance().loadImageMessages(mChatId, mChatType)
                .compose(RxSchedulers.<List<MessageViewModel>>applySchedulers())
                .subscribe(new BaseSubscriber<List<MessageViewModel>>() {
                    @Override
                    protected void _onError(String message) {
                        ToastUtil.showToast(PreviewMessageImageActivity.this, "图片加载失败");
                    }

                    @Override
                    protected void _onNext(List<MessageViewModel> list) {
                        List<Long> snList = new ArrayList<>();
                        // If no serial number matches, position stays 0 and the first image is
                        // shown.
                        int position = 0;
                        for (MessageViewModel message : list) {
                            // The index is taken before the serial number is added, so it is the
                            // index that number is about to get; e.g. serials 7, 9, 12 with
                            // mMessageSn 9 give position 1 and the indicator "2/3". If the serial
                            // number occurs twice, the later one wins.
                            if (message.getSerialNumber() == mMessageSn) {
                                position = snList.size();
                            }
                            snList.add(message.getSerialNumber());
                        }
                        // The adapter must hold the list before setCurrentItem, or there would be
                        // no page to select.
                        mAdapter.setData(snList);
                        mViewPager.setCurrentItem(position);
                        // Set directly here so the indicator is right even when no page-change
                        // callback fires, as when the target is the page already showing.
                        setIndicator(position + 1, snList.size());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of the base activity's own setup.
        DisplayUtil.setFullScreen(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds one page per serial number; being a state pager adapter, it keeps the saved state of
     * pages that are off screen rather than every fragment.
     */
    private class ImageFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Long> mSnList = new ArrayList<>();

        ImageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mSnList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made each time the pager asks for the page at this position,
            // carrying only that position's serial number.
            return PreviewMessageImageFragment.newInstance(mSnList.get(position));
        }

        void setData(List<Long> snList) {
            // Keeps the given list itself as the source for getCount and getItem, then tells the
            // pager the page count has changed.
            mSnList = snList;
            notifyDataSetChanged();
        }
    }
}
