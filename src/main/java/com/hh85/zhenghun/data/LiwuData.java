/*
 * Holds one gift as five Strings kept as set, with no parsing. Which fields are filled depends on
 * whether the caller builds a catalog entry or a received gift, and a field never set reads back
 * as null.
 */
package com.hh85.zhenghun.data;

/**
 * One gift: catalog entry (id, name, coins, cover) or a received gift with its count.
 */
public class LiwuData {
    private String id;
    private String name;
    /**
     * The coin price stays text, so a caller that adds or compares prices must parse it first.
     */
    private String jifen;
    private String cover;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJifen() {
        return jifen;
    }

    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
