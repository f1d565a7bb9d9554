/*
 * Backs a checkbox list of ScheduleRepeat options and tracks which are selected by their period
 * string. It reuses the reminder row layout and checkbox id and labels each row through
 * ScheduleRepeatPeriod. It supports single- and multi-select toggling plus a preset default.
 * Callers read the chosen ScheduleRepeat objects back from getSelectedItemList or the live map.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.garsavan.app.R;
import com.garsavan.app.data.model.ScheduleRepeatPeriod;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleRepeatAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Keyed by period, so two entries with the same period count as one selection, and a later put
     * replaces the stored object.
     */
    private Map<String, ScheduleRepeat> mSelectedItemMap = new HashMap<>();
    private List<ScheduleRepeat> mScheduleRepeatList;

    public ScheduleRepeatAdapter(Context context, List<ScheduleRepeat> scheduleRepeatList) {
        mContext = context;
        mScheduleRepeatList = scheduleRepeatList;
    }

    public void clearSelectedItem() {
        mSelectedItemMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mScheduleRepeatList.size();
    }

    @Override
    public ScheduleRepeat getItem(int position) {
        return mScheduleRepeatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<ScheduleRepeat> getSelectedItemList() {
        return new ArrayList<>(mSelectedItemMap.values());
    }

    /**
     * Returns the live map, so edits made by the caller change the checked rows on the next
     * redraw.
     */
    public Map<String, ScheduleRepeat> getSelectedItemMap() {
        return mSelectedItemMap;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder mHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_remind, null);
            mHolder = new ViewHolder();
            mHolder.mEventRemindCB = (CheckBox) view.findViewById(R.id.schedule_remind_cb);
            view.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        ScheduleRepeat scheduleRepeat = getItem(position);
        if (scheduleRepeat != null) {
            if (mSelectedItemMap.containsKey(scheduleRepeat.period)) {
                mHolder.mEventRemindCB.setChecked(true);
            } else {
                mHolder.mEventRemindCB.setChecked(false);
            }
            mHolder.mEventRemindCB.setText(mContext.getString(ScheduleRepeatPeriod.getPeriodResId(scheduleRepeat.period)));
        }

        return view;
    }

    /**
     * Adds the default without clearing earlier selections, and redraws even when the argument is
     * null.
     */
    public void setDefaultSelectedItem(ScheduleRepeat defaultRepeat) {
        if (defaultRepeat != null) {
            mSelectedItemMap.put(defaultRepeat.period, defaultRepeat);
        }
        notifyDataSetChanged();
    }

    /**
     * 切换选中item
     *
     * @param entity     重复类型
     * @param isMultiple 是否是多选
     */
    public void toggleSelectedItem(ScheduleRepeat entity, boolean isMultiple) {
        // entity must not be null because its period is read first. Example in single mode with
        // {A} selected: tapping B clears the map and leaves {B}, while tapping A again changes
        // nothing.
        String scheduleRepeat = entity.period;
        if (isMultiple) {
            if (mSelectedItemMap.containsKey(scheduleRepeat)) {
                mSelectedItemMap.remove(scheduleRepeat);
            } else {
                mSelectedItemMap.put(scheduleRepeat, entity);
            }
        } else {
            if (!mSelectedItemMap.containsKey(scheduleRepeat)) {
                mSelectedItemMap.clear();
                mSelectedItemMap.put(scheduleRepeat, entity);
            }
        }

        notifyDataSetChanged();
    }

    private class ViewHolder {
        private CheckBox mEventRemindCB;
    }
}
