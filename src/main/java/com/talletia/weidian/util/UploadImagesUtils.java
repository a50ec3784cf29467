/*
 * Uploads a list of image files, one async task per file, all started at once. Each task decodes
 * and compresses its file off the main thread and posts the bytes to the upload endpoint. Each
 * task reports its list index to the listener as success or failure. All tasks of a batch share
 * executeCount and failJson. Because onPostExecute runs on the main thread, these updates happen
 * one at a time. When the count reaches the list size, message 303 carries a JSON array of the
 * failed paths.
 */
package com.talletia.weidian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talletia.weidian.R;
import com.talletia.weidian.task.PublicAsyncTask;

import java.util.HashMap;
import java.util.List;

/** 
 * @Description: 上传图片的工具类
 */
public class UploadImagesUtils {

	private UploadImageListener uploadImageListener;
	List<String> imageList ;
	Handler handler;
	private Context context;
	JSONArray failJson;
	private UploadImagesTask uploadImageTask;
	/**
	 * Reset by beginUploadImages and compared with the list size to detect the last completion.
	 */
	private int executeCount = 0;
	public UploadImagesUtils(Context context,Handler handler,List<String> imageList,UploadImageListener uploadImageListener){
		this.imageList = imageList;
		this.handler = handler;
		this.context = context;
		this.uploadImageListener = uploadImageListener;
	}
	
	public void beginUploadImages(){
		// An empty list starts no task, so message 303 is never sent.
		int size = imageList.size();
		failJson = new JSONArray();
		executeCount = 0;
		for (int i = 0; i < size; i++) {
			String path = imageList.get(i);
			// Only the last started task stays referenced here.
			uploadImageTask = new UploadImagesTask(context,handler, i, path, size);
			uploadImageTask.execute();
		}
	}
	public interface UploadImageListener{
		void onUploadSuccess(int index,String result);
		void onUploadFail(int index,String result);
	}
	
	public class UploadImagesTask extends PublicAsyncTask{

		int i;
		String fileName;
		String path;
		int size;
		
		public UploadImagesTask(Context c, Handler h, int i,String path,int size) {
			mContext = c;
			mHandler = h;
			this.i = i;
			this.path = path;
			this.size = size;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Takes the text after the last slash. For a path with no slash, lastIndexOf gives -1,
			// so the whole path is used.
			fileName = path.substring(path.lastIndexOf("/")+1, path.length());//获取文件名
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path );
				// A null result is treated as an upload failure in onPostExecute.
				if (bitmap == null) {
					return result;
				}
				byte[] bytes = BitmapUtils.bitmap2Bytes(BitmapUtils.compressImage(bitmap));
				HashMap<String, Object> params1 = new HashMap<String,Object>();
				Log.i("uploadImages", "thumPath==========："+path);
				Log.i("uploadImages", "bytes==========："+bytes);
				Log.i("uploadImages", "bitmap==========："+bitmap);
				params1.put("isThumbnail", "1");//是否生成缩略图
				params1.put("imgtype", "10");
				// Recycled once the bytes are extracted, before the slower network call.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();//回收bitmap
				}
				result = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", params1, fileName, bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			executeCount++;
			Log.i("uploadImages", "result==========："+result);
			try {
				// Null or empty means no reply, so the path is recorded as failed with a timeout
				// toast.
				if (TextUtils.isEmpty(result)) {
					UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
					failJson.add(path);
					uploadImageListener.onUploadFail(i,result);
					return;
				}
				// 返回内容不是合法JSON时视为上传失败
				JSONObject.parseObject(result);
				uploadImageListener.onUploadSuccess(i,result);
			} catch (JSONException e) {
				failJson.add(path);
				Log.i("uploadImages", "=========================上传文件失败");
				Log.e("fish", e.toString());
				uploadImageListener.onUploadFail(i,result);
			}finally{
				// Runs on every outcome, including the early return above. For example, with 3
				// images and 1 failure, the third completion sends 303 with a one-element array.
				checkIfTaskFinished();
			}
		}

		private void checkIfTaskFinished() {
			if (executeCount == size) {
				int failCount = failJson.size();
				if (failCount > 0) {
					Log.e("uploadImages", "=====================有"+failCount+"张图片未上传完成。");
				}
				// The two trailing zeros are the extra arguments to PublicAsyncTask's sendMessage.
				sendMessage(303, failJson.toString(),0,0);
			}
		}
		
	}

	public void clean() {
		// beginUploadImages also starts each batch with a new array.
		failJson.clear();
	}
}
