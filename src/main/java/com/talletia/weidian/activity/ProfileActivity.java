/*
 * Shows the store owner's profile (logo, name, phone, gender, level), fetched in the background on
 * create and delivered to mHandler. Edits go through startActivityForResult request codes. For the
 * logo, 8 picks an image and 4 crops it; the crop is saved as a JPEG and uploaded, the upload
 * reply (message 17) starts a logo save, and the save reply (message 533) shows and caches the
 * logo. Name (5) and gender (1) results are applied from the returned intents. Each task field
 * doubles as a running flag: it is non-null while its task runs and is cleared by its stop method.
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
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.image.select.MultiImageSelectorActivity;
import com.talletia.weidian.task.GainStoreMasterInfoTask;
import com.talletia.weidian.task.SaveStoreLogoTask;
import com.talletia.weidian.task.UploadImageTask;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.PictureUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.WeiApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

	private static final String TAG = "ProfileActivity";
	private ArrowItemView arrow_profile_header;
	private ArrowItemView arrow_profile_name;
	private ArrowItemView arrow_profile_phone;
	private ArrowItemView arrow_profile_sex;
	private ArrowItemView arrow_profile_level;

	/**
	 * Absolute URL taken from the upload reply in handleUploadImg; read again when the save reply
	 * confirms, to show and cache it.
	 */
	private String mShopLogoUrl;
	/**
	 * Index into R.array.genderType, set from server data or from the gender result, and passed as
	 * a string to SexSelectActivity.
	 */
	private int iGender;
	/**
	 * The server's isIdentity value, forwarded to the name editor.
	 */
	private int mIsIdentity;
	/**
	 * Null until master info arrives; clicks on the level row are ignored until then.
	 */
	private JSONObject mMasterInfoJO;

	private GainStoreMasterInfoTask gainStoreMasterInfoTask;
	private UploadImageTask uploadImageTask;
	private SaveStoreLogoTask mSaveStoreLogoTask;

	private void runGainStoreMasterInfoTask() {
		// Only one master info request at a time; stopGainStoreMasterInfoTask clears the field.
		if (gainStoreMasterInfoTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainStoreMasterInfoTask = new GainStoreMasterInfoTask(mContext,
					mHandler);
			gainStoreMasterInfoTask.execute(new String[0]);
		}
	}

	private void stopGainStoreMasterInfoTask() {
		if (gainStoreMasterInfoTask != null) {
			gainStoreMasterInfoTask.cancel(true);
			gainStoreMasterInfoTask = null;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Every message dismisses the progress dialog first, whatever its code.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 155: // 退出加载对话框
					// Stops the master info and upload tasks; the logo save task keeps running.
					stopAllTask();
					break;
				case 0: // 网络超时
					showToast(R.string.common_network_timeout);
					break;
				case 95:
					refreshGetMyProfileV4(msg.obj);
					break;
				case 534: // 店主信息返回
					stopGainStoreMasterInfoTask();
					handleGainStoreMasterInfo(msg.obj);
					break;

				case 17: // 上传图片返回
					stopUploadImgTask();
					handleUploadImg(msg.obj);
					break;

				case 533: // 保存店铺logo返回
					stopSaveStoreLogoTask();
					handleSaveStoreLogo(msg.obj);
					break;
				case 221: // 上传失败
					stopUploadImgTask();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;

				}
			} catch (Exception e) {
				// Any exception, such as a parse error or a gender index outside the array, ends
				// in the same timeout toast.
				showToast(R.string.common_network_timeout);
			}finally {
				// Runs after every message, so the master info task field is cleared whichever
				// reply arrived.
				stopGainStoreMasterInfoTask();
			}
		}
	};

	protected void handleGainStoreMasterInfo(Object obj) {
		if (handleHttpResult2(obj, true, true)) {
			try {
				// Each field is read with getString/getInt, so a missing key throws; the rows set
				// before it keep their new values and the later ones stay unchanged.
				mMasterInfoJO = new JSONObject(obj.toString())
						.getJSONObject("Data");
				setShopLogo(mMasterInfoJO.getString("storeLogo"));
				arrow_profile_name.setRightText(mMasterInfoJO
						.getString("masterName"));
				arrow_profile_phone.setRightText(mMasterInfoJO
						.getString("userName"));
				arrow_profile_sex.setRightText(getGender(mMasterInfoJO));
				arrow_profile_level.setRightText(mMasterInfoJO
						.getString("levelName"));
				mIsIdentity = mMasterInfoJO.getInt("isIdentity");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected void handleSaveStoreLogo(Object obj) {
		// The logo is shown and cached only after the server confirms the save, using the URL
		// remembered from the upload.
		if (handleHttpResult2(obj, false, true)) {
			setShopLogo(mShopLogoUrl);
			updateLocalShopLogo(mShopLogoUrl);
		}
	}

	protected void stopAllTask() {
		stopGainStoreMasterInfoTask();
		stopUploadImgTask();

	}

	protected void refreshGetMyProfileV4(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				JSONObject json = new JSONObject(obj.toString())
						.getJSONObject("Data");
				String sex = getGender(json);
				arrow_profile_sex.setRightText(sex);

				// Caches the whole Data object as a JSON string under the "profile" key.
				SharedPreferencesUtil.getInstance(getApplicationContext())
						.putStringValue("profile", json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String getGender(JSONObject json) throws JSONException {
		iGender = json.getInt("gender");
		String[] sexArray = mContext.getResources().getStringArray(
				R.array.genderType);
		// The gender value is used directly as an array index; for example gender 1 picks the
		// second genderType entry.
		String sex = sexArray[iGender];
		return sex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		mContext = this;
		initTopView();
		initView();
		initData();
	}

	private void initData() {
		runGainStoreMasterInfoTask();

	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.profile_title));
	}

	private void initView() {
		arrow_profile_header = (ArrowItemView) getView(R.id.arrow_profile_header);
		arrow_profile_name = (ArrowItemView) getView(R.id.arrow_profile_name);
		arrow_profile_phone = (ArrowItemView) getView(R.id.arrow_profile_phone);
		arrow_profile_sex = (ArrowItemView) getView(R.id.arrow_profile_sex);
		arrow_profile_level = (ArrowItemView) getView(R.id.arrow_profile_level);

		/******** 区域经理不需要显示商铺等级 ********/
		if (WeiApplication.getInstance().isAgency()) {
			arrow_profile_level.setVisibility(View.GONE);
		}

		arrow_profile_header.setOnClickListener(this);
		arrow_profile_name.setOnClickListener(this);
		arrow_profile_sex.setOnClickListener(this);
		arrow_profile_level.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.arrow_profile_header:
			onSelectPhoto();
			break;
		case R.id.arrow_profile_name:
			onModifyName();
			break;
		case R.id.arrow_profile_sex:
			onSelectSex();
			break;
		case R.id.arrow_profile_level:
			// The level screen needs the master info JSON, so the click does nothing until that
			// has loaded.
			if (mMasterInfoJO == null) {
				break;
			}
			Intent intent = new Intent(this, ShopLevelActivity2_.class);
			intent.putExtra("masterInfo", mMasterInfoJO.toString());
			startActivity(intent);
			break;

		}
	}

	/**************************************修改用户名逻辑*************************************/
	private void onModifyName() {
		Intent intent = new Intent(mContext, MasterNameEditActivity.class);
		intent.putExtra("masterName", arrow_profile_name.getRightText());
		intent.putExtra("isIdentity", mIsIdentity);
		// Request code 5 comes back to onActivityResult and is handled by updateMasterName.
		startActivityForResult(intent, 5);
	}

	/**************************************头像照片选择*************************************/
	public void onSelectPhoto() {
		// 进入照片选择
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示相机
		intent.putExtra("show_camera", true);
		// 最大图片选择数量
		intent.putExtra("max_select_count", 3);
		// 设置选择模式
		intent.putExtra("select_count_mode", 0);
		// Request code 8 comes back to onActivityResult, which passes the chosen path on to
		// cropImage.
		startActivityForResult(intent, 8);
	}

	/**************************************设置用户性别方法*************************************/
	public void onSelectSex() {
		Intent intent = new Intent(this, SexSelectActivity.class);
		// Passed as a string; SexSelectActivity returns it as a string extra "gender", which case
		// 1 parses back.
		String sGender ="" + iGender;
		intent.putExtra("gender", sGender);
		startActivityForResult(intent, 1);
	}

	// 裁剪所选图片
	private void cropImage(String selectPath) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		Uri uri = Uri.fromFile(new File(selectPath));
		// On SDK 19 and higher the file URI is first resolved through PictureUtil.getPath before
		// the crop intent gets it.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			String path = PictureUtil.getPath(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		// Asks for a square crop scaled to 150 by 150; return-data makes the cropper return the
		// bitmap in the result extras under "data", which case 4 reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, is logged and ignored for every
		// request code.
		if (resultCode != RESULT_OK) {
			Log.i(TAG, "onActivityResult resultCode= " + resultCode
					+ ", requestCode :" + requestCode);
			return;
		}
		switch (requestCode) {
		case 8: {
			ArrayList<String> items = data
					.getStringArrayListExtra("select_result");
			// Joins the selected paths into one string handed to the cropper.
			StringBuilder sb = new StringBuilder();
			for (String p : items) {
				sb.append(p);
			}
			final String path = sb.toString();
			Log.i(TAG, "path = " + path);
			cropImage(path);
		}
			break;

		case 4:

			try {
				Log.i(TAG, "Enter Success!");
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					try {

						// The file is named from the current time in milliseconds, under
						// Contents.imagepath.
						String loadfilepath = Contents.imagepath
								+ Calendar.getInstance().getTime().getTime()
								+ ".jpg";
						FileOutputStream out = new FileOutputStream(
								loadfilepath);
						try {
							// JPEG quality 90; the stream is closed in finally even if compress
							// throws, and the upload starts only after the file is written.
							photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
						} finally {
							out.close();
						}
						uploadImage(loadfilepath);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				Log.e("tracer", e.toString());
			}
			break;
		case 5:
			/************** 刷新用户名信息 ***************/
			updateMasterName(data);
			break;

		case 1:
			String newGender = data.getStringExtra("gender");
			// The new gender is applied to the row locally; no server request is made here.
			iGender = Integer.parseInt(newGender);
			String[] sexArray = mContext.getResources().getStringArray(
					R.array.genderType);
			String sex = sexArray[iGender];
			arrow_profile_sex.setRightText(sex);
			showToast("修改性别成功");

			break;
		}
	}

	private void updateLocalShopLogo(String newShopLogo) {
		SharedPreferencesUtil sharePreference = SharedPreferencesUtil
				.getInstance(mContext);
		try {
			// Reads the cached "myshop" JSON, replaces storeLogo, writes it back and flags both
			// fragments to reload. If the cached value is missing or not JSON, the exception is
			// printed and nothing changes.
			String myshopInfo = sharePreference.getStringValue("myshop");
			JSONObject myshopJson = new JSONObject(myshopInfo);
			myshopJson.put("storeLogo", newShopLogo);
			sharePreference.putStringValue("myshop", myshopJson.toString());
			ShopFragment2.setNeedRefresh();
			MyInfoFragment2.setNeedRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新用户名信息
	 * 
	 * @param data
	 */
	private void updateMasterName(Intent data) {
		String newMasterName = data.getStringExtra("masterName");
		arrow_profile_name.setMiddleText(newMasterName);
		showToast(R.string.master_name_edit_ok);
		
	}

	public void uploadImage(String image) {
		LoadingDialog.showProgressDialog(this, mHandler);
		try {
			Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			final String[] params = { "10" };
			String name = new File(image).getName();
			// The task receives the saved file's path and its file name.
			uploadImageTask = new UploadImageTask(this, mHandler, image, name,
					0);
			uploadImageTask.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 终止请求图片
	private void stopUploadImgTask() {
		if (uploadImageTask != null) {
			// cancel(true) may interrupt the running task; nulling the field marks that no upload
			// is running.
			uploadImageTask.cancel(true);
			uploadImageTask = null;
		}
	}

	// stopSaveStoreLogoTask
	private void stopSaveStoreLogoTask() {
		if (mSaveStoreLogoTask != null) {
			mSaveStoreLogoTask.cancel(true);
			mSaveStoreLogoTask = null;
		}
	}

	private void handleUploadImg(Object obj) {
		try {
			mShopLogoUrl = new JSONObject(obj.toString()).getString("path");
			if (!mShopLogoUrl.startsWith("http://") && !mShopLogoUrl.startsWith("https://")) {
				mShopLogoUrl = Contents.url_image + mShopLogoUrl;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showToast(R.string.common_network_timeout);
			// A reply that fails to parse ends the flow here, and no save request is sent.
			return;
		}
		runSaveStoreLogoTask(mShopLogoUrl);
		Log.i("tracer", "mShopLogoUrl:" + mShopLogoUrl);
	}

	// runSaveStoreLogoTask
	private void runSaveStoreLogoTask(String shopLogoUrl) {
		// Only one logo save runs at a time; stopSaveStoreLogoTask clears the field when the reply
		// arrives.
		if (mSaveStoreLogoTask == null) {
			mSaveStoreLogoTask = new SaveStoreLogoTask(mContext, mHandler);
			mSaveStoreLogoTask.execute(mShopLogoUrl);
		}
	}

	private void setShopLogo(String shopBgImage) {
		DisplayImageOptions options = UILApplication.setOptions(30);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader loads the URL in the background and puts it into the header row's right
		// picture.
		imageLoader
				.displayImage(shopBgImage, arrow_profile_header.getRightPic(),
						options);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the master info task is stopped when the screen is destroyed.
		stopGainStoreMasterInfoTask(); 
	}
}
