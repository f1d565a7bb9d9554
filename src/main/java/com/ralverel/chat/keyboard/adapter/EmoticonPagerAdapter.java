/*
 * Pages a ViewPager through a fixed list of EmoticonGridPage views. The same page objects are
 * added on instantiate and removed on destroy instead of being created new each time.
 */
package com.ralverel.chat.keyboard.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralverel.chat.keyboard.widget.EmoticonGridPage;

import java.util.List;

public class EmoticonPagerAdapter extends PagerAdapter {

    private List<EmoticonGridPage> emoticonPages;

    public EmoticonPagerAdapter(List<EmoticonGridPage> emoticonPages) {
        this.emoticonPages = emoticonPages;
    }

    @Override
    public int getCount() {
        return emoticonPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check is enough because instantiateItem returns the page view itself as its
        // key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        EmoticonGridPage emoticonGridPage = emoticonPages.get(position);
        // The pages are built once and reused, so a page must have been removed in destroyItem
        // before it is added again, or Android rejects a child that already has a parent.
        viewGroup.addView(emoticonGridPage);
        return emoticonGridPage;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object o) {
        // The page is removed by position from the list rather than by the passed object; both
        // refer to the same view.
        viewGroup.removeView(emoticonPages.get(position));
    }
}
