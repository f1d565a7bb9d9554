/*
 * Lets the user pick one of the locally stored groups and hands it back to the caller: choosing a
 * row sets RESULT_OK with the group's name as chatName and its cube as toChat, then finishes.
 * Groups come from GroupDao and are sorted. They are shown in a list with a footer counting them,
 * or in a lazily inflated empty view when there are none. loadGroups runs once on creation and
 * again for each GroupRefreshEvent2 received between EventBus.a().a(this) in onCreate and
 * EventBus.a().b(this) in onDestroy.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.event.GroupRefreshEvent2;
import com.garsavan.app.bean.Group;
import com.garsavan.app.ui.adapter.GroupListAdapter;
import com.garsavan.app.ui.helper.ActivityStack;
import com.garsavan.app.ui.helper.GroupDao;
import com.garsavan.app.ui.widget.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareGroupActivity extends BaseActivity implements
        View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_share_group_list);
        EventBus.a().a(this);
        initTitleBar();
        // initView comes before loadGroups because loadGroups calls adapter.setData and showList
        // writes to the footer's hintText, both created in initView.
        initView();
        initDialog();
        loadGroups();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.a().b(this);
    }

    private void loadGroups() {
        if (groups != null) {
            // The old list is emptied before the reference is replaced by the fresh query result.
            groups.clear();
        }
        groups = GroupDao.queryAll(this);
        if (groups != null && groups.size() > 0) {
            // Uses Group's natural ordering, so the row order follows Group.compareTo.
            Collections.sort(groups);
            adapter.setData(groups);
            showList();
        } else {
            showEmpty();
        }
    }

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleText.setText("选择一个群");
        backButton.setOnClickListener(this);
    }

    private void addFooterView() {
        View footerView = getLayoutInflater().inflate(
                R.layout.group_list_footerview, null);
        hintText = (TextView) footerView.findViewById(R.id.group_list_hint_tv);
        // Passing false for isSelectable keeps the footer from being clicked as a row.
        groupListView.addFooterView(footerView, null, false);
    }

    private void initDialog() {
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    public void initView() {
        groupListView = (ListView) findViewById(R.id.group_list_lv);

        addFooterView();

        // The adapter is built with the field's initial empty list, not null; real data arrives
        // later through setData.
        adapter = new GroupListAdapter(this, groups);
        groupListView.setAdapter(adapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read back from the adapter; a null item leaves the screen open with
                // no result set.
                Group group = (Group) parent.getItemAtPosition(position);
                if (group != null) {
                    Intent intent = new Intent();
                    intent.putExtra("chatName", group.getName());
                    intent.putExtra("toChat", group.getCube());
                    ShareGroupActivity.this.setResult(RESULT_OK, intent);
                    ShareGroupActivity.this.finish();
                }
            }
        });
    }

    public void showEmpty() {
        groupListView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once and leaves the layout afterwards, so the inflated
        // view is kept in noDataView and later calls only make it visible.
        if (null == noDataView) {
            ViewStub noDataViewStub = (ViewStub) findViewById(R.id.no_data_viewstub);
            noDataView = noDataViewStub.inflate();
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    public void showList() {
        groupListView.setVisibility(View.VISIBLE);
        // Five groups, for example, give the footer text "5个群聊".
        hintText.setText(groups.size() + "个群聊");
        hintText.setVisibility(View.VISIBLE);
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    /**
     * Follows the greenrobot EventBus onEventMainThread naming, so the reload runs on the main
     * thread and may update views.
     */
    public void onEventMainThread(GroupRefreshEvent2 event) {
        loadGroups();
    }

    private TextView backButton;
    private TextView titleText;
    private ListView groupListView;
    private LoadingDialog loadingDialog;
    private GroupListAdapter adapter;
    private View noDataView;
    private List<Group> groups = new ArrayList<>();
    private TextView hintText;
}
