/*
 * Holds one reply as five Strings kept exactly as passed to the setters. Nothing is formatted, so
 * shijian comes back in the form it was stored unless a reader converts it, and a field never set
 * reads back as null.
 */
package com.hh85.zhenghun.data;

/**
 * One reply of a forum post.
 */
public class ReplyData {
    private String id;
    private String avatar;
    private String nickname;
    private String shijian;
    private String info;

    public void setId(String id) {
        this.id = id;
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
