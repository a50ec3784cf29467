/*
 * Mutable record of one rebate detail line with description, amount, order number and status;
 * every field is a string that stays null until its setter runs.
 */
package com.talletia.weidian.bean;

/**
 * 返利明细的一条
 */
public class SalesRebateChildInfo {
	private String desc; // 说明
	private String money; // 金额
	private String orderNum; // 订单号
	private String type; // 状态，数字文本

	public SalesRebateChildInfo() {

	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
