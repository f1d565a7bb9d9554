/*
 * Turns the pager's visibility hint and the resume/pause lifecycle into three hooks:
 * onFirstUserVisible at most once, then onUserVisible and onUserInvisible on later changes. All
 * four overrides share the three flags.
 */
package com.garsavan.app.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：第一次对用户可见时调用onFirstUserVisible，之后每次可见调用onUserVisible，
 * 不可见时调用onUserInvisible。A fragment outside a ViewPager counts as visible once its
 * activity is created.
 */
public abstract class BaseLazyFragment extends Fragment {

    private boolean isPrepared;
    private boolean isFirstVisible = true;
    private boolean isFirstResume = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isPrepared = true;
        if (getUserVisibleHint() && isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before onActivityCreated is only stored by the superclass.
        // onActivityCreated reads it back later, so no hook runs early.
        if (!isPrepared) {
            return;
        }
        if (!isVisibleToUser) {
            onUserInvisible();
        } else if (isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        } else {
            onUserVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes after onActivityCreated, which has already fired the
        // first-visible hook. Only later resumes count, such as coming back from another activity.
        if (isFirstResume) {
            isFirstResume = false;
        } else if (getUserVisibleHint()) {
            onUserVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onUserInvisible();
        }
    }

    protected void onFirstUserVisible() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }
}
