// Stand-in for Platform of ShareSDK (cn.sharesdk.framework): a share target. With no client or
// network here, share() does the platform's part by answering onComplete on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    /** The content of a share, as the key/value map the share panel fills. */
    public static class ShareParams {
        private final HashMap<String, Object> mParams;

        public ShareParams(HashMap<String, Object> params) {
            mParams = new HashMap<String, Object>(params);
        }

        public String getText() {
            return (String) mParams.get("text");
        }

        public void setTitle(String title) {
            mParams.put("title", title);
        }

        public HashMap<String, Object> toMap() {
            return mParams;
        }
    }

    private final Context mContext;
    private final String mName;
    private PlatformActionListener mListener;

    protected Platform(Context context, String name) {
        mContext = context;
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public Context getContext() {
        return mContext;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void share(final ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onComplete(Platform.this, ACTION_SHARE, params.toMap());
                }
            }
        });
    }
}
