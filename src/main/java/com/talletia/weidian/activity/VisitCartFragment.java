/*
 * Shows a shopping cart that is kept as a JSON array string in shared preferences under
 * "VISIT_CART", and lets the user pick which items to order. Each time the fragment becomes
 * visible, initValue re-reads and parses that string, selects every item and fills the list
 * through VisitCartAdapter. The parsed array `value` and the set of checked row indices
 * `set_check` are shared by the adapter, the price total and the order button. Quantity changes
 * rebuild `value`, write it back to preferences and recompute the total; the pay button sends the
 * checked items to VisitConfirmOrderActivity.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.GoodNumerDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the select-all box, the pay button and the delete
 * button registered in initView.
 */
public class VisitCartFragment extends BaseFragment implements
		CompoundButton.OnCheckedChangeListener {
	PullToRefreshListView ll_pullview = null;
	ListView actualListView = null;
	LinearLayout ll_null_product;
	VisitCartAdapter adapter = null;
	TextView tv_null_info;
	/**
	 * Cart items parsed from preferences; rows are read back by index with getString and re-parsed
	 * into JSONObject wherever an item is needed. Stays null until the first initValue call.
	 */
	JSONArray value = null;
	private boolean isAllNotChecked = false;
	private CheckBox chChoise = null;
	private LinearLayout viewTop = null;
	private LinearLayout viewBottom = null;
	private int viewStatus = 0;
	private Button btn_pay_bill = null;
	private Button btn_pay_del = null;
	private TextView tvPrice = null;
	private TextView tv_total = null;
	private TextView tv_free_shipping = null;
	private boolean isEdit = false;
	private boolean chChoiseChecked = true;
	private ArrayList<GiftInfoView> listGift = null;
	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	/**
	 * Sum of SellPrice times goodsnum over the checked rows, rewritten by every changeTotalPrice
	 * call.
	 */
	private double totalPrice = 0;
	private ArrayList<ProductItemView> lstItemView = null;
	/**
	 * Per-item checked flags keyed by string id, read and written by inputMarkCheckedState,
	 * setMarkCheckedState and controlChoise.
	 */
	private HashMap<String, Boolean> markCheckStatue = new HashMap<String, Boolean>();
	private HashMap<String, Double> markPrice = new HashMap<String, Double>();
	/**
	 * Indices into `value` of the rows currently checked; the total and the order contents both
	 * come from this set, so it must stay in step with `value`'s positions.
	 */
	private HashSet<Integer> set_check = new HashSet<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_visit_cart, container, false);
		mContext = getActivity();
		initView(v);
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			initValue();
		} else {
			destroyValue();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_bill:
			// Checks run in order: an empty cart comes first, then an empty selection, and only
			// then is the order built.
			if (value.length() <= 0) {
				Toast.makeText(mContext,
						getString(R.string.please_add_cart),
						Toast.LENGTH_SHORT).show();
			} else if (set_check.size() <= 0) {
				Toast.makeText(mContext, getString(R.string.check_pay_goods),
						Toast.LENGTH_SHORT).show();
			} else {
				onOrder();
			}
			break;
		case R.id.chChoise:
			System.out.println("chChoise.isChecked()="+chChoise.isChecked());
			// Called after the click has already toggled the box, so isChecked is the new state.
			// Unchecking empties the selection; checking re-selects every row through
			// changeTotalPrice(true). The adapter refresh then redraws each row's box from
			// set_check.
			if (chChoise.isChecked() == false) {
				chChoise.setChecked(false);
				set_check.clear();
				changeTotalPrice(false);
			} else {
				chChoise.setChecked(true);
				changeTotalPrice(true);
			}
			if (adapter != null)
				adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		// Works the other way round from onClick: an unchecked state selects every row, and a
		// checked state clears the selection.
		case R.id.chChoise:
			if (isChecked == false) {
				changeTotalPrice(true);
				adapter.notifyDataSetChanged();
			} else {
				set_check.clear();
				changeTotalPrice(false);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	private void initView(View v) {
		ll_null_product = (LinearLayout) v.findViewById(R.id.ll_null_product);
		tv_null_info = (TextView) v.findViewById(R.id.tv_null_info);
		FontUtil.setFont(tv_null_info, mContext, "fonts/xiyuan.ttf");
		ll_pullview = (PullToRefreshListView) v
				.findViewById(R.id.pull_shopping_cart);
		// Pull-to-refresh is switched off; the widget is used only as a container for its inner
		// ListView.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		viewBottom = (LinearLayout) v.findViewById(R.id.view_shopping_choise);
		chChoise = (CheckBox) v.findViewById(R.id.chChoise);
		btn_pay_bill = (Button) v.findViewById(R.id.btn_pay_bill);
		btn_pay_del = (Button) v.findViewById(R.id.btn_pay_del);
		btn_pay_del.setText(getString(R.string.choise_delete));
		btn_pay_del.setVisibility(View.GONE);
		btn_pay_bill.setText(getString(R.string.cart_commfit));
		tvPrice = (TextView) v.findViewById(R.id.tvPrice);
		tv_total = (TextView) v.findViewById(R.id.tv_total);
		FontUtil.setFont(chChoise, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tvPrice, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(btn_pay_bill, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_total, mContext, "fonts/xiyuan.ttf");
		// Only a click listener is attached to the select-all box, so calling setChecked on it
		// from code does not reach onClick and does not clear or refill the selection.
		chChoise.setOnClickListener(this);
		btn_pay_bill.setOnClickListener(this);
		btn_pay_del.setOnClickListener(this);

	}

	private void initValue() {
		try {
			System.out.println("VISIT_CART="+SharedPreferencesUtil.getInstance(
					mContext.getApplicationContext()).getStringValue(
					"VISIT_CART"));
			// A missing or malformed stored string makes the JSONArray constructor throw, and the
			// catch falls back to an empty cart, which shows the empty-cart layout.
			value = new JSONArray(SharedPreferencesUtil.getInstance(
					mContext.getApplicationContext()).getStringValue(
					"VISIT_CART"));
		} catch (Exception e) {
			value = new JSONArray();
		}
		System.out.println("value l="+value.length());
		if (value.length() <= 0) {
			ll_null_product.setVisibility(View.VISIBLE);
			ll_pullview.setVisibility(View.GONE);
			
		} else {
			ll_null_product.setVisibility(View.GONE);
			ll_pullview.setVisibility(View.VISIBLE);
			// A non-empty cart starts with every item checked; the total is computed before the
			// adapter exists, because changeTotalPrice reads only `value` and set_check.
			chChoise.setChecked(true);
			changeTotalPrice(true);
			actualListView = ll_pullview.getRefreshableView();
			// A new adapter is created on each visible call, so rows always bind against the
			// `value` just loaded.
			adapter = new VisitCartAdapter();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			

		}

	}

	private void destroyValue() {
	}

	/**
	 * Copies each checked item into a new array and hands it to the confirm screen as a string
	 * extra "data", with "isBuy" set to false. Items follow the set's iteration order, not the
	 * order the user checked them in. Any JSON error is swallowed and no screen is opened.
	 */
	private void onOrder() {
		try {
			JSONArray ja=new JSONArray();
			Iterator<Integer> it=set_check.iterator();
			while(it.hasNext()){
				ja.put(new JSONObject(value.getString(it.next())));
			}
			System.out.println("ja="+ja);
			Intent intent = new Intent(mContext,
					VisitConfirmOrderActivity.class);
			intent.putExtra("data", ja.toString());
			intent.putExtra("isBuy", false);
			mContext.startActivity(intent);
		} catch (Exception e) {

		}
	}

	private class ItemType {
		public static final int TYPE_BLANK = 0;
		public static final int TYPE_SHOPPINGINFO = 1;
		public static final int TYPE_PRODUCT_TYPE = 2;
	}

	/**
	 * Stored as the row view's tag so a recycled row can be recognised by type and its cached
	 * child views reused.
	 */
	private class ItemTag {
		int type;
		ProductItemView item;
	}

	/**
	 * Holds the child views of one cart row so getView looks them up only when it inflates a new
	 * row.
	 */
	private class ProductItemView {
		LinearLayout llProduct;
		CheckBox cbSelect;
		ImageView ivGoodInfo;
		TextView tvGoodInfo;
		LinearLayout llStaticInfoLayout;
		TextView tvGoodSizeTextView;
		TextView tvGoodColorTextView;
		TextView tvGoodPriceTextView;
		TextView tvGoodAmountTextView;
		TextView tvGoodGiftTextView;
		TextView tvGoodPackage;
		LinearLayout llDynamicInfoLayout;
		ImageView ll_null_wishes;
		TextView tvGiftTextView;
		ImageButton ib_minus;
		ImageButton ib_add;
		ImageButton ib_del;
		EditText et_num;
		TextWatcher numWatcher;
		LinearLayout llGiftInfo;
		List<GiftInfoView> lstGiftInfoView;
	}

	private class GiftInfoView {
		LinearLayout llGift;
		ImageView ivGiftImageView;
		TextView tvGiftTextView;
		TextView tvGiftCountTextView;

	}

	/**
	 * Binds one product row per element of `value`. getItem and getItemId return fixed
	 * placeholders, so rows are addressed only by position.
	 */
	public class VisitCartAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call; listeners created in getView capture the final locals
		 * index, goodsNum and id rather than this field.
		 */
		ProductItemView itemView = null;

		@Override
		public int getCount() {
			return value.length();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused only if its tag marks it as a product row; otherwise a
			// fresh row is inflated and its child views are cached in a new tag.
			if (convertView != null
					&& isTypeCorrect(convertView, ItemType.TYPE_PRODUCT_TYPE)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			} else {
				itemView = new ProductItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_cart_good, null);
				itemView.llProduct = (LinearLayout) convertView
						.findViewById(R.id.ll_product);
				itemView.cbSelect = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				itemView.ivGoodInfo = (ImageView) convertView
						.findViewById(R.id.iv_good_info);
				itemView.tvGoodInfo = (TextView) convertView
						.findViewById(R.id.tv_good_info);
				itemView.llStaticInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_good_static_info);
				itemView.tvGoodSizeTextView = (TextView) convertView
						.findViewById(R.id.tv_good_size);
				itemView.tvGoodColorTextView = (TextView) convertView
						.findViewById(R.id.tv_good_color);
				itemView.tvGoodPriceTextView = (TextView) convertView
						.findViewById(R.id.tv_good_prices);
				itemView.tvGoodAmountTextView = (TextView) convertView
						.findViewById(R.id.tv_good_amount);
				itemView.tvGoodGiftTextView = (TextView) convertView
						.findViewById(R.id.tv_good_gift);
				itemView.tvGoodPackage = (TextView) convertView
						.findViewById(R.id.tv_good_package);
				itemView.llDynamicInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_good_dynamic_info);
				itemView.ib_minus = (ImageButton) convertView
						.findViewById(R.id.ib_minus);
				itemView.ib_add = (ImageButton) convertView
						.findViewById(R.id.ib_add);
				itemView.et_num = (EditText) convertView
						.findViewById(R.id.et_num);
				// The quantity field cannot take focus or typing; changing the number goes through
				// the click handler below, which opens GoodNumerDialog.
				itemView.et_num.setFocusable(false);
				itemView.ib_del = (ImageButton) convertView
						.findViewById(R.id.ib_del);
				itemView.llGiftInfo = (LinearLayout) convertView
						.findViewById(R.id.ll_gift_list);
				itemView.lstGiftInfoView = new ArrayList<GiftInfoView>();
				itemView.tvGiftTextView = (TextView) convertView
						.findViewById(R.id.tv_good_gift_text);
				FontUtil.setFont(itemView.tvGiftTextView, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.et_num, mContext, "fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodSizeTextView, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodColorTextView, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodPriceTextView, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodAmountTextView, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodGiftTextView, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodInfo, mContext,
						"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tvGoodPackage, mContext,
						"fonts/xiyuan.ttf");
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PRODUCT_TYPE;
				tag.item = itemView;
				convertView.setTag(tag);
			}
			try {
				System.out.println("value="+value.getString(position));
				JSONObject json = new JSONObject(value.getString(position));
				System.out.println("v1="+value.getString(position));
				// Each of these getString and getInt lookups throws if its key is missing. The
				// catch at the end then skips the rest of the binding, so the row keeps whatever a
				// recycled view last showed.
				String img_url = json.getString("ImageUrl");
				// Relative image paths get Contents.url_image prefixed; anything starting with
				// "http" is used as is.
				if (!img_url.startsWith("http")) {
					img_url = Contents.url_image + img_url;
				}
				String zhaiyao = json.getString("ProductName");
				final int index = position;
				String currentPrice =  json.getString("SellPrice");
				final int goodsNum = json.getInt("goodsnum");
				json.getString("Id");
				final String id = json.getString("Id");
				json.getString("skuid");
				json.getString("color_title");
				String unit_id =  json.getString("unit_id");
				String unit_basetitle =  json.getString("unit_basetitle");
				String unit_title =  json.getString("unit_title");
				String color_id =  json.getString("color_id");
				String color_title =  json.getString("color_title");
				String color_basetitle =  json.getString("color_basetitle");
				String package_id =  json.getString("package_id");
				String package_title =  json.getString("package_title");
				String package_basetitle =  json.getString("package_basetitle");
				JSONArray giveJson = json.getJSONArray("Gifts");
				JSONArray saleJson = json.getJSONArray("Bundles");
				int giveLength = giveJson.length();
				int i = giveLength+saleJson.length();
				saleJson.length();
				int[] is = new int[] { R.id.ll_gift1, R.id.ll_gift2,
						R.id.ll_gift3, R.id.ll_gift4, R.id.ll_gift5 };
				int is1[] = new int[] { R.id.cb_gift_select1,
						R.id.cb_gift_select2, R.id.cb_gift_select3,
						R.id.cb_gift_select4, R.id.cb_gift_select5 };
				int is2[] = new int[] { R.id.iv_gift_info1, R.id.iv_gift_info2,
						R.id.iv_gift_info3, R.id.iv_gift_info4,
						R.id.iv_gift_info5 };
				int is3[] = new int[] { R.id.tv_gift_info1, R.id.tv_gift_info2,
						R.id.tv_gift_info3, R.id.tv_gift_info4,
						R.id.tv_gift_info5 };
				// With gifts, the text is a red label from R.string.ConfirmOrderActivity_have_gift
				// followed by the gift names. With none, the view is INVISIBLE rather than GONE,
				// so the row keeps its height.
				if (giveLength > 0) {
					SpannableStringBuilder giftString = new SpannableStringBuilder(
							mContext.getString(R.string.ConfirmOrderActivity_have_gift));
					giftString.setSpan(new ForegroundColorSpan(mContext
							.getResources().getColor(R.color.red)), 0, mContext
							.getString(R.string.ConfirmOrderActivity_have_gift)
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					giftString.append(getGiftFromList(giveJson));
					itemView.tvGoodGiftTextView.setText(giftString);
					itemView.tvGoodGiftTextView.setVisibility(View.VISIBLE);
				} else {
					itemView.tvGoodGiftTextView.setVisibility(View.INVISIBLE);
				}
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader
						.displayImage(img_url, itemView.ivGoodInfo, options);
				itemView.ivGoodInfo.setTag(id);
				itemView.ivGoodInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println(" itemView.ivGoodInfo.setOnClickListener");
					}
				});
				itemView.tvGoodInfo.setText(zhaiyao);
				itemView.et_num.setText(String.valueOf(goodsNum));
				// A unit_id of "0" hides the size line. Otherwise the base title gets a colon
				// resource appended only when it is non-empty, and is drawn in black before the
				// red value. Colour and package follow the same rule.
				if (unit_id.equals("0")) {
					itemView.tvGoodSizeTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodSizeTextView.setVisibility(View.VISIBLE);
					if (unit_basetitle.length() > 0) {
						unit_basetitle = unit_basetitle + mContext.getString(R.string.good_colon);
					}
					itemView.tvGoodSizeTextView
							.setText(Html
									.fromHtml("<font color=#000000>"
											+ unit_basetitle
											+ "</font> <font color=#ff0000>"
											+ unit_title + "</font>"));
				}
				if (color_id.equals("0")) {
					itemView.tvGoodColorTextView.setVisibility(View.GONE);
				} else {
					itemView.tvGoodColorTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0) {
						color_basetitle = color_basetitle + mContext.getString(R.string.good_colon);
					}
					itemView.tvGoodColorTextView.setText(Html
							.fromHtml("<font color=#000000>" + color_basetitle
									+ "</font> <font color=#ff0000>"
									+ color_title + "</font>"));
				}
				if (package_id.equals("0")) {
					itemView.tvGoodPackage.setVisibility(View.GONE);
				} else {
					itemView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle = package_basetitle + mContext.getString(R.string.good_colon);
					}
					itemView.tvGoodPackage.setText(Html
							.fromHtml("<font color=#000000>"
									+ package_basetitle
									+ "</font> <font color=#ff0000>"
									+ package_title + "</font>"));
				}
				itemView.tvGoodPriceTextView.setText(Html
						.fromHtml("<font color=#000000>" + mContext.getString(R.string.good_prices) + "</font> <font color=#ff0000>"
								+ currentPrice + "</font>"));
				itemView.tvGoodAmountTextView.setText(Html
						.fromHtml("<font color=#000000>" + mContext.getString(R.string.good_amount) + "</font> <font color=#ff0000>"
								+ goodsNum + "</font>"));
				// At quantity 1 the minus button turns grey, and its click handler below does
				// nothing in that case.
				if (goodsNum == 1) {
					itemView.ib_minus
							.setBackgroundResource(R.drawable.bt_minus_num_gray);
				} else {
					itemView.ib_minus
							.setBackgroundResource(R.drawable.bt_minus_num);
				}

				// a recycled row still carries the listener of its previous position
				itemView.cbSelect.setOnCheckedChangeListener(null);
				// The box state comes from set_check, not from the recycled view, so scrolling
				// keeps each row's selection correct.
				if (set_check.contains(index)) {
					itemView.cbSelect.setChecked(true);
				} else {
					itemView.cbSelect.setChecked(false);
				}
				itemView.cbSelect
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								System.out.println(" itemView.cbSelect.setOnClickListener");
								// Unchecking any row also unchecks select-all. Checking a row
								// checks select-all only once the set covers every cart position,
								// e.g. the 3rd of 3 rows. The total is then recomputed from the
								// current set without resetting it.
								if (isChecked == false) {
									chChoise.setChecked(false);
									set_check.remove(index);
								} else {
									set_check.add(index);
									if (set_check.size() == value.length()) {
										chChoise.setChecked(true);
									}
								}
								changeTotalPrice(false);
							}

						});
				itemView.ib_minus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println(" itemView.ib_minus.setOnClickListener");
						// goodsNum is the quantity at bind time; modifyNum refreshes the list,
						// which rebinds these handlers with the new count.
						if (goodsNum > 1) {
							modifyNum(index, goodsNum - 1);
						}
					}
				});
				itemView.ib_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						System.out.println(" itemView.ib_add.setOnClickListener");
						// No upper limit is applied here; the quantity simply becomes goodsNum +
						// 1.
						modifyNum(index, goodsNum + 1);
					}
				});
				// The previous watcher of a recycled row is removed first so watchers do not pile
				// up on the same EditText.
				if (itemView.numWatcher != null) {
					itemView.et_num.removeTextChangedListener(itemView.numWatcher);
				}
				itemView.numWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				};
				itemView.et_num.addTextChangedListener(itemView.numWatcher);
				final Handler changeHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// GoodNumerDialog reports the chosen quantity through this handler as
						// message 215, with the number as text in msg.obj. A non-empty value is
						// parsed with Integer.parseInt and applied through modifyNum.
						if (msg.what == 215) {
							if (msg.obj != null
									&& msg.obj.toString().length() > 0) {
								if (!msg.obj.toString().equals(goodsNum)) {
									modifyNum(index,
											Integer.parseInt(msg.obj.toString()));
								}
							}
						}
					}
				};
				itemView.et_num.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GoodNumerDialog mDialog = new GoodNumerDialog(
								mContext, changeHandler, "100000", goodsNum);
						mDialog.show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Stores the checked flag for an item id, replacing any earlier entry.
	 */
	private void inputMarkCheckedState(String id, boolean isCheck) {
		if (markCheckStatue.containsKey(id)) {
			markCheckStatue.remove(id);
		}
		markCheckStatue.put(id, isCheck);
	}

	/**
	 * Returns the stored flag for the id, or chChoiseChecked when there is no entry for that id.
	 */
	private boolean setMarkCheckedState(String id) {
		if (markCheckStatue == null) {
			return chChoiseChecked;
		} else if (markCheckStatue.containsKey(id)) {
			return markCheckStatue.get(id);
		} else {
			return chChoiseChecked;
		}
	}

	/**
	 * With init true, the selection is first reset to every index 0..length-1. Then SellPrice
	 * times goodsnum is summed over the selected rows, e.g. 12.5 x 2 plus 3 x 1 gives 28.0, shown
	 * as the currency unit plus "28.00".
	 */
	private void changeTotalPrice(boolean init) {
		try {
			if (init) {
				set_check.clear();
				for (int i = 0; i < value.length(); i++) {
					set_check.add(i);
				}
				System.out.println("set_check="+set_check.contains(0));
			}
			totalPrice = 0;
			Double num = 0.00d;
			// The pattern has no forced integer digit, so a total such as 0.5 would format as
			// ".50". The branch below adds the leading "0" to show "0.50".
			DecimalFormat df = new DecimalFormat("########.00");
			Iterator<Integer> it = set_check.iterator();
			while (it.hasNext()) {
				JSONObject jo = new JSONObject(value.getString(it.next()));
				Double price = jo.getDouble("SellPrice");
				int num2 = jo.getInt("goodsnum");
				totalPrice += num2 * price;
				System.out.println("price="+price+",num="+num2+",totalPrice="+totalPrice);
			}
			// Totals up to 0.01, including an empty selection, are shown as "0.00".
			if (totalPrice <= 0.01) {
				tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
			} else if (totalPrice < 1) {
				tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)+"0"
						+ df.format(totalPrice));

			} else {
				tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)
						+ df.format(totalPrice));
			}
		} catch (Exception e) {
			totalPrice = 0;
		}
	}

	/**
	 * Counts stored flags: j counts false values and p counts true ones. All false unchecks
	 * select-all and all true checks it. For an empty map both tests pass, so the box ends up
	 * checked.
	 */
	private void controlChoise() {
		Boolean arrKey[] = new Boolean[markCheckStatue.size()];
		Iterator<Map.Entry<String, Boolean>> it = markCheckStatue.entrySet()
				.iterator();
		int i = 0, j = 0, p = 0;

		while (it.hasNext()) {
			i++;
			Map.Entry<String, Boolean> entry = it.next();
			arrKey[j] = entry.getValue();
			if (arrKey[j] == false) {
				j++;
			} else {
				p++;
			}
		}
		if (i == j) {
			chChoise.setChecked(false);
			isAllNotChecked = false;
		}
		if (i == p) {
			chChoise.setChecked(true);
			isAllNotChecked = false;
		}
	}

	/**
	 * Rebuilds the array with the item at index replaced by a copy carrying the new goodsnum, then
	 * saves it under "VISIT_CART" so the change survives a reload. The array length and positions
	 * are unchanged, so set_check stays valid. The total and the rows are then refreshed.
	 */
	private void modifyNum(int index, int num) {
		try {
			JSONObject jo = new JSONObject(value.getString(index));
			jo.remove("goodsnum");
			jo.put("goodsnum", num);
			JSONArray temp = new JSONArray();
			for (int i = 0; i < value.length(); i++) {
				if (i != index) {
					temp.put(value.getJSONObject(i));
				} else {
					temp.put(jo);
				}
			}
			value = temp;
			SharedPreferencesUtil.getInstance(mContext.getApplicationContext())
					.putStringValue("VISIT_CART", value.toString());
			changeTotalPrice(false);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the ProductName of each gift, putting a newline and tabs before every name after the
	 * first so they line up under the label. Any JSON error makes the result null.
	 */
	private String getGiftFromList(JSONArray giveJson) {
		String str = "";
		try {
			int gNum = 0;
			for (int i = 0; i < giveJson.length(); i++) {
				JSONObject jo = giveJson.getJSONObject(i);
				if (gNum == 0) {
					str += jo.getString("ProductName");
				} else {
					str += "\n\t\t\t\t\t"+jo.getString("ProductName");
				}
				gNum++;
			}
		} catch (Exception e) {
			str = null;
		}
		return str;
	}

	/**
	 * A row view is reusable only when its tag is an ItemTag of the wanted type; a view with no
	 * tag is never reused.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		if (convertView == null || convertView.getTag() == null) {
			return false;
		}
		ItemTag tag = (ItemTag) convertView.getTag();
		return (tag.type == type);
	}
}
