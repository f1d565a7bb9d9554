/*
 * Fragment for the work circle page that only supplies its layout; newInstance() creates it and
 * initView() sets nothing up.
 */
package com.garsavan.app.ui.workcircle;

import android.view.View;

import com.garsavan.app.R;
import com.garsavan.app.base.BaseFragment;

/**
 * 工作圈
 */
public class WorkCircleFragment extends BaseFragment {

    public static WorkCircleFragment newInstance() {
        return new WorkCircleFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_workcircle;
    }

    @Override
    protected void initView(View v) {

    }
}
