/*
 * Holds shared constants: a single server base used by every service, the token and version set at
 * runtime, the app's folders on external storage, and the order types.
 */
package com.talletia.weidian.util;

import android.os.Environment;

/**
 * 全局常量：服务地址、本地目录、登录令牌
 */
public class Contents {

	// 服务地址：本机的后台（回环地址），端口可由系统属性 weidian.port 设置
	private static final String HOST = "http://127.0.0.1:" + System.getProperty("weidian.port", "18080");

	/**
	 * Every service constant equals HOST. The port property is read once at class load and moves
	 * all the endpoints together.
	 */
	public static final String URL_HTTP = HOST;
	// 图片上传
	public static final String PIC_URL_HTTP = HOST;
	// 图片地址前缀，以 "/" 结尾
	public static final String url_image = HOST + "/";
	// 心愿、晒单
	public static final String URL_WISH = HOST;
	// 钱包、充值
	public static final String URL_FINANCE_INDEX = HOST;
	// 理财
	public static final String URL_FINANCE = HOST;
	// 搜索
	public static final String URL_SEARCH = HOST;
	// 代理商搜索
	public static final String URL_SEARCH_AGENCY = HOST;
	// 银联广告
	public static final String URL_UNIONPAYAD = HOST;
	// 活动
	public static final String ACTIVITY_URL_HTTP = HOST;
	// 版本更新
	public static final String url_update = HOST;
	// 任务页里以此开头的链接打开商品详情
	public static final String URL_TASK = HOST;

	// 登录令牌，登录时赋值，退出时清空
	public static String TOKEN = "";
	// 版本号，启动时赋值
	public static String VERSION_CODE = "1";

	// 本地目录
	public static final String HOME_DIR = Environment.getExternalStorageDirectory().getPath() + "/zteweidian/";
	/**
	 * The folders are built from the external storage path when the class loads.
	 */
	public static final String imagepath = HOME_DIR + "image/";
	public static final String imagepathmemo = HOME_DIR + "image/memo/";
	public static final String SELECT_TEMPORARY_PATH = HOME_DIR + "image/Select/";
	public static final String apkdir = HOME_DIR + "apk/";

	// 订单类型，序号作为 "status" 传递
	public enum OrderType {
		/**
		 * Ordinals are sent as the status: BUY_NOT_PAY is 0 and SELL_NOT_PAY is 5, so adding or
		 * reordering constants changes the values sent.
		 */
		BUY_NOT_PAY, BUY_WAIT_DELIVER, BUY_ALREADY_DELIVER, BUY_ALREADY_FINISHED, BUY_REFUND,
		SELL_NOT_PAY, SELL_WAIT_DELIVER, SELL_ALREADY_DELIVER, SELL_ALREADY_FINISHED, SELL_REFUND
	}
}
