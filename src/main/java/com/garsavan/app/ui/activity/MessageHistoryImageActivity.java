/*
 * Shows the image messages of one chat in a grid. onCreate reads the conversation id and chat type
 * from the launching intent, builds the views and starts a background HandlerThread. Each onResume
 * hands the id and type to the adapter, posts a query to that thread and sends the result back
 * through uiHandler to showMessages. onDestroy quits the thread.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.adapter.MessageImageAdapter;
import com.garsavan.app.ui.manager.ChatClearer;

import cube.service.message.MessageEntity;
import cube.service.message.MessageType;

import java.util.List;

public class MessageHistoryImageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_history_image);

        // The intent must carry a Bundle under the key "bundle" with "toChatCube" and "chatType".
        // chatType 0 is logged as one-to-one chat and any other value as group chat.
        Bundle b = getIntent().getBundleExtra("bundle");
        chatCubeId = b.getString("toChatCube");
        chatType = b.getInt("chatType");
        initViews();
        initListeners();
        // Started last in onCreate but before onResume, so taskHandler is ready when loadMessages
        // first posts to it.
        initTaskThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending queries still queued on the worker are dropped, while one already running still
        // posts to uiHandler.
        taskThread.quit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    private void showMessages(List<MessageEntity> list){
        // For example, a chat with no images returns an empty list, which hides the grid and shows
        // noInfoLayout. If adapter is null, a non-empty list leaves the views as they were.
        if(list!=null && list.size()>0){
            if(adapter!=null){
                adapter.setData(list);
                noInfoLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }else{
            gridView.setVisibility(View.GONE);
            noInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initTaskThread(){
        taskThread = new HandlerThread("TaskThread", Process.THREAD_PRIORITY_BACKGROUND);
        taskThread.start();
        taskHandler = new Handler(taskThread.getLooper());
    }


    private void initViews() {
        titleText = (TextView)findViewById(R.id.common_title_bar_title_name_tv);
        titleText.setText("聊天图片");

        backButton = (TextView)findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);

        gridView = (GridView)findViewById(R.id.gridView);
        noInfoLayout = (LinearLayout)findViewById(R.id.no_info_layout);

        adapter = new MessageImageAdapter(this);
        gridView.setAdapter(adapter);
    }


    private void initListeners() {
        backButton.setOnClickListener(this);
    }


    // Queries on the task thread, then shows the result on the UI thread
    private void loadMessages() {
        // The adapter gets the chat id and type before the query is posted, so both are set by the
        // time showMessages hands it data.
        if(adapter!=null){
            adapter.setChatCubeId(chatCubeId);
            adapter.setChatType(chatType);
        }
        taskHandler.post(new Runnable(){
            @Override
            public void run() {

                // Runs on the background thread; only the UI update below goes back to the main
                // thread.
                final List<MessageEntity> list = queryMessages();
                uiHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        showMessages(list);
                    }

                });
            }});
    }

    final List<MessageEntity> queryMessages(){
        String ret = "聊天类型："+(chatType==0?"单聊":"群聊") + "###消息类型：图片消息";
        com.garsavan.app.utils.Logger2.log(ret);
        // Asks ChatClearer for this chat's messages carrying the image type code, passing the chat
        // type along.
        return ChatClearer.getMessages(this, chatCubeId, MessageType.Image.getCode(), chatType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    private HandlerThread taskThread;
    private Handler taskHandler;
    /**
     * Built during construction on the main thread, so posts made from the worker run on the main
     * looper.
     */
    Handler uiHandler = new Handler();
    private TextView titleText;
    private TextView backButton;
    private GridView gridView;
    private MessageImageAdapter adapter;

    private LinearLayout noInfoLayout;
    private String chatCubeId;
    private int chatType;
}
