/*
 * Edits the store name received in the "shopName" extra. Save in the top bar trims the input,
 * rejects empty names, and goes back without a request when nothing changed. Otherwise it runs
 * SaveStoreNameTask under a loading dialog. When message 531 arrives and handleHttpResult2 accepts
 * the result, the activity returns the new name in a RESULT_OK intent.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.SaveStoreNameTask;

public class ShopNameEditActivity extends BaseActivity {
	
	private SaveStoreNameTask mSaveStoreName;

	private EditText et_shop_name;

	/**
	 * Holds the trimmed name being saved, so handleSaveName can return it after the task finishes.
	 */
	private String newName = "";
	private String shopName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_name_edit);
		mContext = this;

		initTopView();
		initView();
	}

	private void initView() {
		et_shop_name = (EditText) findViewById(R.id.et_shop_name);

		shopName=getIntent().getStringExtra("shopName");
		et_shop_name.setText(shopName);
		// Puts the cursor at the end. The caller must supply the extra, since length() is read on
		// it.
		et_shop_name.setSelection(shopName.length());
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopView(getResources()
				.getString(R.string.shop_name_title), getResources()
				.getString(R.string.common_save_info),new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						saveShopNameInfo();						
					}
				});
		iv_top_right.setVisibility(View.GONE);
	}

	protected void saveShopNameInfo() {
		newName = et_shop_name.getText().toString().trim( );
		if (TextUtils.isEmpty(newName)) {
			showToast(R.string.shop_name_not_null);
        } else if(newName.equals(shopName)){
        	onBackPressed();
		} else {
			runSaveStoreNameTask(newName);
		}
	}

	private void runSaveStoreNameTask(String shopName) {
		// Ignores repeated taps while a save is running. The handler clears the field when the
		// result arrives.
		if (mSaveStoreName == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mSaveStoreName = new SaveStoreNameTask(mContext, mHandler);
			mSaveStoreName.execute(shopName);
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every message, whatever its code.
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			// store name saved
			case 531:
				mSaveStoreName = null;
				handleSaveName(msg.obj);
				break;
			default:
				break;
			}
		}
	};

	private void handleSaveName(Object obj) {
		if(handleHttpResult2(obj, false, true)){
			Intent intent =new Intent();
			intent.putExtra("shopName",newName);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
}
