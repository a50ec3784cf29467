/*
 * Shows a store's public profile. The store name and ID arrive as Intent extras, and onCreate
 * starts two background tasks on a two-thread pool: one for the profile fields and one for the
 * background images. Both tasks report back through the shared handler. The handler clears that
 * task's field and routes its JSON reply by message code to onSetInfo or onSetBackground. Any
 * handling error, or a code-0 message, shows a timeout toast and runs stopAllTask. The message
 * button opens ChatActivity for the same store.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainPersonalImage;
import com.talletia.weidian.task.GetMyProfileV4Task;
import com.talletia.weidian.util.FontUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarShopInfoActivity extends BaseActivity {
	private SliderLayout mSliderLayout;
	
	private EditText et_emotion;
	private EditText et_job;
	private EditText et_company;
	private EditText et_school;
	private EditText et_movie;
	private EditText et_music;
	private EditText et_area;
	private EditText et_introduce;
	private EditText et_nickname;
	private EditText et_weixin;
	private EditText et_signature;
	private EditText et_birth;
	private TextView tv_top_title;
	private LinearLayout ll_back;
	private TextView star_shop_message;
	
	/**
	 * Both values are read from the Intent in initValue. storeid is the single argument of both
	 * tasks, and together with storeName it is forwarded to ChatActivity.
	 */
	private String storeid = null;
	private String storeName = null;
	/**
	 * Non-null only while the task is pending. The handler nulls it on its result, so stopAllTask
	 * skips a task that has already answered.
	 */
	private GetMyProfileV4Task getMyProfileTask = null;
	private GainPersonalImage gainPersonalImageTask = null;
	/**
	 * Two threads let the profile and image tasks run side by side instead of queuing. stopAllTask
	 * shuts the pool down, and initValue rebuilds it if it is null or already shut down.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_starshop_info);
		
		mContext = this;
		initView();
		initValue();
	}

	
	
	/**
	 * Created during construction, so it handles both tasks' replies on the main thread. The
	 * progress dialog is dismissed on the first message of any kind, so it closes when either task
	 * answers even if the other is still running. JSONExceptions thrown by onSetInfo or
	 * onSetBackground land in the catch and are shown as the same timeout toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 95:
					getMyProfileTask = null;
					onSetInfo(msg.obj);
					break;
				case 288:
					gainPersonalImageTask = null;
					onSetBackground(msg.obj);
					break;
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// A timeout message stops both tasks and the pool, not only the task that sent
					// it.
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};

	@Override
	public void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star_shop_message:
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("name", storeName);
			intent.putExtra("storeid", storeid);
			mContext.startActivity(intent);
			break;
		case R.id.ll_back:
			StarShopInfoActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Must run after setContentView and after mContext is set, because it looks views up in the
	 * layout and passes mContext to FontUtil. The slider only gets its transformer, indicator and
	 * 4000 ms duration here; its slides are added later by initSliderValus.
	 */
	private void initView() {
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setVisibility(View.VISIBLE);
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_birth = (EditText) findViewById(R.id.et_birth);
		et_weixin = (EditText) findViewById(R.id.et_weixin);
		et_signature = (EditText) findViewById(R.id.et_signature);
		et_emotion = (EditText) findViewById(R.id.et_emotion);
		et_job = (EditText) findViewById(R.id.et_job);
		et_company = (EditText) findViewById(R.id.et_company);
		et_school = (EditText) findViewById(R.id.et_school);
		et_movie = (EditText) findViewById(R.id.et_movie);
		et_music = (EditText) findViewById(R.id.et_music);
		et_area = (EditText) findViewById(R.id.et_area);
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		
		mSliderLayout = (SliderLayout) findViewById(R.id.star_shop_slider);
		mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSliderLayout.setCustomAnimation(new DescriptionAnimation());
		mSliderLayout.setDuration(4000);
		
		star_shop_message = (TextView) findViewById(R.id.star_shop_message);
		star_shop_message.setOnClickListener(this);
		
		FontUtil.setFont(tv_top_title, mContext,"fonts/zhunyuan.ttf");
		
		FontUtil.setFont(et_nickname, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_birth, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_weixin, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_signature, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_emotion, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_job, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_company, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_school, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_movie, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_music, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_area, mContext,"fonts/xiyuan.ttf");
		FontUtil.setFont(et_introduce, mContext,"fonts/xiyuan.ttf");
	}

	/**
	 * Depends on initView having set tv_top_title. Opens the progress dialog bound to the handler,
	 * then submits both tasks with the same store ID; their replies can arrive in either order.
	 */
	private void initValue() {
		storeName = getIntent().getStringExtra("name");
		// A missing name extra makes the title start with the text "null", because string
		// concatenation turns the null into that text.
		tv_top_title.setText(storeName+getString(R.string.star_shop_info));
		storeid = getIntent().getStringExtra("storeid");
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(2);
		}
		LoadingDialog.showProgressDialog(this, handler);
		getMyProfileTask = new GetMyProfileV4Task(this, handler);
		getMyProfileTask.executeOnExecutor(threadPool, new String[] { storeid });
		gainPersonalImageTask = new GainPersonalImage(handler, this);
		gainPersonalImageTask.executeOnExecutor(threadPool,new String[] { storeid });
	}
	
	/**
	 * Rebuilds the slider from scratch. Earlier slides are removed first, so a repeated result
	 * replaces them instead of appending duplicates. Each URL becomes one center-cropped slide in
	 * list order, and an empty list leaves the slider empty.
	 */
	private void initSliderValus(List<String> bgList) throws JSONException {
		mSliderLayout.removeAllSliders();
		final int size = bgList.size();
		for (int i = 0; i < size; i++) {
			DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
			String imgUrl = bgList.get(i);
			Log.e("sliderLayout", "imgUrl：" + imgUrl); 
			defaultSliderView.image(imgUrl)
					.setScaleType(BaseSliderView.ScaleType.CenterCrop)
					.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
								@Override
								public void onSliderClick(BaseSliderView slider) {
								}
							});
			mSliderLayout.addSlider(defaultSliderView);
		}
	}
	
	/**
	 * Accepts the reply only when ResultCode is "1000" and Data is neither empty nor the text
	 * "null"; otherwise it toasts the server's Message. A reply missing ResultCode, Data or
	 * Message throws, and the handler reports that as a timeout.
	 */
	private void onSetInfo(Object obj) throws JSONException {
		JSONObject jo = new JSONObject(obj.toString());
		if (jo.getString("ResultCode").equals("1000")
				&& !jo.getString("Data").equalsIgnoreCase("null")
				&& jo.getString("Data").length() > 0) {
			refreshViewValue(jo.getJSONObject("Data"));
		} else {
			Toast.makeText(mContext, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Data is an array here, but its text form is read through getString to test its length. The
	 * threshold of 5 rejects short texts such as "[]" (length 2), so an empty image list shows the
	 * server's Message and leaves the old slides in place. Every array element must carry pic_url,
	 * or the JSONException reaches the handler.
	 */
	private void onSetBackground(Object obj) throws JSONException {
		JSONObject jo = new JSONObject(obj.toString());
		if (jo.getString("ResultCode").equals("1000")
				&& !jo.getString("Data").equalsIgnoreCase("null")
				&& jo.getString("Data").length() >= 5) {
			JSONArray ListBackgroundArray = jo.getJSONArray("Data");
			List<String> bgList = new ArrayList<String>();
			for (int i = 0; i < ListBackgroundArray.length(); i++) {
				bgList.add(ListBackgroundArray.getJSONObject(i)
						.getString("pic_url"));
			}
			initSliderValus(bgList);
		} else {
			Toast.makeText(mContext, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Each reply key maps to one field, and setViewValue handles its own exceptions, so a missing
	 * key does not stop the remaining fields.
	 */
	private void refreshViewValue(JSONObject jsonObject) throws JSONException {
		setViewValue(jsonObject, "nickname", et_nickname);
		setViewValue(jsonObject, "birthday", et_birth);
		setViewValue(jsonObject, "weixin", et_weixin);
		setViewValue(jsonObject, "note", et_signature);
		setViewValue(jsonObject, "marry", et_emotion);
		setViewValue(jsonObject, "occupation", et_job);
		setViewValue(jsonObject, "company", et_company);
		setViewValue(jsonObject, "school", et_school);
		setViewValue(jsonObject, "hb_movie", et_movie);
		setViewValue(jsonObject, "hb_music", et_music);
		setViewValue(jsonObject, "hb_area", et_area);
		setViewValue(jsonObject, "personaldesc", et_introduce);
	}
	
	/**
	 * Leaves the field as it was when the key is absent (the exception is caught and only printed)
	 * or the value is empty, so existing text is not blanked.
	 */
	private void setViewValue(JSONObject jsonObject, String key, EditText tv) {
		try {
			String value = jsonObject.getString(key);
			if (!TextUtils.isEmpty(value)) {
				tv.setText(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can run more than once: each task field is nulled after cancel, and calling shutdown on a
	 * pool that is already shut down has no further effect.
	 */
	private void stopAllTask() {
		if (getMyProfileTask != null) {
			getMyProfileTask.cancel(true);
			getMyProfileTask = null;
		}
		if (gainPersonalImageTask != null) {
			gainPersonalImageTask.cancel(true);
			gainPersonalImageTask = null;
		}
		if (threadPool != null) {
			threadPool.shutdown();
		}
	}
}
