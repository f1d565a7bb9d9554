/*
 * Declares operations on the user table: single and bulk inserts, field-specific updates keyed by
 * userId, deletes by one id or a list, and Observable-returning lookups by id, cube, phone or a
 * list of ids.
 */
package com.garsavan.app.data.database.dao;

import com.garsavan.app.data.model.databasemodel.TbUser;

import java.util.List;

import rx.Observable;

/**
 * 类描述：数据库对于tb_user表的一些方法接口
 */
public interface UserDao {

    void add(TbUser tbUser);

    void add(List<TbUser> userList);

    /**
     * 根据userId更新头像face，大图largeFace，小图smallFace
     */
    void updateUserFace(long userId, String face, String largeFace, String smallFace);

    /**
     * 根据userId更新用户的姓名
     */
    void updateUserName(long userId, String name);

    /**
     * 根据userId更新用户的性别
     */
    void updateUserSex(long userId, int sex);

    /**
     * 根据userId更新用户的生日
     */
    void updateUserBirthday(long userId, String birthday);

    /**
     * 根据userId更新用户的手机号
     */
    void updateUserMobile(long userId, String mobile);

    /**
     * 根据userId更新用户的邮箱
     */
    void updateUserEmail(long userId, String email);

    /**
     * Takes the whole entity, unlike the methods above, which take only a userId and the new field
     * values.
     */
    void update(TbUser tbUser);

    void deleteByUserId(long userId);

    void deleteByUserIdList(List<Long> userIdList);

    Observable<List<TbUser>> queryAll();

    Observable<TbUser> queryByUserId(long userId);

    Observable<TbUser> queryByUserCube(String usercube);

    /**
     * 根据手机号查询用户信息
     */
    Observable<TbUser> queryByUserPhone(String phone);

    /**
     * Takes a list of ids, like deleteByUserIdList, and yields the matching users as a single
     * list.
     */
    Observable<List<TbUser>> queryUserList(List<Long> userIdList);

    Observable<List<TbUser>> queryContactsList();
}
