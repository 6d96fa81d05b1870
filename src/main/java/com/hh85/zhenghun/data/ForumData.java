/*
 * Holds one forum post's fields as unparsed strings plus a string list in thumb. Each getter
 * returns null until the matching setter has run, and no setter checks or converts its value.
 */
package com.hh85.zhenghun.data;

import java.util.ArrayList;

/**
 * One forum post of a forum list.
 */
public class ForumData {
    private String id;
    /**
     * Stored as a string like the rest; nothing here turns it into a boolean or a number.
     */
    private String top;
    private String nickname;
    private String nianling;
    private String gender;
    private String city;
    private String avatar;
    private String number;
    private String info;
    private String shijian;
    /**
     * Stored by reference: setThumb keeps the caller's list and getThumb returns that same list,
     * so edits through either side are shared.
     */
    private ArrayList<String> thumb;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNianling() {
        return nianling;
    }

    public void setNianling(String nianling) {
        this.nianling = nianling;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public ArrayList<String> getThumb() {
        return thumb;
    }

    public void setThumb(ArrayList<String> thumb) {
        this.thumb = thumb;
    }
}
