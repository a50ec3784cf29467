/*
 * Binds a JSON array of store records to list rows, each showing a logo, a name, a description and
 * a level badge. getView hands off to addStarStoreView, which inflates a row once and caches its
 * child views in a StarStoreView holder stored as the row's tag. It then fills the row from the
 * JSON object at that position. The row container carries that JSON object as its tag and sends
 * clicks to whichever host built the adapter, so the host can read the tapped store from the view.
 * The array can be swapped through the setter, and getCount follows its length.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.ui.widget.image.CircleImageViewNew;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarStoreAdapter extends BaseAdapter {
	BaseActivity activity;
	BaseFragment baseFragment;
	/**
	 * Comes from the activity or from the fragment's getActivity(), depending on the constructor;
	 * it is used for inflating rows, loading fonts and reading drawables.
	 */
	private Context mContext = null;
	/**
	 * Starts as an empty array, so the activity constructor yields zero rows until
	 * setStarStoreJsonArray supplies data.
	 */
	private JSONArray starStoreJsonArray = new JSONArray();
	
	/**
	 * Leaves baseFragment null, so row clicks go to the activity.
	 */
	public StarStoreAdapter(BaseActivity starStoreActivityActivity) {
		this.activity = starStoreActivityActivity;
		this.mContext = activity;
	}
	
	/**
	 * Leaves activity null, so row clicks go to the fragment.
	 */
	public StarStoreAdapter(BaseFragment baseFragment, JSONArray jsonArray) {
		this.baseFragment = baseFragment;
		this.mContext = baseFragment.getActivity();
		this.starStoreJsonArray = jsonArray;
	}

	public JSONArray getStarStoreJsonArray() {
		return starStoreJsonArray;
	}

	public void setStarStoreJsonArray(JSONArray starStoreJsonArray) {
		this.starStoreJsonArray = starStoreJsonArray;
	}

	@Override
	public int getCount() {
		// The row count is the array length; each index from 0 to length minus 1 must hold a
		// JSONObject for its row to bind.
		return starStoreJsonArray.length();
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
		return  addStarStoreView(position, convertView);
	}
	
	/**
	 * Reuses a recycled row when one is given, so fonts and view lookups run only when a new row
	 * is inflated.
	 */
	private View addStarStoreView(int position, View convertView) {
		StarStoreView itemView = null;
		if (convertView == null) {			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_more_starstore, null);
			itemView = new StarStoreView();
			itemView.ll_starstore = (LinearLayout) convertView.findViewById(R.id.ll_starstore);
			itemView.img_starstore = (CircleImageViewNew) convertView.findViewById(R.id.img_starstore);
			itemView.iv_level = (CircleImageViewNew) convertView.findViewById(R.id.iv_level);
			itemView.text_starstore_name = (TextView) convertView.findViewById(R.id.text_starstore_name);
			itemView.text_des = (TextView) convertView.findViewById(R.id.text_des);				
			
			FontUtil.setFont(itemView.text_starstore_name, mContext, "fonts/zhunyuan.ttf");
			FontUtil.setFont(itemView.text_des, mContext, "fonts/xiyuan.ttf");
			
			// Storing the holder on the row lets the else branch skip findViewById for recycled
			// rows.
			convertView.setTag(itemView);
		}else {
			itemView = (StarStoreView) convertView.getTag();
		}		
		
		try {
			JSONObject json = starStoreJsonArray.getJSONObject(position);	
			
			// The click listener reads the store record from this tag, so the tag is refreshed on
			// every bind, including for recycled rows.
			itemView.ll_starstore.setTag(json);
			// Only one of activity and baseFragment is non-null, since each constructor sets just
			// one of them.
			if (activity!=null) {
				itemView.ll_starstore.setOnClickListener(activity);
			}
			if (baseFragment!=null) {
				itemView.ll_starstore.setOnClickListener(baseFragment);
			}		
			String productImage = json.getString("storelogo");
			String storeName = json.getString("storename");
			String storeDes = json.getString("description");
			int level = json.getInt("levelno");
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();			
			// A logo value that already starts with Contents.url_image is used unchanged;
			// otherwise it is treated as relative, so "a.png" becomes Contents.url_image +
			// "a.png".
			if (productImage.startsWith(Contents.url_image)) {
				imageLoader.displayImage(productImage, itemView.img_starstore, options);
			}else {
				imageLoader.displayImage(Contents.url_image + productImage, itemView.img_starstore, options);
			}
			itemView.text_starstore_name.setText(storeName);
			itemView.text_des.setText(storeDes); 
			setStoreLevel(itemView,level);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return convertView;
	}

	/**
	 * Levels 0 and 1 share the shop badge, and 2 through 6 map to copper, silver, gold, diamond
	 * and crown. The default branch does not change iv_level at all.
	 */
	private void setStoreLevel(StarStoreView itemView,int level) throws JSONException {
		switch (level) {		
		case 0:
		case 1:
			itemView.iv_level.setVisibility(View.VISIBLE);
			itemView.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_level_shop));
			break;
		case 2:
			itemView.iv_level.setVisibility(View.VISIBLE);
			itemView.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_level_copper));
			break;
		case 3:
			itemView.iv_level.setVisibility(View.VISIBLE);
			itemView.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_level_silver));
			break;
		case 4:
			itemView.iv_level.setVisibility(View.VISIBLE);
			itemView.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_level_gold));
			break;
		case 5:
			itemView.iv_level.setVisibility(View.VISIBLE);
			itemView.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_level_diamond));
			break;	
		case 6:
			itemView.iv_level.setVisibility(View.VISIBLE);
			itemView.iv_level.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_level_crown));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the row's child views so a recycled row can be rebound without searching its layout
	 * again.
	 */
	private class StarStoreView{
		LinearLayout ll_starstore;;
		CircleImageViewNew img_starstore ;
		CircleImageViewNew iv_level;
		TextView text_starstore_name;
		TextView text_des;
	}

}
