/*
 * Plain contact record with public fields; sortToken is created with each model, so the search
 * code reads it without a null check.
 */
package com.talletia.weidian.contact;

/**
 * 联系人：姓名、号码、排序键及其拼音
 */
public class SortModel {
    public String name;
    public String number;
    public String sortKey;
    public SortToken sortToken = new SortToken();

    public SortModel(String name, String number, String sortKey) {
        this.name = name;
        this.number = number;
        this.sortKey = sortKey;
    }
}
