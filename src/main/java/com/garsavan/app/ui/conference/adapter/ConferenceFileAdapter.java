/*
 * Backs a list view of conference attachments, showing each file's name, formatted size and type
 * icon, with an optional delete button on each row. The adapter holds the caller's list by
 * reference, so a delete removes the entry from that same list and then calls notifyDataSetChanged
 * to redraw. updateView swaps in another list the same way. Whether the delete button shows is
 * fixed at construction by canOperation.
 */
package com.garsavan.app.ui.conference.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavan.app.R;
import com.garsavan.app.session.FileUtils;
import com.garsavan.app.data.model.remotemodel.ConferenceAttachment;

import java.util.List;

/**
 * 会议文件列表
 */
public class ConferenceFileAdapter extends BaseAdapter{
    private Context context;
    private List<ConferenceAttachment> fileList;
    /**
     * When true, each row shows the delete button; when false, the button is hidden and rows are
     * display-only.
     */
    private boolean canOperation;//是否可以操作

    public ConferenceFileAdapter(Context context, List<ConferenceAttachment> fileList, boolean canOperation) {
        this.fileList = fileList;
        this.context = context;
        this.canOperation = canOperation;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag skips repeated findViewById lookups.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_conference_file_annex, null);
            vh.icon = (ImageView) convertView.findViewById(R.id.iv_img);
            vh.name = (TextView) convertView.findViewById(R.id.tv_txt);
            vh.size = (TextView) convertView.findViewById(R.id.tv_size);
            vh.del = (ImageView) convertView.findViewById(R.id.iv_del);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ConferenceAttachment cf = fileList.get(position);
        vh.name.setText(cf.getName());
        vh.size.setText(FileUtils.formatFileSize(context, cf.getSize()));
        // The icon is picked from the file name, not from any stored type field.
        FileUtils.setFileIcon(vh.icon, cf.getName());
        // Visibility is set on every bind because a recycled row keeps whatever state its previous
        // item left.
        if (canOperation){
            vh.del.setVisibility(View.VISIBLE);
        }else{
            vh.del.setVisibility(View.GONE);
        }
        // The listener is attached again on every bind so that it holds this row's position, not
        // the position of the item the recycled view showed before.
        vh.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileList.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }


    /**
     * The new list replaces the reference, so later deletions change newList itself.
     */
    public void updateView(List<ConferenceAttachment> newList) {
        fileList = newList;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView size;
        ImageView del;
    }
}
