/*
 * Carries one post's fields as the strings they arrive in, plus two string lists, thumb and photo.
 * Nothing is parsed, converted or checked here, so each field holds exactly what its setter was
 * given and stays null until then. Callers that need a number from any of these strings must parse
 * it themselves.
 */
package com.hh85.zhenghun.data;

import java.util.ArrayList;

/**
 * One post of a post list.
 */
public class DynamicData {
    private String id;
    private String uid;
    private String shijian;
    private String info;
    private String comment;
    private String zan;
    private String nickname;
    private String avatar;
    private String juli;
    private String shang;
    private String types;
    private String goid;
    private String address;
    private String userinfo;
    private String gender;
    private String forumCover;
    private String forumTitle;
    /**
     * Both lists are stored by reference, not copied, so a list passed to setThumb or setPhoto
     * stays shared with the caller.
     */
    private ArrayList<String> thumb;
    private ArrayList<String> photo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getZan() {
        return zan;
    }

    public void setZan(String zan) {
        this.zan = zan;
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

    public String getJuli() {
        return juli;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public String getShang() {
        return shang;
    }

    public void setShang(String shang) {
        this.shang = shang;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public String getGoid() {
        return goid;
    }

    public void setGoid(String goid) {
        this.goid = goid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setForumCover(String forumCover) {
        this.forumCover = forumCover;
    }

    public void setForumTitle(String forumTitle) {
        this.forumTitle = forumTitle;
    }

    public ArrayList<String> getThumb() {
        return thumb;
    }

    /**
     * Keeps the caller's list itself, so later edits to it show through getThumb; passing null
     * makes getThumb return null.
     */
    public void setThumb(ArrayList<String> thumb) {
        this.thumb = thumb;
    }

    public void setPhoto(ArrayList<String> photo) {
        this.photo = photo;
    }
}
