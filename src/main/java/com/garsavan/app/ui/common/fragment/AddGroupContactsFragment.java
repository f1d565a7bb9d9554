/*
 * Lists the user's groups inside AddMemberActivity and turns checking a group into selecting its
 * members. Group rows come from the presenter's queryGroupList on each visibility and arrive in
 * updateView. Which groups are checked lives only in the adapter's own map. The selected users
 * live in a map keyed by user id, taken from the activity's selection model on attach and on
 * onRefreshView. Checking a group loads its members asynchronously through GroupManager and adds
 * all but the signed-in user to that map, while unchecking removes the ids listed in the group's
 * members; both paths then hand the map back with setSelectedUserMap.
 */
package com.garsavan.app.ui.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoaderUtil;
import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.SelectedMemberModel;
import com.garsavan.app.data.model.remotemodel.GroupEntity;
import com.garsavan.app.data.model.remotemodel.UserEntity;
import com.garsavan.app.data.model.viewmodel.GroupListViewModel;
import com.garsavan.app.event.RxSchedulers;
import com.garsavan.app.manager.GroupManager;
import com.garsavan.app.ui.common.AddMemberActivity;
import com.garsavan.app.ui.contacts.group.GroupListContract;
import com.garsavan.app.ui.contacts.group.GroupListModel;
import com.garsavan.app.ui.contacts.group.GroupListPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class AddGroupContactsFragment extends BaseFragment<GroupListPresenter, GroupListModel> implements GroupListContract.View, AddMemberActivity.OnRefreshViewListener {
    private RecyclerView mGroupListRv;

    private AddMemberActivity mActivity;
    private AddGroupListAdapter mAdapter;
    private List<GroupListViewModel> mGroupArrayList = new ArrayList<>();
    /**
     * Selected users by user id, replaced by the activity's map in onAttach and onRefreshView. The
     * member-loading callback writes into whatever map this field holds when the load finishes.
     */
    private Map<Long, UserEntity> mSelectedUserMap = new HashMap<>();
    /**
     * The signed-in user, read once when the fragment object is constructed. It keeps that user's
     * id out of the removals made when a group is unchecked.
     */
    private UserEntity mUser = AppSettings.getUserInfo();

    public static AddGroupContactsFragment newInstance() {
        AddGroupContactsFragment fragment = new AddGroupContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Registration uses mActivity, so onAttach must have run before this.
        mActivity.addOnRefreshViewListener(this);
    }

    @Override
    protected void initView(View view) {
        mGroupListRv = (RecyclerView) view.findViewById(R.id.group_list_rv);

        //初始化群组List
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mGroupListRv.setLayoutManager(linearLayoutManager);
        //添加分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), 1, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupListRv.addItemDecoration(dividerItemDecoration);
        mAdapter = new AddGroupListAdapter(mGroupListRv, mGroupArrayList, R.layout.item_add_group_contacts);
        mGroupListRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (AddMemberActivity) context;
        mSelectedUserMap = mActivity.getSelectedMemberModel().getSelectedUserMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.removeOnRefreshViewListener(this);
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        mPresenter.queryGroupList();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        mPresenter.queryGroupList();
    }

    @Override
    public void updateView(List<GroupListViewModel> groupViewModelList) {
        // The adapter rows are replaced with the new group list, and then every row is rebound.
        mAdapter.refresh(groupViewModelList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showErrorInfo(String error) {
        // Unlike the contacts page, this shows the presenter's own error text.
        ToastUtil.showToast(getContext(), error);
    }

    @Override
    public void onRefreshView(SelectedMemberModel selectedMemberModel) {
        mSelectedUserMap = selectedMemberModel.getSelectedUserMap();
        if (mAdapter != null) {
            // refreshItem clears every group check. After the activity pushes a selection model,
            // all groups therefore show unchecked, while the user map is whatever the activity
            // supplied.
            mAdapter.refreshItem();
        }
    }

    /**
     * 比较userId集合内容是否一致
     * @param A selectedMap
     * @param B groupMemberIdList
     * @return 是否一致
     */
    private boolean compareUserIdList(List<Long> A, List<Long> B) {
        // Removes the signed-in user's id from both lists in place, so the caller's lists change.
        // It then reports whether the longer list contains every id of the shorter one; for
        // example, [1,2,3] against [2,3] gives true.
        A.remove(AppSettings.getUserInfo().id);
        B.remove(AppSettings.getUserInfo().id);

        if (A.size() > B.size()){
            return A.containsAll(B);
        }else{
            return B.containsAll(A);
        }
    }

    /**
     * 根据selectMap获取userId集合
     * @param selectedMap selectedMap
     * @return List<Long> userIdList
     */
    private List<Long> getUserIdList(Map<Long, UserEntity> selectedMap) {
        // Copies the map's keys into a new list, so changing the result does not touch the map.
        List<Long> userIdList = new ArrayList<>();
        for (Long userId : selectedMap.keySet()) {
            userIdList.add(userId);
        }

        return userIdList;
    }

    public class AddGroupListAdapter extends HeaderFooterAdapter<GroupListViewModel> {
        /**
         * Checked groups by group id. This map is local to the adapter and not shared with the
         * activity, so it is empty again after refreshItem or when a new adapter is built.
         */
        private Map<Long, GroupEntity> selectedGroupMap = new HashMap<>();

        public AddGroupListAdapter(RecyclerView recyclerView, Collection<GroupListViewModel> datas, int itemLayoutId) {
            super(recyclerView, datas, itemLayoutId);
        }

        @Override
        protected void convert(CommonViewHolder holder, final GroupListViewModel data, int position, boolean isItem) {
            RelativeLayout rootLayout = (RelativeLayout) holder.findView(R.id.root_layout);
            final CheckBox checkBox = (CheckBox) holder.findView(R.id.checkbox);
            ImageView headImage = (ImageView) holder.findView(R.id.group_head_iv);
            TextView groupNameTv = (TextView) holder.findView(R.id.group_name_tv);

            if (data != null) {
                // Captured as final so the click listener can still use it after this bind
                // returns.
                final long groupId = data.groupEntity.id;
                ImageLoaderUtil.loadImage(data.groupEntity.face, mContext, headImage, R.drawable.default_head);
                groupNameTv.setText(data.groupEntity.name);
                // Recycled rows get their check state from selectedGroupMap on every bind.
                checkBox.setChecked(selectedGroupMap.containsKey(groupId));

                rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                            selectedGroupMap.remove(groupId);
                        } else {
                            checkBox.setChecked(true);
                            selectedGroupMap.put(groupId, data.groupEntity);
                        }

                        // The map is updated before this call, so the containsKey test inside it
                        // tells whether this click checked or unchecked the group.
                        handleSelectedGroupMember(selectedGroupMap, data.groupEntity);
                    }
                });
            }
        }

        private void handleSelectedGroupMember(Map<Long, GroupEntity> selectedGroupMap, GroupEntity groupEntity) {
            List<Long> extractIdList = new ArrayList<>();

            // This branch is taken when the clicked group has just been checked.
            if (selectedGroupMap == null || selectedGroupMap.containsKey(groupEntity.id)) {
                for (long groupId : selectedGroupMap.keySet()) {
                    GroupEntity entity = selectedGroupMap.get(groupId);
                    List<Long> extractMembers = GroupManager.getInstance().extractMemberIds(entity.members);
                    extractMembers.removeAll(extractIdList);
                    extractIdList.addAll(extractMembers);
                }

                // The members arrive later through GroupManager, using the schedulers RxSchedulers
                // supplies, so the group id is copied for both callbacks.
                final long clickedGroupId = groupEntity.id;
                GroupManager.getInstance().getGroupMembers(groupEntity.id)
                        .compose(RxSchedulers.<List<UserEntity>>applySchedulers())
                        .subscribe(new Action1<List<UserEntity>>() {
                            @Override
                            public void call(List<UserEntity> groupMemberIdList) {
                                // The group may have been unchecked while its members were loading.
                                if (!AddGroupListAdapter.this.selectedGroupMap.containsKey(clickedGroupId)) {
                                    return;
                                }
                                // Null entries and the signed-in user are skipped. A user in two
                                // checked groups overwrites the same key and so appears only once.
                                for (UserEntity user : groupMemberIdList) {
                                    if (user != null) {
                                        long userId = user.id;
                                        if (userId != AppSettings.getUserInfo().id) {
                                            mSelectedUserMap.put(userId, user);
                                        }
                                    }
                                }

                                // The map is handed back only after the whole member list has been
                                // merged.
                                mActivity.setSelectedUserMap(mSelectedUserMap);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Members could not be loaded, so the group is shown as unchecked.
                                AddGroupListAdapter.this.selectedGroupMap.remove(clickedGroupId);
                                // Rebinding makes the row read selectedGroupMap again, which turns
                                // its checkbox off.
                                notifyDataSetChanged();
                            }
                        });
            } else {
                // Uncheck path: the ids come from groupEntity.members instead of a new fetch. For
                // example, members 5, 7 and the signed-in user remove 5 and 7 from the map.
                List<Long> extractMembers = GroupManager.getInstance().extractMemberIds(groupEntity.members);
                for (Long id : extractMembers) {
                    if (id != mUser.id) {
                        mSelectedUserMap.remove(id);
                    }
                }

                mActivity.setSelectedUserMap(mSelectedUserMap);
            }
        }

        public void refreshItem() {
            // Clears only the group checks; the selected users are left as they are.
            selectedGroupMap.clear();
            notifyDataSetChanged();
        }
    }
}
