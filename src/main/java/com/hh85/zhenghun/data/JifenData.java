/*
 * Holds one coin record as five Strings stored exactly as given, with no parsing or checks. A
 * reader compares type as the text "1" or "0" and must convert number itself before any
 * arithmetic. A field never set reads back as null.
 */
package com.hh85.zhenghun.data;

/**
 * One coin record; type "1" is coins in, "0" coins out.
 */
public class JifenData {
    private String id;
    private String type;
    private String number;
    private String remark;
    private String shijian;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }
}
