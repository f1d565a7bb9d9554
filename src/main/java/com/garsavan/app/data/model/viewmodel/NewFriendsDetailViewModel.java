/*
 * Carries one user's details for a friend-request detail view, with a flag for whether that user
 * is already a friend. It is a plain holder with public fields and no accessors, so callers set
 * and read fields directly. Its only behavior is toString, which masks token, password and mCode
 * before the text is built.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.remotemodel.UserEntity;

public class NewFriendsDetailViewModel {

    public long id;                      //用户id
    public String token;                 //Token
    public String name;                  //用户名
    public String nickname;              //昵称
    public String password;              //用户密码
    public String email;                 //邮箱
    public String mobile;                //手机号
    public String face;                  //头像
    public String smallFace;             //小头像图标
    public String largeFace;             //大头像图标
    public String cube;
    public String mCode;
    public int sex;                     //性别
    public String qrCode;                //二维码
    public int status;                   //状态
    public int type;                     //用户类型
    public long updateTimestamp;
    /**
     * Defaults to false, so a detail built without setting it reads as not yet a friend.
     */
    public boolean isFriend = false;              //是否已经是好友关系

    public int state;
    public String lastClientId;
    public UserEntity.Auth auth;
    public UserEntity.Profile profile;
    public String addition;
    public long index;

    @Override
    public String toString() {
        // Token, password and mCode print as *** whenever they are non-null and as null otherwise,
        // so a token of abc shows as token='***'; every other field prints its stored value, with
        // auth and profile written through their own toString.
        return "NewFriendsDetailViewModel{" +
                "id=" + id +
                ", token='" + (token == null ? "null" : "***") + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", password='" + (password == null ? "null" : "***") + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", face='" + face + '\'' +
                ", smallFace='" + smallFace + '\'' +
                ", largeFace='" + largeFace + '\'' +
                ", cube='" + cube + '\'' +
                ", mCode='" + (mCode == null ? "null" : "***") + '\'' +
                ", sex=" + sex +
                ", qrCode='" + qrCode + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", updateTimestamp=" + updateTimestamp +
                ", isFriend=" + isFriend +
                ", status=" + state +
                ", lastClientId='" + lastClientId + '\'' +
                ", auth=" + auth +
                ", profile=" + profile +
                ", addition='" + addition + '\'' +
                ", index=" + index +
                '}';
    }
}
