/*
 * ViewPager for the emoji picker that reports page selections to one indicator listener.
 * getEmoticonPageViewList builds seven fresh EmoticonGridPage instances for pages 1 to 7 on each
 * call, and getPageCount derives its result from that list. The page-change listener that drives
 * notifyIndicator is added only in setAdapter, so selections are reported only after an adapter is
 * set.
 */
package com.ralverel.chat.keyboard.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPageView extends ViewPager {

    private Context context;
    private int currentPage;
    private OnIndicatorListener indicatorListener;

    public interface OnIndicatorListener {
        void onIndicatorChanged(int position, int pageCount);
    }

    public EmoticonPageView(Context context) {
        this(context, null);
    }

    public EmoticonPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void notifyIndicator(int position) {
        if (indicatorListener != null) {
            // The page count is recomputed by building the page list, which always has 7 entries.
            indicatorListener.onIndicatorChanged(position, this.getPageCount());
        }
    }

    private void init(Context context) {
        this.context = context;
    }

    public List<EmoticonGridPage> getEmoticonPageViewList() {
        List<EmoticonGridPage> emoticonPageViewList = new ArrayList<>();
        for (int i = 1; i <= 7; i++)
            emoticonPageViewList.add(new EmoticonGridPage(context, i));
        return emoticonPageViewList;
    }

    public int getPageCount(){
        return getEmoticonPageViewList().size();
    }


    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int pagePosition) {
                // The indicator is told before currentPage is updated.
                notifyIndicator(pagePosition);
                currentPage = pagePosition;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置当前页数
     *
     * @param moveTo 选中的索引
     */
    public void setCurrentPage(int moveTo) {
        // Selecting a different page fires onPageSelected, which updates the indicator.
        this.setCurrentItem(moveTo);
    }

    /**
     * 设置监听
     *
     * @param onIndicatorListener 监听接口
     */
    public void setOnIndicatorListener(OnIndicatorListener onIndicatorListener) {
        this.indicatorListener = onIndicatorListener;
    }
}
