/*
 * A product option dialog. It parses a product JSON and its SKU list, then shows up to three
 * option grids (unit, color, package) built from the distinct titles found. When every shown grid
 * has a choice, it matches them to one SKU and shows that SKU's price, stock and image instead of
 * the product-level values. The quantity field and the plus and minus buttons are bounded by the
 * number read back from the stock label. Confirm then, depending on the constructor flags, either
 * adds the product through AddProductsTask, runs an activity check before buying, starts the buy
 * screen with a JSON item list that includes gifts, or appends the product to a cart array kept in
 * shared preferences. Network tasks report to the inner handler, which clears their references and
 * chains to the next step. initData and initView must both run before initValue, which fills the
 * views from the parsed lists.
 */
package com.talletia.weidian.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.task.ActivityCheckTask;
import com.talletia.weidian.task.AddProductsTask;
import com.talletia.weidian.task.AddToShopCartAsyncTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.StringUtils;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the close, confirm, plus and minus buttons, all wired in
 * initView.
 */
public class VisitSkuDialog extends Dialog implements View.OnClickListener {

	private View mDialogView;
	private ImageView bt_close;
	/**
	 * Distinct option titles per dimension, in order of first appearance across the SKUs; each
	 * list backs one grid adapter.
	 */
	private List<String> unitList = new ArrayList<String>();
	private List<String> colorList = new ArrayList<String>();
	private List<String> packageList = new ArrayList<String>();
	/**
	 * Index 0 is unit, 1 is color, 2 is package. A non-blank entry means that dimension is shown
	 * and must be chosen. Each entry is taken from the last SKU whose id for that dimension is
	 * positive.
	 */
	private String[] titleStrings = new String[3];
	private view_choose_info vc_1, vc_2, vc_3;
	private MyGridAdapter myUnitAdapter, myColorAdapter, myPackageAdapter;
	private Button btn_ok;
	private Context context; // 上下文
	private ImageView iv_goodinfo;
	private TextView tv_price, tv_storecount, tv_description, tv_choose1,
			tv_choose2, tv_choose3, tv_buyorcart;
	/**
	 * jsonSkuObject is set only by searchInSkus, to the matched SKU or to null. The confirm, buy,
	 * cart and activity-check paths read it, and fall back to the product-level SellPrice with
	 * zero ids when it is null.
	 */
	private JSONObject jsonSkuObject, jsonTotolObject;
	private JSONArray jsonSkusArray;
	private String productid;
	private String mStoreid;
	private ImageButton ib_add, ib_minus;
	private EditText et_num;
	private Handler goodsDetailHandler;

	/**
	 * When true, the quantity controls are locked and buy-now goes through runCheckActivity
	 * instead of straight to sendtoBuy.
	 */
	private Boolean isHotSlae = false;
	/**
	 * When true, confirm first adds the product through AddProductsTask; the handler clears it
	 * after success so the next confirm skips that step.
	 */
	private Boolean addGood = false;
	private boolean TAG_BUY_OR_CART;// true为立即购买,false为加入购物车

	/**
	 * Set from the activity check response and passed to the buy screen as an extra.
	 */
	private boolean isNeedVerifyCode = false;
	/**
	 * A non-null task reference means a request is in flight. runCheckActivity and addProduct
	 * refuse to start another until the handler or stopAllTask sets it back to null.
	 */
	private AddToShopCartAsyncTask addToShopCartAsyncTask = null;
	private AddProductsTask addProductsTask = null;
	private ActivityCheckTask activityCheckTask = null;
	/**
	 * Sent as the first two parameters of ActivityCheckTask; they are 0 and null unless
	 * setActivityParam was called.
	 */
	private int activityId;
	private String mobile;

	@SuppressWarnings("deprecation")
	public VisitSkuDialog(Context context, Handler mHandler, String titleName,
			String storeid, String json, Boolean hotSale, Boolean addGoods) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_choose, null);
		setContentView(mDialogView);
		this.context = context;
		isHotSlae = hotSale;
		addGood = addGoods;
		goodsDetailHandler = mHandler;
		mStoreid = storeid;
		tv_buyorcart = (TextView) findViewById(R.id.tv_buyorcart);
		tv_buyorcart.setText(titleName);
		// The mode comes only from comparing the title with the buy-now string resource. Any other
		// title, including a cart title, selects the cart path on confirm.
		if (titleName.equals(context.getString(R.string.ChooseInfoDialog_buy_now))) {
			TAG_BUY_OR_CART = true;
		} else {
			TAG_BUY_OR_CART = false;
		}
		// initData must run first, because initValue builds the grids from the lists and titles it
		// fills; initView must run before initValue, which writes into the views it binds.
		initData(json);
		initView();
		initValue();
	}

	/**
	 * The "Data" field is read as a string and parsed again as its own JSON object. Example:
	 * {"Data":"{\"NeedVerificationCode\":1}"} sets the flag true, and any other integer sets it
	 * false. Any parse failure is swallowed and leaves the previous flag value.
	 */
	private void verifyCode(String result) {
		try {
			JSONObject jo = new JSONObject(result);
			JSONObject jsonObject = new JSONObject(jo.getString("Data"));
			if (jsonObject.getInt("NeedVerificationCode") == 1) {
				isNeedVerifyCode = true;
			} else {
				isNeedVerifyCode = false;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Forwards the AddProductsTask response text, under message code 217, to the handler passed to
	 * the constructor.
	 */
	private void sendMessageToDetail(String obj) {
		Message msg = new Message();
		msg.what = 217;
		msg.obj = obj;
		goodsDetailHandler.sendMessage(msg);
	}

	/**
	 * Must be called before a hot-sale buy-now confirm, since runCheckActivity sends these two
	 * values with the check.
	 */
	public void setActivityParam(int activityId, String mobile) {
		this.activityId = activityId;
		this.mobile = mobile;
	}

	/**
	 * Cancels every running task and drops its reference, so the guarded start methods can launch
	 * new ones.
	 */
	protected void stopAllTask() {
		if (addToShopCartAsyncTask != null) {
			addToShopCartAsyncTask.cancel(true);
			addToShopCartAsyncTask = null;
		}
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if (activityCheckTask != null) {
			activityCheckTask.cancel(true);
			activityCheckTask = null;
		}
	}

	/**
	 * Builds a JSON array with the main product first (type "1"), followed by one entry per gift
	 * (type "2"). With no matched SKU, the ids become "0", the titles become empty and the price
	 * is the product SellPrice. Any exception skips both starting the activity and dismissing the
	 * dialog, without any message.
	 */
	protected void sendtoBuy(int num) {
		Intent buyIntent = new Intent();

		buyIntent.setClass(context, null);
		try {
			JSONArray jsonToBuy = new JSONArray();
			JSONObject mainProduct = new JSONObject();
			mainProduct.put("img_url", jsonTotolObject.getString("Image_300_300"));
			mainProduct.put("type", "1");
			mainProduct.put("title", jsonTotolObject.getString("ProductName"));

			if (jsonSkuObject != null) {
				mainProduct.put("skuid", jsonSkuObject.get("Id"));
				mainProduct.put("unit_basetitle", jsonSkuObject.get("Unit_Basetitle"));
				mainProduct.put("color_basetitle", jsonSkuObject.get("Color_Basetitle"));
				mainProduct.put("color_id", jsonSkuObject.get("Color_Id"));
				mainProduct.put("unit_id", jsonSkuObject.get("Unit_Id"));
				mainProduct.put("package_id", jsonSkuObject.get("Package_Id"));
				mainProduct.put("package_basetitle", jsonSkuObject.get("Package_Basetitle"));
				mainProduct.put("color_title", jsonSkuObject.get("Color_Title"));
				mainProduct.put("unit_title", jsonSkuObject.get("Unit_Title"));
				mainProduct.put("package_title", jsonSkuObject.get("Package_Title"));
				mainProduct.put("currentPrice", jsonSkuObject.get("Price"));
			} else {
				mainProduct.put("skuid", "0");
				mainProduct.put("color_title", "");
				mainProduct.put("unit_title", "");
				mainProduct.put("package_title", "");
				mainProduct.put("unit_basetitle", "");
				mainProduct.put("color_basetitle", "");
				mainProduct.put("color_id", "0");
				mainProduct.put("unit_id", "0");
				mainProduct.put("package_id", "0");
				mainProduct.put("package_basetitle", "");
				mainProduct.put("currentPrice", jsonTotolObject.getString("SellPrice"));
			}
			mainProduct.put("goodsid", productid);
			mainProduct.put("parentid", "0");
			mainProduct.put("storeid", mStoreid);
			mainProduct.put("goodsnum", num);

			// Example: num 3 with two gifts yields three entries, and each entry has goodsnum 3.
			jsonToBuy.put(mainProduct);

			// 如果有赠品，则需要把赠品一块传过去
			if (jsonTotolObject.getJSONArray("Gifts").length() != 0) {
				putGiftProduct(jsonToBuy, num);
			}

			buyIntent.putExtra("data", jsonToBuy.toString());
			buyIntent.putExtra("isNeedVerifyCode", isNeedVerifyCode);
			buyIntent.putExtra("isBuy", true);
			context.startActivity(buyIntent);
			this.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only when no check is already in flight. It sends one line item with the current
	 * quantity oldnum. The reply arrives at the handler as 218, which records the verification
	 * flag and buys, or as 219, which shows the server message.
	 */
	private void runCheckActivity() {
		if (activityCheckTask == null) {
			LoadingDialog.showProgressDialog(context, handler);
			activityCheckTask = new ActivityCheckTask(context, handler);
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			try {
				jo = new JSONObject();
				jo.put("productid", productid);
				if (jsonSkuObject != null) {
					jo.put("skuid", jsonSkuObject.get("Id"));
					jo.put("unitprice", jsonSkuObject.get("Price"));
				} else {
					jo.put("skuid", 0);
					jo.put("unitprice", jsonTotolObject.getString("SellPrice"));
				}
				jo.put("quantum", oldnum);
				jo.put("storeid", mStoreid);
				ja.put(jo);
			} catch (Exception e) {

			}
			// Parameter order is activity id, mobile, then the line-item array as a string.
			String[] params = { activityId + "", mobile, ja.toString() };
			activityCheckTask.execute(params);
		}
	}

	/**
	 * Each gift is priced at its own SellPrice and ordered in the same quantity as the main
	 * product, with parentid linking it to the main product. A JSON error stops the loop but keeps
	 * the gifts already appended.
	 */
	private void putGiftProduct(JSONArray jsonToBuy, int num) {
		JSONObject gift;
		try {
			JSONArray giftsArray = jsonTotolObject.getJSONArray("Gifts");

			for (int i = 0; i < giftsArray.length(); i++) {
				gift = new JSONObject();
				gift.put("img_url", giftsArray.getJSONObject(i).getString("ImageUrl"));
				gift.put("type", "2");
				gift.put("title", giftsArray.getJSONObject(i).getString("ProductName"));
				gift.put("skuid", "0");
				gift.put("color_title", "");
				gift.put("unit_title", "");
				gift.put("package_title", "");
				gift.put("color_basetitle", "");
				gift.put("unit_basetitle", "");
				gift.put("package_basetitle", "");
				gift.put("color_id", "");
				gift.put("unit_id", "");
				gift.put("package_id", "");
				gift.put("currentPrice", giftsArray.getJSONObject(i).get("SellPrice"));
				gift.put("goodsid", giftsArray.getJSONObject(i).get("Id"));
				gift.put("parentid", productid);
				gift.put("storeid", mStoreid);
				gift.put("goodsnum", num);

				jsonToBuy.put(gift);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For each SKU, a dimension counts only if its id string parses to a positive integer. Its
	 * value title is added once, and its group title is overwritten by each such SKU. Example:
	 * units "1kg", "2kg", "1kg" with Unit_Id 3 give unitList ["1kg","2kg"].
	 */
	@SuppressWarnings("deprecation")
	private void initData(String json) {
		JSONObject jsonObject;
		try {
			jsonTotolObject = new JSONObject(json);
			jsonSkusArray = jsonTotolObject.getJSONArray("Skus");
			productid = jsonTotolObject.getString("Id");
			for (int i = 0; i < jsonSkusArray.length(); i++) {
				jsonObject = jsonSkusArray.getJSONObject(i);
				if (Integer.parseInt(jsonObject.getString("Unit_Id")) > 0) {
					titleStrings[0] = jsonObject.getString("Unit_Basetitle");
					String temp = jsonObject.getString("Unit_Title");
					if (!unitList.contains(temp)) {
						unitList.add(temp);
					}

				}
				if (Integer.parseInt(jsonObject.getString("Color_Id")) > 0) {
					titleStrings[1] = jsonObject.getString("Color_Basetitle");
					String temp = jsonObject.getString("Color_Title");
					if (!colorList.contains(temp)) {
						colorList.add(temp);
					}
				}
				if (Integer.parseInt(jsonObject.getString("Package_Id")) > 0) {
					titleStrings[2] = jsonObject.getString("Package_Basetitle");
					String temp = jsonObject.getString("Package_Title");
					if (!packageList.contains(temp)) {
						packageList.add(temp);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First shows the product-level image, price, stock and name. Then, for each dimension with a
	 * title, it reveals its block, binds an adapter over that dimension's list and wires a tap
	 * handler. Each tap toggles the selection, updates the label, redraws the grid and recomputes
	 * price and stock.
	 */
	private void initValue() {
		DisplayImageOptions options = UILApplication.setOptions(0);
		ImageLoader imageLoader = ImageLoader.getInstance();
		String imageUrl;
		try {
			imageUrl = jsonTotolObject.getString("Image_300_300");
			iv_goodinfo.setTag(imageUrl);
			imageLoader.displayImage(imageUrl, iv_goodinfo, options);
			tv_price.setText(context.getString(R.string.common_money_unit)
					+ jsonTotolObject.getString("SellPrice"));
			tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
					+ jsonTotolObject.getString("Stock")
					+ context.getString(R.string.ChooseInfoDialog_stock_end));
			tv_description.setText(jsonTotolObject.getString("ProductName"));
			// A dimension with a blank title keeps its block hidden and never gets an adapter.
			// checkAllChosed and searchInSkus rely on this by checking the title or the adapter
			// for null.
			for (int i = 0; i < 3; i++) {
				if (!StringUtils.isBlank(titleStrings[i])) {
					switch (i) {
					case 0:
						tv_choose1.setText(context.getString(R.string.ChooseInfoDialog_select) + titleStrings[0]);
						myUnitAdapter = new MyGridAdapter(unitList);
						vc_1.ll_vc.setVisibility(View.VISIBLE);
						vc_1.title.setText(titleStrings[0]);
						vc_1.gridView.setAdapter(myUnitAdapter);
						vc_1.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// setSeclection returns false when the tapped item was already
								// selected, which clears the choice and restores the prompt label.
								if (myUnitAdapter.setSeclection(position)) {
									tv_choose1.setText("\""
											+ myUnitAdapter.getItem(position)
											+ "\"");
								} else {
									tv_choose1.setText(context.getString(R.string.ChooseInfoDialog_select) + titleStrings[0]);
								}
								myUnitAdapter.notifyDataSetChanged();
								showChosedPriceAndStock();
							}
						});
						break;
					case 1:
						// Unlike the unit label, the color and package labels show only the group
						// title when nothing is chosen.
						tv_choose2.setText(titleStrings[1]);
						myColorAdapter = new MyGridAdapter(colorList);
						vc_2.ll_vc.setVisibility(View.VISIBLE);
						vc_2.title.setText(titleStrings[1]);
						vc_2.gridView.setAdapter(myColorAdapter);
						vc_2.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								if (myColorAdapter.setSeclection(position)) {
									tv_choose2.setText("\""
											+ myColorAdapter.getItem(position)
											+ "\"");
								} else {
									tv_choose2.setText(titleStrings[1]);
								}

								myColorAdapter.notifyDataSetChanged();
								showChosedPriceAndStock();
							}
						});
						break;
					case 2:
						tv_choose3.setText(titleStrings[2]);
						myPackageAdapter = new MyGridAdapter(packageList);
						vc_3.ll_vc.setVisibility(View.VISIBLE);
						vc_3.title.setText(titleStrings[2]);
						vc_3.gridView.setAdapter(myPackageAdapter);
						vc_3.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								if (myPackageAdapter.setSeclection(position)) {

									tv_choose3.setText("\""
											+ myPackageAdapter
													.getItem(position)
											+ "\"");
								} else {

									tv_choose3.setText(titleStrings[2]);
								}
								myPackageAdapter.notifyDataSetChanged();
								showChosedPriceAndStock();
							}
						});
						break;
					default:
						break;
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * A SKU is looked up only when every shown dimension has a choice. Otherwise the product-level
	 * price and stock come back, while jsonSkuObject keeps whatever searchInSkus last set.
	 */
	private void showChosedPriceAndStock() {
		if (checkAllChosed()) {
			searchInSkus();
		} else {
			try {
				tv_price.setText(context.getString(R.string.common_money_unit)
						+ jsonTotolObject.getString("SellPrice"));
				tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
						+ jsonTotolObject.getString("Stock") + context.getString(R.string.ChooseInfoDialog_stock_end));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void searchInSkus() {
		boolean find = false;
		String unit_title, color_title, package_title;
		JSONObject jsonObject;
		unit_title = "";
		color_title = "";
		package_title = "";
		// Called only after checkAllChosed, so every adapter that exists has a selection and
		// clickTemp is a valid index.
		if (myUnitAdapter != null) {
			if (myUnitAdapter.getItem(myUnitAdapter.clickTemp) != "") {
				unit_title = (String) myUnitAdapter
						.getItem(myUnitAdapter.clickTemp);
			}
		}
		if (myColorAdapter != null) {
			if (myColorAdapter.getItem(myColorAdapter.clickTemp) != "") {
				color_title = (String) myColorAdapter
						.getItem(myColorAdapter.clickTemp);
			}
		}
		if (myPackageAdapter != null) {
			if (myPackageAdapter.getItem(myPackageAdapter.clickTemp) != "") {
				package_title = (String) myPackageAdapter
						.getItem(myPackageAdapter.clickTemp);
			}
		}

		for (int i = 0; i < jsonSkusArray.length(); i++) {
			try {
				boolean temp_unit, temp_color, temp_package;
				jsonObject = jsonSkusArray.getJSONObject(i);
				if (jsonObject.getString("Unit_Title").equals(unit_title)
						|| StringUtils.isBlank(unit_title)) {
					temp_unit = true;
				} else {
					temp_unit = false;
				}
				if (jsonObject.getString("Color_Title").equals(color_title)
						|| StringUtils.isBlank(color_title)) {
					temp_color = true;
				} else {
					temp_color = false;
				}
				if (jsonObject.getString("Package_Title").equals(package_title)
						|| StringUtils.isBlank(package_title)) {
					temp_package = true;
				} else {
					temp_package = false;
				}
				if (temp_unit && temp_color && temp_package) {
					tv_price.setText(context.getString(R.string.common_money_unit)
							+ jsonObject.getString("Price"));
					tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_start)
							+ jsonObject.getString("Stock") + context.getString(R.string.ChooseInfoDialog_stock_end));
					String skuImg = jsonObject.getString("Sku_Img");
					// Only an image value containing "http" replaces the picture; otherwise the
					// previously shown image stays.
					if (skuImg.contains("http")) {
						iv_goodinfo.setTag(skuImg);
						DisplayImageOptions options = UILApplication
								.setOptions(0);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(jsonObject.getString("Sku_Img"), iv_goodinfo,
								options);
					}
					jsonSkuObject = jsonObject;
					find = true;
					break;
				} else {
					// Each non-matching SKU resets the selection, so if nothing matches it ends as
					// null and confirm shows the no-goods message.
					jsonSkuObject = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println("jsonSkuObject=" + jsonSkuObject);
		}
		// With no match, the price shows the no-goods text and the stock label shows the
		// zero-stock text instead of numbers.
		if (!find) {
			tv_price.setText(context.getString(R.string.ChooseInfoDialog_no_good_short));
			tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_zero));
		}
	}

	/**
	 * Returns false if any dimension with a non-blank title has no selection; dimensions without a
	 * title are ignored. The adapter for each titled dimension is created in initValue, so that
	 * method must have reached it.
	 */
	private boolean checkAllChosed() {
		boolean click_unit = true, click_color = true, click_package = true, chosed;
		chosed = true;
		if (!StringUtils.isBlank(titleStrings[0])) {
			if (myUnitAdapter.clickTemp == -1) {
				click_unit = false;

			}
		}
		if (!StringUtils.isBlank(titleStrings[1])) {
			if (myColorAdapter.clickTemp == -1) {
				click_color = false;

			}
		}
		if (!StringUtils.isBlank(titleStrings[2])) {
			if (myPackageAdapter.clickTemp == -1) {
				click_package = false;
			}
		}
		if (!click_unit || !click_color || !click_package) {
			chosed = false;
		}
		return chosed;
	}

	/**
	 * A single-choice adapter over one dimension's titles. clickTemp holds the selected position,
	 * with -1 meaning none.
	 */
	private class MyGridAdapter extends BaseAdapter {

		public int clickTemp = -1;
		private List<String> mlist;

		public MyGridAdapter(List<String> list) {
			mlist = list;
		}

		/**
		 * Toggles the selection. Example: from -1, tapping 2 sets 2 and returns true; tapping 2
		 * again sets -1 and returns false; tapping 0 then sets 0 and returns true.
		 */
		public boolean setSeclection(int position) {
			if (clickTemp != position) {
				clickTemp = position;
				return true;
			} else {
				clickTemp = -1;
			}
			return false;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row only when it carries its TextView as tag. The selected position is
		 * drawn with a red background and white text; all others use yellow with black text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView itemView;
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_choose_info, null);
				itemView = (TextView) convertView.findViewById(R.id.tv_choice);
				FontUtil.setFont(itemView, context, "fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (TextView) convertView.getTag();
			}

			if (clickTemp == position) {
				convertView.setBackgroundResource(R.drawable.bg_btn_red);
				itemView.setTextColor(VisitSkuDialog.this.context.getResources()
						.getColor(R.color.white));
			} else {
				convertView.setBackgroundResource(R.drawable.bg_btn_yellow);
				itemView.setTextColor(VisitSkuDialog.this.context.getResources()
						.getColor(R.color.black));
			}
			itemView.setText(mlist.get(position));
			return convertView;
		}

	}

	/**
	 * Set true by the handler once AddProductsTask succeeds.
	 */
	public Boolean isAddSucc = false;
	/**
	 * The last quantity parsed from the field, starting at 1. It is reused by the activity check
	 * and by the handler after asynchronous replies.
	 */
	private int oldnum = 1;

	/**
	 * Binds views, fonts and listeners. The three option blocks share the child ids gv_goodinfo
	 * and tv_title, so each lookup is made inside its own container.
	 */
	private void initView() {
		bt_close = (ImageView) mDialogView.findViewById(R.id.bt_close);
		bt_close.setOnClickListener(this);
		btn_ok = (Button) mDialogView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		iv_goodinfo = (ImageView) mDialogView.findViewById(R.id.iv_goodinfo);

		tv_price = (TextView) mDialogView.findViewById(R.id.tv_price);
		tv_storecount = (TextView) mDialogView.findViewById(R.id.tv_storecount);
		tv_description = (TextView) mDialogView
				.findViewById(R.id.tv_description);
		tv_choose1 = (TextView) mDialogView.findViewById(R.id.tv_choose1);
		tv_choose2 = (TextView) mDialogView.findViewById(R.id.tv_choose2);
		tv_choose3 = (TextView) mDialogView.findViewById(R.id.tv_choose3);
		FontUtil.setFont(tv_price, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_storecount, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_description, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_choose1, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_choose2, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_choose3, context, "fonts/zhunyuan.ttf");
		TextView tv_num = (TextView) findViewById(R.id.tv_num);
		FontUtil.setFont(tv_num, context, "fonts/zhunyuan.ttf");
		vc_1 = new view_choose_info();
		vc_2 = new view_choose_info();
		vc_3 = new view_choose_info();
		vc_1.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_1);
		vc_2.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_2);
		vc_3.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_3);
		vc_1.gridView = (GridView) vc_1.ll_vc.findViewById(R.id.gv_goodinfo);
		vc_2.gridView = (GridView) vc_2.ll_vc.findViewById(R.id.gv_goodinfo);
		vc_3.gridView = (GridView) vc_3.ll_vc.findViewById(R.id.gv_goodinfo);
		vc_1.title = (TextView) vc_1.ll_vc.findViewById(R.id.tv_title);
		vc_2.title = (TextView) vc_2.ll_vc.findViewById(R.id.tv_title);
		vc_3.title = (TextView) vc_3.ll_vc.findViewById(R.id.tv_title);
		FontUtil.setFont(vc_1.title, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(vc_2.title, context, "fonts/zhunyuan.ttf");
		FontUtil.setFont(vc_3.title, context, "fonts/zhunyuan.ttf");
		ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
		ib_add.setOnClickListener(this);
		ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
		ib_minus.setOnClickListener(this);
		et_num = (EditText) mDialogView.findViewById(R.id.et_num);
		// Moves the cursor to the end of the quantity text; the same step follows every
		// programmatic change below.
		CharSequence text = et_num.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// For hot-sale items the quantity stays at the layout's initial value, because both
		// buttons and the field are disabled.
		if (isHotSlae) {
			ib_add.setEnabled(false);
			ib_minus.setEnabled(false);
			ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
			ib_minus.setBackgroundResource(R.drawable.bt_add_num_gray);
			et_num.setEnabled(false);
		}
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Re-parses the quantity on every edit. Any value below 2 disables minus. The stock
			// number is read by stripping the first four characters and the last one from the
			// stock label. Empty or non-numeric text throws inside the try, so oldnum keeps its
			// previous value.
			@Override
			public void afterTextChanged(Editable s) {
				try {
					oldnum = Integer.parseInt(et_num.getText().toString());
					if (oldnum < 1) {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
						ib_minus.setEnabled(false);
					} else if (oldnum < 2) {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
						ib_minus.setEnabled(false);
					} else {
						ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
						ib_minus.setEnabled(true);
					}
					String stockString = tv_storecount.getText().toString();
					// Example: stock 25 and typed 30. The text is replaced with "25", which runs
					// this watcher again and takes the equal branch. Plus is only greyed here, not
					// disabled; the plus click checks stock itself.
					if (oldnum > Integer.parseInt(stockString.substring(4,
							stockString.length() - 1))) {
						ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
						et_num.setText(stockString.substring(4,
								stockString.length() - 1));
						CharSequence text = et_num.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					} else if (oldnum == Integer.parseInt(stockString
							.substring(4, stockString.length() - 1))) {
						ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
					} else {
						ib_add.setBackgroundResource(R.drawable.bt_add_num);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	/**
	 * Groups one option block's container, grid and title.
	 */
	private class view_choose_info {
		GridView gridView;
		LinearLayout ll_vc;
		TextView title;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_close) {
			this.dismiss();
			return;
		}
		try {
			// The quantity is parsed before the switch for every button except close. An empty field
			// counts as 0; other non-numeric text throws, and the whole click is dropped.
			String numString = et_num.getText().toString();
			oldnum = numString.length() == 0 ? 0 : Integer.parseInt(numString);
			String stockString = tv_storecount.getText().toString();

			switch (v.getId()) {
			case R.id.bt_close:
				this.dismiss();
				break;
			case R.id.ib_minus:
				// Minus does nothing at "1" or on empty text, so the quantity never goes below 1
				// through this button.
				if (!numString.equals("1") && numString.length() > 0) {
					et_num.setText((oldnum - 1) + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				break;
			case R.id.ib_add:
				// Example: stock 5 and quantity 5 gives 6 > 5, so a toast is shown and the field
				// keeps 5.
				if (oldnum + 1 > Integer.parseInt(stockString.substring(4,
						stockString.length() - 1))) {
					Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock),
							Toast.LENGTH_SHORT).show();
				} else {
					et_num.setText((oldnum + 1) + "");
					CharSequence text = et_num.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				}
				break;
			case R.id.btn_ok:
				// 保证至少选择了一个规格
				if (jsonSkuObject != null || jsonSkusArray.length() == 0) {
					if (oldnum < 1) {
						Toast.makeText(context,
								context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT)
								.show();
					} else {
						// With addGood set, the product is added first and the handler then buys
						// or uses the server cart. Otherwise buy-now on a hot-sale item runs the
						// activity check, plain buy-now goes straight to sendtoBuy, and the cart
						// mode writes the local cart.
						if (addGood) {
							addProduct(productid);
						} else {
							if (TAG_BUY_OR_CART) {

								if (isHotSlae) {
									runCheckActivity();
								} else {
									sendtoBuy(oldnum);
								}
							} else {
								onAddCart(oldnum);
							}
						}
					}
				} else {
					Toast.makeText(context,
							context.getString(R.string.ChooseInfoDialog_no_good), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Runs only when no add is already in flight. The handler receives 124 on success or 125 with
	 * a server message.
	 */
	private void addProduct(String productid) {
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(context, handler);
			addProductsTask = new AddProductsTask(context, handler);
			String[] id_group = new String[] { productid };
			addProductsTask.execute(id_group);
		}
	}

	/**
	 * Used only after a successful product add. It sends the item to the server cart and dismisses
	 * at once; the 206 or 207 reply is toasted by the handler afterwards.
	 */
	private void sendtoCart(int oldnum) {

		if (checkAllChosed()) {
			runAddToShopCartAsyncTask(oldnum);
			this.dismiss();
		} else {
			Toast.makeText(context,
					context.getString(R.string.ChooseInfoDialog_select_first), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stores the cart locally as a JSON array string under "VISIT_CART". If an entry with the same
	 * product Id already exists, nothing is written, but the success toast is still shown and the
	 * dialog still dismisses.
	 */
	private void onAddCart(int num) {
		if (checkAllChosed()) {
			try {
				String temp = SharedPreferencesUtil.getInstance(
						context.getApplicationContext()).getStringValue(
						"VISIT_CART");
				JSONArray value;
				// A missing stored value, or one of four characters or fewer, starts a new empty
				// array.
				if (temp == null || temp.length() <= 4) {
					value = new JSONArray();
				} else {
					value = new JSONArray(temp);
				}
				boolean tag = true;
				for (int i = 0; i < value.length(); i++) {
					if (value.getJSONObject(i).getString("Id")
							.equals(jsonTotolObject.getString("Id"))) {
						tag = false;
						break;
					}
				}
				String skuid;
				JSONObject sku = jsonSkuObject;
				if (jsonSkuObject == null) {
					skuid = "0";
					// 无规格的商品：各规格记为0，价格取商品售价
					sku = new JSONObject("{Unit_Id:0,Color_Id:0,Package_Id:0}").put("Price", jsonTotolObject.getString("SellPrice"));
				} else {
					skuid = jsonSkuObject.getString("Id");
				}

				if (tag) {
					// The cart fields are written into the parsed product object itself, and that
					// whole object, with its Skus array, is what gets stored. The quantity is
					// stored as a string.
					jsonTotolObject.put("goodsnum", String.valueOf(num));
					jsonTotolObject.put("skuid", skuid);
					jsonTotolObject.put("unit_id", sku.optString("Unit_Id"));
					jsonTotolObject.put("unit_basetitle", sku.optString("Unit_Basetitle"));
					jsonTotolObject.put("unit_title", sku.optString("Unit_Title"));
					jsonTotolObject.put("color_id", sku.optString("Color_Id"));
					jsonTotolObject.put("color_title", sku.optString("Color_Title"));
					jsonTotolObject.put("color_basetitle", sku.optString("Color_Basetitle"));
					jsonTotolObject.put("package_id", sku.optString("Package_Id"));
					jsonTotolObject.put("package_title", sku.optString("Package_Title"));
					jsonTotolObject.put("package_basetitle", sku.optString("Package_Basetitle"));
					// 结算页按购物车行的字段读取商品
					jsonTotolObject.put("type", "1");
					jsonTotolObject.put("id", productid);
					jsonTotolObject.put("goodsid", productid);
					jsonTotolObject.put("storeid", mStoreid);
					jsonTotolObject.put("title", jsonTotolObject.getString("ProductName"));
					jsonTotolObject.put("img_url", jsonTotolObject.getString("Image_300_300"));
					jsonTotolObject.put("currentPrice", sku.optString("Price"));
					value.put(jsonTotolObject);
					SharedPreferencesUtil.getInstance(context.getApplicationContext())
								.putStringValue("VISIT_CART", value.toString());
				}
				Toast.makeText(context,
						context.getString(R.string.cart_add_success),
							Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

				e.printStackTrace();
			}

			this.dismiss();
		} else {
			Toast.makeText(context,
					context.getString(R.string.ChooseInfoDialog_select_first), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Task parameters are product id, SKU id ("0" without a SKU), store id, the literal "1", and
	 * the quantity. The progress dialog is shown only if it is not already visible.
	 */
	private void runAddToShopCartAsyncTask(int num) {
		String skuid;
		try {
			if (jsonSkuObject == null) {
				skuid = "0";
			} else {
				skuid = jsonSkuObject.getString("Id");
			}
			String[] p = new String[5];
			p[0] = productid;
			p[1] = skuid;
			p[2] = mStoreid;
			p[3] = "1";
			p[4] = num + "";
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showProgressDialog(context, handler);
			}

			addToShopCartAsyncTask = new AddToShopCartAsyncTask(context,
					handler);
			addToShopCartAsyncTask.execute(p);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives results from all three tasks on the main thread, keyed by msg.what. Each known
	 * branch dismisses the progress dialog and either clears the finished task or stops all tasks.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				// msg.obj is parsed up front, so text that is not JSON throws before the switch
				// and skips every branch, including dismissing the progress dialog.
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 0:
					// 网络超时
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(context,
							context.getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 206:
					addToShopCartAsyncTask = null;

					LoadingDialog.dismissProgressDialog();
					try {
						// A "Data" value of the literal text "null" counts as failure; anything
						// else shows the server's "Message".
						if (jsonObject.getString("Data").equals("null")) {
							Toast.makeText(
									context,
									context.getString(R.string.ChooseInfoDialog_addtocart_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
					}
					break;
				case 207:
					addToShopCartAsyncTask = null;

					LoadingDialog.dismissProgressDialog();
					Toast.makeText(
							context,
							context.getString(R.string.ChooseInfoDialog_addtocart_fail),
							Toast.LENGTH_SHORT).show();
					break;
				case 155:
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;
				case 218:

					LoadingDialog.dismissProgressDialog();
					activityCheckTask = null;
					// The activity check passed. The verification flag from its reply is recorded,
					// then the buy proceeds with the current quantity.
					verifyCode(msg.obj.toString());
					sendtoBuy(oldnum);
					break;
				case 219:
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					Toast.makeText(context, jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;
				// The product was added. The reply goes to the detail screen, and addGood is
				// cleared so a later confirm does not add again. The flow then continues to buy or
				// to the server cart, depending on the mode chosen in the constructor.
				case 124:
					LoadingDialog.dismissProgressDialog();
					addProductsTask = null;
					isAddSucc = true;
					sendMessageToDetail(msg.obj.toString());
					addGood = false;
					if (TAG_BUY_OR_CART) {
						sendtoBuy(oldnum);
					} else {
						sendtoCart(oldnum);
					}
					break;
				case 125:
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					Toast.makeText(context, jsonObject.getString("Message"),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (JSONException e1) {

				e1.printStackTrace();
			}
		}
	};
}
