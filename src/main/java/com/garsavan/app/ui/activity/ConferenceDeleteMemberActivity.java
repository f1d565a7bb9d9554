/*
 * Lets the user remove members from a conference. The member list and conference id arrive in the
 * launching intent's extras. On confirm, the users collected in selectedMembers are sent to the
 * server. The ids the server reports as deleted are then removed from local conference data and
 * synced before the screen closes. onCreate must build the views before initMembers, because that
 * step attaches the adapter to the list view.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garsavan.app.R;
import com.garsavan.app.api.request.ConferenceRequest;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.User;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.manager.ConferenceManager;
import com.garsavan.app.ui.manager.ConferenceMemberSync;
import com.garsavan.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除会议成员
 */
public class ConferenceDeleteMemberActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private TextView confirmButton;
    private ListView memberListView;
    private List<User> members;
    private MemberSelectAdapter adapter;
    /**
     * Values are the users whose ids are sent on confirm; an empty map sends an empty id array.
     */
    HashMap<Integer,User> selectedMembers = new HashMap();
    long conferenceId;


    private void initMembers() {
        members = new ArrayList<>();

        Bundle b = getIntent().getExtras();

        // Replaces the empty list created above. It expects a serializable List<User> under
        // "member_list" and the id as a long under "conference_id"; the intent must carry extras,
        // or b is null.
        members = (List<User>) b.getSerializable("member_list");
        conferenceId = b.getLong("conference_id");
        adapter = new MemberSelectAdapter(this,this,members);
        memberListView.setAdapter(adapter);
    }

    private void initMemberList() {
        initTitleBar();
        // The title bar is set up first so that bindClickListeners can attach to its buttons.
        memberListView = (ListView) findViewById(R.id.member_listView);

    }

    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.common_title_bar_back_btn);
        backButton.setVisibility(View.VISIBLE);
        TextView titleName = (TextView) findViewById(R.id.common_title_bar_title_name_tv);
        titleName.setText("删除成员");
        confirmButton = (TextView) findViewById(R.id.common_title_bar_operate_btn);
        confirmButton.setText("确定");
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    private void deleteSelectedMembers() {
        JSONArray ids = new JSONArray();
        // Only the map's values are used; the Integer keys play no part in the request.
        for(Map.Entry<Integer,User> entry : selectedMembers.entrySet()) {
            ids.put(entry.getValue().id);
        }
        ConferenceRequest request = new ConferenceRequest();
        request.deleteMembers(conferenceId, ids, new ResponseCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only shows a toast, and the screen stays open for another try.
                ToastUtils.makeText("删除成员出错，请稍候重试").show();
            }

            @Override
            public void onResponse(Object response) {
                handleResult((Result) response);
            }

            public void handleResult(Result result) {
                Log.i("wgk",result.data.toString());
                try {
                    // Local deletion is driven by the ids returned in the response's "ids" array,
                    // not by the ids that were sent.
                    JSONArray deletes = new JSONObject(result.data.toString()).getJSONArray("ids");
                    // Local removal must succeed before the sync runs and the screen closes;
                    // otherwise the user stays here and sees a failure toast.
                    if(ConferenceManager.removeMembers(getApplicationContext(), conferenceId,deletes)) {
                        ConferenceMemberSync.syncRemove(getApplicationContext(),conferenceId,deletes);
                        finish();
                        ToastUtils.makeText("删除成功").show();
                    } else {
                        ToastUtils.makeText("删除失败").show();
                    }
                } catch (JSONException e) {
                    // A malformed reply counts as a failure and keeps the screen open.
                    ToastUtils.makeText("删除失败").show();
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.common_title_bar_back_btn://返回
                // Back closes the screen without sending anything.
                finish();
                break;
            case R.id.common_title_bar_operate_btn://删除成员
                deleteSelectedMembers();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_delete_member);
        // Views come first, then listeners, then data, because initMembers sets the adapter on the
        // list view found in initMemberList.
        initMemberList();
        bindClickListeners();
        initMembers();
    }
}
