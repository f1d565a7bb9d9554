/*
 * A tab of the forward-message screen that lists groups with checkboxes and keeps their selection
 * in step with the hosting ForwardMessageActivity. The adapter is built in initView from the
 * activity's selection map, and each tick is written back through setSelectedCubeMap. Each later
 * return to the tab pushes the activity's current map into the adapter, so choices made in other
 * tabs show here. Groups are fetched once, on first visibility, and delivered on the main thread.
 */
package com.garsavan.app.ui.chat.forward.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralverel.tools.c.a_2;
import com.ralverel.tools.d.i;
import com.garsavan.app.R;
import com.garsavan.app.a.f;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;
import com.garsavan.app.ui.chat.forward.adapter.SelectGroupAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 群聊界面
 */
public class GroupFragment extends BaseFragment {

    private RecyclerView mGroupRv;

    private CustomLoadingDialog mLoadingDialog;

    /**
     * 群聊列表适配器
     */
    private SelectGroupAdapter mAdapter;

    private ForwardMessageActivity mActivity;

    /**
     * 创建实例
     */
    public static GroupFragment newInstance() {
        // No arguments are put into the bundle.
        GroupFragment instance = new GroupFragment();
        //传递参数
        Bundle bundle = new Bundle();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // mAdapter must already exist here, so this relies on initView having run first.
        mAdapter.setOnItemSelectedListener(new SelectGroupAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Map<String, String> mapCube) {
                //保存当前selected的类型
                mActivity.setSelectedCubeMap(mapCube);
            }

        });
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initView(View view) {
        initProgressDialog();

        mGroupRv = (RecyclerView) view.findViewById(R.id.group_list_rv);
        mGroupRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));


        a_2 divider = new a_2(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mGroupRv.addItemDecoration(divider);

        // Reads mActivity, so onAttach must have run before initView.
        mAdapter = new SelectGroupAdapter(mGroupRv, R.layout.item_add_group_contacts, mActivity.getSelectedCubeMap());
        mGroupRv.setAdapter(mAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A cast: hosting this fragment in any other activity throws ClassCastException.
        mActivity = (ForwardMessageActivity) context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        loadData();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        i.a("GroupFragment ===> onUserVisible");
        if (mAdapter != null) {
            // Shared state flows both ways. The adapter writes to the activity map on each tick,
            // and here the activity map is pushed back into the adapter.
            i.a("RecentFragment ===> selectedCube：" + mActivity.getSelectedCubeMap());
            //保存当前selected的类型
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    private void loadData() {
        f.a().a(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Group>>() {
                    @Override
                    public void call(List<Group> groupList) {
                        // A null or empty result leaves the adapter's current rows unchanged.
                        if (groupList != null && groupList.size() > 0) {
                            if (mAdapter != null) {
                                mAdapter.refresh(groupList);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the list stays as it was and no retry follows.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }
}
