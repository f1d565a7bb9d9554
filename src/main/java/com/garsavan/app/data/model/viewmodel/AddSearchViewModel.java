/*
 * Flat holder for one user search result, made only of public fields and no methods, so callers
 * read and write them directly; isFriend is the only field given a value in its declaration, and
 * that value is false.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.UserEntity;

/**
 * 搜索用户列表的实体类
 */

public class AddSearchViewModel {
    public long id;
    public String cube;
    public String nickname;
    public int sex;
    public String face;
    public String smallFace;
    public String largeFace;
    public String email;
    public String mCode;
    public String qrCode;
    public String mobile;
    public String password;
    public String token;
    public long updateTimestamp;
    public long index;
    public String lastClientId;
    public int state;

    public int type;
    public int status;
    public String addition;
    public String name;
    public UserEntity.Auth auth;
    public UserEntity.Profile profile;

    public boolean isFriend = false;

}
