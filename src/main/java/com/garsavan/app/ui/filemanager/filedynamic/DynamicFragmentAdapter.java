/*
 * Binds each FileDynamic row of a RecyclerView. A row shows sender and receiver labels with a
 * portrait, a file and image count, and a timestamp. Below that it shows either a grid of up to
 * eight image thumbnails or a list of up to three file rows. Names come from mUserAndGroups first.
 * On a miss, an async lookup fills the cache and updates the label only if the view's tag still
 * holds the same cube, because rows are recycled. File rows start downloads through CubeEngine and
 * report progress through FileDownLoadListener, which keeps percentages in the static
 * mPositionProgressMap so a rebound row can redraw its bar.
 */
package com.garsavan.app.ui.filemanager.filedynamic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralverel.tools.c.a.a_2;
import com.ralverel.tools.c.a.b_2;
import com.ralverel.tools.circleprogressbar.MasterLayout;
import com.ralverel.tools.d.i;
import com.ralverel.tools.d.n;
import com.ralverel.tools.widget.GridViewForScrollView;
import com.garsavan.app.R;
import com.garsavan.app.a.f;
import com.garsavan.app.a.g;
import com.garsavan.app.a.j;
import com.garsavan.app.b.c_2;
import com.garsavan.app.c.e;
import com.garsavan.app.c.k;
import com.garsavan.app.data.entity.FileDynamic;
import com.garsavan.app.data.entity.Group;
import com.garsavan.app.data.entity.User;
import com.garsavan.app.ui.preview.PreviewFileDynamicImageActivity;

import cube.service.CubeEngine;
import cube.service.CubeErrorCode;
import cube.service.message.FileMessage;
import cube.service.message.FileTransferListener;
import cube.service.message.ImageMessage;
import cube.service.message.MessageEntity;
import cube.service.message.MessageStatus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class DynamicFragmentAdapter extends a_2<FileDynamic> {


    /**
     * Download percent per file row, shared by every adapter instance because it is static. The
     * key is row position * 10 + file index, so row 4, file 2 maps to 42, and three files per row
     * never collide. Entries are written in onProgress, read in initViews and removed in
     * onCompleted.
     */
    public static Map<Integer, Integer> mPositionProgressMap = new HashMap<Integer, Integer>();

    /**
     * Cache from cube id to the User or Group fetched for it, filled on the first lookup so later
     * binds of the same id skip the request. The fragment also reads it to pass sender and
     * receiver to the detail screen, so ids not yet cached arrive there as null.
     */
    public Map<String, Serializable> mUserAndGroups = new HashMap<>();

    public DynamicFragmentAdapter(RecyclerView recyclerView, Collection<FileDynamic> datas, int layoutId) {
        super(recyclerView, datas, layoutId);

    }

    /**
     * Quotes a name and shortens anything over five characters to its first three and last two
     * characters around an ellipsis. For example, "Alexander" becomes "Ale…er" in quotes, while
     * "Bob" stays whole. Needs a non-null name.
     */
    private String getShortName(String originalName) {
        if (originalName.length() > 5)
            return ("\"" + originalName.substring(0, 3) + "…" +
                    originalName.substring(originalName.length() - 2, originalName.length())
                    + "\"");
        else return "\"" + originalName + "\"";
    }

    /**
     * Fills one row. The sender and receiver cubes are stored as tags on tv1 and tv3 before any
     * lookup starts. A callback that arrives after the view is recycled for another item can then
     * compare the tag and skip writing a stale name.
     */
    @Override
    protected void convert(b_2 viewHolder, FileDynamic item, int position, boolean isScrolling) {
        final ImageView headTv = (ImageView) viewHolder.a(R.id.sdv_portraid_dynamic_fragment1);
        final TextView tv1 = (TextView) viewHolder.a(R.id.tv1_dynamic1_info);
        final TextView tv2 = (TextView) viewHolder.a(R.id.tv2_dynamic1_info);
        final TextView tv3 = (TextView) viewHolder.a(R.id.tv3_dynamic1_info);
        final TextView fileAndImageNum = (TextView) viewHolder.a(R.id.tv5_dynamic1_info);
        final TextView seeMoreTv = (TextView) viewHolder.a(R.id.see_more_tv);
        final TextView timeTv = (TextView) viewHolder.a(R.id.tv_dynamic_time);
        final GridViewForScrollView gvPic = (GridViewForScrollView) viewHolder.a(R.id.gv_dynamic_pictures);
        final ListView lvFile = (ListView) viewHolder.a(R.id.dynamic_item_lv);


        final User user = k.a();
        if (item != null) {
            final String senderCube = item.senderCube;
            final String receiverCube = item.receiverCube;
            tv1.setTag(R.id.tv1_dynamic1_info, senderCube);
            tv3.setTag(R.id.tv3_dynamic1_info, receiverCube);
            // Someone else sent it, so the cached User is used if present. Otherwise the name is
            // blanked, the default portrait is shown and a fetch starts. The callback caches the
            // user and writes only if tv1 still carries this sender.
            if (!senderCube.equals(user.cube)) {
                User u = (User) mUserAndGroups.get(senderCube);
                if (u != null) {
                    tv1.setText(getShortName(u.name));
                    com.ralverel.tools.a.b_2.a(u.face, mContext, headTv, R.drawable.default_head);
                } else {
                    tv1.setText("");
                    headTv.setImageResource(R.drawable.default_head);
                    j.a().a(mContext, item.senderCube).compose(c_2.a()).subscribe(new Action1<User>() {
                        @Override
                        public void call(User u) {
                            if (u != null) {
                                mUserAndGroups.put(senderCube, u);
                                if (senderCube.equals(tv1.getTag(R.id.tv1_dynamic1_info))) {
                                    tv1.setText(getShortName(u.name));
                                    com.ralverel.tools.a.b_2.a(u.face, mContext, headTv, R.drawable.default_head);
                                }
                            }
                        }
                    });
                }
            } else {
                // The sender equals the cube of the User from k.a(), so the label is "我" (me) with
                // that user's portrait.
                tv1.setText("我");
                com.ralverel.tools.a.b_2.a(user.face, mContext, headTv, R.drawable.default_head);
            }
            // The receiver is resolved three ways. The same cube as that user shows "给 我". A cube
            // starting with "g" is a group shown after "在". Any other cube is a user shown after
            // "给".
            if (receiverCube.equals(user.cube)) {
                tv2.setText("给");
                tv3.setText("我");
            } else if (receiverCube.startsWith("g")) {
                tv2.setText("在");
                final Group g = (Group) mUserAndGroups.get(receiverCube);
                if (g != null) {
                    tv3.setText(getShortName(g.name));
                } else {
                    f.a().a(mContext, item.receiverCube).compose(c_2.a()).subscribe(new Action1<Group>() {
                        @Override
                        public void call(Group group) {
                            // The result is cached before the tag check, so other rows with this
                            // group benefit even when this row has moved on. A null group falls
                            // back to a generic label.
                            mUserAndGroups.put(receiverCube, group);
                            if (!receiverCube.equals(tv3.getTag(R.id.tv3_dynamic1_info))) {
                                return;
                            }
                            if (group != null) {
                                tv3.setText(getShortName(group.name));
                            } else {
                                tv3.setText("某群组中");
                            }
                        }
                    });

                }
            } else if (!receiverCube.startsWith("g")) {
                tv2.setText("给");
                User u = (User) mUserAndGroups.get(receiverCube);
                if (u != null) {
                    tv3.setText(getShortName(u.name));
                } else {
                    j.a().a(mContext, item.receiverCube).compose(c_2.a()).subscribe(new Action1<User>() {
                        @Override
                        public void call(User u) {
                            if (u != null) {
                                mUserAndGroups.put(receiverCube, u);
                                tv3.setText(getShortName(u.name));
                            }
                        }
                    });
                }
            }

            // The count label names only the non-zero kinds: 2 files and 5 images show both
            // numbers, while 0 files and 5 images show only the images.
            if (item.fileNum != 0 && item.imageNum != 0) {
                fileAndImageNum.setText(item.fileNum + "个文件和" + item.imageNum + "张 图片");
            } else if (item.fileNum == 0 && item.imageNum != 0) {
                fileAndImageNum.setText(item.imageNum + "张图片");
            } else if (item.fileNum != 0 && item.imageNum == 0) {
                fileAndImageNum.setText(item.fileNum + "个文件");
            }

            timeTv.setText(item.timeStamp);
            // Image dynamics show the grid and hide the file list. The see-more label carries the
            // overflow beyond the grid's eight cells, so 11 images read as 3 remaining.
            if (item.type == FileDynamic.TYPE_IMAGE) {
                gvPic.setAdapter(new GvPicAdapter(item.messageEntities));
                gvPic.setVisibility(View.VISIBLE);
                lvFile.setVisibility(View.GONE);
                if (item.messageEntities.size() > 8) {
                    seeMoreTv.setText("查看剩余" + (item.messageEntities.size() - 8) + " 张图片");
                    seeMoreTv.setVisibility(View.VISIBLE);
                } else {
                    seeMoreTv.setVisibility(View.GONE);
                }
            } else {
                // Other types use the file list, which shows three rows, so 5 files leave 2
                // remaining. The row position is passed so each file's progress key is unique.
                lvFile.setAdapter(new LvAdapter(item.messageEntities, position));
                gvPic.setVisibility(View.GONE);
                lvFile.setVisibility(View.VISIBLE);
                if (item.messageEntities.size() > 3) {
                    seeMoreTv.setText("查看剩余" + (item.messageEntities.size() - 3) + " 个文件");
                    seeMoreTv.setVisibility(View.VISIBLE);
                } else {
                    seeMoreTv.setVisibility(View.GONE);
                }
            }


        }

    }

    /**
     * Lists the first three files of one dynamic, each with a name, size, icon and a progress
     * control that opens or downloads the file.
     */
    private class LvAdapter extends BaseAdapter {
        private List<MessageEntity> messageEntities;
        int listPosition;


        public LvAdapter(List<MessageEntity> messageEntities, int listPosition) {
            this.messageEntities = messageEntities;
            this.listPosition = listPosition;
        }


        @Override
        public int getCount() {
            // Caps at three to match the see-more count computed in convert.
            return messageEntities.size() < 3 ? messageEntities.size() : 3;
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
            // Inflates only when no view is recycled. The ViewHolder kept as the tag avoids
            // repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_dynamic_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            // The cast assumes every entity in a file dynamic is a FileMessage.
            final FileMessage fileMessage = (FileMessage) getItem(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            initViews(fileMessage, holder, position);
            initListener(fileMessage, holder, position);
            return convertView;
        }


        /**
         * Tapping opens a file already on disk. Otherwise it starts a download unless one is
         * already in progress. The transfer listener is attached on the first tap and rebound to
         * this row's views on each bind, so repeated taps don't stack listeners.
         */
        private void initListener(final FileMessage fileMessage, final ViewHolder holder, final int index) {
            final File file = fileMessage.getFile();
            if (fileMessage.getFileTransferListener() instanceof FileDownLoadListener) {
                fileMessage.setFileTransferListener(new FileDownLoadListener(holder.progressBar, listPosition, index));
            }
            holder.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i.a("fileStatus-->" + fileMessage.getStatus());
                    if (file != null && file.exists()) { //发送成功或者已经下载好了，查看
                        e.a(mContext, fileMessage.getFile());
                    } else { //下载
                        if (fileMessage.getStatus() != MessageStatus.INPROGRESS) {
                            holder.progressBar.setStatus(MasterLayout.f);
                            if (fileMessage.getFileTransferListener() == null) {
                                fileMessage.setFileTransferListener(new FileDownLoadListener(holder.progressBar, listPosition, index));
                            }
                            CubeEngine.getInstance().getMessageService().acceptMessage(fileMessage);
                        }
                    }
                }
            });
        }

        /**
         * Picks the progress control state. It uses MasterLayout.i when the file exists locally.
         * It uses MasterLayout.f with the stored percent while the message is INPROGRESS, or 0 if
         * none is recorded yet. Otherwise it uses MasterLayout.g.
         */
        private void initViews(FileMessage fileMessage, ViewHolder holder, int index) {
            holder.dynamicFileName.setText(fileMessage.getFileName());
            holder.dynamicFileSize.setText(e.a(mContext, fileMessage.getFileSize()));
            File file = fileMessage.getFile();
            if (file != null && file.exists()) {
                holder.progressBar.setStatus(MasterLayout.i);
            } else {
                if (fileMessage.getStatus().equals(MessageStatus.INPROGRESS)) {
                    Integer percent = mPositionProgressMap.get(listPosition * 10 + index);
                    if (percent == null) {
                        percent = 0;
                    }
                    holder.progressBar.setStatus(MasterLayout.f);
                    holder.progressBar.a.setupprogress(percent);
                } else {
                    holder.progressBar.setStatus(MasterLayout.g);
                }
            }
            e.a(holder.dynamicIv, fileMessage.getFileName());


        }

        /**
         * Holds one file row's views; the progress control's type is set once, at construction.
         */
        protected class ViewHolder {
            private ImageView dynamicIv;
            private TextView dynamicFileName;
            private TextView dynamicFileSize;
            private MasterLayout progressBar;

            public ViewHolder(View convertView) {
                dynamicIv = (ImageView) convertView.findViewById(R.id.dynamic_iv);
                dynamicFileName = (TextView) convertView.findViewById(R.id.dynamic_file_name);
                dynamicFileSize = (TextView) convertView.findViewById(R.id.dynamic_file_size);
                progressBar = (MasterLayout) convertView.findViewById(R.id.progress_bar);
                progressBar.setType(MasterLayout.e);
            }
        }

        /**
         * Receives transfer callbacks for one file and draws them on the progress control it was
         * built with. It uses the row and file index to key mPositionProgressMap.
         */
        class FileDownLoadListener implements FileTransferListener {
            private MasterLayout mProgressBar;
            private int position;
            private int listPosition;

            public FileDownLoadListener(MasterLayout mProgressBar, int listPosition, int position) {
                this.mProgressBar = mProgressBar;
                this.listPosition = listPosition;
                this.position = position;


            }

            @Override
            public void onCompleted(FileMessage message) {
                // Drops the stored percent so later binds read the file's on-disk state instead.
                // The message is then passed to g.a().c only when its file exists.
                mProgressBar.setStatus(MasterLayout.i);
                i.a(message.getFileName() + " 下载完成-->");
                mPositionProgressMap.remove(listPosition * 10 + position);
                if (message != null && message.getFile() != null && message.getFile().exists()) {
                    g.a().c(mContext, message);


                }
            }

            @Override
            public void onFail(CubeErrorCode errorCode) {
                mProgressBar.setStatus(MasterLayout.g);
            }

            @Override
            public void onProgress(FileMessage message, long processed, long total) {
                i.a("进度--》processed：" + processed + "  total:" + total);
                // Show progress.
                int percent = 0;
                // When processed equals total the result is 100, which also covers 0 of 0.
                // Otherwise the ratio is floored, so 512 of 2048 gives 25 and 2047 of 2048 gives
                // 99.
                if (processed == total) {
                    percent = 100;
                } else percent = (int) Math.floor((double) processed / (double) total * 100);
                // The percent is stored before redrawing so a rebind of this row restores it.
                // notifyDataSetChanged then reruns initViews for every visible file row.
                mPositionProgressMap.put(listPosition * 10 + position, percent);
                mProgressBar.setStatus(MasterLayout.f);
                mProgressBar.a.setupprogress(percent);
                LvAdapter.this.notifyDataSetChanged();
            }
        }
    }


    /**
     * Shows up to eight image thumbnails of one dynamic in square cells. Tapping a cell opens the
     * image preview at that index, with the full message list.
     */
    public class GvPicAdapter extends BaseAdapter implements Serializable {
        private ArrayList<MessageEntity> messageEntities;
        private int width;
        private int height;

        public GvPicAdapter(ArrayList<MessageEntity> messageEntities) {
            this.messageEntities = messageEntities;
            // The cell side is a quarter of n.a(mContext) minus f.a(mContext, 40). If those give
            // 1080 and 120, cells are 240 by 240.
            width = (n.a((Context) mContext) - com.ralverel.tools.d.f.a(mContext, 40.0F)) / 4;
            height = width;
        }

        @Override
        public int getCount() {
            return messageEntities.size() < 8 ? messageEntities.size() : 8;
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
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            ImageMessage mImageMessage = (ImageMessage) messageEntities.get(position);
            // A new view is inflated on every call, ignoring convertView, and it is sized by the
            // params built above.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_fragment1_pic_item, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_dynamic_pic);
            showThumbNailPic(mImageMessage, imageView, position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreviewFileDynamicImageActivity.start(mContext,position,messageEntities);
                }
            });
            convertView.setLayoutParams(params);
            return convertView;
        }

        /**
         * Prefers the thumbnail, then the full image, each drawn from its absolute path. When
         * neither file exists, nothing is loaded and the message's transfer listener is cleared.
         */
        private void showThumbNailPic(final ImageMessage imageMessage, ImageView iv, final int position) {
            final File thumbFile = imageMessage.getThumbFile();
            if (thumbFile != null && thumbFile.exists()) {
                com.ralverel.tools.a.b_2.a(thumbFile.getAbsolutePath(), mContext, iv, 0, false);
            } else {
                final File originalFile = imageMessage.getFile();
                if (originalFile != null && originalFile.exists()) {
                    com.ralverel.tools.a.b_2.a(originalFile.getAbsolutePath(), mContext, iv, 0, false);
                } else {
                    imageMessage.setFileTransferListener(null);
                }
            }
        }

    }
}
