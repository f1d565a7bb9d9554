/*
 * Shows the details of one file activity entry passed in through the intent. The screen has a
 * headline saying who sent how many files or pictures to whom, a timestamp, the sender's avatar,
 * and either a list of files or a grid of picture thumbnails. initView reads the intent extras
 * before finding the views. initData later turns them into text and picks one of the two nested
 * adapters by the entry's type. The share button posts the headline through SocialShare, and
 * tapping a picture opens a preview activity with the whole list and the tapped index.
 */
package com.garsavan.app.ui.filemanager.filedynamic;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.tools.a.b_2;
import com.ralverel.tools.d.f;
import com.ralverel.tools.d.n;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.e;
import com.garsavan.app.c.k;
import com.garsavan.app.data.entity.FileDynamic;
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.preview.PreviewFileDynamicImageActivity;
import com.garsavan.app.ui.share.SocialShare;
import com.umeng.socialize.UMShareAPI;

import cube.service.CubeEngine;
import cube.service.message.FileMessage;
import cube.service.message.ImageMessage;
import cube.service.message.MessageEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicDetailActivity extends BaseActivity {

    //标题栏
    private TextView mTitleNameTv;
    private ImageButton mTitleBackBtn;
    private ImageButton mShareIBtn;//分享

    private FileDynamic fileDynamic;
    private User sender;
    /**
     * Typed as Serializable because it holds a Group when the receiver id starts with "g" and a
     * User otherwise; initData casts it to match.
     */
    private Serializable receiver;
    private ImageView headIv;
    private TextView titleTv;
    private TextView timeTv;
    private GridView picGv;
    private ListView fileLv;
    /**
     * Headline built in initData and reused as the share text; it stays null when no entry was
     * passed in.
     */
    private String mTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_detail;
    }

    @Override
    protected void initView() {
        // Extras are read first so that fileDynamic, sender and receiver are already set before
        // initData uses them.
        getArgument();

        mTitleNameTv = (TextView) findViewById(R.id.title_name_tv);
        mTitleNameTv.setText("文件动态");
        mTitleBackBtn = (ImageButton) findViewById(R.id.title_back_btn);

        headIv = (ImageView) findViewById(R.id.head_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        timeTv = (TextView) findViewById(R.id.time_tv);
        mShareIBtn = (ImageButton) findViewById(R.id.share_ibtn);
        picGv = (GridView) findViewById(R.id.pic_gv);
        fileLv = (ListView) findViewById(R.id.file_lv);
    }

    private void getArgument() {
        fileDynamic = (FileDynamic) getIntent().getSerializableExtra("fileDynamic");
        sender = (User) getIntent().getSerializableExtra("sender");
        receiver = getIntent().getSerializableExtra("receiver");
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initListener() {
        // Both buttons route to this activity's onClick, which switches on the view id.
        mTitleBackBtn.setOnClickListener(this);
        mShareIBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The entry's sender and receiver ids are compared with the cube field of the user
        // returned by k.a() to decide where to show 我 instead of a quoted name.
        User u = k.a();
        String senderStr = "";
        String receiverStr = "";
        String prepositionStr = "";
        String typeStr = "";
        // Without an entry, every view keeps its layout default and mTitle stays null.
        if (fileDynamic != null) {
            if (fileDynamic.senderCube.equals(u.cube)) {
                senderStr = "我";
                b_2.a(u.face, mContext, headIv, R.drawable.default_head);
            } else {
                // If the sender is not the current user and no sender extra was passed, the name
                // stays empty and no avatar is loaded.
                if (sender != null) {
                    senderStr = "\"" + sender.name + "\"";
                    b_2.a(sender.face, mContext, headIv, R.drawable.default_head);
                }
            }

            if (fileDynamic.receiverCube.equals(u.cube)) {
                receiverStr = "我";
                prepositionStr = "给";
            } else {
                // Ids starting with "g" are treated as groups, so such a receiver must be a Group
                // and any other must be a User, or the cast fails. Example: sender A posting 3
                // pictures to group T gives "A"在"T"中发送了3张图片.
                if (fileDynamic.receiverCube.startsWith("g") && receiver != null) {
                    receiverStr = "\"" + ((Group) receiver).name + "\"";
                    prepositionStr = "在";
                    receiverStr = receiverStr + "中";
                } else {
                    if (receiver != null) {
                        receiverStr = "\"" + ((User) receiver).name + "\"";
                        prepositionStr = "给";
                    }
                }
            }

            // Any type other than TYPE_FILE is shown as pictures, so every entity must then be an
            // ImageMessage for GvPicAdapter's cast.
            if (fileDynamic.type == FileDynamic.TYPE_FILE) {
                typeStr = "发送了" + fileDynamic.fileNum + "个文件";
                LvAdapter fileAdapter = new LvAdapter(fileDynamic.messageEntities);
                fileLv.setAdapter(fileAdapter);
                // Exactly one of the grid and the list is visible at a time.
                picGv.setVisibility(View.GONE);
                fileLv.setVisibility(View.VISIBLE);
            } else {
                typeStr = "发送了" + fileDynamic.imageNum + "张图片";
                GvPicAdapter picAdapter = new GvPicAdapter(fileDynamic.messageEntities);
                picGv.setAdapter(picAdapter);
                picGv.setVisibility(View.VISIBLE);
                fileLv.setVisibility(View.GONE);
            }

            mTitle = senderStr + prepositionStr + receiverStr + typeStr;
            titleTv.setText(mTitle);
            // The timestamp is shown exactly as the entry holds it, with no formatting here.
            timeTv.setText(fileDynamic.timeStamp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn://标题栏返回键
                finish();
                break;
            case R.id.share_ibtn://分享
                new SocialShare().share(this, "示例-文件管理", mTitle, "https://www.app.example/", "https://www.app.example/resource/images/signin-logo-large.png");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives the result of any screen it opened from this
        // activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds file messages into rows showing name, size and an icon; every entity in the list must
     * be a FileMessage.
     */
    private class LvAdapter extends BaseAdapter {
        private List<MessageEntity> messageEntities;

        public LvAdapter(List<MessageEntity> messageEntities) {
            this.messageEntities = messageEntities;
        }

        //listView item的view
        protected class ViewHolder {
            private ImageView dynamicIv;
            private TextView dynamicFileName;
            private TextView dynamicFileSize;

            public ViewHolder(View itemView) {
                dynamicIv = (ImageView) itemView.findViewById(R.id.dynamic_iv);
                dynamicFileName = (TextView) itemView.findViewById(R.id.dynamic_file_name);
                dynamicFileSize = (TextView) itemView.findViewById(R.id.dynamic_file_size);
            }
        }

        @Override
        public int getCount() {
            return messageEntities.size();
        }

        @Override
        public MessageEntity getItem(int position) {
            return messageEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when none is recycled. The ViewHolder kept in the tag lets
            // reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_dynamic_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            initViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initViews(MessageEntity messageEntity, ViewHolder holder) {
            FileMessage fileMessage = (FileMessage) messageEntity;
            holder.dynamicFileName.setText(fileMessage.getFileName());
            // The size text is whatever e.a returns for the context and the byte count.
            holder.dynamicFileSize.setText(e.a(mContext, fileMessage.getFileSize()));
            File file = fileMessage.getFile();
            if (file != null && file.exists()) {

            }
            // The icon is set by e.a from the file name alone, whether or not the file is on disk.
            e.a(holder.dynamicIv, fileMessage.getFileName());
        }
    }

    /**
     * Grid adapter for picture messages. Cells are square, and their side is fixed once when the
     * adapter is built.
     */
    public class GvPicAdapter extends BaseAdapter {
        private ArrayList<MessageEntity> messageEntities;
        private int width;

        public GvPicAdapter(ArrayList<MessageEntity> messageEntities) {
            this.messageEntities = messageEntities;
            int dp_40 = f.a(mContext, 40);
            // The side is a quarter of n.a's value minus the value f.a gives for 40. For example,
            // 1080 and 120 give (1080 - 120) / 4 = 240.
            int width = (n.a((Context) mContext) - dp_40) / 4;
            this.width = width;
        }

        @Override
        public int getCount() {
            return messageEntities.size();
        }

        @Override
        public MessageEntity getItem(int position) {
            return messageEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Square layout params using the precomputed side, applied to the cell just before it
            // is returned.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width);
            ImageMessage msg = (ImageMessage) messageEntities.get(position);
            // A fresh cell is inflated on every call; convertView is never reused here.
            View view = LayoutInflater.from(mContext).inflate(R.layout.dynamic_fragment1_pic_item, null);
            ImageView pic = (ImageView) view.findViewById(R.id.iv_dynamic_pic);
            // The thumbnail is preferred, then the original. If neither exists locally,
            // acceptMessage is called with the thumbnail image and the cell stays empty on this
            // pass.
            File file = msg.getThumbFile();
            if (file != null && file.exists()) {
                b_2.a(file.getAbsolutePath(), mContext, pic, 0, false);
            } else if (msg.getFile() != null && msg.getFile().exists()) {
                b_2.a(msg.getFile().getAbsolutePath(), mContext, pic, 0, false);
            } else {
                if (msg != null) {
                    CubeEngine.getInstance().getMessageService().acceptMessage(msg.getThumbImage());
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final so the click handler can open the preview at the tapped
                    // index together with the full message list.
                    PreviewFileDynamicImageActivity.start(mContext, position, messageEntities);
                }
            });

            view.setLayoutParams(layoutParams);
            return view;
        }
    }
}
