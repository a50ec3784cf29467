/*
 * Runs a screen where the user builds a share post for one product by picking up to three photos,
 * choosing a product and typing a summary, then submitting it. Tapping a photo button records that
 * button and its comment field in mCurrentItem and opens the inherited picker. A picked path is
 * added to mSelectPhotos and uploaded, and on success the returned URL goes into mPicUrls with the
 * recorded button and field. The product comes either from the "productinfo" intent extra or
 * through the callback from WishSunChooseProductActivity. Submitting checks the inputs and runs
 * ShareOrderAddTask, and all task results come back through the single handler on the main thread.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talletia.weidian.R;
import com.talletia.weidian.bean.SelectPhoto;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.image.select.BaseSelectActivity;
import com.talletia.weidian.task.ShareOrderAddTask;
import com.talletia.weidian.task.UploadImageTask;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.UiUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed because handler below is an anonymous Handler subclass held in a field
 * of this activity.
 */
@SuppressLint("HandlerLeak")
public class AddWishSunActivity extends BaseSelectActivity implements
		WishSunChooseProductActivity.ChooseProductCallBack {
	private TextView tv_top_title;
	private LinearLayout ll_back;
	private ImageView iv_logo;
	private TextView tv_name;
	private ImageButton ib_add_img_1;
	private EditText et_comment_1;
	private LinearLayout ll_imgs_2;
	private ImageButton ib_add_img_2;
	private EditText et_comment_2;
	private ImageButton ib_add_img_3;
	private LinearLayout ll_imgs_3;
	private EditText et_comment_3;
	private EditText et_comment_all;
	private Button btn_add_product;
	private LinearLayout ll_good_info;
	private ImageView iv_img;
	private TextView tv_title;
	private TextView tv_size;
	private TextView tv_color;
	private TextView tv_price;
	private TextView tv_num;
	private Button btn_wish_sun_start;

	// 当前点击的item view
	private ItemImgComment mCurrentItem = new ItemImgComment();
	/**
	 * Local paths of picked photos in pick order; an entry is added before its upload starts, so
	 * this list can be one longer than mPicUrls while an upload runs.
	 */
	private ArrayList<SelectPhoto> mSelectPhotos = new ArrayList<SelectPhoto>();
	/**
	 * One entry per successful upload, in the same order as mSelectPhotos; only the handler adds
	 * to it, always with a new object.
	 */
	private ArrayList<ItemImgComment> mPicUrls = new ArrayList<ItemImgComment>();
	/**
	 * Non-null while an upload runs; new picks and uploads are ignored until the handler clears
	 * it.
	 */
	private UploadImageTask mUploadImageTask;
	/**
	 * Non-null while a submit runs, so repeated taps on the start button do not send a second
	 * request.
	 */
	private ShareOrderAddTask mShareOrderAddTask;
	/**
	 * Stays null until a product has been parsed; addWishSun refuses to submit without it.
	 */
	private GoodInfo mGoodInfo;

	private class GoodInfo {
		String productID;
		String productPic;
		String productName;
		String productPrice;
		String quantity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wish_sun);
		mContext = this;
		initTopBar();
		initView();
		initValue();
	}

	/**
	 * Registers through a static setter so the product screen can hand the chosen product back.
	 * The title falls back from "product" to "productName" to an empty string, e.g. JSON with only
	 * "productName":"Cup" gives "Cup".
	 */
	private void initValue() {
		WishSunChooseProductActivity.setmCallBack(this);
		String goodinfo = getIntent().getStringExtra("productinfo");
		if (goodinfo != null && goodinfo.length() > 0) {
			try {
				JSONObject json = new JSONObject(goodinfo);
				if (mGoodInfo == null) {
					mGoodInfo = new GoodInfo();
				}
				// The id, image, price and quantity keys are required; any missing one throws, and
				// the catch sets mGoodInfo to null so the add-product button stays visible.
				String id = json.getString("id");
				String img = json.getString("productImage_300_300");
				String title = "";
				if (json.has("product")) {
					title = json.getString("product");
				} else if (json.has("productName")) {
					title = json.getString("productName");
				}
				String price = json.getString("productPrice");
				String quantity = json.getString("quantity");
				mGoodInfo = new GoodInfo();
				mGoodInfo.productID = id;
				mGoodInfo.productPic = img;
				mGoodInfo.productName = title;
				mGoodInfo.productPrice = price;
				mGoodInfo.quantity = quantity;
				setGoodInfoView();
			} catch (JSONException e) {
				mGoodInfo = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * The tags 0, 1 and 2 let onClick pair each image button with its own comment field.
	 */
	private void initView() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_name = (TextView) findViewById(R.id.tv_name);

		ib_add_img_1 = (ImageButton) findViewById(R.id.ib_add_img_1);
		ib_add_img_1.setOnClickListener(this);
		ib_add_img_1.setTag(0);
		et_comment_1 = (EditText) findViewById(R.id.et_comment_1);

		ll_imgs_2 = (LinearLayout) findViewById(R.id.ll_imgs_2);
		ib_add_img_2 = (ImageButton) findViewById(R.id.ib_add_img_2);
		ib_add_img_2.setOnClickListener(this);
		ib_add_img_2.setTag(1);
		et_comment_2 = (EditText) findViewById(R.id.et_comment_2);

		ll_imgs_3 = (LinearLayout) findViewById(R.id.ll_imgs_3);
		ib_add_img_3 = (ImageButton) findViewById(R.id.ib_add_img_3);
		ib_add_img_3.setOnClickListener(this);
		ib_add_img_3.setTag(2);
		et_comment_3 = (EditText) findViewById(R.id.et_comment_3);

		et_comment_all = (EditText) findViewById(R.id.et_comment_all);
		btn_add_product = (Button) findViewById(R.id.btn_add_product);
		btn_add_product.setOnClickListener(this);
		ll_good_info = (LinearLayout) findViewById(R.id.ll_good_info);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_color = (TextView) findViewById(R.id.tv_color);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_num = (TextView) findViewById(R.id.tv_num);
		btn_wish_sun_start = (Button) findViewById(R.id.btn_wish_sun_start);
		btn_wish_sun_start.setOnClickListener(this);

		// If the saved "myshop" JSON lacks these keys, getString throws and the store name and
		// logo stay unset.
		JSONObject json = getSavedStoreInfo();
		try {
			String name = json.getString("storeName");
			String logo = json.getString("storeLogo");
			DisplayImageOptions options = UILApplication
					.setOptions(UILApplication.DEGREE_90);
			mImageLoader.displayImage(logo, iv_logo, options);
			tv_name.setText(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty object instead of failing when the saved value does not parse, so callers
	 * can still call getString and handle the JSONException.
	 */
	private JSONObject getSavedStoreInfo() {
		JSONObject json = new JSONObject();
		String myshopInfo = SharedPreferencesUtil.getInstance(mContext)
				.getStringValue("myshop");
		try {
			json = new JSONObject(myshopInfo);
		} catch (JSONException e) {
		}
		return json;
	}

	private void initTopBar() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setVisibility(View.VISIBLE);
		tv_top_title.setText(getString(R.string.wish_see_my_share_order));

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finishWithAnim();
			break;
		case R.id.ib_add_img_1:
		case R.id.ib_add_img_2:
		case R.id.ib_add_img_3:
			// The button and its comment field are recorded before the picker opens, so the upload
			// result handler knows which pair the new image belongs to.
			mCurrentItem.setIb((ImageButton) v);
			switch ((Integer) v.getTag()) {
			case 0:
				mCurrentItem.setEt(et_comment_1);
				break;
			case 1:
				mCurrentItem.setEt(et_comment_2);
				break;
			case 2:
				mCurrentItem.setEt(et_comment_3);
				break;
			}
			// onSelectPhoto comes from BaseSelectActivity; its result arrives in onActivityResult.
			onSelectPhoto();
			break;
		case R.id.btn_add_product:
			// The chosen product returns through onChooseProductCallBack, not through an activity
			// result.
			Intent intent = new Intent(mContext,
					WishSunChooseProductActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_wish_sun_start:
			addWishSun();
			break;
		}
	}

	/**
	 * Checks run in order of summary, product, then images; only the first failing check is
	 * toasted and nothing is sent.
	 */
	private void addWishSun() {
		String shareOrderID = "";
		String title = "";
		String content = et_comment_all.getText().toString().trim();
		if (content.length() <= 0) {
			UiUtils.toastMessage(mContext, "请输入晒单总结");
		} else if (mGoodInfo == null) {
			UiUtils.toastMessage(mContext, "请选择晒单商品");
		} else if (mPicUrls.size() <= 0) {
			UiUtils.toastMessage(mContext, "请选择要上传的图片");
		} else {
			// URLs are joined with commas, e.g. "a" and "b" give "a,b,", and the trailing comma is
			// cut below; mPicUrls is non-empty here, so at least one comma exists.
			String imgs = "";
			for (int i = 0; i < mPicUrls.size(); i++) {
				ItemImgComment item = mPicUrls.get(i);
				if (item != null) {
					imgs += (item.url + ",");
				}
			}
			imgs = imgs.substring(0, imgs.length() - 1);
			SharedPreferencesUtil helper = SharedPreferencesUtil
					.getInstance(mContext);
			String ownerID = helper.getStringValue("storeid");
			String ownerName = helper.getStringValue("username");
			if (mShareOrderAddTask == null) {
				LoadingDialog.showProgressDialog(mContext);
				// shareOrderID and title are sent as empty strings, and the product quantity is
				// not among the parameters.
				String[] params = { shareOrderID, title, content, imgs, ownerID,
						ownerName, mGoodInfo.productID, mGoodInfo.productPic,
						mGoodInfo.productName, mGoodInfo.productPrice };
				mShareOrderAddTask = new ShareOrderAddTask(mContext, handler);
				mShareOrderAddTask.execute(params);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only handles the photo picker's request code 8 with RESULT_OK; a cancelled pick
		// adds nothing.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			// Returned paths are joined with no separator, so a single item such as
			// ["/sdcard/a.jpg"] gives that path unchanged.
			ArrayList<String> items = data.getStringArrayListExtra("select_result");
			StringBuilder sb = new StringBuilder();
			for (String p : items) {
				sb.append(p);
			}
			String path = sb.toString();
			// While an upload is running, the new pick is dropped and not recorded.
			if (mUploadImageTask == null) {
				SelectPhoto item = new SelectPhoto();
				item.sourcePath = path;
				mSelectPhotos.add(item);
				uploadImage(path);
			}
		}
	}

	/**
	 * 上传图片
	 */
	public void uploadImage(String path) {
		Log.e("UploadImageTask", "==path==   " + path);
		if (mUploadImageTask == null) {
			LoadingDialog.showProgressDialog(mContext, handler);
			// The task reports back through handler with 17 on success and 221 on failure.
			mUploadImageTask = new UploadImageTask(mContext, handler, path,
					getPathName(path), 14);
			mUploadImageTask.execute("");
		}
	}

	/**
	 * Every message first dismisses the loading dialog. Codes 0 and 155 cancel whatever upload or
	 * submit is still running.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 0:
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				case 221: // 上传图片数据失败
					mUploadImageTask = null;
					removeLastSelectPhoto();
					// The failed button is reset to its add-picture image.
					mCurrentItem.getIb().setBackgroundResource(
							R.drawable.wish_add_picture);
					break;
				case 17: // 上传图片数据成功
					mUploadImageTask = null;
					// msg.obj must be JSON with a "path" key; a parse failure is caught below
					// after mUploadImageTask has already been cleared.
					JSONObject json = new JSONObject(msg.obj.toString());
					String url = json.getString("path");
					ItemImgComment item = new ItemImgComment();
					item.setIb(mCurrentItem.getIb());
					item.setEt(mCurrentItem.getEt());
					item.setUrl(url);
					mPicUrls.add(item);
					refreshImgs();
					break;
				case 290: // 增加晒单成功
					mShareOrderAddTask = null;
					// Static flags make the list screens reload their data when they are shown
					// again.
					MyWishSunActivity.setNeedRefresh(true);
					WishSunFragment.setNeedRefresh(true);
					finish();
					break;
				case 291: // 增加晒单失败
					// A failed submit only clears the busy flag, so the user's inputs stay and
					// they can tap again.
					mShareOrderAddTask = null;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Cancelling an upload also drops its pending selection so the two lists stay aligned.
	 */
	private void stopAllTask() {
		if (mUploadImageTask != null) {
			mUploadImageTask.cancel(true);
			mUploadImageTask = null;
			removeLastSelectPhoto();
		}
		if (mShareOrderAddTask != null) {
			mShareOrderAddTask.cancel(true);
			mShareOrderAddTask = null;
		}

	}

	/**
	 * Only removes a selection that has no uploaded URL, e.g. 2 selected and 1 uploaded removes
	 * the second, while 1 and 1 removes nothing.
	 */
	private void removeLastSelectPhoto() {
		if (mSelectPhotos.size() > mPicUrls.size()) {
			mSelectPhotos.remove(mSelectPhotos.size() - 1);
		}
	}

	/**
	 * Pairs an uploaded image URL with the button and comment field that were current when it was
	 * picked.
	 */
	class ItemImgComment {
		private String url;
		private ImageButton ib;
		private EditText et;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public ImageButton getIb() {
			return ib;
		}

		public void setIb(ImageButton ib) {
			this.ib = ib;
		}

		public EditText getEt() {
			return et;
		}

		public void setEt(EditText et) {
			this.et = et;
		}

	}

	/**
	 * Shows local files for as many photos as have uploaded, and each shown photo reveals the next
	 * row; e.g. with size 2, buttons 1 and 2 show photos and rows 2 and 3 are visible.
	 */
	private void refreshImgs() {
		int size = mPicUrls.size();
		if (size > 0) {
			mImageLoader.displayImage("file://" + mSelectPhotos.get(0).sourcePath,
					ib_add_img_1);
			ll_imgs_2.setVisibility(View.VISIBLE);
		}
		if (size > 1) {
			mImageLoader.displayImage("file://" + mSelectPhotos.get(1).sourcePath,
					ib_add_img_2);
			ll_imgs_3.setVisibility(View.VISIBLE);
		}
		if (size > 2) {
			mImageLoader.displayImage("file://" + mSelectPhotos.get(2).sourcePath,
					ib_add_img_3);
		}
	}

	/**
	 * Called by WishSunChooseProductActivity through the callback registered in initValue.
	 */
	@Override
	public void onChooseProductCallBack(JSONObject json) {
		displayGoodInfo(json);
	}

	/**
	 * Uses different keys from the intent extra: "goodpic", "title" and "price".
	 */
	private void displayGoodInfo(final JSONObject json) {
		if (json != null) {
			try {
				// All keys are read before any field is assigned. A missing key therefore leaves
				// the previous product values in place, and the view is refreshed below if a
				// product is set.
				String id = json.getString("id");
				String img = json.getString("goodpic");
				String title = json.getString("title");
				String price = json.getString("price");
				String quantity = json.getString("quantity");
				if (mGoodInfo == null) {
					mGoodInfo = new GoodInfo();
				}
				mGoodInfo.productID = id;
				mGoodInfo.productPic = img;
				mGoodInfo.productName = title;
				mGoodInfo.productPrice = price;
				mGoodInfo.quantity = quantity;

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (mGoodInfo != null) {
				setGoodInfoView();
			}
		}
	}

	/**
	 * Replaces the add-product button with the product card; size and color are cleared, and the
	 * price reads as label, currency unit, then value, e.g. price "12.5" ends with "12.5".
	 */
	private void setGoodInfoView() {
		btn_add_product.setVisibility(View.GONE);
		ll_good_info.setVisibility(View.VISIBLE);
		mImageLoader.displayImage(mGoodInfo.productPic, iv_img);
		tv_title.setText(mGoodInfo.productName);
		tv_price.setText(mContext.getResources().getString(
				R.string.ShoppingCart_good_price)
				+ mContext.getResources().getString(
						R.string.common_money_unit)
				+ mGoodInfo.productPrice);
		tv_size.setText("");
		tv_color.setText("");
		tv_num.setText(mContext.getResources().getString(
				R.string.ShoppingCart_good_amount)
				+ mGoodInfo.quantity);

	}

}
