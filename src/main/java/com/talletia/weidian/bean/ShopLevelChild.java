/*
 * Immutable entry of one shop level: the start and end of its points range as longs, plus a text
 * description.
 */
package com.talletia.weidian.bean;

/**
 * 店铺等级的积分区间与说明
 */
public class ShopLevelChild {
	private long levelStart;
	private long levelEnd;
	private String levelDesc;

	public ShopLevelChild(long levelStart, long levelEnd, String levelDesc) {
		this.levelStart = levelStart;
		this.levelEnd = levelEnd;
		this.levelDesc = levelDesc;
	}

	public long getLevelStart() {
		return levelStart;
	}

	public long getLevelEnd() {
		return levelEnd;
	}

	public String getLevelDesc() {
		return levelDesc;
	}
}
