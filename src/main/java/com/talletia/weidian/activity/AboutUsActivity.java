/*
 * Builds the "about us" screen. onCreate sets the layout, then fills in the title bar, the version
 * label and the click wiring, in that order. The activity is the listener for four arrow rows, and
 * onClick sends each tap by view id to one of four actions: open the intro screen, open the
 * dialer, show the official Weibo page in WebActivity, or launch WeChat. The WeChat client in api
 * is created on each WeChat tap and is checked for an installed app before use.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.ZteUtil;

public class AboutUsActivity extends BaseActivity {

    public AboutUsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // The layout must be set before initTopView and initView look up views, or the lookups
        // find nothing.
        setContentView(R.layout.activity_aboutus2);

        initTopView();
        initView();
        initEvent();
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        setTopViewTitleBack(getString(R.string.myinfo_about));
    }

    private void initView() {
        arrow_myinfo_introduce = (ArrowItemView) getView(R.id.arrow_myinfo_introduce);
        arrow_myinfo_service_phone = (ArrowItemView) getView(R.id.arrow_myinfo_service_phone);
        arrow_myinfo_sina_weibo = (ArrowItemView) getView(R.id.arrow_myinfo_sina_weibo);
        arrow_myinfo_weixin = (ArrowItemView) getView(R.id.arrow_myinfo_weixin);
        TextView tv_versionName = (TextView) findViewById(R.id.tv_versionName);
        String version = ZteUtil.getVersion(mContext);
        // The version name gets a "V" prefix, so "1.2" is shown as "V1.2".
        tv_versionName.setText("V" + version);
    }

    private void initEvent() {
        // All four rows share this activity as their listener; onClick tells them apart by view
        // id.
        arrow_myinfo_introduce.setOnClickListener(this);
        arrow_myinfo_service_phone.setOnClickListener(this);
        arrow_myinfo_sina_weibo.setOnClickListener(this);
        arrow_myinfo_weixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_myinfo_introduce:
                turnToActivity(AboutUsIntroduceActivity.class, false);
                break;
            case R.id.arrow_myinfo_service_phone:
                Intent intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in from the tel: URI;
                // the user still places the call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.myinfo_service_phone)));
                startActivity(intent);
                break;
            case R.id.arrow_myinfo_sina_weibo:
                turnToWeibo();
                break;
            case R.id.arrow_myinfo_weixin:
                turnToWeixin();
                break;
        }
    }

    public void turnToWeibo() {
        Intent weiboIntent = new Intent(this, WebActivity.class);
        String title = getString(R.string.myinfo_guanfang_weibo);
        // WebActivity receives the page title and address through the "title" and "url" extras.
        weiboIntent.putExtra("title", title);
        String weibourl = "http://m.weibo.cn/d/exampleshop?jumpfrom=weibocom";
        weiboIntent.putExtra("url", weibourl);
        startActivity(weiboIntent);
    }

    private void turnToWeixin() {
        if (!isWeixinInstall()) {
            showToast(R.string.wechat_client_is_not_installed_correctly);
        } else {
            // api is always non-null here, because isWeixinInstall assigned it just before it
            // returned true.
            api.openWXApp();
        }
    }

    private Boolean isWeixinInstall() {
        // Each call builds and registers a new client and stores it in api, replacing the previous
        // one.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled();
    }

    private ArrowItemView arrow_myinfo_introduce;
    private ArrowItemView arrow_myinfo_service_phone;
    private ArrowItemView arrow_myinfo_sina_weibo;
    private ArrowItemView arrow_myinfo_weixin;
    private IWXAPI api;

}
