/*
 * Binds each row of an indexed contact list: a section letter on the first row of each letter
 * group, then the avatar, the name, and voice and video call buttons. Each call button first
 * requests the runtime permissions it needs through RxPermissions. It then checks the CubeEngine
 * session, so a second call is not started while one is running. Only after both checks does it
 * open CallActivity for the contact's userCube, with an outgoing audio or video status. A failure
 * at either check shows a toast instead.
 */
package com.garsavan.app.ui.contacts.adapter;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.quickIndex.adapter.BaseQuickAdapter;
import com.ralverel.tools.quickIndex.model.SortModel;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.CallStatus;
import com.garsavan.app.data.model.viewmodel.ContactsListViewModel;
import com.garsavan.app.ui.call.CallActivity;
import com.tbruyelle.rxpermissions.RxPermissions;

import cube.service.CubeEngine;

import java.util.Collection;

import rx.functions.Action1;

public class ContactsAdapter extends BaseQuickAdapter {

    public ContactsAdapter(RecyclerView recyclerView, Collection<SortModel> selectPeople, int layoutResId) {
        super(recyclerView, selectPeople, layoutResId);
    }

    @Override
    protected void convert(CommonViewHolder helper, SortModel item, int position) {
        TextView mLetterTv = (TextView) helper.findViewById(R.id.letters_tv);
        ImageView mHeadIv = (ImageView) helper.findViewById(R.id.contacts_head_iv);
        TextView mNameTv = (TextView) helper.findViewById(R.id.contacts_name_tv);
        ImageView mVoice = (ImageView) helper.findViewById(R.id.contacts_voice);
        ImageView mVideo = (ImageView) helper.findViewById(R.id.contacts_video);

        // Every item is cast to ContactsListViewModel, so the collection passed to the constructor
        // must hold only that subtype of SortModel. A null item skips the whole binding.
        final ContactsListViewModel contacts = (ContactsListViewModel) item;

        if (contacts != null) {
            int section = getSectionForPosition(position);
            // The letter is shown only when this position is the first position of its section.
            // For example, if a section starts at position 4, only row 4 shows its letter. Setting
            // GONE in the else branch matters because rows are recycled and would otherwise keep a
            // stale letter.
            if (position == getPositionForSection(section)) {
                mLetterTv.setText(contacts.getSortLetters());
                mLetterTv.setVisibility(View.VISIBLE);
            } else {
                mLetterTv.setVisibility(View.GONE);
            }

            ImageLoader.loadImage(contacts.face, mContext, mHeadIv, R.drawable.default_head);
            mNameTv.setText(contacts.username);

            // Listeners are replaced on every bind, so a recycled row always calls the contact it
            // now shows. contacts is final so the anonymous classes can capture it.
            mVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RxPermissions rxPermissions = RxPermissions.getInstance(mContext);
                    // Camera and microphone are requested in one call, and isAllow is a single
                    // result for the pair. The busy check and the call start run inside the
                    // callback, so they happen only after the permission answer arrives.
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isAllow) {
                            if (isAllow) {
                                // 视频通话
                                if (CubeEngine.getInstance().getSession().isCalling()) {
                                    ToastUtil.showToast(mContext, "正在通话中，请稍后再试");
                                } else {
                                    // Reached only when permission is granted and no call is
                                    // active. VIDEO_OUTGOING.status is the status value handed to
                                    // CallActivity.
                                    CallActivity.start(mContext, contacts.userCube, CallStatus.VIDEO_OUTGOING.status);
                                }
                            } else {
                                ToastUtil.showToast(mContext, "请开启相机和录音权限");
                            }
                        }
                    });

                }
            });

            mVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RxPermissions rxPermissions = RxPermissions.getInstance(mContext);
                    // Voice calls request only RECORD_AUDIO. Otherwise the flow mirrors the video
                    // button and ends with AUDIO_OUTGOING.status.
                    rxPermissions.request(Manifest.permission.RECORD_AUDIO).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isAllow) {
                            if (isAllow) {
                                // 语音通话
                                if (CubeEngine.getInstance().getSession().isCalling()) {
                                    ToastUtil.showToast(mContext, "正在通话中，请稍后再试");
                                } else {
                                    CallActivity.start(mContext, contacts.userCube, CallStatus.AUDIO_OUTGOING.status);
                                }
                            } else {
                                ToastUtil.showToast(mContext, "请开启录音权限");
                            }
                        }
                    });
                }
            });
        }
    }
}
