/*
 * A tab of the forward-message screen listing recent conversations with checkboxes. It shares its
 * selection with ForwardMessageActivity the same way as the other tabs: ticks go out through
 * setSelectedCubeMap, and the activity's map comes back into the adapter on each return to the
 * tab. Unlike the group tab, a failed fetch sets mLoadFailed and shows a short message, and the
 * next visibility fetches again.
 */
package com.garsavan.app.ui.chat.forward.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.ralverel.tools.c.a_2;
import com.ralverel.tools.d.i;
import com.garsavan.app.R;
import com.garsavan.app.a.h;
import com.garsavan.app.base.BaseFragment;
import com.garsavan.app.data.entity.MessageRecent;
import com.garsavan.app.ui.chat.forward.ForwardMessageActivity;
import com.garsavan.app.ui.chat.forward.adapter.SelectRecentAdapter;
import com.garsavan.app.widget.CustomLoadingDialog;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RecentFragment extends BaseFragment {

    private RecyclerView mRecentContactsRv;

    private CustomLoadingDialog mLoadingDialog;

    private ForwardMessageActivity mActivity;

    private SelectRecentAdapter mAdapter;

    /**
     * False while a fetch is pending or has succeeded, and set to true only in the error callback.
     * onUserVisible reads it to decide on a retry.
     */
    private boolean mLoadFailed;

    /**
     * 创建实例
     */
    public static RecentFragment newInstance() {
        RecentFragment instance = new RecentFragment();
        //传递参数
        Bundle bundle = new Bundle();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_contacts;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // mAdapter is built in initView, so that must have run before this.
        mAdapter.setOnItemSelectedListener(new SelectRecentAdapter.OnItemSelectedListener() {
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
        mRecentContactsRv = (RecyclerView) view.findViewById(R.id.recent_contacts_rv);
        mRecentContactsRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        a_2 divider = new a_2(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRecentContactsRv.addItemDecoration(divider);

        // Reads mActivity, which onAttach sets. The adapter starts from the activity's current
        // selection map.
        mAdapter = new SelectRecentAdapter(mRecentContactsRv, R.layout.item_select_recent_contacts, mActivity.getSelectedCubeMap());
        mRecentContactsRv.setAdapter(mAdapter);
    }

    /**
     * 获取绑定的 Activity
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host activity makes this cast throw ClassCastException.
        mActivity = (ForwardMessageActivity) context;
    }

    @Override
    protected void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Recent conversations are fetched on first visibility, and again on a later tab switch
        // only if the previous fetch failed.
        loadData();
    }

    /**
     * 该方法回调时机为每次选择该Fragment时
     */
    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        i.a("RecentFragment ===> onUserVisible");
        // While a fetch is still pending the flag is false, so returning to the tab does not start
        // a second request.
        if (mLoadFailed) {
            loadData();
        }
        if (mAdapter != null) {
            i.a("RecentFragment ===> selectedCube：" + mActivity.getSelectedCubeMap());
            //保存当前selected的类型
            mAdapter.updateSelectedCubeMap(mActivity.getSelectedCubeMap());
        }
    }

    private void loadData() {
        // Cleared before the request, so the flag reflects only the latest attempt.
        mLoadFailed = false;
        h.a().a(getActivity())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MessageRecent>>() {
                    @Override
                    public void call(List<MessageRecent> recentList) {
                        // An empty or null result keeps the rows already shown and is not treated
                        // as a failure.
                        if (recentList != null && recentList.size() > 0) {
                            if (mAdapter != null) {
                                mAdapter.refresh(recentList);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are printed and a message is shown; the fetch is retried the
                        // next time this tab becomes visible.
                        throwable.printStackTrace();
                        mLoadFailed = true;
                        // The error can arrive after the fragment is detached, when getActivity
                        // returns null. The message is then skipped, but the flag is still set.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void initProgressDialog() {
        mLoadingDialog = new CustomLoadingDialog(getActivity());
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setLoadingText("正在加载");
    }
}
