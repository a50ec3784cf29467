/*
 * Lets the user fill in or edit a profile form and a grid of personal pictures, and sends both to
 * the server through background tasks that report back to one Handler. In "modify" mode the saved
 * profile is loaded first (message 95), and then the picture list is fetched (288). Pictures
 * picked from the gallery or the camera are uploaded by UploadImagesUtils. Each uploaded
 * "url|thumb" pair is collected, and when the batch ends (303) they are posted together and the
 * list is reloaded (284). The confirm button sends the thirteen form values, and success (96)
 * opens MainActivity. fileList and gainPicMap hold the shared grid state.
 */
package com.talletia.weidian.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.AddPicAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddPersonalImageTask;
import com.talletia.weidian.task.GainPersonalImageTask;
import com.talletia.weidian.task.GetMyProfileV4Task;
import com.talletia.weidian.task.ModifyProfileV4AsyncTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.MUtil;
import com.talletia.weidian.util.SDUtil;
import com.talletia.weidian.util.UiUtils;
import com.talletia.weidian.util.UploadImagesUtils;
import com.talletia.weidian.util.VpAux;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: FillShopperInfoActivity
 * @Description: 个性信息填写和编辑的Activity
 */
public class FillShopperInfoActivity extends BaseActivity {
	
	/**
	 * Tag used for the error logs in this activity.
	 */
	protected static final String TAG = "FillShopperInfoActivity";
	
	private LinearLayout ll_back;
	private TextView tv_top_title;
	private GridView gv_add_images;
	private AddPicAdapter adapter;
	/**
	 * Grid entries, in display order: remote thumbnail URLs and local file paths that are not yet
	 * uploaded. It is passed to AddPicAdapter, and every change to it here is followed by
	 * notifyDataSetChanged.
	 */
	private List<String> fileList = new ArrayList<String>();
	/**
	 * Copy of fileList handed to the gallery picker, so the picker can show the current selection.
	 */
	private ArrayList<String> imgfilelist = null;
	/**
	 * Output path chosen just before the camera starts; it is read back when request 1 returns.
	 */
	private String picturePath = "";
	/**
	 * 提交个性信息任务
	 */
	private ModifyProfileV4AsyncTask submitShopperInfoTask = null;
	
	/**
	 * 获取个性信息任务
	 */
	private GetMyProfileV4Task getMyProfileTask = null;
	
	/**
	 * Posts newly uploaded pictures; it is set to null when message 284 or 285 arrives.
	 */
	private AddPersonalImageTask addPersonalImageTask;
	
	/**
	 * Fetches the picture list; it is set to null when message 288 or 289 arrives.
	 */
	private GainPersonalImageTask gainPersonalImageTask;
	
	/**
	 * Present only while an upload batch runs; it is released when message 303 arrives.
	 */
	private UploadImagesUtils uploadImagesUtils;
	
	/**
	 * Request code for the single-picture preview, kept apart from 0 (gallery) and 1 (camera).
	 */
	protected static final int RESULT_DELETE_PIC = 5; 
	
	/**
	 * Server JSON for each picture, keyed by thumbnail_url, which is the same string stored in
	 * fileList, so a grid entry can be matched back to its pic_id and full URL.
	 */
	private Map<String, JSONObject> gainPicMap = new HashMap<String, JSONObject>();
	
	/**
	 * Grid index last tapped; the preview result uses it to know which entry to delete.
	 */
	private int curPosition;
	
	private EditText et_nickname;
	
	private EditText et_birth;
	
	private EditText et_weixin;
	
	private EditText et_signature;
	
	private EditText et_emotion;
	
	private EditText et_job;
	
	private EditText et_company;
	
	private EditText et_school;
	
	private EditText et_movie;
	
	private EditText et_music;
	
	private EditText et_area;
	
	private EditText et_introduce;
	
	private ToggleButton tb_open;
	
	int executeCount = 0;
	
	/**
	 * Collects one "url|thumb" string per successful upload in the current batch.
	 */
	JSONArray addNewPicJArray = new JSONArray();
	
	/**
	 * Cancels each running task with interrupt and sets its field to null, so later null checks
	 * see no task running. The upload helper is not touched here.
	 */
	public void stopAllTask(){
		if (submitShopperInfoTask != null) {
			submitShopperInfoTask.cancel(true);
			submitShopperInfoTask = null;
		} 
		if (getMyProfileTask != null) {
			getMyProfileTask.cancel(true);
			getMyProfileTask = null;
		} 
		if(addPersonalImageTask != null) {
			addPersonalImageTask.cancel(true);
			addPersonalImageTask = null;
		} 
		if(gainPersonalImageTask != null) {
			gainPersonalImageTask.cancel(true);
			gainPersonalImageTask = null;
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so every branch runs on the UI thread. Any
	 * exception thrown in a branch is caught below: the dialog is dismissed, a timeout toast is
	 * shown and all tasks stop.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {
				// 网络超时
				case 0:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(FillShopperInfoActivity.this, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// 修改资料成功
				case 96:
					Toast.makeText(FillShopperInfoActivity.this,
							getString(R.string.modify_profile_succ), Toast.LENGTH_SHORT).show();
					LoadingDialog.dismissProgressDialog();
					// Success leaves this screen for MainActivity and finishes it, so Back does
					// not return to the form.
					Intent intent = new Intent(mContext,MainActivity.class);
					mContext.startActivity(intent);
					FillShopperInfoActivity.this.finish();
					break;
				// 修改资料失败
				case 1096:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(FillShopperInfoActivity.this,
							getString(R.string.modify_profile_fail), Toast.LENGTH_SHORT).show();
					break;
				// 获取资料成功
				case 95:
					// The field is cleared first, so a later stopAllTask does not cancel a task
					// that has already finished.
					getMyProfileTask = null;
					try {
						if (msg.obj != null) {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							String resultCode = jsonObject
									.getString("ResultCode");
							// Any ResultCode other than "1000" leaves the fields as they are, with
							// no toast.
							if ("1000"
									.equals(resultCode)) {
								JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
								refreshViewValue(jsonObjectData);
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
						Toast.makeText(mContext, getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
					}
					// The picture fetch is chained here even after a parse error. The progress
					// dialog from initValue stays up until message 288 or 289.
					runGetPersonalImageTask();
					break;
				// Dismisses the dialog and cancels every task field.
				case 155:
					LoadingDialog.dismissProgressDialog();
					stopAllTask();
					break;
				// 图片批量上传结束
				case 303:
					// The helper is released before its result is used, so uploadImagesUtils is
					// null from here on.
					releaseUploadImagesUtils();
					onFinishUploadImagesPatch(msg.obj.toString());
					break;
				// 添加个人图片成功
				case 284:
					addPersonalImageTask = null;
					Toast.makeText(FillShopperInfoActivity.this,
							getString(R.string.add_personalimage_success), Toast.LENGTH_SHORT).show();
					// Reloading replaces the local paths in fileList with server thumbnails, so
					// getImageList then finds nothing left to upload.
					runGetPersonalImageTask();
					break;
				// 添加个人图片失败
				case 285:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(FillShopperInfoActivity.this,
							getString(R.string.add_personalimage_fail), Toast.LENGTH_SHORT).show();
					addPersonalImageTask = null;
					break;
				// 获取个人图片成功
				case 288:
					// This dismissal ends the loading that was started by initValue or by an
					// upload.
					LoadingDialog.dismissProgressDialog();
					gainPersonalImageTask = null;
					try {
						if (msg.obj != null) {
							JSONObject jsonObject = new JSONObject(msg.obj.toString());
							String resultCode = jsonObject.getString("ResultCode");
							if ("1000".equals(resultCode)) {
								JSONArray gainPicJsonArray = jsonObject.getJSONArray("Data");
								refreshPersonalImage(gainPicJsonArray);
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
						Toast.makeText(mContext, getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
					}
					break;
				// 获取个人图片失败
				case 289:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(FillShopperInfoActivity.this,
							getString(R.string.gain_personalimage_fail), Toast.LENGTH_SHORT).show();
					gainPersonalImageTask = null;
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(FillShopperInfoActivity.this,
						getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
	/**
	 * Replaces the grid contents with each entry's thumbnail_url. A malformed entry is skipped on
	 * its own without aborting the loop. gainPicMap is only added to, never cleared, so keys for
	 * deleted pictures can remain.
	 */
	protected void refreshPersonalImage(JSONArray picJsonArray) {
		fileList.clear();
		for(int i = 0; i < picJsonArray.length();i++){
			try {
				JSONObject json = picJsonArray.getJSONObject(i);
				fileList.add(json.getString("thumbnail_url"));
				gainPicMap.put(json.getString("thumbnail_url"), json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Overwrites the field without cancelling an earlier fetch that may still be running.
	 */
	protected void runGetPersonalImageTask() {
		gainPersonalImageTask = new GainPersonalImageTask(this, handler);
		gainPersonalImageTask.execute();		
	}

	/**
	 * Order matters. initImages fills fileList before initView builds the adapter from it.
	 * Listeners are set after their views exist. initValue comes last because its result writes
	 * into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_fill_shopper_info, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		
		initTopBar();
		initImages();
		initView();
		initEvent();
		initValue();
	}
	
	/**
	 * Copies each profile key into its field. A missing or empty value leaves the field's current
	 * text. A missing "isopen" throws out to the caller's JSONException handler.
	 */
	private void refreshViewValue(JSONObject jsonObject) throws JSONException{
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
		setOpenStatus(jsonObject);
	}
	
	private void setOpenStatus(JSONObject jsonObject) throws JSONException{
		String value = jsonObject.getString("isopen");
		// Only the exact string "1" checks the toggle; any other value, such as "0", unchecks it.
		if(!TextUtils.isEmpty(value) && value.equals("1")){
			tb_open.setChecked(true);
		}else{
			tb_open.setChecked(false);
		}
	}
	
	/**
	 * Exceptions are swallowed for each key, so one missing key does not stop the fields that
	 * follow.
	 */
	private void setViewValue(JSONObject jsonObject, String key, EditText tv){
		try{
			String value = jsonObject.getString(key);
			if(!TextUtils.isEmpty(value)){
				tv.setText(value);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only the "type" extra "modify" loads saved data; in any other case the form starts empty
	 * apart from the preloaded pictures.
	 */
	private void initValue() {
		String type = this.getIntent().getStringExtra("type");
		if(!TextUtils.isEmpty(type) && type.equals("modify")){
			LoadingDialog.showProgressDialog(this, handler);
			getMyProfileTask = new GetMyProfileV4Task(this, handler);
			getMyProfileTask.execute();
		}
	}

	/**
	 * Preloads grid paths passed by the caller under "files", keeping their order.
	 */
	private void initImages() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getStringArrayList("files") != null) {
			ArrayList<String> filePaths = bundle.getStringArrayList("files");
			for (int i = 0; i < filePaths.size(); i++) {
				fileList.add(filePaths.get(i));
			}
		}
	}

	/**
	 * Both the confirm button and the birth field route their clicks to this activity's onClick.
	 */
	private void initView() {
		gv_add_images = (GridView) findViewById(R.id.gv_add_images);
		adapter = new AddPicAdapter(mContext, fileList);
		gv_add_images.setAdapter(adapter);
		
		TextView btn_confim = (TextView) findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(this);
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		
		et_birth = (EditText) findViewById(R.id.et_birth);
		et_birth.setOnClickListener(this);
		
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
		
		tb_open = (ToggleButton) findViewById(R.id.tb_open);
	}

	private void initEvent() {
		gv_add_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				curPosition = position;
				// A position equal to fileList.size() is taken as the cell past the last picture,
				// and it opens the source chooser.
				if (position == fileList.size()) {
					showSelectPicDialog();
				}else{
					Intent picIntent = new Intent(mContext,
							PreviewPicActivity.class);
					JSONArray path = new JSONArray();
					JSONArray picJsonInfo = new JSONArray();
					for(int i = 0; i < fileList.size(); i++){
						JSONObject jo = new JSONObject();
						try {
							jo.put("fileWebPath", fileList.get(i));
							picJsonInfo.put(gainPicMap.get(fileList.get(i)));
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
						path.put(jo);
					}
					picIntent.putExtra("location", "" + position);
					picIntent.putExtra("pathArray", path.toString());
					picIntent.putExtra("local", false);
					picIntent.putExtra("picSelectCount", 6);
					picIntent.putStringArrayListExtra("filelist",  new ArrayList<String>());
					picIntent.putExtra("picInfoJsonArray", picJsonInfo.toString());
					String picPath = fileList.get(position);
					// Only entries beginning with "http:" can be previewed. A local path that is
					// not yet uploaded just shows a note.
					if (!picPath.startsWith("http:")) {
						UiUtils.toastMessage(mContext, R.string.pic_preview_note);
					} else {
						JSONObject picJsonString = gainPicMap.get(picPath);
						Intent previewIntent = new Intent(mContext, PreviewPicSingleActivity.class);
						try {
							previewIntent.putExtra("pic_id", picJsonString.getString("pic_id"));
							previewIntent.putExtra("thumb_path", picJsonString.getString("thumbnail_url"));
							previewIntent.putExtra("path", picJsonString.getString("pic_url"));
							// The result returns to onActivityResult, where the "delpic" flag
							// removes the entry at curPosition.
							startActivityForResult(previewIntent, RESULT_DELETE_PIC);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(FillShopperInfoActivity.this,
									getString(R.string.gain_personalimage_fail), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		
		// The first tap on the field gives it focus and opens the picker here; later taps go
		// through onClick instead.
		et_birth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					showDatePickerDialog();
				}
			}
		});
	}

	/**
	 * Seeds the picker from the field text parsed as "yyyy/MM/dd", or from today when the field is
	 * empty. Calendar and DatePicker months are zero-based, so one is added before writing.
	 * Picking the third month, day 5, gives monthOfYear 2 and the text "year/3/5", with no zero
	 * padding.
	 */
	private void showDatePickerDialog() {
		String userBirth = et_birth.getText().toString();
		Calendar calendar = Calendar.getInstance();  
		if (!TextUtils.isEmpty(userBirth)) {
			Date date = MUtil.strDate2ObjDate("yyyy/MM/dd", userBirth);
	        calendar.setTime(date); 
		}
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, 
                new DatePickerDialog.OnDateSetListener() {
 
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                    	int month = monthOfYear + 1;
                        et_birth.setText(year + "/" + month + "/" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
	}

	/**
	 * Shows the back control and title; back just finishes the activity without saving.
	 */
	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);

		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FillShopperInfoActivity.this.finish();
			}
		});

		tv_top_title.setText(R.string.fill_shopper_info);
		FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.et_birth:
			showDatePickerDialog();
			break;
		// With no local pictures the profile is sent at once. Otherwise the upload starts instead,
		// and submitShopperInfo is not called on this path.
		case R.id.btn_confim:
			LoadingDialog.showProgressDialog(this, handler);
			
			List<String> imageList = getImageList();
			if(imageList.size() == 0){
				submitShopperInfo();
			}else{
				uploadLocalImage();
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Entries not starting with "http" count as local files still to upload. For example, a remote
	 * URL followed by "/sdcard/x.temp" yields just the second entry.
	 */
	private List<String> getImageList(){
		List<String> resList = new ArrayList<String>();
		for (String imagePath : fileList) {
			if (!imagePath.startsWith("http")) {
				resList.add(imagePath);
			}
		}
		return resList;
	}
	
	/**
	 * The array is positional, so the order here must match what ModifyProfileV4AsyncTask reads.
	 * The public flag goes last as "1" or "0". Exceptions are only printed.
	 */
	private void submitShopperInfo(){
		 try {
			String nickname = et_nickname.getText().toString();
			String birth = et_birth.getText().toString();
			String weixin = et_weixin.getText().toString();
					
			String signature = et_signature.getText().toString();
			String emotion = et_emotion.getText().toString();
			String job = et_job.getText().toString();
			String company = et_company.getText().toString();
			String school = et_school.getText().toString();
			String movie = et_movie.getText().toString();
			String music = et_music.getText().toString();
			String area = et_area.getText().toString();
			String introduce = et_introduce.getText().toString();
			String open = getOpenStatus();
			
			String[] par = { nickname, birth, weixin, signature, emotion, job, company,
					school, movie, music, area, introduce, open};
					
			submitShopperInfoTask = new ModifyProfileV4AsyncTask(this, handler);
			submitShopperInfoTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inverse of setOpenStatus: checked gives "1" and unchecked gives "0".
	 */
	private String getOpenStatus(){
		boolean checked = tb_open.isChecked();
		String open = "0";
		if(checked){
			open = "1";
		}
		return open;
	}
	
	/**
	 * Item 0 opens the gallery picker. Item 1 starts the camera with a timestamped ".temp" output
	 * file. That file goes under Contents.imagepath when external storage is mounted, and
	 * otherwise under the second entry of SDUtil.storePathList. Camera results return as request
	 * 1.
	 */
	private void showSelectPicDialog() {
			new AlertDialog.Builder(mContext)
					.setItems(
							new String[] {
									getResources().getText(R
											.string.AddWishActivity_select_from_gallery).toString(),
									getResources().getText(R
											.string.AddWishActivity_catch_from_camera).toString() },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {			
									switch (which) {
									case 0:
										showAllPicActivity();
										break;
									case 1:
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										if (Environment.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											picturePath = Contents.imagepath
													+ getCharacterAndNumber() + ".temp";
											Log.i("AddWish", "picturePath: "
													+ picturePath);
											intentFromCapture.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(picturePath)));
										} else {
											String[] SDCardPath = SDUtil.storePathList(mContext);
											picturePath = SDCardPath[1]
													+ "/zteweidian/image/"
													+ getCharacterAndNumber() + ".temp";
											Log.i("AddWish", "picturePath: "
													+ picturePath);
											intentFromCapture
													.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(new File(
																	picturePath)));
										}
										startActivityForResult(intentFromCapture, 1);
										break;
									default:
										break;
									}
								}
							}).create().show();
		}
	
	/**
	 * Sends a copy of the current entries with a limit of 6, so the picker can show what is
	 * already chosen. The result returns as request 0.
	 */
	private void showAllPicActivity(){
		imgfilelist = new ArrayList<String>();
		if (fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				imgfilelist.add(fileList.get(i));
			}
		}
		Intent intent = new Intent();
		intent.setClass(mContext, ImgFileListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", imgfilelist);
		bundle.putInt("picSelectCount", 6);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Formats the current time to the second as 14 digits, so two captures within the same second
	 * get the same file name.
	 */
	public static String getCharacterAndNumber() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		return str;
	}
	
	/**
	 * 回调任务执行结果
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 replaces the list from the gallery. Request 1 appends the camera file and
		// uploads it. RESULT_DELETE_PIC drops the tapped entry when the preview reports a
		// deletion. Any other result code leaves the list unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				updatePicList(data);
			}
			break;
		case 1:
			try {
				Log.i("AddWish", "Enter Success!");
				if (resultCode == RESULT_OK) {
					Log.i("AddWish", "" + picturePath);
					fileList.add(picturePath);
					adapter.notifyDataSetChanged();
					uploadLocalImage();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			break;
		case RESULT_DELETE_PIC:
			if (resultCode == RESULT_OK && data != null) {
				boolean delPic = data.getBooleanExtra("delpic", false);
				if (delPic) {
					// The map entry is removed first, while fileList.get(curPosition) still
					// returns its key.
					gainPicMap.remove(fileList.get(curPosition));
					fileList.remove(curPosition);
					adapter.notifyDataSetChanged();
				} 
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces the whole grid with the picker's returned "files". If that key is missing the list
	 * is kept, but the upload still runs.
	 */
	private void updatePicList(Intent data){
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			if (bundle.getStringArrayList("files") != null) {
				fileList.clear();
				ArrayList<String> filePaths = bundle
						.getStringArrayList("files");
				for (int i = 0; i < filePaths.size(); i++) {
					fileList.add(filePaths.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			uploadLocalImage();
		}
	}
	
	/**
	 * Does nothing when there are no local paths. A reply whose status is "1" adds its
	 * "path|thumb" string to addNewPicJArray. Failures and unparsable replies add nothing. The end
	 * of the batch arrives as message 303.
	 */
	private void uploadLocalImage(){
		List<String> imageList = getImageList();
		if (imageList.size() != 0) {
			LoadingDialog.showProgressDialog(this, handler);
			uploadImagesUtils = new UploadImagesUtils(mContext, handler, imageList,
					new UploadImagesUtils.UploadImageListener() {	
						@Override
						public void onUploadSuccess(int i, String result) {
							try {
								JSONObject jo = new JSONObject(result);
								if (jo.getString("status").equals("1")) {
									Log.i("uploadImages", "=========================上传文件成功");
									String url = jo.getString("path");
									String thumbUrl = jo.getString("thumb");
									String picPara = url + "|" + thumbUrl;
									addNewPicJArray.put(picPara);
								}
							} catch (JSONException e) {
								Log.i("uploadImages", "=========================上传文件失败");
								Log.e(TAG, e.toString());
							}
						}
						@Override
						public void onUploadFail(int i, String result) {
						}
					});
			uploadImagesUtils.beginUploadImages();
		}
	}
	
	/**
	 * 图片批量上传结束后<br/>
	 * 提交新增的个人图片
	 */
	protected void onFinishUploadImagesPatch(String failString) {
		// If no upload succeeded, the dialog closes with a timeout toast. Otherwise the collected
		// pairs are sent as one JSON array string, for example ["u1|t1","u2|t2"], and the array is
		// replaced so the next batch starts empty.
		String json = addNewPicJArray.toString();
		Log.d("fish", "json : " + json);
		if (addNewPicJArray.length() != 0) {
			submitPersonalImage(json);
			executeCount = 0;
			addNewPicJArray = null;
			addNewPicJArray = new JSONArray();
		} else {
			LoadingDialog.dismissProgressDialog();
			Toast.makeText(this,
					getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Passes the JSON string as the only task parameter; the result returns as message 284 or 285.
	 */
	public void submitPersonalImage(String photos) {
		try {
			String[] par = {photos};
			addPersonalImageTask = new AddPersonalImageTask(this, handler);
			addPersonalImageTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Tasks are cancelled before the views are torn down. Errors from releasing the views are
		// only printed, so super.onDestroy still runs.
		stopAllTask();
		try {
			VpAux.destroyView(this);
			for (int i = 0; i < gv_add_images.getChildCount(); i++) {
				destroyView(gv_add_images.getChildAt(i).findViewById(R.id.imageView1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * 将图片补丁对象资源释放掉
	 */
	private void releaseUploadImagesUtils() {
		// Must run once per batch, after the helper is created; the field is null afterwards.
		uploadImagesUtils.clean();
		uploadImagesUtils = null;
	}
}
