/*
 * Horizontal row of page-indicator dots drawn from two drawables. setDotCount must be called
 * before selectDot, since it creates the dot list. Dots are only ever added; surplus ones are
 * hidden rather than removed.
 */
package com.ralverel.chat.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import com.ralverel.chat.keyboard.R;
import com.ralverel.chat.keyboard.emoji.KeyboardUtils;

public class EmoticonIndicatorView extends LinearLayout {
    private int selectedDotRes;
    private int normalDotRes;
    private LayoutParams dotLayoutParams;

    private Context context;
    private ArrayList<ImageView> dots;

    public EmoticonIndicatorView(Context context) {
        this(context, null);
    }

    public EmoticonIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        setOrientation(LinearLayout.HORIZONTAL);
        selectedDotRes = R.drawable.shape_dot_selected;
        normalDotRes = R.drawable.shape_dot_normal;
        dotLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // One LayoutParams instance with a 4dp left margin is shared by every dot.
        dotLayoutParams.leftMargin=KeyboardUtils.dpToPx(context,4);
    }

    /**
     * 选择某个点
     * @param position
     */
    public void selectDot(int position){
        // Every dot is reset first so exactly one shows the selected drawable.
        for(ImageView image:dots){
            image.setImageResource(normalDotRes);
        }
        // position must be below the number of created dots; hidden dots are reset too.
        dots.get(position).setImageResource(selectedDotRes);
    }
    /**
     * 更改点的个数
     */
    public void setDotCount(int count){

        if(dots==null){
            dots=new ArrayList<>();
        }
        if (count > dots.size()) {
            for (int i = dots.size(); i < count; i++) {
                ImageView dot = new ImageView(context);
                // Only a newly created first dot starts selected.
                dot.setImageResource(i==0?selectedDotRes:normalDotRes);
                addView(dot, dotLayoutParams);
                dots.add(dot);
            }
        }
        for (int i = 0; i < dots.size(); i++) {
            // E.g. count 7 then 3 keeps seven views, with indices 3 to 6 set GONE.
            if (i >= count) {
                dots.get(i).setVisibility(View.GONE);
            } else {
                dots.get(i).setVisibility(View.VISIBLE);
            }
        }

    }

}
