/*
 * Copies user records field by field, both ways, between the database row type TbUser and the
 * remote UserEntity. The list methods map each element through the single-item methods.
 * convertFrom builds a new UserEntity with its own nested Profile and fills the flat profile
 * columns into it. convertTo copies back, and skips the profile columns when profile is null. A
 * null single input throws IllegalArgumentException, while any other exception during copying is
 * logged and the method returns null; no state is kept between calls.
 */
package com.garsavan.app.data.model.mapper;

import com.ralverel.tools.util.Logger;
import com.garsavan.app.data.model.databasemodel.TbUser;
import com.garsavan.app.data.model.remotemodel.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户实体类映射转换类
 * 1>.from  作用：将数据库的TbUser类转换到远程UserEntity类
 * 2>.to    作用：将远程UserEntity类转换到数据库TbUser类
 */
public class UserEntityMapper {
    public UserEntityMapper() {

    }

    /**
     * user数据库实体转用户实体
     */
    public UserEntity convertFrom(TbUser tbUser) {
        // The null check sits outside the try block, so this exception reaches the caller instead
        // of being turned into a null result.
        if (tbUser == null) {
            throw new IllegalArgumentException("TbUser can't be null");
        }

        UserEntity userEntity = null;
        try {
            userEntity = new UserEntity();
            // Profile is an inner class and needs an enclosing UserEntity to be created. It must
            // exist before the profile assignments below, or they would fail on a null profile.
            userEntity.profile = userEntity.new Profile();
            userEntity.id = tbUser.getUserId();
            userEntity.cube = tbUser.getUserCube();
            userEntity.name = tbUser.getUsername();
            userEntity.nickname = tbUser.getNickname();
            userEntity.mCode = tbUser.getmCode();
            userEntity.mobile = tbUser.getMobile();
            userEntity.email = tbUser.getEmail();
            userEntity.profile.mobile = tbUser.getProfileMobile();
            userEntity.profile.email = tbUser.getProfileEmail();
            userEntity.profile.birthday = tbUser.getProfileBirthday();
            userEntity.profile.business = tbUser.getProfileBusiness();
            userEntity.profile.industry = tbUser.getProfileIndustry();
            userEntity.password = tbUser.getPassword();
            userEntity.face = tbUser.getFace();
            userEntity.largeFace = tbUser.getLargeFace();
            userEntity.smallFace = tbUser.getSmallFace();
            userEntity.sex = tbUser.getSex();
            userEntity.qrCode = tbUser.getQrCode();
            userEntity.status = tbUser.getStatus();
            userEntity.type = tbUser.getType();
            userEntity.isFriend = tbUser.getIsFriend();
            userEntity.updateTimestamp = tbUser.getUpdateTimestamp();
        } catch (Exception e) {
            // Any exception thrown by a TbUser getter ends here, and the caller gets null rather
            // than a half-filled entity.
            Logger.error("将TbUser转换为User出错");
            e.printStackTrace();
            userEntity = null;
        }
        return userEntity;
    }

    /**
     * user数据库实体列表转用户实体列表
     */
    public List<UserEntity> convertFrom(List<TbUser> tbUserList) {
        List<UserEntity> userList = new ArrayList<UserEntity>();
        // A null list throws NullPointerException, and a null element throws
        // IllegalArgumentException, which ends the whole loop. Each failed conversion adds null,
        // so the result keeps the input's size and order but may hold nulls.
        for (TbUser tbUser : tbUserList) {
            userList.add(convertFrom(tbUser));
        }

        return userList;
    }

    /**
     * 用户实体转user数据库实体
     */
    public TbUser convertTo(UserEntity userEntity) {
        if (userEntity == null) {
            throw new IllegalArgumentException("UserEntity can't be null");
        }

        TbUser tbUser = null;
        try {
            tbUser = new TbUser();
            tbUser.setUserId(userEntity.id);
            tbUser.setUserCube(userEntity.cube);
            tbUser.setUsername(userEntity.name);
            tbUser.setNickname(userEntity.nickname);
            tbUser.setmCode(userEntity.mCode);
            tbUser.setMobile(userEntity.mobile);
            tbUser.setEmail(userEntity.email);
            tbUser.setPassword(userEntity.password);
            tbUser.setFace(userEntity.face);
            tbUser.setLargeFace(userEntity.largeFace);
            tbUser.setSmallFace(userEntity.smallFace);
            tbUser.setSex(userEntity.sex);
            tbUser.setQrCode(userEntity.qrCode);
            tbUser.setStatus(userEntity.status);
            tbUser.setType(userEntity.type);
            tbUser.setIsFriend(userEntity.isFriend);
            tbUser.setUpdateTimestamp(userEntity.updateTimestamp);
            // When the remote entity has no profile, the five profile columns keep whatever a new
            // TbUser holds.
            if (userEntity.profile != null) {
                tbUser.setProfileMobile(userEntity.profile.mobile);
                tbUser.setProfileEmail(userEntity.profile.email);
                tbUser.setProfileBirthday(userEntity.profile.birthday);
                tbUser.setProfileBusiness(userEntity.profile.business);
                tbUser.setProfileIndustry(userEntity.profile.industry);
            }
        } catch (Exception e) {
            Logger.error("将User转换为TbUser出错");
            e.printStackTrace();
            tbUser = null;
        }

        return tbUser;
    }

    /**
     * 用户实体列表转user数据库实体
     */
    public List<TbUser> convertTo(List<UserEntity> userList) {
        List<TbUser> tbUserList = new ArrayList<>();
        // Behaves like the list version of convertFrom: a null element stops the loop with
        // IllegalArgumentException, and each failed item adds a null entry at the same index.
        for (UserEntity user : userList) {
            tbUserList.add(convertTo(user));
        }

        return tbUserList;
    }
}
