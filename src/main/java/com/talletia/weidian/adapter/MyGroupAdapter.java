/*
 * Binds a JSONArray of the user's group-buy entries to list rows that show a product image, a
 * title, the market and group prices, a share button and an action area chosen by the entry's
 * Status. Buttons open the group's detail screen by its Group_Guid, the failure area can also open
 * a restart dialog, and the share button builds an OnekeyShare dialog through onShareGroupBuy,
 * setshareParam and setShareFrameBtnVisibility, in that order. Whether the group's end date has
 * passed is computed when the row is bound, and it decides whether sharing or restarting is
 * allowed.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.GroupBuyActivity;
import com.talletia.weidian.activity.MyDetailGroupBuyActivity;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.GroupBuyDialog;
import com.talletia.weidian.util.MUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGroupAdapter extends BaseAdapter {
	private static final String TAG = "MyGroupAdapter";
	private JSONArray jsonArrayMyGroup;
	private Context mContext;
	private Resources mResources;
	private LayoutInflater mInflater;
	/**
	 * Values of the "Status" field. ONGOING, SUCCEED and FAILURE each show their action area.
	 * NO_START, END and any other value show none.
	 */
	private static final int NO_START = 0;
	private static final int ONGOING = 1;
	private static final int SUCCEED = 2;
	private static final int FAILURE = 3;
	private static final int END = 4;

	/**
	 * The array must not be null, because getCount reads its length directly; resources and the
	 * inflater are cached for use in each getView.
	 */
	public MyGroupAdapter(JSONArray ja, Context context) {
		mContext = context;
		this.jsonArrayMyGroup = ja;
		mResources = context.getResources();
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the array; the list redraws after notifyDataSetChanged.
	 */
	public void setData(JSONArray ja) {
		this.jsonArrayMyGroup = ja;
	}

	@Override
	public int getCount() {
		return jsonArrayMyGroup.length();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemMyGroupBuy itemMy;
		// Inflation, view lookup and the bold typeface run once per new row; recycled rows take
		// the holder from their tag.
		if (convertView == null) {
			itemMy = new ItemMyGroupBuy();
			convertView = mInflater.inflate(R.layout.item_mytogetherbuy, null);
			itemMy.iv_head = (ImageView) convertView.findViewById(R.id.iv_goods_head);
			itemMy.tv_goodsname = (TextView) convertView.findViewById(R.id.tv_goods_name);
			itemMy.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_now_price);
			itemMy.tv_groupprice = (TextView) convertView.findViewById(R.id.tv_togetherprice);
			itemMy.btn_mygroup_ongoing = (Button) convertView.findViewById(R.id.btn_mygroup_ongoing);
			itemMy.btn_mygroup_succeed = (Button) convertView.findViewById(R.id.btn_mygroup_succeed);
			itemMy.ll_mygroup_failure = (LinearLayout) convertView.findViewById(R.id.ll_mygroup_failure);
			itemMy.btn_mygroup_failure = (Button) convertView.findViewById(R.id.btn_mygroup_failure);
			itemMy.btn_mygroup_again = (Button) convertView.findViewById(R.id.btn_mygroup_again);
			itemMy.iv_group_share = (ImageView) convertView.findViewById(R.id.iv_group_share);
			TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_BOLD);
			convertView.setTag(itemMy);
		} else {
			itemMy = (ItemMyGroupBuy) convertView.getTag();
		}
		try {
			// Each key is read with getString or getInt, so a missing key throws JSONException.
			// The catch logs it, and the rest of the row keeps whatever the recycled view last
			// showed, including its old listeners.
			final JSONObject json = jsonArrayMyGroup.getJSONObject(position);
			final String guid = json.getString("Group_Guid");
			final String productImage = json.getString("Article_Img_X");
			final String endtime = json.getString("Group_Enddate");
			// Computed once at bind time and captured by the listeners, so a row bound before the
			// end date still allows sharing and restarting after that date passes, until the row
			// is bound again.
			final boolean outDate = validateOutDate(endtime);
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemMy.iv_head, options);

			final String goodsTitle = json.getString("Article_Title");
			itemMy.tv_goodsname.setText(goodsTitle);
			itemMy.tv_nowprice.setText(String.format(mResources.getString(R.string.mygroup_price), json.getString("Article_Market_Price")));
			itemMy.tv_groupprice.setText(String.format(mResources.getString(R.string.mygroup_group_price), json.getString("Group_Price")));
			itemMy.iv_group_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// For an expired group the toast goes through GroupBuyActivity, so
						// mContext must be that activity or the cast throws ClassCastException,
						// which this catch does not handle.
						if (!outDate) {
							// The share link is read only when the button is tapped.
							String shareurl = json.getString("H5GroupUrl");
							onShareGroupBuy(productImage, shareurl, goodsTitle);
						} else {
							((GroupBuyActivity) mContext).showToast(mContext.getString(R.string.disable_group_buy_share));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			int status = json.getInt("Status");
			// Every branch sets all three action areas because rows are recycled; a row that last
			// showed another status would otherwise keep that status's button visible. For
			// example, Status 3 shows only the failure area with its detail and restart buttons,
			// while 0, 4 or any unknown value hides all three.
			switch (status) {
			case ONGOING:
				itemMy.btn_mygroup_ongoing.setVisibility(View.VISIBLE);
				itemMy.btn_mygroup_succeed.setVisibility(View.GONE);
				itemMy.ll_mygroup_failure.setVisibility(View.GONE);
				itemMy.btn_mygroup_ongoing.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startMyDetailGroupBuyActivity(guid);
					}
				});
				break;
			case SUCCEED:
				itemMy.btn_mygroup_ongoing.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setVisibility(View.VISIBLE);
				itemMy.ll_mygroup_failure.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startMyDetailGroupBuyActivity(guid);
					}
				});
				break;
			case FAILURE:
				itemMy.btn_mygroup_ongoing.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setVisibility(View.GONE);
				itemMy.ll_mygroup_failure.setVisibility(View.VISIBLE);
				itemMy.btn_mygroup_failure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startMyDetailGroupBuyActivity(guid);
					}
				});
				// Restarting opens GroupBuyDialog with the whole row object; for an expired group
				// it only shows a short toast instead.
				itemMy.btn_mygroup_again.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!outDate) {
							reStartGroupBuy(json);
						} else {
							Toast.makeText(mContext, mContext.getString(R.string.disable_group_buy), Toast.LENGTH_SHORT).show();
						}
					}
				});
				break;
			default:
				itemMy.btn_mygroup_ongoing.setVisibility(View.GONE);
				itemMy.btn_mygroup_succeed.setVisibility(View.GONE);
				itemMy.ll_mygroup_failure.setVisibility(View.GONE);
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		return convertView;
	}

	private boolean validateOutDate(String endtime) {
		// Parses the end time in the pattern yyyy/MM/dd HH:mm:ss; the result is true only when the
		// current time is strictly after it.
		Date outDate = MUtil.strDate2ObjDate("yyyy/MM/dd HH:mm:ss", endtime);
		Date now = new Date();
		return now.after(outDate);
	}

	public void onShareGroupBuy(String imageurl, String goodsurl, String info) {
		try {
			// The dialog's item callback does nothing here.
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};
			// The store name saved under storeName is formatted into the share title resource.
			String storename = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName");
			String title = mContext.getString(R.string.myshop_groupbuy_share_title);
			title = String.format(title, storename);
			// With flag false and empty store, product, rebate and integral values, the share text
			// is the goods title and no caller tag is set; all four dialog buttons stay visible.
			OnekeyShare oks = setshareParam(title, info, imageurl, goodsurl, shareDialogOnClickListener, false, "", "", "", "");
			oks.setTvShareTitle(mContext.getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);

		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
	}

	/**
	 * 分享方式设置
	 */

	public OnekeyShare setshareParam(String title, String text, String img, String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid, String rebates, String integ) {
		// The same url serves as the title link, the share link and the site link.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, mContext.getResources().getString(R.string.app_name));
		oks.setTitle(title);// （分享标题）
		oks.setTitleUrl(url);
		// 分享文本

		if (flag) {
			// With flag set, the share text is the raw share-title resource, not the formatted
			// title passed in.
			oks.setText(mContext.getString(R.string.myshop_groupbuy_share_title));
		} else {
			oks.setText(text);
		}

		oks.setFlag(flag);
		if ((img != null) && !TextUtils.isEmpty(img) && (!img.endsWith(".gif")) && (img.startsWith("http://"))) {
			oks.setImageUrl(img);
		} else {
			// 使用默认图标
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		}
		oks.setUrl(url);

		oks.setSite(mContext.getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setComment(mContext.getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		// The shareAppGoods caller is set only for a non-empty product id; null and empty both
		// skip it.
		if (pid != null && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}

		oks.setRebate(rebates);
		oks.setIntegral(integ);

		return oks;
	}

	/**
	 * 分享选择框设置
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
		// Each flag set to true hides that button; show is called last, after all four flags are
		// set.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);// 是否隐藏复制链接
		oks.setBtnPreHidden(isBtnPreHidden); // 是否隐藏预览
		oks.setBtnEditHidden(isBtnEditHidden);// 是否隐藏编辑
		oks.setBtnDelHidden(isBtnDelHidden);// 是否隐藏删除
		oks.show(mContext);
	}

	protected void reStartGroupBuy(JSONObject json) {
		// The dialog receives the full row object for the group being restarted.
		GroupBuyDialog mDialog = new GroupBuyDialog(mContext, json);
		mDialog.show();
	}

	private void startMyDetailGroupBuyActivity(String guid) {
		Intent intent = new Intent(mContext, MyDetailGroupBuyActivity.class);
		// The detail screen gets the group's Group_Guid under the extra key guid.
		intent.putExtra("guid", guid);
		mContext.startActivity(intent);
	}

	/**
	 * Holds the row's views so that recycled rows skip findViewById.
	 */
	class ItemMyGroupBuy {
		ImageView iv_head;
		TextView tv_goodsname;
		TextView tv_nowprice;
		TextView tv_groupprice;
		Button btn_mygroup_ongoing;
		Button btn_mygroup_succeed;
		LinearLayout ll_mygroup_failure;
		Button btn_mygroup_failure;
		Button btn_mygroup_again;
		ImageView iv_group_share;
	}

}
