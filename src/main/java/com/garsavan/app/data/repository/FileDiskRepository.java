/*
 * Keeps local records of files, converting FileInfo and FileMessage objects to TbFile rows and
 * back with FileInfoMapper. Writes are synchronous calls on a DAO fetched from DatabaseFactory at
 * each use. Reads return the DAO's Observables mapped back to FileInfo. The two-argument delete
 * clears one parent's children and then inserts a new list, so it replaces that folder's contents.
 * One lazily created instance is shared through getInstance.
 */
package com.garsavan.app.data.repository;

import com.garsavan.app.data.database.DatabaseFactory;
import com.garsavan.app.data.database.dao.FileInfoDao;
import com.garsavan.app.data.model.databasemodel.TbFile;
import com.garsavan.app.data.model.mapper.FileInfoMapper;

import cube.service.file.FileInfo;
import cube.service.message.FileMessage;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FileDiskRepository {

    private DatabaseFactory mDatabaseFactory = new DatabaseFactory();

    private FileInfoMapper mModelMapper = new FileInfoMapper();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile FileDiskRepository mInstance;

    private FileDiskRepository() {
    }

    /**
     * The first null check avoids locking after creation; the second, inside the lock, keeps two
     * racing threads from each building an instance.
     */
    public static FileDiskRepository getInstance() {
        if (mInstance == null) {
            synchronized (FileDiskRepository.class) {
                if (mInstance == null) {
                    mInstance = new FileDiskRepository();
                }
            }
        }
        return mInstance;
    }

    public FileInfoDao getDao() {
        return mDatabaseFactory.createFileInfoDao();
    }

    public void add(FileInfo fileInfo) {
        TbFile tbMessage = mModelMapper.convertTo(fileInfo);
        getDao().add(tbMessage);
    }

    /**
     * The whole list is converted first and then handed to the DAO in one call.
     */
    public void add(List<FileInfo> fileInfoList) {
        List<TbFile> tbMessageList = mModelMapper.convertTo(fileInfoList);
        getDao().add(tbMessageList);
    }

    public void add(FileMessage fileMessage) {
        TbFile tbMessage = mModelMapper.convertTo(fileMessage);
        getDao().add(tbMessage);
    }

    public void delete(String sn) {
        getDao().delete(sn);
    }

    public void delete(List<FileInfo> fileInfoList) {
        List<TbFile> tbMessageList = mModelMapper.convertTo(fileInfoList);
        getDao().delete(tbMessageList);
    }

    /**
     * 清空所有文件记录
     */
    public void deleteAll() {
        getDao().deleteAll();
    }

    /**
     * 清空父节点下的文件记录，再插入新的文件列表
     */
    public void delete(String parentsn, List<FileInfo> fileInfoList) {
        // Clearing comes before inserting. If the new items share this parent, the reverse order
        // would remove them again.
        getDao().emptyByParentSn(parentsn);
        add(fileInfoList);
    }

    public void rename(String sn, String title) {
        // rename and move share updateBySn, each passing null for the field it is not meant to
        // change.
        getDao().updateBySn(sn, title, null);
    }

    public void move(String sn, String parentsn) {
        getDao().updateBySn(sn, null, parentsn);
    }

    public Observable<List<FileInfo>> queryReceivedFiles() {
        return getDao().queryReceivedFiles().map(new Func1<List<TbFile>, List<FileInfo>>() {
            @Override
            public List<FileInfo> call(List<TbFile> tbMessages) {
                return mModelMapper.convertFrom(tbMessages);
            }
        });
    }

    /**
     * 名字模糊搜索
     */
    public Observable<List<FileInfo>> queryByNameLike(String name) {
        // The name is passed to the DAO as given; the match rule is up to the DAO query.
        return getDao().queryByNameLike(name).map(new Func1<List<TbFile>, List<FileInfo>>() {
            @Override
            public List<FileInfo> call(List<TbFile> tbMessages) {
                return mModelMapper.convertFrom(tbMessages);
            }
        });
    }

    public Observable<List<FileInfo>> queryByParentSn(String parentsn) {
        // Rows are converted one at a time and regathered with toList, so an empty row list still
        // emits an empty FileInfo list.
        return getDao().queryByParentSn(parentsn).flatMap(new Func1<List<TbFile>, Observable<List<FileInfo>>>() {
            @Override
            public Observable<List<FileInfo>> call(List<TbFile> tbFiles) {
                return Observable.from(tbFiles).map(new Func1<TbFile, FileInfo>() {
                    @Override
                    public FileInfo call(TbFile tbFile) {
                        return mModelMapper.convertFrom(tbFile);
                    }
                }).toList();
            }
        });
    }

    public Observable<FileInfo> queryParent(String parentsn) {
        return getDao().queryBySn(parentsn).map(new Func1<List<TbFile>, FileInfo>() {
            @Override
            public FileInfo call(List<TbFile> tbFiles) {
                // Takes the first matching row, or null when none match. It then returns the
                // parent of the converted record rather than the record itself.
                TbFile tbFile = (tbFiles == null || tbFiles.size() == 0) ? null : tbFiles.get(0);
                FileInfo fileInfo = mModelMapper.convertFrom(tbFile);
                return fileInfo.getParent();
            }
        });
    }

}
