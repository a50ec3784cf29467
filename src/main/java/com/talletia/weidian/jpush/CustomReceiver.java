/*
 * Turns a broadcast carrying a JSON payload in its push extra into a launch of the matching
 * screen. The payload's msgtype picks the destination: goods detail (only with a non-empty token),
 * order share or order info by status, a web page, a best-sellers list, task detail or task helper
 * detail. Its objectid, plus url or status where needed, go into the launched intent's extras.
 * Unknown types, an empty payload and any parse failure open nothing.
 */
package com.talletia.weidian.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.weidian.activity.ActOrderInfo2;
import com.talletia.weidian.activity.GoodsDetailActivity;
import com.talletia.weidian.activity.OrderShareActivity;
import com.talletia.weidian.activity.SalesBestDoubleActivity;
import com.talletia.weidian.activity.TaskDetailActivity2;
import com.talletia.weidian.activity.TaskHelperDetailActivity;
import com.talletia.weidian.activity.WebActivity;
import com.talletia.weidian.util.Contents;

import org.json.JSONObject;

public class CustomReceiver extends BroadcastReceiver {
	private String TAG = "CustomReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			String content = intent.getStringExtra("push");
			Log.d(TAG, "content : " + content);
			if(!TextUtils.isEmpty(content)){
				Intent mIntent = null;
				Bundle bundle = new Bundle();
				JSONObject jsonObject = new JSONObject(content);
				String objectid = "", url = "";
				// getString throws JSONException when a key is missing, so a payload lacking
				// msgtype, objectid, url, activitytype or msg opens nothing; the catch below
				// absorbs it.
				String msgtype = jsonObject.getString("msgtype");
				objectid = jsonObject.getString("objectid");
				url = jsonObject.getString("url");
				jsonObject.getString("activitytype");
				jsonObject.getString("msg");
				// parseInt throws for a non-numeric msgtype, which is also caught below; 5 and any
				// other unlisted value fall to default and return.
				switch(Integer .parseInt(msgtype)){
				case 1:
					// With an empty token nothing is launched for this type.
					if(!TextUtils.isEmpty(Contents.TOKEN)){
						mIntent = new Intent(context,GoodsDetailActivity.class);
						mIntent.putExtra("id", objectid);
					}
					else{
						return;
					}
					break;
				case 2:
					// Status 2 opens the share screen; any other value opens order info with the
					// status passed through, e.g. status 3 gives status=3 and orderid 0.
					int type = Integer.parseInt(jsonObject.getString("status"));
					if(type == 2){
						mIntent = new Intent(context,OrderShareActivity.class);
						bundle.putString("orderid", objectid);
						bundle.putInt("order_type", type);
					}
					else{
						mIntent = new Intent(context,ActOrderInfo2.class);
						bundle.putString("orderNo", objectid);
						bundle.putInt("orderid", 0);
						bundle.putInt("status", type);
					}
					break;
				case 3:
					mIntent = new Intent(context,WebActivity.class);
					bundle.putBoolean("sharenews", false);
					bundle.putString("id", objectid);
					bundle.putString("url", url);
					bundle.putBoolean("load_info", false);
					break;
				case 4:
					mIntent = new Intent(context,SalesBestDoubleActivity.class);
					bundle.putString("hot_view", objectid);
					bundle.putString("ORDERSTYLE_ID", objectid);
					bundle.putString("isHotSale", "2");
					break;
				case 6:
					mIntent = new Intent(context, TaskDetailActivity2.class);
					bundle.putString("taskId", objectid);
					break;
				case 7:
					mIntent = new Intent(context, TaskHelperDetailActivity.class);
					bundle.putString("Strategy_Id", objectid);
					break;
				default:
					return;
				}
				// Every case that reaches here has assigned mIntent, because the branches that
				// leave it unassigned return first.
				mIntent.putExtras(bundle);
				// A receiver's context is not an activity, so the new-task flag is needed for
				// startActivity to succeed.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mIntent);
			}
		} catch (Exception e) {


			e.printStackTrace();
		}



	}

}
