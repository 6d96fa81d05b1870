/*
 * Holds one home-feed row. The one class carries fields for every row type, and any field that is
 * not set stays null. Every field is a string except sideData, which keeps a JSON array as given
 * instead of turning it into objects. No setter checks or converts its value.
 */
package com.hh85.zhenghun.data;

import org.json.JSONArray;

/**
 * One row of the home feed; type picks the row layout in HomeAdapter.
 */
public class HomeData {
    /**
     * Held as a string; nothing here checks it against a set of known values.
     */
    private String type;
    private String id;
    private String title;
    private String info;
    private String cover;
    private String uid;
    private String gender;
    private String vip;
    private String types;
    private String avatar;
    private String nickname;
    private String userinfo;
    private String juli;
    private String goid;
    private String shijian;
    private String zan;
    private String comment;
    private String shang;
    private String address;
    /**
     * qq and phone are strings, so any leading zeros or plus sign in the value are kept.
     */
    private String qq;
    private String phone;
    /**
     * Kept as an org.json JSONArray, not converted; reading it later means handling the
     * JSONException that typed getters such as getJSONObject can throw.
     */
    private JSONArray sideData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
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

    public String getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getGoid() {
        return goid;
    }

    public void setGoid(String goid) {
        this.goid = goid;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getShang() {
        return shang;
    }

    public void setShang(String shang) {
        this.shang = shang;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public JSONArray getSideData() {
        return sideData;
    }

    /**
     * Stores the array by reference, so changes made to it after this call are seen through
     * getSideData.
     */
    public void setSideData(JSONArray sideData) {
        this.sideData = sideData;
    }
}
