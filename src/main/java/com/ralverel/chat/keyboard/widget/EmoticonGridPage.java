/*
 * One page of an emoji picker: a GridView filled with the 21 EmojiParser.emojis entries that
 * belong to a 1-based page number. The page number must be stored before init runs, because init
 * builds the adapter from it. Taps are resolved to the adapter's EmojiEntry and forwarded to an
 * optional ValueCallback. The column count is left to the caller through setNumColumns.
 */
package com.ralverel.chat.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.ralverel.chat.keyboard.R;
import com.ralverel.chat.keyboard.adapter.EmoticonAdapter;
import com.ralverel.chat.keyboard.callback.ValueCallback;
import com.ralverel.chat.keyboard.emoji.EmojiParser;
import com.ralverel.chat.keyboard.emoji.EmojiParser.EmojiEntry;

public class EmoticonGridPage extends RelativeLayout {
    private int pageNumber;//页数
    private GridView gridView;
    private ValueCallback<EmojiEntry> clickListener = null;
    private Context context;

    public EmoticonGridPage(Context context, int page) {
        this(context, null, page);
    }

    public EmoticonGridPage(Context context, AttributeSet attrs, int page) {
        super(context, attrs);
        // Must precede init, which reads pageNumber to pick the emojis.
        pageNumber = page;
        init(context);
    }


    /**
     * 从emoji列表中拿对应分页的表情
     *
     * @param PageCount 对应的分页
     * @return 对应分页的表情list
     */
    private List<EmojiEntry> getPageEmoticons(int PageCount) {
        List<EmojiEntry> list = new ArrayList<>();
        // Page p covers indices (p-1)*21 through p*21-1, e.g. page 2 gives 21..41; every index
        // must exist in EmojiParser.emojis.
        int MaxPageEmotions = 21;//一页的最大数
        int end = MaxPageEmotions * PageCount;
        for (int i = (PageCount - 1) * MaxPageEmotions; i < end; i++) {
            list.add(EmojiParser.emojis.get(i));
        }
        return list;
    }

    /**
     * 初始化组件
     *
     * @param context 上下文
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this layout, so the returned view is this page itself.
        View view = inflater.inflate(R.layout.chat_emoticon_item, this);
        gridView = (GridView) view.findViewById(R.id.emoticon_gv);
        // Disabling motion splitting keeps a second finger from pressing another grid item at the
        // same time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
            gridView.setMotionEventSplittingEnabled(false);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setCacheColorHint(Color.TRANSPARENT);
        // Transparent selector and cache hint hide the default press highlight and scroll
        // background tint.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalScrollBarEnabled(false);
        EmoticonAdapter adapter = new EmoticonAdapter(this.context, 1, getPageEmoticons(pageNumber));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is whatever EmoticonAdapter returns for that position; taps with no
                // listener set are ignored.
                EmojiEntry entry = (EmojiEntry) parent.getItemAtPosition(position);
                if (clickListener != null) {
                    clickListener.onValue(entry);
                }
            }
        });
    }

    /**
     * 获取当前的GridView
     *
     * @return 当前的GridView
     */
    public GridView getEmoticonsGridView() {
        return gridView;
    }

    /**
     * GridView点击事件
     *
     * @param callback 点击事件回调
     */
    public void setEmoticonClickListener(ValueCallback callback) {
        // Passing null clears the listener, so later taps are ignored.
        this.clickListener = callback;
    }

    /**
     * 设置列数，相当于每行放多少个表情
     *
     * @param numColumns 每行的列数
     */
    public void setNumColumns(int numColumns) {
        gridView.setNumColumns(numColumns);
    }
}
