/*
 * Shows the share panel in a full-width dialog at the bottom of the screen and shares to the
 * platforms picked in it. OnekeyShare builds this page with the share map and callbacks, gives it
 * to the panel view as its parent, and calls show with that view. The panel then calls
 * onPlatformIconClick. Each picked platform gets ShareParams built from the same map, optionally
 * adjusted by the customize callback, and reports results back to this object, which shows a toast
 * on success.
 */
package com.talletia.weidian.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享面板：在屏幕底部的对话框里显示 MySharePlatformView，把分享内容交给选中的平台。
 */
public class MyPlatformListPage implements PlatformActionListener {

    private final Context context;
    private final HashMap<String, Object> reqData;
    private final ShareContentCustomizeCallback customizeCallback;
    private final MySharePlatformView.ShareDialogOnClickListener dialogOnClickListener;
    /**
     * Null until show runs; finish checks it, so calling finish earlier does nothing.
     */
    private Dialog dialog;

    public MyPlatformListPage(Context context, HashMap<String, Object> reqData,
                              ShareContentCustomizeCallback customizeCallback,
                              MySharePlatformView.ShareDialogOnClickListener dialogOnClickListener) {
        this.context = context;
        this.reqData = reqData;
        this.customizeCallback = customizeCallback;
        this.dialogOnClickListener = dialogOnClickListener;
    }

    public Context getContext() {
        return context;
    }

    public void show(View panel) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(panel);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width with wrapped height, so the panel sits as a strip along the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void finish() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** 分享到选中的平台，然后关闭面板；v 可为 null（服务器生成链接之后） */
    public void onPlatformIconClick(View v, ArrayList<Object> platforms) {
        if (dialogOnClickListener != null) {
            // The listener runs before any sharing starts. It receives the clicked view's id, or 0
            // when v is null.
            dialogOnClickListener.onClick(v == null ? 0 : v.getId());
        }
        for (Object item : platforms) {
            Platform platform = (Platform) item;
            Platform.ShareParams params = new Platform.ShareParams(reqData);
            if (customizeCallback != null) {
                // The callback can change the params for this platform before the share starts.
                customizeCallback.onShare(platform, params);
            }
            platform.setPlatformActionListener(this);
            platform.share(params);
        }
        // The dialog closes as soon as the share calls are issued, without waiting for their
        // results.
        finish();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
    }
}
