/*
 * Lists the members of a running conference, ordered by role, and lets the user change each
 * member's speaker, mute, video, kick and presenter state through CubeEngine's conference service.
 * start packs the member list and the engine Conference into an Intent bundle, which getArguments
 * reads back in initView. initView builds the RecyclerView and adapter and subscribes to refresh
 * events, and initData sorts the list and hands it to the adapter. Each refresh event swaps in a
 * new Conference and runs initData again, so the order and the row states follow the newest
 * Conference. onDestroy drops that bus registration.
 */
package com.garsavan.app.ui.conference.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.recycler.DividerItemDecoration;
import com.ralverel.tools.util.Logger;
import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.widget.dialog.BottomPopupDialog;
import com.garsavan.app.R;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.base.BaseConferenceActivity;
import com.garsavan.app.session.AppSettings;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.conference.Conference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class ConferenceControlActivity extends BaseConferenceActivity {

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private RecyclerView mConferenceMemberRv;
    /**
     * Replaced by the sorted list on every initData, and the sort also removes entries from the
     * list it is given.
     */
    private List<UserEntity> mMemberList = new ArrayList<>();
    /**
     * Supplies each member's Status through getMemberStatus and is replaced on every refresh
     * event.
     */
    private Conference mEngineConference;
    private ConferenceControlAdapter mAdapter;

    private void getArguments() {
        // Expects the bundle that start writes under "data", with the same two keys. If the
        // activity is started any other way, getBundleExtra yields null and reading from it fails.
        Bundle bundle = getIntent().getBundleExtra("data");
        mMemberList = (List<UserEntity>) bundle.getSerializable("member_list");
        mEngineConference = (Conference) bundle.getSerializable("engine_conference");
    }

    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText(getString(R.string.title_conference_control));
    }


    public static void start(Context context, List<UserEntity> memberList, Conference engineConference) {
        Intent intent = new Intent(context, ConferenceControlActivity.class);
        Bundle bundle = new Bundle();
        // The cast requires the caller's List implementation to be Serializable; an ArrayList is.
        bundle.putSerializable("member_list", (Serializable) memberList);
        bundle.putSerializable("engine_conference", engineConference);
        intent.putExtra("data", bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conference_control;
    }

    /**
     * Builds a new list in four tiers: joined presenters, then joined speakers, then other joined
     * members, then everyone else, with each tier keeping input order. A member who is both
     * presenter and speaker lands in the first tier. Matched members are removed from memberList,
     * so the caller's list loses every joined member. Example: A (not joined), B (joined speaker),
     * C (joined presenter), D (joined) gives [C, B, D, A] and leaves memberList as [A]. A null or
     * empty list returns an empty list, and engineConference must not be null.
     */
    public List<UserEntity> getSortMemberList(List<UserEntity> memberList, Conference engineConference) {
        List<UserEntity> sortMemberList = new ArrayList<>();
        //找出主持人
        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                UserEntity entity = memberList.get(i);
                Conference.Status status = engineConference.getMemberStatus(entity.cube);
                if (status != null && status.joined && status.isPresenter) {
                    sortMemberList.add(entity);
                    // Decrementing i after the removal keeps the loop on the element that shifted
                    // into slot i, which would otherwise be skipped.
                    memberList.remove(i);
                    i--;
                }
            }
        }

        //找出发言人
        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                UserEntity entity = memberList.get(i);
                Conference.Status status = engineConference.getMemberStatus(entity.cube);
                if (status != null && status.joined && status.isSpeaker) {
                    sortMemberList.add(entity);
                    memberList.remove(i);
                    i--;
                }
            }
        }

        //找出已加入会议的用户
        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                UserEntity entity = memberList.get(i);
                Conference.Status status = engineConference.getMemberStatus(entity.cube);
                if (status != null && status.joined) {
                    sortMemberList.add(entity);
                    memberList.remove(i);
                    i--;
                }
            }
        }

        //将剩余的成员追加到排序列表尾部
        if (memberList != null && memberList.size() > 0) {
            sortMemberList.addAll(memberList);
        }
        return sortMemberList;
    }

    @Override
    protected void initData() {
        super.initData();
        // The adapter is created in initView, so this step depends on initView having run; without
        // both a member list and a Conference the adapter is not refreshed.
        if (mMemberList != null && mEngineConference != null) {
            mMemberList = getSortMemberList(mMemberList, mEngineConference);
            mAdapter.refresh(mMemberList, mEngineConference);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();

        mConferenceMemberRv = (RecyclerView) findViewById(R.id.conference_member_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mConferenceMemberRv.setLayoutManager(manager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mConferenceMemberRv.addItemDecoration(dividerItemDecoration);
        // Until initData refreshes it, the adapter holds the list in the order it was received.
        mAdapter = new ConferenceControlAdapter(this, mMemberList, mEngineConference);
        mConferenceMemberRv.setAdapter(mAdapter);
        onEventRefreshView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_back_btn:
                finish();
                break;
        }
    }

    /**
     * Left empty, so conference failures are not handled on this screen.
     */
    @Override
    public void onConferenceFailed(CubeError error) {

    }


    /**
     * Keeps its own references to the list and the Conference, so refresh must be called whenever
     * the activity replaces either one.
     */
    private class ConferenceControlAdapter extends RecyclerView.Adapter<ConferenceControlAdapter.ViewHolder> {
        private List<UserEntity> mDataList;
        private Context mContext;
        private Conference mEngineConference;

        public ConferenceControlAdapter(Context context, List<UserEntity> memberList, Conference engineConference) {
            mContext = context;
            mDataList = memberList;
            mEngineConference = engineConference;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_conference_control, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final UserEntity member = mDataList.get(position);
            if (member != null) {
                final Conference.Status memberStatus = mEngineConference.getMemberStatus(member.cube);
                // The current user's own row hides the more button, and the dialog also refuses to
                // kick oneself.
                if (member.id == AppSettings.getUserInfo().id) {
                    holder.moreIv.setVisibility(View.INVISIBLE);
                } else {
                    holder.moreIv.setVisibility(View.VISIBLE);
                }

                // Members with no Status or who have not joined get a disabled, unselected row.
                // Joined members are enabled, and the speaker icon is selected only for the
                // current speaker.
                if (memberStatus != null && memberStatus.joined) {//已加入会议
                    holder.rootLayout.setEnabled(true);
                    holder.speakerIv.setEnabled(true);
                    holder.moreIv.setEnabled(true);
                    if (memberStatus.isSpeaker) {
                        holder.speakerIv.setSelected(true);
                    } else {
                        holder.speakerIv.setSelected(false);
                    }
                } else {
                    holder.speakerIv.setSelected(false);
                    holder.rootLayout.setEnabled(false);
                    holder.speakerIv.setEnabled(false);
                    holder.moreIv.setEnabled(false);
                }

                holder.nameTv.setText(member.name);
                ImageLoader.display(member.face, mContext, holder.headIv, R.drawable.default_head);

                holder.speakerIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens for someone who is already speaking; otherwise the icon
                        // becomes selected only when changeSpeaker reports success.
                        if (!memberStatus.isSpeaker) {
                            boolean isOpen = CubeEngine.getInstance().getConferenceService().changeSpeaker(mEngineConference.getGroupId(), memberStatus.cubeId);
                            if (isOpen) {
                                holder.speakerIv.setSelected(true);
                            }
                        }
                    }
                });

                holder.moreIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Conference's group id serves as the conference id for every control
                        // call in the dialog.
                        showControlBottomDialog(member, mEngineConference.getGroupId());
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mDataList == null ? 0 : mDataList.size();
        }

        public void refresh(List<UserEntity> sortMemberList, Conference engineConference) {
            mDataList = sortMemberList;
            mEngineConference = engineConference;
            notifyDataSetChanged();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView headIv;
            private final TextView nameTv;
            private final ImageView speakerIv;
            private final ImageView moreIv;
            private final RelativeLayout rootLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                headIv = (ImageView) itemView.findViewById(R.id.head_icon_iv);
                nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                speakerIv = (ImageView) itemView.findViewById(R.id.speaker_iv);
                moreIv = (ImageView) itemView.findViewById(R.id.more_iv);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            }
        }

        private void showControlBottomDialog(final UserEntity member, final String conferenceCubeId) {
            // The labels reflect the member's status when the dialog opens, and the click handler
            // acts on that same Status object.
            final Conference.Status memberStatus = mEngineConference.getMemberStatus(member.cube);

            // The menu order is fixed and matches the switch positions: 0 mute, 1 video, 2 kick, 3
            // presenter. Adding or reordering labels must change both.
            List<String> menuList = new ArrayList<>();
            menuList.add(memberStatus.canSpeak ? "禁言" : "取消禁言");
            menuList.add(memberStatus.canWatch ? "禁视" : "取消禁视");
            menuList.add(member.id != AppSettings.getUserInfo().id ? "踢出会议" : "不能踢出自己");
            menuList.add(memberStatus.isPresenter ? "取消主持人" : "设为主持人");
            BottomPopupDialog mPopupDialog = new BottomPopupDialog(mContext, menuList);
            mPopupDialog.show();
            mPopupDialog.setOnItemClickListener(new BottomPopupDialog.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            CubeEngine.getInstance().getConferenceService().setMemberMute(conferenceCubeId, memberStatus.cubeId, memberStatus.canSpeak);
                            break;
                        case 1:
                            CubeEngine.getInstance().getConferenceService().setMemberWatch(conferenceCubeId, memberStatus.cubeId, !memberStatus.canWatch);
                            break;
                        case 2:
                            // The kick is skipped for oneself or for a member who has already been
                            // kicked, so in those cases the item does nothing.
                            if (member.id != AppSettings.getUserInfo().id && !memberStatus.kicked) {
                                CubeEngine.getInstance().getConferenceService().kickMember(conferenceCubeId, memberStatus.cubeId);
                            }
                            break;
                        case 3:
                            if (!memberStatus.isPresenter) {
                                CubeEngine.getInstance().getConferenceService().addPresenter(conferenceCubeId, memberStatus.cubeId);
                            } else {
                                CubeEngine.getInstance().getConferenceService().removePresenter(conferenceCubeId, memberStatus.cubeId);
                            }
                            break;
                    }
                }
            });
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onEventRefreshView under the same event name.
        RxBus.getInstance().unregisterAll("event_refresh_conference_control");
    }

    /**
     * Called once from initView. Each call registers a new subscription. The payload must be a
     * Conference, which replaces the current one and re-sorts the existing member list through
     * initData.
     */
    public void onEventRefreshView() {
        Observable<Object> conferenceUpdateObservable = RxBus.getInstance().register("event_refresh_conference_control");
        RxBus.getInstance().subscribeOnMain(conferenceUpdateObservable, new Action1<Object>() {
            @Override
            public void call(Object object) {
                mEngineConference = (Conference) object;
                initData();
                Logger.log("已刷新会控列表");
            }
        });
    }
}
