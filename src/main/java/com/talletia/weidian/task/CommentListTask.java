/*
 * Fetches comments for one shared order from the wish server, always requesting page 1 with page
 * size 50. ResultCode "1000" gives code 293, and any other code or no reply gives 294. A parse
 * failure gives 0, with the raw body attached.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentListTask extends PublicAsyncTask {
	public CommentListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// params[0]:shareOrderID
		String json = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Paging is fixed, so a caller cannot ask for later pages; only the shared order id
			// comes from params.
			map.put("pageInex", "1");
			map.put("pageSize", "50");
			map.put("shareOrderID", params[0]);
			json = HttpUtil.getHttp(Contents.URL_WISH + "/api/ShareOrder/CommentList", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(294, result, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(293, result, 0, 0);
				} else {
					sendMessage(294, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, result, 0, 0);
			}
		}
	}
}
