/*
 * Shows contacts found by an earlier search. The caller passes the raw JSON in the result extra,
 * which is parsed into a NewTenantBean whose tenants list backs a UserAdapter. The title text is
 * hidden and the back button carries the 搜索结果 label; tapping it closes the screen.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.bean.NewTenantBean;
import com.garsavan.app.bean.User;
import com.garsavan.app.ui.adapter.UserAdapter;
import com.garsavan.app.ui.helper.ActivityStack;

import java.util.List;

/**
 * 搜索联系人结果的界面
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private ListView resultListView;
    private String resultJson;
    private NewTenantBean tenantBean;
    private List<User> tenants;
    private UserAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen to the activities tracked by ActivityStack.
        ActivityStack.getInstance().addActivity(this);
        // initView must run first: it sets the content view and finds resultListView, which
        // initData then gives the adapter.
        initView();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void initData() {
        resultJson = getIntent().getStringExtra("result");
        Gson gson = new Gson();
        // Gson maps the JSON string straight onto NewTenantBean, and tenants is taken from it with
        // no further filtering or sorting.
        tenantBean = gson.fromJson(resultJson, NewTenantBean.class);
        tenants = tenantBean.tenants;
        adapter = new UserAdapter(this, tenants);
        resultListView.setAdapter(adapter);
    }

    private void initView() {
        setContentView(R.layout.activity_search_contact_result);
        findViewById(R.id.common_title_bar_title_name_tv).setVisibility(View.INVISIBLE);
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        resultListView = (ListView) findViewById(R.id.search_result_lv);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText("搜索结果");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

}
