/*
 * Shows the recent-chat rows in a vertical list with dividers and an empty-state text, filled from
 * queryRecentList, whose result arrives in updateView. Every change path reloads the whole list
 * rather than editing single rows: first load, refresh events and the pin/delete menu. updateView
 * then sorts the rows, passes them to the adapter and recomputes the badge.
 */
package com.garsavan.app.ui.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.ralverel.tools.widget.PopupListWindow;
import com.ralverel.tools.widget.empty.EmptyView;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.model.ChatType;
import com.garsavan.app.data.model.viewmodel.MessageRecentViewModel;
import com.garsavan.app.data.repository.MessageRecentRepository;
import com.garsavan.app.ui.MainActivity;
import com.garsavan.app.ui.chat.ChatActivity;
import com.garsavan.app.ui.chat.forward.fragment.recent.RecentContract;
import com.garsavan.app.ui.chat.forward.fragment.recent.RecentModel;
import com.garsavan.app.ui.chat.forward.fragment.recent.RecentPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.functions.Action1;

/**
 * The message tab of MainActivity: the recent chats, pinned ones first, then newest first. It
 * loads them through the same presenter and model as the forward screen's recent list, reloads on
 * "event_refresh_recent_message" and puts the sum of unread messages on the tab badge.
 */
public class MessageRecentFragment extends BaseFragment<RecentPresenter, RecentModel> implements RecentContract.View {

    private RecyclerView mRecentRv;
    private MessageRecentAdapter mAdapter;

    /**
     * Attaches an empty arguments bundle; nothing is read from it here.
     */
    public static MessageRecentFragment newInstance() {
        MessageRecentFragment fragment = new MessageRecentFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_recent;
    }

    @Override
    protected void initView(View view) {
        mRecentRv = (RecyclerView) view.findViewById(R.id.message_recent_rv);
        mRecentRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecentRv.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal)));

        mAdapter = new MessageRecentAdapter(mRecentRv, R.layout.item_message_recent);
        mRecentRv.setAdapter(mAdapter);

        EmptyView.Builder.with(getContext())
                .setEmptyText("暂无消息")
                .attachTo(mRecentRv);
    }

    @Override
    protected void initListener() {
        mAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MessageRecentViewModel item = mAdapter.getItem(position);
                // Group type is tested first, then conference, and any other row opens as a single
                // chat identified by the row's cube id.
                int chatType = item.isGroupMessageType() ? ChatType.GROUP_CHAT.type
                        : item.isConferenceMessageType() ? ChatType.CONFERENCE.type : ChatType.SINGLE_CHAT.type;
                ChatActivity.start(getActivity(), item.cube, chatType);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                showItemMenu(view, mAdapter.getItem(position));
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // First load only; later loads come from the refresh event and the item menu.
        mPresenter.queryRecentList();
    }

    @Override
    protected void OnEventMainThread() {
        // Posted with true, a message serial number or null; each means the rows changed.
        mRxManager.on("event_refresh_recent_message", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mPresenter.queryRecentList();
            }
        });
        // Posted by a double tap on MainActivity's title.
        mRxManager.on("event_goto_top", new Action1<Object>() {
            @Override
            public void call(Object o) {
                mRecentRv.scrollToPosition(0);
            }
        });
    }

    /**
     * Entry 0 toggles pinning, with its label chosen by the current state, and entry 1 deletes the
     * chat's recent record; the repository is changed directly and the list reloaded so the sort
     * reflects the change.
     */
    private void showItemMenu(View view, final MessageRecentViewModel item) {
        List<String> items = new ArrayList<>();
        items.add(item.isTop ? "取消置顶" : "置顶聊天");
        items.add("删除该聊天");
        new PopupListWindow().open(getActivity(), view, items, new PopupListWindow.OnPopupListClickListener() {
            @Override
            public void onPopupListClick(View contextView, int contextPosition, int position) {
                if (position == 0) {
                    MessageRecentRepository.getInstance().updateIsTop(item.cube, !item.isTop);
                } else {
                    MessageRecentRepository.getInstance().deleteByCube(item.cube);
                }
                mPresenter.queryRecentList();
            }
        });
    }

    @Override
    public void showErrorInfo(String info) {
        ToastUtil.showToast(getContext(), info);
    }

    @Override
    public void updateView(List<MessageRecentViewModel> messageRecentViewModelList) {
        // The store returns rows by time ascending, so they are sorted here: pinned first, then
        // newest first.
        Collections.sort(messageRecentViewModelList, new Comparator<MessageRecentViewModel>() {
            @Override
            public int compare(MessageRecentViewModel o1, MessageRecentViewModel o2) {
                // Pin state decides first, so a pinned row from last week still comes before an
                // unpinned row from a minute ago.
                if (o1.isTop != o2.isTop) {
                    return o1.isTop ? -1 : 1;
                }
                // Times are compared rather than subtracted, so large long values cannot overflow
                // an int result; equal times keep their existing order because Collections.sort is
                // stable.
                return o1.time == o2.time ? 0 : (o1.time > o2.time ? -1 : 1);
            }
        });
        // The list is sorted in place before the adapter receives it.
        mAdapter.refresh(messageRecentViewModelList);

        // The badge total is the plain sum, so a row the adapter caps at 99 still adds its full
        // unread count here.
        int unreadCount = 0;
        for (MessageRecentViewModel item : messageRecentViewModelList) {
            unreadCount += item.unreadCount;
        }
        // When the fragment is hosted by another activity or detached so that getActivity() is
        // null, instanceof is false and no badge is set.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateMessageBadge(unreadCount);
        }
    }
}
