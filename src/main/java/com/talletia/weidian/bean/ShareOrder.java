/*
 * Plain data holder for a shared order entry: avatar URL, shop name, date, order picture URL, an
 * array of like-picture URLs and a comment count. Three constructors fill none, some or all of the
 * fields, and getters and setters expose each one. toString prints every field and expands the URL
 * array.
 */
package com.talletia.weidian.bean;

import java.util.Arrays;

public class ShareOrder {
	private String headerUrl;       // 头像url
	private String shopName;        // 店铺名称
	private String date;            // 订单时间
	private String orderPicUrl;     // 晒单图片
	private String[] zanPicUrls;    // 赞的图片
	private int commentsNum;        // 评论数
	
	public ShareOrder() {
		
	}
	
	/**
	 * Leaves both URL fields and the like-picture array null, so callers of getZanPicUrls must
	 * handle a null result.
	 */
	public ShareOrder(String shopName, String date, int commentsNum) {
		
		this.shopName = shopName; 
		this.date = date;
		this.commentsNum = commentsNum;
	}
	
	public ShareOrder(String headerUrl, String shopName, String date, String orderPicUrl, String[] zanPicUrls, int commentsNum) {
		this.headerUrl = headerUrl;
		this.shopName = shopName;
		this.date = date;
		this.orderPicUrl = orderPicUrl;
		// Stores a reference to the caller's array, so later changes to that array show through
		// getZanPicUrls.
		this.zanPicUrls = zanPicUrls;
		this.commentsNum = commentsNum;
	}
	
	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOrderPicUrl() {
		return orderPicUrl;
	}

	public void setOrderPicUrl(String orderPicUrl) {
		this.orderPicUrl = orderPicUrl;
	}

	public String[] getZanPicUrls() {
		return zanPicUrls;
	}

	public void setZanPicUrls(String[] zanPicUrls) {
		this.zanPicUrls = zanPicUrls;
	}

	public int getCommentsNum() {
		return commentsNum;
	}

	public void setCommentsNum(int commentsNum) {
		this.commentsNum = commentsNum;
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null array as "null", so this also works for objects built with
		// the shorter constructors.
		return "Order [headerUrl=" + headerUrl + ", shopName=" + shopName + ", date=" + date + ", orderPicUrl="
				+ orderPicUrl + ", zanPicUrls=" + Arrays.toString(zanPicUrls) + ", commentsNum=" + commentsNum + "]";
	}
	
}
