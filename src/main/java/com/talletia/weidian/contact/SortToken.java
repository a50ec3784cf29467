/*
 * Holds a string's short spelling, full spelling and original text, all initially empty.
 */
package com.talletia.weidian.contact;

public class SortToken {
    // 简拼
    public String simpleSpell = "";
    // 全拼
    public String wholeSpell = "";
    // 原字符串
    public String chName = "";
}
