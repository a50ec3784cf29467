/*
 * Collects share content and panel options, then opens the share panel. Content setters write
 * fixed keys into shareParamsMap, and show gives that same map object to both the panel view and
 * MyPlatformListPage. The other setters keep listeners and panel flags in fields. Each show call
 * builds a new page and view, makes the page the view's parent, and lets the page display the
 * view, so all setters need to run before show.
 */
package com.talletia.weidian.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * 一键分享：各 setter 把分享内容放进 MySharePlatformView 读取的 map，show 打开分享面板。
 */
public class OnekeyShare {

    /**
     * Keys are fixed, case-sensitive strings; setting the same content twice keeps the last value.
     */
    private final HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
    private boolean silent;
    private Context myShopActivity;
    private MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener;
    private ShareContentCustomizeCallback customizeCallback;
    private String tvShareTitle;
    /**
     * The share credit shows unless it is turned off here.
     */
    private boolean showShareCredit = true;
    private boolean isBtnCopyInfoHidden;
    private boolean isBtnPreHidden;
    private boolean isBtnEditHidden;
    private boolean isBtnDelHidden;

    public void setMyShopActvity(Context context) {
        // When set, show uses this context instead of the one passed to it.
        myShopActivity = context;
    }

    public void setShareDialogOnClickListener(MySharePlatformView.ShareDialogOnClickListener listener) {
        shareDialogOnClickListener = listener;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /** 分享时通知的图标和标题 */
    public void setNotification(int icon, String title) {
        // The icon is stored as a boxed Integer next to the title.
        shareParamsMap.put("notifyIcon", icon);
        shareParamsMap.put("notifyTitle", title);
    }

    public void setTitle(String title) {
        shareParamsMap.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        shareParamsMap.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        shareParamsMap.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        shareParamsMap.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        shareParamsMap.put("url", url);
    }

    public void setSite(String site) {
        shareParamsMap.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        shareParamsMap.put("siteUrl", siteUrl);
    }

    public void setComment(String comment) {
        shareParamsMap.put("comment", comment);
    }

    public void setFlag(boolean flag) {
        // Stored as a boxed Boolean, unlike the string-valued keys.
        shareParamsMap.put("flag", flag);
    }

    public void setProductId(String productId) {
        // Stored under the lowercase key "productid"; the store id below likewise uses "storeid".
        shareParamsMap.put("productid", productId);
    }

    public void setStoreId(String storeId) {
        shareParamsMap.put("storeid", storeId);
    }

    /** "shareAppGoods"：分享商品，先由服务器生成分享链接 */
    public void setCaller(String caller) {
        shareParamsMap.put("caller", caller);
    }

    public void setShareType(String shareType) {
        shareParamsMap.put("sharetype", shareType);
    }

    public void setRebate(String rebate) {
        shareParamsMap.put("rebate", rebate);
    }

    public void setIntegral(String integral) {
        shareParamsMap.put("integral", integral);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTvShareTitle(String title) {
        tvShareTitle = title;
    }

    public void setShowShareCredit(boolean showShareCredit) {
        this.showShareCredit = showShareCredit;
    }

    public void setBtnCopyInfoHidden(boolean hidden) {
        isBtnCopyInfoHidden = hidden;
    }

    public void setBtnPreHidden(boolean hidden) {
        isBtnPreHidden = hidden;
    }

    public void setBtnEditHidden(boolean hidden) {
        isBtnEditHidden = hidden;
    }

    public void setBtnDelHidden(boolean hidden) {
        isBtnDelHidden = hidden;
    }

    /** 打开分享面板 */
    public void show(Context context) {
        // Prefers the context given through setMyShopActvity and falls back to the argument.
        Context ctx = myShopActivity != null ? myShopActivity : context;
        MyPlatformListPage page = new MyPlatformListPage(ctx, shareParamsMap, customizeCallback,
                shareDialogOnClickListener);
        MySharePlatformView view = new MySharePlatformView(ctx);
        // The panel reads the share content from the same map that the page uses when sharing.
        view.setData(shareParamsMap, silent);
        view.setParent(page);
        view.setShowShareCredit(showShareCredit);
        // The panel title is overridden only when one was set; otherwise the view keeps its own.
        if (tvShareTitle != null) {
            view.setTvShareTitle(tvShareTitle);
        }
        // The button flags default to false, so every button shows unless it was hidden.
        view.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        view.setBtnPreHidden(isBtnPreHidden);
        view.setBtnEditHidden(isBtnEditHidden);
        view.setBtnDelHidden(isBtnDelHidden);
        page.show(view);
    }
}
