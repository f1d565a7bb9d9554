/*
 * Backs an adapter view of week entries taken from a ScheduleRepeat's fixed list, showing a check
 * mark image on the chosen rows. The selection is keyed by row position in a TreeMap, so
 * getSelectedItem returns values in list order. toggleCheckedItem adds or removes an entry but
 * will not remove the last one, so at least one stays selected once any has been chosen.
 */
package com.garsavan.app.ui.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.data.model.ScheduleWeek;
import com.garsavan.app.data.model.remotemodel.ScheduleRepeat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleRepeatWeekAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Example: adding positions 4 and then 1 stores {1, 4}, so getSelectedItem yields the value at
     * 1 before the value at 4.
     */
    private Map<Integer, String> mSelectedItemMap = new TreeMap<>();
    private List<String> mDataList = new ArrayList<>();

    public ScheduleRepeatWeekAdapter(Context context, ScheduleRepeat scheduleRepeat) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_schedule_repeat_week, null);
            mHolder = new ViewHolder();
            mHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
            mHolder.checkMarkIv = (ImageView) view.findViewById(R.id.check_mark_iv);
            view.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        String weekValue = mDataList.get(position);
        mHolder.nameTv.setText(mContext.getString(ScheduleWeek.getWeekResId(weekValue)));
        // Visibility is set in both branches because rows are recycled; otherwise a reused row
        // could keep another row's check mark.
        if (mSelectedItemMap.containsKey(position)) {
            mHolder.checkMarkIv.setVisibility(View.VISIBLE);
        } else {
            mHolder.checkMarkIv.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 切换item选中与非选中
     */
    public void toggleCheckedItem(int position, View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        ImageView checkMarkIv = viewHolder.checkMarkIv;
        // isShown also requires every ancestor to be visible and attached, so view must be the
        // visible row for this position. With a single selection, tapping that row leaves it
        // selected.
        if (checkMarkIv.isShown()) {
            if (mSelectedItemMap.size() > 1) {
                checkMarkIv.setVisibility(View.GONE);
                mSelectedItemMap.remove(position);
            }
        } else {
            checkMarkIv.setVisibility(View.VISIBLE);
            mSelectedItemMap.put(position, mDataList.get(position));
        }

        // The redraw re-applies the check marks from the map to every visible row.
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private ImageView checkMarkIv;
        private TextView nameTv;
    }
}
