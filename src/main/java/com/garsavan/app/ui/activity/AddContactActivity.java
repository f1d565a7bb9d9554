/*
 * Lets the user search for contacts by keyword. A TextWatcher on the search box trims the text
 * into keyword and swaps between the scan and add rows and the result list. Once the keyword has
 * at least two characters, it calls searchUsers, which sends a request through
 * LogoutRequest.searchUser. The ResponseCallback drops any reply whose keyword no longer matches
 * the field, parses the data with Gson into NewTenantBean, and puts its tenants into UserAdapter,
 * creating the adapter on the first result. keyword, tenantBean, users and adapter are shared
 * between the watcher and the callbacks.
 */
package com.garsavan.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.garsavan.app.R;
import com.garsavan.app.bean.NewTenantBean;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.net.request.LogoutRequest;
import com.garsavan.app.ui.adapter.UserAdapter;
import com.garsavan.app.ui.manager.ActivityStack;
import com.garsavan.app.utils.Logger2;
import com.garsavan.app.utils.ToastUtils;

import java.util.List;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {


    private TextView backButton;                                    //返回按钮

    /**
     * Package-private view fields, all assigned in initViews before bindListeners uses them.
     */
    MaterialEditText searchEdit;
    RelativeLayout scanLayout;
    RelativeLayout addContactsLayout;


    ListView resultList;

    /**
     * Null until the first successful reply; later replies pass new data through setUsers instead
     * of building another adapter.
     */
    UserAdapter adapter;

    NewTenantBean tenantBean;
    List<User> users;

    /**
     * 搜索关键字
     */
    String keyword;

    private void searchUsers(String keyword) {
        LogoutRequest request = new LogoutRequest();
        // Final copy so the callback can compare the keyword this request was sent for with the
        // field, which the watcher may have changed since.
        final String requestedKeyword = keyword;
        // Each call issues its own request, and only a reply for the current keyword is applied.
        request.searchUser(keyword, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.makeToast("查询失败").show();
            }

            @Override
            public void onResponse(Object o) {
                // Stale reply check: typing "ab" then "abc" sends two requests, and if the "ab"
                // reply arrives after keyword became "abc" it is dropped here. Errors are not
                // filtered this way, so a failed stale request still shows the failure toast.
                if (!requestedKeyword.equals(AddContactActivity.this.keyword)) {
                    return;
                }
                handleResult((Result) o);
            }

            // Runs only for a reply matching the current keyword; a state other than Result.OK
            // shows a not-found toast and leaves the previous results in the list.
            public void handleResult(Result result) {
                Logger2.log("查询联系人的状态码state：" + result.state);
                if (result.state == Result.OK) {
                    // Gson parses whatever result.data.toString() returns, so that text must be
                    // JSON shaped like NewTenantBean.
                    String jsonStr = result.data.toString();
                    Logger2.log("查询联系人的json串：" + jsonStr);
                    Gson gson = new Gson();
                    tenantBean = gson.fromJson(jsonStr, NewTenantBean.class);
                    users = tenantBean.tenants;
                    if (adapter == null){
                        adapter = new UserAdapter(getApplicationContext(), users);
                        resultList.setAdapter(adapter);
                    }else {
                        adapter.setUsers(users);
                    }
                } else {
                    ToastUtils.makeToast("未查询到此用户").show();
                }
            }
        });
    }

    /**
     * 添加监听器
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        scanLayout.setOnClickListener(this);
        addContactsLayout.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole box rather than s, and trims it, so "  a " becomes "a".
                keyword = searchEdit.getText().toString().trim();
                // An empty keyword restores the scan and add rows and hides the list; any
                // non-empty keyword does the opposite, even a single character too short to
                // search.
                if(TextUtils.isEmpty(keyword)){
                    scanLayout.setVisibility(View.VISIBLE);
                    addContactsLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                }else{
                    resultList.setVisibility(View.VISIBLE);
                    scanLayout.setVisibility(View.GONE);
                    addContactsLayout.setVisibility(View.GONE);
                }

                // Example: after typing "a" the list shows but no request is sent, and typing "ab"
                // sends one; every later edit of length 2 or more sends another, deletions
                // included.
                if(keyword.length()>=2){
                    searchUsers(keyword);
                }
            }
        });

    }

    private void initViews() {
        ((TextView) findViewById(R.id.common_title_bar_title_name_tv)).setText("添加好友");

        //返回按钮
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);

        searchEdit = (MaterialEditText) findViewById(R.id.search_contacts_et);
        scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
        addContactsLayout = (RelativeLayout) findViewById(R.id.add_mobile_contacts_layout);
        resultList = (ListView) findViewById(R.id.search_result_lv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:                //返回
                finish();
                break;
            case R.id.scan_layout:
                // Scanning is handled by MipcaActivityCapture, opened on top of this screen.
                Intent intent = new Intent(AddContactActivity.this, MipcaActivityCapture.class);
                startActivity(intent);
                break;
            case R.id.add_mobile_contacts_layout:
                ToastUtils.makeToast("开发中……").show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handed to ActivityStack's shared instance before the layout is set.
        ActivityStack.getInstance().addActivity(AddContactActivity.this);
        setContentView(R.layout.activity_addcontacts);
        initViews();
        bindListeners();
    }
}
