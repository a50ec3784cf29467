/*
 * Turns two JSON arrays into list rows. Row 0 is a header with add and my-wishes buttons and up to
 * eight gift images; each later row shows two wishes side by side. getView picks the row kind by
 * position and reuses convertView only when its ItemView tag has the matching type. A like click
 * first flips IfLiked and likeCount in the wish array, saving the old entry. It then starts a
 * WishPraiseTask that reports to mHandler, which redraws on success or puts the saved entry back
 * on failure. Only one praise task runs at a time, because mWishPraiseTask is cleared in the
 * handler's finally block.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddWishActivity;
import com.talletia.weidian.activity.ChatActivity;
import com.talletia.weidian.activity.MyWishsActivity;
import com.talletia.weidian.activity.WebActivity;
import com.talletia.weidian.activity.WishDetailActivity;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.dialog.WishTipDialog;
import com.talletia.weidian.task.WishPraiseTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.EditView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class WishListAdapter extends BaseAdapter {

	private static final String TAG = "WishListAdapter";

	private LayoutInflater mInflater;

	private Context mContext;
	private JSONArray mGiftJsonArray = null;
	private JSONArray mWishJsonArray = null;
	// The header's eight gift slots, gift0 to gift7 in order. The list is refilled only when a
	// header layout is inflated, so it always points at the newest header.
	private List<EditView> mEditViews = new ArrayList<EditView>();
	private WishPraiseTask mWishPraiseTask = null;
	// Index and original JSON of the wish flipped for the running praise task, kept so a failed
	// reply can restore it. The index stays -1 until the first like click.
	private int mPraisePosition = -1;
	private JSONObject mPraiseJson = null;

	public WishListAdapter(Context context, JSONArray giftJsonArray,
			JSONArray wishJsonArray) {
		mContext = context;
		mGiftJsonArray = giftJsonArray;
		mWishJsonArray = wishJsonArray;
		mInflater = LayoutInflater.from(mContext);
	}

	// Replaces the array without redrawing, so the caller has to call notifyDataSetChanged
	// afterwards. The same holds for setGiftData.
	public void setWishData(JSONArray jsonArray) {
		mWishJsonArray = jsonArray;
	}

	public JSONArray getWishData() {
		return mWishJsonArray;
	}

	public void setGiftData(JSONArray jsonArray) {
		mGiftJsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		// The wish array must be non-null, since length is read directly. Each row after the
		// header holds two wishes, rounded up: 5 wishes give (5+1)/2 + 1 = 4 rows. An empty array
		// counts only the header row.
		int nums = mWishJsonArray.length();
		int mCount;
		if (nums > 0)
			mCount = (nums + 1) / 2 + 1;
		else
			mCount = 1;

		return mCount;

	}

	@Override
	public Object getItem(int position) {

		// Rows are built from the JSON arrays inside getView, so no item object or id is provided.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// The header gets full width and a fixed height from ZteUtil.dip2px(mContext, 230).
		if (position == 0) {
			view = addHeaderView(convertView);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					ZteUtil.dip2px(mContext, 230));
			view.setLayoutParams(params);
		} else {
			if (mWishJsonArray.length() > 0) {
				// Converts the row position into the index of its left wish. Position 3 gives
				// (3-1)*2 = 4, so that row shows wishes 4 and 5.
				int id = position - 1;
				id = id * 2;
				view = addWishsView(convertView, id, parent);
			} else
				view = addWishNullView(convertView);
		}
		return view;
	}

	// Reuses convertView only if its tag is type 2; otherwise it inflates the placeholder layout
	// and tags it. The cast assumes every recycled view carries an ItemView tag, which all three
	// builders set.
	private View addWishNullView(View convertView) {
		NullWishView nullWishView;
		if (convertView != null
				&& ((ItemView) (convertView.getTag())).type == 2) {
			ItemView itemView = (ItemView) (convertView.getTag());
			nullWishView = (NullWishView) itemView.object;
		} else {
			nullWishView = new NullWishView();

			convertView = mInflater.inflate(R.layout.view_shop_good_null, null);
			nullWishView.tv_add_info = (TextView) convertView
					.findViewById(R.id.tv_add_info);

			ItemView itemView = new ItemView(2, nullWishView);
			convertView.setTag(itemView);
		}
		nullWishView.tv_add_info.setText(R.string.wishs_null);
		return convertView;
	}

	// Here position is an index into the wish array, not a list position. The right card uses
	// position + 1.
	private View addWishsView(View convertView, final int position,
			ViewGroup parent) {
		// Any failure, such as a missing JSON key, is only logged, and the view is returned partly
		// bound.
		try {
			WishView wishView;
			if (convertView != null
					&& ((ItemView) (convertView.getTag())).type == 1)
				wishView = (WishView) ((ItemView) (convertView.getTag()))
						.object;
			else {
				wishView = new WishView();

				convertView = mInflater.inflate(R.layout.item_wish2, null);
				wishView.ll_wish = (LinearLayout) convertView
						.findViewById(R.id.ll_wish);

				wishView.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				wishView.iv_avatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				wishView.wish_date = (TextView) convertView
						.findViewById(R.id.wish_date);
				wishView.wish_name = (TextView) convertView
						.findViewById(R.id.wish_name);
				wishView.tv_send_msg = (TextView) convertView
						.findViewById(R.id.tv_send_msg);
				wishView.tv_wish_zan = (TextView) convertView
						.findViewById(R.id.tv_wish_zan);
				wishView.wish_desc = (TextView) convertView
						.findViewById(R.id.wish_desc);

				wishView.ll_wish2 = (LinearLayout) convertView
						.findViewById(R.id.ll_wish2);
				wishView.iv_pic2 = (ImageView) convertView
						.findViewById(R.id.iv_pic2);
				wishView.iv_avatar2 = (ImageView) convertView
						.findViewById(R.id.iv_avatar2);
				wishView.wish_date2 = (TextView) convertView
						.findViewById(R.id.wish_date2);
				wishView.wish_name2 = (TextView) convertView
						.findViewById(R.id.wish_name2);
				wishView.tv_send_msg2 = (TextView) convertView
						.findViewById(R.id.tv_send_msg2);
				wishView.tv_wish_zan2 = (TextView) convertView
						.findViewById(R.id.tv_wish_zan2);
				wishView.wish_desc2 = (TextView) convertView
						.findViewById(R.id.wish_desc2);

				// The bold typeface is applied to the new row only when its layout is
				// inflated.
				TypefaceHelper
						.getInstance()
						.setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_BOLD);

				ItemView itemView = new ItemView(1, wishView);
				convertView.setTag(itemView);
			}
			// Each listener below captures this entry's values at bind time. After a like flips
			// the data, the row has to be rebound to pick up the new state.
			final JSONObject json = mWishJsonArray.getJSONObject(position);
			final String wishID = json.getString("wishID");
			final String ownerName = json.getString("ownerName");
			final String ownerID = json.getString("ownerID");
			final String ownerUrl = json.getString("ownerUrl");
			final boolean IfLiked = json.getBoolean("IfLiked");
			String productImage = Contents.url_image
					+ json.getString("coverPic");
			String avatar = Contents.url_image + json.getString("ownerPortrait");

			DisplayImageOptions options = UILApplication.setOptions();
			DisplayImageOptions options2 = UILApplication.setOptions(90);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, wishView.iv_pic, options);
			imageLoader.displayImage(avatar, wishView.iv_avatar, options2);

			wishView.wish_date.setText(json.getString("createTime"));
			wishView.wish_name.setText(json.getString("ownerName"));
			wishView.wish_desc.setText(json.getString("wishContent"));

			wishView.iv_avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra("title",
							mContext.getString(R.string.shop_info, ownerName));
					intent.putExtra("url", ownerUrl);
					mContext.startActivity(intent);
				}
			});

			wishView.iv_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent otherIntent;
					otherIntent = new Intent(mContext, WishDetailActivity.class);
					Bundle data = new Bundle();
					data.putString("wishID", wishID);
					data.putString("ownerUrl", ownerUrl);
					data.putString("ownerName", ownerName);
					data.putString("ownerID", ownerID);
					otherIntent.putExtras(data);
					mContext.startActivity(otherIntent);
				}
			});

			wishView.tv_send_msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("name", ownerName);
					intent.putExtra("storeid", ownerID);
					mContext.startActivity(intent);
				}
			});

			// The heart icon reflects IfLiked as stored in the array at bind time.
			if (IfLiked)
				wishView.tv_wish_zan.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(
								R.drawable.love_on), null, null, null);
			else
				wishView.tv_wish_zan.setCompoundDrawablesWithIntrinsicBounds(
						mContext.getResources().getDrawable(
								R.drawable.love_off), null, null, null);
			wishView.tv_wish_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local flip runs before the task starts. That way, when no task is
					// running, mPraiseJson still holds the pre-click entry for undo. The task is
					// sent the opposite of the captured IfLiked, which is the new state.
					try {
						updateAppraise(position, json);
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
					runWishPraiseTask(wishID, IfLiked);
				}
			});
			
			// The right card exists unless the left wish is the last one. With 5 wishes, the row
			// for index 4 has position2 5, which equals the length, so the right half is hidden.
			final int position2 = position + 1;
			if (position2 != mWishJsonArray.length()) {
				wishView.ll_wish2.setVisibility(View.VISIBLE);
				final JSONObject json2 = mWishJsonArray
						.getJSONObject(position2);
				final String wishID2 = json2.getString("wishID");
				final String ownerName2 = json2.getString("ownerName");
				final String ownerUrl2 = json2.getString("ownerUrl");
				final String ownerID2 = json2.getString("ownerID");
				final boolean IfLiked2 = json2.getBoolean("IfLiked");
				String productImage2 = Contents.url_image
						+ json2.getString("coverPic");
				String avatar2 = Contents.url_image
						+ json2.getString("ownerPortrait");

				imageLoader.displayImage(productImage2, wishView.iv_pic2,
						options);
				imageLoader
						.displayImage(avatar2, wishView.iv_avatar2, options2);

				wishView.wish_date2.setText(json2.getString("createTime"));
				wishView.wish_name2.setText(json2.getString("ownerName"));
				wishView.wish_desc2.setText(json2.getString("wishContent"));

				wishView.iv_avatar2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, WebActivity.class);
						intent.putExtra("title", mContext.getString(
								R.string.shop_info, ownerName2));
						intent.putExtra("url", ownerUrl2);
						mContext.startActivity(intent);
					}
				});

				wishView.iv_pic2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent otherIntent;
						otherIntent = new Intent(mContext,
								WishDetailActivity.class);
						Bundle data = new Bundle();
						data.putString("wishID", wishID2);
						data.putString("ownerUrl", ownerUrl2);
						data.putString("ownerName", ownerName2);
						data.putString("ownerID", ownerID2);
						otherIntent.putExtras(data);
						mContext.startActivity(otherIntent);
					}
				});

				wishView.tv_send_msg2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("name", ownerName2);
						intent.putExtra("storeid", ownerID2);
						mContext.startActivity(intent);
					}
				});

				if (IfLiked2)
					wishView.tv_wish_zan2.setCompoundDrawablesWithIntrinsicBounds(
							mContext.getResources()
									.getDrawable(R.drawable.love_on), null,
							null, null);
				else
					wishView.tv_wish_zan2
							.setCompoundDrawablesWithIntrinsicBounds(mContext
									.getResources().getDrawable(
											R.drawable.love_off), null, null,
									null);
				wishView.tv_wish_zan2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							updateAppraise(position2, json2);
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
						runWishPraiseTask(wishID2, IfLiked2);
					}
				});
			} else {
				// INVISIBLE keeps the hidden card's space, so the left card keeps its place in the
				// row.
				wishView.ll_wish2.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	// Builds a new object with the nine fields copied instead of changing json, so json stays as
	// the pre-click state. likeCount moves by one toward the new state: a liked wish with 7 likes
	// becomes unliked with 6.
	private void updateAppraise(final int position, final JSONObject json)
			throws JSONException {
		JSONObject changeJson = new JSONObject();
		changeJson.put("wishID", json.getString("wishID"));
		changeJson.put("ownerName", json.getString("ownerName"));
		changeJson.put("ownerID", json.getString("ownerID"));
		changeJson.put("ownerUrl", json.getString("ownerUrl"));

		boolean IfLiked = json.getBoolean("IfLiked");
		changeJson.put("IfLiked", !IfLiked);

		changeJson.put("coverPic", json.getString("coverPic"));
		changeJson.put("ownerPortrait", json.getString("ownerPortrait"));
		changeJson.put("createTime", json.getString("createTime"));
		changeJson.put("wishContent", json.getString("wishContent"));

		if (IfLiked)
			changeJson.put("likeCount", json.getInt("likeCount") - 1);
		else
			changeJson.put("likeCount", json.getInt("likeCount") + 1);

		// The undo entry is recorded only when no task is running. A click during a running task
		// still flips the array, but it is neither saved nor sent.
		if (mWishPraiseTask == null) {
			mPraisePosition = position;
			mPraiseJson = json;
		}
		// JSONArray.put with an index replaces the entry at that index.
		mWishJsonArray.put(position, changeJson);
	}

	// Does nothing while a task is in flight. Otherwise it shows the loading dialog and sends the
	// wish id, the "storeid" preference and the new like state as "true" or "false".
	private void runWishPraiseTask(final String wishID, final boolean IfLiked) {
		if (mWishPraiseTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mWishPraiseTask = new WishPraiseTask(mContext, mHandler);
			String isLike = String.valueOf(!IfLiked);
			String storeID = SharedPreferencesUtil.getInstance(mContext)
					.getStringValue("storeid");
			mWishPraiseTask.execute(new String[] { wishID, storeID, isLike});
		}
	}

	// Every message closes the loading dialog. what 0 shows the network-timeout toast, and 269
	// carries the server reply in obj. Any other value only closes the dialog and ends the task.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext,
							mContext.getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 269:
					refreshWishPraise(msg.obj);
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext,
						mContext.getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				Log.e(TAG, e.toString());
			} finally {
				// Runs on every message, so the next like click can start a new task.
				stopWishPraiseTask();
			}
		}
	};

	// Clearing the field is what lets runWishPraiseTask start another task.
	private void stopWishPraiseTask() {
		if (mWishPraiseTask != null) {
			mWishPraiseTask.cancel(true);
			mWishPraiseTask = null;
		}
	}

	// Success needs ResultCode "1000" and a Data value that is non-empty and not "null". It then
	// redraws from the locally flipped data. Otherwise the server's Message is shown, and the
	// local flip is undone. A null obj does nothing.
	protected void refreshWishPraise(Object obj) throws Exception {
		if (obj != null) {
			// obj's toString must be JSON text with ResultCode, Data and Message keys, or the
			// parse throws to the handler.
			JSONObject jo = new JSONObject(obj.toString());
			Log.i(TAG, "refreshWishDetail:" + jo.toString());
			if (jo.getString("ResultCode").equals("1000")
					&& !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0)
				notifyDataSetChanged();
			else {
				if (mPraiseJson != null)
					mWishJsonArray.put(mPraisePosition, mPraiseJson);
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Reuses convertView when its tag is type 0; otherwise it inflates the header, collects its
	// views and refills mEditViews.
	private View addHeaderView(View convertView) {

		HeaderView headerView;
		if (convertView != null
				&& ((ItemView) (convertView.getTag())).type == 0) {
			ItemView itemView = (ItemView) (convertView.getTag());
			headerView = (HeaderView) itemView.object;
		} else {
			headerView = new HeaderView();

			convertView = mInflater.inflate(R.layout.item_wish_header, null);
			headerView.btn_add_Wish = (Button) convertView
					.findViewById(R.id.btn_add_Wish);
			headerView.tv_wish_mywishs = (TextView) convertView
					.findViewById(R.id.tv_wish_mywishs);

			headerView.gift0 = (EditView) convertView.findViewById(R.id.gift0);
			headerView.gift1 = (EditView) convertView.findViewById(R.id.gift1);
			headerView.gift2 = (EditView) convertView.findViewById(R.id.gift2);
			headerView.gift3 = (EditView) convertView.findViewById(R.id.gift3);
			headerView.gift4 = (EditView) convertView.findViewById(R.id.gift4);
			headerView.gift5 = (EditView) convertView.findViewById(R.id.gift5);
			headerView.gift6 = (EditView) convertView.findViewById(R.id.gift6);
			headerView.gift7 = (EditView) convertView.findViewById(R.id.gift7);

			mEditViews.clear();
			mEditViews.add(headerView.gift0);
			mEditViews.add(headerView.gift1);
			mEditViews.add(headerView.gift2);
			mEditViews.add(headerView.gift3);
			mEditViews.add(headerView.gift4);
			mEditViews.add(headerView.gift5);
			mEditViews.add(headerView.gift6);
			mEditViews.add(headerView.gift7);

			ItemView itemView = new ItemView(0, headerView);
			convertView.setTag(itemView);
		}

		// Click listeners are set again on every bind, for both new and recycled headers.
		headerView.btn_add_Wish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowWishTips();
			}
		});

		headerView.tv_wish_mywishs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, MyWishsActivity.class));
			}
		});

		// At most 8 gifts are shown, one per slot. Slots past the gift count are hidden and
		// their tags cleared.
		int count = 8;
		if (mGiftJsonArray.length() <= 8)
			count = mGiftJsonArray.length();
		// The whole gift array is written to preferences as text each time the header is bound.
		SharedPreferencesUtil.getInstance(mContext).putStringValue(
				"mGiftJsonArray", mGiftJsonArray.toString());
		for (int i = count; i < mEditViews.size(); i++) {
			mEditViews.get(i).setVisibility(View.GONE);
			mEditViews.get(i).setTag(null);
		}
		for (int i = 0; i < count; i++) {
			try {
				JSONObject json = mGiftJsonArray.getJSONObject(i);
				mEditViews.get(i).setVisibility(View.VISIBLE);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				// productImage is used as a full image address. Wish images, by contrast, are
				// prefixed with Contents.url_image.
				imageLoader.displayImage(json.getString("productImage"),
						mEditViews.get(i), options);
				// A slot whose gift JSON fails to read is only logged. It stays visible and keeps
				// its previous tag.
				mEditViews.get(i).setTag(json.toString());
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}

		return convertView;
	}

	// If the "wishRemind" preference is false, the tip dialog is shown; otherwise AddWishActivity
	// opens directly.
	protected void onShowWishTips() {
		if (!SharedPreferencesUtil.getInstance(mContext).getBooleanValue(
				"wishRemind")) {
			WishTipDialog mDialog = new WishTipDialog(mContext);
			mDialog.show();
		} else {
			Intent intent = new Intent(mContext, AddWishActivity.class);
			mContext.startActivity(intent);
		}

	}

	// Tag set on every row view. type is 0 for the header, 1 for a wish pair and 2 for the empty
	// placeholder, and object holds the matching view holder.
	private static class ItemView {
		private int type = 0;
		private Object object;

		public ItemView(int type, Object object) {
			super();
			this.type = type;
			this.object = object;
		}
	}

	// Holds the text view of the placeholder row.
	private static class NullWishView {
		private TextView tv_add_info;
	}

	// Holds the header's two buttons and its eight gift image slots.
	private static class HeaderView {
		private Button btn_add_Wish;
		private TextView tv_wish_mywishs;

		private EditView gift0;
		private EditView gift1;
		private EditView gift2;
		private EditView gift3;
		private EditView gift4;
		private EditView gift5;
		private EditView gift6;
		private EditView gift7;
	}

	// Fields without a 2 belong to the left card and fields ending in 2 to the right card,
	// matching the pair layout.
	private static class WishView {
		private LinearLayout ll_wish;
		private ImageView iv_pic;
		private ImageView iv_avatar;
		private TextView wish_date;
		private TextView wish_name;
		private TextView tv_send_msg;
		private TextView tv_wish_zan;
		private TextView wish_desc;

		private LinearLayout ll_wish2;
		private ImageView iv_pic2;
		private ImageView iv_avatar2;
		private TextView wish_date2;
		private TextView wish_name2;
		private TextView tv_send_msg2;
		private TextView tv_wish_zan2;
		private TextView wish_desc2;
	}
}
