/*
 * Declares add, update, delete and lookup operations on the group table. A group can be found
 * either by its numeric id or by its groupCube string.
 */
package com.garsavan.app.data.database.dao;

import com.garsavan.app.data.model.databasemodel.TbGroup;

import java.util.List;

import rx.Observable;

/**
 * 类描述：数据库对于Tb_Group表的一些方法接口
 */
public interface GroupDao {

    void add(TbGroup tbGroup);

    void add(List<TbGroup> groupList);

    void update(TbGroup tbGroup);

    void deleteByGroupId(long id);

    void deleteByGroupCube(String groupCube);

    Observable<List<TbGroup>> queryAll();

    Observable<TbGroup> queryByGroupCube(String groupCube);

    Observable<TbGroup> queryByGroupId(long groupId);
}
