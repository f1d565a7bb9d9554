/*
 * Shows one introduction page. newInstance stores a drawable resource id in the fragment
 * arguments, onCreate reads it back into mImageResId, and onCreateView inflates the page layout
 * and sets that drawable as the FrameLayout background. Passing the id through arguments lets the
 * framework restore it when the fragment is recreated.
 */
package com.garsavan.app.ui.introduction.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garsavan.app.R;

public class IntroductionFragment extends Fragment{
    public final static String IMAGE_RES_ID = "image_res_id";


    private int mImageResId;
    private FrameLayout mIntroductionLayout;

    private void initView(View view) {
        mIntroductionLayout = (FrameLayout) view.findViewById(R.id.introduction_layout);
        mIntroductionLayout.setBackgroundResource(mImageResId);
    }

    public static IntroductionFragment newInstance(int imageResId) {
        IntroductionFragment fragment = new IntroductionFragment();

        Bundle args = new Bundle();
        args.putInt(IMAGE_RES_ID, imageResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mImageResId stays 0, and setBackgroundResource(0) leaves the
            // layout with no background.
            mImageResId = getArguments().getInt(IMAGE_RES_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);

        initView(view);
        return view;
    }
}
