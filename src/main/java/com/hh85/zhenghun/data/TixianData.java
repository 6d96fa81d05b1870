/*
 * Holds one cash-out record as six Strings stored as set, with no parsing. price and status stay
 * text, so a screen that sums amounts or maps status values to labels must convert them itself; a
 * field never set reads back as null.
 */
package com.hh85.zhenghun.data;

/**
 * One cash-out record.
 */
public class TixianData {
    private String id;
    private String name;
    private String account;
    private String price;
    private String shijian;
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
