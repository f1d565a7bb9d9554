/*
 * Shows the stored groups as a list and opens a group chat when a row is tapped. Loading runs off
 * the main thread: loadGroups shows the dialog and sends message 100 to taskHandler, whose
 * HandlerThread reads groups through GroupDao and then posts back to mainHandler. There the groups
 * are sorted, the adapter is filled, and the screen switches between the list and the empty view.
 * A reload happens on every onResume and on each GroupRefreshEvent2, so onCreate must first build
 * the views, the dialog and the worker thread; onDestroy stops the thread and unregisters from
 * EventBus.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.event.GroupRefreshEvent2;
import com.garsavan.app.bean.Group;
import com.garsavan.app.ui.adapter.GroupListAdapter;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.ui.manager.CallStateManager;
import com.garsavan.app.ui.manager.GroupDao;
import com.garsavan.app.ui.widget.LoadingDialog;

import cube.service.CubeEngine;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describe: 选择群聊
 */
public class GroupListActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleTextView;
    private ListView listView;
    LoadingDialog loadingDialog;
    private TextView hintTextView;
    private View noDataView;
    GroupListAdapter adapter;

    /**
     * Starts empty and is replaced by each query result; the adapter gets this list when it is
     * created and each new list later through setData.
     */
    List<Group> groups = new ArrayList<>();

    private HandlerThread taskThread;

    private Handler taskHandler;

    /**
     * Created during construction on the main thread, so it is bound to the main looper and the
     * Runnables posted to it may touch views.
     */
    Handler mainHandler = new Handler();

    /**
     * 打开群聊
     */
    private void openChat(Group group) {
        String cubeId = group.getCube();
        // The target screen reads everything from the "chat_data" bundle: the view type, the
        // group's cube id as the peer, and the group chat type.
        Intent intent = new Intent(this, CoreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("view_type", ChatPageType.CHAT.type);
        bundle.putString("to_chat", cubeId);
        bundle.putInt("chat_type", ChatType.GROUP_CHAT.type);

        //判断当前是否正在对话
        if (CubeEngine.getInstance().getSession().isCalling()) {
            // call_state is put only while a call is in progress, so the chat screen must handle
            // the key being absent.
            bundle.putInt("call_state", CallStateManager.getInstance().getCallState());
        }

        intent.putExtra("chat_data", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // This screen closes once the chat has started, so leaving the chat does not come back to
        // this list.
        this.finish();
    }

    private void initTaskThread() {
        taskThread = new HandlerThread("TaskThread", Process.THREAD_PRIORITY_FOREGROUND);
        taskThread.start();
        taskHandler = new Handler(taskThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only message 100, which loadGroups sends, does any work; other codes are
                // ignored.
                switch (msg.what) {
                    case 100:
                        // The query runs on the worker thread, and the result is handed to the
                        // main thread because the adapter and views may only be changed there.
                        groups = GroupDao.queryGroups(GroupListActivity.this);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (groups != null && groups.size() > 0) {
                                    // Sorting uses Group's natural order; a null or empty result
                                    // shows the empty view instead, and the dialog is dismissed in
                                    // both cases.
                                    Collections.sort(groups);
                                    adapter.setData(groups);
                                    showGroupList();
                                } else {
                                    showEmptyView();
                                }
                                loadingDialog.dismiss();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleTextView = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTextView.setText("群聊");
        backButton.setOnClickListener(this);
    }

    private void addFooterView() {
        View view = getLayoutInflater().inflate(R.layout.group_list_footerview, null);
        hintTextView = (TextView) view.findViewById(R.id.group_list_hint_tv);
        // The footer holds the count text and is added as not selectable, so taps on it never
        // reach the item listener; it is added before setAdapter, as ListView requires on older
        // platform versions.
        listView.addFooterView(view, null, false);
    }

    private void initLoadingDialog() {
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void loadGroups() {
        loadingDialog.show();
        taskHandler.sendEmptyMessage(100);
    }

    public void initListView() {
        listView = (ListView) findViewById(R.id.group_list_lv);
        addFooterView();
        adapter = new GroupListAdapter(this, groups);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads through the adapter, so the tapped row's Group is passed
                // straight to openChat.
                Group item = (Group) parent.getItemAtPosition(position);
                openChat(item);
            }
        });
    }

    public void showEmptyView() {
        listView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once and then leaves the layout, so later calls reuse
        // the kept view and only make it visible.
        if (noDataView == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.no_data_viewstub);
            noDataView = viewStub.inflate();
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public void showGroupList() {
        listView.setVisibility(View.VISIBLE);
        // Example: with 3 groups the footer reads "3个群聊".
        hintTextView.setText(groups.size() + "个群聊");
        hintTextView.setVisibility(View.VISIBLE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_group_list);

        EventBus.getDefault().register(this);

        initTitleBar();
        initListView();
        initLoadingDialog();
        initTaskThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit stops the worker looper, so any message still queued is dropped.
        taskThread.quit();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, which loadGroups needs in order
     * to show the dialog.
     */
    public void onEventMainThread(GroupRefreshEvent2 event) {
        loadGroups();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen comes back to the foreground, including straight after
        // onCreate.
        loadGroups();
    }
}
