/*
 * Maps one row of tb_user to a Java object through ORMLite, with one column per private field. The
 * columns cover identity (userId, userCube), account names, contact data, profile details, avatar
 * images, status codes, a friend flag and an update timestamp. ORMLite binds the fields directly
 * from the annotations, while app code reads and writes them through plain getters and setters
 * that neither validate nor transform values. Only userId and userCube are declared non-null, so
 * every other String column may be NULL. The int, long and boolean fields fall back to 0 or false
 * when a value is never set.
 */
package com.garsavan.app.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 好友信息类
 */
@DatabaseTable(tableName = "tb_user")
public class TbUser extends TbBase {
    /**
     * Both user_id and user_cube are NOT NULL columns. For the String userCube this means the
     * database refuses an insert with a null value, whereas userId, being a primitive, is stored
     * as 0 when unset.
     */
    @DatabaseField(canBeNull = false, columnName = "user_id")
    private long userId;

    @DatabaseField(canBeNull = false, columnName = "user_cube")
    private String userCube;

    @DatabaseField(columnName = "username")
    private String username;
    @DatabaseField(columnName = "nickname")
    private String nickname;
    @DatabaseField(columnName = "m_code")
    private String mCode;
    @DatabaseField(columnName = "mobile")
    private String mobile;
    @DatabaseField(columnName = "email")
    private String email;
    /**
     * The profile mobile and email columns are stored apart from mobile and email above. Nothing
     * in this class copies one pair into the other, so they can differ.
     */
    @DatabaseField(columnName = "profile_mobile")
    private String profileMobile;
    @DatabaseField(columnName = "profile_email")
    private String profileEmail;
    @DatabaseField(columnName = "profile_birthday")
    private String profileBirthday;
    @DatabaseField(columnName = "profile_business")
    private String profileBusiness;
    @DatabaseField(columnName = "profile_industry")
    private String profileIndustry;
    @DatabaseField(columnName = "password")
    private String password;
    /**
     * Three avatar columns are kept side by side as plain strings, and this class enforces no link
     * between face, largeFace and smallFace.
     */
    @DatabaseField(columnName = "face")
    private String face;
    @DatabaseField(columnName = "large_face")
    private String largeFace;
    @DatabaseField(columnName = "small_face")
    private String smallFace;
    /**
     * sex, status and type are raw int codes whose values are not defined in this class, and an
     * unset value reads as 0.
     */
    @DatabaseField(columnName = "sex")
    private int sex;
    @DatabaseField(columnName = "qr_code")
    private String qrCode;
    @DatabaseField(columnName = "status")
    private int status;
    @DatabaseField(columnName = "type")
    private int type;
    /**
     * The false initializer only matters for objects built in code; when a row is loaded, ORMLite
     * assigns the stored column value over it.
     */
    @DatabaseField(columnName = "is_friend")
    private boolean isFriend = false;
    @DatabaseField(columnName = "update_timestamp")
    private long updateTimestamp;

    public String getEmail() {
        return email;
    }

    public String getFace() {
        return face;
    }

    /**
     * Named getIsFriend rather than isFriend, so bean introspection reports the property as
     * isFriend. By default ORMLite sets the field itself and does not go through these accessors.
     */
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

    /**
     * getmCode and setmCode keep the lowercase m after get and set, so bean introspection derives
     * the property name mCode from them.
     */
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
        // Prints each of the twenty-two fields declared here in declaration order as name=value.
        // String fields are quoted, so a null one prints as 'null'.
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
