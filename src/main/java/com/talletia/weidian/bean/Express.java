/*
 * Immutable record of one tracking entry: a raw time, a formatted time and the status text, set
 * once in the constructor.
 */
package com.talletia.weidian.bean;

/**
 * 物流跟踪的一条记录
 */
public class Express {
	private String time; // 时间
	private String ftime; // 格式化时间
	private String context; // 内容

	public Express(String time, String ftime, String context) {
		this.time = time;
		this.ftime = ftime;
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public String getFtime() {
		return ftime;
	}

	public String getContext() {
		return context;
	}
}
