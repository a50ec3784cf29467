// Stand-in for ShareSDK (cn.sharesdk.framework): knows the platform classes this app names (and
// those registered) and hands out a Platform for a name; there is no service to start or stop.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareSDK {

    /** A platform's NAME is its class's simple name. */
    private static final List<Class<? extends Platform>> PLATFORMS = new ArrayList<Class<? extends Platform>>(
            Arrays.<Class<? extends Platform>>asList(Douban.class, Renren.class, SinaWeibo.class, ShortMessage.class,
                    QQ.class, QZone.class, TencentWeibo.class, Wechat.class, WechatMoments.class, Yixin.class));

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static synchronized void registerPlatform(Class<? extends Platform> platform) {
        if (!PLATFORMS.contains(platform)) {
            PLATFORMS.add(platform);
        }
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        for (Class<? extends Platform> platform : PLATFORMS) {
            if (platform.getSimpleName().equals(name)) {
                try {
                    return platform.getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }
}
