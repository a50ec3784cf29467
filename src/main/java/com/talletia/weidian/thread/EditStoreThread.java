/*
 * Pushes store settings (name, logo string, WeixinNum, theme id, the isShowPhoneNum int and other
 * contact text) to the server as one EditStore request, then posts the reply to the Handler under
 * what 37, or what 0 with a null obj if anything throws.
 */
package com.talletia.weidian.thread;

import android.content.Context;
import android.os.Handler;

import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;

public class EditStoreThread extends PublicThread {

	private String StoreName = "";
	private String StoreLogo = "";
	private String WeixinNum = "";

	private int mThemeId = 0;
	private int mIsShowPhoneNum = 0;
	private String mOtherContactInfo = "";

	public EditStoreThread(Handler handler, String mStoreName,
			String mStoreLogo, String mWeixinNum, int themeId,
			int isShowPhoneNum, String otherContactInfo, Context context) {
		this.mContext = context;
		this.mHandler = handler;
		this.StoreName = mStoreName;
		this.StoreLogo = mStoreLogo;
		this.WeixinNum = mWeixinNum;
		this.mThemeId = themeId;
		this.mIsShowPhoneNum = isShowPhoneNum;
		this.mOtherContactInfo = otherContactInfo;
	}

	@Override
	public void run() {
		super.run();

		try {
			HashMap<String, Object> pojo = new HashMap<String, Object>();
			// Several keys differ from the field names: StoreName goes as "storeName",
			// mOtherContactInfo as "otherContacts" and mIsShowPhoneNum as "isShowPhoneNo", so
			// renaming fields must keep these strings as they are.
			pojo.put("storeName", this.StoreName);
			pojo.put("StoreLogo", this.StoreLogo);
			pojo.put("WeixinNum", this.WeixinNum);
			pojo.put("themeId", this.mThemeId);
			pojo.put("otherContacts", this.mOtherContactInfo);
			pojo.put("isShowPhoneNo", this.mIsShowPhoneNum);

			String resultStr = HttpUtil.getHttpObject("EditStore", pojo,
					mContext);
			sendMessage(37, resultStr, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(0, null, 0, 0);
		}
	}
}
