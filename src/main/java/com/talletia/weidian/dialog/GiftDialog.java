/*
 * Shows up to eight gift slots read from a JSON array cached in shared preferences under
 * "mGiftJsonArray", plus a button that opens AddWishActivity and closes the dialog. The
 * constructor inflates the layout and then runs initView, initData and initEvent in that order;
 * initView fills mEditViews with the eight slot views, which initData indexes into, so initView
 * must come first. Each loaded slot is made visible, gets its product image through ImageLoader
 * and carries its whole JSON object as a string tag. The most recently constructed instance is
 * also kept in a static field for getInstance.
 */
package com.talletia.weidian.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.AddWishActivity;
import com.talletia.weidian.ui.widget.ArcGiftView;
import com.talletia.weidian.ui.widget.EditView;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 礼物界面
 */
public class GiftDialog extends Dialog {

	private static final String TAG = "GiftDialog";
	private View mDialogView;
	private Context mContext;
	private TextView tv_tip;
	private Button btn_add_Wish;
	private ArcGiftView arc_gift;

	private EditView gift0;
	private EditView gift1;
	private EditView gift2;
	private EditView gift3;
	private EditView gift4;
	private EditView gift5;
	private EditView gift6;
	private EditView gift7;
	/**
	 * Slots in order gift0 to gift7; index i here matches element i of the JSON array.
	 */
	private List<EditView> mEditViews = new ArrayList<EditView>();
	private static GiftDialog mDialog;
	

	/**
	 * Returns null until a GiftDialog has been constructed.
	 */
	public static  GiftDialog getInstance() {
		return mDialog;
	}

	public GiftDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null);
		setContentView(mDialogView);
		this.mContext = context;
		// getInstance returns this static, so it gives whichever GiftDialog was
		// constructed last.
		mDialog = this;
		
		initView();
		initData();
		initEvent();
	}



	private void initEvent() {

		btn_add_Wish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddWishActivity.class);
				mContext.startActivity(intent);
				GiftDialog.this.dismiss();
			}
		});
	}

	private void initData() {

		try {
			String json = SharedPreferencesUtil.getInstance(mContext).getStringValue("mGiftJsonArray");
			// A stored value that is not a JSON array throws here and is caught by the outer
			// handler, so no slot is changed from its layout state.
			JSONArray mGiftJsonArray = new JSONArray(json);

			// Clamped to the eight slots: an array of 12 fills slots 0 to 7 and ignores the rest,
			// while an array of 3 fills only slots 0 to 2.
			int giftCount;
			if (mGiftJsonArray.length() > 8) {
				giftCount = 8;
			} else {
				giftCount = mGiftJsonArray.length();
			}

			for (int i = 0; i < giftCount; i++) {
				// The per-item try means a bad element only affects its own slot and later items
				// still load; if productImage is missing, that slot has already been made visible
				// but gets no image or tag.
				try {
					JSONObject jsonObject = mGiftJsonArray.getJSONObject(i);
					mEditViews.get(i).setVisibility(View.VISIBLE);
					DisplayImageOptions options = UILApplication.setOptions(90);
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(jsonObject.getString("productImage"), mEditViews.get(i), options);
					// The tag holds the full item JSON as text, so the slot view carries its item
					// data along with the image.
					mEditViews.get(i).setTag(jsonObject.toString());
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

	}

	private void initView() {

		tv_tip = (TextView) mDialogView.findViewById(R.id.tv_tip);
		btn_add_Wish = (Button) mDialogView.findViewById(R.id.btn_add_Wish);
		arc_gift = (ArcGiftView) mDialogView.findViewById(R.id.arc_gift);

		// These use the Dialog's own findViewById, which searches the content view set in the
		// constructor, so they resolve in the same tree as mDialogView.
		gift0 = (EditView) findViewById(R.id.gift0);
		gift1 = (EditView) findViewById(R.id.gift1);
		gift2 = (EditView) findViewById(R.id.gift2);
		gift3 = (EditView) findViewById(R.id.gift3);
		gift4 = (EditView) findViewById(R.id.gift4);
		gift5 = (EditView) findViewById(R.id.gift5);
		gift6 = (EditView) findViewById(R.id.gift6);
		gift7 = (EditView) findViewById(R.id.gift7);

		mEditViews.add(gift0);
		mEditViews.add(gift1);
		mEditViews.add(gift2);
		mEditViews.add(gift3);
		mEditViews.add(gift4);
		mEditViews.add(gift5);
		mEditViews.add(gift6);
		mEditViews.add(gift7);

		// Only the tip text and the button get the bundled font; the gift slots show images.
		FontUtil.setFont(tv_tip, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(btn_add_Wish, mContext, "fonts/zhunyuan.ttf");

	}
}
