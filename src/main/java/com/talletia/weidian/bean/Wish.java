/*
 * Immutable record of one wish: its date string, like count and text, set once in the constructor.
 */
package com.talletia.weidian.bean;

/**
 * 心愿墙的一条心愿
 */
public class Wish {
	private String date; // 日期
	private int zan; // 点赞数
	private String desc; // 心愿内容

	public Wish(String date, int zan, String desc) {
		this.date = date;
		this.zan = zan;
		this.desc = desc;
	}

	public String getDate() {
		return date;
	}

	public int getZan() {
		return zan;
	}

	public String getDesc() {
		return desc;
	}
}
