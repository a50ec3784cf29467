package com.talletia.weidian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ShopFragment2;
import com.talletia.weidian.bean.AgencyInfo;
import com.talletia.weidian.bean.ShopInfo;
import com.talletia.weidian.ui.widget.MyGridView;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.WeiApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext = null;
	private ShopFragment2 mFragment;
	/**
	 * These four objects are static, so all instances share them, and each constructor call
	 * replaces shopInfo for every instance.
	 */
	private static JSONObject shopInfo = new JSONObject();  //店铺信息　fragment拿到数据之后通过初始化把shopinfo传过来的
	private static JSONObject notReadMsg = new JSONObject();  //店铺未读消息条数
	private static JSONObject sevenDaysSummary = new JSONObject();  //七日销量（Sales），销售总额（MoneyCount），访客(ScanCount)
	private static JSONObject storeInfo = new JSONObject();  //店铺信息 店名， 公告
	
	public ShopAdapter(ShopFragment2 fragment, JSONObject shopJsonObject) {
		mContext = fragment.getActivity();
		mFragment = fragment;
		shopInfo = shopJsonObject;
		mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Setters only swap the data; a refresh needs notifyDataSetChanged.
	 */
	public void setNotReadMsg (JSONObject notReadMsg) {
		ShopAdapter.notReadMsg = notReadMsg;
	}
	
	public void setSevenDaysSummary(JSONObject sevenDaysSummary) {
		ShopAdapter.sevenDaysSummary = sevenDaysSummary;
	}

	@Override
	public int getCount() {
		// There are always exactly two rows: the shop header at 0 and the management grid at 1.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (position == 0) {
			// Positions other than 0 and 1 return convertView unchanged.
			convertView = addShopInfoView(convertView);
		} else if (position == 1) {
			convertView = addManagerView(convertView);
		} 
		return convertView;
	}

	private View addShopInfoView(View convertView) {
		ShopItemView shopItemView;
		// A recycled view is reused only if its ItemTag type matches. typeDismatch assumes every
		// row's tag is an ItemTag.
		if (convertView == null || typeDismatch(convertView, ItemType.TYPE_SHOP)) {
			convertView = mInflater.inflate(R.layout.item_shop_info_test, null);
			shopItemView = new ShopItemView();
			shopItemView.iv_starshop_bg = (ImageView) convertView.findViewById(R.id.iv_starshop_bg);
			shopItemView.iv_shop_logo = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
			shopItemView.bt_setting = (Button) convertView.findViewById(R.id.bt_setting);
			shopItemView.iv_preview_shop = (ImageView) convertView.findViewById(R.id.iv_preview_shop);
			shopItemView.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
			shopItemView.fl_private_message = (FrameLayout) convertView.findViewById(R.id.fl_private_message);
			shopItemView.tv_not_read = (TextView) convertView.findViewById(R.id.tv_not_read);
			shopItemView.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			shopItemView.ll_agency_info = (LinearLayout) convertView.findViewById(R.id.ll_agency_info);
			shopItemView.tv_agency_name = (TextView) convertView.findViewById(R.id.tv_agency_name);
			shopItemView.tv_agency_level = (TextView) convertView.findViewById(R.id.tv_agency_level);
			shopItemView.tv_shop_summary = (TextView) convertView.findViewById(R.id.tv_shop_summary);
			shopItemView.tv_sale_money = (TextView) convertView.findViewById(R.id.tv_sale_money);
			shopItemView.tv_sale_order = (TextView) convertView.findViewById(R.id.tv_sale_order);
			shopItemView.tv_seven_visit = (TextView) convertView.findViewById(R.id.tv_seven_visit);
			ItemTag itemTag = new ItemTag();
			itemTag.type = ItemType.TYPE_SHOP;
			itemTag.shopItemView = shopItemView;
			convertView.setTag(itemTag);
		} else {
			ItemTag tag = (ItemTag)convertView.getTag();
			shopItemView = tag.shopItemView;
		}

		// Clicks are routed to the fragment, and they are reset on each bind.
		shopItemView.iv_share.setOnClickListener(mFragment);
		shopItemView.iv_preview_shop.setOnClickListener(mFragment);
		shopItemView.bt_setting.setOnClickListener(mFragment);
		shopItemView.fl_private_message.setOnClickListener(mFragment);
		
		// All three refreshes share one try. A missing key in storeInfo also skips the
		// unread-count and seven-day updates, and with the initial empty objects every refresh
		// throws.
		try {
			refreshShopItemView(shopItemView);
			refreshNotReadMsgView(shopItemView);
			refreshSevenDaysMsgView(shopItemView);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void refreshSevenDaysMsgView(ShopItemView shopItemView)
			throws JSONException {
		// Sales is read as an int and then turned into text. MoneyCount and ScanCount are shown as
		// they arrive.
		String sales = String.valueOf(sevenDaysSummary.getInt("Sales"));
		String moneyCount = sevenDaysSummary.getString("MoneyCount");
		String scanCount = sevenDaysSummary.getString("ScanCount");
		shopItemView.tv_sale_order.setText(sales);
		shopItemView.tv_sale_money.setText(moneyCount);
		shopItemView.tv_seven_visit.setText(scanCount);
	}

	private void refreshNotReadMsgView(ShopItemView shopItemView)
			throws JSONException {
		// INVISIBLE keeps the badge's space in the layout. A null or empty object, an empty "Data"
		// and "0" all hide it.
		if (notReadMsg == null || notReadMsg.length() == 0) {
			shopItemView.tv_not_read.setVisibility(View.INVISIBLE);
		} else {
			// A non-empty object without "Data" throws here.
			String mNotReadCount = notReadMsg.getString("Data");
			if (TextUtils.isEmpty(mNotReadCount)
					|| mNotReadCount.equals("0")) {
				shopItemView.tv_not_read.setVisibility(View.INVISIBLE);
			} else {
				shopItemView.tv_not_read.setVisibility(View.VISIBLE);
				shopItemView.tv_not_read.setText(mNotReadCount);
			}
		}
	}

	private void refreshShopItemView(ShopItemView shopItemView)
			throws JSONException {
		String shopName = storeInfo.getString("StoreName");
		shopItemView.tv_shop_name.setText(mContext.getString(R.string.shop_name_2) + shopName);
		String noticeInfo = storeInfo.getString("Gonggao");
		shopItemView.tv_shop_summary.setText(noticeInfo);
		
		// The background image comes from storeInfo, but the logo below comes from the shopInfo
		// passed to the constructor.
		String defaultStoreBgImg = storeInfo.getString("StoreBackgroundImg");
		DisplayImageOptions options = UILApplication.setOptions(0);
		ImageLoader.getInstance().displayImage(defaultStoreBgImg, shopItemView.iv_starshop_bg, options);
		options = UILApplication.setOptions(30,ZteUtil.dip2px(mContext, 2));
		String shopLogo = shopInfo.getString("storeLogo");
		ImageLoader.getInstance().displayImage(shopLogo, shopItemView.iv_shop_logo, options);
		
		if (WeiApplication.getInstance().isAgency()) {
			shopItemView.ll_agency_info.setVisibility(View.VISIBLE);
			AgencyInfo agencyInfo = WeiApplication.getInstance().getAgencyInfo();
			shopItemView.tv_agency_name.setText(mContext.getString(R.string.shop_agency_name, agencyInfo.getOrgname()));
			// This local hides the static shopInfo field inside this branch.
			ShopInfo shopInfo = WeiApplication.getInstance().getShopInfo();
			shopItemView.tv_agency_level.setText(shopInfo.getLevelName());
		} else {
			shopItemView.ll_agency_info.setVisibility(View.GONE);
		}
		
	}

	private boolean typeDismatch (View convertView, int typeShop) {
		boolean typeDismatch = false;
		// A null view never counts as a mismatch.
		if (convertView != null) {
			ItemTag tag = (ItemTag) convertView.getTag();
			int type = tag.type;
			typeDismatch = type != typeShop;
		}
		return typeDismatch;
	}
	private View addManagerView(View convertView) {
		ManagerItemView managerItemView;
		if (convertView == null || typeDismatch(convertView, ItemType.TYPE_MANAGER)) {
			managerItemView = new ManagerItemView();

			convertView = mInflater.inflate(R.layout.item_shop_manager, null);
			managerItemView.gv_list = (MyGridView) convertView.findViewById(R.id.gv_list);
			ItemTag itemTag = new ItemTag();
			itemTag.managerItemView = managerItemView;
			itemTag.type = ItemType.TYPE_MANAGER;
			convertView.setTag(itemTag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			managerItemView = tag.managerItemView;
		}
		// A new grid adapter is built on every bind of this row.
		ShopManagerAdapter adapter = createShopManageAdapter();
		managerItemView.gv_list.setAdapter(adapter);
		managerItemView.gv_list.setOnItemClickListener(mFragment);
		return convertView;
	}

	private ShopManagerAdapter createShopManageAdapter() {
		ShopManagerAdapter adapter;
		// Agency shops get five tiles and others get six. Icon, title and description arrays are
		// matched by index, so they must keep the same length and order.
		if (WeiApplication.getInstance().isAgency()) {
			int[] picIdArrayAgency = new int[]{
					R.drawable.good, R.drawable.order, R.drawable.custom,
					R.drawable.sales_data, R.drawable.more};
			int[] titleArrayAgency = new int[]{
					R.string.product_manage, R.string.order_manage,
					R.string.client_manage, R.string.sales_manage,
					R.string.shop_manage_more};
			int[] descArrayAgency = new int[]{
					R.string.product_shelev, R.string.order_summary,
					R.string.client_summary, R.string.sales_summary,
					R.string.shop_manage_null};
			adapter = new ShopManagerAdapter(mFragment,	picIdArrayAgency, titleArrayAgency, descArrayAgency);
		} else {
			int[] picIdArray = new int[]{
					R.drawable.good, R.drawable.order, R.drawable.custom,
					R.drawable.sales_data, R.drawable.task, R.drawable.group,};
			int[] titleArray = new int[]{
					R.string.product_manage, R.string.order_manage,
					R.string.client_manage, R.string.sales_manage,
					R.string.task_manage, R.string.groupon_manage};
			int[] descArray = new int[]{
					R.string.product_shelev, R.string.order_summary,
					R.string.client_summary, R.string.sales_summary,
					R.string.task_summary, R.string.groupon_summary};
			adapter = new ShopManagerAdapter(mFragment, picIdArray,	titleArray, descArray);
		}
		return adapter;
	}
	/**
	 * These are the values stored in ItemTag.type to tell the two row layouts apart when
	 * recycling.
	 */
	private class ItemType {
		public static final int TYPE_SHOP = 0;
		public static final int TYPE_MANAGER = 1;
	}
	private class ItemTag {
		public int type;
		ManagerItemView managerItemView;
		ShopItemView shopItemView;
	}

	private class ShopItemView {
		ImageView iv_starshop_bg;
		ImageView iv_shop_logo;
		Button bt_setting;
		ImageView iv_preview_shop;
		ImageView iv_share;
		FrameLayout fl_private_message;
		TextView tv_not_read;
		TextView tv_shop_name;
		LinearLayout ll_agency_info;
		TextView tv_agency_name;
		TextView tv_agency_level;
		TextView tv_shop_summary;
		TextView tv_sale_money;
		TextView tv_sale_order;
		TextView tv_seven_visit;
	}
	private class ManagerItemView {
		public  MyGridView gv_list;
	}
	public void setStoreInfo(JSONObject storeInfo) {
		ShopAdapter.storeInfo = storeInfo;
	}

}
