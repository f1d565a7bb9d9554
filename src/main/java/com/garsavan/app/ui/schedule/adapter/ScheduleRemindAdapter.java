/*
 * Backs a checkbox list of reminder offsets taken from a ScheduleRemind's remindTime list and
 * tracks which ones are ticked. The selection is keyed by offset value rather than by row
 * position, so getView checks each row's offset against the map. toggleSelectedItem supports
 * single- and multi-select, and setDefaultSelectedItem preloads ticks. Callers read the result
 * through getSelectedItemList or the live map.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.garsavan.app.R;
import com.garsavan.app.data.model.ScheduleRemindPeriod;
import com.garsavan.app.data.model.remotemodel.ScheduleRemind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleRemindAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Key and value are the same offset. Because this is a HashMap, getSelectedItemList returns
     * offsets in no set order.
     */
    private Map<Long, Long> mSelectedItemMap = new HashMap<>();
    private List<Long> mScheduleRemindTimeList;

    public ScheduleRemindAdapter(Context context, ScheduleRemind scheduleRemind) {
        mContext = context;
        // The list is held by reference. getCount calls size on it, so remindTime must not be
        // null.
        mScheduleRemindTimeList = scheduleRemind.remindTime;
    }

    public void clearSelectedItem() {
        mSelectedItemMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mScheduleRemindTimeList.size();
    }

    @Override
    public Long getItem(int position) {
        return mScheduleRemindTimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Long> getSelectedItemList() {
        return new ArrayList<>(mSelectedItemMap.values());
    }

    /**
     * Returns the live map, so edits made by the caller change which rows are checked on the next
     * redraw.
     */
    public Map<Long, Long> getSelectedItemMap() {
        return mSelectedItemMap;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder mHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_remind, null);
            mHolder = new ViewHolder();
            mHolder.mScheduleRemindCB = (CheckBox) view.findViewById(R.id.schedule_remind_cb);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        long remindTime = getItem(position);
        if (mSelectedItemMap.containsKey(remindTime)) {
            mHolder.mScheduleRemindCB.setChecked(true);
        } else {
            mHolder.mScheduleRemindCB.setChecked(false);
        }
        mHolder.mScheduleRemindCB.setText(mContext.getString(ScheduleRemindPeriod.getPeriodResId(remindTime)));

        return view;
    }

    /**
     * Adds the default offsets to the existing selection without clearing it. A null argument
     * leaves the map unchanged and triggers no redraw.
     */
    public void setDefaultSelectedItem(ScheduleRemind defaultRemind) {
        if (defaultRemind != null) {
            List<Long> remindTimeList = defaultRemind.remindTime;
            if (remindTimeList != null && remindTimeList.size() > 0) {
                for (long remindTime : remindTimeList) {
                    mSelectedItemMap.put(remindTime, remindTime);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 切换选中item
     *
     * @param remindTime 提醒时间
     * @param isMultiple 是否是多选
     */
    public void toggleSelectedItem(long remindTime, boolean isMultiple) {
        // In multi-select mode the tapped offset is flipped. In single-select mode the selection
        // is replaced by the tapped offset, but tapping the offset already selected does nothing,
        // so it cannot be deselected this way.
        if (isMultiple) {
            if (mSelectedItemMap.containsKey(remindTime)) {
                mSelectedItemMap.remove(remindTime);
            } else {
                mSelectedItemMap.put(remindTime, remindTime);
            }
        } else {
            if (!mSelectedItemMap.containsKey(remindTime)) {
                mSelectedItemMap.clear();
                mSelectedItemMap.put(remindTime, remindTime);
            }
        }

        notifyDataSetChanged();
    }

    private class ViewHolder {
        private CheckBox mScheduleRemindCB;
    }
}
