/*
 * Holds a user's profile for a detail view: ids, names, contact data, qrCode, birthday as a
 * string, sex as an int, three face image strings and a friend flag. Fields are public and also
 * reached through getters and setters that only read and assign.
 */
package com.garsavan.app.data.model.viewmodel;

/**
 * Declares no toString, so printing one shows only the class name and hash code from Object.
 */
public class UserDetailViewModel {

    public String userCube;
    public long userId;//用户id
    public String username;
    public String nickname;
    public String email;
    public String mobile;
    public String qrCode;
    public String mCode;
    public String birthday;
    public int sex;
    public String face;
    public String smallFace;
    public String largeFace;
    /**
     * Starts false; its accessors are named isFriend and setFriend, so bean-style tools see a
     * property called friend rather than isFriend.
     */
    public boolean isFriend = false;

    public String getBirthday() {
        return birthday;
    }

    public String getEmail() {
        return email;
    }

    public String getFace() {
        return face;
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

    public String getQrCode() {
        return qrCode;
    }

    public int getSex() {
        return sex;
    }

    public String getSmallFace() {
        return smallFace;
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
     * Named getmCode and setmCode, keeping the field's lowercase m right after get and set.
     */
    public String getmCode() {
        return mCode;
    }

    public boolean isFriend() { return isFriend; }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setFriend(boolean friend) { isFriend = friend; }

    public void setLargeFace(String largeFace) {
        this.largeFace = largeFace;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

}
