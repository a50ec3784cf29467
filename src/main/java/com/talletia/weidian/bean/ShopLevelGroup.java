/*
 * Immutable header for a group of shop levels: a drawable resource id for the icon, a display name
 * and a colour resource id.
 */
package com.talletia.weidian.bean;

/**
 * 店铺等级分组：图标、名称、背景色
 */
public class ShopLevelGroup {
	private int headerResId;
	private String name;
	private int colorResId;

	public ShopLevelGroup(int headerResId, String name, int colorResId) {
		this.headerResId = headerResId;
		this.name = name;
		this.colorResId = colorResId;
	}

	public int getHeaderResId() {
		return headerResId;
	}

	public String getName() {
		return name;
	}

	public int getColorResId() {
		return colorResId;
	}
}
