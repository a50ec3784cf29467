/*
 * Shows a drop-down list of goods categories, brands or sort orders, chosen by the type passed in,
 * and reports the tapped row to a Handler. The constructor runs createLayout, initValue and
 * initView in that order: the list view is found in the inflated layout, and the adapter reads the
 * rows filled from the JSON array. A row is drawn red when its text matches the given title
 * ignoring case, and grey otherwise.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendGoodsPopupWindow extends PopupWindow implements
		View.OnClickListener {

	// popwindow的布局
	private LinearLayout mlinearLayout;
	private ListView listview;

	private ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	
	// 列表类型：商品分类1   品牌2   排序3
	public static int TYPE_CATEGORIES = 1;
	public static int TYPE_BRAND = 2;
	public static int TYPE_SORT = 3;
	
	private int mType = TYPE_CATEGORIES;

	private Context mContext;
	private int mCategoryId = 0;
	private Handler mhandler;
	private String mtitle = null;

	public RecommendGoodsPopupWindow(Context context,Handler mhandler1,int type,int id,JSONArray ja,String title1) {
		super(context);
		mContext = context;
		mhandler = mhandler1;
		mType = type;
		mCategoryId = id;
		mtitle = title1;
		createLayout(context);
		initValue(ja);
		initView();
	}

	@Override
	public void onClick(View arg0) {
	}

	@SuppressWarnings("deprecation")
	private void createLayout(Context context) {
		mlinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.menu_goods_type, null);
		// Focusable plus outside-touchable lets the popup take key input and close on a touch
		// outside it; the empty BitmapDrawable set below supplies the background that PopupWindow
		// relies on for that outside dismissal.
		setFocusable(true);
		setOutsideTouchable(true);
		// 设置弹出窗体的View
		setContentView(mlinearLayout);
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		// 设置弹出窗体的宽为屏幕宽度的三分之一
		this.setWidth(width * 1 / 3);

		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体的背景
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initValue(JSONArray ja) {

		// A JSON or number-parse failure is printed and caught, so the list keeps the rows added
		// before it; an unknown type leaves the list empty.
		try {
			if(mType == TYPE_CATEGORIES){
				initCategoriesList(ja);
			}
			else if(mType == TYPE_BRAND){
				initBrandList(ja); 
			}
			else if(mType == TYPE_SORT){
				initSortList(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Six fixed rows whose sortid runs 1 to 6 in the order shown; getView reads the keys sortname
	 * and sortid.
	 */
	private void initSortList() throws JSONException{
		JSONObject tmpJson1 = new JSONObject();
		tmpJson1.put("sortname", mContext.getString(R.string.myshop_default));
		tmpJson1.put("sortid", 1);
		list.add(tmpJson1);
		
		JSONObject tmpJson2 = new JSONObject();
		tmpJson2.put("sortname", mContext.getString(R.string.myshop_price));
		tmpJson2.put("sortid", 2);
		list.add(tmpJson2);
		
		JSONObject tmpJson3 = new JSONObject();
		tmpJson3.put("sortname", mContext.getString(R.string.myshop_sales));
		tmpJson3.put("sortid", 3);
		list.add(tmpJson3);
		
		JSONObject tmpJson4 = new JSONObject();
		tmpJson4.put("sortname", mContext.getString(R.string.myshop_rebates));
		tmpJson4.put("sortid", 4);
		list.add(tmpJson4);
		
		JSONObject tmpJson5 = new JSONObject();
		tmpJson5.put("sortname", mContext.getString(R.string.myshop_stock));
		tmpJson5.put("sortid", 5);
		list.add(tmpJson5);
		
		JSONObject tmpJson6 = new JSONObject();
		tmpJson6.put("sortname", mContext.getString(R.string.myshop_addtime));
		tmpJson6.put("sortid", 6);
		list.add(tmpJson6);
		
		
	}

	private void initBrandList(JSONArray ja) throws JSONException {
		for(int i = 0 ; i < ja.length(); i++){
			JSONObject jo = ja.getJSONObject(i);
			// Id is read as a string and parsed, so a non-numeric Id throws up to initValue.
			// Brands of every category matching mCategoryId are appended.
			if(Integer.parseInt(jo.getString("Id")) == mCategoryId){
				JSONArray jb = jo.getJSONArray("Brands");
				for(int j = 0 ; j <jb.length(); j++){
					list.add(jb.getJSONObject(j));
				}
			}
		}
		
		JSONObject jo = new JSONObject();
		jo.put("BrandId", 0);
		jo.put("BrandName", mContext.getString(R.string.CkGoods_title_brand));
		// Inserted at the front after the loop, so this BrandId 0 entry is always the first row,
		// even when no category matched.
		list.add(0, jo);
	}

	private void initCategoriesList(JSONArray ja) throws JSONException {
		for(int i = 0 ; i < ja.length(); i++){
			// Category rows are kept as given; getView expects the keys Name and Id.
			list.add(ja.getJSONObject(i));
		}
	}


	private void initView() {
		listview = (ListView) mlinearLayout.findViewById(R.id.listview);
		listview.setAdapter(new MyListAdapter());
	}

	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TypeItemView itemView;

			// Row views are recycled: a new row stores its holder as the tag and a reused row
			// reads it back, so the holder's text and id are set again on every bind.
			if (convertView == null) {
				itemView = new TypeItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_type_menu, null);
				itemView.tv_type = (TextView) convertView
						.findViewById(R.id.tv_type);
				convertView.setTag(itemView);
			} else {
				itemView = (TypeItemView) convertView.getTag();
			}

			JSONObject jo;
			try {
				 jo = list.get(position);
				 
					FontUtil.setFont(itemView.tv_type, mContext, "fonts/xiyuan.ttf");
					if(mType == TYPE_CATEGORIES){
						itemView.tv_type.setText(jo.getString("Name"));
						
						if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
							itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
						}
						else
						{
							itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
						}
						
						itemView.id = jo.getInt("Id");
					}
					else if(mType == TYPE_BRAND)
					{
						itemView.tv_type.setText(jo.getString("BrandName"));
						itemView.id = jo.getInt("BrandId");
						
						String allBrand = mContext.getString(R.string.Goods_all_brand);
						// The all-brands label is shown as the plain brand label, and both the
						// title match and any click use that replaced text.
						if(allBrand.equalsIgnoreCase(itemView.tv_type.getText().toString())){
							itemView.tv_type.setText(mContext.getString(R.string.Goods_brand));
						}
						
						if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
							itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
						}
						else
						{
							itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
						}
					}
					else if(mType == TYPE_SORT)
					{
						itemView.tv_type.setText(jo.getString("sortname"));
						itemView.id = jo.getInt("sortid");
						
						if(mtitle.equalsIgnoreCase(itemView.tv_type.getText().toString())){
							itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.red));
						}
						else
						{
							itemView.tv_type.setTextColor(mContext.getResources().getColor(R.color.grey));
						}
					}

					// The holder is attached to the text view so the listener reads the id and
					// text of the current bind at tap time.
					itemView.tv_type.setTag(itemView);
					itemView.tv_type.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							switch (arg0.getId()) {
							case R.id.tv_type:
								// Example: tapping the second sort row sends what 108 with a JSON
								// object holding id 2, type 3 and that row's text.
								Message msg = new Message();
								msg.what = 108;
								JSONObject json = new JSONObject();
								TypeItemView item = (TypeItemView) arg0.getTag();
								try {
									json.put("id", item.id);
									json.put("type", mType);
									json.put("title",item.tv_type.getText().toString());
									msg.obj = json;
									mhandler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
	
								break;
							default:
								break;
							}
						}
						
					});
			} catch (Exception e) {
				
			}

			return convertView;
		}
	}
	
	
	private class TypeItemView {
		TextView tv_type;
		int id;
	}
}
