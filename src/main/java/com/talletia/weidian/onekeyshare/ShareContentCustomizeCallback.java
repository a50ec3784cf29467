package com.talletia.weidian.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Description:分享自定义回调（不同平台来显示不一样的内容）
 */
public interface ShareContentCustomizeCallback {
	/** 在自动授权完成，分享执行之前回调，开发者可以通此回调按照不同的平台来自定义不同的分享内容 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
