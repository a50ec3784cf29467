/*
 * Shows goods reviews from a JSONArray, or a single placeholder row when the array is empty. Each
 * review row carries a rating bar and its number, the reviewer's avatar, name and level badge, the
 * text, the time, and up to six attached pictures. These are loaded through the shared
 * ImageLoader, with separate options for the avatar. Recycled views carry an ItemTag naming their
 * row kind, and addCommentItem checks that kind through isTypeCorrect before reusing a view, so a
 * placeholder view is never filled as a review.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts as an empty array rather than null, so getCount and getView work before setmJaComment
	 * is first called. The setter does not notify the list.
	 */
	private JSONArray mJaComment = new JSONArray();
	private ImageLoader mImageLoader;
	private DisplayImageOptions mLogoOptions;
	private DisplayImageOptions mPicOptions;

	/**
	 * Row kinds stored in ItemTag.type to tell recycled review views from placeholder views.
	 */
	private class ItemType {
		private static final int TYPE_COMMENT = 1;
		private static final int TYPE_NULL = 2;
	}

	private class ItemTag {
		ItemGoodsComment itemView;
		int type;
	}

	private class ItemGoodsComment {
		LinearLayout ll_total_comment;
		TextView tv_comment_line;
		RatingBar rb_total_rate;
		TextView tv_total_rate;
		ImageView iv_logo;
		TextView tv_name;
		ImageView iv_level;
		TextView tv_comment;
		TextView tv_comment_time;
		TextView tv_goods_info;
		LinearLayout ll_comment_imgs;
		ImageView iv_imgs1;
		ImageView iv_imgs2;
		ImageView iv_imgs3;
		ImageView iv_imgs4;
		ImageView iv_imgs5;
		ImageView iv_imgs6;
		LinearLayout ll_other;
	}

	public GoodsCommentAdapter(Context ctx) {
		mContext = ctx;
		mLogoOptions = UILApplication.setOptions(UILApplication.DEGREE_90);
		mPicOptions = UILApplication.setOptions();
		mImageLoader = ImageLoader.getInstance();
	}

	public JSONArray getmJaComment() {
		return mJaComment;
	}

	public void setmJaComment(JSONArray mJaComment) {
		this.mJaComment = mJaComment;
	}

	@Override
	public int getCount() {
		// An empty array still yields one row so the placeholder can be shown: 0 reviews gives 1
		// row, and 3 reviews give 3.
		return mJaComment.length() > 0 ? mJaComment.length() : 1;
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
		if (mJaComment.length() > 0) {
			convertView = addCommentItem(position, convertView);
		} else {
			// The placeholder layout is inflated only when no view is offered; a non-null
			// convertView is returned as it is.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_comment_null, null);
				FontUtil.setFont(convertView.findViewById(R.id.tv_goods_comment_null), mContext, "fonts/xiyuan.ttf");

				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_NULL;
				convertView.setTag(tag);
			}

		}
		return convertView;
	}

	private View addCommentItem(int position, View convertView) {
		ItemGoodsComment item = null;
		// A view tagged as the placeholder, or with no tag, is discarded and a review layout is
		// inflated in its place.
		if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_COMMENT)) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_comment, null);
			item = new ItemGoodsComment();
			item.tv_comment_line = (TextView) convertView.findViewById(R.id.tv_comment_line);
			item.ll_total_comment = (LinearLayout) convertView.findViewById(R.id.ll_total_comment);
			item.rb_total_rate = (RatingBar) convertView.findViewById(R.id.rb_total_rate);
			item.tv_total_rate = (TextView) convertView.findViewById(R.id.tv_total_rate);
			item.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			item.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
			item.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			item.ll_comment_imgs = (LinearLayout) convertView.findViewById(R.id.ll_comment_imgs);
			item.iv_imgs1 = (ImageView) convertView.findViewById(R.id.iv_imgs1);
			item.iv_imgs2 = (ImageView) convertView.findViewById(R.id.iv_imgs2);
			item.iv_imgs3 = (ImageView) convertView.findViewById(R.id.iv_imgs3);
			item.iv_imgs4 = (ImageView) convertView.findViewById(R.id.iv_imgs4);
			item.iv_imgs5 = (ImageView) convertView.findViewById(R.id.iv_imgs5);
			item.iv_imgs6 = (ImageView) convertView.findViewById(R.id.iv_imgs6);
			item.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);
			item.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			item.tv_goods_info = (TextView) convertView.findViewById(R.id.tv_goods_info);

			// The font is applied once at inflation; reused views keep it, so binding need not
			// repeat it.
			FontUtil.setFont(item.tv_total_rate, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(item.tv_name, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(item.tv_comment, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(item.tv_comment_time, mContext, "fonts/xiyuan.ttf");
			FontUtil.setFont(item.tv_goods_info, mContext, "fonts/xiyuan.ttf");

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_COMMENT;
			tag.itemView = item;
			convertView.setTag(tag);
		} else {
			ItemTag tag = (ItemTag) convertView.getTag();
			item = tag.itemView;
		}

		try {
			JSONObject json = mJaComment.getJSONObject(position);
			// expressscore arrives as a string and is parsed to a float for the bar while the same
			// text is shown beside it; for example, "4.5" sets the rating to 4.5 and shows "4.5".
			String rating = json.getString("expressscore");
			item.rb_total_rate.setRating(Float.parseFloat(rating));
			item.tv_total_rate.setText(rating);
			String logo = json.getString("userPhotoPath");
			mImageLoader.displayImage(logo, item.iv_logo, mLogoOptions);
			String user = json.getString("username");
			item.tv_name.setText(user);
			String level = json.getString("userlevelpic");
			mImageLoader.displayImage(level, item.iv_level, mPicOptions);
			String comment = json.getString("content");
			item.tv_comment.setText(comment);
			String time = json.getString("addtime");
			item.tv_comment_time.setText(time);
			// All six picture slots are hidden first because the view may be recycled from a
			// review with more pictures.
			item.iv_imgs1.setVisibility(View.GONE);
			item.iv_imgs2.setVisibility(View.GONE);
			item.iv_imgs3.setVisibility(View.GONE);
			item.iv_imgs4.setVisibility(View.GONE);
			item.iv_imgs5.setVisibility(View.GONE);
			item.iv_imgs6.setVisibility(View.GONE);
			JSONArray jaPic = json.getJSONArray("AttachList");
			// Attachment i goes into slot i+1 and is made visible. With three attachments, slots
			// one to three show and four to six stay hidden; a seventh or later attachment hits
			// the default case and is not shown.
			for (int i = 0; i < jaPic.length(); i++) {
				JSONObject jsonPic = jaPic.getJSONObject(i);
				String url = jsonPic.getString("File_Path");
				switch (i) {
				case 0:
					item.iv_imgs1.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(url, item.iv_imgs1, mPicOptions);
					break;
				case 1:
					item.iv_imgs2.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(url, item.iv_imgs2, mPicOptions);
					break;
				case 2:
					item.iv_imgs3.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(url, item.iv_imgs3, mPicOptions);
					break;
				case 3:
					item.iv_imgs4.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(url, item.iv_imgs4, mPicOptions);
					break;
				case 4:
					item.iv_imgs5.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(url, item.iv_imgs5, mPicOptions);
					break;
				case 5:
					item.iv_imgs6.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(url, item.iv_imgs6, mPicOptions);
					break;

				default:
					break;
				}
			}
		} catch (JSONException e) {
			// A missing key stops binding at that point, and fields after it keep the recycled
			// view's earlier content.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns false for a missing view or tag; otherwise it assumes the tag is an ItemTag and
	 * compares its type.
	 */
	private boolean isTypeCorrect(View convertView, int type) {
		if (convertView == null || convertView.getTag() == null) {
			return false;
		}

		ItemTag tag = (ItemTag) convertView.getTag();
		if (tag.type == type) {
			return true;
		} else {
			return false;
		}
	}
}
