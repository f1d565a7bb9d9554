/*
 * Backs an adapter view of month entries taken from a ScheduleRepeat's fixed list, marking chosen
 * entries through the TextView's selected state. The selection is keyed by row position in a
 * TreeMap, so getSelectedItem returns values in list order. toggleCheckedItem adds or removes an
 * entry but will not remove the last one, so at least one stays selected once any has been chosen.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.data.model.ScheduleMonth;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleRepeatYearAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Example: adding positions 7 and then 0 stores {0, 7}, so getSelectedItem yields the value at
     * 0 before the value at 7.
     */
    private Map<Integer, String> mSelectedItemMap = new TreeMap<>();
    private List<String> mDataList = new ArrayList<>();

    public ScheduleRepeatYearAdapter(Context context, ScheduleRepeat scheduleRepeat) {
        mContext = context;
        mDataList = scheduleRepeat.fixed;
    }

    /**
     * 添加选中的item
     *
     * @param position 添加位置
     * @param value    添加值
     */
    public void addSelectedItem(int position, String value) {
        // Overwrites any value already stored for the position. Nothing checks the position
        // against mDataList.
        mSelectedItemMap.put(position, value);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 选中的item列表
     */
    public List<String> getSelectedItem() {
        return new ArrayList<>(mSelectedItemMap.values());
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder mHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_repeat_year, null);
            mHolder = new ViewHolder();
            mHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
            view.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        String month = mDataList.get(position);
        mHolder.nameTv.setText(mContext.getString(ScheduleMonth.getMonthResId(month)));
        if (mSelectedItemMap.containsKey(position)) {
            mHolder.nameTv.setSelected(true);

        } else {
            mHolder.nameTv.setSelected(false);
        }
        return view;
    }

    /**
     * 切换item选中与非选中
     */
    public void toggleCheckedItem(int position, View view) {
        // Reads the tapped row's current state from its view, so view must be a row built by this
        // adapter's getView. When only one entry is selected, tapping it does nothing.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        TextView nameTv = viewHolder.nameTv;
        if (nameTv.isSelected()) {
            if (mSelectedItemMap.size() > 1) {
                nameTv.setSelected(false);
                mSelectedItemMap.remove(position);
            }
        } else {
            nameTv.setSelected(true);
            mSelectedItemMap.put(position, mDataList.get(position));
        }

        // The redraw re-applies the selected state from the map to every visible row.
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView nameTv;
    }


}
