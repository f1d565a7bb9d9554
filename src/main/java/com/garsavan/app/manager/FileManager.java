/*
 * Bridges the file screens and the Cube engine's file service. List rows (FileListViewModel) are
 * turned into engine FileInfo objects for folder creation, deletion, renaming, sharing, upload and
 * download, and local file repository queries are mapped back into row models. toFileInfo and
 * toViewModel are the two converters the other methods lean on, and the literal sn "root" stands
 * for the top folder, which becomes a null parent on the engine side. Engine work reports back
 * through per-file listeners that log, show toasts or post named RxBus events that screens
 * subscribe to. A single lazily created instance is shared through getInstance.
 */
package com.garsavan.app.manager;

import android.content.Context;

import com.ralverel.tools.util.Logger;
import com.ralverel.tools.util.ToastUtil;
import com.garsavan.app.data.model.viewmodel.FileListViewModel;
import com.garsavan.app.data.repository.FileDiskRepository;
import com.garsavan.app.event.RxBus;

import cube.service.CubeEngine;
import cube.service.CubeError;
import cube.service.file.FileInfo;
import cube.service.file.FileShareListener;
import cube.service.file.FileStatusListener;
import cube.service.file.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * 文件管理
 */
public class FileManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-constructed
     * manager.
     */
    private static volatile FileManager instance = null;

    public static FileManager getInstance() {
        if (instance == null) {
            synchronized (FileManager.class) {
                if (instance == null) {
                    instance = new FileManager();
                }
            }
        }

        return instance;
    }

    /**
     * 新建文件夹
     */
    public void createFolder(String sn, FileListViewModel fileViewModel) {
        // The row is converted by toFileInfo, which yields null for a null row or for the "root"
        // row.
        CubeEngine.getInstance().getFileManagerService().mkdir(sn, toFileInfo(fileViewModel));
    }

    /**
     * 删除文件
     */
    public void deleteFiles(List<FileListViewModel> fileViewModels) {
        // Each row is converted and deleted with its own engine call; no event is posted from
        // here.
        for (FileListViewModel fileViewModel : fileViewModels) {
            FileInfo fileInfo = toFileInfo(fileViewModel);
            CubeEngine.getInstance().getFileManagerService().delete(fileInfo);
        }
    }

    /**
     * 搜索文件信息
     */
    public Observable<List<FileListViewModel>> searchByName(String name) {
        // Rows are mapped through toViewModelList, so a null result list from the repository
        // arrives as an empty list.
        return FileDiskRepository.getInstance().queryByNameLike(name)
                .map(new Func1<List<FileInfo>, List<FileListViewModel>>() {
                    @Override
                    public List<FileListViewModel> call(List<FileInfo> fileInfos) {
                        return toViewModelList(fileInfos);
                    }
                });
    }

    /**
     * 获取接收的文件数据
     */
    public Observable<List<FileListViewModel>> getReceivedFiles() {
        return FileDiskRepository.getInstance().queryReceivedFiles()
                .map(new Func1<List<FileInfo>, List<FileListViewModel>>() {
                    @Override
                    public List<FileListViewModel> call(List<FileInfo> fileInfos) {
                        return toViewModelList(fileInfos);
                    }
                });
    }


    /**
     * 分享文件
     */
    public void shareFile(final Context context, String sn, String cubeID) {
        Logger.d("分享文件sn：" + sn + " cube:" + cubeID);
        // The context is captured by the listener to show a toast on success or failure, so it
        // must still be usable when the engine calls back.
        CubeEngine.getInstance().getFileManagerService().share(sn, cubeID, new FileShareListener() {
            @Override
            public void onShareSucceed(FileInfo fileInfo, String toCubeId) {
                ToastUtil.showToast(context, "分享成功");
                Logger.d("onShareSucceed-->fileInfo.sn" + fileInfo.getSn() + "  toCubeId:" + toCubeId);
            }

            @Override
            public void onShareFailed(CubeError cubeError) {
                ToastUtil.showToast(context, "分享失败");
                Logger.d("onShareFailed-->cubeError " + cubeError.desc);
            }
        });
    }


    /**
     * 会议文件保存到文件系统下载进度
     */
    public void downloadFile(final FileInfo fileInfo) {
        // The listener is attached before download is called, so callbacks raised by this download
        // reach it. Every callback posts a FileInfo under the same conference-file event, leaving
        // subscribers to read progress or state from the object itself.
        fileInfo.setListener(new FileStatusListener() {
            @Override
            public void onCompleted(FileInfo fileInfo) {
                Logger.d(fileInfo.getName() + "下载完成-->");
                RxBus.getInstance().post("event_download_conference_file", fileInfo);
            }

            @Override
            public void onFileStatusFailed(CubeError cubeError) {
                Logger.d("下载失败-->error=" + cubeError.desc);
                // The failure callback carries no FileInfo, so the outer parameter is posted
                // instead.
                RxBus.getInstance().post("event_download_conference_file", fileInfo);
            }

            @Override
            public void onProgress(FileInfo fileInfo, long current, long total) {
                Logger.d(fileInfo.getName() + " 下载进度-->current:" + current + "  total:" + total);
                RxBus.getInstance().post("event_download_conference_file", fileInfo);
            }

            @Override
            public void onStarted(FileInfo fileInfo) {
                Logger.d("开始下载-->" + fileInfo.getName() + "  sn:" + fileInfo.getSn());
                RxBus.getInstance().post("event_download_conference_file", fileInfo);
            }
        });
        CubeEngine.getInstance().getFileManagerService().download(fileInfo);
    }

    /**
     * 下载多个文件
     */
    public void downloadFiles(List<FileListViewModel> fileListViewModels) {
        // Unlike downloadFile, each row here gets a listener that posts a completion event only
        // once the engine reports nothing left downloading.
        for (FileListViewModel fileListViewModel : fileListViewModels) {
            FileInfo fileInfo = toFileInfo(fileListViewModel);
            fileInfo.setListener(new FileStatusListener() {
                @Override
                public void onStarted(FileInfo fileInfo) {
                    Logger.d("开始下载-->" + fileInfo.getName() + "  sn:" + fileInfo.getSn());
                }

                @Override
                public void onCompleted(FileInfo fileInfo) {
                    Logger.d(fileInfo.getName() + "下载完成-->");
                    // The stored file keeps the downloaded copy's path, so that its row opens it.
                    FileDiskRepository.getInstance().add(fileInfo);
                    // This is the batch completion test. The engine's list of downloads in
                    // progress is read, and event_download_completed is posted only when that list
                    // is null or empty, so with three files only a callback that finds the list
                    // empty posts it.
                    List<FileInfo> fileInfos = CubeEngine.getInstance().getFileManagerService().getDownloadProcessFiles();
                    if (fileInfos == null || fileInfos.size() == 0) {
                        RxBus.getInstance().post("event_download_completed", null);
                    }
                }

                @Override
                public void onFileStatusFailed(CubeError cubeError) {
                    Logger.d("下载失败-->i=" + cubeError.desc);
                    // Failures go through the same empty-list check as completions, so the final
                    // event can still be posted when the last item in a batch is the one that
                    // failed.
                    List<FileInfo> fileInfos = CubeEngine.getInstance().getFileManagerService().getDownloadProcessFiles();
                    if (fileInfos == null || fileInfos.size() == 0) {
                        RxBus.getInstance().post("event_download_completed", null);
                    }
                }

                @Override
                public void onProgress(FileInfo fileInfo, long current, long total) {
                    Logger.d(fileInfo.getName() + " 下载进度-->current:" + current + "  total:" + total);
                    RxBus.getInstance().postByClass("event_download_completed");
                }
            });
            CubeEngine.getInstance().getFileManagerService().download(fileInfo);
        }
    }

    /**
     * 删除本地接收的文件
     */
    public void deleteReceivedFiles(List<FileListViewModel> fileListViewModels) {
        // A null list does nothing and posts no event. Otherwise, rows that are null or lack an sn
        // are skipped, and the refresh event is posted even when nothing was deleted, for example
        // for an empty list.
        if (fileListViewModels != null) {
            for (FileListViewModel fileListViewModel : fileListViewModels) {
                if (fileListViewModel != null && fileListViewModel.sn != null) {
                    FileDiskRepository.getInstance().delete(fileListViewModel.sn);
                }
            }

            RxBus.getInstance().post("event_refresh_received_list", null);
        }
    }

    /**
     * 上传文件
     */
    public void uploadFiles(List<File> fileList, FileListViewModel parentViewModel) {
        // Null or empty input returns before any engine call or event.
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        for (final File file : fileList) {
            // Each local file gets its own FileInfo and listener. The upload completion event is
            // posted from whichever callback finds the engine's upload list empty.
            FileInfo fileInfo = new FileInfo(file);
            fileInfo.setListener(new FileStatusListener() {
                @Override
                public void onStarted(FileInfo fileInfo) {
                    Logger.d(fileInfo.getName() + " 开始上传-->");
                }

                @Override
                public void onCompleted(FileInfo fileInfo) {
                    Logger.d(fileInfo.getName() + " 上传完成-->");
                    List<FileInfo> fileInfos = CubeEngine.getInstance().getFileManagerService().getUploadProcessFiles();
                    if (fileInfos == null || fileInfos.size() == 0) {
                        RxBus.getInstance().post("event_upload_completed", null);
                    }
                }

                @Override
                public void onFileStatusFailed(CubeError cubeError) {
                    Logger.e("上传失败-->fileName:" + file.getName() + "  i=" + cubeError.desc);
                    List<FileInfo> fileInfos = CubeEngine.getInstance().getFileManagerService().getUploadProcessFiles();
                    if (fileInfos == null || fileInfos.size() == 0) {
                        RxBus.getInstance().post("event_upload_completed", null);
                    }
                }

                @Override
                public void onProgress(FileInfo fileInfo, long current, long total) {

                }
            });

            // This is converted per file inside the loop. A null parent row, or one with sn
            // "root", gives null, which the log below prints as root.
            FileInfo parentFileInfo = toFileInfo(parentViewModel);
            CubeEngine.getInstance().getFileManagerService().upload(fileInfo, parentFileInfo);
            Logger.d("上传到-->" + (parentFileInfo == null ? "root" : parentFileInfo.getName())
                    + "   sn:" + (parentFileInfo == null ? "root" : parentFileInfo.getSn()));
        }
    }

    /**
     * 重命名
     */
    public void rename(FileListViewModel fileViewModel, String newName) {
        FileInfo fileInfo = toFileInfo(fileViewModel);
        CubeEngine.getInstance().getFileManagerService().rename(fileInfo, newName);
    }

    /**
     * 获取父文件
     */
    public Observable<FileListViewModel> getParentFile(String sn) {
        // A null parent from the repository maps to a null row through toViewModel.
        return FileDiskRepository.getInstance().queryParent(sn)
                .map(new Func1<FileInfo, FileListViewModel>() {
                    @Override
                    public FileListViewModel call(FileInfo fileInfo) {
                        return toViewModel(fileInfo);
                    }
                });
    }

    /**
     * 获取所有子文件
     */
    public Observable<List<FileListViewModel>> getChildren(String parentId) {
        // Each emitted list is expanded into single items, converted, and gathered back with
        // toList, so an empty list still comes out as one empty list.
        return FileDiskRepository.getInstance().queryByParentSn(parentId)
                .flatMap(new Func1<List<FileInfo>, Observable<List<FileListViewModel>>>() {
                    @Override
                    public Observable<List<FileListViewModel>> call(List<FileInfo> fileInfos) {
                        return Observable.from(fileInfos).map(new Func1<FileInfo, FileListViewModel>() {
                            @Override
                            public FileListViewModel call(FileInfo fileInfo) {
                                return toViewModel(fileInfo);
                            }
                        }).toList();
                    }
                });
    }

    /**
     * 删除对应父目录的文件信息
     */
    public void deleteByParent(String parentSn, List<FileInfo> files) {
        FileDiskRepository.getInstance().delete(parentSn, files);
    }

    /**
     * 转换成视图模型
     */
    public FileListViewModel toViewModel(FileInfo fileInfo) {
        // Null in gives null out. A FileInfo without a parent is marked with parentSn "root", the
        // same marker toFileInfo reverses, and the file type is stored as the number from getType.
        return fileInfo != null ?
                new FileListViewModel(fileInfo.getSn(), fileInfo.getName(),
                        fileInfo.getCreateTime(), fileInfo.getSize(), fileInfo.getParent() == null ? "root" : fileInfo.getParent().getSn(),
                        fileInfo.getType().getType(), fileInfo.getFile())
                : null;
    }

    /**
     * 判断是否是会议附件：
     * 1.是根目录下的
     * 2.名称为：会议附件
     */
    public boolean isConferenceAttachment(FileListViewModel fileListViewModel) {
        // Both checks are null-safe, so a null row, name or parent sn simply gives false. For
        // example, a row named 会议附件 inside a sub-folder has a parent sn other than "root" and is
        // not treated as an attachment folder.
        return fileListViewModel != null && fileListViewModel.getName() != null
                && fileListViewModel.getName().equals("会议附件")
                && fileListViewModel.getParentSn() != null && fileListViewModel.getParentSn().equals("root");
    }

    /**
     * 转换成视图列表
     */
    public List<FileListViewModel> toViewModelList(List<FileInfo> fileInfoList) {
        // A null input gives an empty list, never null, and null items inside the list become null
        // rows.
        List<FileListViewModel> fileListViewModels = new ArrayList<>();
        if (fileInfoList != null) {
            for (FileInfo fileInfo : fileInfoList) {
                fileListViewModels.add(toViewModel(fileInfo));
            }
        }

        return fileListViewModels;
    }

    /**
     * 转换成文件信息
     */
    public FileInfo toFileInfo(FileListViewModel fileViewModel) {
        FileInfo fileInfo = null;
        // Returns null for a null row, a missing sn or the "root" row, so callers hand null to the
        // engine for the top folder.
        if (fileViewModel != null && fileViewModel.getSn() != null && !fileViewModel.getSn().equals("root")) {
            fileInfo = new FileInfo(fileViewModel.name, fileViewModel.getSize(), FileType.parse(fileViewModel.getFileType()),
                    fileViewModel.getSn(), fileViewModel.getCreateTime());

            // The parent is rebuilt only as a placeholder carrying its sn, an empty name and zero
            // time, and a parent sn of "root" becomes null. getParentSn must be non-null here,
            // since equals is called on it.
            FileInfo parentFileInfo = fileViewModel.getParentSn().equals("root") ?
                    null : new FileInfo("", FileType.parse(100), fileViewModel.getParentSn(), 0L);
            fileInfo.setParent(parentFileInfo);
        }

        return fileInfo;
    }

    /**
     * 删除文件
     */
    public void deleteFile(FileListViewModel fileViewModel) {
        // Single-row version of deleteFiles, going through the same toFileInfo conversion.
        Logger.d("执行了引擎delete--》");
        FileInfo fileInfo = toFileInfo(fileViewModel);
        CubeEngine.getInstance().getFileManagerService().delete(fileInfo);
    }
}
