// Stand-in for PlatformActionListener of ShareSDK (cn.sharesdk.framework): told when a platform
// has done its part of a share.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);
}
