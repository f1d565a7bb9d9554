package com.garsavan.app.ui.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; the list order is the page order.
 */
public class ContactsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public ContactsPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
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
