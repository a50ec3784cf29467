/*
 * Collects refund-request details for an order and sends them to the server. The user picks a
 * region in an area dialog, fills in text fields that are partly prefilled from the order JSON
 * passed in the intent, and may attach selected images. Pressing submit uploads the images first
 * if there are any; the handler receives message 303 when uploading ends, joins the collected
 * paths, and calls onSubmitRefund. onSubmitRefund validates the fields and starts
 * ApplyDrawbackTask, whose reply arrives as message 295 for onJsonProcessing. The buffer, the
 * region fields and mDrawbackTask are state shared across these callbacks.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talletia.weidian.R;
import com.talletia.weidian.dialog.ChoiseAreaDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.image.select.BaseSelectActivity;
import com.talletia.weidian.task.ApplyDrawbackTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.SignCookie;
import com.talletia.weidian.util.UiUtils;
import com.talletia.weidian.util.UploadImagesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ActRefund extends BaseSelectActivity {

    private LinearLayout mBackBtn;
    private TextView mTopTitle;
    /**
     * 传入的订单数据
     */
    private JSONObject orders;

    private EditText editReasons, editOdd, editPhone, editUser, editBankCard, editPay, editExpressno;
    private Button mSubmitBtn, mRefundAddress;
    private ApplyDrawbackTask mDrawbackTask = null;
    private UploadImagesUtils uploadImagesUtils;
    private UploadImagesUtils.UploadImagesTask uploadImageTask;

    /**
     * Empty until the area dialog is confirmed with a full selection; onSubmitRefund refuses to
     * submit while any of these three is empty.
     */
    private String provice = "";
    private String city = "";
    private String county = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(ActRefund.this, R.layout.layout_refund,
                TypefaceHelper.FONT_NORMAL));
        mContext = this;
        // Pan mode shifts the window so the focused input field stays visible above the soft
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        initSelect((GridView) findViewById(R.id.select_grid));
        mRefundAddress = (Button) findViewById(R.id.bank_regional);
        mRefundAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is seeded with the current selection, so reopening it shows the
                // region chosen before.
                final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext, provice, city, county, true);
                mDialog.setCancelBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog != null) {
                            mDialog.cancel();
                        }
                    }
                });
                mDialog.setOkBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a complete province/city/county choice is accepted; it is shown as
                        // the three parts joined by spaces, e.g. "A B C".
                        if (!mDialog.isFullArea()) {
                            Toast.makeText(mContext, getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
                        } else {
                            provice = mDialog.getProvince();
                            city = mDialog.getCity();
                            county = mDialog.getCounty();
                            String area = provice;
                            area += " " + city;
                            area += " " + county;
                            mRefundAddress.setText(area);
                            if (mDialog != null) {
                                mDialog.cancel();
                            }
                        }
                    }
                });
                mDialog.show();
            }
        });
        initTitleBar();
    }

    private void initTitleBar() {
        editReasons = (EditText) findViewById(R.id.reasons);
        editOdd = (EditText) findViewById(R.id.commodity_odd);
        editPhone = (EditText) findViewById(R.id.user_phone);
        editUser = (EditText) findViewById(R.id.user_name);
        editBankCard = (EditText) findViewById(R.id.bank_card);
        editPay = (EditText) findViewById(R.id.pay_info);
        editExpressno = (EditText) findViewById(R.id.expressno);

        mTopTitle = (TextView) this.findViewById(R.id.tv_top_title);
        mBackBtn = (LinearLayout) this.findViewById(R.id.ll_back);

        mBackBtn.setVisibility(View.VISIBLE);
        mTopTitle.setVisibility(View.VISIBLE);
        mTopTitle.setText(getString(R.string.arefund_btn));
        // The activity itself is the listener, and onClick tells the back and submit buttons apart
        // by view id.
        mBackBtn.setOnClickListener(this);

        initView();

        // If the intent extra is missing or cannot be parsed, the order number and phone fields
        // stay blank and the user fills them in by hand.
        try {
            String json = getIntent().getStringExtra("weidain_xml");
            orders = JSON.parseObject(json);
            if (orders != null) {
                editOdd.setText(orders.getString("orderNo"));
                editPhone.setText(orders.getString("phoneNumber"));
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn: {
                Log.e("onClick", "mItems================" + mItems);
                // Submission proceeds only when HttpUtil reports a connected network; otherwise only a
                // network toast appears.
                if (HttpUtil.isNetworkActive(this)) {
                    LoadingDialog.showProgressDialog(this);
                    // With selected images, the submission is deferred until the upload finishes
                    // and the handler gets message 303; without images it goes straight to
                    // onSubmitRefund with an empty image list.
                    if (mItems.size() > 0 && mItems != null) {
                        onUploadImages(mItems);
                    } else {
                        onSubmitRefund("");
                    }

                } else {
                    UiUtils.toastMessage(mContext, mContext.getString(R.string.common_network_timeout));
                }

            }
                break;
            case R.id.ll_back:
                finishWithAnim();
                break;
            default:
                break;
        }
    }

    /** 上传图片 */
    private void onUploadImages(List<String> items) {
        // The handler is passed in so the upload utility can report completion back to this screen
        // as message 303.
        uploadImagesUtils = new UploadImagesUtils(mContext, handler, items,
                new UploadImagesUtils.UploadImageListener() {

                    @Override
                    public void onUploadSuccess(int i, String result) {
                        JSONObject jo = JSON.parseObject(result);
                        // Only a status of "1" counts as success, and its path is appended to
                        // buffer with a trailing comma; any other reply goes to onUploadFail,
                        // which only logs.
                        if (jo.getString("status").equals("1")) {
                            Log.i("uploadImages", "=========================上传文件成功");
                            String url = jo.getString("path");
                            buffer.append(url + ",");
                        } else {
                            onUploadFail(i, result);
                        }
                    }

                    @Override
                    public void onUploadFail(int i, String result) {
                        Log.i("uploadImages", "=========================上传文件失败");
                    }
                });
        uploadImagesUtils.beginUploadImages();
    }

    /** 上传完毕 */
    protected void onFinishUploadImagesPatch(String failJson) {
        // An empty buffer means no upload returned a path; the dialog then lets the user cancel or
        // submit without images.
        if (buffer.length() == 0) {
            final CommonTipDialog lmDialog = new CommonTipDialog(mContext);
            lmDialog.setSecondLineContentVisi(View.GONE);
            lmDialog.setFirstLineContent("部分图片上传失败，是否继续?");
            lmDialog.setNegativeBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lmDialog.dismiss();
                }
            });
            lmDialog.setPositiveBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSubmitRefund("");
                    lmDialog.dismiss();
                }
            });
            lmDialog.show();
        } else {
            // Drops the trailing comma, so "p1,p2," becomes "p1,p2", then replaces the buffer so a
            // later upload round starts empty.
            String sb = buffer.deleteCharAt(buffer.length() - 1).toString();
            onSubmitRefund(sb);
            buffer = null;
            buffer = new StringBuffer();
        }
    }

    private void onSubmitRefund(String fileList) {
        String odd = editOdd.getText().toString().trim();
        String phone = editPhone.getText().toString().trim();
        String user = editUser.getText().toString().trim();
        String card = editBankCard.getText().toString().trim();
        String pay = editPay.getText().toString().trim();
        String expressno = editExpressno.getText().toString().trim();
        String reasons = editReasons.getText().toString().trim();

        // Every text field and all three region parts must be non-empty after trimming; otherwise
        // nothing is sent.
        if (!TextUtils.isEmpty(provice) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(county)
                && !TextUtils.isEmpty(pay) && !TextUtils.isEmpty(card)
                && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(odd) && !TextUtils.isEmpty(expressno)
                && !TextUtils.isEmpty(reasons)) {
            // A non-null task means a request is already running, so repeated submits are ignored
            // until stopAllTask clears the reference.
            if (mDrawbackTask == null) {
                LoadingDialog.showProgressDialog(this, handler);
                mDrawbackTask = new ApplyDrawbackTask(this, handler);
                try {
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Keys are the server field names. bankname is filled from the bank-card field
                    // and bank_branch from the pay-info field.
                    map.put("orderno", odd);
                    map.put("mobile", phone);
                    map.put("username", user);
                    map.put("bankname", card);
                    map.put("bank_branch", pay);
                    map.put("province", provice);
                    map.put("city", city);
                    map.put("area", county);
                    map.put("expressno", expressno);
                    map.put("goodsPic", fileList);
                    map.put("drawback_reason", reasons);
                    // The whole map is serialized as formatted JSON and passed to the task as its
                    // only parameter.
                    String json = JSON.toJSONString(map, true);
                    String[] params = {json};
                    mDrawbackTask.execute(params);
                } catch (JSONException e) {
                    Log.e("JSONException", "JSONException" + e.getMessage());
                    e.printStackTrace();
                    stopAllTask();
                }
            }
        } else {
            // Closes the loading dialog opened in onClick, because the submission stops here.
            LoadingDialog.dismissProgressDialog();
            UiUtils.toastMessage(ActRefund.this, "亲，信息填写不完整，请正确填写哦~");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8: 图片选择请求
        if (requestCode == 8 && resultCode == RESULT_OK) {
            // The new selection replaces mItems and is added to the grid adapter; the loop only
            // builds a log line.
            mItems = data.getStringArrayListExtra("select_result");
            mAdapter.add(mItems);
            StringBuilder sb = new StringBuilder();
            for (String p : mItems) {
                sb.append(p);
                sb.append("\n");
            }
            Log.e("onActivityResult", "StringBuilder===  " + sb.toString());
        }
    }

    String camera_file = "";
    /**
     * Messages come from ApplyDrawbackTask and the upload utility; each branch that ends a request
     * calls stopAllTask so a new submission can start.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0:// 请求失败
                        Toast.makeText(mContext, getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    case 155:// 请求结束的操作
                        stopAllTask();
                        break;
                    case 295:// 退货申请返回
                        // The reply text in msg.obj is parsed and handed to onJsonProcessing
                        // before the task reference is cleared.
                        JSONObject object = JSON.parseObject(msg.obj.toString());
                        onJsonProcessing(object);
                        stopAllTask();
                        break;
                    case 303: // 图片上传完毕
                        LoadingDialog.dismissProgressDialog();
                        // Upload resources are released before the collected paths in buffer are
                        // used for the submission.
                        uploadImagesUtils.clean();
                        onFinishUploadImagesPatch(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopAllTask();
            }
        }

    };

    private int executeCount = 0;
    /**
     * Collects comma-terminated paths of uploaded images, e.g. "p1,p2,", for
     * onFinishUploadImagesPatch.
     */
    private StringBuffer buffer = new StringBuffer();

    /**
     * 退货返回数据
     *
     * @param obj
     */
    private void onJsonProcessing(JSONObject obj) {
        try {
            String resultcode = obj.getString("ResultCode");
            String message = obj.getString("Message");
            // A result code of "1000" takes the success branch: the stored temporary image record
            // is removed, the server message is shown, and the screen closes. Any other code shows
            // the message with the code appended.
            if (TextUtils.equals(resultcode, "1000")) {
                //移除文件记录
                SignCookie.removeSharedPreferences(mContext, "pref_temp_images");
                UiUtils.toastMessage(mContext, message);
                finishWithAnim();
            } else {
                UiUtils.toastMessage(mContext, message + resultcode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 任务结束操作
    private void stopAllTask() {
        // Cancels the running request and drops the reference, which is the condition
        // onSubmitRefund checks before starting a new ApplyDrawbackTask.
        if (mDrawbackTask != null) {
            mDrawbackTask.cancel(true);
            mDrawbackTask = null;
        }
    }

}
