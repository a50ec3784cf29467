/*
 * Shows one stored image and lets the user delete it or make it the store logo. onCreate reads the
 * image id, thumbnail URL and path, shows the thumbnail through ImageLoader and remembers its
 * disk-cache file. Setting the logo is a chain of steps. First the system crop runs at 150x150 and
 * the crop is saved as a JPEG. Then UploadImageTask sends it, and SetStoreLogoTask gets the
 * uploaded path. Deleting asks in a dialog, then runs DelPersonalImageTask. Every task reports to
 * the one handler. It clears the loading dialog and drops the finished task, then shows a toast,
 * finishes the screen, or starts the next step by msg.what.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.DelPersonalImageTask;
import com.talletia.weidian.task.SetStoreLogoTask;
import com.talletia.weidian.task.UploadImageTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.PictureUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.UiUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewPicSingleActivity extends BaseActivity {

	/**
	 * Server id of the image, sent to the delete task as the only element of a JSON array.
	 */
	String pic_id;
	String picThumbPic;
	private String picPathString;
	private String localeImgPath;
	private UploadImageTask uploadImageTask;
	private DelPersonalImageTask delPersonalImageTask;
	private SetStoreLogoTask setStoreLogoTask;
	/**
	 * Kept in a field so the anonymous button listeners can dismiss the same dialog that hosts
	 * them.
	 */
	private CommonTipDialog lmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_preview_pic_single, TypefaceHelper.FONT_NORMAL));
		initTitleBar();
		// initValue must come before initView, which loads picThumbPic.
		initValue();
		initView();
	}

	private void initValue() {
		Intent intent = getIntent();
		pic_id = intent.getStringExtra("pic_id");
		picThumbPic = intent.getStringExtra("thumb_path");
		picPathString = intent.getStringExtra("path");
	}

	private void initView() {
		ImageView img = (ImageView) findViewById(R.id.iv_pic);
		// ImageLoader 加载图片
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(picThumbPic, img, options);
		// cropImage reads this file, so cropping depends on ImageLoader's disk cache holding an
		// entry for the same thumbnail URL.
		localeImgPath = imageLoader.getDiskCache().get(picThumbPic).getPath();

		Button bt_setlogo = (Button) findViewById(R.id.bt_setlogo);
		bt_setlogo.setOnClickListener(this);
	}

	private void initTitleBar() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.reg_btn_next);
		FontUtil.setFont(tvTopTitle, PreviewPicSingleActivity.this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		// The search container and icon serve as the delete trigger: onClick sends both to
		// delPersonalImage.
		LinearLayout ll_top_search = (LinearLayout) findViewById(R.id.ll_top_search);
		ll_top_search.setOnClickListener(this);
		ll_top_search.setVisibility(View.VISIBLE);
		ImageView iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_setlogo:
			cropImage();
			break;
		case R.id.ll_back:
			finish();
			break;
		case R.id.iv_search:
		case R.id.ll_top_search:
			delPersonalImage();
			break;
		default:
			break;
		}
	}

	private void cropImage() {
		// 调用系统裁剪
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");

		Uri uri = Uri.fromFile(new File(localeImgPath));
		// On KitKat and later the file URI is first turned into a path with PictureUtil.getPath
		// before it becomes the crop data.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String path = PictureUtil.getPath(mContext, uri);
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		// Requests a 1:1 crop scaled to 150x150, returned as a bitmap in the result extras under
		// "data"; request code 4 links the result to the matching case in onActivityResult.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}

	// 取回裁剪后的图片，保存后上传
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 裁剪结果
		case 4:
			try {
				Log.i("AddWish", "Enter Success!");
				// A cancelled crop or a result without extras does nothing and leaves the screen
				// open.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						new BitmapDrawable(photo);
						try {
							// 保存裁剪后的图片
							String loadfilepath = Contents.imagepath + Calendar.getInstance().getTime().getTime() + ".jpg";
							// The file name is the current time in milliseconds, so each crop
							// writes a new file. The stream is closed in finally even if compress
							// throws, and the upload starts only after the file is written.
							FileOutputStream out = new FileOutputStream(loadfilepath);
							try {
								photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
							} finally {
								out.close();
							}
							uploadImage(loadfilepath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				// Any failure while handling the crop result is only logged.
				Log.e("devtag_b", e.toString());
			}
			break;
		}
	}

	/**
	 * 压缩图片并上传
	 * 
	 * @param path
	 */
	public void uploadImage(String path) {
		// The loading dialog stays up until the handler gets a message, since dismissing it is the
		// handler's first step.
		LoadingDialog.showProgressDialog(this, handler);
		try {
			Bitmap compressbitmap = PictureUtil.compressBitmap(path, 128, 128);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			String[] params = { "10" };
			String name = new File(path).getName();
			// The task gets the saved file path and its bare file name; its outcome comes back
			// through handler.
			uploadImageTask = new UploadImageTask(this, handler, path, name, 0);
			uploadImageTask.execute(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止所有任务
	 */
	public void stopAllTask() {
		// Each stop method cancels its task with interruption allowed and nulls the field, so
		// repeat calls or tasks never started are no-ops.
		stopDelImgTask();
		stopSetStoreTask();
		stopUploadImgTask();
	}

	private void stopUploadImgTask() {
		if (uploadImageTask != null) {
			uploadImageTask.cancel(true);
			uploadImageTask = null;
		}
	}

	private void stopSetStoreTask() {
		if (setStoreLogoTask != null) {
			setStoreLogoTask.cancel(true);
			setStoreLogoTask = null;
		}
	}

	private void stopDelImgTask() {
		if (delPersonalImageTask != null) {
			delPersonalImageTask.cancel(true);
			delPersonalImageTask = null;
		}
	}

	private void delPersonalImage() {
		lmDialog = new CommonTipDialog(this);
		lmDialog.setSecondLineContentVisi(View.GONE);
		lmDialog.setFirstLineContent(getString(R.string.common_delete_pic));

		lmDialog.setNegativeBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lmDialog.dismiss();
			}
		});
		lmDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("devtag_a", "del personal image");
				runDelPersonalImageTask();
				lmDialog.dismiss();

			}
		});
		lmDialog.show();
	}

	private void runDelPersonalImageTask() {
		try {
			LoadingDialog.showProgressDialog(this, handler);
			JSONArray jsonArray = new JSONArray();
			// The id is wrapped in a one-element JSON array, so id "15" is sent as ["15"].
			jsonArray.put(pic_id);
			String[] par = { jsonArray.toString() };
			delPersonalImageTask = new DelPersonalImageTask(this, handler);
			delPersonalImageTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runSetStoreLogoTask() {
		try {
			LoadingDialog.showProgressDialog(this, handler);
			String path = "";
			if (picPathString.startsWith("http:")) {
				String substring = picPathString.substring(8);
				int index = substring.indexOf("/");
				path = substring.substring(index);
			} else {
				path = picPathString;
			}
			String[] par = { path };
			setStoreLogoTask = new SetStoreLogoTask(this, handler);
			setStoreLogoTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// mStoreLogo为上传成功的图片地址，可能绝对地址，可能相对地址
	private void runSetStoreLogoTask(String mStoreLogo) {
		try {
			LoadingDialog.showProgressDialog(this, handler);
			String path = "";
			if (mStoreLogo.startsWith("http:")) {
				String substring = mStoreLogo.substring(8);
				int index = substring.indexOf("/");
				path = substring.substring(index);
			} else {
				path = mStoreLogo;
			}
			String[] par = { path };
			setStoreLogoTask = new SetStoreLogoTask(this, handler);
			setStoreLogoTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Done before anything else, so every message, errors included, clears the loading
			// dialog.
			LoadingDialog.dismissProgressDialog();
			try {
				super.handleMessage(msg);
				// 返回内容必须是JSON，否则进入异常处理
				if (msg.obj != null) {
					// The parsed object is thrown away. The parse only sends non-JSON payloads to
					// the catch, which shows the timeout toast and stops every task.
					new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// 删除图片成功
				case 286:
					stopDelImgTask();
					Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.del_personalimage_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// The caller gets RESULT_OK with "delpic" true and can drop the deleted image.
					intent.putExtra("delpic", true);
					setResult(RESULT_OK, intent);
					finish();
					break;
				// 删除图片失败
				case 287:
					stopDelImgTask();
					Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.del_personalimage_fail), Toast.LENGTH_SHORT).show();
					break;
				// 上传图片失败
				case 221:
					stopUploadImgTask();
					Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				// 上传图片成功
				case 17:
					stopUploadImgTask();
					// Reads "path" from the upload response and starts the logo step, so the
					// loading dialog is shown again for the second task.
					if (msg.obj != null &&!msg.obj.equals("anyType{}")) {
						JSONObject json;
						try {
							json = new JSONObject(msg.obj.toString());
							String mStoreLogo = json.getString("path");
							// 设置店标
							runSetStoreLogoTask(mStoreLogo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Log.i("devtag_b", "msg.obj:" + msg.obj);
					break;
				// 设置店标成功
				case 292:
					stopSetStoreTask();
					Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.set_storelogo_success), Toast.LENGTH_SHORT).show();
					// Flags the shop page for refresh before this screen closes.
					ShopFragment.setNeedRefreshMyShop();
					finish();
					break;
				// 设置店标失败
				case 293:
					stopSetStoreTask();
					Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.set_storelogo_fail), Toast.LENGTH_SHORT).show();
					finish();
					break;
				// 连接超时
				case 0:
					// A timeout cancels every task still held, not only the one that sent the
					// message.
					stopAllTask();
					UiUtils.toastMessage(PreviewPicSingleActivity.this, getString(R.string.common_network_timeout));
					break;
				// 其他错误
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(PreviewPicSingleActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels pending tasks before the views are torn down.
		stopAllTask();
		try {
			destroyView(findViewById(R.id.iv_pic));
			destroyView(findViewById(R.id.bt_setlogo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
