/*
 * Backs a shop screen list whose first row is a header of shop actions and whose later rows each
 * show two products from a JSON array, or one placeholder row when the array is empty. getCount
 * and getView both read productJsonArray, so the row count and the product indices put on buttons
 * stay in step: list row r (from 1) holds products 2(r-1) and 2(r-1)+1. Each inflated header or
 * product view carries an ItemTag, and a recycled view is reused only for the same row type. One
 * shared click listener dispatches on view id to open activities or dialogs through the weakly
 * held Context.
 */
package com.talletia.weidian.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddNewGoodsActivity;
import com.talletia.weidian.activity.EditshopActivity;
import com.talletia.weidian.activity.GroupBuyActivity;
import com.talletia.weidian.activity.MessageActivity;
import com.talletia.weidian.activity.ShopLevelActivity;
import com.talletia.weidian.dialog.ChangePriceDialog;
import com.talletia.weidian.dialog.SignInDialog;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myshop_ListAdapter extends BaseAdapter {

	/**
	 * Last value computed by getCount; it is read nowhere else.
	 */
	private int mCount = 0;
	/**
	 * Holder for the placeholder row, rebuilt each time that row is drawn.
	 */
	private ShopGoodNullView mShopGoodNullView = null;
	/**
	 * Every inflation, string lookup and activity launch goes through get(), and the launch paths
	 * cast the result to Activity.
	 */
	private WeakReference<Context> refcontext ;
	/**
	 * One listener instance serves all header and product buttons and tells them apart by view id.
	 */
	MyClickListener clickListener = new MyClickListener();
	JSONObject myShopJsonObject;
	/**
	 * Header holder, replaced only when a new header is inflated, so on reuse it still points at
	 * the views of the last inflated header.
	 */
	MyShopView myShopView;
	/**
	 * Products, two per row; it starts as an empty array so getCount works before any data
	 * arrives.
	 */
	private JSONArray productJsonArray;
	/**
	 * Only replaces the reference: the new array takes effect on the next getCount or getView.
	 * Click handling reads this field at click time, so a button's index tag is looked up in
	 * whichever array is current then.
	 */
	public void updateGoodsData(JSONArray jsonarray){
		productJsonArray = jsonarray;
	}
	public void updateShopHeaderData(JSONObject jsonob) {
		myShopJsonObject = jsonob;
	}
	public Myshop_ListAdapter(WeakReference<Context> ref){
		refcontext = ref;
		productJsonArray = new JSONArray();
	}
	
	@Override
	public int getCount() {
		// Rows are ceil(n/2) product rows plus the header. With 5 products, 5/2+1 gives 3 rows and
		// mCount 4; with 4 products, 4/2 gives 2 and mCount 3.
		int nums = productJsonArray.length();
		int goodshigh;
		if (nums>0) {
			if (nums%2 == 0) {
				goodshigh = nums/2;
			}else {
				goodshigh = nums/2 + 1;
			}
			mCount = goodshigh + 1;
		}else {
			// Empty list: the header plus the placeholder row.
			mCount = 2;
		}
		return mCount;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			convertView = initViewMyShop(convertView);
		}
		else {
			if (productJsonArray.length()>0) {
				// position-1 turns the list row into a product-row index, so the first product row
				// is 0.
				convertView = addViewShopGood(convertView,position-1);
			}else if (position == 1&&productJsonArray.length()==0) {
				// With an empty array getCount returns 2, so position 1 is the only non-header
				// row.
				convertView = initShopGoodNullView(convertView);
			}
		}
		return convertView;
	}

	private View initShopGoodNullView(View convertView) {
		// Always inflates a new view and ignores convertView. It sets no tag, so isTypeCorrect
		// rejects it later and it is never reused as a header or product row.
		View view = LayoutInflater.from(refcontext.get()).inflate(R.layout.view_shop_good_null, null);
		Log.i("zy", view == null?"true":"false");
		mShopGoodNullView = new ShopGoodNullView();
		mShopGoodNullView.ll_null_add = (LinearLayout) view.findViewById(R.id.ll_null_add);
		mShopGoodNullView.ll_null = (LinearLayout) view.findViewById(R.id.ll_null_good);
		// Shows the add prompt and hides the other section.
		mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
		mShopGoodNullView.ll_null.setVisibility(View.GONE);
		String addinfo = refcontext.get().getString(R.string.myshop_add_info);
		mShopGoodNullView.tv_add_info = (TextView) view.findViewById(R.id.tv_add_info);
		mShopGoodNullView.tv_add_info.setText(addinfo);
		return view;
	}

	private View initViewMyShop(View convertView) {
		// A recycled view is reused only if it is tagged as a header; otherwise a new header and
		// holder are built.
		if (convertView==null||!isTypeCorrect(convertView, 
				ItemType.TYPE_MyShop)) {
			myShopView = new MyShopView();
			convertView = LayoutInflater.from(refcontext.get()).inflate(R.layout.view_myshop_header, null);
			generateMyshopMember(convertView);
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_MyShop;
			convertView.setTag(tag);
		}
		setData();
		// Listeners are attached on every call, including when the view is reused.
		initMyShopHeadListener();
		return convertView;
	}
	private void setData(){}
	private void generateMyshopMember(View convertView){
		myShopView.shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
		myShopView.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
		myShopView.shopname = (TextView) convertView.findViewById(R.id.tv_shopname);
		myShopView.iv_copper = (ImageView) convertView.findViewById(R.id.iv_shop_copper);
		myShopView.iv_silver =  (ImageView) convertView.findViewById(R.id.iv_shop_silver);
		myShopView.iv_diamond = (ImageView) convertView.findViewById(R.id.iv_shop_diamond);
		myShopView.iv_gold = (ImageView) convertView.findViewById(R.id.iv_shop_gold);
		myShopView.iv_imperial_crown = (ImageView) convertView.findViewById(R.id.iv_shop_imperial_crown);
		myShopView.iv_home = (ImageView) convertView.findViewById(R.id.iv_shop_home);
		myShopView.iv_previewShop = (ImageView) convertView.findViewById(R.id.iv_preview_shop);
		myShopView.fl_private_message = (FrameLayout) convertView.findViewById(R.id.fl_private_message);
		myShopView.fl_task = (FrameLayout) convertView.findViewById(R.id.fl_task);
		myShopView.fl_editshop = (FrameLayout) convertView.findViewById(R.id.fl_editshop);
		myShopView.ll_addgoods = (LinearLayout) convertView.findViewById(R.id.ll_addgoods);
		myShopView.ll_sign = (LinearLayout) convertView.findViewById(R.id.ll_sign);
		myShopView.ll_togethersale = (LinearLayout) convertView.findViewById(R.id.ll_togethersale);
		myShopView.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_shop_share);
		myShopView.ll_sort = (LinearLayout) convertView.findViewById(R.id.ll_sort);
		myShopView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		myShopView.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);
		myShopView.tv_stock = (TextView) convertView.findViewById(R.id.tv_stock);
	}
	private void initMyShopHeadListener() {
		myShopView.fl_private_message.setOnClickListener(clickListener);
		myShopView.fl_task.setOnClickListener(clickListener);
		myShopView.fl_editshop.setOnClickListener(clickListener);
		myShopView.ll_addgoods.setOnClickListener(clickListener);
		myShopView.ll_sign.setOnClickListener(clickListener);
		myShopView.ll_togethersale.setOnClickListener(clickListener);
		myShopView.ll_share.setOnClickListener(clickListener);
		myShopView.iv_silver.setOnClickListener(clickListener);
		myShopView.iv_gold.setOnClickListener(clickListener);
		myShopView.iv_copper.setOnClickListener(clickListener);
		myShopView.iv_diamond.setOnClickListener(clickListener);
		myShopView.iv_imperial_crown.setOnClickListener(clickListener);
		myShopView.ll_sort.setOnClickListener(clickListener);
		myShopView.tv_price.setOnClickListener(clickListener);
		myShopView.tv_stock.setOnClickListener(clickListener);
		myShopView.tv_sale.setOnClickListener(clickListener);
		myShopView.iv_home.setOnClickListener(clickListener);
	}
	/**
	 * Dispatches on view id. Ids with no case fall to default and do nothing. A JSONException from
	 * reading the product, for example an index past the end of a replaced array, is caught and
	 * printed, so no dialog opens.
	 */
	private class MyClickListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				int position;
				try {
					switch (v.getId()) {
					case R.id.ll_goods_left_changeprice:
					case R.id.ll_goods_right_changeprice:
						// Tag set by initItemViewListener: the product's index in
						// productJsonArray.
						position = (Integer) v.getTag();
						JSONObject jo = productJsonArray.getJSONObject(position);
						openChangePriceDialog(jo);
						break;
					case R.id.ll_sign:
						openSignDialog();
						break;
					case R.id.iv_shop_home:
						// overridePendingTransition is called right after startActivity so the
						// slide animation applies to this launch. It needs the referenced Context
						// to be an Activity.
						refcontext.get().startActivity(new Intent(refcontext.get(),ShopLevelActivity.class));
						((Activity)refcontext.get()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						break;
					case R.id.ll_addgoods:
						Intent intentadd = new Intent(refcontext.get(),AddNewGoodsActivity.class);
						refcontext.get().startActivity(intentadd);
						((Activity)refcontext.get()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						break;
					case R.id.fl_editshop:
						Intent intentedit = new Intent(refcontext.get(),EditshopActivity.class);
						refcontext.get().startActivity(intentedit);
						((Activity)refcontext.get()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						break;
					case R.id.fl_task:
						Intent intentbuy = new Intent(refcontext.get(),GroupBuyActivity.class);
						refcontext.get().startActivity(intentbuy);
						((Activity)refcontext.get()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						break;
					case R.id.fl_private_message:
						Intent intent = new Intent(refcontext.get(),MessageActivity.class);
						refcontext.get().startActivity(intent);
						((Activity)refcontext.get()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			private void openSignDialog() {
				// The OK button only closes the dialog.
				final SignInDialog mdialog = new SignInDialog(refcontext.get());	
				mdialog.setButtonOKListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mdialog.cancel();
					}
				});
				mdialog.show();
			}
			private void openChangePriceDialog(JSONObject jo) {
				// Receives the clicked product's JSON; the give-up button only closes the dialog.
				final ChangePriceDialog mdialog = new ChangePriceDialog(refcontext.get(),jo);
				mdialog.setGiveupOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mdialog.cancel();
					}
				});
				mdialog.show();
			}
		}
	private View addViewShopGood(View convertView,int position) {
		GoodItemView itemView;
		// Inflate only when there is no recycled view or it is not a product row; otherwise reuse
		// the holder stored in its tag.
		if(convertView == null||!isTypeCorrect(convertView, 
				ItemType.TYPE_Pro)){
			itemView = new GoodItemView();
			convertView = LayoutInflater.from(refcontext.get()).inflate(R.layout.item_myshop_goods, null);
			generateItemViewMember(convertView,itemView);
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_Pro;
			tag.itemView = itemView;
			convertView.setTag(tag);
		}else {
			ItemTag tag = (ItemTag) convertView.getTag();
			itemView = tag.itemView;
		}
		// Data and listeners are rebound on every call, because a recycled row may have shown
		// other products.
		setItemViewData(itemView,position);
		initItemViewListener(itemView,position);
		return convertView;
	}

	private void setItemViewData(GoodItemView itemView,int position) {
			//TODO 数据
	}
	private void initItemViewListener(GoodItemView itemView, int position){
		// Left item index is 2 × row: goods row 2 gives left 4 and right 5.
		itemView.ll_goods_left_changeprice.setTag(position*2);
		itemView.ll_goods_left_delete.setTag(position*2);
		itemView.ll_goods_left_changeprice.setOnClickListener(clickListener);
		itemView.ll_goods_left_delete.setOnClickListener(clickListener);
		// Holds only on the last row of an odd count. With 5 products, row 2's right index 5
		// equals the length, so the right half is hidden. INVISIBLE rather than GONE keeps its
		// space in the layout.
		if (position*2+1 == productJsonArray.length()) {
			itemView.rl_right_goods.setVisibility(View.INVISIBLE);
		}else {
			// a recycled row may still have its right item hidden
			itemView.rl_right_goods.setVisibility(View.VISIBLE);
			itemView.ll_goods_right_changeprice.setTag(position*2+1);
			itemView.ll_goods_right_delete.setTag(position*2+1);
			itemView.ll_goods_right_changeprice.setOnClickListener(clickListener);
			itemView.ll_goods_right_delete.setOnClickListener(clickListener);
		}
	}

	private void generateItemViewMember(View convertView,
			GoodItemView itemView) {
			itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
			itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
			itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
			itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
			itemView.tv_left_rebate = (TextView) convertView.findViewById(R.id.tv_left_rebate);
			itemView.tv_right_rebate = (TextView) convertView.findViewById(R.id.tv_right_rebate);
			itemView.ll_goods_left_changeprice=(LinearLayout) convertView.findViewById(R.id.ll_goods_left_changeprice);
			itemView.ll_goods_right_changeprice=(LinearLayout) convertView.findViewById(R.id.ll_goods_right_changeprice);
			itemView.ll_goods_left_delete=(LinearLayout) convertView.findViewById(R.id.ll_goods_left_delete);
			itemView.ll_goods_right_delete=(LinearLayout) convertView.findViewById(R.id.ll_goods_right_delete);
			itemView.rl_left_goods = (RelativeLayout) convertView.findViewById(R.id.rl_left_goods);
			itemView.rl_right_goods = (RelativeLayout) convertView.findViewById(R.id.rl_right_goods);
	}

	/**
	 * False for a null or untagged view. Any tag present is cast to ItemTag, so every tagged view
	 * that reaches here must carry one.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		boolean b;
		if (convertView!=null&&convertView.getTag()!=null) {
			ItemTag tag = (ItemTag) convertView.getTag();
			b = tag.type == type;
		}else {
			b = false;
		}
		return b;
	}

	/**
	 * Type codes stored in ItemTag to tell header rows from product rows.
	 */
	private class ItemType{
		public static final int TYPE_MyShop = 0;
		public static final int TYPE_Pro = 1;
		
	}
	/**
	 * View tag; itemView is set only for product rows, and header rows use the myShopView field
	 * instead.
	 */
	private class ItemTag{
		public int type ;
		public GoodItemView itemView;
	}
	/**
	 * Holder for one product row's left and right halves.
	 */
	private class GoodItemView{
	public ImageView img_left;
	public ImageView img_right;
	public TextView tv_left_price;
	public TextView tv_right_price;
	public TextView tv_left_rebate;
	public TextView tv_right_rebate;
	public LinearLayout ll_goods_left_changeprice;
	public LinearLayout ll_goods_right_changeprice;
	public LinearLayout ll_goods_left_delete;
	public LinearLayout ll_goods_right_delete;
	public RelativeLayout rl_left_goods;
	public RelativeLayout rl_right_goods;
	}
	/**
	 * Holder for the placeholder row; both sections come from the same inflated view.
	 */
	public static class ShopGoodNullView{
		LinearLayout ll_null_add; //添加宝贝
		LinearLayout ll_null; //处理宝贝
		TextView tv_add_info;
	}
	
	/**
	 * Holder for the header row's views, filled by generateMyshopMember.
	 */
	public static class MyShopView{ 
		//header_shopname
		 TextView shopname ;
		//header_logo
		 ImageView logo ;
		//header_nickname
		 TextView nickname;
		//header_icon
		 ImageView iv_copper,iv_silver,iv_gold,iv_diamond,iv_imperial_crown,iv_home;
		 ImageView iv_previewShop; //预览店铺
		//header_private_message
		 FrameLayout fl_private_message ;
		//header_task
		 FrameLayout fl_task ;
		//header_editshop
		 FrameLayout fl_editshop ;
		//header_addgoods
		 LinearLayout ll_addgoods ;
		//header_sign
		 LinearLayout ll_sign ;
		//header_togethersale
		 LinearLayout ll_togethersale ;
		//header_share
		 LinearLayout ll_share ;
		//header_sort
		 LinearLayout ll_sort ;
		//header_price
		 TextView tv_price ;
		//header_sale
		 TextView tv_sale;
		//header_stock
		 TextView tv_stock ;
	}
}
