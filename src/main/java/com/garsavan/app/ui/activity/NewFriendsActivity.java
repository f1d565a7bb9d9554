/*
 * Fetches the new-friend history once, from `onCreate`, and shows it in one list. Entries are
 * sorted into two field lists, `friendList` and `requestList`. `requestList` is then appended to
 * `friendList`, which becomes the adapter's data. Neither list is ever cleared. `initViews` must
 * run before the callback arrives, because the callback sets the adapter on `listView`.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.api.request.NewFriendsRequest;
import com.garsavan.app.bean.NewFriendsBean;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.adapter.NewFriendsAdapter;
import com.garsavan.app.ui.manager.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友
 */
public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {
    ListView listView;
    /**
     * Holds the type 2 entries whose state is 11. After loading, it also holds every `requestList`
     * entry, and it is the list handed to the adapter.
     */
    List<User> friendList = new ArrayList<>();
    /**
     * Holds every history entry that is not both type 2 and state 11.
     */
    List<User> requestList = new ArrayList<>();
    NewFriendsAdapter adapter;
    private TextView backBtn;

    private void loadNewFriends() {
        NewFriendsRequest request = new NewFriendsRequest();
        request.getNewFriends(new ResponseCallback() {

            // Network errors show a short message. No adapter is set, so the list stays empty.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(NewFriendsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object object) {
                Result result = (Result) object;
                if (result.state == Result.OK) {
                    Gson gson = new Gson();
                    NewFriendsBean bean = gson.fromJson(result.data.toString(), NewFriendsBean.class);
                    // With a total of 0 the loop is skipped, but the adapter is still set, so the
                    // list shows as empty. Example: the history [type 2 state 11, type 2 state 5,
                    // type 1] puts the first entry in `friendList` and the other two in
                    // `requestList`. They are then shown in the order first, second, third.
                    if (bean.total != 0) {
                        for (int i = 0; i < bean.history.size(); i++) {
                            if (bean.history.get(i).type == 2) {
                                if (bean.history.get(i).state == 11) {
                                    friendList.add(bean.history.get(i));
                                } else {
                                    requestList.add(bean.history.get(i));
                                }
                            } else {
                                requestList.add(bean.history.get(i));
                            }
                        }
                    }
                    if (requestList != null) {
                        // Appending puts the type 2, state 11 entries first and all other entries
                        // after them.
                        friendList.addAll(requestList);
                    }
                    // A new adapter is built on each successful response, rather than an existing
                    // one being refreshed.
                    adapter = new NewFriendsAdapter(NewFriendsActivity.this, friendList);
                    listView.setAdapter(adapter);
                }
            }
        });
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
    }

    private void initViews() {
        this.listView = (ListView) findViewById(R.id.new_friends_listview);
        TextView titleTv = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleTv.setText("新的朋友");
        backBtn = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_title_bar_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_newfriends);
        initViews();
        loadNewFriends();
        bindListeners();
    }
}
