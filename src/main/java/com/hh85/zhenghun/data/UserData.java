/*
 * Holds one listed user as ten Strings stored as given, with no parsing or checks. FindFragment's
 * user list fills every field except shijian from each user/find entry, so shijian reads back as
 * null for rows built there. A tap on a row of that list passes uid to HomeActivity as the userid
 * extra.
 */
package com.hh85.zhenghun.data;

/**
 * One user row of the user and visitor lists.
 */
public class UserData {
    private String uid;
    private String nickname;
    private String avatar;
    private String city;
    private String gender;
    private String nian;
    private String xueli;
    private String remark;
    /**
     * juli keeps the server's text unchanged, like the other profile values; any numeric use needs
     * parsing by the caller.
     */
    private String juli;
    private String shijian;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNian() {
        return nian;
    }

    public void setNian(String nian) {
        this.nian = nian;
    }

    public String getXueli() {
        return xueli;
    }

    public void setXueli(String xueli) {
        this.xueli = xueli;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }
}
