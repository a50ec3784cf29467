/*
 * Loads new messages between a store and the current user. doInBackground sends the store id and a
 * date, taken from its two string arguments in that order. onPostExecute sorts the reply into code
 * 2264, 2265 or 0 and passes it to the handler through the inherited sendMessage. With fewer than
 * two arguments the indexing throws; the exception is caught and the task ends with message 0 and
 * a null obj.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取这个商铺与这个用户新的通信记录
 */
public class GainNewStoreMessageTask extends PublicAsyncTask{

	public GainNewStoreMessageTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... arg0) {
		String result = null ;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("toStoreId", arg0[0]);
			hm.put("currentDate", arg0[1]);
			// Only echoes the date to standard output.
			System.out.println("currDate="+arg0[1]);
			result = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/GainNewStoreMessage", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			this.sendMessage(0, null, 0, 0);
		}else{
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ResultCode");
				// Only an exact "1000" gives 2264; any other ResultCode still carries the reply as
				// 2265. A missing key or bad JSON falls to the catch and sends 0 with no payload.
				if (code.equals("1000")) {
					this.sendMessage(2264, result, 0, 0);
				}else{
					this.sendMessage(2265, result, 0, 0);
				}
			} catch (Exception e) {
				this.sendMessage(0, null, 0, 0);
			}
		}
	}
}
