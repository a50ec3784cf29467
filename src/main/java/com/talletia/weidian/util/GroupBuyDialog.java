/*
 * Shows a dialog that summarises a group-buy offer taken from a goods JSON object, lets the user
 * add a remark, and on the send button builds a request JSON and runs a StartGroupGoodsTask. The
 * task reports back through mHandler. A 244 reply with a body supplies the share URL, and an
 * OnekeyShare panel is then built and shown; 245 and 0 end in a toast. mJson, goodsTitle and
 * shareurl are shared between the click path and the later share step.
 */
package com.talletia.weidian.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.MyGroupInfoFragment;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.StartGroupGoodsTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupBuyDialog extends Dialog {
	private static final String TAG = "GroupBuyDialog";
	private View mDialogView;
	private Context mContext;
	private Button btn_sendgroupbuy;
	private EditText et_myword;
	private ImageView iv_close;
	/**
	 * Lets the anonymous click listeners dismiss this dialog.
	 */
	private GroupBuyDialog mDialog;
	private JSONObject mJson;
	private TextView tv_groupbuy_condition;
	private TextView tv_groupbuy_price_and_rebate;
	private TextView tv_groupbuy_time;

	/**
	 * Non-null while a request is in flight, which makes runStartGroupGoodsTask ignore further
	 * starts; the handler clears it on 244 and 245, and stopAllTask clears it on 0.
	 */
	private StartGroupGoodsTask mStartGroupGoodsTask;
	/**
	 * Set only from the Data field of a 244 reply and read straight away by onShareGroupBuy.
	 */
	private String shareurl;
	/**
	 * Filled from Article_Title when send is clicked, so it stays empty until then; the share step
	 * uses it as the share text.
	 */
	private String goodsTitle="";
	
	/** Creates the dialog for starting a group buy of the given goods. */
	@SuppressLint("InflateParams")
	public GroupBuyDialog(Context context, JSONObject json) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_groupbuy, null);
		setContentView(mDialogView);
		mContext = context;
		mDialog = this;
		mJson = json;

		// initView must run first, because initData and initEvent both use the views it looks up.
		initView();
		initData();
		initEvent();

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so
	 * handleMessage runs there and can touch views and show toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// error
			case 0:
				// Cancels any running task before telling the user, so a late reply from it is not
				// expected.
				stopAllTask();
				Toast.makeText(mContext, R.string.groupbuy_failure,
						Toast.LENGTH_LONG).show();
				break;

			// group buy started
			case 244:
				mStartGroupGoodsTask = null;
				// A parse failure here only logs, so the user then sees neither a toast nor the
				// share panel.
				if (msg.obj != null) {
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						jo.getString("Message");
						shareurl = jo.getString("Data");
						// The refresh flag is raised before the share panel opens, whether or not
						// sharing later succeeds.
						MyGroupInfoFragment.setFreshMyGroupBuy();
						onShareGroupBuy();
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				} else
					Toast.makeText(mContext, R.string.groupbuy_succeed,
							Toast.LENGTH_LONG).show();
				break;

			// group buy failed
			case 245:
				mStartGroupGoodsTask = null;
				if (msg.obj != null) {
					try {
						JSONObject jo = new JSONObject(msg.obj.toString());
						// The server's own Message text is shown in place of the generic failure
						// string.
						String strMessage = jo.getString("Message");
						Toast.makeText(mContext, strMessage,
								Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						Log.e(TAG, e.toString());
					}
				} else
					Toast.makeText(mContext, R.string.groupbuy_failure,
							Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	protected void stopAllTask() {

		if (mStartGroupGoodsTask != null) {
			mStartGroupGoodsTask.cancel(true);
			mStartGroupGoodsTask = null;
		}
	}

	private void initEvent() {

		btn_sendgroupbuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The remark is trimmed and may be empty; it is sent as Group_Remark.
				String myword = et_myword.getText().toString().trim();

				// Any key missing from mJson, or of the wrong type, throws before the task starts,
				// so only the failure toast appears; the dialog is dismissed in both cases.
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Appid", mJson.getLong("Appid"));
					jsonObject.put("Article_Id", mJson.getLong("Article_Id"));
					// goodsTitle is not part of the request; it is kept here for the share step
					// after a 244 reply.
					goodsTitle=mJson.getString("Article_Title");
					jsonObject.put("Group_Title",
							mJson.getString("Group_Title"));
					jsonObject.put("Group_Price",
							mJson.getDouble("Group_Price"));
					jsonObject.put("Group_Begindate",
							mJson.getString("Group_Begindate"));
					jsonObject.put("Group_Enddate",
							mJson.getString("Group_Enddate"));
					jsonObject.put("Group_Minnum",
							mJson.getInt("Group_Minnum"));
					jsonObject.put("Group_Maxnum",
							mJson.getInt("Group_Maxnum"));
					jsonObject.put("Group_Remark", myword);
					jsonObject.put("Group_Rebates",
							mJson.getDouble("Group_Rebates"));
					runStartGroupGoodsTask(jsonObject);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					Toast.makeText(mContext, R.string.groupbuy_failure,
							Toast.LENGTH_LONG).show();
				}
				mDialog.dismiss();
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mDialog.dismiss();
			}
		});
	}

	protected void runStartGroupGoodsTask(JSONObject jsonObject) {
		// A second click while a task runs does nothing, so at most one request is in flight per
		// dialog.
		if (mStartGroupGoodsTask == null) {

			mStartGroupGoodsTask = new StartGroupGoodsTask(mContext, mHandler);
			mStartGroupGoodsTask.execute(jsonObject.toString());
		}
	}

	private void initView() {

		tv_groupbuy_condition = (TextView) mDialogView
				.findViewById(R.id.tv_groupbuy_condition);
		tv_groupbuy_price_and_rebate = (TextView) mDialogView
				.findViewById(R.id.tv_groupbuy_price_and_rebate);
		tv_groupbuy_time = (TextView) mDialogView
				.findViewById(R.id.tv_groupbuy_time);

		iv_close = (ImageView) mDialogView.findViewById(R.id.iv_close_dialog);
		btn_sendgroupbuy = (Button) mDialogView
				.findViewById(R.id.btn_groupbuy_immediate);

		et_myword = (EditText) mDialogView.findViewById(R.id.et_input_myword);

		// The info texts and the remark field use one font asset and the button uses another.
		FontUtil.setFont(tv_groupbuy_condition, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_groupbuy_price_and_rebate, mContext,"fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_groupbuy_time, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(btn_sendgroupbuy, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_myword, mContext, "fonts/zhunyuan.ttf");
	}

	private void initData() {
		
		try {

			int minnum = mJson.getInt("Group_Minnum");
			String articlename = mJson.getString("Article_Title");
			
			// The condition string is formatted with the minimum count first and the goods title
			// second, so the resource must take its arguments in that order.
			String cond = String.format(mContext.getResources().getString(R.string.groupbuy_condition),minnum, articlename);
			tv_groupbuy_condition.setText(cond);
			
			// Price and rebate are read as strings, so they appear exactly as stored in the JSON,
			// while the request sends them as doubles.
			String gbprice =mJson.getString("Group_Price");
			String gbrebate =mJson.getString("Group_Rebates");
			String pr = String.format(mContext.getResources().getString(R.string.groupbuy_price_rebate),gbprice, gbrebate);
			tv_groupbuy_price_and_rebate.setText(pr);
			
			String enddate =mJson.getString("Group_Enddate");
			String etd = String.format(mContext.getResources().getString(R.string.groupbuy_time),enddate);
			tv_groupbuy_time.setText(etd);

		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

	}

	public void onShareGroupBuy() {

		try {
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};

			String groupbuyinfo = et_myword.getText().toString().trim();
			if (groupbuyinfo.length() == 0)
				groupbuyinfo = mContext.getString(R.string.MyShopActivity_share_msg);

			// The stored store name fills the format of the share title.
			String storename = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeName");
			String sharecontent = mContext.getString(R.string.myshop_groupbuy_share_title);
			sharecontent = String.format(sharecontent, storename);	
			
			// A missing Article_Img_X throws, which is caught below, so no share panel is shown.
			String articleImage= mJson.getString("Article_Img_X");
			
			// The title is the store line, the text is the goods title and the link is the
			// returned URL; store id, product id, rebate and integral are passed as empty strings.
			OnekeyShare oks = setshareParam(sharecontent, goodsTitle,
					articleImage, shareurl, shareDialogOnClickListener, true,
					"", "", "", "");
			oks.setTvShareTitle(mContext.getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks,false, false, false, false);
		} catch (Exception e1) {
			Log.e(TAG, e1.toString());
		}
	}

	public OnekeyShare setshareParam(String title, String text, String img,String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
			boolean isShareWindowDistory, String strsid, String strpid,
			String rebates, String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setNotification(R.drawable.ic_launcher, mContext.getResources().getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(url);
		if (isShareWindowDistory)
			oks.setText(text);
		else
			oks.setText(text);

		oks.setFlag(isShareWindowDistory);
		// fall back to the launcher icon when no usable http image is given
		if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif")|| !img.startsWith("http://"))
			img = Contents.url_image + "images/ic_launcher.png";

		oks.setImageUrl(img);

		oks.setUrl(url);
		String strCustomer = mContext.getResources().getString(R.string.app_name);
		oks.setSite(strCustomer);
		oks.setSiteUrl(url);

		oks.setComment(mContext.getString(R.string.MyShopActivity_share_des));

		oks.setProductId(strpid);
		oks.setStoreId(strsid);
		oks.setSilent(false);
		// The caller is set only for a non-empty product id, so with the empty id from
		// onShareGroupBuy it is never set.
		if (strpid != null && !strpid.equals(""))
			oks.setCaller("shareAppGoods");
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		return oks;
	}

	/**
	 * Each flag hides one button on the share frame; show is called only after all four are set.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden,
			boolean isBtnPreHidden, boolean isBtnEditHidden,
			boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mContext);
	}

}
