package com.garsavan.app.ui.introduction.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页适配器
 */
public class IntroductionAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public IntroductionAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public Fragment getItem(int i) {
        return mFragmentList == null ? null : mFragmentList.get(i);
    }
}
