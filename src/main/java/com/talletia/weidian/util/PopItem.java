/*
 * Holds an id and a display name for one popup list entry; only the name has a getter.
 */
package com.talletia.weidian.util;

/**
 * 弹出列表的一项
 */
public class PopItem {
	private String id;
	private String name;

	public PopItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
