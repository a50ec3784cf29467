/*
 * Holds a shop's id, logo, name, address, background image, level name, phone and sex as a plain
 * bean. It has a full-field constructor, getters, setters and a toString that prints every field.
 * The sex is stored as a String while the gender constants are ints, so a caller comparing them
 * has to convert one side.
 */
package com.talletia.weidian.bean;

public class ShopInfo {
	private int id;  // 店铺id 
	private String storeLogo; // 店铺LOGO
	private String storeName; // 店铺名称
	private String storeUrl; // 店铺地址
	private String defaultStoreBgImg; //店铺背景
	private String levelName; //等级名称
	private String storePhone; //联系方式
	// 性别
	private String sex;
	//0-保密 1-男 2-女
	
	public static final int GENDER_UNKNOW = 0;
	/**
	 * Gender codes follow the comment above: 0 undisclosed, 1 male, 2 female.
	 */
	public static final int GENDER_MAN = 1;
	public static final int GENDER_WOMAN = 2;
	
	/**
	 * Leaves id at 0 and every String field null.
	 */
	public ShopInfo() {
		
	}

	public ShopInfo(int id, String storeLogo, String storeName, String storeUrl, String defaultStoreBgImg,
			String levelName, String storePhone, String sex) {
		super();
		this.id = id;
		this.storeLogo = storeLogo;
		this.storeName = storeName;
		this.storeUrl = storeUrl;
		this.defaultStoreBgImg = defaultStoreBgImg;
		this.levelName = levelName;
		this.storePhone = storePhone;
		this.sex = sex;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public String getDefaultStoreBgImg() {
		return defaultStoreBgImg;
	}

	public void setDefaultStoreBgImg(String defaultStoreBgImg) {
		this.defaultStoreBgImg = defaultStoreBgImg;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getStorePhone() {
		return storePhone;
	}

	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null".
		return "ShopInfo [id=" + id + ", storeLogo=" + storeLogo + ", storeName=" + storeName + ", storeUrl="
				+ storeUrl + ", defaultStoreBgImg=" + defaultStoreBgImg + ", levelName=" + levelName + ", storePhone="
				+ storePhone + ", sex=" + sex + "]";
	}

	
}
