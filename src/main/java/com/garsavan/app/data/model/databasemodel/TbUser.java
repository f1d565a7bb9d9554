/*
 * Maps one user row of the ORMLite table tb_user onto a bean with a getter and setter per column.
 * The row holds a numeric id and a required cube string, the login name and nickname, contact
 * fields, a separate set of profile fields, three face strings, a QR code, int codes for sex,
 * status and type, a friend flag and an update timestamp. Every value is stored as given: nothing
 * is derived, synced or validated inside the class. isFriend starts as false for objects built in
 * code, and toString concatenates every field.
 */
package com.garsavan.app.data.model.databasemodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_user")
public class TbUser extends TbBase {
    /**
     * For the primitive userId, canBeNull = false can never reject anything, and an unset id
     * persists as 0. userCube is a String, so leaving it null breaks the column's NOT NULL
     * constraint and the database refuses the insert or update.
     */
    @DatabaseField(canBeNull = false, columnName = "user_id")
    private long userId;    //用户Id

    @DatabaseField(canBeNull = false, columnName = "user_cube")
    private String userCube;    //用户Cube

    @DatabaseField(columnName = "username")
    private String username;    //用户登录名

    @DatabaseField(columnName = "nickname")
    private String nickname;    //用户昵称

    /**
     * The accessors for this field are named getmCode and setmCode, keeping the field's lowercase
     * first letter, and callers must use those exact names.
     */
    @DatabaseField(columnName = "m_code")
    private String mCode;   //用户编码

    @DatabaseField(columnName = "mobile")
    private String mobile;  //用户电话

    @DatabaseField(columnName = "email")
    private String email;   //用户邮箱

    /**
     * The profile mobile and email are separate columns from mobile and email; the class never
     * copies one pair into the other.
     */
    @DatabaseField(columnName = "profile_mobile")
    private String profileMobile;   //个人资料的电话

    @DatabaseField(columnName = "profile_email")
    private String profileEmail;    //个人资料的邮箱

    /**
     * Birthday is free-form text, with no date parsing or format check here.
     */
    @DatabaseField(columnName = "profile_birthday")
    private String profileBirthday; //个人资料的生日

    @DatabaseField(columnName = "profile_business")
    private String profileBusiness; //个人资料的职业

    @DatabaseField(columnName = "profile_industry")
    private String profileIndustry; //个人资料的行业

    @DatabaseField(columnName = "password")
    private String password;   //用户密码

    @DatabaseField(columnName = "face")
    private String face;    //用户头像

    @DatabaseField(columnName = "large_face")
    private String largeFace;   //用户大头像

    @DatabaseField(columnName = "small_face")
    private String smallFace;   //用户小头像

    /**
     * Sex, status and type are plain ints with no meaning or range attached in this class.
     */
    @DatabaseField(columnName = "sex")
    private int sex;    //用户性别

    @DatabaseField(columnName = "qr_code")
    private String qrCode;  //二维码

    @DatabaseField(columnName = "status")
    private int status; //用户状态

    @DatabaseField(columnName = "type")
    private int type;   //用户类型

    /**
     * The initializer gives false to objects created in code. When a row is loaded, ORMLite
     * overwrites the field with the stored value. Being a primitive boolean, it can never be null,
     * and its accessors use the getIsFriend and setIsFriend form.
     */
    @DatabaseField(columnName = "is_friend")
    private boolean isFriend = false; //是否是好友

    /**
     * The timestamp changes only through its setter; this class never refreshes it on save.
     */
    @DatabaseField(columnName = "update_timestamp")
    private long updateTimestamp;  //更新时间戳

    public String getEmail() {
        return email;
    }

    public String getFace() {
        return face;
    }

    public boolean getIsFriend() {
        return isFriend;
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

    public String getProfileBirthday() {
        return profileBirthday;
    }

    public String getProfileBusiness() {
        return profileBusiness;
    }

    public String getProfileEmail() {
        return profileEmail;
    }

    public String getProfileIndustry() {
        return profileIndustry;
    }

    public String getProfileMobile() {
        return profileMobile;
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

    public String getmCode() {
        return mCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFace(String face) {
        this.face = face;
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

    public void setProfileBirthday(String profileBirthday) {
        this.profileBirthday = profileBirthday;
    }

    public void setProfileBusiness(String profileBusiness) {
        this.profileBusiness = profileBusiness;
    }

    public void setProfileEmail(String profileEmail) {
        this.profileEmail = profileEmail;
    }

    public void setProfileIndustry(String profileIndustry) {
        this.profileIndustry = profileIndustry;
    }

    public void setProfileMobile(String profileMobile) {
        this.profileMobile = profileMobile;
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

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }

    @Override
    public String toString() {
        // Lists every column in declaration order; null Strings print as null inside the quotes.
        return "TbUser{" +
                "userId=" + userId +
                ", userCube='" + userCube + '\'' +
                ", username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", mCode='" + mCode + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", profileMobile='" + profileMobile + '\'' +
                ", profileEmail='" + profileEmail + '\'' +
                ", profileBirthday='" + profileBirthday + '\'' +
                ", profileBusiness='" + profileBusiness + '\'' +
                ", profileIndustry='" + profileIndustry + '\'' +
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
