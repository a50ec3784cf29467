/*
 * Edits a store's notice and background image, prefilled from the "notice", "shopName" and
 * "shopBgImage" extras. Renaming goes through ShopNameEditActivity under request 100. For the
 * background, the image selector (request 8) feeds the system crop screen (request 4), and the
 * cropped bitmap is saved as a JPEG and uploaded. mHandler's message 17 then replaces
 * backgroundImgId and reloads the image. Save sends the notice and backgroundImgId through
 * SaveStoreInfoTask. The task fields are null whenever no task runs, which lets the next one
 * start.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.image.select.MultiImageSelectorActivity;
import com.talletia.weidian.task.UploadImageTask;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.PictureUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSettingActivity extends BaseActivity {

	private String TAG = "ShopSettingActivity";

	private final static int REQUEST_CODE_EDIT_SHOP_NAME = 100;

	private ArrowItemView aiv_shop_bg;
	private ArrowItemView aiv_shop_name;
	private EditText et_shop_notice;

	/**
	 * Non-null only while a save runs; runSaveStoreInfoTask checks it to block duplicate requests.
	 */
	private SaveStoreInfoTask mSaveStoreInfo;

	private String shopName;

	/**
	 * The image address shown in aiv_shop_bg and sent on save. It starts from the extra and is
	 * replaced after each successful upload.
	 */
	private String backgroundImgId;
	private String notice;
	private UploadImageTask uploadImageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_setting);

		mContext = this;
		initTopView();
		initView();
		initValue();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopView(getResources().getString(R.string.shop_setting), getResources().getString(R.string.common_save_info), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveShopInfo();
			}
		});
		iv_top_right.setVisibility(View.GONE);
	}

	private void initValue() {
		notice = getIntent( ).getStringExtra("notice");
		shopName = getIntent( ).getStringExtra("shopName");
		backgroundImgId = getIntent( ).getStringExtra("shopBgImage");
		aiv_shop_name.setMiddleText(shopName);
		et_shop_notice.setText(notice);
		// The notice extra must be present, since its length sets the cursor at the end.
		et_shop_notice.setSelection(notice.length());
        setShopBackgroundLogo(backgroundImgId);
	}

	private void setShopBackgroundLogo(String shopBgImage) {
		DisplayImageOptions options = UILApplication.setOptions(30);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Loads asynchronously into the row's right picture. handleUploadImg calls this again to
		// show the new image.
		imageLoader.displayImage(shopBgImage,aiv_shop_bg.getRightPic(),options);
	}

	/**
	 * Cancels both tasks and clears their references so the null checks allow new runs. It is used
	 * for handler messages 0 and 155.
	 */
	protected void stopAllTask() {
		if (mSaveStoreInfo != null) {
			mSaveStoreInfo.cancel(true);
			mSaveStoreInfo = null;
		}
		stopUploadImgTask();
	}

	private void initView() {
		aiv_shop_bg = (ArrowItemView) findViewById(R.id.aiv_shop_bg);
		aiv_shop_name = (ArrowItemView) findViewById(R.id.aiv_shop_name);
		et_shop_notice = (EditText) findViewById(R.id.et_shop_notice);

		aiv_shop_bg.setOnClickListener(this);
		aiv_shop_name.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aiv_shop_bg:
			onSelectPhoto();
			break;

		case R.id.aiv_shop_name:
			onModifyShopName();
			break;
		}
		// BaseActivity's own click handling still runs after the two rows are dispatched.
		super.onClick(v);
	}

	private void onModifyShopName() {
		Intent intent = new Intent(mContext , ShopNameEditActivity.class);
		intent.putExtra("shopName",shopName);
		startActivityForResult(intent,REQUEST_CODE_EDIT_SHOP_NAME);
	}

	public void onSelectPhoto(){
		Intent intent = new Intent(ShopSettingActivity.this, MultiImageSelectorActivity.class);
		intent.putExtra(
				"show_camera",
				true);
		intent.putExtra(
				"max_select_count",
				3);
		intent.putExtra(
				"select_count_mode",
				0);
		startActivityForResult(
				intent,
				8
		);
	}
	
	/**
	 * 裁剪图片方法实现
	 * 
	 * @param selectPath
	 */
	private void cropImage(String selectPath) {
    	Intent intent = new Intent();
    	intent.setAction("com.android.camera.action.CROP");
    	Uri uri = Uri.fromFile(new File(selectPath));
		// From KitKat on, the file URI is resolved through PictureUtil.getPath and rewrapped as a
		// file URI before cropping.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String path = PictureUtil.getPath(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)),"image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
    	
    	intent.putExtra("crop", "true");
    	// aspectX aspectY 是宽高的比例
    	intent.putExtra("aspectX", 3);
    	intent.putExtra("aspectY", 1);
    	// outputX outputY 是裁剪图片宽高像素
    	intent.putExtra("outputX", 375);
    	intent.putExtra("outputY", 155);
    	// With return-data set, the cropped bitmap comes back in the result extras under "data",
    	// which case 4 reads.
    	intent.putExtra("return-data", true);
    	startActivityForResult(intent,4);
	}


	private void saveShopInfo() {
		notice = et_shop_notice.getText().toString().trim();
		// Only the notice is checked; backgroundImgId is sent as is, even if still the original
		// extra.
		if (TextUtils.isEmpty(notice)) {
			Toast.makeText(mContext, getString(R.string.shop_notice_not_null), Toast.LENGTH_SHORT).show();
		} else {
			runSaveStoreInfoTask();
		}
	}

	private void runSaveStoreInfoTask() {
		if (mSaveStoreInfo == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mSaveStoreInfo = new SaveStoreInfoTask(mContext, mHandler);
			mSaveStoreInfo.execute(notice, backgroundImgId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results stop here, so the cases below can assume data is present.
		if (resultCode != RESULT_OK){
			Log.i(TAG, "onActivityResult resultCode= " + resultCode + ", requestCode :" + requestCode);
			return;
		}
		switch (requestCode){
			case REQUEST_CODE_EDIT_SHOP_NAME:
				// ShopNameEditActivity has already saved the name, so only the row, the local
				// cache and the fragments are updated here.
				String newShopName = data.getStringExtra("shopName");
				aiv_shop_name.setMiddleText(newShopName);
                updateLocalShopNameInfoAndNotifyUpdate(newShopName);
                showToast(R.string.shop_name_edit_ok);
				break;
			// image picked from the selector
			case 8:
		      	ArrayList<String> pathList = data.getStringArrayListExtra(
	            		"select_result");
				// The selected paths are joined with no separator; one selection such as
				// ["/sdcard/a.jpg"] yields "/sdcard/a.jpg".
				StringBuilder sb = new StringBuilder();
	            for (String p : pathList) {
	                sb.append(p);
	            }
	            String path = sb.toString();
	            Log.i(TAG, "path = " + path);
				cropImage(path);
				break;

			// cropped image returned
			case 4:
				try {
					Log.i(TAG, "Enter Success!");
					Bundle extras = data.getExtras();
					if (extras != null){
						Bitmap photo = extras.getParcelable("data");
						try {
							// The current millisecond timestamp names the file, so each crop gets
							// a fresh name under Contents.imagepath.
							String loadfilepath = Contents.imagepath + Calendar.getInstance().getTime().getTime() + ".jpg";
							FileOutputStream out = new FileOutputStream(loadfilepath);  
							try {
							    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
							} finally {
							    // The stream is closed even if compress throws. Any exception
							    // skips the upload and is only printed.
							    out.close();
							}
							uploadImage(loadfilepath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					Log.e("fish",e.toString());;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Rewrites storeName inside the cached "myshop" JSON and flags both fragments to refresh. A
	 * missing or invalid cache throws before anything is written, so the flags stay unset.
	 */
	private void updateLocalShopNameInfoAndNotifyUpdate(String newShopName) {
		SharedPreferencesUtil sharePreference = SharedPreferencesUtil.getInstance(mContext);
		JSONObject myshopJson;
		try {
			String myshopInfo = sharePreference.getStringValue("myshop");
			myshopJson = new JSONObject(myshopInfo);
			myshopJson.put("storeName", newShopName);
			sharePreference.putStringValue("myshop",myshopJson.toString());
			ShopFragment2.setNeedRefresh();
			MyInfoFragment2.setNeedRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopUploadImgTask() {
		if(uploadImageTask != null){
			uploadImageTask.cancel(true);
			uploadImageTask = null;
		}
	}

	/* 上传图片 ***/
    public void uploadImage(String image) {
		// The dialog is shown before the task starts; mHandler dismisses it on the task's reply.
		LoadingDialog.showProgressDialog(ShopSettingActivity.this,mHandler);
		Bitmap compressbitmap;
		try {
			compressbitmap = PictureUtil.compressBitmap(image,128,128);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			String[] params = {"10"};
			String name = new File(image).getName();
			// The original file path and its file name are passed to the task, which reports back
			// as message 17 or 221.
			uploadImageTask = new UploadImageTask(ShopSettingActivity.this,mHandler,image,name,0);
			uploadImageTask.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the loading dialog before being handled.
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
				// network unavailable
				case 0:
					Toast.makeText(mContext,mContext.getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// store info saved
				case 530:
					// Cleared before finish so the guard no longer holds the finished task.
					mSaveStoreInfo = null;
					Toast.makeText(mContext,mContext.getString(R.string.shop_modify_success),Toast.LENGTH_SHORT).show();
					ShopFragment2.setNeedRefresh();
					finish();
					break;
				// image uploaded
				case 17:
					// The upload reference is released first, so another image can be picked and
					// uploaded.
					stopUploadImgTask();
					handleUploadImg(msg.obj);
					break;
				// image upload failed
				case 221:
					stopUploadImgTask();
					Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
					break;
				case 155:
					stopAllTask();
					break;
				default:
					break;
			}
		}
	};


	private void handleUploadImg(Object obj) {
		try {
			JSONObject result = new JSONObject(obj.toString());
			backgroundImgId = result.getString("path");
			if(!backgroundImgId.startsWith("http://") && !backgroundImgId.startsWith("https://")){
				backgroundImgId = Contents.url_image + backgroundImgId;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		setShopBackgroundLogo(backgroundImgId);
		Log.i("fish","backgroundImgId:" + backgroundImgId);
	}
}
