/*
 * Adjusts share parameters per platform just before sending; for WeChat Moments the title is
 * replaced by the share text, and other platforms are left unchanged.
 */
package com.talletia.weidian.demo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talletia.weidian.onekeyshare.ShareContentCustomizeCallback;

/**
 * 按平台调整分享内容：微信朋友圈只显示标题，标题改用分享文本。
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        if (WechatMoments.NAME.equals(platform.getName())) {
            paramsToShare.setTitle(paramsToShare.getText());
        }
    }
}
