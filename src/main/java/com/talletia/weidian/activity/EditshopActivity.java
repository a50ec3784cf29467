/*
 * Lets a shop owner edit the shop's name, region, notice, background image and labels, loading the
 * current values once at start and saving them on demand. onCreate builds the views, starts
 * GainBackgroundInfoTask and wires the address field to a region picker. Both background tasks
 * report back through mHandler, which fills the adapters and fields from the loaded JSON or closes
 * the screen after a successful save. Each task field is non-null only while that task runs, which
 * stops a second copy from starting and lets stopAllTask cancel whatever is still running.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.EditShopBgAdapter;
import com.talletia.weidian.adapter.MyLabelAdapter;
import com.talletia.weidian.adapter.ServerLabelAdapter;
import com.talletia.weidian.dialog.CommonDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainBackgroundInfoTask;
import com.talletia.weidian.task.SaveBackgroundInfoTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺设置
 */
public class EditshopActivity extends BaseActivity implements RegionalDialogFragment.ResultCallBack {
    protected static final String TAG = "EditshopActivity";

    private GridView gv_shopbg, gvMylabel, gvServerlabel;
    private EditText etShopname, etShopAddress, etShopNotice, etMylabel;
    private TextView tvEditLabel;
    private Button btnPaste, btnSave;

    private MyLabelAdapter myLabelAdapter;
    private ServerLabelAdapter serverlabelAdataper;
    private EditShopBgAdapter mBgAdapter;

    /**
     * Each task reference is set when its task starts and cleared by mHandler when a result
     * arrives, so null means no task of that kind is running.
     */
    private GainBackgroundInfoTask mGainBackgroundInfoTask;
    private SaveBackgroundInfoTask mSaveBackgroundInfoTask;

    /**
     * Holds the trimmed name sent by the last save, so that updateLocalShopInfo can copy it into
     * the cached shop record once the save succeeds.
     */
    private String storeName;
    /**
     * The three region parts are filled first by setStoreInfo from the loaded data, replaced by
     * onResultCallBack when the user picks a region, and sent unchanged by the save task.
     */
    private String mProvince;
    private String mCity;
    private String mCounty;

    private JSONArray ListBackgroundImgs = new JSONArray();
    private JSONObject mBgInfoJsonObject = new JSONObject();
    /**
     * Starts empty and is handed to the server-label adapter in initView; after loading it holds
     * every label, both the entries with StoreId "0" and the shop's own.
     */
    private JSONArray ListboBookMarks = new JSONArray();
    private JSONArray myLabeljsonarray = new JSONArray();
    private int mShopId = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_editshop, TypefaceHelper.FONT_BOLD));
        mContext = this;
        initView();
        // initView must run first, because the load result is pushed into the adapters and
        // EditTexts it creates.
        initValue();
        initEvent();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, whatever its code, because both runs
            // open it before starting their task.
            LoadingDialog.dismissProgressDialog();
            switch (msg.what) {
            case 0:
                Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                // Code 0 is the timeout case: both tasks are cancelled so a later load or save can
                // start again.
                stopAllTask();
                break;
            case 254:
                // Code 254 carries the load response; the task field is cleared before parsing, so
                // a parse failure still allows a new load.
                mGainBackgroundInfoTask = null;
                if (msg.obj != null) {
                    try {
                        // The response is expected to hold Data with StoreInfo, ListBackgroundImgs
                        // and ListboBookMarks; a missing key throws, and the adapters that were
                        // not reached yet keep their old data.
                        mBgInfoJsonObject = new JSONObject(msg.obj.toString()).getJSONObject("Data");
                        JSONObject StoreInfo = mBgInfoJsonObject.getJSONObject("StoreInfo");
                        ListBackgroundImgs = mBgInfoJsonObject.getJSONArray("ListBackgroundImgs");
                        ListboBookMarks = mBgInfoJsonObject.getJSONArray("ListboBookMarks");
                        mBgAdapter.updateData(ListBackgroundImgs);
                        mBgAdapter.notifyDataSetChanged();
                        setStoreInfo(StoreInfo);
                        // The same label list is split twice: entries whose StoreId is "0" feed
                        // the server grid and all others feed the shop's own label grid.
                        serverlabelAdataper.updateData(serverlBookMarks(ListboBookMarks));
                        serverlabelAdataper.notifyDataSetChanged();
                        myLabelAdapter.updateData(localBookMarks(ListboBookMarks));
                        myLabelAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                break;
            case 255:
                mGainBackgroundInfoTask = null;
                break;
            case 256:
                mSaveBackgroundInfoTask = null;
                Toast.makeText(mContext, mContext.getString(R.string.shop_modify_success), Toast.LENGTH_SHORT).show();
                // On a successful save the cached shop record gets the new name before the screen
                // closes, so the shop page can show it.
                updateLocalShopInfo();
                finish();
                break;
            case 257:
                mSaveBackgroundInfoTask = null;
                Toast.makeText(mContext, mContext.getString(R.string.shop_modify_failed), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }

    };

    private void initEvent() {
        // The address field takes no typing, so the region dialog is the only way to change it; a
        // first tap gives the field focus, which fires the focus listener, and later taps on the
        // already focused field fire the click listener.
        etShopAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    RegionalDialogFragment dialogFragment = new RegionalDialogFragment();
                    dialogFragment.show(getSupportFragmentManager(), "RegionalDialogFragment");
                }
            }
        });

        etShopAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                RegionalDialogFragment dialogFragment = new RegionalDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "RegionalDialogFragment");
            }
        });

    }

    @Override
    public void onResultCallBack(CharSequence... arg0) {
        // Expects at least three values in the order province, city, county; for example "A", "B",
        // "C" are stored separately and shown as "A-B-C".
        mProvince = (String) arg0[0];
        mCity = (String) arg0[1];
        mCounty = (String) arg0[2];
        etShopAddress.setText(arg0[0] + "-" + arg0[1] + "-" + arg0[2]);
    }

    private void initValue() {
        runGainBackgroundInfoTask();
    }

    private void runGainBackgroundInfoTask() {
        // The null check keeps a second load from starting while one is still running.
        if (mGainBackgroundInfoTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            mGainBackgroundInfoTask = new GainBackgroundInfoTask(mContext, mHandler);
            mGainBackgroundInfoTask.execute();
        }
    }

    protected void stopAllTask() {
        if (mGainBackgroundInfoTask != null) {
            mGainBackgroundInfoTask.cancel(true);
            mGainBackgroundInfoTask = null;
        }
        if (mSaveBackgroundInfoTask != null) {
            mSaveBackgroundInfoTask.cancel(true);
            mSaveBackgroundInfoTask = null;
        }
    }

    protected void setStoreInfo(JSONObject StoreInfo) {
        try {
            // The address is shown only when the county is non-empty; otherwise the field is
            // cleared, while the province and city still hold the loaded values for the next save.
            mShopId = StoreInfo.getInt("Id");
            etShopname.setText(StoreInfo.getString("StoreName"));
            mProvince = StoreInfo.getString("storeProvice");
            mCity = StoreInfo.getString("storeShi");
            mCounty = StoreInfo.getString("storeArea");
            if (!TextUtils.isEmpty(mCounty)) {
                String address = mProvince + "-" + mCity + "-" + mCounty;
                etShopAddress.setText(address);
            } else {
                etShopAddress.setText("");
            }
            etShopNotice.setText(StoreInfo.getString("Gonggao"));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    protected void updateLocalShopInfo() {
        // Rewrites only the storeName key of the JSON cached under "myshop"; if the cached text is
        // not valid JSON, the error is logged and nothing is written or flagged.
        String myShopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
        try {
            JSONObject myShopJson = new JSONObject(myShopInfo);
            myShopJson.put("storeName", storeName);
            SharedPreferencesUtil.getInstance(mContext).putStringValue("myshop", myShopJson.toString());
            // Marks the shop page for refresh so that it reloads the changed name the next time it
            // is shown.
            ShopFragment.setNeedRefreshMyShop();
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Returns, in their original order, the label objects whose StoreId is the string "0"; an
     * entry that is not an object or lacks StoreId is logged and skipped.
     */
    protected JSONArray serverlBookMarks(JSONArray ListboBookMarks) {
        JSONArray jsonArray = new JSONArray();
        int index = 0;
        for (int i = 0; i < ListboBookMarks.length(); i++) {
            try {
                JSONObject tempObjet = (JSONObject) ListboBookMarks.get(i);
                if (tempObjet.getString("StoreId").equals("0")) {
                    jsonArray.put(index, tempObjet);
                    index++;
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return jsonArray;
    }

    /**
     * Returns the label objects whose StoreId is not "0", first adding to each object in place the
     * keys the label adapter reads: labelname copied from BookName, labeltype 0 and editable
     * false.
     */
    protected JSONArray localBookMarks(JSONArray ListboBookMarks) {
        JSONArray jsonArray = new JSONArray();
        int index = 0;
        for (int i = 0; i < ListboBookMarks.length(); i++) {
            try {
                JSONObject tempObjet = (JSONObject) ListboBookMarks.get(i);
                if (!tempObjet.getString("StoreId").equals("0")) {
                    tempObjet.put("labelname", tempObjet.getString("BookName"));
                    tempObjet.put("labeltype", 0);
                    tempObjet.put("editable", false);
                    jsonArray.put(index, tempObjet);
                    index++;
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return jsonArray;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any task still running, so that no result is handled after the screen is gone.
        stopAllTask();
    }

    private void initTitleBar() {
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(getString(R.string.shop_edit_title));
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    private void initView() {
        initTitleBar();
        gv_shopbg = (GridView) findViewById(R.id.gv_shopbg);
        etShopname = (EditText) findViewById(R.id.et_shopname);
        etShopAddress = (EditText) findViewById(R.id.et_shopaddress);
        etShopAddress.setInputType(InputType.TYPE_NULL);// 设置不支持输入
        etShopNotice = (EditText) findViewById(R.id.et_shopnotice);
        etMylabel = (EditText) findViewById(R.id.et_personalitylabel);
        tvEditLabel = (TextView) findViewById(R.id.tv_editlabel);
        btnPaste = (Button) findViewById(R.id.btn_pastelabel);
        btnSave = (Button) findViewById(R.id.btn_save_editshop);
        gvMylabel = (GridView) findViewById(R.id.gv_mylabel);
        gvServerlabel = (GridView) findViewById(R.id.gv_serverlabel);

        tvEditLabel.setOnClickListener(this);
        btnPaste.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // The adapters start on the empty arrays and receive the loaded data later through
        // updateData in mHandler.
        mBgAdapter = new EditShopBgAdapter(mContext, ListBackgroundImgs);
        gv_shopbg.setAdapter(mBgAdapter);
        myLabelAdapter = new MyLabelAdapter(mContext, myLabeljsonarray);
        serverlabelAdataper = new ServerLabelAdapter(mContext, ListboBookMarks);
        gvMylabel.setAdapter(myLabelAdapter);
        gvServerlabel.setAdapter(serverlabelAdataper);
        myLabelAdapter.notifyDataSetChanged();
        serverlabelAdataper.notifyDataSetChanged();
    }

    public void putSelectSystemLabel(String labelname) {
        myLabelAdapter.addNewLabel(labelname);
    }

    private void showDialogOverFlowTip(int strid) {
        final CommonDialog mDialog = new CommonDialog(this);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(getString(strid));
        mDialog.setButtonNum(1);
        mDialog.setPositiveBtnBg(R.drawable.bg_btn_login_red);
        mDialog.setPositiveBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pastelabel:
            myLabeljsonarray = myLabelAdapter.getJsonLabels();
            // A new label is refused once four labels exist, so the shop never holds more than
            // four custom labels.
            if (myLabeljsonarray.length() >= 4) {
                showDialogOverFlowTip(R.string.mylabeloverflow);
                return;
            }
            String customLabel = etMylabel.getText().toString();
            // An empty input is ignored silently; the text is not trimmed, so leading or trailing
            // spaces become part of the label.
            if (customLabel != null && !customLabel.equals("")) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("labelname", customLabel);
                    jo.put("labeltype", 0);// 自定义标签
                    // The new label takes the adapter's current edit state, so it matches the
                    // labels already in the grid.
                    jo.put("editable", myLabelAdapter.getEditableState());
                    // Duplicates are found by an exact, case-sensitive comparison of labelname,
                    // and a duplicate shows the tip dialog without adding anything.
                    for (int i = 0; i < myLabeljsonarray.length(); i++) {
                        if (myLabeljsonarray.getJSONObject(i).getString("labelname").equals(customLabel)) {
                            showDialogOverFlowTip(R.string.mylabelduplicate);
                            return;
                        }
                    }
                    myLabeljsonarray.put(jo);
                    myLabelAdapter.notifyDataSetChanged();
                    etMylabel.setText("");
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
            }
            break;
        case R.id.tv_editlabel:
            // The link's text holds the edit state: while it shows the edit string the grid is in
            // view mode, and each tap toggles both the mode and the text.
            if (tvEditLabel.getText().equals(getString(R.string.editlabel))) {
                myLabelAdapter.openEditMyLabel();
                tvEditLabel.setText(getString(R.string.finishlabel));
            } else {
                myLabelAdapter.closeEditMyLabel();
                tvEditLabel.setText(getString(R.string.editlabel));
            }
            break;
        case R.id.btn_save_editshop:
            runSaveBackgroundInfoTask();
            break;
        case R.id.ll_back:
            finish();
            break;
        default:
            break;
        }
    }

    private void runSaveBackgroundInfoTask() {
        if (mSaveBackgroundInfoTask == null) {
            // The chosen background id is sent as a string, and the labels are joined by "|" in
            // grid order.
            String backgroundImgId = "" + mBgAdapter.getChooseId();
            myLabeljsonarray = myLabelAdapter.getJsonLabels();
            String bookMarkName = "";
            if (myLabeljsonarray.length() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < myLabeljsonarray.length(); i++) {
                    try {
                        String bookMark = myLabeljsonarray.getJSONObject(i).getString("labelname");
                        sb.append(bookMark).append("|");
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                // Removes the trailing separator, so labels "A" and "B" become "A|B"; with no
                // labels the empty string is sent.
                bookMarkName = sb.substring(0, sb.length() - 1).toString();
            }
            storeName = etShopname.getText().toString().trim();
            // The name and the notice are both checked after trimming, and either being empty
            // stops the save before the loading dialog opens.
            if (TextUtils.isEmpty(storeName)) {
                Toast.makeText(mContext, getString(R.string.shop_name_not_null), Toast.LENGTH_SHORT).show();
                return;
            }
            String stroeGongGao = etShopNotice.getText().toString().trim();
            if (TextUtils.isEmpty(stroeGongGao)) {
                Toast.makeText(mContext, getString(R.string.shop_notice_not_null), Toast.LENGTH_SHORT).show();
                return;
            }
            LoadingDialog.showProgressDialog(mContext, mHandler);
            mSaveBackgroundInfoTask = new SaveBackgroundInfoTask(mContext, mHandler);
            // The argument order is fixed: background id, labels, name, notice, province, city,
            // county.
            mSaveBackgroundInfoTask.execute(backgroundImgId, bookMarkName, storeName, stroeGongGao, mProvince, mCity, mCounty);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels pending loads or saves before leaving, as onDestroy also does.
        stopAllTask();
        finish();
        super.onBackPressed();
    }
}
