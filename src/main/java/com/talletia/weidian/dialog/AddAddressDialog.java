/*
 * Shows a dialog for entering a new consignee address, submits it in the background and reports
 * the result to a listener. The constructor binds the views and reads from shared preferences the
 * store name and the phone stored under "username". Tapping the address field opens
 * ChoiseAreaDialog, whose OK button stores the chosen province, city and county names and codes.
 * Save validates four fields, packs them with the stored values into a fixed-order String array
 * and runs EditBookTask on a two-thread pool. editHandler then receives the outcome as a message
 * code, hides the loading dialog and dismisses this dialog.
 */
package com.talletia.weidian.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.task.EditBookTask;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Receives the saved address JSON as text when the task reports success with code 192.
     */
    private PriorityListener listener;

    public interface PriorityListener {
        void refreshPriorityUI(String detailInfo);
    }

    private EditText et_consignee_name = null;
    private EditText et_consignee_phone = null;
    private TextView tv_address = null;
    private EditText et_consignee_address = null;
    private Button btn_save = null;
    private ImageView iv_close = null;
    private EditBookTask editBookTask = null;
    /**
     * Shut down in onStop and rebuilt in runEditBookTask when it is found shut down, so a dialog
     * shown again can still submit.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(2);
    private Context mContext;
    /**
     * Area names and codes stay empty until the area picker's OK button accepts a full selection;
     * they are then sent as-is in the request.
     */
    private String provice = "";
    private String city = "";
    private String county = "";
    private String proviceCode = "";
    private String cityCode = "";
    private String countyCode = "";
    /**
     * Filled in the constructor: the store name comes from the "myshop" JSON and the phone from
     * "username".
     */
    private String pay_username = "";
    private String pay_usertel = "";
    /**
     * Sent as the isdefult value; nothing in this class changes it from 1.
     */
    private int isdefult = 1;

    public AddAddressDialog(Context context, PriorityListener listener) {
        super(context, R.style.WeidianAlertDialogTheme);
        this.mContext = context;
        this.listener = listener;
        // The content view must be set before initView, because findViewById looks up views in
        // this layout.
        this.setContentView(R.layout.dialog_add_address);
        initView();
        initValue();
        getStoreName();
    }

    private void getStoreName() {
        // An empty stored value skips parsing and leaves pay_username empty. Malformed JSON or a
        // missing storeName key is caught and also leaves it empty.
        String storeinfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
        if (!"".equals(storeinfo)) {
            try {
                JSONObject jsonObject = new JSONObject(storeinfo);
                pay_username = jsonObject.getString("storeName");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initValue() {
        pay_usertel = SharedPreferencesUtil.getInstance(mContext).getStringValue("username");
    }

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        et_consignee_name = (EditText) findViewById(R.id.et_consignee_name);
        et_consignee_phone = (EditText) findViewById(R.id.et_consignee_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker opens with the current selection, so a second pick starts from the
                // previous area.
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
                        // Only a full province, city and county choice is accepted. Otherwise a
                        // toast asks for one and the picker stays open.
                        if (!mDialog.isFullArea()) {
                            Toast.makeText(mContext, mContext.getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
                        } else {
                            provice = mDialog.getProvince();
                            city = mDialog.getCity();
                            county = mDialog.getCounty();
                            proviceCode = mDialog.getProvinceCode();
                            cityCode = mDialog.getCityCode();
                            countyCode = mDialog.getCountyCode();
                            // Joins the names with spaces: province A, city B and county C give "A
                            // B C", which is shown in tv_address.
                            String area = provice;
                            area = area + " " + city;
                            area = area + " " + county;
                            getArea(area);
                            if (mDialog != null) {
                                mDialog.cancel();
                            }
                        }
                    }
                });
                mDialog.show();

            }
        });
        et_consignee_address = (EditText) findViewById(R.id.et_consignee_address);
        et_consignee_address.addTextChangedListener(new TextWatcher() {
            // 字数最大限制
            private static final int MAX_CHARACTER_COUNT = 200;

            // Created once and reused, so repeated overflows show the same toast again instead of
            // stacking new ones.
            private Toast mToast = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selection is read before any deletion, because the trim below cuts text at
                // the cursor position.
                int nSelStart = et_consignee_address.getSelectionStart();
                int nSelEnd = et_consignee_address.getSelectionEnd();
                boolean nOverMaxLength = false;

                if (s.length() > MAX_CHARACTER_COUNT) {
                    nOverMaxLength = true;
                }

                // Over 200 characters, long-press is disabled, a toast is shown, and the text from
                // one before the selection start to the selection end is removed. For example, a
                // cursor at 201 after typing the 201st character gives delete(200, 201), which
                // removes that character.
                if (nOverMaxLength) {
                    // 禁用长按事件
                    et_consignee_address.setLongClickable(false);

                    if (mToast == null) {
                        mToast = Toast.makeText(mContext,
                                mContext.getText(R.string.AddWishActivity_character_count_overflow).toString(),
                                Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                    // 删除多余输入的字（不会显示出来）
                    s.delete(nSelStart - 1, nSelEnd);
                    et_consignee_address.setTextKeepState(s);
                } else if (s.length() == MAX_CHARACTER_COUNT) {
                    // At exactly 200 characters the text is kept, but the toast still warns and
                    // long-press stays disabled.
                    et_consignee_address.setLongClickable(false);
                    if (mToast == null) {
                        mToast = Toast.makeText(mContext,
                                mContext.getText(R.string.AddWishActivity_character_count_overflow).toString(),
                                Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                } else {
                    // Below the limit, long-press is enabled again.
                    et_consignee_address.setLongClickable(true);
                }
            }

        });
        btn_save.requestFocus();

    }

    private void getArea(String area) {
        tv_address.setText(area);

    }

    @Override
    public void onClick(View v) {
        // Both close ids cancel any running save and dismiss the dialog.
        switch (v.getId()) {
            case R.id.btn_save:
                doAddBook();
                break;
            case R.id.iv_close:
            case R.id.ll_back:
                stopAllTask();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the name, phone, area and street address in that order and stops at the first one
     * that is empty after trimming, so only one toast shows. A name made only of spaces counts as
     * empty.
     */
    private boolean isSatisfyCondition() {
        if (et_consignee_name.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.consignee_name_not_null), Toast.LENGTH_SHORT).show();
            et_consignee_name.setFocusable(true);
            return false;
        } else if (et_consignee_phone.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.consignee_phone_not_null), Toast.LENGTH_SHORT).show();
            et_consignee_phone.setFocusable(true);
            return false;
        } else if (tv_address.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.choise_address_not_null), Toast.LENGTH_SHORT).show();

            return false;
        } else if (et_consignee_address.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext, mContext.getString(R.string.consignee_address_not_null), Toast.LENGTH_SHORT).show();
            et_consignee_address.setFocusable(true);
            return false;
        }
        return true;
    }

    private void doAddBook() {
        if (isSatisfyCondition()) {
            // The order follows the trailing comments, and the consignee id and coordinate slots
            // are sent empty. Name, phone and street text are sent untrimmed, even though
            // validation trimmed them.
            String[] par = new String[]{
                    "",// consigneeId
                    pay_username,// pay_username
                    pay_usertel,// pay_usertel
                    isdefult + "",// isdefult
                    et_consignee_name.getText().toString(),// pay_name
                    et_consignee_phone.getText().toString(),// pay_phone
                    provice,// pay_province
                    proviceCode,// pay_provinceCode
                    city,// pay_city
                    cityCode,// pay_cityCode
                    county,// pay_sValue
                    countyCode,// pay_sValueCode
                    et_consignee_address.getText().toString(),// pay_address
                    "",// coordinatePoints
            };
            runEditBookTask(par);
        }
    }

    /**
     * Runs on the thread that created the dialog and handles three codes: 0 for timeout, 192 for
     * success and 193 for failure. Each handled code hides the loading dialog and ends with
     * stopAllTask, which also dismisses this dialog. Any other code does nothing.
     */
    Handler editHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            JSONObject jo = null;
            try {
                // A 192 message must carry obj; with a null obj, jo.toString() throws and the
                // catch below reports a timeout instead.
                if (!(null == msg.obj)) {
                    jo = new JSONObject(msg.obj.toString());
                }

                switch (msg.what) {
                    case 0:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    case 192:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getString(R.string.book_add_succuss), Toast.LENGTH_SHORT)
                                .show();
                        listener.refreshPriorityUI(jo.toString());
                        stopAllTask();
                        break;
                    case 193:
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext, mContext.getString(R.string.book_add_fail), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
                        .show();
                stopAllTask();
            }
        }
    };

    private void runEditBookTask(String[] par) {
        // Only one save runs at a time: a second tap while editBookTask is set shows the loading
        // dialog but starts nothing.
        LoadingDialog.showProgressDialog(mContext, editHandler);
        if (null == editBookTask) {
            // onStop shuts the pool down, so it is rebuilt here if the dialog is shown and saved
            // again.
            if (threadPool.isShutdown()) {
                threadPool = Executors.newFixedThreadPool(2);
            }
            editBookTask = new EditBookTask(mContext, editHandler);
            editBookTask.executeOnExecutor(threadPool, par);
        }
    }

    private void stopAllTask() {

        if (editBookTask != null) {
            // cancel(true) may interrupt the worker thread; clearing the field lets the next save
            // start a new task.
            editBookTask.cancel(true);
            editBookTask = null;
        }
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // shutdown lets an already submitted task finish but accepts no new ones; runEditBookTask
        // checks isShutdown before reusing the pool.
        threadPool.shutdown();
    }

}
