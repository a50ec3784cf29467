/*
 * Lets a user write a wish, attach at least one picked image, and optionally tie it to a product
 * passed as JSON in the "data" extra. Submission happens in two steps: onAddWish checks the text
 * and images, then UploadImagesUtils uploads them and adds each returned path to buffer. When
 * mHandler gets 303, onFinishUploadImagesPatch joins the paths and runWishAddTask sends the wish
 * with store data read from shared preferences. The 267 reply goes to refreshWishAdd, which on
 * success opens MyWishsActivity. The flow relies on state shared across these steps: buffer,
 * uploadImagesUtils, mWishAddTask and the product fields that initValue fills.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.image.select.BaseSelectActivity;
import com.talletia.weidian.task.WishAddTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.UploadImagesUtils;

import java.util.List;

/**
 * 添加心愿页面
 */
@SuppressLint("HandlerLeak")
public class AddWishActivity extends BaseSelectActivity {
	private final static String TAG = "AddWishActivity";

	/** 提交按钮 */
	private TextView submit_btn;
	/** 文字输入区 */
	private EditText et_tip;
	/** 返回按钮 */
	private LinearLayout ll_back;
	/** 标题栏文字 */
	private TextView tv_title;
	/** 商品周边 */
	private RelativeLayout rl_goods;
	/** 商品描述 */
	private TextView tv_product;
	/** 商品原价 */
	private TextView tv_price;
	/** 商品现价 */
	private TextView tv_now_price;
	/** 商品图片 */
	private ImageView iv_product;
	public static Activity activity;
	
	/**
	 * Holds the product JSON parsed by initValue; it is null when no product was passed.
	 */
	JSONObject value = null;
	/** 发布心愿请求 */
	private WishAddTask mWishAddTask = null;

	/** 上传图片 */
	private UploadImagesUtils uploadImagesUtils;
	/**
	 * Starts at "0" and is replaced from the product's "LikeNumGoal"; it is the last wish
	 * parameter.
	 */
	String likeNumGoal = "0";
	/** 心愿参数 */
	String productID = "";

	String productName = "";
	/**
	 * Never reassigned in this class, so with a product the screen shows and sends "0.00" as the
	 * current price.
	 */
	String productPrice = "0.00";
	String wishContent = "";
	String productOldPrice = "";
	String productImage = "";
	String productDetailUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_add_wish, TypefaceHelper.FONT_BOLD));
		// initView must come first because initValue sets visibility and hints on views that
		// initView looks up.
		initSelect((GridView) findViewById(R.id.select_grid));
		initView();
		initValue();
	}

	@SuppressLint("NewApi")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The loading dialog is dismissed before the switch, so every message closes it,
				// unknown codes included.
				LoadingDialog.dismissProgressDialog();// 关闭加载中
				switch (msg.what) {
				case 0:// 网络超时
					stopAllTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 267:// 发布心愿成功
					// Any exception while parsing the reply falls to the catch below, which
					// cancels the task and shows the timeout toast.
					refreshWishAdd(msg.obj);
					stopAllTask();
					break;
				case 303:// 上传文件任务执行完毕
					// The upload helper is released before the wish request starts, so onDestroy
					// has nothing left to clean afterwards.
					uploadImagesUtils.clean();
					uploadImagesUtils = null;
					onFinishUploadImagesPatch((String) msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}

	};

	protected void refreshWishAdd(Object obj) throws Exception {
		JSONObject jo = JSON.parseObject(obj.toString());
		Log.i(TAG, "refreshWishAdd:" + jo.toString());
		// Success needs ResultCode "1000" and a Data value that is neither the text "null" nor
		// empty; for example {"ResultCode":"1000","Data":""} fails and only the server Message is
		// shown, leaving the user on the form.
		if (jo.getString("ResultCode").equals("1000")
				&& !jo.getString("Data").equalsIgnoreCase("null")
				&& jo.getString("Data").length() > 0) {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			// Both refresh flags are set so the wish list screen and WishNeedFragment reload and
			// show the new wish.
			MyWishsActivity.needRefresh = true;
			AddWishActivity.this.startActivity(new Intent(mContext, MyWishsActivity.class));
			this.finish();
			WishNeedFragment.setNeedRefresh(true);

		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_goods: // 商品详情点击
			openGoodsDetail();
			break;
		case R.id.submit_btn:// 提交按钮点击
			onAddWish();
			break;
		case R.id.ll_back:// 返回按钮点击
			onBackPressed();
			break;
		}
	}

	private void openGoodsDetail() {// 打开商品详情页
		Intent webIntent = new Intent();
		webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
		// productDetailUrl is empty when no product was passed, so the detail page gets an empty
		// "url".
		webIntent.putExtra("url", productDetailUrl);
		mContext.startActivity(webIntent);
	}

	private void onAddWish() { // 处理提交按钮点击事件
		// The trimmed text is stored in a field because runWishAddTask reads it later, only after
		// the uploads finish.
		wishContent = et_tip.getText().toString().trim();
		if (TextUtils.isEmpty(wishContent)) {
			Toast.makeText(mContext, R.string.wishs_content_null, Toast.LENGTH_LONG).show();
		} else {
			// At least one selected image is required; with none, a toast is shown and nothing is
			// uploaded.
			if (mItems.size() > 0 && mItems != null) {
				LoadingDialog.showProgressDialog(mContext);// 上传图片
				onUploadImages(mItems, "123");

			} else {
				Toast.makeText(mContext, R.string.wishs_pic_null, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void runWishAddTask(String images) {
		// A non-null mWishAddTask blocks a second request while one is pending; stopAllTask clears
		// it.
		if (mWishAddTask == null) {
			try {
				// The store id and name come from the saved "myshop" JSON; a JSONException here is
				// only logged and no request is sent.
				JSONObject myShop = getSavedStoreInfo();
				String ownerID = myShop.getString("id");//当前店铺ID
				String ownerName = myShop.getString("storeName");//当前店铺名称
				mWishAddTask = new WishAddTask(mContext, mHandler);
				// Eleven values are passed by position in this order: text, store id, store name,
				// product id, name, price, comma-joined image paths, old price, image URL, detail
				// URL, like goal.
				mWishAddTask.execute(new String[] { wishContent, ownerID,
						ownerName, productID, productName, productPrice,
						images, productOldPrice, productImage, productDetailUrl,
						likeNumGoal });// 执行任务	
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

		}
	}
	
	private JSONObject getSavedStoreInfo(){//获取店铺信息
		// If parsing throws, this empty object is returned, and fastjson's getString on it yields
		// null for "id" and "storeName".
		JSONObject json = new JSONObject();
		String myshopInfo =  SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
		try {
			json = JSON.parseObject(myshopInfo);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return json;
	}

	protected void stopAllTask() {
		if (mWishAddTask != null) {
			mWishAddTask.cancel(true);
			mWishAddTask = null;
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.wish_my_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		rl_goods = (RelativeLayout) findViewById(R.id.rl_goods);
		ll_back.setVisibility(View.VISIBLE);

		submit_btn = (TextView) findViewById(R.id.submit_btn);
		et_tip = (EditText) findViewById(R.id.et_tip);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		iv_product = (ImageView) findViewById(R.id.iv_product);

		ll_back.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		rl_goods.setOnClickListener(this);
		FontUtil.setFont(tv_title,mContext,"fonts/zhunyuan.ttf");
		FontUtil.setFont(submit_btn, mContext, "fonts/zhunyuan.ttf");

		FontUtil.setFont(tv_product, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_tip, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_price, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_now_price, mContext, "fonts/xiyuan.ttf");

	}

	private void initValue() { // 初始化数据
		String productString = this.getIntent().getStringExtra("data");
		// Without the "data" extra the product block is hidden and every product field keeps its
		// default.
		if (TextUtils.isEmpty(productString)) {
			rl_goods.setVisibility(View.GONE);
			et_tip.setHint(R.string.wishs_content_hint);
		} else {// 判断输入框是显示通常提示信息还是赠品信息
			rl_goods.setVisibility(View.VISIBLE);
			try {
				value = JSON.parseObject(productString);

				productName = value.getString("productName");// 商品描述
				likeNumGoal = value.getString("LikeNumGoal");// 赞数
				// The hint is formatted with the like goal and the product name, in that order.
				et_tip.setHint(mContext.getResources().getString(R.string.wishs_content_hint_gift, likeNumGoal, productName));

				// The product's "productPrice" is shown as the original price, e.g. 99.00 becomes
				// "原价:￥99.00", while the current price stays "0.00".
				productOldPrice = value.getString("productPrice");// 此时当做原价
				productID = value.getString("id");// 商品ID
				productImage = value.getString("productImage_300_300");// 商品图片
				productDetailUrl = value.getString("url");// 商品URL
				
				tv_product.setText(productName);// 设置相应内容
				tv_price.setText("原价:￥" + productOldPrice);
				tv_now_price.setText("现价:￥" + productPrice);

				DisplayImageOptions options = UILApplication.setOptions();// 显示商品图片
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, iv_product, options);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}

	}

	// ---------------------图片上传-----------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results for request code 8 with RESULT_OK replace mItems with the picked paths and
		// pass them to the grid adapter.
		if (requestCode == 8
				&& resultCode == RESULT_OK) {
			mItems = data.getStringArrayListExtra("select_result");
			mAdapter.add(mItems);

			// The newline-joined list is built only for logging.
			StringBuilder sb = new StringBuilder();
			for (String p : mItems) {
				sb.append(p);
				sb.append("\n");
			}
			Log.e("onActivityResult", "StringBuilder===  " + sb.toString());
		}
	}

	int executeCount = 0;
	/**
	 * Collects each successful upload path followed by a comma, e.g. "a,b," after two uploads.
	 */
	StringBuffer buffer = new StringBuffer();

	/** 上传照片 */
	private void onUploadImages(List<String> items, String content) {
		uploadImagesUtils = new UploadImagesUtils(mContext,
				mHandler, items, new UploadImagesUtils.UploadImageListener() {

					@Override
					public void onUploadSuccess(int requestType, String response) {
						// A "status" of "1" appends "path" plus a comma; any other status goes to
						// onUploadFail, which only logs, so that image is left out and the wish is
						// still sent with the rest.
						JSONObject jo = JSON.parseObject(response);
						if (jo.getString("status").equals("1")) {
							Log.i("uploadImages", "=========================上传文件成功");
							String url = jo.getString("path");
							buffer.append(url + ",");
						} else {
							onUploadFail(requestType, response);
						}
					}

					@Override
					public void onUploadFail(int requestType, String response) {
						Log.i("uploadImages", "=========================上传文件失败");
					}
				});
		uploadImagesUtils.beginUploadImages();
	}

	protected void onFinishUploadImagesPatch(String obj) {// 完成上传
		// The trailing comma is dropped, turning "a,b," into "a,b"; when every upload failed the
		// buffer is empty and the wish is sent with "" for images.
		String images = buffer.length() > 0 ? buffer.deleteCharAt(buffer.length() - 1).toString() : "";
		runWishAddTask(images);
		// A fresh buffer lets the next submission start with no paths from this one.
		buffer = null;
		buffer = new StringBuffer();
		
	}

	@Override
	protected void onDestroy() {
		// Any running upload and wish request are cancelled before the activity is torn down.
		if (uploadImagesUtils != null) {
			uploadImagesUtils.clean();
			uploadImagesUtils = null;
		}
		// Pending messages are removed so the handler does not show toasts or start requests after
		// the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
		stopAllTask();
		super.onDestroy();
	}
}
