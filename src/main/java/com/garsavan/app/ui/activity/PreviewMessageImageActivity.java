/*
 * Pages through every image message of one chat, opening on the image whose send time matches the
 * one passed in. `onCreate` reads the chat, chat type and send time from `messageBundle`. It then
 * starts a background `HandlerThread`, sets up the pager, and posts the message query to that
 * thread. The timestamps collected there go back to the main thread through `uiHandler`. There the
 * adapter receives them, the pager jumps to the matching page, and the indicator shows "n/total".
 * `onDestroy` quits the background thread.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.dz;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.manager.ChatClearer;
import com.garsavan.app.ui.widget.HackyViewPager;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.OrientationUtil;

import cube.service.message.MessageEntity;
import cube.service.message.MessageType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PreviewMessageImageActivity extends BaseActivity {
    HackyViewPager viewPager;
    MessagePagerAdapter adapter;
    private TextView indicatorTv;
    private String chatCube;
    private int chatType;
    long sendTime;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Filled on the background thread, and read on the main thread only after the filling loop has
     * finished and the update has been posted.
     */
    ArrayList<Long> timestamps = new ArrayList();
    int currentIndex = 0;
    Handler uiHandler = new Handler();

    /**
     * Returns the index of the first matching timestamp, or 0 when there is no match or the list
     * is empty. Example: with [100, 200, 300] and a send time of 200 it returns 1, so the
     * indicator reads "2/3". A send time of 250 gives 0, which reads "1/3".
     */
    private int findPosition(long timestamp, ArrayList<Long> timestampList) {
        if ((timestampList != null) && (timestampList.size() > 0)) {
            for (int i = 0; i < timestampList.size(); i++) {
                if (timestamp == ((Long) timestampList.get(i)).longValue()) {
                    return i;
                }
            }
        }
        return 0;
    }

    private void setCurrentPage(int position) {
        this.viewPager.setCurrentItem(position);
    }

    private void updateIndicator(int current, int total) {
        this.indicatorTv.setText(current + "/" + total);
    }

    private void initThread() {
        // Priority 10 is the value of `Process.THREAD_PRIORITY_BACKGROUND`, so the database query
        // runs off the UI thread at low priority.
        this.handlerThread = new HandlerThread("TaskThread", 10);
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
    }

    private void initViews() {
        this.viewPager = ((HackyViewPager) findViewById(R.id.viewPager));
        this.indicatorTv = ((TextView) findViewById(R.id.indicator_tv));
        this.adapter = new MessagePagerAdapter(this, f());
        this.viewPager.setAdapter(this.adapter);
        // The overridden callback updates the indicator with the 1-based page number over the
        // number of loaded timestamps.
        this.viewPager.a(new dz() {
            public void b(int position) {
                super.b(position);
                PreviewMessageImageActivity.this.updateIndicator(position + 1, PreviewMessageImageActivity.this.timestamps.size());
            }
        });
    }

    private void loadTimestamps() {
        this.handler.post(new Runnable() {
            public void run() {
                List messages = PreviewMessageImageActivity.this.queryMessages();
                // If the query returns null or nothing, nothing is posted back, so the adapter
                // never gets timestamps and the indicator is never set.
                if ((messages != null) && (messages.size() > 0)) {
                    Iterator iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        PreviewMessageImageActivity.this.timestamps.add(Long.valueOf(((MessageEntity) iterator.next()).getSendTimestamp()));
                    }
                    PreviewMessageImageActivity.this.uiHandler.post(new Runnable() {
                        public void run() {
                            if (PreviewMessageImageActivity.this.adapter != null) {
                                PreviewMessageImageActivity.this.adapter.setTimestamps(PreviewMessageImageActivity.this.timestamps);
                                // Sets the off-screen limit to the total count, so all image pages
                                // are kept loaded instead of being recreated while swiping.
                                PreviewMessageImageActivity.this.viewPager.setOffscreenPageLimit(PreviewMessageImageActivity.this.timestamps.size());
                                // The current page is chosen by matching the send time that came
                                // in the intent.
                                PreviewMessageImageActivity.this.currentIndex = PreviewMessageImageActivity.this.findPosition(PreviewMessageImageActivity.this.sendTime, PreviewMessageImageActivity.this.timestamps);
                                PreviewMessageImageActivity.this.setCurrentPage(PreviewMessageImageActivity.this.currentIndex);
                                PreviewMessageImageActivity.this.updateIndicator(PreviewMessageImageActivity.this.currentIndex + 1, PreviewMessageImageActivity.this.timestamps.size());
                            }
                        }
                    });
                }
            }
        });
    }

    final List<MessageEntity> queryMessages() {
        return ChatClearer.queryMessages(this, this.chatCube, MessageType.Image.getCode(), this.chatType);
    }

    public void onBackPressed() {
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        OrientationUtil.setupWindow(this);
        setContentView(R.layout.activity_preview_message_image);
        // `messageBundle` must be present, because the calls below read from it without a null
        // check.
        Bundle messageBundle = getIntent().getBundleExtra("messageBundle");
        this.chatCube = messageBundle.getString("chatCube");
        this.chatType = messageBundle.getInt("chatType");
        this.sendTime = messageBundle.getLong("sendTime");
        Logger2.log("聊天人：" + this.chatCube + " ### 聊天类型：" + this.chatType + " ### 发送时间：" + this.sendTime);
        initThread();
        initViews();
        loadTimestamps();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Quitting stops the looper. Queued tasks that have not yet run on this thread are
        // dropped.
        this.handlerThread.quit();
    }
}
