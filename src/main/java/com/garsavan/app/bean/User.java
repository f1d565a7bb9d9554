/*
 * Serializable user record extending SortModel, so sortLetters and number are serialized along
 * with it; it carries identity, token and password strings, profile image paths, client details
 * and conference membership. Every field is public, and every field except member also has
 * accessors that read and write the same field. toString prints every instance field except
 * member.
 */
package com.garsavan.app.bean;

import android.graphics.Bitmap;

import cube.service.conference.Conference;

import java.io.Serializable;

public class User extends SortModel implements Serializable {


    /**
     * Fixed version id, so serialized User data stays readable after compatible class changes;
     * changing it makes earlier serialized instances fail to deserialize. Default serialization
     * also writes member, so that object must be serializable or null when a User is written.
     */
    private static final long serialVersionUID = 1L;

    public long id;

    /**
     * String id kept apart from the numeric id; toString prints both.
     */
    public String cube;

    public String token;


    /**
     * name and nickname are independent; nothing here falls back from one to the other when either
     * is null.
     */
    public String name;

    public String nickname;

    /**
     * 邮箱
     */
    public String email;

    public String qrCode;

    public String mobile;

    public String pwd;
    /**
     * 头像
     */
    public String face;
    /**
     * 大图
     */
    public String largeFace;
    /**
     * 小图
     */
    public String smallFace;

    /**
     * 性别
     */
    public int sex;

    /**
     * status, type and state are three separate ints; no range is checked, so each setter stores
     * any int, and all three start at 0.
     */
    public int status;

    public int type;

    /**
     * Its accessors are isFriend and setIsFriend, and both work on this field.
     */
    public boolean isFriend;

    /**
     * Raw long with no unit applied here; it is 0 until set, as are applyTime and index.
     */
    public long updateTimestamp;

    /**
     * transient, so it is left out of serialization and a deserialized User has a null bitmap
     * until it is set again; toString still prints it.
     */
    public transient Bitmap bitmap;

    public boolean direct;

    /**
     * 客户端信息
     */
    public String plat;
    /**
     * version and vendor, like plat, are free-form strings that stay null until set.
     */
    public String version;
    public String vendor;

    public long applyTime;

    /**
     * Plain long, 0 until set; this class does not relate it to SortModel's sortLetters or number.
     */
    public long index;

    public int state;

    /**
     * 会议成员相关信息
     */
    public Conference.Member member;

    /**
     * Static accessor that returns the constant 1L and does not depend on any instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public long getApplyTime() {
        return applyTime;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCube() {
        return cube;
    }

    public String getEmail() {
        return email;
    }

    public String getFace() {
        return face;
    }

    public long getId() {
        return id;
    }

    public long getIndex() {
        return index;
    }

    public String getLargeFace() {
        return largeFace;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPlat() {
        return plat;
    }

    public String getPwd() {
        return pwd;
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

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDirect() {
        return direct;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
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

    public void setIndex(long index) {
        this.index = index;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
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

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds a one-line dump in which string fields are wrapped in single quotes, null values
     * print as null, and bitmap prints through Bitmap.toString.
     */
    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", id=" + id +
                ", cube='" + cube + '\'' +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", pwd='" + pwd + '\'' +
                ", face='" + face + '\'' +
                ", largeFace='" + largeFace + '\'' +
                ", smallFace='" + smallFace + '\'' +
                ", qrCode='" + qrCode + '\'' +
                ", sex=" + sex +
                ", status=" + status +
                ", type=" + type +
                ", isFriend=" + isFriend +
                ", updateTimestamp=" + updateTimestamp +
                ", bitmap=" + bitmap +
                ", direct=" + direct +
                ", plat='" + plat + '\'' +
                ", version='" + version + '\'' +
                ", vendor='" + vendor + '\'' +
                ", applyTime=" + applyTime +
                ", index=" + index +
                ", state=" + state +
                '}';
    }
}
