/*
 * Shows a grid of shop background images from a JSONArray and tracks which one is chosen. A tap
 * stores that row's Id in mChooseId and redraws, which moves the check mark. Until a tap, the mark
 * goes on the image whose URL equals the saved mystorebg preference. getChooseId returns the
 * tapped Id, or else the Id of a row flagged IsDefault. getView also records flagged Ids in
 * mServerChooseId as it draws rows.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditShopBgAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mJsonArray;
	/**
	 * -1 means no tap yet, and any value above -1 counts as a user pick.
	 */
	private int mChooseId = -1;
	/**
	 * Holds the Id of the last flagged row getView has drawn, and stays 0 until one is drawn. It
	 * is read only as getChooseId's final fallback.
	 */
	private int mServerChooseId = 0;
	private final static String TAG = "EditShopBgAdapter";

	public EditShopBgAdapter(Context context, JSONArray jsonArray) {
		mContext = context;
		mJsonArray = jsonArray;
	}

	public void updateData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return mJsonArray.length();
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
		ViewHodler viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_pic, null);
			viewHodler.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			viewHodler.iv_checked = (ImageView) convertView
					.findViewById(R.id.iv_checked);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		try {
			JSONObject json = (JSONObject) mJsonArray.get(position);
			final int Id = json.getInt("Id");
			int IsDefault = json.getInt("IsDefault");
			// Only rows that have been drawn update this, so its value depends on which rows have
			// been scrolled into view.
			if (IsDefault == 1) {
				mServerChooseId = Id;
			}
			String imgUrl = json.getString("ImgUrl");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgUrl, viewHodler.iv_bg, options);
			// Example: after a tap on Id 7, only the row with Id 7 shows the mark, even if another
			// row matches the saved URL.
			if (mChooseId > -1 && mChooseId == Id) {
				viewHodler.iv_checked.setVisibility(View.VISIBLE);
			} else if (SharedPreferencesUtil.getInstance(mContext)
					.getStringValue("mystorebg").equals(imgUrl)
					&& mChooseId == -1) {
				viewHodler.iv_checked.setVisibility(View.VISIBLE);
			} else {
				viewHodler.iv_checked.setVisibility(View.INVISIBLE);
			}
			// Each bind sets a new listener that captures this row's Id, replacing the one from
			// the position the recycled view showed before.
			viewHodler.iv_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mChooseId = Id;
					notifyDataSetChanged();
				}
			});
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	/**
	 * Returns the user's pick, or else the Id of the last row with IsDefault == 1 in the data.
	 */
	public int getChooseId() {
		if (mChooseId != -1) {
			return mChooseId;
		} else {
			for (int i = mJsonArray.length() - 1; i >= 0; i--) {
				JSONObject json = mJsonArray.optJSONObject(i);
				if (json != null && json.optInt("IsDefault") == 1) {
					return json.optInt("Id");
				}
			}
			// This is reached only when no row in the current array has IsDefault 1. It returns 0
			// unless getView has recorded a flagged Id earlier.
			return mServerChooseId;
		}
	}

	private static class ViewHodler {
		ImageView iv_bg;
		ImageView iv_checked;
	}
}
