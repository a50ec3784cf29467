/*
 * Feeds a list of group-buy entries from a JSONArray in one of two modes chosen by fragType. Mode
 * 0 packs two goods per row, and any other mode shows one entry per row with prices, state and a
 * share icon. getCount and getView both branch on fragType, and updateData changes both without
 * redrawing, so the caller must notify the list afterwards. Clicks on row parts come back to this
 * adapter's onClick, which finds the entry again through the position stored in the clicked view's
 * tag. The share helpers build an OnekeyShare from a title, image and link, then show it through
 * the weakly held context.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.util.Contents;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyAdapter extends BaseAdapter implements View.OnClickListener{
	private String TAG = GroupBuyAdapter.class.getName();
	/**
	 * 0 selects the two-per-row goods layout; any other value selects the one-per-row layout.
	 */
	private int fragType = 0;
	private JSONArray groupBuyJsonArray = new JSONArray();
	/**
	 * Held weakly so the adapter does not keep an activity alive; every use calls get() directly,
	 * and get() returns null once the context is collected.
	 */
	private WeakReference<Context> mWRContext;
	/**
	 * Holder for a two-column row, cached in the row's tag so a reused row skips findViewById; the
	 * left and right fields mirror each other.
	 */
	class ItemGroupBuy{
		ImageView ivleftimage;
		FrameLayout frameleft;
		TextView tv_left_goodsname;
		TextView tv_left_price;
		TextView tv_left_salenum;
		ImageView ivrightimage;
		FrameLayout frameright;
		TextView tv_right_goodsname;
		TextView tv_right_price;
		TextView tv_right_salenum;
	}
	
	/**
	 * Holder for a single-entry row, used when fragType is not 0.
	 */
	class ItemMyGroupBuy{
		ImageView iv_head;
		TextView tv_goodsname;
		TextView tv_nowprice;
		TextView tv_groupprice;
		TextView tv_group_fail;
		TextView tv_group_success;
		ImageView iv_groupbuy_share;
	}
	/**
	 * The array is kept by reference, not copied, so later edits the caller makes to it show up in
	 * the list.
	 */
	public GroupBuyAdapter(int type,JSONArray groupBuyJsonArray,WeakReference<Context> context){
		fragType = type;
		this.groupBuyJsonArray = groupBuyJsonArray;
		mWRContext = context;
	}
	/**
	 * Swaps both the data and the mode; the list only redraws once notifyDataSetChanged is called
	 * on this adapter.
	 */
	public void updateData(int type,JSONArray newGroupBuyData){
		groupBuyJsonArray = newGroupBuyData;
		fragType = type;
	}
	
    @Override
    public int getCount() {
    	int count = 0;
    	if(fragType == 0){
    		int length = groupBuyJsonArray.length();
        	// In mode 0 two entries share a row, so the count rounds up: 5 entries give 5/2 + 1 =
        	// 3 rows with the last holding one entry, while 4 entries give 2 rows.
        	if(length%2 == 0){
        		count = length/2;
        	}else{
        		count = length/2+1;
        	}
    	}else{
    		count = groupBuyJsonArray.length();
    	}
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and getItemId returns 0, so entries must be looked up by position in the
        // array instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ItemGroupBuy itemGoods = null;
    	ItemMyGroupBuy itemMy = null;
        // A new row is inflated with the layout that matches fragType and its holder is stored as
        // the tag; a reused row gives its holder back from the tag.
        if (convertView == null) {      	
        	itemGoods = new ItemGroupBuy();
        	if(fragType == 0){
        		// Inflated with a null parent, so the list's layout params are not applied to the
        		// root while inflating.
        		convertView = LayoutInflater.from(mWRContext.get()).inflate(
                        R.layout.item_groupbuy_goods, null);
                itemGoods.ivleftimage = (ImageView) convertView
                        .findViewById(R.id.img_left);
                itemGoods.ivrightimage = (ImageView) convertView
                        .findViewById(R.id.img_right);
                itemGoods.frameleft = (FrameLayout) convertView.findViewById(R.id.frame_left);
                itemGoods.frameright = (FrameLayout) convertView.findViewById(R.id.frame_right);
                itemGoods.tv_left_goodsname = (TextView) convertView
                        .findViewById(R.id.tv_left_goodsname);
                itemGoods.tv_right_goodsname = (TextView) convertView
                        .findViewById(R.id.tv_right_goodsname);
                itemGoods.tv_left_price = (TextView) convertView
                		.findViewById(R.id.tv_left_price);
                itemGoods.tv_left_salenum = (TextView) convertView
                		.findViewById(R.id.tv_left_salenum);
                itemGoods.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
                itemGoods.tv_right_salenum = (TextView) convertView.findViewById(R.id.tv_right_salenum);
                convertView.setTag(itemGoods);
        	}
        	else{
        		itemMy = new ItemMyGroupBuy();
        		convertView = LayoutInflater.from(mWRContext.get()).inflate(
        				R.layout.item_mytogetherbuy, null);
        		itemMy.iv_head = (ImageView)convertView.findViewById(R.id.iv_goods_head);
        		itemMy.tv_goodsname = (TextView)convertView.findViewById(R.id.tv_goods_name);
        		itemMy.tv_nowprice = (TextView)convertView.findViewById(R.id.tv_now_price);
        		itemMy.tv_groupprice = (TextView)convertView.findViewById(R.id.tv_togetherprice);
        		itemMy.iv_groupbuy_share = (ImageView)convertView.findViewById(R.id.iv_group_share);
        		convertView.setTag(itemMy);
        	}
        } else {
        	if(fragType == 0)
        		itemGoods = (ItemGroupBuy) convertView.getTag();
        	else
        		itemMy = (ItemMyGroupBuy) convertView.getTag();
        }
        try {
        	if(fragType == 0){
        		int length = groupBuyJsonArray.length();
        		// each row shows two items side by side
        		int leftIndex = position * 2;
        		
        			// Row p shows entries 2p and 2p+1, so row 2 shows indexes 4 and 5. The index
        			// goes into the frame's tag so that onClick can recover which entry was
        			// pressed.
        			JSONObject joleft = groupBuyJsonArray.getJSONObject(leftIndex);
        			itemGoods.frameleft.setOnClickListener(this);
        			itemGoods.frameleft.setTag(leftIndex);
        			itemGoods.tv_left_goodsname.setText(joleft.getString("Article_Title"));
        			itemGoods.tv_left_price.setText("￥ "+String.valueOf(joleft.getInt("Article_Sell_Price")));
        			itemGoods.tv_left_salenum.setText("已售"+String.valueOf(joleft.getInt("salenum")));
        			// The image is always the launcher drawable; nothing is loaded from the entry.
        			itemGoods.ivleftimage.setBackgroundResource(R.drawable.ic_launcher);
        			// Only the last row of an odd-length array lacks a right entry. With 5
        			// entries, row 2 has leftIndex 4, and 5 is not below 5, so the right side's
        			// parent is made INVISIBLE, which keeps its space in the layout.
        			if(leftIndex+1<length){
        				((View) itemGoods.frameright.getParent()).setVisibility(View.VISIBLE);
        				JSONObject joright = groupBuyJsonArray.getJSONObject(leftIndex+1);
        				itemGoods.frameright.setOnClickListener(this);
        				itemGoods.frameright.setTag(leftIndex+1);
        				itemGoods.tv_right_goodsname.setText(joright.getString("Article_Title"));
        				itemGoods.tv_right_price.setText("￥ "+String.valueOf(joright.getInt("Article_Sell_Price")));
        				itemGoods.tv_right_salenum.setText("已售"+String.valueOf(joright.getInt("salenum")));
        				itemGoods.ivrightimage.setBackgroundResource(R.drawable.ic_launcher);
        			}else{
        				((View) itemGoods.frameright.getParent()).setVisibility(View.INVISIBLE);
        			}
        	}else{
        		// One entry per row. Prices are read with getInt, so a fractional JSON number is
        		// truncated to its integer part.
        		JSONObject jo = groupBuyJsonArray.getJSONObject(position);
        		itemMy.iv_head.setBackgroundResource(R.drawable.ic_launcher);
        		itemMy.tv_goodsname.setText(jo.getString("goodsname"));
        		itemMy.tv_group_fail.setVisibility(View.INVISIBLE);
        		itemMy.tv_groupprice.setText("组团价 ￥"+String.valueOf(jo.getInt("grbuy")));
        		itemMy.tv_nowprice.setText("现价 ￥"+String.valueOf(jo.getInt("currprice")));
        		// The position tag lets onClick map the share icon back to its entry.
        		itemMy.iv_groupbuy_share.setTag(position);
        		itemMy.iv_groupbuy_share.setOnClickListener(this);
        		// Only state 1 relabels and recolours the status view. The cast requires that
        		// view's background to be a GradientDrawable shape.
        		if(jo.getInt("groupbuystate") == 1){
        			GradientDrawable myGrad = (GradientDrawable)itemMy.tv_group_success.getBackground();
        			myGrad.setColor(Color.BLUE);
        			itemMy.tv_group_success.setText("正在组团");
        			itemMy.tv_group_success.setOnClickListener(this);
        			itemMy.tv_group_success.setTag(position);
        		}
        		
        	}
        } catch (JSONException e1) {
            // A missing key or wrong type stops the binding at that point, and the row is returned
            // partly filled.
            e1.printStackTrace();
        }
        return convertView;
    }
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; every branch reads the Integer tag that getView
		// set.
		switch (v.getId()) {
		case R.id.iv_group_share:
			int position = (Integer)v.getTag();
			String shopurl = "";
			try {
				JSONObject jobj = groupBuyJsonArray.getJSONObject(position);
				// Reads the entry's group link; a JSONException leaves shopurl as the empty
				// string.
				shopurl = jobj.getString("H5GroupUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		// Both frames share one case because their tags already carry distinct array indexes.
		case R.id.frame_left:
		case R.id.frame_right:
			int layoutTag = (Integer)v.getTag();
		
			break;
		}
	}

	/**
	 * Builds the share sheet with the group-share text (flag true) and empty store, product,
	 * rebate and integral values, titles it, then shows it with none of the four frame buttons
	 * hidden. Any exception on the way, such as a null context, is logged, not thrown.
	 */
	public void onShareGroupBuy(String imageurl, String goodsurl, String info) {
		try
		{
			// Item clicks inside the share dialog are ignored.
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener =new MySharePlatformView.ShareDialogOnClickListener(){
				@Override
				public void onClick(int itembtn) {					
				}		
			};		
			OnekeyShare oks = setshareParam(info, imageurl,goodsurl,shareDialogOnClickListener, true, "", "", "", "");
			oks.setTvShareTitle(mWRContext.get().getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks,false,false,false, false);
		}
		catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Fills a new OnekeyShare from the arguments without showing it; setShareFrameBtnVisibility
	 * does the showing. flag picks the body text: true puts the group-share string before the url,
	 * and false puts info before it.
	 */
	public OnekeyShare setshareParam(String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid, String rebates, String integ)
    {
    	OnekeyShare oks = new OnekeyShare();
    	oks.setMyShopActvity(mWRContext.get());
    	oks.setShareDialogOnClickListener(shareDialogOnClickListener);
        oks.setNotification(R.drawable.ic_launcher, mWRContext.get().getResources().getString(R.string.app_name));
        oks.setTitle(info);
        oks.setTitleUrl(url);

        if(flag){
        	oks.setText(mWRContext.get().getString(R.string.MyShopActivity_group_share)+" "+url);
        }else{
        	oks.setText(info+" "+url);
        }
        oks.setFlag(flag);
        if(img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif") && img.startsWith("http://")){
        	oks.setImageUrl(img);
        }else{
            oks.setImageUrl(Contents.url_image+"images/ic_launcher.png");
        }
        oks.setUrl(url);
        oks.setSite(mWRContext.get().getResources().getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.setComment(mWRContext.get().getString(R.string.MyShopActivity_share_des));
        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);
        // A non-empty product id tags the share with the caller shareAppGoods; an empty one, as
        // passed by onShareGroupBuy, leaves the caller unset.
        if(pid!= null && ! pid.equals(""))
        {
        	oks.setCaller("shareAppGoods");
        }
        oks.setRebate(rebates);
        oks.setIntegral(integ);
    	return oks;
    }
	/**
	 * Applies the four hide flags and only then shows the sheet, so it must come after
	 * setshareParam has filled the OnekeyShare.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden,
			boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden)
	{
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mWRContext.get());
	}
	
}
