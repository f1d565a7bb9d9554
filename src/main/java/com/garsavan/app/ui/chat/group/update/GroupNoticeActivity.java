/*
 * Shows a group's latest notice and lets the founder edit and republish it. The notice either
 * comes from the bundle built by start(), or, when none was passed, from a server request that
 * takes the last entry of the returned list. updateView stores that notice, fills the text box,
 * asks showFounder to fill the founder row, and then opens or locks editing. Pressing the title's
 * more button calls updateNotice, which sends the text with the stored group and notice ids,
 * obtains the Group for mGroupId and closes the screen. mNoticeId links the two halves, so a
 * publish targets an existing notice only after updateView has run.
 */
package com.garsavan.app.ui.chat.group.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralverel.tools.a.b_2;
import com.ralverel.tools.d.i;
import com.garsavan.app.R;
import com.garsavan.app.a.d_2;
import com.garsavan.app.a.f;
import com.garsavan.app.a.j;
import com.garsavan.app.api.ApiManager;
import com.garsavan.app.api.ApiSubscriber;
import com.garsavan.app.api.ApiUtil;
import com.garsavan.app.b.c_2;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.k;
import com.garsavan.app.data.ResponseState;
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.data.entity.GroupNotice;
import com.garsavan.app.data.entity.GroupNoticeData;
import com.garsavan.app.data.entity.ResultData;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.db.b.a_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Description：编辑群公告最新一条
 */
public class GroupNoticeActivity extends BaseActivity {

    private long mGroupId;
    /**
     * Id of the group's founder: it picks whose profile fills the member row, and it is passed
     * into the check that decides whether editing is allowed.
     */
    private long mFounderId;
    /**
     * Notice being shown. It starts as the one passed to start(), which may be null, and
     * updateView replaces it.
     */
    private GroupNotice mGroupNotice;
    /**
     * Sent as the notice id on publish. It keeps the long default 0 when the group has no notice
     * yet, so a first publish sends "0".
     */
    private long mNoticeId;

    private ImageButton mTitleBackBtn;
    private TextView mTitleNameTv;
    private TextView mTitleMoreBtn;

    private RelativeLayout mMemberLayout;
    private ImageView mMemberHeadIv;
    private TextView mMemberNameIv;
    private TextView mTimeIv;
    private EditText mGroupNoticeEt;

    /**
     * Reads the bundle that start() stores under "group_data", so these keys must match the ones
     * in start(). getBundleExtra returns null when the activity is launched any other way.
     */
    private void getArguments() {
        Bundle bundle = getIntent().getBundleExtra("group_data");
        mGroupId = bundle.getLong("group_id");
        mFounderId = bundle.getLong("founder_id");
        mGroupNotice = (GroupNotice) bundle.getSerializable("group_notice");
    }

    /**
     * Called only when no notice came with the launch. The response is used only when its state
     * equals ResponseState.OK and its data is not null; otherwise the screen is left as laid out.
     */
    private void getGroupNotice() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(mGroupId));
        ApiManager.getInstance().getApiService().getGroupNotices(params)
                .compose(c_2.<ResultData<GroupNoticeData>>a())
                .subscribe(new Action1<ResultData<GroupNoticeData>>() {
                    @Override
                    public void call(ResultData<GroupNoticeData> resultData) {
                        if (resultData.state == ResponseState.OK.state) {
                            GroupNoticeData groupNoticeData = resultData.data;

                            i.a("群组公告信息：" + groupNoticeData);

                            if (groupNoticeData != null) {
                                List<GroupNotice> notices = groupNoticeData.notices;
                                if (notices != null && notices.size() > 0) {
                                    // The last entry is taken as the current notice; for example,
                                    // with three notices the one at index 2 is shown.
                                    GroupNotice notice = notices.get(notices.size() - 1);
                                    updateView(notice);
                                } else {
                                    // With no notices, the founder row stays hidden and the empty
                                    // box is opened for typing with the publish button shown, so a
                                    // first notice can be written.
                                    mMemberLayout.setVisibility(View.GONE);
                                    mGroupNoticeEt.setFocusableInTouchMode(true);
                                    mTitleMoreBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request is only logged, and the views keep their initial state.
                        throwable.printStackTrace();
                        i.b("获取群组公告失败");
                    }
                });
    }

    /**
     * The more button is enabled here, but whether it is visible is decided later by updateView or
     * by the empty-notice branch.
     */
    private void initTitleView() {
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);
        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("群公告");
        mTitleMoreBtn = (TextView) findViewById(R.id.title_more_btn);
        mTitleMoreBtn.setEnabled(true);
    }

    /**
     * Launch helper that packs the group id, the founder id and an optional notice into one bundle
     * under "group_data", which getArguments unpacks.
     */
    public static void start(Context context, long groupId, long founderId, GroupNotice groupNotice) {
        Intent intent = new Intent(context, GroupNoticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", groupId);
        bundle.putLong("founder_id", founderId);
        bundle.putSerializable("group_notice", groupNotice);
        intent.putExtra("group_data", bundle);
        context.startActivity(intent);
    }

    /**
     * The server result is reduced to its notice list, and only a non-null list leads on to
     * loading the Group for mGroupId. A null list becomes an empty stream that emits no Group, so
     * _onNext is never reached and the screen stays open.
     */
    private void updateNotice() {
        ApiUtil.updateGroupNotices(String.valueOf(mGroupId), String.valueOf(mNoticeId), mGroupNoticeEt.getText().toString())
                .map(new Func1<GroupNoticeData, List<GroupNotice>>() {
                    @Override
                    public List<GroupNotice> call(GroupNoticeData groupNoticeData) {
                        return groupNoticeData != null ? groupNoticeData.notices : null;
                    }
                })
                .flatMap(new Func1<List<GroupNotice>, Observable<Group>>() {
                    @Override
                    public Observable<Group> call(List<GroupNotice> groupNotices) {
                        return groupNotices != null ? f.a().a(mContext, mGroupId) : Observable.<Group>empty();
                    }
                })
                .compose(c_2.<Group>a())
                .subscribe(new ApiSubscriber<Group>() {
                    @Override
                    protected void _onError(String message) {
                        i.b("修改群组公告出错：" + message);
                    }

                    @Override
                    protected void _onNext(Group group) {
                        // A null Group skips both saves, but the screen still closes.
                        if (group != null) {
                            //保存到缓存中
                            d_2.a().c(group.cube, String.valueOf(group.id));
                            //保存数据库中
                            a_2.a().b(mContext, String.valueOf(group.id), null);
                        }

                        finish();
                    }
                });
    }

    /**
     * Makes notice the current one and records its id for updateNotice, then fills the founder row
     * and the text box. Editing opens only when f.a().a returns true for mFounderId and k.a().id.
     */
    private void updateView(GroupNotice notice) {
        mGroupNotice = notice;
        mNoticeId = mGroupNotice.noticeId;

        showFounder(mFounderId, mGroupNotice);
        mGroupNoticeEt.setText(mGroupNotice.content);

        //只有群创建者才可以编辑群公告
        if (f.a().a(mFounderId, k.a().id)) {
            mTitleMoreBtn.setEnabled(true);
            mTitleMoreBtn.setVisibility(View.VISIBLE);
            mGroupNoticeEt.setFocusableInTouchMode(true);
            // Places the cursor after the last character of the loaded text; for a 12-character
            // notice that is position 12.
            mGroupNoticeEt.setSelection(notice.content.length());
        } else {
            // Non-founders see the text read-only and get no publish button.
            mTitleMoreBtn.setVisibility(View.GONE);
            mGroupNoticeEt.setFocusableInTouchMode(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice;
    }

    @Override
    protected void initData() {
        super.initData();

        if (mGroupNotice != null) {
            updateView(mGroupNotice);
        } else {
            getGroupNotice();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mTitleBackBtn.setOnClickListener(this);
        mTitleMoreBtn.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView() {
        getArguments();
        initTitleView();
        mMemberLayout = (RelativeLayout) findViewById(R.id.member_layout);
        mMemberHeadIv = (ImageView) findViewById(R.id.member_head_iv);
        mMemberNameIv = (TextView) findViewById(R.id.member_name_tv);
        mTimeIv = (TextView) findViewById(R.id.time_tv);
        mGroupNoticeEt = (EditText) findViewById(R.id.group_notice_et);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_back_btn://返回
                finish();
                break;
            case R.id.title_more_btn://发布
                updateNotice();
                break;
        }
    }

    /**
     * Requests the User for founderId. When one arrives, it fills the avatar, the name and the
     * text derived from the notice's timestamp, then shows the row. The time comes from the
     * notice, not from the user, which is why groupNotice is passed in as final for the callback.
     * A null user leaves the row as it was.
     */
    public void showFounder(long founderId, final GroupNotice groupNotice) {
        j.a().a(GroupNoticeActivity.this, founderId)
                .compose(c_2.<User>a())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (user != null) {
                            b_2.a(user.face, GroupNoticeActivity.this, mMemberHeadIv, R.drawable.default_head);
                            mMemberNameIv.setText(user.name);
                            mTimeIv.setText(com.ralverel.tools.d.d_2.a(groupNotice.timestamp));
                            mMemberLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        i.b("获取群创建者信息失败");
                    }
                });
    }
}
