/*
 * Runs a live conference search as the user types. Each non-empty edit sends a search request, and
 * a response is used only if its key still matches the box. An accepted list becomes the shared
 * conferences field. Message 1001 sorts that list on a worker thread, posts 1002 and then saves
 * each entry through ConferenceManager. Message 1002 shows the list, or the tips text when it is
 * empty, but only while that same list is still current. Clearing the box swaps in a new empty
 * list, which both empties the screen and makes any pending result stale.
 */
package com.garsavan.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garsavan.app.R;
import com.garsavan.app.api.request.ConferenceRequest;
import com.garsavan.app.bean.ConferencesEntity;
import com.garsavan.app.bean.Result;
import com.garsavan.app.bean.SearchConferenceBean;
import com.garsavan.app.callback.ResponseCallback;
import com.garsavan.app.ui.adapter.ConferenceAdapter;
import com.garsavan.app.ui.helper.ConferenceManager;
import com.garsavan.app.ui.widget.ClearEditText;
import com.garsavan.app.utils.ComparatorFactory;
import com.garsavan.app.utils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 搜索会议
 */
public class SearchConferenceActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private ClearEditText searchEditText;
    StickyListHeadersListView resultListView;
    TextView tipsText;
    List<ConferencesEntity> conferences;
    ConferenceAdapter adapter;

    /**
     * Created while the activity is constructed on the main thread, so its messages run where
     * views may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // sort by start time off the main thread, then refresh the list
                    final List<ConferencesEntity> sorted = conferences;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(sorted, ComparatorFactory.create(-1, "startTime"));
                            // 1002 is posted before the saves, so the list is shown without
                            // waiting for every ConferenceManager.save call to finish.
                            handler.obtainMessage(1002, sorted).sendToTarget();
                            for (ConferencesEntity conf : sorted) {
                                ConferenceManager.save(getApplicationContext(), conf);
                            }
                        }
                    }).start();
                    break;
                case 1002:
                    // A list replaced by a newer search or a cleared box is not shown.
                    if (msg.obj != conferences) {
                        break;
                    }
                    // A search answering with zero conferences hides the list and shows tipsText;
                    // one answering with three hides the tips and hands the sorted list to the
                    // adapter.
                    if (conferences.size() > 0) {
                        tipsText.setVisibility(View.GONE);
                        resultListView.setVisibility(View.VISIBLE);
                        adapter.setData(conferences);
                    } else {
                        resultListView.setVisibility(View.GONE);
                        tipsText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_conference);
        initViews();
        initAdapter();
        initListeners();
    }

    private void initViews() {
        searchEditText = (ClearEditText) findViewById(R.id.cet_search_conference);
        backImage = (ImageView) findViewById(R.id.ic_arrow_back);
        resultListView = (StickyListHeadersListView) findViewById(R.id.pinnedListView);
        tipsText = (TextView) findViewById(R.id.tv_tips);
    }

    private void initAdapter() {
        // Starts as an empty list, not null, so the size check in 1002 works before any search has
        // answered.
        conferences = new ArrayList<>();
        adapter = new ConferenceAdapter(this, conferences);
        resultListView.setAdapter(adapter);
    }

    private void initListeners() {
        backImage.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box needs no request: the list goes visible but empty and the tips
                // hide, and the fresh list makes earlier results fail the identity check in 1002.
                if (TextUtils.isEmpty(s)) {
                    conferences = new ArrayList<>();
                    adapter.setData(conferences);
                    tipsText.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                } else {
                    // Fires on every edit, so typing "abc" one letter at a time sends three
                    // requests; stale answers are dropped in handleResult.
                    searchConferences(String.valueOf(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), ConferenceInfoActivity.class);
                intent.putExtra("conf_id", conferences.get(position).conferenceId);
                startActivity(intent);
            }
        });
    }

    private void searchConferences(final String key) {
        ConferenceRequest request = new ConferenceRequest();
        // An empty key makes no request and changes nothing on screen.
        if (!TextUtils.isEmpty(key)) {
            request.search(key, null, null, new ResponseCallback() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger2.error("searchConferenceActivity");
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((Result) response);
                }

                public void handleResult(Result result) {
                    // key is captured per request, so comparing it with the box text at response
                    // time drops answers to older edits: if the user typed "ab" then "abc", the
                    // "ab" reply is ignored once the box reads "abc". Replies whose state is not
                    // OK are dropped the same way.
                    if (result.state == Result.OK && key.equals(searchEditText.getText().toString())) {
                        Gson gson = new Gson();
                        SearchConferenceBean conferenceBean = gson.fromJson(result.data.toString(), SearchConferenceBean.class);
                        // The parsed list replaces conferences before 1001 is sent, so the handler
                        // sorts this list and 1002 accepts it only if no later search or clear
                        // replaced it.
                        conferences = conferenceBean.conferences;
                        handler.obtainMessage(1001).sendToTarget();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_arrow_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued 1001 and 1002 messages so none runs against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }
}
