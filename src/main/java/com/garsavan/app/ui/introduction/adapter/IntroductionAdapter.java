/*
 * Pages the introduction fragments by reusing the contacts pager adapter unchanged, so the list
 * order is the page order.
 */
package com.garsavan.app.ui.introduction.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garsavan.app.ui.common.adapter.ContactsPagerAdapter;

import java.util.List;

/**
 * 引导页适配器：与通讯录的分页适配器相同，一页一个 Fragment
 */
public class IntroductionAdapter extends ContactsPagerAdapter {

    public IntroductionAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
