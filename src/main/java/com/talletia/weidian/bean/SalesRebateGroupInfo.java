/*
 * Immutable pair of a month label and that month's rebate total, both kept as strings.
 */
package com.talletia.weidian.bean;

/**
 * 返利按月汇总
 */
public class SalesRebateGroupInfo {
	private String month; // 月份
	private String profit; // 返利

	public SalesRebateGroupInfo(String month, String profit) {
		this.month = month;
		this.profit = profit;
	}

	public String getMonth() {
		return month;
	}

	public String getProfit() {
		return profit;
	}
}
