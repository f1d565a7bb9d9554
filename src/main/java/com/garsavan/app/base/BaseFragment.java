/*
 * Mirrors BaseActivity's setup for fragments. On the first onCreateView it inflates the layout and
 * builds the presenter, handing it the view, model and RxManager when the fragment implements
 * BaseView. It then runs initView, initListener, initData and the event hook. The root view is
 * kept across view destruction and reused, and the presenter is released in onDestroy.
 */
package com.garsavan.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralverel.tools.util.GenericUtil;
import com.garsavan.app.event.RxManager;

public abstract class BaseFragment<P extends BasePresenter, E extends BaseModel> extends BaseLazyFragment
        implements View.OnClickListener {

    protected RxManager mRxManager = new RxManager();

    protected View mFragmentRootView;

    protected Context mContext;

    protected P mPresenter;

    protected abstract void initView(View mFragmentRootView);

    protected void initListener() {

    }

    protected void initData() {

    }

    protected void OnEventMainThread() {

    }

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so setVM below receives a non-null context.
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds anything; later calls return the cached root, so presenter
        // setup and the init methods run once per fragment instance.
        if (mFragmentRootView == null) {
            mFragmentRootView = inflater.inflate(getLayoutId(), container, false);

            mPresenter = (P) GenericUtil.getGenericClass(this, 0);
            if (this instanceof BaseView) {
                mPresenter.setVM(mContext, this, GenericUtil.getGenericClass(this, 1), mRxManager);
            }

            initView(mFragmentRootView);
            initListener();
            initData();
            OnEventMainThread();
        }

        return mFragmentRootView;
    }

    @Override
    protected void onFirstUserVisible() {
    }

    @Override
    protected void onUserVisible() {
    }

    @Override
    protected void onUserInvisible() {
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mFragmentRootView != null) {
            ViewGroup parent = (ViewGroup) mFragmentRootView.getParent();
            if (parent != null) {
                // Detaching the cached root lets the next onCreateView return it to a new
                // container; Android refuses to add a view that still has a parent.
                parent.removeView(mFragmentRootView);//从父布局中移除，以便复用
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mRxManager is cleared only through the presenter's onDestroy, which holds it only when
        // setVM ran.
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }
}
