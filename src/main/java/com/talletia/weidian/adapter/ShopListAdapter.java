/*
 * Feeds a list with one shop header row, then rows that each show two products side by side, or a
 * single placeholder row when there are no products. The header is filled from the shop JSON
 * object and the unread-count JSON. Its buttons, level badges and sort tabs share one click
 * listener, which opens activities or dialogs or starts background tasks. The tasks report back
 * through an inner Handler, which replaces or trims the product array and calls
 * notifyDataSetChanged, so getView redraws from the new data. The selected tab id, the sort code
 * and the sequence direction are kept in adapter fields and are applied again each time the header
 * row is rebuilt.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddNewGoodsActivity;
import com.talletia.weidian.activity.EditshopActivity;
import com.talletia.weidian.activity.FillShopperInfoActivity;
import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.GroupBuyActivity;
import com.talletia.weidian.activity.HomeFragment;
import com.talletia.weidian.activity.MainActivity;
import com.talletia.weidian.activity.MessageActivity;
import com.talletia.weidian.activity.ShopLevelActivity;
import com.talletia.weidian.activity.WalletFragment;
import com.talletia.weidian.activity.WebActivity;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.SignInDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.AddStoreSignTask;
import com.talletia.weidian.task.DeleteProductAsyncTask;
import com.talletia.weidian.task.GetStoreProductListTask;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.WeiApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopListAdapter extends BaseAdapter {
	private static final String TAG = "MyShopListAdapter";
	private int priceCurrSequence = 1;
	private int rebateCurrSequence = 0;
	private int timeCurrSequence = 0;
	private int salenumCurrSequence = 0;
	private boolean clickPriceState = false;// false升序1，true降序0
	private boolean clickRebateState = false;
	private boolean clickTimeState = true;
	private boolean clickSaleNumState = false;
	private boolean clickPriceSwift = false;// true可切换，false不可切换
	private boolean clickRebateSwift = false;
	private boolean clickTimeSwift = false;
	private boolean clickSaleNumSwift = false;// 第一次点击不可切换
	private boolean clickPriceLastState = false;
	private boolean clickRebateLastState = false;
	private boolean clickTimeLastState = false;
	private boolean clickSaleNumLastState = false;
	/**
	 * Sort code sent as the first task parameter. refreshProductList sets it to 6, 2, 7 or 8
	 * according to the tab, and callers read it through getSort.
	 */
	public int sort = 1;
	/**
	 * Page number sent with each fetch. Every fetch started from a sort tab sets it back to 1
	 * first.
	 */
	private int page = 1;
	/**
	 * Non-null while a product fetch is running, and getProductListTask starts no new fetch until
	 * it is null again. The handler clears it on messages 78 and 80, and stopAllTask clears it
	 * too.
	 */
	private GetStoreProductListTask getStoreProductListTask = null;
	/**
	 * Nothing in this class assigns it, so it stays null and is passed as the fourth task
	 * parameter.
	 */
	private String keyword = null;
	/**
	 * The no-argument Handler constructor binds this handler to the looper of the thread that
	 * creates the adapter, so task results are handled on that thread.
	 */
	private MyshopHandler mHandler = new MyshopHandler();
	private Context mContext = null;
	/**
	 * Holds the row count computed by the last getCount call.
	 */
	private int mCount = 0;
	/**
	 * The static refresh flags are shared by every adapter instance. isNeedRefreshMyGoods forces
	 * sequence to ascending in getProductListTask.
	 */
	public static boolean isNeedRefreshMyShop = false;// 是否需要刷新我的店铺
	public static boolean isNeedRefreshMyGoods = false;// 是否需要刷新我的商品
	/**
	 * Backing data for the product rows. Row r (r >= 1) shows elements 2(r-1) and 2(r-1)+1.
	 * setProductJsonArray replaces the array as a whole.
	 */
	private JSONArray productJsonArray = new JSONArray();
	private ShopGoodNullView mShopGoodNullView = null;
	JSONObject myShopJsonObject = new JSONObject();
	MyClickListener clickListener = new MyClickListener();
	/**
	 * Non-null while a sign request is running. runAddStoreSignTask uses this to refuse a second
	 * request.
	 */
	private AddStoreSignTask mAddStoreSignTask = null;
	private int shopLevel = 1;
	private int saleAmount = 0;
	private DeleteProductAsyncTask deleteProductAsyncTask = null;
	/**
	 * Index of the product picked for deletion. onDelete reads it to get the id, and
	 * onDeleteProduct reads it again to drop that element once the result arrives.
	 */
	private int pop_index = 0;
	JSONObject mNotReadJsonObject = null;
	private String shopName = null;
	private String shopLogo = null;
	private String shopUrl = null;
	private int shopId = 0;
	/**
	 * Holder for the header most recently bound. setButtonLeftImage and refreshOrderTab draw the
	 * sort arrows on its views.
	 */
	MyShopView myShopView = null;
	/**
	 * Once true, the header shows the signed tip and ll_sign stops taking clicks. It is set by
	 * message 246 or by setSignedResult.
	 */
	private boolean isSigned = false;
	/**
	 * View id of the sort tab last tapped. It starts on the latest tab, matching the initial sort
	 * of 1... the initial sequence of DESCENDING.
	 */
	private int currSelected = R.id.rb_latest;
	/**
	 * These are the two values that sequence can hold. Each is sent to the task as a string.
	 */
	private final int ASCENDING = 1;
	private final int DESCENDING = 0;
	private SharedPreferencesUtil sharedPreferencesHelper;
	/**
	 * Read once in the constructor. A value of 1 turns on the staff-only header actions and the
	 * red, two-line product style.
	 */
	private int orgType;

	/**
	 * Tag values that tell header views apart from product-row views, so a recycled view is only
	 * reused for the layout it was inflated from.
	 */
	private class ItemType {
		public static final int TYPE_MyShop = 0;
		public static final int TYPE_Pro = 1;
	}

	/**
	 * Stored as the view tag. It pairs the row type with its holder object, so isTypeCorrect and
	 * the reuse branches can recover both from a recycled view.
	 */
	private class ItemTag {
		int type;
		Object itemView;
	}

	/**
	 * Keeps references to the three JSON inputs as passed in. It also reads orgtype from shared
	 * preferences once, so later changes to that preference do not affect this adapter.
	 */
	public ShopListAdapter(Context context, JSONObject myShopJsonObject,
			JSONObject notReadJsonObject, JSONArray productJsonArray) {
		mContext = context;
		this.myShopJsonObject = myShopJsonObject;
		this.mNotReadJsonObject = notReadJsonObject;
		this.productJsonArray = productJsonArray;
		sharedPreferencesHelper = SharedPreferencesUtil.getInstance(context);
		orgType = sharedPreferencesHelper.getIntegerValue("orgtype");
	}

	public JSONArray getProductJsonArray() {
		return productJsonArray;
	}

	public void setProductJsonArray(JSONArray jsonarray) {
		this.productJsonArray = jsonarray;
	}

	public JSONObject getMyShopJsonObject() {
		return myShopJsonObject;
	}

	public void setMyShopJsonObject(JSONObject jsonob) {
		this.myShopJsonObject = jsonob;
	}

	public void setNotReadJsonObject(JSONObject jsonob) {
		this.mNotReadJsonObject = jsonob;
	}

	/**
	 * Counts one header row plus one row per pair of products, rounding up. For example, 5
	 * products gives 5/2 + 2 = 4 rows (header plus pairs 0-1, 2-3 and 4), and 4 products gives 4/2
	 * + 1 = 3 rows. An empty array gives 2 rows: the header and the placeholder.
	 */
	@Override
	public int getCount() {
		int nums = productJsonArray.length();
		if (nums > 0) {
			if (nums % 2 > 0) {
				mCount = (nums / 2) + 2;
			} else {
				mCount = (nums / 2) + 1;
			}

		} else {
			mCount = 2;// 固定会有两项,1个是头店铺信息,1个是商品为空信息
		}
		return mCount;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Chooses the row kind by position and by whether the product array is empty. The position
	 * argument is turned into the index of the left product of the pair.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (position == 0) {
			convertView = initViewMyShop(convertView);
		} else if (productJsonArray.length() > 0) {

			// Subtracting the header and doubling gives the left product index. For example, row 3
			// becomes (3-1)*2 = 4, so that row shows products 4 and 5.
			position = position - 1;
			position = position * 2;
			convertView = addViewShopGood(convertView, position);
		} else if (position == 1 && productJsonArray.length() == 0) {

			// This branch is reached only for row 1, since an empty array yields exactly two rows.
			convertView = initShopGoodNullView(convertView);
		}

		return convertView;
	}

	/**
	 * Always inflates a new layout and ignores convertView. No ItemTag is set, so if this view is
	 * recycled later, isTypeCorrect sees a null tag and the header or product branch inflates its
	 * own layout again.
	 */
	private View initShopGoodNullView(View convertView) {

		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.view_shop_good_null, null);
		Log.i("zy", (convertView == null) ? "true" : "false");
		mShopGoodNullView = new ShopGoodNullView();
		mShopGoodNullView.ll_null_add = (LinearLayout) convertView
				.findViewById(R.id.ll_null_add);
		mShopGoodNullView.ll_null = (LinearLayout) convertView
				.findViewById(R.id.ll_null_good);
		// The add panel is shown and the empty-goods panel is hidden on every inflate.
		mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
		mShopGoodNullView.ll_null.setVisibility(View.GONE);
		String addinfo = mContext.getString(R.string.myshop_add_info);
		mShopGoodNullView.tv_add_info = (TextView) convertView
				.findViewById(R.id.tv_add_info);
		mShopGoodNullView.tv_add_info.setText(addinfo);
		mShopGoodNullView.btn_add_product = (Button) convertView
				.findViewById(R.id.btn_add_product);
		mShopGoodNullView.btn_add_product
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intentadd = new Intent(mContext,
								AddNewGoodsActivity.class);
						mContext.startActivity(intentadd);
					}
				});
		return convertView;
	}

	private View initViewMyShop(View convertView) {
		// A recycled view is reused only when its tag says it is a header. Anything else, such as
		// a product row, is replaced by a freshly inflated header.
		if (convertView == null || !isTypeCorrect(convertView, 0)) {
			myShopView = new MyShopView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_myshop_header, null);
			generateMyshopMember(convertView, myShopView);
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_MyShop;
			tag.itemView = myShopView;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			myShopView = (MyShopView) tag.itemView;
		}
		// currSelected is the tab last tapped, so a freshly inflated header shows it too.
		this.setData(myShopView);
		// setData must run first. It caches shopName, shopLogo, shopUrl, shopId, shopLevel and
		// saleAmount, which the click handlers and the share code read later.
		this.setNotReadData(myShopView);
		this.restoreSortSelected(myShopView);
		// Attaching the listeners on every bind is harmless, because the same shared listener
		// instance replaces itself on each view.
		this.initMyShopHeadListener(myShopView);
		return convertView;
	}

	/**
	 * Checks the radio button that matches currSelected and then redraws its arrow from the
	 * current sequence. A rebuilt header therefore shows both the right tab and the right
	 * direction.
	 */
	private void restoreSortSelected(MyShopView myshopview) {
		switch (currSelected) {
		case R.id.rb_latest:
			myShopView.tv_latest.setChecked(true);
			break;
		case R.id.rb_sale:
			myshopview.tv_sale.setChecked(true);
			break;
		case R.id.rb_price:
			myshopview.tv_price.setChecked(true);
			break;
		case R.id.rb_rebate:
			myshopview.tv_rebate.setChecked(true);
			break;
		default:
			break;
		}
		setButtonLeftImage(currSelected);
	}

	/**
	 * The unread badge is shown only when "Data" is non-empty and not "0". A null or empty JSON
	 * object hides it. If "Data" is missing, the JSONException is logged and the badge keeps
	 * whatever state the recycled view had.
	 */
	private void setNotReadData(MyShopView myShopView) {
		try {
			if (mNotReadJsonObject == null || mNotReadJsonObject.length() == 0) {
				myShopView.tv_not_read.setVisibility(View.INVISIBLE);
			} else {
				String mNotReadCount = mNotReadJsonObject.getString("Data");
				if (!TextUtils.isEmpty(mNotReadCount)
						&& !mNotReadCount.equals("0")) {
					myShopView.tv_not_read.setVisibility(View.VISIBLE);
					myShopView.tv_not_read.setText(mNotReadCount);
				} else {
					myShopView.tv_not_read.setVisibility(View.INVISIBLE);
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Reads the shop fields in order and stops at the first missing key. For example, a missing
	 * "levelNo" leaves the level badges, the sale amount and the background image unset for this
	 * bind, while the name and logo are already shown.
	 */
	private void setData(MyShopView myShopView) {
		try {
			shopName = myShopJsonObject.getString("storeName");
			shopLogo = myShopJsonObject.getString("storeLogo");
			shopUrl = myShopJsonObject.getString("storeUrl");
			shopId = myShopJsonObject.getInt("id");
			String defaultStoreBgImg = myShopJsonObject
					.getString("defaultStoreBgImg");

			// Saves the background URL to shared preferences under mystorebg on every bind, even
			// when it is empty.
			SharedPreferencesUtil.getInstance(mContext).putStringValue(
					"mystorebg", defaultStoreBgImg);

			myShopView.shopname.setText(shopName);
			// For orgType 1 the agency name from preferences and the four action labels are shown.
			// For any other value the agency name is INVISIBLE and the action labels are GONE.
			if (orgType == 1) {// 机构员工
				myShopView.tv_agencyname.setVisibility(View.VISIBLE);
				myShopView.tv_agencyname.setText(sharedPreferencesHelper
						.getStringValue("orgname"));
				myShopView.tv_sign.setVisibility(View.VISIBLE);
				myShopView.tv_add_goods.setVisibility(View.VISIBLE);
				myShopView.tv_shop_share.setVisibility(View.VISIBLE);
				myShopView.tv_shopmethod.setVisibility(View.VISIBLE);

			} else {// 个人会员
				myShopView.tv_agencyname.setVisibility(View.INVISIBLE);
				myShopView.tv_sign.setVisibility(View.GONE);
				myShopView.tv_add_goods.setVisibility(View.GONE);
				myShopView.tv_shop_share.setVisibility(View.GONE);
				myShopView.tv_shopmethod.setVisibility(View.GONE);
			}
			// 显示报名标志
			if (isSigned) {
				myShopView.iv_signed_tip.setVisibility(View.VISIBLE);
				// Turning off clickability on ll_sign is one guard against signing twice; the
				// click handler also checks isSigned.
				myShopView.ll_sign.setClickable(false);
			} else {
				myShopView.iv_signed_tip.setVisibility(View.INVISIBLE);
				myShopView.ll_sign.setClickable(true);
			}

			DisplayImageOptions options = UILApplication
					.setMyShopCustomOptions(180);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(shopLogo, myShopView.logo, options);
			myShopView.logo.setOnClickListener(clickListener);
			// The tag holds the URL, but the click handler reads the shopUrl field instead, and
			// both come from this bind.
			myShopView.iv_previewShop.setTag(shopUrl);
			myShopView.iv_previewShop.setOnClickListener(clickListener);
			shopLevel = myShopJsonObject.getInt("levelNo");
			// Only the badge for the current level gets its drawable and becomes clickable, and
			// ib_mylevel mirrors it. Levels outside 1 to 6 leave every badge unchanged.
			switch (shopLevel) {
			case 1:
				myShopView.iv_home
						.setBackgroundResource(R.drawable.ic_level_shop);
				myShopView.ib_mylevel
						.setBackgroundResource(R.drawable.ic_level_shop);
				myShopView.iv_home.setClickable(true);
				break;
			case 2:
				myShopView.iv_copper
						.setBackgroundResource(R.drawable.ic_level_copper);
				myShopView.ib_mylevel
						.setBackgroundResource(R.drawable.ic_level_copper);
				myShopView.iv_copper.setClickable(true);
				break;
			case 3:
				myShopView.iv_silver
						.setBackgroundResource(R.drawable.ic_level_silver);
				myShopView.ib_mylevel
						.setBackgroundResource(R.drawable.ic_level_silver);
				myShopView.iv_silver.setClickable(true);
				break;
			case 4:
				myShopView.iv_gold
						.setBackgroundResource(R.drawable.ic_level_gold);
				myShopView.ib_mylevel
						.setBackgroundResource(R.drawable.ic_level_gold);
				myShopView.iv_gold.setClickable(true);
				break;
			case 5:
				myShopView.iv_diamond
						.setBackgroundResource(R.drawable.ic_level_diamond);
				myShopView.ib_mylevel
						.setBackgroundResource(R.drawable.ic_level_diamond);
				myShopView.iv_diamond.setClickable(true);
				break;
			case 6:
				myShopView.ib_mylevel
						.setBackgroundResource(R.drawable.ic_level_crown);
				myShopView.iv_imperial_crown
						.setBackgroundResource(R.drawable.ic_level_crown);
				myShopView.iv_imperial_crown.setClickable(true);
				break;
			default:
				break;
			}
			saleAmount = myShopJsonObject.getInt("saleAmount");
			// The background is loaded only for a non-empty URL. Otherwise the image view keeps
			// its layout default or whatever a recycled view already showed.
			if (!TextUtils.isEmpty(defaultStoreBgImg)) {
				DisplayImageOptions options2 = setCustomOptions();
				imageLoader.displayImage(defaultStoreBgImg,
						myShopView.iv_myshop_bg, options2);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 设置底图异步加载参数
	 */
	private DisplayImageOptions setCustomOptions() {
		// The default shop background is shown both while the image loads and when it fails.
		// Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
		// pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.bg_shop_default) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.bg_shop_default) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置最图片的解码类型
				.build(); // 创建配置过得DisplayImageOption对象
		return options;
	}

	/**
	 * Finds every header child view once per inflate and stores it in the holder. Fonts are
	 * applied here, so recycled headers do not apply them again.
	 */
	private void generateMyshopMember(View convertView, MyShopView myShopView) {
		myShopView.fl_myshop_top = (FrameLayout) convertView
				.findViewById(R.id.fl_myshop_top);
		myShopView.iv_myshop_bg = (ImageView) convertView
				.findViewById(R.id.iv_myshop_bg);
		myShopView.shopname = (TextView) convertView
				.findViewById(R.id.tv_shopname);
		myShopView.tv_agencyname = (TextView) convertView
				.findViewById(R.id.tv_agencyname);
		FontUtil.setFont(myShopView.shopname, mContext, "fonts/xiyuan.ttf");
		myShopView.tv_not_read = (TextView) convertView
				.findViewById(R.id.tv_not_read);
		FontUtil.setFont(myShopView.tv_not_read, mContext, "fonts/xiyuan.ttf");
		myShopView.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
		myShopView.iv_home = (ImageButton) convertView
				.findViewById(R.id.iv_shop_home);
		myShopView.iv_copper = (ImageButton) convertView
				.findViewById(R.id.iv_shop_copper);
		myShopView.iv_silver = (ImageButton) convertView
				.findViewById(R.id.iv_shop_silver);
		myShopView.iv_diamond = (ImageButton) convertView
				.findViewById(R.id.iv_shop_diamond);
		myShopView.iv_gold = (ImageButton) convertView
				.findViewById(R.id.iv_shop_gold);
		myShopView.iv_imperial_crown = (ImageButton) convertView
				.findViewById(R.id.iv_shop_imperial_crown);
		myShopView.iv_previewShop = (ImageView) convertView
				.findViewById(R.id.iv_preview_shop);
		// 我的商品头部的各按钮
		myShopView.fl_private_message = (FrameLayout) convertView
				.findViewById(R.id.fl_private_message);// 私信
		myShopView.fl_task = (FrameLayout) convertView
				.findViewById(R.id.fl_task);// 任务
		myShopView.fl_editshop = (FrameLayout) convertView
				.findViewById(R.id.fl_editshop);// 编辑店铺

		myShopView.ll_addgoods = (LinearLayout) convertView
				.findViewById(R.id.ll_addgoods);// 添加商品
		myShopView.ll_sign = (LinearLayout) convertView
				.findViewById(R.id.ll_sign);// 报名
		// The task entry is hidden when the application reports an agency account and shown
		// otherwise. This is decided only when the header is inflated.
		if (WeiApplication.getInstance().isAgency()) {
			myShopView.fl_task.setVisibility(View.GONE);
		} else {
			myShopView.fl_task.setVisibility(View.VISIBLE);
		}
		myShopView.ll_togethersale = (LinearLayout) convertView
				.findViewById(R.id.ll_togethersale);
		myShopView.ll_share = (LinearLayout) convertView
				.findViewById(R.id.ll_shop_share);// 分享店铺
		// 筛选按钮
		myShopView.tv_price = (RadioButton) convertView
				.findViewById(R.id.rb_price);// 价格
		myShopView.tv_sale = (RadioButton) convertView
				.findViewById(R.id.rb_sale);// 热销
		myShopView.tv_rebate = (RadioButton) convertView
				.findViewById(R.id.rb_rebate);// 分红
		myShopView.tv_latest = (RadioButton) convertView
				.findViewById(R.id.rb_latest);// 最新
		myShopView.iv_signed_tip = (ImageView) convertView
				.findViewById(R.id.iv_signed_tip);
		myShopView.ib_mylevel = (ImageButton) convertView
				.findViewById(R.id.ib_mylevel);
		myShopView.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
		myShopView.tv_add_goods = (TextView) convertView
				.findViewById(R.id.tv_add_goods);
		myShopView.tv_shopmethod = (TextView) convertView
				.findViewById(R.id.tv_shopmethod);
		myShopView.tv_shop_share = (TextView) convertView
				.findViewById(R.id.tv_shop_share);
		// refreshOrderTab walks the children of this group and casts each one to RadioButton, so
		// the group must contain only radio buttons.
		myShopView.rg_filtergoods = (RadioGroup) convertView
				.findViewById(R.id.rg_filtergoods);
	}

	/**
	 * Routes every header control to the single shared listener, which dispatches on view id.
	 */
	private void initMyShopHeadListener(MyShopView myShopView) {
		myShopView.fl_private_message.setOnClickListener(clickListener);
		myShopView.fl_task.setOnClickListener(clickListener);
		myShopView.fl_editshop.setOnClickListener(clickListener);
		myShopView.ll_addgoods.setOnClickListener(clickListener);
		myShopView.ll_sign.setOnClickListener(clickListener);
		myShopView.ll_togethersale.setOnClickListener(clickListener);
		myShopView.ll_share.setOnClickListener(clickListener);
		// 各等级图标
		myShopView.iv_silver.setOnClickListener(clickListener);
		myShopView.iv_gold.setOnClickListener(clickListener);
		myShopView.iv_copper.setOnClickListener(clickListener);
		myShopView.iv_diamond.setOnClickListener(clickListener);
		myShopView.iv_imperial_crown.setOnClickListener(clickListener);

		// 排序标签
		myShopView.tv_price.setOnClickListener(clickListener);
		myShopView.tv_latest.setOnClickListener(clickListener);
		myShopView.tv_sale.setOnClickListener(clickListener);
		myShopView.tv_rebate.setOnClickListener(clickListener);

		myShopView.iv_home.setOnClickListener(clickListener);
		myShopView.ib_mylevel.setOnClickListener(clickListener);
	}

	/**
	 * Reuses a recycled view only if its tag marks it as a product row. The position parameter
	 * here is already the left product index.
	 */
	private View addViewShopGood(View convertView, int position) {

		GoodItemView itemView = null;
		if (convertView == null || !isTypeCorrect(convertView, 1)) {
			itemView = new GoodItemView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myshop_goods, null);
			generateItemViewMember(convertView, itemView);
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_Pro;
			tag.itemView = itemView;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = (GoodItemView) tag.itemView;
		}
		setItemViewData(itemView, position);
		initItemViewListener(itemView, position);
		return convertView;
	}

	/**
	 * Binds the left product at position and the right product at position + 1, unless the right
	 * index reaches the end of the array. For example, with 5 products and position 4, the right
	 * index is 5, which equals the length, so the right cell is hidden.
	 */
	private void setItemViewData(GoodItemView itemView, int position) {
		try {
			JSONObject leftJson = productJsonArray.getJSONObject(position);
			// The value is discarded, but getString throws when "id" is missing. A product without
			// "id" or "levelNo" therefore stops the binding partway, and the exception is logged.
			leftJson.getString("id");
			String imgUrl = leftJson.getString("productImage");
			String price = leftJson.getString("productPrice");
			String rebate = leftJson.getString("rebates");
			String goodsname = leftJson.getString("productName");
			leftJson.getInt("levelNo");

			itemView.tv_left_goodsname.setText(goodsname);
			itemView.tv_left_price.setText("￥" + price);
			itemView.tv_left_rebate.setText("分红￥" + rebate);
			DisplayImageOptions options = UILApplication.setOptions(0);
			ImageLoader.getInstance().displayImage(imgUrl, itemView.img_left,
					options);
			itemView.img_left.setOnClickListener(clickListener);
			// The tag carries the product index, which the click handler uses to look up the id
			// for the detail screen.
			itemView.img_left.setTag(position);

			// 右边的
			position++;
			if (position == productJsonArray.length()) {
				itemView.rl_right_goods.setVisibility(View.INVISIBLE);
			} else {
				itemView.rl_right_goods.setVisibility(View.VISIBLE);
				leftJson = productJsonArray.getJSONObject(position);
				goodsname = leftJson.getString("productName");
				leftJson.getString("id");
				imgUrl = leftJson.getString("productImage");
				price = leftJson.getString("productPrice");
				rebate = leftJson.getString("rebates");
				leftJson.getInt("levelNo");

				itemView.tv_right_goodsname.setText(goodsname);
				itemView.tv_right_price.setText("￥" + price);
				itemView.tv_right_rebate.setText("分红￥" + rebate);
				DisplayImageOptions options2 = UILApplication.setOptions(0);
				ImageLoader.getInstance().displayImage(imgUrl,
						itemView.img_right, options2);
				itemView.img_right.setOnClickListener(clickListener);
				itemView.img_right.setTag(position);
			}
			// Staff accounts get red prices and two-line names. Otherwise prices are black, and
			// the line settings are left as they were.
			if (orgType == 1) {// 机构员工
				itemView.tv_left_price.setTextColor(mContext.getResources()
						.getColor(R.color.red));
				itemView.tv_right_price.setTextColor(mContext.getResources()
						.getColor(R.color.red));
				itemView.tv_left_goodsname.setSingleLine(false);
				itemView.tv_left_goodsname.setLines(2);
				itemView.tv_right_goodsname.setSingleLine(false);
				itemView.tv_right_goodsname.setLines(2);
			} else {
				itemView.tv_left_price.setTextColor(mContext.getResources()
						.getColor(R.color.black));
				itemView.tv_right_price.setTextColor(mContext.getResources()
						.getColor(R.color.black));
			}
			SharedPreferencesUtil config = SharedPreferencesUtil
					.getInstance(mContext);
			// hide_profit is checked again on every bind, so a change to the preference takes
			// effect the next time a row is drawn.
			if (config.getBooleanValue("hide_profit")) {
				itemView.tv_left_rebate.setVisibility(View.GONE);
				itemView.tv_right_rebate.setVisibility(View.GONE);
			} else {
				itemView.tv_left_rebate.setVisibility(View.VISIBLE);
				itemView.tv_right_rebate.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	@SuppressWarnings("unused")
	private String getLevelName(int level) {
		String name = "普通";
		switch (level) {
		case 1:
			name = "普通";// 普通
			break;
		case 2:
			name = "铜牌";// 铜牌
			break;
		case 3:
			name = "银牌";// 银牌
			break;
		case 4:
			name = "金牌";// 金牌
			break;
		case 5:
			name = "钻石";// 钻石
			break;
		case 6:
			name = "皇冠";// 皇冠
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Tags the change-price and delete buttons with the product index they act on. The right-hand
	 * buttons are tagged and wired only when a right product exists.
	 */
	private void initItemViewListener(GoodItemView itemView, int position) {
		itemView.ll_goods_left_changeprice.setTag(position);
		itemView.ll_goods_left_delete.setTag(position);
		itemView.ll_goods_left_changeprice.setOnClickListener(clickListener);
		itemView.ll_goods_left_delete.setOnClickListener(clickListener);
		// 右边的
		position++;
		// The same end-of-array test as in setItemViewData hides the right cell. A recycled row
		// can keep old right-hand tags, but the cell is invisible then.
		if (position == productJsonArray.length()) {
			itemView.rl_right_goods.setVisibility(View.INVISIBLE);
		} else {
			itemView.ll_goods_right_changeprice.setTag(position);
			itemView.ll_goods_right_delete.setTag(position);
			itemView.ll_goods_right_changeprice.setOnClickListener(clickListener);
			itemView.ll_goods_right_delete.setOnClickListener(clickListener);
		}
	}

	/**
	 * Finds the product row's child views once per inflate and applies fonts to them. The initial
	 * rebate visibility is set here and set again on every bind.
	 */
	private void generateItemViewMember(View convertView, GoodItemView itemView) {
		itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
		itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
		itemView.tv_left_goodsname = (TextView) convertView.findViewById(R.id.tv_myshop_left_goodsname);
		FontUtil.setFont(itemView.tv_left_goodsname, mContext, "fonts/xiyuan.ttf");
		itemView.tv_right_goodsname = (TextView) convertView.findViewById(R.id.tv_myshop_right_goodsname);
		FontUtil.setFont(itemView.tv_right_goodsname, mContext, "fonts/xiyuan.ttf");
		itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
		FontUtil.setFont(itemView.tv_left_price, mContext, "fonts/zhunyuan.ttf");
		itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
		FontUtil.setFont(itemView.tv_right_price, mContext, "fonts/zhunyuan.ttf");
		itemView.tv_left_rebate = (TextView) convertView.findViewById(R.id.tv_left_rebate);
		FontUtil.setFont(itemView.tv_left_rebate, mContext, "fonts/zhunyuan.ttf");
		itemView.tv_right_rebate = (TextView) convertView.findViewById(R.id.tv_right_rebate);
		FontUtil.setFont(itemView.tv_right_rebate, mContext, "fonts/zhunyuan.ttf");
		SharedPreferencesUtil config = SharedPreferencesUtil.getInstance(mContext);
		if (config.getBooleanValue("hide_profit")) {
			itemView.tv_left_rebate.setVisibility(View.GONE);
			itemView.tv_right_rebate.setVisibility(View.GONE);
		} else {
			itemView.tv_left_rebate.setVisibility(View.VISIBLE);
			itemView.tv_right_rebate.setVisibility(View.VISIBLE);
		}
		itemView.ll_goods_left_changeprice = (LinearLayout) convertView
				.findViewById(R.id.ll_goods_left_changeprice);
		itemView.ll_goods_right_changeprice = (LinearLayout) convertView
				.findViewById(R.id.ll_goods_right_changeprice);
		itemView.ll_goods_left_delete = (LinearLayout) convertView
				.findViewById(R.id.ll_goods_left_delete);
		itemView.ll_goods_right_delete = (LinearLayout) convertView
				.findViewById(R.id.ll_goods_right_delete);
		itemView.rl_left_goods = (RelativeLayout) convertView
				.findViewById(R.id.rl_left_goods);
		itemView.rl_right_goods = (RelativeLayout) convertView
				.findViewById(R.id.rl_right_goods);
		FontUtil.setFont(convertView.findViewById(R.id.tv_left_goods_delete),
				mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(convertView.findViewById(R.id.tv_right_goods_delete),
				mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(
				convertView.findViewById(R.id.tv_left_myshop_changeprice),
				mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(
				convertView.findViewById(R.id.tv_right_myshop_changeprice),
				mContext, "fonts/xiyuan.ttf");

	}

	/**
	 * Returns false for a null view or a view with no tag. Otherwise it casts the tag to ItemTag
	 * and compares its type, so any view given here must carry an ItemTag or no tag at all.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		if (convertView == null || convertView.getTag() == null) {
			return false;
		}
		ItemTag tag = (ItemTag) convertView.getTag();
		if (tag.type != type) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Dispatches all header and product clicks by view id. A JSONException from a bad product
	 * index is printed and the click is ignored.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				int position = 0;
				switch (v.getId()) {
				case R.id.iv_logo:
					// 编辑个人资料
					Intent intent = new Intent(mContext,
							FillShopperInfoActivity.class);
					intent.putExtra("type", "modify");
					mContext.startActivity(intent);
					break;
				case R.id.ll_shop_share:
					// 分享店铺
					onShareShop();
					break;
				case R.id.img_left:
				case R.id.img_right:
					// The Integer tag was set in setItemViewData. The id is read from the current
					// array, so the index must still match the same product.
					position = (Integer) v.getTag();
					String id = productJsonArray.getJSONObject(position)
							.getString("id");
					Intent detailIntent = new Intent(mContext,
							GoodsDetailActivity.class);
					detailIntent.putExtra("id", id);
					mContext.startActivity(detailIntent);
					break;
				case R.id.ll_goods_left_changeprice:

				// The left case falls through on purpose, so both change-price buttons open the
				// dialog for the tagged product.
				case R.id.ll_goods_right_changeprice:
					position = (Integer) v.getTag();
					JSONObject jo = productJsonArray.getJSONObject(position);
					openChangePriceDialog(jo);
					break;
				case R.id.ll_goods_left_delete:
				case R.id.ll_goods_right_delete:
					// The tag is an Integer. Going through toString and parseInt gives the same
					// index.
					pop_index = Integer.parseInt(v.getTag().toString());
					onDelete();
					break;
				case R.id.iv_preview_shop:
					Intent previewshopIntent = new Intent(mContext,
							WebActivity.class);
					previewshopIntent.putExtra("title",
							mContext.getString(R.string.preview_shop));
					// shopUrl is the value cached by the last setData. It is null if the header
					// has never been bound.
					previewshopIntent.putExtra("url", shopUrl);
					mContext.startActivity(previewshopIntent);
					break;
				// 私信
				case R.id.fl_private_message:
					mContext.startActivity(new Intent(mContext,
							MessageActivity.class));
					break;
				// 店铺等级
				case R.id.ib_mylevel:
				case R.id.iv_shop_home:
				case R.id.iv_shop_copper:
				case R.id.iv_shop_silver:
				case R.id.iv_shop_gold:
				case R.id.iv_shop_diamond:
				case R.id.iv_shop_imperial_crown:
					// Passes the level and sale amount cached by the last setData call.
					Intent shopLevelIntent = new Intent(mContext,
							ShopLevelActivity.class);
					Bundle data = new Bundle();
					data.putInt("shopLevel", shopLevel);
					data.putInt("saleAmount", saleAmount);
					shopLevelIntent.putExtras(data);
					mContext.startActivity(shopLevelIntent);
					break;
				// 任务
				case R.id.fl_task:
					Intent intentbuy = new Intent(mContext,
							GroupBuyActivity.class);
					mContext.startActivity(intentbuy);
					break;
				// 编辑店铺
				case R.id.fl_editshop:
					Intent intentedit = new Intent(mContext,
							EditshopActivity.class);
					mContext.startActivity(intentedit);
					break;
				// 打开报名窗口
				case R.id.ll_sign:
					// Skips the dialog once signed. The header also makes ll_sign unclickable in
					// that state.
					if (!isSigned) {
						openSignDialog();
					}
					break;
				// 添加商品
				case R.id.ll_addgoods:
					Intent intentadd = new Intent(mContext,
							AddNewGoodsActivity.class);
					mContext.startActivity(intentadd);
					break;
				// 店铺攻略
				case R.id.ll_togethersale:
					Intent strategyIntent = new Intent(mContext,
							WebActivity.class);
					strategyIntent.putExtra("title",
							mContext.getString(R.string.shop_method));
					// The strategy page URL comes from the storeStrategyUrl preference and not
					// from the shop JSON.
					String shopStrategurl = SharedPreferencesUtil
							.getInstance(mContext).getStringValue(
									"storeStrategyUrl");
					strategyIntent.putExtra("url", shopStrategurl);
					mContext.startActivity(strategyIntent);
					break;
				// Each tab maps to a fixed sort code: latest is 6, sale is 2, price is 7 and
				// rebate is 8.
				case R.id.rb_latest:
					RadioButton v1 = (RadioButton) v;
					refreshProductList(v1, 6);
					break;
				// 热销
				case R.id.rb_sale:
					v1 = (RadioButton) v;
					refreshProductList(v1, 2);
					break;
				// 价格
				case R.id.rb_price:
					v1 = (RadioButton) v;
					refreshProductList(v1, 7);
					break;
				// 分红
				case R.id.rb_rebate:
					v1 = (RadioButton) v;
					refreshProductList(v1, 8);
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sets the sort and resets page before the sequence is toggled. The toggle has to happen
		 * before getProductListTask, which reads sequence into the request. The arrow is drawn
		 * afterwards so it shows the new direction.
		 */
		public void refreshProductList(RadioButton v, int sortType) {
			sort = sortType;
			page = 1;
			changeSequenceAndSelectedBtn(v);
			getProductListTask("0");
			setButtonLeftImage(v.getId());
		}

		/*
		 * 根据当前排序方向刷新箭头图标
		 */
		private void changeArrowPic(RadioButton rButton) {
			Drawable img;
			if (sequence == DESCENDING) {
				img = mContext.getResources().getDrawable(R.drawable.arrow_down);
			} else {
				img = mContext.getResources().getDrawable(R.drawable.arrow_up);
			}
			refreshOrderTab(rButton, img);
		}

		/*
		 * 根据要更新的button对象获取当前点击的button，如果和记录一致则改变升序降序
		 */
		private void changeSequenceAndSelectedBtn(RadioButton rButton) {
			if (rButton.getId() == currSelected) {
				if (sequence == DESCENDING) {
					sequence = ASCENDING;
				} else {
					sequence = DESCENDING;
				}
				Log.d(TAG, "change cur arrow");
			} else {
				sequence = DESCENDING;
				Log.d(TAG, "change other arrow");
			}
			// Updated only after the comparison above, which needs the previous selection.
			currSelected = rButton.getId();
		}

		/**
		 * Sets the arrow with its intrinsic bounds on the chosen tab and clears the compound
		 * drawables of every other tab in the group.
		 */
		private void refreshOrderTab(RadioButton rButton, Drawable img) {
			img.setBounds(0, 0, ZteUtil.dip2px(mContext, 10),
					ZteUtil.dip2px(mContext, 10));
			rButton.setCompoundDrawablesWithIntrinsicBounds(null, null, img,
					null);
			int childCount = myShopView.rg_filtergoods.getChildCount();
			for (int i = 0; i < childCount; i++) {
				RadioButton rbChild = (RadioButton) myShopView.rg_filtergoods
						.getChildAt(i);
				if (rbChild.getId() != rButton.getId()) {
					rbChild.setCompoundDrawables(null, null, null, null);
				}
			}
		}

		/**
		 * Shows the loading dialog unless one is already up, then starts a delete task with the
		 * product id as its only parameter. If pop_index is out of range, the exception is printed
		 * and no task starts, but the dialog stays until the handler's next message.
		 */
		public void onDelete() {
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showProgressDialog(mContext, mHandler);
			}
			try {
				String id = productJsonArray.getJSONObject(pop_index)
						.getString("id");

				String[] p = new String[] { id };
				deleteProductAsyncTask = new DeleteProductAsyncTask(
						mContext, mHandler);
				deleteProductAsyncTask.execute(p);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Starts the sign request and shows the dialog straight away without waiting for the
		 * result. The OK button only closes the dialog.
		 */
		private void openSignDialog() {
			runAddStoreSignTask();
			final SignInDialog mdialog = new SignInDialog(mContext);
			mdialog.setButtonOKListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mdialog.cancel();
				}
			});
			mdialog.show();
		}

		/**
		 * Does nothing while a sign task is pending. The field is cleared by message 246 or 247,
		 * or by stopAllTask.
		 */
		private void runAddStoreSignTask() {
			if (mAddStoreSignTask == null) {
				LoadingDialog.showProgressDialog(mContext, mHandler);
				mAddStoreSignTask = new AddStoreSignTask(mContext, mHandler);
				mAddStoreSignTask.execute();
			}
		}

		// 修改价格
		private void openChangePriceDialog(JSONObject jo) {
			final ChangePriceDialog mdialog = new ChangePriceDialog(mContext,
					jo);
			mdialog.setGiveupOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.cancel();
				}
			});
			mdialog.show();
		}
	}

	/**
	 * Treats a ResultCode of "1000" as success and rebuilds the array without the element at
	 * pop_index. For example, with three products and pop_index 1, the new array holds old
	 * elements 0 and 2. mContext must be a MainActivity for the toast; any other context throws a
	 * ClassCastException, which the handler catches and logs.
	 */
	private void onDeleteProduct(JSONObject jsonObject) throws JSONException {
		deleteProductAsyncTask = null;
		if (jsonObject.getString("ResultCode").equals("1000")) {
			((MainActivity) mContext)
					.showToast(mContext.getResources().getString(
							R.string.layout_dialog_drop_success));
			JSONArray tmpJA = new JSONArray();
			for (int i = 0; i < productJsonArray.length(); i++) {
				if (i != pop_index)
					tmpJA.put(productJsonArray.get(i));
			}

			// Tells the home screen that its goods need refreshing after a delete made here.
			HomeFragment.setRefreshGoodsFormMyShop(true);
			productJsonArray = tmpJA;
			this.setProductJsonArray(productJsonArray);
			notifyDataSetChanged();
		} else {
			// Any other ResultCode keeps the list unchanged and shows the failure text.
			Toast.makeText(mContext,
					mContext.getResources().getString(
							R.string.myshop_delete_product_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holder for the placeholder row's views. It is filled each time the placeholder is inflated.
	 */
	public static class ShopGoodNullView {

		LinearLayout ll_null_add;// 添加显示LinearLayout

		/* 商品为空时添加的 */
		TextView tv_add_info;
		Button btn_add_product;
		LinearLayout ll_null;// 空显示LinearLayout
	}

	/**
	 * Holder for the header row's views. It is filled once per inflate by generateMyshopMember and
	 * stored in the view's ItemTag.
	 */
	public static class MyShopView {

		FrameLayout fl_myshop_top;
		ImageView iv_myshop_bg;
		// 店铺名称、店铺头像、店长昵称
		TextView shopname;
		TextView nickname;
		TextView tv_agencyname;// 代理名称
		TextView tv_not_read;// 私信未读数
		ImageView logo;
		// 账号等级
		ImageButton iv_home;
		ImageButton iv_copper;
		ImageButton iv_silver;
		ImageButton iv_diamond;
		ImageButton iv_gold;
		ImageButton iv_imperial_crown;
		ImageView iv_previewShop;// 预览店铺
		// 我的商品头部的各按钮
		FrameLayout fl_private_message;// 私信
		FrameLayout fl_task;// 活动任务
		FrameLayout fl_editshop;// 编辑店铺
		LinearLayout ll_addgoods;// 添加商品
		LinearLayout ll_sign;// 店铺报名
		LinearLayout ll_togethersale;
		LinearLayout ll_share;// 分享店铺

		ImageView iv_signed_tip;

		ImageButton ib_mylevel;

		TextView tv_sign;
		TextView tv_add_goods;
		TextView tv_shop_share;
		TextView tv_shopmethod;
		// 排序选择按钮
		RadioButton tv_price;// 价格
		RadioButton tv_sale;// 热销
		RadioButton tv_rebate;// 分红
		RadioButton tv_latest;// 最新
		RadioGroup rg_filtergoods;
	}

	/**
	 * Holder for one two-product row. Left and right fields mirror each other, and the right cell
	 * is hidden when no right product exists.
	 */
	private class GoodItemView {
		// 我的商品
		ImageView img_left, img_right;
		TextView tv_left_goodsname, tv_left_price, tv_right_price;
		TextView tv_left_rebate, tv_right_rebate;
		TextView tv_right_goodsname;
		LinearLayout ll_goods_left_changeprice,
				ll_goods_right_changeprice;
		LinearLayout ll_goods_left_delete, ll_goods_right_delete;
		RelativeLayout rl_left_goods, rl_right_goods;
	}

	/**
	 * Cancels each running task with interruption and nulls its field. This reopens the guards in
	 * getProductListTask and runAddStoreSignTask. It is also called when message 0 arrives.
	 */
	public void stopAllTask() {
		if (getStoreProductListTask != null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		if (mAddStoreSignTask != null) {
			mAddStoreSignTask.cancel(true);
			mAddStoreSignTask = null;
		}
		if (deleteProductAsyncTask != null) {
			deleteProductAsyncTask.cancel(true);
			deleteProductAsyncTask = null;
		}

	}

	/**
	 * Sort direction sent as the last task parameter, and read by the arrow drawing. It holds
	 * ASCENDING or DESCENDING and starts as DESCENDING.
	 */
	private int sequence = DESCENDING;

	public int getSort() {
		return sort;
	}

	/**
	 * Handles the results of all three task types. The message codes are matched as written.
	 */
	@SuppressLint("HandlerLeak")
	private class MyshopHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, including codes that are not
			// handled below.
			LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				switch (msg.what) {
				// Replaces the product array with the response's "Data" array and redraws. A null
				// obj leaves the list as it was, but the task guard is still cleared.
				case 78: {
					getStoreProductListTask = null;
					if (msg.obj != null) {
						JSONObject jsonObj = new JSONObject(msg.obj.toString());

						setProductJsonArray(jsonObj.getJSONArray("Data"));
						notifyDataSetChanged();
					}
					break;
				}

				// Both codes go to the same delete result handling.
				case 40:
				case 170: {
					jsonObject = new JSONObject(msg.obj.toString());
					onDeleteProduct(jsonObject);
					break;
				}

				// Marks the shop as signed, flags the wallet screen for refresh, and redraws so
				// the header shows the tip and blocks signing again. It then shows the server's
				// "Message" text.
				case 246: {
					WalletFragment.needRefresh = true;
					mAddStoreSignTask = null;
					isSigned = true;
					notifyDataSetChanged();
					String succeedMsg = new JSONObject(msg.obj.toString()).getString("Message");
					Toast.makeText(mContext, succeedMsg, Toast.LENGTH_LONG).show();
					break;
				}
				// Only clears the sign guard, so the user can try again, and shows the server's
				// message.
				case 247:
					mAddStoreSignTask = null;
					String failureMsg = new JSONObject(msg.obj.toString()).getString("Message");
					Toast.makeText(mContext, failureMsg, Toast.LENGTH_LONG).show();
					break;

				case 80:
					getStoreProductListTask = null;
					break;

				// Shows the timeout text and cancels every pending task.
				case 0:
					Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;

				default:
					break;
				}

			} catch (Exception e) {
				// Any parse error, cast error or missing key from the branches above ends up here
				// and is only logged.
				Log.e(TAG, e.toString());
			}
		}
	};

	private void getMySalesList() {// 热销
		if (clickSaleNumSwift) {
			clickSaleNumState = clickSaleNumLastState;
		}
		clickSaleNumLastState = clickSaleNumState;

		if (!clickSaleNumState) {
			salenumCurrSequence = 0;
			clickSaleNumState = true;
		} else {
			salenumCurrSequence = 1;
			clickSaleNumState = false;
		}
		sequence = salenumCurrSequence;
		clickPriceSwift = true;
		clickRebateSwift = true;
		clickSaleNumSwift = false;
		clickTimeSwift = true;
		sort = 2;
		page = 1;
		getProductListTask("0");
	}

	private void getRebateList() {// 分红
		if (clickRebateSwift) {
			clickRebateState = clickRebateLastState;
		}
		clickRebateLastState = clickRebateState;

		if (!clickRebateState) {
			rebateCurrSequence = 0;
			clickRebateState = true;
		} else {
			rebateCurrSequence = 1;
			clickRebateState = false;
		}
		sequence = rebateCurrSequence;

		clickPriceSwift = true;
		clickRebateSwift = false;
		clickSaleNumSwift = true;
		clickTimeSwift = true;
		sort = 8;
		page = 1;
		getProductListTask("0");

	}

	private void getPriceList() {// 价格
		if (clickPriceSwift) {
			clickPriceState = clickPriceLastState;
		}
		clickPriceLastState = clickPriceState;

		if (!clickPriceState) {
			priceCurrSequence = 1;
			clickPriceState = true;
		} else {
			priceCurrSequence = 0;
			clickPriceState = false;
		}
		sequence = priceCurrSequence;

		clickPriceSwift = false;
		clickRebateSwift = true;
		clickSaleNumSwift = true;
		clickTimeSwift = true;
		sort = 7;
		page = 1;
		getProductListTask("0");

	}

	protected void getTimeList() {
		if (clickTimeSwift) {
			clickTimeState = clickTimeLastState;
		}
		clickTimeLastState = clickTimeState;

		if (!clickTimeState) {
			timeCurrSequence = 0;
			clickTimeState = true;
		} else {
			timeCurrSequence = 1;
			clickTimeState = false;
		}
		sequence = timeCurrSequence;

		clickPriceSwift = true;
		clickRebateSwift = true;
		clickTimeSwift = false;
		clickSaleNumSwift = true;
		sort = 6;
		page = 1;
		getProductListTask("0");

	}

	/**
	 * Starts a fetch only when none is running. A request made during a fetch is dropped, not
	 * queued. Parameters are, in order: sort, storeid, page, keyword, categoryid and sequence. For
	 * example, the price tab on page 1, descending, sends {"7", storeid, "1", null, "0", "0"}.
	 */
	private void getProductListTask(String categoryid) {

		if (getStoreProductListTask == null) {
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showProgressDialog(mContext, mHandler);
			}
			// This overwrites the sequence field itself, so later arrow drawing also shows
			// ascending while the static flag stays true.
			if (isNeedRefreshMyGoods) {
				sequence = 1;
			}
			String storeid = SharedPreferencesUtil.getInstance(mContext)
					.getStringValue("storeid");

			String[] par = { String.valueOf(sort), storeid,
					String.valueOf(page), keyword, categoryid,
					String.valueOf(sequence) };
			for (int i = 0; i < par.length; i++) {
				Log.i("lihe", "parms:" + par[i]);
			}
			getStoreProductListTask = new GetStoreProductListTask(mHandler,
					mContext);
			getStoreProductListTask.execute(par);
		}

	}

	/**
	 * Lets the host set the signed state before the next redraw. setData reads it when the header
	 * is bound.
	 */
	public void setSignedResult(boolean b) {
		isSigned = b;
	}

	/**
	 * Draws the arrow for the current sequence on the tab with the given id and clears the other
	 * three tabs. setCompoundDrawables uses the bounds set here, which is why setBounds must come
	 * first. An unknown id leaves all four tabs unchanged.
	 */
	private void setButtonLeftImage(int id) {
		Drawable img;
		if (sequence == DESCENDING) {
			img = mContext.getResources().getDrawable(R.drawable.arrow_down);
		} else {
			img = mContext.getResources().getDrawable(R.drawable.arrow_up);
		}
		// The arrow is converted from 10 dp to pixels in both directions.
		img.setBounds(0, 0, ZteUtil.dip2px(mContext, 10),
				ZteUtil.dip2px(mContext, 10));
		switch (id) {
		case R.id.rb_latest:
			myShopView.tv_latest.setCompoundDrawables(null, null, img, null);
			myShopView.tv_price.setCompoundDrawables(null, null, null, null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
			break;
		case R.id.rb_sale:
			myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
			myShopView.tv_price.setCompoundDrawables(null, null, null, null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, img, null);
			break;
		case R.id.rb_price:
			myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
			myShopView.tv_price.setCompoundDrawables(null, null, img, null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, null, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
			break;
		case R.id.rb_rebate:
			myShopView.tv_latest.setCompoundDrawables(null, null, null, null);
			myShopView.tv_price.setCompoundDrawables(null, null, null, null);
			myShopView.tv_rebate.setCompoundDrawables(null, null, img, null);
			myShopView.tv_sale.setCompoundDrawables(null, null, null, null);
			break;
		default:
			break;
		}

	}

	// 分享店铺
	public void onShareShop() {
		// Builds the share parameters from the shop fields cached by setData and then opens the
		// share panel. Any exception is logged and nothing is shown.
		try {
			// The platform-click callback has an empty body, so this class does nothing on those
			// clicks.
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			// If setData has not run yet, shopName is null, and string concatenation puts the text
			// null into the title. The product id, rebate and integral are passed as empty
			// strings.
			OnekeyShare oks = setshareParam(
					mContext.getString(R.string.MyShopActivity_welcome_start)
							+ shopName
							+ mContext
									.getString(R.string.MyShopActivity_welcome_end),
					"", shopLogo, shopUrl, shareDialogOnClickListener, true,
					String.valueOf(shopId), "", "", "");
			oks.setTvShareTitle(mContext
					.getString(R.string.MyShopActivity_share_to));
			// Passing false for each flag leaves all four panel buttons visible.
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Fills an OnekeyShare with the title, links, image and ids. When isContainGetLink is true, a
	 * fixed share text resource replaces the text argument, and the same flag is passed to
	 * setFlag.
	 */
	public OnekeyShare setshareParam(String info, String text, String img,
			String url, MySharePlatformView.ShareDialogOnClickListener listener,
			boolean isContainGetLink, String sid, String pid, String rebates,
			String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(listener);
		// 设置分享内容
		oks.setNotification(R.drawable.ic_launcher, mContext.getResources()
				.getString(R.string.app_name));
		oks.setTitle(info);// 分享标题
		oks.setTitleUrl(url);
		if (isContainGetLink) {
			oks.setText(mContext.getString(R.string.myshop_share_text));
		} else {
			oks.setText(text);// 分享文本
		}
		oks.setFlag(isContainGetLink);
		if (img != null && !TextUtils.isEmpty(img)
				&& !img.endsWith(".gif")
				&& img.startsWith("http://")) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		}
		oks.setUrl(url);// 分享链接
		oks.setSite(mContext.getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setComment(mContext.getString(R.string.MyShopActivity_share_des));// 我对此分享内容的评论
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		// The caller tag is set only for a non-empty product id. onShareShop passes an empty id,
		// so a shop share never sets it.
		if (!(pid == null) && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		return oks;

	}

	/**
	 * Applies the four hide flags and then shows the panel. show must come last so that the flags
	 * are in place when the panel opens.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks,
			boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		// 启动分享GUI
		oks.show(mContext);
	}
}
