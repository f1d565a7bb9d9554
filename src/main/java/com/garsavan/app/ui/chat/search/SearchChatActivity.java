/*
 * Screen that searches the messages of one chat by keyword and lists the matches. start() packs
 * the chat id and type into a bundle, and initView unpacks it and builds the list. initListener
 * wires the text box and the buttons. A search goes through the presenter, whose results come back
 * through updateViewList, showErrorInfo and hideSearchView. The bar under the box echoes the typed
 * text and is shown only while the box is non-empty.
 */
package com.garsavan.app.ui.chat.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.viewmodel.message.MessageViewModel;
import com.garsavan.app.ui.chat.search.adapter.SearchChatAdapter;

import java.util.List;

public class SearchChatActivity extends BaseActivity<SearchChatPresenter, SearchChatModel> implements SearchChatContract.View {
    // 初始化参数
    private String mChatId;
    private int mChatType;

    private EditText mSearchKeyEt;//关键字
    private TextView mCancelTv;//取消
    /**
     * Bar that offers to search the typed text; it is hidden while the box is empty and again
     * after a search completes.
     */
    private LinearLayout mSearchLayout;
    private TextView mSearchTv;//搜索
    private RecyclerView mMessageRv;
    private TextView mNoDataTv;

    private SearchChatAdapter mAdapter;

    /**
     * Expects the bundle that start() stores under "data"; a missing chat_type falls back to the
     * single-chat type.
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("data");
        mChatId = bundle.getString("chat_id");
        mChatType = bundle.getInt("chat_type", ChatType.SINGLE_CHAT.type);
        Logger.log("聊天id：" + mChatId + "，聊天类型chatType：" + mChatType);
    }

    private void isShowSearchView(boolean show){
        if(show){
            mSearchLayout.setVisibility(View.VISIBLE);
        }else {
            mSearchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both callers trim the text and skip empty input before calling, so the presenter never
     * receives a blank keyword.
     */
    private void search(String text){
        Logger.log("搜索关键字：" + text);
        mPresenter.searchMessage(mChatId, mChatType, text);
    }

    /**
     * Entry point for other screens; the keys written here must match the ones read in
     * getArguments.
     */
    public static void start(Context context, String chatId, int chatType) {
        Intent intent = new Intent(context, SearchChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chat_id", chatId);
        bundle.putInt("chat_type", chatType);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_chat;
    }

    @Override
    public void hideSearchView() {
        isShowSearchView(false);
    }

    /**
     * Relies on initView having already looked up the views, since every listener here
     * dereferences them.
     */
    @Override
    protected void initListener() {
        super.initListener();
        mCancelTv.setOnClickListener(this);
        mSearchTv.setOnClickListener(this);
        // Focus drives the soft keyboard: gaining focus opens it and losing focus hides it.
        mSearchKeyEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    KeyboardUtil.showKeyboard(SearchChatActivity.this, mSearchKeyEt);
                } else {
                    KeyboardUtil.clearFocusAndHide(SearchChatActivity.this, mSearchKeyEt);
                }
            }
        });

        mSearchKeyEt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing abc sets the bar to the search label followed by “abc”. The raw
                // text is used, so input made only of spaces still shows the bar even though
                // searching it does nothing once trimmed.
                mSearchTv.setText(getString(R.string.search) + "“" + s + "”");
                boolean isShow = !TextUtils.isEmpty(s);
                isShowSearchView(isShow);
            }
        });

        mSearchKeyEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.clearFocusAndHide(SearchChatActivity.this, mSearchKeyEt);
                    String searchKey = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchKey)) {
                        search(searchKey);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected void initView() {
        getArguments();

        mSearchKeyEt = (EditText) findViewById(R.id.search_key_et);
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mSearchTv = (TextView) findViewById(R.id.search_tv);
        mMessageRv = (RecyclerView) findViewById(R.id.message_rv);
        mNoDataTv = (TextView) findViewById(R.id.no_data_tv);

        //初始化列表
        mMessageRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Draws the horizontal divider drawable between rows of the vertical list.
        DividerItemDecoration divider = new DividerItemDecoration(this, 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mMessageRv.addItemDecoration(divider);

        mAdapter = new SearchChatAdapter(mMessageRv, R.layout.item_search_chat_list);
        mMessageRv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // Cancel hides the keyboard before closing the screen.
            case R.id.cancel_tv:
                KeyboardUtil.clearFocusAndHide(this, mSearchKeyEt);
                finish();
                break;
            // Same path as the keyboard search action: hide the keyboard, trim, and search only if
            // something remains.
            case R.id.search_tv:
                KeyboardUtil.clearFocusAndHide(this, mSearchKeyEt);
                String text = mSearchKeyEt.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    search(text);
                }
                break;
        }
    }

    @Override
    public void showErrorInfo(String error) {
        ToastUtil.showToast(this, error);
    }

    @Override
    public void updateViewList(List<MessageViewModel> list) {
        Logger.log("消息总数：" + list);
        // Null or empty results swap the list for the no-data text. The adapter is refreshed only
        // when there is something to show, so its old rows stay behind the hidden list.
        if(list == null || list.isEmpty()) {
            mMessageRv.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
        } else {
            mNoDataTv.setVisibility(View.GONE);
            mMessageRv.setVisibility(View.VISIBLE);
            mAdapter.refresh(list);
        }
    }
}
