/*
 * Stops the shared DownloadExcutor whenever it receives a broadcast in which Wi-Fi is reported
 * absent or unavailable. An available mobile connection does not prevent the shutdown.
 */
package com.talletia.weidian.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talletia.weidian.download.DownloadExcutor;

public class NetworkReceiver extends BroadcastReceiver { 
	
	   @Override 
	   public void onReceive(Context context, Intent intent) { 
	       // wifi不可用时停止下载
	       ConnectivityManager connectMgr = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	       connectMgr
	               .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	       NetworkInfo wifiNetInfo = connectMgr
	               .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		   // A null NetworkInfo, returned when the device has no Wi-Fi type, is treated like
		   // unavailable Wi-Fi.
		   if(wifiNetInfo == null || !wifiNetInfo.isAvailable()) {
			   DownloadExcutor.getInstance().shutdown();
		   }
	       
	   } 
	}
