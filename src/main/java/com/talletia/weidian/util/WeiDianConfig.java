/*
 * String keys for intent extras and stored values covering image selection, payment data, the user
 * session, the current product and appraisals, plus two numeric limits.
 */
package com.talletia.weidian.util;

public class WeiDianConfig {

	/**
	 * Name of the preference entry for temporary images.
	 */
	public static final String PREF_TEMP_IMAGES = "pref_temp_images";

	public static final String ARG_POSITION = "position";

	public static final String EXTRA_BUCKET_NAME = "buck_name"; // 进入下一个图片选择界面传递的参数固定值

	public static final String EXTRA_CAN_ADD_IMAGE_SIZE = "can_add_image_size"; // 从这个值中可以获得当前可以添加的图片数量

	/**
	 * Intent extra key for the position of the image currently shown.
	 */
	public static final String EXTRA_CURRENT_IMG_POSITION = "current_img_position";

	public static final String EXTRA_IMAGE_LIST = "image_list"; // 从这个值中可以获得已经选择了哪些图片

	public static final int IMAGE_MAX_SIZE = 3; // 最大照片数量

	public static final String COOKIE_PAY_JSON = "pay_json"; // 用于支付平台的json数据包

	/**
	 * Numeric limit of 500 on edit text input.
	 */
	public static final int EDITTEXT_MAX_COUNT = 500;


	/**
	 * Keys for the selected photos and the selection mark.
	 */
	public static final String COOKIE_SELECT_PHOTOS = "select_photos";
	public static final String COOKIE_SELECT_MARK = "select_mark";


	/**
	 * Keys for the stored user result, id, token and sign-in flag.
	 */
	public static final String COOKIE_USER_RESULT = "user_result";
	public static final String COOKIE_USER_ID = "user_id";
	public static final String COOKIE_USER_TOKEN = "user_token";
	public static final String COOKIE_USER_ISSIGN = "is_sign";


	/**
	 * Keys for the current product, the stored XML, and the fields of an appraisal: three ratings,
	 * title, content, image URL and price.
	 */
	public static final String COOKIE_PRODUCT_ID = "product_id";
	public static final String COOKIE_WEIDAIN_XML = "weidain_xml";
	public static final String COOKIE_APPRAISE_QUALITY_RATING = "quality_rating";
	public static final String COOKIE_APPRAISE_ATTITUDE_RATING = "attitude_rating";
	public static final String COOKIE_APPRAISE_SPEED_RATING = "speed_rating";
	public static final String COOKIE_APPRAISE_TITLE = "appraise_title";
	public static final String COOKIE_APPRAISE_CONTENT = "appraise_content";
	public static final String COOKIE_APPRAISE_IMGURL = "appraise_imgurl";
	public static final String COOKIE_APPRAISE_PRICE = "appraise_price";

}
