/*
 * Searches local friends, groups and phone contacts as the user types, and shows the grouped
 * results in one adapter with a footer that opens online search for the same key. Each text change
 * stores the key in inputKey and restarts a 500 ms delayed H_SEARCH message, so only the last key
 * typed within that gap reaches the presenter. The presenter sends the result back through
 * fillAdapter. A null result shows the no-data label. Clicks on adapter rows call back into the
 * public onClick and seeMore methods, and the two static ones can also be called from other
 * screens without this activity.
 */
package com.garsavan.app.ui.contacts.searchlocal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralverel.tools.SimpleTextWatcher;
import com.ralverel.tools.handler.WeakHandler;
import com.ralverel.tools.util.KeyboardUtil;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.PhoneContacts;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.SearchLocalViewModel;
import com.garsavan.app.data.repository.UserRepository;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.ui.addfriend.search.AddFriendSearchActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.contacts.adapter.SearchLocalAdapter;
import com.garsavan.app.ui.user.freinddetail.FriendDetailActivity;
import com.garsavan.app.ui.user.freinddetail.MobileFriendNoMeActivity;

import java.util.Timer;
import java.util.TimerTask;

import rx.functions.Action1;

/**
 * 搜索本地
 */
public class SearchLocalFriendActivity extends BaseActivity<SearchLocalFriendPresenter, SearchLocalFriendModel> implements SearchLocalFriendContact.View {

    /**
     * Message code for the delayed search; only one is kept pending at a time.
     */
    private static final int H_SEARCH = 0x01;
    private TextView mCancelTv;
    private EditText mSearchEdt;
    private RecyclerView mRv;
    private TextView mNodataTv;
    private SearchLocalAdapter mAdapter;

    private TextView mSearchNetTv;//搜索网络
    private View mSearchInNetLayout;
    /**
     * The weak handler takes its target through a reference, so a queued search does not keep the
     * activity reachable.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Latest typed text, shared by the text watcher, the delayed search and the online search
     * footer.
     */
    private String inputKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_local_friend;
    }

    @Override
    protected void initView() {
        mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        mSearchEdt = (EditText) findViewById(R.id.search_key_et);
        mRv = (RecyclerView) findViewById(R.id.schedule_rv);
        mNodataTv = (TextView) findViewById(R.id.no_data_tv);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(layoutManager);
        // The adapter starts with no data, and the activity is passed in so that row taps can
        // reach the click methods below.
        mAdapter = new SearchLocalAdapter(null, mContext, this);
        mRv.setAdapter(mAdapter);

        mSearchInNetLayout = LayoutInflater.from(mContext).inflate(R.layout.search_net_layout, mRv, false);
        mSearchNetTv = (TextView) mSearchInNetLayout.findViewById(R.id.search_net_tv);
        // The footer sits after all results and shows the typed key for an online search.
        mAdapter.addFooter(mSearchInNetLayout);

        // The list stays hidden until there is text to search.
        mRv.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        mCancelTv.setOnClickListener(this);
        mSearchInNetLayout.setOnClickListener(this);

        mSearchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // A one-shot timer opens the keyboard 300 ms after focus is gained, and then
                    // cancels itself to end its thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            KeyboardUtil.showKeyboard(mContext, mSearchEdt);
                            timer.cancel();
                        }
                    }, 300);
                } else {
                    KeyboardUtil.clearFocusAndHide(SearchLocalFriendActivity.this, mSearchEdt);
                }
            }
        });
        mSearchEdt.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                inputKey = s.toString();
                Logger.log("inputKey-->" + inputKey);

                // An empty field hides everything and clears the adapter at once, without waiting
                // for the delayed search.
                if (!s.toString().equals("")) {
                    mRv.setVisibility(View.VISIBLE);

                    // Debounce: typing "a" at time 0 schedules a search for 500; typing "b" at 200
                    // removes it and schedules one for 700, so the only search runs once, for
                    // "ab".
                    if (mHandler.hasMessages(H_SEARCH)) {
                        mHandler.removeMessages(H_SEARCH);
                    }
                    mHandler.sendEmptyMessageDelayed(H_SEARCH, 500);

                    // Puts the key in quotes on the footer.
                    mSearchNetTv.setText("\"" + inputKey + "\"");
                } else {
                    mRv.setVisibility(View.GONE);
                    mNodataTv.setVisibility(View.GONE);

                    //清空数据
                    mAdapter.refresh(null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                finish();
                break;
            // A footer tap passes the current key on to the online search screen.
            case R.id.search_net_layout:
                //进入在线搜索界面
                Intent intent = new Intent(this, AddFriendSearchActivity.class);
                intent.putExtra("inputKey", inputKey);
                startActivity(intent);
                break;
        }
    }

    /**
     * 联系人点击
     */
    public void onClickFriend(UserEntity userEntity) {
        // Opens the friend's profile using the entity's id and cube.
        FriendDetailActivity.start(mContext, userEntity.id, userEntity.cube);
    }

    /**
     * 群聊点击
     */
    public void onClickGroup(GroupEntity groupEntity) {
        // Opens a group chat keyed by the group's cube.
        ChatActivity.start(this, groupEntity.cube, ChatType.GROUP_CHAT.type());
    }

    /**
     * Looks up a registered user by the contact's number. A result opens that user's profile, and
     * any error opens the page for a number with no account. Static, as the mobile contacts' search
     * shows its phone contacts through the same adapter.
     */
    public static void onClickPhoneContact(final Context context, final PhoneContacts phoneContacts) {
        UserRepository.getInstance().queryByUserMobile(phoneContacts.phoneNum)
                .compose(RxSchedulers.<UserEntity>applySchedulers())
                .subscribe(new Action1<UserEntity>() {
                    @Override
                    public void call(UserEntity userEntity) {
                        FriendDetailActivity.start(context, userEntity.id, userEntity.cube);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MobileFriendNoMeActivity.start(phoneContacts.contactsName, phoneContacts.phoneNum, context);
                    }
                });
    }

    /**
     * 查看更多联系人点击
     */
    public void seeMoreFriend(SearchLocalViewModel searchLocalViewModel) {
        // Opens the full list for one result section; the type constant tells the screen which
        // section to show.
        SearchLocalSeeMoreActivity.start(this, searchLocalViewModel, SearchLocalSeeMoreActivity.userType);
    }

    /**
     * 查看更多群点击
     */
    public void seeMoreGroup(SearchLocalViewModel searchLocalViewModel) {
        SearchLocalSeeMoreActivity.start(this, searchLocalViewModel, SearchLocalSeeMoreActivity.groupType);
    }

    /**
     * 查看更多手机联系人点击
     */
    public static void seeMorePhoneContact(Context context, SearchLocalViewModel searchLocalViewModel) {
        // Static so that it can be called with any Context, like onClickPhoneContact.
        SearchLocalSeeMoreActivity.start(context, searchLocalViewModel, SearchLocalSeeMoreActivity.phoneType);
    }

    /**
     * A null view model means nothing was found; any non-null model hides the label, even if its
     * sections are empty.
     */
    private void showOrHideNoData(SearchLocalViewModel viewModel) {
        if (viewModel == null) {
            mNodataTv.setVisibility(View.VISIBLE);
        } else {
            mNodataTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void fillAdapter(SearchLocalViewModel viewModel) {
        showOrHideNoData(viewModel);

        // The adapter is refreshed with null too, which clears the previous results.
        mAdapter.refresh(viewModel);
    }

    @Override
    public void showMsg(String msg) {
        ToastUtil.showToast(mContext, msg);
    }

    /**
     * Runs the debounced search on the target activity.
     */
    public static class MyHandler extends WeakHandler<SearchLocalFriendActivity> {

        public MyHandler(SearchLocalFriendActivity target) {
            super(target);
        }

        @Override
        protected void handleMessage(SearchLocalFriendActivity target, Message msg) {
            switch (msg.what) {
                case H_SEARCH:
                    // The field may have been cleared after the message was queued, and clearing
                    // does not remove it, so an empty key is skipped here.
                    if (!TextUtils.isEmpty(target.inputKey)) {
                        target.mPresenter.searchLocalByKey(target.inputKey, target.mContext);
                    }
                    break;
            }
        }
    }

    /**
     * 点击输入框外部时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, hides the keyboard if the touch lands outside the focused edit text, then
        // dispatches as usual. Other actions go straight to the window and fall back to
        // onTouchEvent only if the window does not consume them.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (KeyboardUtil.isTouchOutsideEditText(view, ev)) {
                KeyboardUtil.hideKeyboard(view);
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            boolean superRet = getWindow().superDispatchTouchEvent(ev);
            if (superRet) {
                return true;
            }
            ret = onTouchEvent(ev);
        }
        return ret;
    }
}
