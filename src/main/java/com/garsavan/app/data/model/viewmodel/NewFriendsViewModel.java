/*
 * Holds one entry of a new-friends list: a user's account and profile fields, a friend flag and a
 * total count held beside them. It has the same user fields as NewFriendsDetailViewModel but
 * extends BaseModel and adds total. All fields are public with no accessors, so callers assign
 * them directly.
 */
package com.garsavan.app.data.model.viewmodel;

import com.garsavan.app.data.model.BaseModel;
import com.garsavan.app.data.model.remotemodel.UserEntity;

public class NewFriendsViewModel extends BaseModel {

    /**
     * A plain int with no link to the other fields in this class; nothing here keeps it in step
     * with any list length.
     */
    public int total;

    public long id;                     //用户id
    public String token;                //Token
    public String name;                 //用户名
    public String nickname;             //昵称
    public String password;             //用户密码
    public String email;                //邮箱
    public String mobile;               //手机号
    public String face;                 //头像
    public String smallFace;            //小头像图标
    public String largeFace;            //大头像图标
    public String cube;
    public String mCode;
    public int sex;                     //性别
    public String qrCode;               //二维码
    public int status;                  //状态
    public int type;                    //用户类型
    public long updateTimestamp;
    /**
     * Starts false until a caller sets it.
     */
    public boolean isFriend = false;

    public int state;
    public String lastClientId;
    public UserEntity.Auth auth;
    public UserEntity.Profile profile;
    public String addition;
    public long index;

    /**
     * Unlike NewFriendsDetailViewModel, this writes token, password and mCode exactly as stored,
     * so a password of abc appears as password='abc' in the output.
     */
    @Override
    public String toString() {
        return "NewFriendsViewModel{" +
                "total=" + total +
                ", id=" + id +
                ", token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", password='" + password + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", face='" + face + '\'' +
                ", smallFace='" + smallFace + '\'' +
                ", largeFace='" + largeFace + '\'' +
                ", cube='" + cube + '\'' +
                ", mCode='" + mCode + '\'' +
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
