/*
 * Share panel view that inflates the platform icon grid, tags each icon with its share-SDK
 * Platform, and turns a tap into a share. Callers must call setData and setParent before any tap,
 * since onClick reads the request map and the parent page. A tap normally reformats the text for
 * the chosen platform, then either opens the SMS composer or hands the platform to the parent
 * page. When the request's caller is shareAppGoods, an AddProductShareAsyncTask runs first, and
 * its reply on the handler (message 62) supplies a new URL before goSnsShare does the same
 * dispatch. The addtask field allows one such request at a time and is released in the handler's
 * finally block.
 */
package com.talletia.weidian.onekeyshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.AddProductShareAsyncTask;
import com.talletia.weidian.task.GetIntegralListAsyncTask;
import com.talletia.weidian.util.ShareCreditSettingHelper;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MySharePlatformView extends LinearLayout implements Handler.Callback, View.OnClickListener {

    boolean isShareOrder;
    TextView desView;
    boolean showShareCredit = true;
    boolean isWechatMovmentHidden;
    boolean isQzoneHidden;
    TextView tvShareTitle;
    TextView spinner_view;

    public MySharePlatformView(Context context) {
        super(context);
        initView(context);
    }

    public void setShareOrder(boolean isShareOrder) {
        this.isShareOrder = isShareOrder;
    }

    public void setShowShareCredit(boolean showShareCredit) {
        this.showShareCredit = showShareCredit;
    }

    /**
     * tvShareTitle is bound in initView, which the constructor runs, so this works right after
     * construction.
     */
    public void setTvShareTitle(String title) {
        tvShareTitle.setText(title);
    }

    static String TAG = "MySharePlatformView";
    private MyPlatformListPage parent;
    /**
     * Share request fields keyed by name (text, url, title, imageUrl and more); handlePlatformInfo
     * and goSnsShare change it in place.
     */
    private HashMap<String, Object> reqData;
    private boolean silent;

    private Button btn_cancel;
    private Button btn_copy_info;
    private Button btn_edit;
    private Button btn_delete;
    private Button btn_pre;


    boolean isBtnCancelHidden;
    boolean isBtnCopyInfoHidden;
    boolean isBtnEditHidden;
    boolean isBtnDelHidden;
    boolean isBtnPreHidden;


    private Spinner spinner = null;
    View v = null;
    private String rebate;


    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    ImageView ll_share_xl;
    ImageView ll_share_tx;
    ImageView ll_share_qqkj;
    ImageView ll_share_wx_f;
    ImageView ll_share_wx_q;
    ImageView ll_share_sms;
    ImageView ll_share_qq;
    ImageView ll_share_yixin;
    ImageView ll_share_qweibo;
    ImageView ll_share_renren;

    /**
     * Only stores the flag; setVisible applies it.
     */
    public void setWechatMovmentHidden(boolean isWechatMovmentHidden) {
        this.isWechatMovmentHidden = isWechatMovmentHidden;
    }

    public void setQzoneHidden(boolean isQzoneHidden) {
        this.isQzoneHidden = isQzoneHidden;
    }

    private ShareDialogOnClickListener mShareDialogOnClickListener;

    protected void onPause() {

    }

    public void initView(final Context context) {
        // The SDK is initialized before any of the getPlatform calls below.
        ShareSDK.initSDK(context);
        // Passing this view as root with attach true makes the dialog layout its content.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share,
                this, true);
        tvShareTitle = (TextView) view
                .findViewById(R.id.tv_share_window_title);
        Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        ll_share_xl = (ImageView) view.findViewById(R.id.ll_share_xl);
        // Each icon's tag holds its Platform, which onClick reads back to learn the share target.
        ll_share_xl.setTag(sina);
        ll_share_xl.setOnClickListener(this);

        Platform douban = ShareSDK.getPlatform(context, Douban.NAME);
        // ll_share_tx is bound to the ll_share_douban view and tagged with the Douban platform.
        ll_share_tx = (ImageView) view.findViewById(R.id.ll_share_douban);
        ll_share_tx.setTag(douban);
        ll_share_tx.setOnClickListener(this);

        Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
        ll_share_qqkj = (ImageView) view.findViewById(R.id.ll_share_qqkj);
        ll_share_qqkj.setTag(qzone);
        ll_share_qqkj.setOnClickListener(this);

        Platform wx_f = ShareSDK.getPlatform(context, Wechat.NAME);
        ll_share_wx_f = (ImageView) view.findViewById(R.id.ll_share_wx_f);
        ll_share_wx_f.setTag(wx_f);
        ll_share_wx_f.setOnClickListener(this);

        Platform wx_q = ShareSDK.getPlatform(context, WechatMoments.NAME);
        ll_share_wx_q = (ImageView) view.findViewById(R.id.ll_share_wx_q);
        ll_share_wx_q.setTag(wx_q);
        ll_share_wx_q.setOnClickListener(this);

        Platform sms = ShareSDK
                .getPlatform(context, ShortMessage.NAME);
        ll_share_sms = (ImageView) view.findViewById(R.id.ll_share_sms);
        ll_share_sms.setTag(sms);
        ll_share_sms.setOnClickListener(this);

        Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
        ll_share_qq = (ImageView) view.findViewById(R.id.ll_share_qq);
        ll_share_qq.setTag(qq);
        ll_share_qq.setOnClickListener(this);

        Platform yixin = ShareSDK.getPlatform(context, Yixin.NAME);
        ll_share_yixin = (ImageView) view.findViewById(R.id.ll_share_yixin);
        ll_share_yixin.setTag(yixin);
        ll_share_yixin.setOnClickListener(this);

        Platform qweibo = ShareSDK.getPlatform(context, TencentWeibo.NAME);
        ll_share_qweibo = (ImageView) view.findViewById(R.id.ll_share_qweibo);
        ll_share_qweibo.setTag(qweibo);
        ll_share_qweibo.setOnClickListener(this);

        Platform renren = ShareSDK.getPlatform(context, Renren.NAME);
        ll_share_renren = (ImageView) view.findViewById(R.id.ll_share_renren);
        ll_share_renren.setTag(renren);
        ll_share_renren.setOnClickListener(this);
    }

    public void setBtnCopyInfoHidden(boolean isBtnCopyInfoHidden) {
        this.isBtnCopyInfoHidden = isBtnCopyInfoHidden;
        // Passing true hides the button at once; passing false only records the flag and does not
        // show the button again.
        if (isBtnCopyInfoHidden) {
            setCopyInfoGONE();
        }
    }

    public void setBtnPreHidden(boolean isBtnPreHidden) {
        this.isBtnPreHidden = isBtnPreHidden;
        if (isBtnPreHidden) {
            setPreGONE();
        }
    }

    public void setBtnEditHidden(boolean isBtnEditHidden) {
        this.isBtnEditHidden = isBtnEditHidden;
        if (isBtnEditHidden) {
            setEditGONE();
        }
    }

    public void setBtnDelHidden(boolean isBtnDelHidden) {
        this.isBtnDelHidden = isBtnDelHidden;
        if (isBtnDelHidden) {
            setDeleteGONE();
        }
    }

    /**
     * Contract for reporting a chosen share target as an int code.
     */
    public interface ShareDialogOnClickListener {
        void onClick(int shareTo);

    }

    @Override
    public void onClick(View v) {
        // reqData must already be set through setData, since these logs dereference it.
        Log.i(TAG, "text=" + (String) reqData.get("text"));
        Log.i(TAG, "url=" + (String) reqData.get("url"));
        Log.i(TAG, "imageUrl=" + (String) reqData.get("imageUrl"));
        Log.i(TAG, "title=" + (String) reqData.get("title"));
        plat = (Platform) v.getTag();
        // Only the shareAppGoods caller takes the server round trip; all other callers share
        // directly.
        if (reqData.get("caller") != null && ((String) reqData.get("caller")).equals("shareAppGoods")) {
            try {
                if ((Platform) v.getTag() != null) {
                    // A non-null addtask means a request is still in flight, so a second tap shows
                    // the task-exists toast instead of starting another.
                    if (addtask == null) {
                        LoadingDialog.showProgressDialog(parent.getContext());
                        addtask = new AddProductShareAsyncTask(parent.getContext(), handler);
                        // Argument slots: 0 is the store id from preferences, 1 the product id, 2
                        // the fixed "1", 3 the rebate and 4 the share type.
                        String par[] = {null, null, "1", null, null};
                        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(parent.getContext().getApplicationContext());
                        par[0] = sp.getStringValue("storeid");
                        par[1] = (String) reqData.get("productid");
                        par[3] = (String) reqData.get("rebate");
                        par[4] = (String) reqData.get("sharetype");

                        // The task holds the handler, whose message 62 delivers the JSON reply to
                        // goSnsShare; the handler's finally block clears addtask.
                        addtask.execute(par);
                    } else {
                        Toast.makeText(parent.getContext(), parent.getContext().getString(R.string.MyShopActivity_task_exist), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(parent.getContext(), parent.getContext().getString(R.string.MyShopActivity_task_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            // Text is reformatted before the name check, so an SMS body is the combined title,
            // text and URL.
            handlePlatformInfo(plat);
            String platFormName = plat.getName();
            if (platFormName != null && platFormName.equals("ShortMessage")) {
                Uri smsToUri = Uri.parse("smsto:");
                if (reqData.containsKey("phone")) {
                    smsToUri = Uri.parse("smsto:" + (String) reqData.get("phone"));
                }
                // ACTION_SENDTO with an smsto URI opens an SMS app; with no phone key the
                // recipient is left empty.
                Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                mIntent.putExtra("sms_body", (String) reqData.get("text"));
                parent.getContext().startActivity(mIntent);
                // The parent page closes once the SMS composer is launched.
                parent.finish();
            } else {
                ArrayList<Object> arr = new ArrayList<Object>(1);
                arr.add(plat);
                // Other platforms are handed to the parent page in a one-element list.
                parent.onPlatformIconClick(v, arr);
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports that this callback did not handle the message.
        return false;
    }

    /**
     * Stores the map itself, so later rewrites by handlePlatformInfo and goSnsShare change the
     * caller's map.
     */
    public void setData(HashMap<String, Object> data, boolean silent) {
        reqData = data;
        this.silent = silent;
    }

    public void setParent(MyPlatformListPage parent) {
        this.parent = parent;
    }

    public void setCopyInfoGONE() {

        // Does nothing while the button reference is null.
        if (btn_copy_info != null) {
            btn_copy_info.setVisibility(View.GONE);
        }


    }

    public void setEditGONE() {

        if (btn_edit != null) {
            btn_edit.setVisibility(View.GONE);
        }


    }

    public void setPreGONE() {

        if (btn_pre != null) {
            btn_pre.setVisibility(View.GONE);
        }


    }

    public void setDeleteGONE() {
        if (btn_delete != null) {
            btn_delete.setVisibility(View.GONE);
        }


    }


    public class ListAdapter extends BaseAdapter {
        String[] data = null;
        LayoutInflater layoutInflater;


        public ListAdapter(Context context) {
            super();
            layoutInflater = LayoutInflater.from(context);
            // The descriptions are copied at construction, so the row count is fixed by the array
            // length at that moment.
            data = new String[ShareCreditSettingHelper.integral_description.length];
            for (int i = 0; i < ShareCreditSettingHelper.integral_description.length; i++) {
                data[i] = ShareCreditSettingHelper.integral_description[i];

            }


        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId 0 for every row; only getView reads data.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView = null;

            if (convertView == null) {

                itemView = new ItemView();
                // Inflated without a parent, so layout params on the row XML's root are not
                // applied.
                convertView = layoutInflater.inflate(R.layout.item_integral_one, null);
                itemView.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(itemView);

            } else {

                itemView = (ItemView) convertView.getTag();

            }
            itemView.tv_text.setText(data[position]);


            return convertView;
        }

        class ItemView {
            TextView tv_text;

        }

    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The choice is stored in the static field on ShareCreditSettingHelper, where any
            // other reader of integralIndex sees it.
            ShareCreditSettingHelper.integralIndex = position;
            spinner_view.setText(ShareCreditSettingHelper.integral_description[ShareCreditSettingHelper.integralIndex]);
            // Dismisses the popup if one is open and clears the field.
            if (pop != null) {
                pop.dismiss();
                pop = null;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }

    }


    private GetIntegralListAsyncTask integraltask = null;
    private AddProductShareAsyncTask addtask = null;


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first hides the progress dialog shown when the share task started.
            LoadingDialog.dismissProgressDialog();
            try {
                switch (msg.what) {
                    // Messages 60 and 61 only clear the integral task reference.
                    case 60: {

                        integraltask = null;
                    }
                    break;
                    case 61: {

                        integraltask = null;
                    }

                    break;
                    case 62:
                        // Message 62 carries the server reply, whose text goSnsShare parses as
                        // JSON.
                        goSnsShare(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // the share task is single-shot; release it whatever the result
                if (addtask != null) {
                    addtask.cancel(true);
                    addtask = null;
                }


            }

        }

    };

    Platform plat = null;

    private void goSnsShare(String jsonData) {
        try {
            JSONObject jo = new JSONObject(jsonData);
            // Only ResultCode "1000" counts as success; Data is then the link to share, written to
            // url, titleUrl and siteUrl.
            if (jo.getString("ResultCode").equals("1000")) {
                String url = jo.getString("Data");
                reqData.remove("url");
                reqData.put("titleUrl", url);
                reqData.put("url", url);
                reqData.put("siteUrl", url);
                Log.i(TAG, "share url=" + (String) reqData.get("url"));
                // From here on this matches onClick's direct-share path, using the platform saved
                // when the icon was tapped.
                handlePlatformInfo(plat);
                String platFormName = plat.getName();
                if (platFormName != null && platFormName.equals("ShortMessage")) {
                    Uri smsToUri = Uri.parse("smsto:");
                    if (reqData.containsKey("phone")) {
                        smsToUri = Uri.parse("smsto:" + (String) reqData.get("phone"));
                    }
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    mIntent.putExtra("sms_body", (String) reqData.get("text"));
                    parent.getContext().startActivity(mIntent);
                    parent.finish();
                } else {
                    ArrayList<Object> arr = new ArrayList<Object>(1);
                    arr.add(plat);
                    parent.onPlatformIconClick(v, arr);
                }


            } else {
                // Any other result code, or a parse failure below, shows the task-error toast and
                // shares nothing.
                Toast.makeText(parent.getContext(), parent.getContext().getString(R.string.MyShopActivity_task_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(parent.getContext(), parent.getContext().getString(R.string.MyShopActivity_task_error), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private ShareCreditSettingHelper shareCreditSet = null;

    @SuppressLint("InflateParams")
    private void showPop(View v) {

    }

    private PopupWindow pop = null;

    private void showIntegalDes() {

    }


    private void handlePlatformInfo(Platform platform) {
        // Renren gets title and text joined by a space (title T, text X give "T X"). SMS gets
        // title, text and url on separate lines, and Douban, Sina Weibo and Tencent Weibo get
        // title, url, then text. Other platforms keep their text. A missing value is concatenated
        // as the string null, and because the map is changed in place, a second call wraps the
        // text again.
        String platFormName = platform.getName();
        String temp = null;
        if (platFormName != null) {
            if (platFormName.equals(Renren.NAME)) {
                temp = (String) reqData.get("title") + " " + (String) reqData.get("text");
                reqData.remove("text");
                reqData.put("text", temp);
            } else if (platFormName.equals(ShortMessage.NAME)) {
                temp = (String) reqData.get("title") + "\n" + (String) reqData.get("text") + "\n" + (String) reqData.get("url");
                reqData.remove("text");
                reqData.put("text", temp);
            } else if (platFormName.equals(Douban.NAME) || platFormName.equals(SinaWeibo.NAME) || platFormName.equals(TencentWeibo.NAME)) {
                temp = (String) reqData.get("title") + "\n" + (String) reqData.get("url") + "\n" + (String) reqData.get("text");
                reqData.remove("text");
                reqData.put("text", temp);
            }
        }
    }


    /**
     * Applies the two hide flags; call it after setting them, because their setters leave the
     * views alone. A false flag never shows an icon again.
     */
    public void setVisible() {
        if (isWechatMovmentHidden) {
            ll_share_wx_q.setVisibility(View.GONE);
        }
        if (isQzoneHidden) {
            ll_share_qqkj.setVisibility(View.GONE);
        }
    }
}
