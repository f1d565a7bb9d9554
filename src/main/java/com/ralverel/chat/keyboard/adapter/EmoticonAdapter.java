/*
 * Turns a list of EmojiParser.EmojiEntry items into grid cells, each an ImageView showing the
 * entry's drawable, with its text used as the content description. Cells are recycled through a
 * view holder.
 */
package com.ralverel.chat.keyboard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralverel.chat.keyboard.R;
import com.ralverel.chat.keyboard.emoji.EmojiParser;

import java.util.List;

public class EmoticonAdapter extends ArrayAdapter<EmojiParser.EmojiEntry> {
    public EmoticonAdapter(Context context, int resource, List<EmojiParser.EmojiEntry> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated only when there is no view to recycle; otherwise the holder is
        // taken back from the tag.
        if (convertView==null)
        {
            convertView = View.inflate(getContext(), R.layout.chat_emoticon_item_column, null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.emoticon_iv);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag ();
        }

        EmojiParser.EmojiEntry item = getItem(position);
        // Both values are reset on every call, so a recycled cell never keeps the previous entry's
        // image or description.
        holder.icon.setImageResource(item.resId);
        holder.icon.setContentDescription(item.text);

        return convertView;
    }

    private class ViewHolder{
        ImageView icon;
    }
}
