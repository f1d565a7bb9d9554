/*
 * Lists the file messages of one chat. onCreate reads the conversation id and chat type from the
 * launching intent, builds the views and starts a background HandlerThread. Each onResume posts a
 * query to that thread, and the result is posted back through uiHandler to showMessages, which
 * either fills the adapter or shows the empty layout. onDestroy quits the thread.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.ui.adapter.MessageFileAdapter;
import com.garsavan.app.ui.manager.ChatClearer;

import cube.service.message.MessageEntity;
import cube.service.message.MessageType;

import java.util.List;

public class MessageHistoryFileActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_history_file);

        // The intent must carry a Bundle under the key "bundle" holding "toChatCube" and
        // "chatType". queryMessages logs chatType 0 as one-to-one chat and any other value as
        // group chat.
        Bundle b = getIntent().getBundleExtra("bundle");
        chatCubeId = b.getString("toChatCube");
        chatType = b.getInt("chatType");
        initViews();
        initListeners();
        // initTaskThread runs here so that taskHandler exists before loadMessages posts to it,
        // since onResume always follows onCreate.
        initTaskThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit drops tasks still queued on the worker, but a query that is already running still
        // finishes and posts its result to uiHandler.
        taskThread.quit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list whenever the user comes back to this
        // screen.
        loadMessages();
    }

    private void showMessages(List<MessageEntity> list){
        // A null or empty list shows noInfoLayout. A non-empty list changes the views only when
        // the adapter exists.
        if(list!=null && list.size()>0){
            if(adapter!=null){
                adapter.setData(list);
                noInfoLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }else{
            listView.setVisibility(View.GONE);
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
        titleText.setText("聊天文件");

        backButton = (TextView)findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);

        listView = (ListView)findViewById(R.id.gridView);
        noInfoLayout = (LinearLayout)findViewById(R.id.no_info_layout);

        adapter = new MessageFileAdapter(this);
        listView.setAdapter(adapter);
    }


    private void initListeners() {
        backButton.setOnClickListener(this);
    }


    // Queries on the task thread, then shows the result on the UI thread
    private void loadMessages() {
        taskHandler.post(new Runnable(){
            @Override
            public void run() {

                // Runs on the background thread, so the database query does not block drawing.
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
        String ret = "聊天类型："+(chatType==0?"单聊":"群聊") + "###消息类型：文件消息";
        com.garsavan.app.utils.Logger2.log(ret);
        return ChatClearer.getMessages(this, chatCubeId, MessageType.File.getCode(),chatType);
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
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper, where showMessages must run because it touches views.
     */
    Handler uiHandler = new Handler();
    private TextView titleText;
    private TextView backButton;
    private ListView listView;
    private MessageFileAdapter adapter;

    private LinearLayout noInfoLayout;
    private String chatCubeId;
    private int chatType;
}
