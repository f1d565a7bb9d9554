/*
 * Builds its own view tree in the constructor: a top bar with previous and next arrows around a
 * title, a row of weekday labels, and a ViewPager whose pages are months, page 0 being the month
 * of mMinDate. Months are handled as one integer, year times twelve plus the zero-based month, so
 * page position, title and page listener are all plain arithmetic on mCurrentMonth and mMinDate's
 * index. Each live MonthView is kept in mMonthViews so that selection and decorator changes can
 * rebind it through refreshDays. MonthView.bind asks every decorator about each of its 42 days and
 * colours the numbers, and DayView paints the selection circle.
 */
package com.ralverel.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar, swiped month by month between a minimum and a maximum date (set through
 * {@code state().edit()...commit()}). Weeks start on Sunday. Tapping a day selects it; days of
 * the neighbouring months are shown greyed and, unless allowed, cannot be tapped. Decorators add
 * spans (e.g. a dot) to the days they choose.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * Column headers, Sunday first, matching the order in which MonthView lays out each week.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Holds the arrows and the title, so setTopbarVisible can hide them together.
     */
    private final LinearLayout mTopbar;
    private final TextView mTitleTv;
    private final ViewPager mPager;
    /**
     * The theme's colorAccent when the theme defines it, else a fixed fallback; used for today's
     * number and for the selection circle.
     */
    private final int mAccentColor;
    /**
     * Month pages the pager has created and not yet destroyed, keyed by page position; only these
     * are rebound by refreshDays, and other pages bind themselves when created.
     */
    private final SparseArray<MonthView> mMonthViews = new SparseArray<>();
    /**
     * Consulted in the order added; each one that matches a day adds its spans to that day.
     */
    private final List<DayViewDecorator> mDecorators = new ArrayList<>();

    /**
     * Default ends of the range; the pager has one page per month between them, both ends
     * included.
     */
    private CalendarDay mMinDate = CalendarDay.from(1900, 1, 1);
    private CalendarDay mMaxDate = CalendarDay.from(2100, 12, 31);
    /**
     * Null when nothing is selected.
     */
    private CalendarDay mSelectedDate;
    /**
     * Month index of the page shown, starting at today's month; resetPager clamps it into the
     * range.
     */
    private int mCurrentMonth = CalendarDay.from(new Date()).monthIndex();
    /**
     * When false, greyed days of the neighbouring months ignore taps.
     */
    private boolean mAllowClickDaysOutsideCurrentMonth = true;
    private OnDateSelectedListener mDateListener;
    private OnMonthChangedListener mMonthListener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedValue value = new TypedValue();
        mAccentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true) ? value.data : Color.parseColor("#3399ff");

        mTopbar = new LinearLayout(context);
        TextView previous = cell(context, "‹");
        mTitleTv = cell(context, null);
        TextView next = cell(context, "›");
        mTopbar.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTopbar.addView(mTitleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        mTopbar.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mTopbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The arrow listeners read mPager, which is assigned further down but is set by the time
        // any click arrives; ViewPager clamps the target, so the arrows do nothing past the first
        // or last month.
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });

        LinearLayout weekRow = new LinearLayout(context);
        for (String weekDay : WEEK_DAYS) {
            TextView tv = cell(context, weekDay);
            tv.setTextColor(Color.GRAY);
            weekRow.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPager = new ViewPager(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Six weeks of square-ish cells: a seventh of the width per row.
                int height = MeasureSpec.getSize(widthMeasureSpec) / 7 * 6;
                // Integer division comes first: a width of 703 gives 100 per row and a height of
                // 600, while the width spec is passed on unchanged.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        };
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page position back to month index: with mMinDate's index 1200 and position 14
                // the month is 1214, which the title and listener read as year 101, month 3.
                mCurrentMonth = mMinDate.monthIndex() + position;
                updateTitle();
                if (mMonthListener != null) {
                    mMonthListener.onMonthChanged(MaterialCalendarView.this, CalendarDay.from(mCurrentMonth / 12, mCurrentMonth % 12 + 1, 1));
                }
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Must run after mPager exists; it creates the adapter and moves to mCurrentMonth.
        resetPager();
    }

    private static TextView cell(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        // Eight density-independent pixels of vertical padding, converted to pixels.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    public void setTopbarVisible(boolean visible) {
        mTopbar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Selects the day of date (the page shown stays as it is); null clears the selection.
     */
    public void setSelectedDate(Date date) {
        // Unlike a tap, no range check is made, the listener is not told and the pager does not
        // move.
        mSelectedDate = date == null ? null : CalendarDay.from(date);
        refreshDays();
    }

    public CalendarDay getSelectedDate() {
        return mSelectedDate;
    }

    public void setAllowClickDaysOutsideCurrentMonth(boolean allow) {
        mAllowClickDaysOutsideCurrentMonth = allow;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mMonthListener = listener;
    }

    public void addDecorator(DayViewDecorator decorator) {
        mDecorators.add(decorator);
        // Rebinds the live pages at once, so the new decorator shows without waiting for a page to
        // be recreated.
        refreshDays();
    }

    public void removeDecorators() {
        mDecorators.clear();
        refreshDays();
    }

    public State state() {
        // A fresh State on each call; changes go through StateBuilder and apply only on commit.
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        /**
         * The builder starts from the current range, so setting only one end keeps the other.
         */
        private CalendarDay minDate = mMinDate;
        private CalendarDay maxDate = mMaxDate;

        public StateBuilder setMinimumDate(CalendarDay date) {
            minDate = date;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay date) {
            maxDate = date;
            return this;
        }

        /**
         * Applies the range; the month shown stays, moved into the range if it lies outside.
         */
        public void commit() {
            mMinDate = minDate;
            mMaxDate = maxDate;
            // The whole adapter is rebuilt, since the page count and the position-to-month mapping
            // both depend on the range.
            resetPager();
        }
    }

    private void resetPager() {
        // Clamp: with range indexes 1200 to 1211 and a current 1220, the month shown becomes 1211.
        mCurrentMonth = Math.max(mMinDate.monthIndex(), Math.min(mMaxDate.monthIndex(), mCurrentMonth));
        // Old pages map positions to months of the old range, so they are dropped before the new
        // adapter creates its own.
        mMonthViews.clear();
        mPager.setAdapter(new MonthAdapter());
        // Jumps without animation; the position is the offset from mMinDate's month.
        mPager.setCurrentItem(mCurrentMonth - mMinDate.monthIndex(), false);
        updateTitle();
    }

    private void updateTitle() {
        // Year first, then the month padded to two digits, from the same index arithmetic: index
        // 1214 shows 101 and 03.
        mTitleTv.setText(String.format(Locale.getDefault(), "%d年%02d月", mCurrentMonth / 12, mCurrentMonth % 12 + 1));
    }

    private void refreshDays() {
        for (int i = 0; i < mMonthViews.size(); i++) {
            mMonthViews.valueAt(i).bind();
        }
    }

    private void onDayClicked(CalendarDay day, int monthIndex) {
        boolean inMonth = day.monthIndex() == monthIndex;
        // Taps outside the range never select; taps on neighbouring-month days are refused only
        // when that is not allowed.
        if ((!inMonth && !mAllowClickDaysOutsideCurrentMonth) || day.isBefore(mMinDate) || mMaxDate.isBefore(day)) {
            return;
        }
        // The selection is stored and drawn before the listener runs, so getSelectedDate already
        // returns the day inside the callback.
        mSelectedDate = day;
        refreshDays();
        if (mDateListener != null) {
            mDateListener.onDateSelected(this, day, true);
        }
        if (!inMonth) {
            // A neighbouring-month day already passed the range check, so its page exists: a
            // trailing day tapped on month 1214's page moves to the page for 1215.
            mPager.setCurrentItem(day.monthIndex() - mMinDate.monthIndex(), true);
        }
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per month, both ends included: indexes 1200 to 1211 give 12 pages.
            return mMaxDate.monthIndex() - mMinDate.monthIndex() + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MonthView view = new MonthView(getContext(), mMinDate.monthIndex() + position);
            container.addView(view);
            // Registered so that refreshDays reaches this page while it is live.
            mMonthViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Dropped so destroyed pages are not rebound.
            mMonthViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Six weeks around one month.
     */
    private class MonthView extends LinearLayout {

        private final int mMonthIndex;
        /**
         * Six weeks of seven days cover any month, since at most six leading days plus 31 fill 37
         * cells.
         */
        private final DayView[] mDays = new DayView[42];

        MonthView(Context context, int monthIndex) {
            super(context);
            mMonthIndex = monthIndex;
            setOrientation(VERTICAL);
            Calendar calendar = CalendarDay.from(monthIndex / 12, monthIndex % 12 + 1, 1).toCalendar();
            // Step back to the Sunday on or before day 1: Calendar.SUNDAY is 1, so a month
            // starting on a Wednesday (4) moves back three days, and one starting on Sunday stays.
            calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
            for (int week = 0; week < 6; week++) {
                LinearLayout row = new LinearLayout(context);
                for (int i = 0; i < 7; i++) {
                    final DayView dayView = new DayView(context, CalendarDay.from(calendar));
                    dayView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes this page's month so that onDayClicked can tell the
                            // neighbouring-month days apart.
                            onDayClicked(dayView.mDay, mMonthIndex);
                        }
                    });
                    mDays[week * 7 + i] = dayView;
                    row.addView(dayView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                // Rows share the height equally, each a sixth of the pager's measured height.
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            // Binding at creation makes a new page show the current selection, decorators and
            // range.
            bind();
        }

        void bind() {
            // Today is read on every bind, so the highlight follows the date after any rebind.
            CalendarDay today = CalendarDay.from(new Date());
            for (DayView dayView : mDays) {
                CalendarDay day = dayView.mDay;
                SpannableString text = new SpannableString(String.valueOf(day.getDay()));
                // A fresh facade for each day collects the spans of every matching decorator in
                // order; each span then covers the whole number.
                DayViewFacade facade = new DayViewFacade();
                for (DayViewDecorator decorator : mDecorators) {
                    if (decorator.shouldDecorate(day)) {
                        decorator.decorate(facade);
                    }
                }
                for (Object span : facade.spans) {
                    text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                dayView.setText(text);
                dayView.mSelected = day.equals(mSelectedDate);
                // Greyed when outside this page's month or outside the range; whether a tap counts
                // is decided separately in onDayClicked.
                boolean enabled = day.monthIndex() == mMonthIndex && !day.isBefore(mMinDate) && !mMaxDate.isBefore(day);
                int color = !enabled ? Color.parseColor("#cccccc") : day.equals(today) ? mAccentColor : Color.parseColor("#333333");
                // White text sits on the accent circle that onDraw paints under a selected day.
                dayView.setTextColor(dayView.mSelected ? Color.WHITE : color);
                // TextView knows nothing of mSelected, so a redraw is requested for the circle to
                // follow it.
                dayView.invalidate();
            }
        }
    }

    /**
     * A day's number, on a filled circle when it is the selected day.
     */
    private class DayView extends TextView {

        private final CalendarDay mDay;
        private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mSelected;

        DayView(Context context, CalendarDay day) {
            super(context);
            mDay = day;
            setGravity(Gravity.CENTER);
            mCirclePaint.setColor(mAccentColor);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mSelected) {
                // The circle fills 80% of the smaller side, centred: a 100 by 80 cell gets radius
                // 32.
                float radius = Math.min(getWidth(), getHeight()) / 2f * 0.8f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
            }
            // The circle is drawn first so the number stays on top of it.
            super.onDraw(canvas);
        }
    }
}
