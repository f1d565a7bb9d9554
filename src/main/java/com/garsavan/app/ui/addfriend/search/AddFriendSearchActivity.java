/*
 * Lets the user type a search key and shows the matching users split into two headed groups. Each
 * text change stores the key and reschedules a delayed message on MyHandler, so the presenter's
 * search runs only after 500 ms without further typing. The presenter's result comes back through
 * fillAdapter, which regroups it into the users list that the adapter also holds, and a tap on a
 * user row opens that user's detail screen by its position in that list. initData and initListener
 * both use views and the adapter that initView creates.
 */
package com.garsavan.app.ui.addfriend.search;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.handler.WeakHandler;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.viewmodel.AddSearchViewModel;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class AddFriendSearchActivity extends BaseActivity<AddSearchPresenter, AddSearchModel> implements AddSearchAdapter.OnItemClickListener, AddSearchContract.View {
    /**
     * Message code for the delayed search; handleMessage ignores every other code.
     */
    private static final int H_SEARCH = 0x01;

    private EditText searchKeyTv;
    private TextView cancelTv;
    private RecyclerView searchRv;
    /**
     * MyHandler is a static nested class, so it keeps no hidden reference to this activity;
     * WeakHandler supplies the activity to handleMessage.
     */
    private Handler mHandler = new MyHandler(this);

    private AddSearchAdapter mAdapter;
    private TextView mNoDataTv;

    /**
     * Latest search text, set from the intent and on every text change, and read when the delayed
     * search fires.
     */
    private String inputKey = null;

    /**
     * The flattened list on screen, including marker rows; the adapter is built with this same
     * list object and refreshed with it, so click positions index straight into it.
     */
    private List<AddSearchViewModel> users = new ArrayList<>();
    private List<AddSearchViewModel> meUsers = new ArrayList<>();
    private List<AddSearchViewModel> noMeUsers = new ArrayList<>();

    /**
     * me用户的分组区域
     */
    private void initUsersList(List<AddSearchViewModel> viewModelList) {
        // The three lists are cleared first so each result fully replaces the last. Example: input
        // [A friend, B not friend, C friend] gives users = [marker sex 3, A, C, marker sex 4, B].
        // A group with no members gets no marker, and the adapter draws a sex 3 or 4 marker as a
        // banner row.
        meUsers.clear();
        noMeUsers.clear();
        users.clear();
        for (AddSearchViewModel viewModel : viewModelList) {
            if (viewModel.isFriend) {//me好友
                meUsers.add(viewModel);
            } else {
                noMeUsers.add(viewModel);
            }

        }
        if (meUsers != null && meUsers.size() != 0) {
            AddSearchViewModel addSearchViewModel = new AddSearchViewModel();
            addSearchViewModel.sex = 3;
            users.add(addSearchViewModel);
            users.addAll(meUsers);
        }
        if (noMeUsers != null && noMeUsers.size() != 0) {
            AddSearchViewModel addSearchViewModel = new AddSearchViewModel();
            addSearchViewModel.sex = 4;
            users.add(addSearchViewModel);
            users.addAll(noMeUsers);
        }

    }

    @Override
    public void fillAdapter(List<AddSearchViewModel> users) {
        // When the result is null or empty the list is hidden and the no-data text shown;
        // initUsersList is not called in that case, so users keeps its current contents.
        if (users == null || users.size() == 0) {
            searchRv.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
        } else {
            searchRv.setVisibility(View.VISIBLE);
            mNoDataTv.setVisibility(View.GONE);
            initUsersList(users);
        }
        // The adapter gets the grouped list this.users, not the raw users parameter.
        mAdapter.refresh(this.users);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(this, msg);
    }

    public static class MyHandler extends WeakHandler<AddFriendSearchActivity> {

        public MyHandler(AddFriendSearchActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(AddFriendSearchActivity activity, Message msg) {
            switch (msg.what) {
                case H_SEARCH:
                    // An empty key sends no request, so clearing the box does not trigger a
                    // search.
                    if (!TextUtils.isEmpty(activity.inputKey)) {
                        activity.mPresenter.search(activity.inputKey);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend_search;
    }

    @Override
    protected void initData() {
        // The starting key comes from the "inputKey" intent extra, and the cursor is placed after
        // it.
        inputKey = this.getIntent().getStringExtra("inputKey");
        searchKeyTv.setText(inputKey);
        searchKeyTv.setSelection(inputKey.length());
    }

    @Override
    protected void initListener() {
        cancelTv.setOnClickListener(this);
        mAdapter.setOnItemClickedListener(this);
        // Gaining focus shows the keyboard and losing it hides the keyboard and clears focus.
        searchKeyTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtil.showKeyboard(AddFriendSearchActivity.this, searchKeyTv);
                } else {
                    KeyboardUtil.clearFocusAndHide(AddFriendSearchActivity.this, searchKeyTv);
                }
            }
        });
        searchKeyTv.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any pending search is removed before a new one is queued. Typing "a", "b", "c"
                // quickly therefore sends only one search, for "abc", 500 ms after the last key.
                inputKey = s.toString();
                // debounce: search only after typing pauses
                if (mHandler.hasMessages(H_SEARCH)) {
                    mHandler.removeMessages(H_SEARCH);
                }
                mHandler.sendEmptyMessageDelayed(H_SEARCH, 500);
            }
        });
    }

    @Override
    protected void initView() {
        cancelTv = (TextView) findViewById(R.id.cancel_tv);
        searchKeyTv = (EditText) findViewById(R.id.search_key_et);
        searchRv = (RecyclerView) findViewById(R.id.search_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        searchRv.setLayoutManager(linearLayoutManager);
        mAdapter = new AddSearchAdapter(users, mContext);
        searchRv.setAdapter(mAdapter);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions count the banner rows, and only normal rows get click handlers, so the index
        // always lands on a user entry in users.
        FriendDetailActivity.start(this, users.get(position).id, null);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden when the screen is left.
        KeyboardUtil.clearFocusAndHide(this, searchKeyTv);
    }

}
