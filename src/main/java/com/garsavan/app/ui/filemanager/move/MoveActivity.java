/*
 * Lets the user pick a destination folder in their disk and then moves the checked items there. It
 * browses folders through the Cube file manager service. mCurrentParentFileInfo is both the folder
 * being shown and the move target; null means the root, which is sent as "root" where a serial
 * number is needed. Items that arrive as checkedFiles2 are moved after a legality check and a
 * per-item name-collision check against the target's listing. Items that arrive as checkedFiles3
 * are uploaded into the target instead. On completion the screen sets RESULT_CODE_MOVE with its
 * launching intent and finishes.
 */
package com.garsavan.app.ui.filemanager.move;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverel.tools.c.a.a_2;
import com.ralverel.tools.d.i;
import com.ralverel.tools.d.p;
import com.garsavan.app.R;
import com.garsavan.app.base.BaseActivity;
import com.garsavan.app.c.e;
import com.garsavan.app.ui.filemanager.main.FileManagerActivity;
import com.garsavan.app.ui.filemanager.utils.FileManagerUtils;
import com.garsavan.app.widget.ClearEditText;

import cube.service.CubeEngine;
import cube.service.file.FileInfo;
import cube.service.file.FileListListener;
import cube.service.file.FileType;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 文件管理--移动文件(夹)页面
 */
public class MoveActivity extends BaseActivity implements View.OnClickListener,a_2.a_3 {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_move_files;
    }

    private ImageButton mBack;
    private TextView mTitle, mNewFolderBtn;
    private LinearLayout mMoveLayout, mCancelLayout;
    private TextView mMoveNumTv;
    RecyclerView mRecyclerView;
    MoveAdapter mMoveAdapter;
    private View headerBackView;
    private LinearLayout mNofilesLayout;

    /**
     * Items to move, replaced in initView from the launching intent. Either list may end up null
     * there.
     */
    private ArrayList<FileInfo> mCheckedFiles2 = new ArrayList<>();
    private ArrayList<FileInfo> mCheckedFiles3 = new ArrayList<>();
    /**
     * Folders of the directory currently shown. This list is shared with MoveAdapter and refilled
     * on every listing.
     */
    private List<FileInfo> mFolders = new ArrayList<>();
    /**
     * The folder being browsed and the move destination. Null is the root.
     */
    private FileInfo mCurrentParentFileInfo = null;

    @Override
    protected void initView() {
        mCheckedFiles2 = (ArrayList<FileInfo>) getIntent().getSerializableExtra("checkedFiles2");
        mCheckedFiles3 = (ArrayList<FileInfo>) getIntent().getSerializableExtra("checkedFiles3");

        mBack = (ImageButton) findViewById(R.id.title_back_btn);
        mBack.setVisibility(View.VISIBLE);
        mTitle = (TextView) findViewById(R.id.title_name_tv);
        mTitle.setText(getString(R.string.my_disk));
        mNewFolderBtn = (TextView) findViewById(R.id.title_more_btn);
        mNewFolderBtn.setText(getString(R.string.new_folder));
        mNewFolderBtn.setEnabled(true);
        // The new-folder action stays hidden, so showNewFolderDialog is reachable only if this
        // visibility changes.
        mNewFolderBtn.setVisibility(View.GONE);
        mMoveLayout = (LinearLayout) findViewById(R.id.move_layout);
        mCancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
        mMoveNumTv = (TextView) findViewById(R.id.move_num_tv);
        // checkedFiles2 takes priority for the count, which reads e.g. "(3)" for three items.
        if (mCheckedFiles2 != null) {
            mMoveNumTv.setText("(" + mCheckedFiles2.size() + ")");
        } else {
            mMoveNumTv.setText("(" + mCheckedFiles3.size() + ")");
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.move_files_rv);
        LinearLayoutManager manager=new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(manager);
        com.ralverel.tools.c.a_2 decoration = new com.ralverel.tools.c.a_2(mContext, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.shape_divider_horizontal));
        mRecyclerView.addItemDecoration(decoration);
        mMoveAdapter = new MoveAdapter(mRecyclerView, mFolders, R.layout.files_directors_item);
        mRecyclerView.setAdapter(mMoveAdapter);
        headerBackView = findViewById(R.id.back_layout);
        mNofilesLayout = (LinearLayout) findViewById(R.id.none_data_layout);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {
        // The field is still null here, so browsing starts at the root.
        readDirectory(mCurrentParentFileInfo);
    }

    @Override
    protected void initListener() {
        mBack.setOnClickListener(this);
        mNewFolderBtn.setOnClickListener(this);
        mMoveLayout.setOnClickListener(this);
        mCancelLayout.setOnClickListener(this);
        mMoveAdapter.setOnItemClickListener(this);
        headerBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going up from a top-level folder yields a null parent and so the root. At the
                // root itself, the root is simply reloaded.
                if (mCurrentParentFileInfo != null) {
                    mCurrentParentFileInfo = mCurrentParentFileInfo.getParent();
                }
                readDirectory(mCurrentParentFileInfo);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_btn:
                // Leaving through the back or cancel button finishes without setting a result.
                finish();
                break;
            case R.id.title_more_btn:
                showNewFolderDialog();
                break;
            case R.id.cancel_layout:
                finish();
                break;
            case R.id.move_layout:
                move();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The top-level "会议附件" folder cannot be opened, so it can never become the destination.
        // Folders with that name deeper in the tree can be opened.
        if (mFolders.get(position).getName().equals("会议附件") && mFolders.get(position).getParent() == null){
            p.a(mContext, "不能移动到该文件夹！");
        }else {
            mCurrentParentFileInfo = mFolders.get(position);
            readDirectory(mCurrentParentFileInfo);//读取子目录
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning false leaves long clicks unhandled.
        return false;
    }

    /**
     * 读取子目录
     */
    private void readDirectory(FileInfo mcurrentFileInfo) {
        // The listing arrives in a callback. mFolders is rebuilt keeping only FOLDER entries, then
        // the back link and empty view follow the new state.
        CubeEngine.getInstance().getFileManagerService().list(mcurrentFileInfo, new FileListListener() {
            @Override
            public void onList(List<FileInfo> fileInfos) {
                mFolders.clear();
                for (FileInfo info : fileInfos) {
                    if (info.getType() == FileType.FOLDER) {
                        mFolders.add(info);
                    }
                }
                mMoveAdapter.refresh(mFolders);
                showOrHideBackView();
                showOrHideNofileLayout();
            }
        });
    }

    private void showNewFolderDialog() {
        final ClearEditText folderNameEdt = new ClearEditText(mContext);
        AlertDialog.Builder newFolderDialog = new AlertDialog.Builder(mContext);
        newFolderDialog.setTitle("新建文件夹").setView(folderNameEdt).setNegativeButton("取消", null);
        newFolderDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                //判断名称的合法性
                String folderName = FileManagerUtils.getCorrectFolderName(folderNameEdt.getText().toString().trim(), mFolders, mContext);
                // The folder is created and the listing reloaded only when getCorrectFolderName,
                // given the current folder list, returns a non-null name.
                if (folderName != null) {
                    CubeEngine.getInstance().getFileManagerService().mkdir(folderName, mCurrentParentFileInfo);
                    if (mCurrentParentFileInfo != null)
                        i.a("新建文件夹在-->CurrentFileInfo" + mCurrentParentFileInfo.getName() + "  sn:" + mCurrentParentFileInfo.getSn());
                    dialogInterface.dismiss();
                    readDirectory(mCurrentParentFileInfo);
                }
            }
        }).create().show();
    }

    /**
     * 显示后退链接
     */
    private void showOrHideBackView() {
        if (mCurrentParentFileInfo == null) {
            headerBackView.setVisibility(View.GONE);
        } else {
            headerBackView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断隐藏显示无数据界面
     */
    private void showOrHideNofileLayout() {
        if (mFolders.size() == 0) {
            mNofilesLayout.setVisibility(View.VISIBLE);
        } else {
            mNofilesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取重名文件的数目
     */
    private int getDupNameNum(ArrayList<FileInfo> checkedFiles, List<FileInfo> fileInfos) {
        // Counts matching pairs, not items: each checked item adds one for every existing entry
        // with the same type and name. Example: checking a.txt and folder B against a target
        // holding a.txt and B gives 2. A null or empty listing gives 0.
        int dupNameNum = 0;
        if (fileInfos == null || fileInfos.size() == 0) {
            return dupNameNum;
        }
        for (FileInfo info : checkedFiles) {
            // The top-level "会议附件" folder is skipped by move(), so it is not counted.
            if (info.getName().equals("会议附件") && info.getParent() == null) {
                continue;
            }
            for (FileInfo fileInfo : fileInfos) {
                if (info.getType().getType() == fileInfo.getType().getType() && info.getName().equals(fileInfo.getName())) {
                    dupNameNum++;
                }
            }
        }
        return dupNameNum;
    }

    /**
     * 获取新的文件名
     */
    private String getNewName(FileInfo fileInfo) {
        String newName = "";
        // A folder gets the tag appended directly, so Docs becomes Docs-副本. Any other item is
        // rebuilt as e.b(name) + "-副本" + e.a(name).
        if (fileInfo.getType().getType() == FileType.FOLDER.getType()) {
            newName = fileInfo.getName() + "-副本";
        } else {
            String suffix = e.a(fileInfo.getName());
            String prefix = e.b(fileInfo.getName());
            newName = prefix + "-副本" + suffix;
        }
        return newName;
    }

    /**
     * 判断移动文件移动的目录是否非法
     */
    private boolean isLegalMove(List<FileInfo> froms, FileInfo to) {
        // Collects the serial numbers of the target and all its ancestors up to the root.
        List<String> parentFileInfoList = new ArrayList<>();
        FileInfo temp = to;
        while (temp != null) {
            parentFileInfoList.add(temp.getSn());
            temp = temp.getParent();
        }
        for (FileInfo info : froms) {
            // Because && binds tighter than ||, this rejects an item already directly inside the
            // target, including when both the item's parent and the target are the root.
            if (info.getParent() != null && to != null && info.getParent().getSn().equals(to.getSn()) || info.getParent() == null && to == null) {
                p.a(mContext, "要移动的文件已在目标文件夹");
                return false;
            } else if (parentFileInfoList.contains(info.getSn())) {
                p.a(mContext, "不能将文件移动到自身目录或下级目录");
                return false;
            }
        }
        return true;
    }

    /**
     * 判断文件列表中是否存在同名文件或文件夹
     */
    public boolean isDuplicateName(@NonNull FileInfo source, @NonNull List<FileInfo> fileInfos) {
        // Two entries collide only when name and type both match, so a file and a folder may share
        // a name.
        for (FileInfo info : fileInfos) {
            if (info.getName().equals(source.getName()) && source.getType().getType() == info.getType().getType()) {
                return true;
            }
        }
        return false;
    }

    private void move() {
        // checkedFiles3 is handled only when checkedFiles2 is null or empty. Each of its items is
        // then uploaded into the current folder, with no legality or name checks.
        if (mCheckedFiles2 == null || mCheckedFiles2.size() == 0) {
            if (mCheckedFiles3 == null || mCheckedFiles3.size() == 0) {
                return;
            }
            for (FileInfo info : mCheckedFiles3) {
                CubeEngine.getInstance().getFileManagerService().upload(info, mCurrentParentFileInfo);
            }
            // The launching intent is returned as the result data.
            setResult(FileManagerActivity.RESULT_CODE_MOVE, getIntent());
            finish();
            return;
        }
        // An illegal move shows its toast and keeps the screen open so another folder can be
        // chosen.
        if (!isLegalMove(mCheckedFiles2, mCurrentParentFileInfo)) {
            return;
        }
        String sn = "";
        if (mCurrentParentFileInfo == null) {
            sn = "root";
        } else {
            sn = mCurrentParentFileInfo.getSn();
        }
        // The FileInfo list emitted by com.garsavan.app.a.e.a().b for the target serial number is
        // used as the target's existing entries for the duplicate checks.
        com.garsavan.app.a.e.a().b(mContext,sn).subscribe(new Action1<List<FileInfo>>() {
            @Override
            public void call(List<FileInfo> fileInfos) {
                final int dupNameNum = getDupNameNum(mCheckedFiles2, fileInfos);
                // This is a one-element array so the dialog listeners, which may only capture
                // effectively final variables, can share and increment the count. The screen
                // finishes once the count reaches dupNameNum.
                final int[] movedDupNameNum = {0};
                for (final FileInfo info : mCheckedFiles2) {
                    // The top-level "会议附件" folder is never moved and never prompts.
                    if (info.getName().equals("会议附件") && info.getParent()==null){
                        continue;
                    }
                    if (fileInfos == null || fileInfos.size() == 0 || !isDuplicateName(info, fileInfos)) {
                        CubeEngine.getInstance().getFileManagerService().move(info, mCurrentParentFileInfo);//目标Parent文件夹，不存在同名文件时，直接进行移动
                        String sn = "";
                        if (mCurrentParentFileInfo == null) {
                            sn = "root";
                        } else {
                            sn = mCurrentParentFileInfo.getSn();
                        }
                        // After the service move, com.garsavan.app.a.e.a().b is also called with
                        // the target and item serial numbers. Its result is ignored.
                        com.garsavan.app.a.e.a().b(mContext,sn, info.getSn()).subscribe();

                        if (mCurrentParentFileInfo != null)
                            i.a(info.getName() + " 移动到了-->" + mCurrentParentFileInfo.getName() + " sn:" + mCurrentParentFileInfo.getSn());
                        else
                            i.a(info.getName() + " 移动到了-->  根目录");
                    } else {//目标文件夹中存在同名文件时，提示跳过，或创建文件副本移动
                        // show() does not wait for an answer, so the loop goes on and several
                        // collision dialogs can be open at once.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("该目录下已存在名为\"" + info.getName() + "\"的文件");
                        builder.setNegativeButton("跳过", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Skipping still counts toward dupNameNum, so the screen can
                                // finish after the last answer.
                                movedDupNameNum[0] = movedDupNameNum[0] + 1;
                                if (movedDupNameNum[0] == dupNameNum) {
                                    setResult(FileManagerActivity.RESULT_CODE_MOVE, getIntent());
                                    finish();
                                }
                            }
                        });
                        builder.setPositiveButton("创建副本", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Moves the item, then passes getNewName(info) and the item's
                                // serial number to com.garsavan.app.a.e.a().a.
                                CubeEngine.getInstance().getFileManagerService().move(info, mCurrentParentFileInfo);//目标Parent文件夹
                                com.garsavan.app.a.e.a().a(mContext,getNewName(info), info.getSn()).subscribe();
                                String sn = "";
                                if (mCurrentParentFileInfo == null) {
                                    sn = "root";
                                } else {
                                    sn = mCurrentParentFileInfo.getSn();
                                }
                                // Once this call emits, the string event_refresh_mydisk_list is
                                // posted through com.garsavan.app.b.a_2.a().a.
                                com.garsavan.app.a.e.a().b(mContext,sn, info.getSn()).subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        com.garsavan.app.b.a_2.a().a("event_refresh_mydisk_list",null);
                                    }
                                });
                                movedDupNameNum[0] = movedDupNameNum[0] + 1;
                                if (movedDupNameNum[0] == dupNameNum) {
                                    setResult(FileManagerActivity.RESULT_CODE_MOVE, getIntent());
                                    finish();
                                }
                                if (mCurrentParentFileInfo != null)
                                    i.a(info.getName() + " 移动到了-->" + mCurrentParentFileInfo.getName() + " sn:" + mCurrentParentFileInfo.getSn());
                                else
                                    i.a(info.getName() + " 移动到了-->  根目录");
                            }
                        });
                        builder.show();
                    }
                    // With no collisions no dialog ever runs, so the result is set and finish is
                    // requested here rather than in a dialog callback.
                    if (dupNameNum == 0) {//无重名文件时，直接需要finish
                        setResult(FileManagerActivity.RESULT_CODE_MOVE, getIntent());
                        finish();
                    }
                }
            }
        });
    }
}
