/*
 * Deletes a wish by its wallId and maps the reply to a handler code. It sends 149 when ResultCode
 * is "1000" and 150 for any other code. It sends 0 when there is no response or the response
 * cannot be parsed.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 删除许愿任务
 */
public class DeleteWishTask extends PublicAsyncTask {

	public DeleteWishTask(Context context,Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// param[0] is required; without it the index error is caught and the task reports code
			// 0.
			map.put("wallId", param[0]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/DeleteWishing", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (null == result) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject resultJson = new JSONObject(result);
				String code = resultJson.getString("ResultCode");
				if (code.equals("1000")) {
					sendMessage(149, result, 0, 0);
				} else {
					sendMessage(150, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
