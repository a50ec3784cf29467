/*
 * Shows a list of order-sharing posts, each with the poster's name, avatar, time, text, a cover
 * image and up to eight commenter avatars in a horizontal strip. Unlike the usual recycling
 * pattern, getView keeps one built view per position in a SparseArray and ignores convertView.
 * Avatar and share clicks go to a listener supplied by the caller, which learns the row from the
 * Integer position set as each view's tag. Cover images fade in once per URI, tracked in a
 * synchronized list shared by all load callbacks.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.image.CustomShapeImageView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.ZteUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("InflateParams")
public class WishSunAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater inflater;

	// 点击图片监听
	private View.OnClickListener mListener;

	// 数据容器
	private JSONArray mItems;

	// 异步加载图片
	private ImageLoader mImageLoader;

	JSONObject item;
	/**
	 * Row views are cached by position and built only once per position; convertView is never
	 * used. remove and addJsonArray clear this cache.
	 */
	SparseArray<View> sparseArray = new SparseArray<View>();

	/**
	 * Collects each cover URI once its first load completes; nothing in this class ever removes
	 * entries.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	public WishSunAdapter(Context context, View.OnClickListener listener) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		// The loader is read from BaseActivity's static field, which must be set before this
		// constructor runs.
		mImageLoader = BaseActivity.mImageLoader;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Returns 0 while no array has been set.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The whole cache has to be cleared because every position after the removed one now maps to a
	 * different entry; kept cached views would show the wrong rows.
	 */
	public void remove(int position) {
		mItems.remove(position);
		sparseArray.clear();
		notifyDataSetChanged();
	}

	/**
	 * Replaces the array, drops every cached row and redraws.
	 */
	public void addJsonArray(JSONArray jsonArray) {
		mItems = jsonArray;
		sparseArray.clear();
		notifyDataSetChanged();
	}

	static class ViewHolder {
		private ImageView mHttpImage;// 商品图片
		private CustomShapeImageView mUserHeader;// 用户头像
		private TextView mUserName;// 用户名称
		private TextView mDate;// 晒单时间
		private TextView mSunInfo;// 发布晒单信息
		private ImageView mCommCount;// 评论的总数（图标）
		private ImageView mShareBtn;// 分享按钮
		private HorizontalScrollView mCommUserHor;
		private LinearLayout mCommUserList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View root = sparseArray.get(position);
		ViewHolder mViewHolder = null;
		// On a cache miss the row is built once for this position; later calls for the same
		// position reuse it and only rebind texts, listeners and tags.
		if (root == null) {
			root = inflater.inflate(R.layout.layout_wishsun_item, null);
			mViewHolder = new ViewHolder();
			TypefaceHelper.getInstance().setTypeface((ViewGroup) root, TypefaceHelper.FONT_NORMAL);

			mViewHolder.mHttpImage = (ImageView) root
					.findViewById(R.id.http_image);
			mViewHolder.mUserHeader = (CustomShapeImageView) root
					.findViewById(R.id.user_header);
			mViewHolder.mUserName = (TextView) root
					.findViewById(R.id.header_title);
			mViewHolder.mDate = (TextView) root
					.findViewById(R.id.header_date);
			mViewHolder.mSunInfo = (TextView) root
					.findViewById(R.id.sun_info);
			mViewHolder.mCommCount = (ImageView) root
					.findViewById(R.id.comm_count);

			mViewHolder.mShareBtn = (ImageView) root
					.findViewById(R.id.wish_share);

			mViewHolder.mCommUserHor = (HorizontalScrollView) root
					.findViewById(R.id.comm_user);
			mViewHolder.mCommUserList = (LinearLayout) root
					.findViewById(R.id.comm_user_list);
			// Commenter avatars are added only when the view is created; remove and addJsonArray
			// clear the cache so they are rebuilt. mItems must be set before the first getView call.
			createCommUsers(mViewHolder.mCommUserList,
					mItems.getJSONObject(position));
			root.setTag(mViewHolder);
			sparseArray.put(position, root);
		} else {
			mViewHolder = (ViewHolder) root.getTag();
		}
		// Texts and tags are rebound even for cached rows, so the row always shows the current
		// fields of the entry at its position.
		if (this.mItems != null) {
			this.item = mItems.getJSONObject(position);
		} else {
			this.item = null;
		}

		String mSunTime = item.getString("shareOrderTime");// 晒单时间
		String mUserNameString = item.getString("ownerName");// 用户名称
		// Both the avatar field and the cover field are relative paths that are joined to
		// Contents.url_image.
		String mUserHeaderUrl = Contents.url_image
				+ item.getString("ownerPortrait");// 用户头像
		String mSunInfoString = item.getString("shareOrderContent");// 晒单信息
		String mWishHttp = Contents.url_image + item.getString("coverPic");// 商品图片

		mViewHolder.mUserName.setText(mUserNameString);
		mViewHolder.mDate.setText(mSunTime);
		mViewHolder.mSunInfo.setText(mSunInfoString);
		// The share button and the avatar carry the position so the shared listener can find the
		// entry; for example, a tap on row 3's share button yields Integer 3.
		mViewHolder.mShareBtn.setTag(Integer.valueOf(position));

		mViewHolder.mUserHeader.setOnClickListener(mListener);
		mViewHolder.mUserHeader.setTag(Integer.valueOf(position));

		mViewHolder.mShareBtn.setOnClickListener(mListener);

		mImageLoader.displayImage(mUserHeaderUrl, mViewHolder.mUserHeader);

			// displayedImages is shared by all callbacks, so only the first completed load of each
			// image fades in over 500 ms.
			mImageLoader.displayImage(mWishHttp, mViewHolder.mHttpImage,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages
										.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 500);
									displayedImages.add(imageUri);
								}
							}
						}
					});
		return root;
	}

	/**
	 * Adds one round avatar per commenter, capped at the first eight: a list of 12 gives 8
	 * avatars, and a list of 3 gives 3.
	 */
	private void createCommUsers(ViewGroup container, JSONObject itemJson) {
		JSONArray commUserList = itemJson.getJSONArray("commenterList");
		int imgsSize;
		if (commUserList.size() >= 8) {
			imgsSize = 8;
		} else {
			imgsSize = commUserList.size();
		}
		for (int i = 0; i < imgsSize; i++) {

			JSONObject commUserInfo = commUserList.getJSONObject(i);

			CustomShapeImageView mUserHeader = new CustomShapeImageView(
					mContext);
			// Each avatar is 20 dp square, converted to pixels by ZteUtil.dip2px, while the
			// padding set below is 10 raw pixels on each side.
			mUserHeader.setLayoutParams(new ViewGroup.LayoutParams(ZteUtil.dip2px(
					mContext, 20.0F), ZteUtil.dip2px(mContext, 20.0F)));

			// 设置内间距
			mUserHeader.setPadding(10, 10, 10, 10);
			String mCommUrl = commUserInfo.getString("portrait");
			
			mImageLoader.displayImage(Contents.url_image + mCommUrl,
					mUserHeader);
			// Avatars are only appended here, never removed.
			container.addView(mUserHeader);

		}
	}
}
