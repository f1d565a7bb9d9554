/*
 * Maps tb_user, one row per user. A row holds the numeric user id, the userCube string, account
 * fields, three face image strings, sex, QR code, status, type, a friend flag and an update
 * timestamp. userId, userCube and email are declared NOT NULL. userId is a primitive long and is
 * always stored, as 0 if unset, while userCube and email must be set before insert. The generated
 * id is separate from userId, and no column is declared unique.
 */
package com.garsavan.app.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @description 用户表
 */
@DatabaseTable(tableName = "tb_user")
public class TbUser {

    /**
     * Local row key assigned by the database; it is unrelated to userId below.
     */
    @DatabaseField(generatedId = true)
    private long id;                                               //id
    /**
     * NOT NULL on a primitive long always holds; an unset userId is written as 0.
     */
    @DatabaseField(canBeNull = false, columnName = "user_id")
    private long userId;                                           //用户id
    @DatabaseField(canBeNull = false, columnName = "user_cube")
    private String userCube;                                       //用户cube
    @DatabaseField(columnName = "username")
    private String username;                                       //账号
    @DatabaseField(columnName = "nickname")
    private String nickname;                                       //昵称
    @DatabaseField(columnName = "mobile")
    private String mobile;                                         //手机号
    /**
     * email must be non-null at insert time, even though mobile and username may be null.
     */
    @DatabaseField(canBeNull = false, columnName = "email")
    private String email;                                          //邮箱
    @DatabaseField(columnName = "password")
    private String password;                                       //密码
    @DatabaseField(columnName = "face")
    private String face;                                           //头像
    @DatabaseField(columnName = "large_face")
    private String largeFace;                                      //大头像
    @DatabaseField(columnName = "small_face")
    private String smallFace;                                      //小头像
    /**
     * sex, status and type are plain ints whose codes are not defined in this class; each is 0
     * when unset.
     */
    @DatabaseField(columnName = "sex")
    private int sex;                                               //性别
    @DatabaseField(columnName = "qr_code")
    private String qrCode;                                         //二维码
    @DatabaseField(columnName = "status")
    private int status;                                            //用户状态
    @DatabaseField(columnName = "type")
    private int type;                                              //用户类型
    /**
     * Defaults to false, so a user row is not a friend unless setIsFriend(true) is called.
     */
    @DatabaseField(columnName = "is_friend")
    private boolean isFriend = false;                                   //是否是好友
    /**
     * Has no default, so it stores 0 if never set.
     */
    @DatabaseField(columnName = "update_timestamp")
    private long updateTimestamp;                                  //更新时间戳


    public String getEmail() {
        return email;
    }

    public String getFace() {
        return face;
    }

    public long getId() {
        return id;
    }

    public String getLargeFace() {
        return largeFace;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getQrCode() {
        return qrCode;
    }

    public int getSex() {
        return sex;
    }

    public String getSmallFace() {
        return smallFace;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUserCube() {
        return userCube;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The getter uses the isFriend form while the setter is setIsFriend. ORMLite maps fields
     * directly unless told to use get/set methods, so these names do not affect the column.
     */
    public boolean isFriend() {
        return isFriend;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public void setLargeFace(String largeFace) {
        this.largeFace = largeFace;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSmallFace(String smallFace) {
        this.smallFace = smallFace;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setUserCube(String userCube) {
        this.userCube = userCube;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Concatenates all 17 columns, with String values quoted.
        return "TbUser{" +
                "id=" + id +
                ", userId=" + userId +
                ", userCube='" + userCube + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", password='" + password + '\'' +
                ", face='" + face + '\'' +
                ", largeFace='" + largeFace + '\'' +
                ", smallFace='" + smallFace + '\'' +
                ", sex=" + sex +
                ", qrCode='" + qrCode + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", isFriend=" + isFriend +
                ", updateTimestamp=" + updateTimestamp +
                '}';
    }
}
