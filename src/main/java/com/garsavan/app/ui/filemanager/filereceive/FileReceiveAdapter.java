/*
 * Lists received files, with a checkbox selection mode that the static flag mIsSelect turns on or
 * off for every row. The selection is kept in mCheckedMsgs, which is the list the caller passes
 * in, so the caller sees the same selections. In select mode a row tap or checkbox change updates
 * that list; otherwise a tap opens the file. The row menu button and checkbox changes post the
 * selected count over RxBus.
 */
package com.garsavan.app.ui.filemanager.filereceive;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralverel.tools.image.ImageLoader;
import com.ralverel.tools.recycler.adapter.CommonViewHolder;
import com.ralverel.tools.recycler.adapter.HeaderFooterAdapter;
import com.ralverel.tools.util.TimeUtil;
import com.garsavan.app.R;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.event.RxBus;
import com.garsavan.app.session.FileUtils;

import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileReceiveAdapter extends HeaderFooterAdapter<FileListViewModel> implements CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so one flag covers every instance of this adapter. It is set from outside and read
     * on each bind and each row tap.
     */
    public static boolean mIsSelect = false;
    /**
     * The constructor replaces this with the caller's list, so both hold the same instance.
     */
    public ArrayList<FileListViewModel> mCheckedMsgs = new ArrayList<>();
    /**
     * Used to find the file to open on a plain tap. Callers may reassign it when the data changes.
     */
    public List<FileListViewModel> mMyFilesEntities;

    public FileReceiveAdapter(RecyclerView mRecyclerView, Collection<FileListViewModel> collection, ArrayList<FileListViewModel> checkedFiles, int layoutId) {
        super(mRecyclerView, collection, layoutId);
        this.mMyFilesEntities = (List<FileListViewModel>) collection;
        this.mCheckedMsgs = checkedFiles;
        initListener();
    }


    private void initListener() {

        this.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //如果是选择状态
                if (mIsSelect) {
                    // In select mode a tap flips the row's membership, then redraws every row so
                    // its checkbox matches.
                    if (mCheckedMsgs.contains(getItem(position))) {
                        mCheckedMsgs.remove(getItem(position));
                    } else {
                        mCheckedMsgs.add(getItem(position));
                    }
                    notifyDataSetChanged();

                } else {
                    // Outside select mode a tap opens the row's file.
                    FileUtils.openFile(mContext, mMyFilesEntities.get(position).getFile());
                }

            }


            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    @Override
    protected void convert(CommonViewHolder holder, final FileListViewModel model, final int position, boolean isScrolling) {

        final CheckBox checkBox = (CheckBox) holder.findView(R.id.cb_select_myfiles);
        // The listener and the position tag are set before setChecked below. Because of that
        // order, setChecked itself runs onCheckedChanged, and a recycled checkbox reports this
        // row's position.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setTag(position);
        final ImageView fileLogoIv = (ImageView) holder.findView(R.id.iv_my_files_portrait);
        final TextView fileNameTv = (TextView) holder.findView(R.id.file_name_tv);
        final ImageButton menuBtn = (ImageButton) holder.findView(R.id.ibt_myfiles_more);
        TextView fileDateTv = (TextView) holder.findView(R.id.tv_myfiles_date);
        final TextView fileSizeTv = (TextView) holder.findView(R.id.tv_myfiles_size);


        // The checked state is taken from mCheckedMsgs on each bind, because a recycled view keeps
        // the last row's state.
        if (mCheckedMsgs.contains(getItem(position))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }


        menuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts a selection holding only this row, then posts the selected flag and a
                // count of 1. The presenter maps event_file_is_selected2 to IsShowCheck, which
                // turns select mode on.
                mCheckedMsgs.clear();
                mCheckedMsgs.add(getItem(position));
                RxBus.getInstance().post("event_file_is_selected2", true);
                RxBus.getInstance().post("event_selected_file2", mCheckedMsgs.size());
            }
        });

        // Select mode shows the checkbox and hides the menu button; normal mode does the reverse.
        if (model != null) {
            if (mIsSelect) {
                checkBox.setVisibility(View.VISIBLE);
                menuBtn.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                menuBtn.setVisibility(View.VISIBLE);
            }
            // Images get a thumbnail loaded from disk, or the default image when the file is null
            // or missing. Other types get an icon chosen from the name.
            if (model.getFileType() == FileType.IMAGE.getType()) {

                if (model.getFile() != null && model.getFile().exists()) {
                    ImageLoader.loadImage(model.getFile().getAbsolutePath(), mContext, fileLogoIv, R.drawable.default_image);
                } else {
                    fileLogoIv.setImageResource(R.drawable.default_image);
                }
            } else {
                FileUtils.setFileIcon(fileLogoIv, model.getName());
            }


            fileNameTv.setText(model.getName());
            fileDateTv.setText(TimeUtil.friendlyTime(model.getCreateTime()));
            fileSizeTv.setText(FileUtils.formatFileSize(mContext, model.getSize()));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean isSelected = isChecked;
        // Holds the position stored by convert, boxed as an Integer.
        int position = (int) buttonView.getTag();
        FileListViewModel fileListViewModel = getItem(position);
        if (isSelected) {
            // The contains check keeps a single entry per item when a check repeats, such as the
            // setChecked in convert.
            if (!mCheckedMsgs.contains(fileListViewModel)) {
                mCheckedMsgs.add(fileListViewModel);
            }
        } else {
            mCheckedMsgs.remove(fileListViewModel);
        }
        // Every change posts the new count, including zero after the last uncheck.
        RxBus.getInstance().post("event_selected_file2", mCheckedMsgs.size());
    }
}
