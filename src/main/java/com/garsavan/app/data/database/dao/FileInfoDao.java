/*
 * Declares operations on the local file table, where entries are addressed by sn strings and
 * grouped by parentSn. Most queries return rx Observables, but queryByName returns its List
 * directly, so its result is ready when the call returns.
 */
package com.garsavan.app.data.database.dao;

import com.garsavan.app.data.model.databasemodel.TbFile;

import java.util.List;

import rx.Observable;

/**
 * 类描述：本地数据库中对于文件表tb_file的一些方法接口
 */
public interface FileInfoDao {
    void add(TbFile fileInfo);

    void add(List<TbFile> fileInfos);

    void emptyByParentSn(String parentSn);

    Observable<List<TbFile>> queryByParentSn(String parentSn);

    List<TbFile> queryByName(String filename);

    Observable<List<TbFile>> queryByNameLike(String filename);

    void updateBySn(String sn, String fileName, String parentSn);

    void delete(String fileSn);

    /**
     * Overloads delete(String) to remove several entries at once by passing the entities
     * themselves rather than their sn values.
     */
    void delete(List<TbFile> fileInfos);

    Observable<List<TbFile>> queryBySn(String fileSn);

    void deleteAll();

    /**
     * 查询对应会议的所有文件列表
     */
    Observable<List<TbFile>> queryByConferenceId(String conferenceId);

    /**
     * 查询全部的下载文件列表
     */
    Observable<List<TbFile>> queryReceivedFiles();
}
