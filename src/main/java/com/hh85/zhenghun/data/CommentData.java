/*
 * Holds the fields of one comment as plain strings for CommentAdapter to display. It does no
 * parsing or checking, so each getter returns null until its setter has run.
 */
package com.hh85.zhenghun.data;

/**
 * One comment of a post.
 */
public class CommentData {
    private String id;
    private String uid;
    private String avatar;
    private String nickname;
    /**
     * Kept as the raw string; CommentAdapter compares it with "男" to choose the icon.
     */
    private String gender;
    private String city;
    private String district;
    private String shijian;
    private String info;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
