/*
 * Mutable holder for one selected-goods row; title, size, colour, price and count are all strings
 * and stay null until set.
 */
package com.talletia.weidian.bean;

/**
 * 选择商品列表的一项
 */
public class Orders {
	private String title; // 商品名称
	private String size; // 尺码
	private String colors; // 颜色
	private String price; // 价格
	/**
	 * Quantity is text, so any arithmetic needs parsing by the caller.
	 */
	private String count; // 数量

	public Orders() {

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getColors() {
		return colors;
	}

	public void setColors(String colors) {
		this.colors = colors;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
