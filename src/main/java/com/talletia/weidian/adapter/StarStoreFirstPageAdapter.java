/*
 * Feeds a list with one header row for a store, then rows of up to four categories, then rows of
 * two products each, all read from JSON passed in through the setters. setStarShopTypeData groups
 * the categories into four-slot RecommendInfo records in lstType. getCount turns the array sizes
 * into row counts, and getView uses those counts to choose a row kind. The activity supplies the
 * inflater context and is the click listener for every tappable cell; each cell carries a JSON id
 * or a product index as its tag. Each row kind keeps its views in a holder stored in an ItemTag on
 * the row view, so a recycled view is reused only for a row of the same kind.
 */
package com.talletia.weidian.adapter;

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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarStoreFirstPageAdapter extends BaseAdapter{
	
	/**
	 * Serves as the inflater context and the resource source, and is passed to setOnClickListener
	 * for the header, category and product cells, so it must implement View.OnClickListener.
	 */
	BaseActivity activity;
	/**
	 * This list belongs to this instance. getItemType clears and
	 * rebuilds it from this instance's categories.
	 */
	public List<RecommendInfo> lstType=new ArrayList<RecommendInfo>();
	/**
	 * Read by the header row through its StoreInfo and ListBackgroundImgs keys. While it is still
	 * the empty default, getJSONObject throws inside the header's try block, so the header shows
	 * its layout with no data bound.
	 */
	private JSONObject starShopJsonObject = new JSONObject();
	// 星级小店分类数据
	private JSONArray categoryJsonArray = new JSONArray();
	// 星级小店商品数据
	private JSONArray productJsonArray = new JSONArray();
	// 星级小店好友的星级小店
	private JSONArray otherStarStoreJsonArray = new JSONArray();
	/**
	 * Row counts derived by getCount. getView reads cCount and gCount, so the two methods share
	 * this state.
	 */
	private int mCount = 0;
	/**
	 * The header is always one row, so the list has at least one row even with no data.
	 */
	private int hCount = 1;//head
	private int cCount = 0;//分类
	private int gCount = 0;//商品
	private int sCount = 0;//好友小店
	
	public StarStoreFirstPageAdapter(BaseActivity act){
		activity = act;
	}
	@Override
	public int getCount() {
		// The counts are recomputed on every call and kept in fields because getView maps
		// positions with cCount and gCount. getView therefore uses whatever getCount computed
		// last, so getCount must run again after the data changes.
		mCount = hCount;
		cCount = 0;
		gCount = 0;
		
		// Rounds up so that a partial group of categories still gets a row, e.g. 9 categories give
		// 9/4+1 = 3 rows and 8 give 2.
		if (categoryJsonArray.length() > 0) {
			if(categoryJsonArray.length()%4==0){
				cCount = categoryJsonArray.length()/4;
			}else{
				cCount = categoryJsonArray.length()/4+1;
			}
		}
		
		mCount += cCount;
		
		// Same rounding up for pairs, e.g. 5 products give 5/2+1 = 3 rows, and the last row shows
		// only a left cell.
		if (productJsonArray.length() > 0){
			if(productJsonArray.length()%2 == 0){
				gCount = productJsonArray.length()/2;
			}else{
				gCount = productJsonArray.length()/2+1;
			}
		}
		mCount+=gCount;
		
		// With 9 categories and 5 products the total is 1 + 3 + 3 = 7 rows.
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

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// With cCount 3 and gCount 3, position 0 is the header, positions 1 to 3 are category rows
		// and positions 4 to 6 are product rows. Any higher position falls through and gets
		// convertView back unchanged.
		if(position == 0){
			// 初始化星级小店头部视图
			convertView = initViewStarStoreShop(convertView);
		}else if(position < cCount+hCount){
			// 初始化类型视图
			convertView = addTypeView(position, convertView);
		}else if(position<gCount+cCount+hCount){
			// 初始化商品视图
			convertView = addGoodsView(((position-(cCount+hCount)) * 2), convertView);
		}
		return convertView;
	}
	
	/**
	 * 设置星级小店信息数据
	 * @param jo
	 */
	public void setStarShopInforData(JSONObject jo){
		// No setter refreshes the list itself, so new data appears only once the caller has the
		// list call getCount and getView again.
		this.starShopJsonObject = jo;
	}
	
	/**
	 * 设置星级小店类型数据
	 * @param array
	 */
	public void setStarShopTypeData(JSONArray array){
		this.categoryJsonArray = array;
		// Grouping is done here because addTypeView reads the four-slot records in lstType, not
		// categoryJsonArray.
		getItemType();
	}
	
	/**
	 * 设置星级小店商品数据
	 * @param array
	 */
	public void setStarGoodsData(JSONArray array){
		this.productJsonArray = array;
	}
	
	/**
	 * 初始化星级小店头部视图
	 * @param convertView
	 * @return
	 */
	private View initViewStarStoreShop(View convertView){
		StarStoreHeadView starShopView = null;
		// A recycled view is reused only if its tag marks it as a header. Otherwise a fresh layout
		// is inflated and its holder is built once.
		if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_StarShop)) {
		    final ItemTag tag = (ItemTag)convertView.getTag();
		    starShopView = tag.itemStarStoreHead;
		}else{
			starShopView = new StarStoreHeadView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.view_shop_header, null);
			
			starShopView.iv_starshop_bg = (ImageView) convertView.findViewById(R.id.iv_starshop_bg);
			starShopView.rl_shop = (RelativeLayout) convertView.findViewById(R.id.rl_shop);
			starShopView.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			starShopView.tv_shop_nickname = (TextView) convertView.findViewById(R.id.tv_shop_nickname);
			starShopView.tv_shop_notice = (TextView) convertView.findViewById(R.id.tv_shop_notice);
			starShopView.tv_shop_detail = (TextView) convertView.findViewById(R.id.tv_shop_detail);
			starShopView.tv_shop_label = (TextView) convertView.findViewById(R.id.tv_shop_label);
			starShopView.iv_shop = (ImageView) convertView.findViewById(R.id.iv_shop);
			starShopView.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
		    final ItemTag tag = new ItemTag();
		    tag.itemType = null;
		    tag.itemGoods = null;
		    tag.itemStarStoreHead = starShopView;
		    tag.itemOtherStarStore = null;
		    tag.type = ItemType.TYPE_StarShop;
		    convertView.setTag(tag);
		}
		// Listeners are set on every bind, so reused and new views behave the same. The activity
		// tells the clicks apart by view id.
		starShopView.rl_shop.setOnClickListener(activity);
		starShopView.tv_shop_detail.setOnClickListener(activity);
		starShopView.tv_shop_label.setOnClickListener(activity);
		// The first missing key or bad value throws and skips every later field, so a reused view
		// can keep values from its earlier bind.
		try {
			JSONObject StoreInfo = starShopJsonObject.getJSONObject("StoreInfo");
			Log.i("appdev","StoreInfo is "+StoreInfo.toString());
			DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_180);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(StoreInfo.getString("Logo"), starShopView.iv_shop, options);
			starShopView.tv_shop_name.setText(StoreInfo.getString("StoreName"));
			starShopView.tv_shop_nickname.setText(StoreInfo.getString("NickName"));
			// An empty notice hides the notice view rather than leaving a blank line, and a
			// non-empty one makes it visible again after an earlier hide.
			if (StoreInfo.getString("Gonggao").equals("")) {
				starShopView.tv_shop_notice.setVisibility(View.GONE);
			}else{
				starShopView.tv_shop_notice.setVisibility(View.VISIBLE);
				starShopView.tv_shop_notice.setText(StoreInfo.getString("Gonggao"));
			}
			
			int level  = StoreInfo.getInt("level");
			// Levels 0 and 1 share the same icon. Any other level leaves iv_level unchanged, so a
			// recycled view keeps its previous icon.
			switch (level) {
			case 0:
			case 1:
				starShopView.iv_level.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_level_shop));
				break;
			case 2:
				starShopView.iv_level.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_level_copper));
				break;
			case 3:
				starShopView.iv_level.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_level_silver));
				break;
			case 4:
				starShopView.iv_level.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_level_gold));
				break;
			case 5:
				starShopView.iv_level.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_level_diamond));
				break;
			case 6:
				starShopView.iv_level.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_level_crown));
				break;
			default:
				break;
			}
			// Stays null if no entry has IsDefault equal to 1. When several do, the last such
			// entry in the array is the one used.
			String backGrounImag = null;
			JSONArray ListBackgroundArray = starShopJsonObject.getJSONArray("ListBackgroundImgs");
			for (int i = 0; i < ListBackgroundArray.length(); i++) {
				JSONObject tem = ListBackgroundArray.getJSONObject(i);
				// IsDefault is read as a string and parsed, so a non-numeric value throws and is
				// caught by the outer catch.
				if (Integer.parseInt(tem.getString("IsDefault")) == 1) {
					backGrounImag = tem.getString("ImgUrl");
				}
			}
			DisplayImageOptions options2 = UILApplication.setOptions();
			imageLoader.displayImage(backGrounImag, starShopView.iv_starshop_bg, options2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * 添加类型视图
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View addTypeView(int position ,View convertView){
		try {
			TypeView itemView = null;
			if(convertView != null && isTypeCorrect(convertView, ItemType.TYPE_Type)) {
			    final ItemTag tag = (ItemTag)convertView.getTag();
			    itemView = tag.itemType;
			}else {
				itemView = new TypeView();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_recommend_type_new, null);
				itemView.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
				itemView.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_type_title);
				itemView.tv_type_more = (TextView) convertView.findViewById(R.id.tv_type_more);

				itemView.ll_type_0 = (LinearLayout) convertView.findViewById(R.id.ll_type_0);
				itemView.img_type_0 = (ImageView) convertView.findViewById(R.id.img_type_0);
				itemView.tv_type_0 = (TextView) convertView.findViewById(R.id.tv_type_0);

				itemView.ll_type_1 = (LinearLayout) convertView.findViewById(R.id.ll_type_1);
				itemView.img_type_1 = (ImageView) convertView.findViewById(R.id.img_type_1);
				itemView.tv_type_1 = (TextView) convertView.findViewById(R.id.tv_type_1);

				itemView.ll_type_2 = (LinearLayout) convertView.findViewById(R.id.ll_type_2);
				itemView.img_type_2 = (ImageView) convertView.findViewById(R.id.img_type_2);
				itemView.tv_type_2 = (TextView) convertView.findViewById(R.id.tv_type_2);

				itemView.ll_type_3 = (LinearLayout) convertView.findViewById(R.id.ll_type_3);
				itemView.img_type_3 = (ImageView) convertView.findViewById(R.id.img_type_3);
				itemView.tv_type_3 = (TextView) convertView.findViewById(R.id.tv_type_3);
				
				final ItemTag tag = new ItemTag();
				tag.itemType = itemView;
				tag.type = ItemType.TYPE_Type;
				
				FontUtil.setFont(itemView.ll_title, activity, "fonts/xiyuan.ttf");	
				FontUtil.setFont(itemView.tv_type_0, activity, "fonts/xiyuan.ttf");	
				FontUtil.setFont(itemView.tv_type_1, activity, "fonts/xiyuan.ttf");	
				FontUtil.setFont(itemView.tv_type_2, activity, "fonts/xiyuan.ttf");	
				FontUtil.setFont(itemView.tv_type_3, activity, "fonts/xiyuan.ttf");	
				
				convertView.setTag(tag);
				
			}
			
			// The title and separator in this layout are hidden on every category row.
			itemView.tv_line.setVisibility(View.GONE);
			itemView.ll_title.setVisibility(View.GONE);
			// Category rows start after the header, so row 1 reads lstType index 0. This index
			// holds only while getCount and lstType were built from the same categories.
			RecommendInfo recInfo = lstType.get(position-hCount);
			
			int typeId0 = recInfo.typeId0;
			String typeName0 = recInfo.typeName0;
			
			int typeId1 = recInfo.typeId1;
			String typeName1 = recInfo.typeName1;
			
			int typeId2 = recInfo.typeId2;
			String typeName2 = recInfo.typeName2;
			
			int typeId3 = recInfo.typeId3;
			String typeName3 = recInfo.typeName3;
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(recInfo.imgType0,itemView.img_type_0,options);
			itemView.tv_type_0.setText(recInfo.typeName0);
			// Each cell's tag is a JSON object holding only the category id, which the click
			// listener reads to find which category was tapped.
			JSONObject jo = new JSONObject();
			jo.put("id", recInfo.typeId0);
			itemView.ll_type_0.setTag(jo);
			itemView.ll_type_0.setOnClickListener(activity);
			
			// Slot 1 is empty only when the group has a single category, so the later slots are
			// hidden too. The checks that follow repeat this for slots 2 and 3, and each one also
			// restores visibility on a recycled row.
			if (recInfo.typeId1 == -1) {
				itemView.ll_type_1.setVisibility(View.GONE);
				itemView.ll_type_2.setVisibility(View.GONE);
				itemView.ll_type_3.setVisibility(View.GONE);
			}else{
				itemView.ll_type_1.setVisibility(View.VISIBLE);
				imageLoader.displayImage(recInfo.imgType1,itemView.img_type_1,options);
				itemView.tv_type_1.setText(recInfo.typeName1);
				JSONObject jo1 = new JSONObject();
				jo1.put("id", recInfo.typeId1);
				itemView.ll_type_1.setTag(jo1);
				itemView.ll_type_1.setOnClickListener(activity);
			}
			
			if (recInfo.typeId2 == -1) {
				itemView.ll_type_2.setVisibility(View.GONE);
				itemView.ll_type_3.setVisibility(View.GONE);
			}else{
				itemView.ll_type_2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(recInfo.imgType2, itemView.img_type_2, options);
				itemView.tv_type_2.setText(recInfo.typeName2);
				JSONObject jo1 = new JSONObject();
				jo1.put("id", recInfo.typeId2);
				itemView.ll_type_2.setTag(jo1);
				itemView.ll_type_2.setOnClickListener(activity);
			}
			
			if (recInfo.typeId3 == -1) {
				itemView.ll_type_3.setVisibility(View.GONE);
			}else{
				itemView.ll_type_3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(recInfo.imgType3, itemView.img_type_3, options);
				itemView.tv_type_3.setText(recInfo.typeName3);
				JSONObject jo1 = new JSONObject();
				jo1.put("id", recInfo.typeId3);
				itemView.ll_type_3.setTag(jo1);
				itemView.ll_type_3.setOnClickListener(activity);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * 添加商品视图
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View addGoodsView(int position, View convertView){
		GoodsView itemView = null;
		// Reuse happens only for a recycled view already tagged as a product row, because the
		// double-cell layout differs from the other kinds.
		if(convertView != null && isTypeCorrect(convertView, ItemType.TYPE_Goods)) {
		    final ItemTag tag = (ItemTag)convertView.getTag();
		    itemView = tag.itemGoods;
		}else {
			itemView = new GoodsView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_recommend_good_double, null);
			itemView.frame_left = (FrameLayout)convertView.findViewById(R.id.frame_left);
			itemView.tv_left_goods_name = (TextView)convertView.findViewById(R.id.tv_left_goods_name);
			itemView.tv_left_price = (TextView)convertView.findViewById(R.id.tv_left_price);
			itemView.tv_left_sales = (TextView)convertView.findViewById(R.id.tv_left_sales);

			itemView.tv_right_goods_name = (TextView)convertView.findViewById(R.id.tv_right_goods_name);
			itemView.tv_right_price = (TextView)convertView.findViewById(R.id.tv_right_price);		
			itemView.tv_right_sales = (TextView)convertView.findViewById(R.id.tv_right_sales);
			itemView.img_left = (ImageView)convertView.findViewById(R.id.img_left);
			itemView.img_right = (ImageView)convertView.findViewById(R.id.img_right);
			itemView.ll_left = (LinearLayout)convertView.findViewById(R.id.ll_left);
			itemView.img_left_recommend_share = (ImageView)convertView.findViewById(R.id.img_left_share);
			itemView.img_left_recommend_add = (ImageView)convertView.findViewById(R.id.img_left_add);
			itemView.ll_right = (LinearLayout)convertView.findViewById(R.id.ll_right);
			itemView.img_right_recommend_share = (ImageView)convertView.findViewById(R.id.img_right_share);		
			itemView.img_right_recommend_add = (ImageView)convertView.findViewById(R.id.img_right_add);
			itemView.frame_right = (FrameLayout)convertView.findViewById(R.id.frame_right);
			
		    final ItemTag tag = new ItemTag();
		    tag.type = ItemType.TYPE_Goods;
		    tag.itemGoods = itemView;
		    FontUtil.setFont(itemView.tv_left_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_left_sales, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_price, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_right_sales, activity, "fonts/xiyuan.ttf");
			FontUtil.setFont(itemView.tv_left_goods_name, activity, "fonts/zhunyuan.ttf");
			FontUtil.setFont(itemView.tv_right_goods_name, activity, "fonts/zhunyuan.ttf");
			convertView.setTag(tag);
		}
		try {
			// position is the product index of the left cell and is always even, as computed in
			// getView.
			JSONObject json = productJsonArray.getJSONObject(position);
			// The tag is the Integer product index, which the click listener uses to find the
			// tapped product in its own data.
			itemView.ll_left.setTag(position);
			itemView.ll_left.setOnClickListener(activity);
			String productImage = json.getString("productImage_300_300");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage,itemView.img_left,options);
			itemView.tv_left_goods_name.setText(json.getString("productName"));
			itemView.tv_left_price.setText(activity.getString(R.string.common_money_unit)+json.getString("productPrice"));
			itemView.tv_left_sales.setText(activity.getString(R.string.search_sale_tip)+json.getString("sales"));
			itemView.img_left_recommend_share.setVisibility(View.GONE);
			itemView.img_left_recommend_add.setVisibility(View.GONE);
			
			// The right cell is hidden when the left product is the last one, e.g. with 5 products
			// index 4 gives 5-1 <= 4. Otherwise it shows the product at position+1.
			if(productJsonArray.length()-1 <= position){
				itemView.ll_right.setVisibility(View.GONE);
			}else{
				itemView.ll_right.setVisibility(View.VISIBLE);
				JSONObject json1 = productJsonArray.getJSONObject(position+1);
				itemView.ll_right.setTag(position+1);
				itemView.ll_right.setOnClickListener(activity);

				String productImage1 = json1.getString("productImage_300_300");
				imageLoader.displayImage(productImage1,itemView.img_right,options);
				itemView.tv_right_goods_name.setText(json1.getString("productName"));
				itemView.tv_right_price.setText(activity.getString(R.string.common_money_unit)+json1.getString("productPrice"));
				itemView.tv_right_sales.setText(activity.getString(R.string.search_sale_tip)+json1.getString("sales"));
				itemView.img_right_recommend_share.setVisibility(View.GONE);
				itemView.img_right_recommend_add.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
     * 判断当前视图是否是该类型的视图
     *
     * @param itemView
     * @param type
     * @return
     */
    private boolean isTypeCorrect(View itemView, int type) {
        // Compares the type stored in the ItemTag, so a view recycled from another row kind is
        // inflated again instead of being rebound with the wrong holder.
        return itemView != null &&itemView.getTag() != null&&((ItemTag) itemView.getTag()).type == type;
    }
    
	/**
	 * These values are stored in ItemTag.type and checked by isTypeCorrect.
	 */
	private class ItemType{
		public static final int TYPE_StarShop = 0;
		public static final int TYPE_Type = 1;
		public static final int TYPE_Goods = 2;
	}

	/**
	 * Holder wrapper stored as a row view's tag. Only the field matching type is filled, and the
	 * others stay null.
	 */
	private class ItemTag{
		int type;
		StarStoreHeadView itemStarStoreHead;
		TypeView itemType;
		GoodsView itemGoods;
		OtherStarStoreView itemOtherStarStore;
	}
	private class StarStoreHeadView{
		ImageView iv_starshop_bg;
		RelativeLayout rl_shop;
		TextView tv_shop_name;
		TextView tv_shop_nickname;
		TextView tv_shop_notice;
		TextView tv_shop_detail;
		TextView tv_shop_label;
		ImageView iv_shop;
		ImageView iv_level;
	}
	
	private class TypeView{
		ImageView img_type_0;
		TextView tv_type_0;
		ImageView img_type_1;
		TextView tv_type_1;
		ImageView img_type_2;
		TextView tv_type_2;
		ImageView img_type_3;
		TextView tv_type_3;
		
		TextView tv_line;
		LinearLayout ll_title;
		TextView tv_type_more;
		
		LinearLayout ll_type_0;
		LinearLayout ll_type_1;
		LinearLayout ll_type_2;
		LinearLayout ll_type_3;
	}
	
	private class GoodsView{
		TextView tv_title;
		
		FrameLayout frame_left;
		TextView tv_left_goods_name;
		TextView tv_left_price;
		TextView tv_left_sales;
		ImageView img_left;
		LinearLayout ll_left;
		ImageView img_left_recommend_share;
		ImageView img_left_recommend_add;
		
		FrameLayout frame_right;
		TextView tv_right_goods_name;
		TextView tv_right_price;		
		TextView tv_right_sales;
		ImageView img_right;		
		LinearLayout ll_right;
		ImageView img_right_recommend_share;		
		ImageView img_right_recommend_add;
	}
	
	/**
	 * 星级小店其他朋友的星级小店
	 */
	private class OtherStarStoreView {
		// 头部
		LinearLayout ll_title;
		//更多
		TextView tv_starstore_more;
		//小店0
		LinearLayout ll_starstore0;
		ImageView img_starstore0;
		TextView text_starstore_name0;
		TextView text_des0;
		//小店1
		LinearLayout ll_starstore1;
		ImageView img_starstore1;
		TextView text_starstore_name1;
		TextView text_des1;
		//小店2
		LinearLayout ll_starstore2;
		ImageView img_starstore2;
		TextView text_starstore_name2;
		TextView text_des2;
	}
	
	/**
	 * One category row with four slots. An id of -1 with empty strings marks an unused slot, and
	 * slots are filled in order, so an empty slot is always followed only by empty slots.
	 */
	private class RecommendInfo{
		
		int typeId0;
		String imgType0;
		String typeName0;
		
		int typeId1;
		String imgType1;
		String typeName1;
		
		int typeId2;
		String imgType2;
		String typeName2;
		
		int typeId3;
		String imgType3;
		String typeName3;
	}
	
	/**
	 * Groups categories in array order, four per record. For example, 6 categories give one full
	 * record of 0 to 3 and a second record holding 4 and 5, with slots 2 and 3 set to -1. That
	 * matches the 2 rows getCount derives.
	 */
	public void getItemType(){
		try {
			// Clearing first stops a repeated call from appending a second copy of the groups.
			if(lstType.size()!=0){
				lstType.clear();
			}
			RecommendInfo itemRec = null;
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString("ImgUrl");
				String name = jsonItem.getString("Name");
				String desc = jsonItem.getString("Desc");
				// The id arrives as a string and is parsed here. A non-numeric value throws
				// NumberFormatException, which the JSONException catch does not handle.
				int id = Integer.parseInt(jsonItem.getString("Id"));
				
				// i%4 selects the slot, and slot 0 starts a new record, so the other branches
				// always have a record to fill.
				if (i%4 == 0) {
					itemRec = new RecommendInfo();
					itemRec.typeId0 = id;
					itemRec.imgType0 = img;
					itemRec.typeName0 = name;
					
					// Each branch checks whether this is the last category. If so, it marks the
					// remaining slots empty and adds the unfinished record, so a partial group
					// still becomes a row.
					if(i+1 == categoryJsonArray.length()){
						itemRec.typeId1 = -1;
						itemRec.imgType1 = "";
						itemRec.typeName1 = "";
						
						itemRec.typeId2 = -1;
						itemRec.imgType2 = "";
						itemRec.typeName2 = "";
						
						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}
					
				}else if (i%4 == 1){
					itemRec.typeId1 = id;
					itemRec.imgType1 = img;
					itemRec.typeName1 = name;
					
					if(i+1 == categoryJsonArray.length()){
						itemRec.typeId2 = -1;
						itemRec.imgType2 = "";
						itemRec.typeName2 = "";
						
						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}
					
				}else if (i%4 == 2){
					itemRec.typeId2 = id;
					itemRec.imgType2 = img;
					itemRec.typeName2 = name;
					
					if(i+1 == categoryJsonArray.length()){
						itemRec.typeId3 = -1;
						itemRec.imgType3 = "";
						itemRec.typeName3 = "";
						
						lstType.add(itemRec);
					}
					
					
				}else{
					itemRec.typeId3 = id;
					itemRec.imgType3 = img;
					itemRec.typeName3 = name;
					
					// A fourth category completes the record, so it is added here whether or not
					// more categories follow.
					lstType.add(itemRec);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
