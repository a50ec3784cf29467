/*
 * Declares one callback that receives per-platform share data as nested maps.
 */
package com.talletia.weidian.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	/** 传递了分享关闭监听器之后的分享结果监听 */
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareData);
}
