/*
 * Lets the user review a purchased product. initView reads the product from an intent extra, and
 * the user picks images, sets three star ratings and types text. On submit, any selected images
 * are uploaded first, and the path of each successful upload is appended to buffer. The 303
 * message then calls onFinishUploadImagesPatch, which turns buffer into an image list and calls
 * onSubmitComments. If the message reports failed images, onSubmitComments first asks the user;
 * otherwise it runs SubmitCommentsTask. The server reply arrives as message 160. mSubmitTask,
 * uploadImagesUtils and buffer are shared state that stopAllTask resets.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.image.select.BaseSelectActivity;
import com.talletia.weidian.task.SubmitCommentsTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.UiUtils;
import com.talletia.weidian.util.UploadImagesUtils;

import java.util.List;

/**
 * 商品评价界面
 * 
 */
@SuppressLint("HandlerLeak")
public class ActAppraise2 extends BaseSelectActivity implements RatingBar.OnRatingBarChangeListener {
	
	

	private TextView mTopTitle;

	private LinearLayout mBackBtn;
	private EditText mContent;
	private String mAppraiseContent;// 评论内容

	private SubmitCommentsTask mSubmitTask;
	private UploadImagesUtils uploadImagesUtils;

	private TextView mEditCount;
	private RatingBar mSpeedBar;// 卖家拿货速度
	private RatingBar mQualityBar;// 商品质量得分
	private RatingBar mAttitudeBar;// 卖家服务态度

	private String imgUrl;
	private String price;
	private String title;
	private String mProductId;

	/**
	 * 卖家拿货速度,商品实际质量,卖家服务态度,各项得分
	 */
	private int speedNum = 0;
	private int qualityNum = 0;
	private int attitudeNum = 0;

	
	
	/**
	 * Every message first dismisses the progress dialog. Code 0 is a timeout, 155 only stops work,
	 * 160 carries the server reply, and 303 carries the upload helper's failure JSON. Any
	 * exception, such as a null obj or bad JSON, resets everything and shows the timeout toast.
	 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:// 超时
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				case 160:
					JSONObject object = JSON.parseObject(msg.obj.toString());
					onJsonProcessing(object);
					stopAllTask();
					break;
				case 303:// 上传图片成功
					// The upload helper is released before submitting; buffer still holds the
					// uploaded paths.
					releaseUploadImages();
					onFinishUploadImagesPatch((String) msg.obj);
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();

			}
		};
	};
	public JSONObject orders;
	/**
	 * Collects uploaded image paths, each followed by a comma, for example "a.jpg,b.jpg,".
	 */
	StringBuffer buffer = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_appraise, TypefaceHelper.FONT_NORMAL));

		mContext = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initTitleBar();
	}

	/**
	 * 上传图片成功后,继续提交
	 * 
	 * @param failJson
	 */
	protected void onFinishUploadImagesPatch(String failJson) {
		
		
		if (buffer.length() == 0) {// 表示无图,直接提交审核即可
			onSubmitComments(mAppraiseContent, "", failJson);

		} else {
			// 表示可能是部分图片上传成功,或者是全部图片上传成功
			// 去掉末尾的逗号
			String sb = buffer.deleteCharAt(buffer.length()-1).toString();
			onSubmitComments(mAppraiseContent, sb, failJson);
		}

		// A fresh buffer means the next submission starts with no paths.
		buffer = null;
		buffer = new StringBuffer();
	}

	private void initTitleBar() {

		mTopTitle = (TextView) findViewById(R.id.tv_top_title);

		mBackBtn = (LinearLayout) findViewById(R.id.ll_back);

		mBackBtn.setVisibility(View.VISIBLE);
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.GoodsDetailActivity_comment));

		mBackBtn.setOnClickListener(this);

		initView();
	}

	private void stopAllTask() {
		LoadingDialog.dismissProgressDialog();
		releaseUploadImages();
		// Clearing buffer drops paths from an aborted attempt, so a retry does not send them
		// again.
		buffer.setLength(0);
		if (mSubmitTask != null) {
			mSubmitTask.cancel(true);
			// Setting mSubmitTask to null is what lets onSubmitComments create a new task on the
			// next submit.
			mSubmitTask = null;
		}
	}

	/*
	 * 正确，ResultCode=1000
	 */
	private void onJsonProcessing(JSONObject obj) {
		try {
			Log.e("JSONObject", "JSONObject====" + obj);
			String resultcode = obj.getString("ResultCode");
			String message = obj.getString("Message");
			// On "1000" the server message is shown and the screen closes. Otherwise the code is
			// appended to the message, so "x" with code "1002" shows "x1002".
			if (TextUtils.equals(resultcode, "1000")) {
				Log.e("JSONObject", "obj====" + obj);
				UiUtils.toastMessage(mContext, message);
				finish();

			} else {
				UiUtils.toastMessage(mContext, message + resultcode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		findViewById(R.id.submit_btn).setOnClickListener(this);

		initSelect((GridView) findViewById(R.id.select_grid));

		mSpeedBar = (RatingBar) findViewById(R.id.speed_rating);
		mQualityBar = (RatingBar) findViewById(R.id.quality_rating);
		mAttitudeBar = (RatingBar) findViewById(R.id.attitude_rating);

		mSpeedBar.setOnRatingBarChangeListener(this);
		mQualityBar.setOnRatingBarChangeListener(this);
		mAttitudeBar.setOnRatingBarChangeListener(this);
		mContent = (EditText) findViewById(R.id.appraise_content);
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining count is 500 minus the current length, so 120 typed characters shows
				// 380. The listener only runs on later edits, after mEditCount has been assigned
				// below.
				int num = 500 - mContent.getText().toString().length();
				mEditCount.setText("还可以输入" + num + "个字符。");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEditCount = (TextView) findViewById(R.id.edit_count);
		mEditCount.setText("还可以输入500个字符。");

		try {

			// If this extra fails to parse, the empty catch leaves the product fields null, and
			// the submit check on mProductId then refuses to submit.
			String json = getIntent().getStringExtra("weidain_xml");
			orders = JSON.parseObject(json);
			Log.e("getIntent", "JSON=====" + orders);
			if (orders != null) {
				title = orders.getString("specs");
				price = orders.getString("productPrice");
				imgUrl = orders.getString("productImage_300_300");
				mProductId = orders.getString("id");// 隐藏元素，一定要有
				((TextView) findViewById(R.id.title)).setText(title);
				((TextView) findViewById(R.id.price)).setText(getString(R.string.common_money_unit) + price);
				
				mImageLoader.displayImage(imgUrl, (ImageView) findViewById(R.id.http_image));
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.submit_btn:
			Log.e("onClick", "mItems================" + mItems);
			mAppraiseContent = mContent.getText().toString().trim();

			// Empty text is checked first, then a missing product id; only when both pass does
			// submission start.
			if (TextUtils.isEmpty(mAppraiseContent)) {
				UiUtils.toastMessage(this, "评论内容未填写");
			} else if (TextUtils.isEmpty(mProductId)) {
				UiUtils.toastMessage(this, "商品ID错误，请与管理员联系" + mProductId);
			} else {
				LoadingDialog.showProgressDialog(this, handler);
				// With images selected, submission waits for the upload's 303 message. Without
				// images, it submits at once with an empty image parameter and no failure JSON.
				if (mItems != null && mItems.size() > 0) {
					onUploadImages(mItems, mAppraiseContent);
				
				} else {
					onSubmitComments(mAppraiseContent, "", null);
				}

			}

			break;
		case R.id.ll_back:
			finishWithAnim();
			break;
		}
	}

	/**
	 * 上传多张图片
	 * 
	 * @param items
	 * @param content
	 */
	private void onUploadImages(List<String> items, String content) {
		uploadImagesUtils = new UploadImagesUtils(mContext, handler, items, new UploadImagesUtils.UploadImageListener() {
			@Override
			public void onUploadSuccess(int i, String result) {

				JSONObject jo = JSON.parseObject(result);
				// Only status "1" counts as success and adds the returned path to buffer; any
				// other status goes to onUploadFail, which only logs.
				if (jo.getString("status").equals("1")) {
					Log.i("uploadImages", "=========================上传文件成功");
					String url = jo.getString("path");
					buffer.append(url + ",");
				} else {
					onUploadFail(i, result);
				}
			}

			@Override
			public void onUploadFail(int i, String result) {
				Log.i("uploadImages", "=========================上传文件失败");
			}
		});
		uploadImagesUtils.beginUploadImages();
	}

	private void releaseUploadImages() {
		if (uploadImagesUtils != null) {
			uploadImagesUtils.clean();
			uploadImagesUtils = null;
		}
	}

	/**
	 * 发布评论
	 * 
	 * @param content
	 * @param imgPara
	 * @param json
	 */
	private void onSubmitComments(String content, String imgPara, String json) {
		// failSize is the length of the failure JSON array. A null, empty or unparseable value
		// leaves it at 0, so submission goes ahead.
		int failSize = 0;
		// 判断是否有上传失败的图片
		if (!TextUtils.isEmpty(json)) {

			try {
				org.json.JSONArray jsonArray = new org.json.JSONArray(json);
				failSize = jsonArray.length();
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}

		}

		if (failSize == 0) {
			// A non-null mSubmitTask blocks a second concurrent submission; only stopAllTask
			// clears it.
			if (mSubmitTask == null) {

				LoadingDialog.showProgressDialog(this, handler);
				mSubmitTask = new SubmitCommentsTask(this, handler);
				Log.i("uploadImages", "fileList==================：" + imgPara);
				// Parameter order is product id, text, speed, quality, attitude, then image paths,
				// for example {"42","good","5","4","3","a.jpg,b.jpg"}.
				String[] par = new String[] { mProductId, content, String.valueOf(speedNum),
						String.valueOf(qualityNum), String.valueOf(attitudeNum), imgPara };
				mSubmitTask.execute(par);

			}

		} else {
			final CommonTipDialog lmDialog = new CommonTipDialog(mContext);
			lmDialog.setSecondLineContentVisi(View.GONE);
			lmDialog.setFirstLineContent("部分图片上传失败，是否继续发布?");
			// Cancelling only closes the dialog and leaves mSubmitTask null, so the user can
			// submit again.
			lmDialog.setNegativeBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lmDialog.dismiss();

				}
			});

			lmDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mSubmitTask == null) {

						mSubmitTask = new SubmitCommentsTask(ActAppraise2.this, handler);
						Log.i("uploadImages", "fileList==================：" + imgPara);
						// These are the same parameters as the direct path, so only the images
						// that uploaded successfully are sent.
						String[] par = new String[] { mProductId, content, String.valueOf(speedNum),
								String.valueOf(qualityNum), String.valueOf(attitudeNum), imgPara };
						mSubmitTask.execute(par);

					}
					lmDialog.dismiss();

				}
			});
			lmDialog.show();
			Log.e("uploadImages", "==============failCount====" + failSize);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 8 with RESULT_OK is the image selection result. Its "select_result" list
		// replaces mItems and is passed to the grid adapter.
		if (requestCode == 8 && resultCode == RESULT_OK) {

			mItems = data.getStringArrayListExtra("select_result");
			mAdapter.add(mItems);
			// The newline-joined list is built only for the log line below.
			StringBuilder sb = new StringBuilder();
			for (String p : mItems) {
				sb.append(p);
				sb.append("\n");
			}
			Log.e("onActivityResult", "StringBuilder===  " + sb.toString());
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// The cast drops the fraction, so a 3.5-star rating is stored as 3.
		int numStars = (int) rating;

		// One listener serves all three bars, and the bar's id picks which score field is updated.
		switch (ratingBar.getId()) {
		case R.id.speed_rating:
			speedNum = numStars;
			break;
		case R.id.attitude_rating:
			attitudeNum = numStars;
			break;
		case R.id.quality_rating:
			qualityNum = numStars;
			break;
		}

	}
}
