/*
 * Edits a consignee record by mapping fourteen positional arguments to named request fields and
 * sending them to the server. The reply is reported as code 192 when ResultCode is "1000" and as
 * 193 for other codes. It becomes code 0 when nothing usable came back.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class EditBookTask extends PublicAsyncTask {

	public EditBookTask(Context context,Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("consignee_id", param[0]);
			map.put("pay_username", param[1]);
			map.put("pay_usertel", param[2]);
			// isdefult is the only numeric field: "1" becomes 1, while a non-numeric value such as
			// "yes" throws, leaving result null and the task reporting code 0.
			map.put("isdefult", Integer.parseInt(param[3]));
			map.put("receiveUserName", param[4]);
			map.put("receiveUserTel", param[5]);
			map.put("provice", param[6]);
			map.put("provicecode", param[7]);
			map.put("city", param[8]);
			map.put("citycode", param[9]);
			map.put("deliveryArea", param[10]);
			map.put("deliveryAreacode", param[11]);
			map.put("deliveryAddress", param[12]);
			// Callers must supply all fourteen values in this order, indexes 0 to 13; a shorter
			// array fails the same way.
			map.put("deliveryZip", param[13]);
			
			result = HttpUtil.getHttp("/StoreServer/Store/EditBook", map);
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
					sendMessage(192, result, 0, 0);
				} else {
					sendMessage(193, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
