/*
 * Shows a form for adding or editing one consignee address, fills it from the launching Intent's
 * extras, and hands saves and deletions to background tasks whose replies come back through one
 * Handler. onCreate reads the extras into fields, builds the views, then either fills the inputs
 * from those fields for an edit or loads the payer phone from preferences for an add, and finally
 * reads the store name. Saving goes through doAddBook, which checks the phone length and the
 * required fields, packs a 14-entry string array and starts EditBookTask on a two-thread pool.
 * Deleting starts CancelBookTask with the address id. editHandler dismisses the loading dialog,
 * clears the finished task reference and, on success, sets RESULT_OK and finishes.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.ChoiseAreaDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.CancelBookTask;
import com.talletia.weidian.task.EditBookTask;
import com.talletia.weidian.task.ReportDebugTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.VpAux;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks for back, the default row, save and delete are all routed through onClick, because those
 * listeners are registered as this activity.
 */
public class AddAddressActivity extends BaseActivity {

    private TextView tv_consignee_info = null, tv_address = null;
    private EditText et_consignee_name = null, et_consignee_phone = null, et_consignee_address = null,
            et_consignee_zip = null;
    private Button btn_save = null;
    private CheckBox cb_defult = null;
    private LinearLayout viewTop = null, ll_back = null;
    private TextView tv_top_title = null;
    /**
     * Each task field also works as a busy flag. A non-null value makes the matching run method
     * skip starting another task, and the handler or stopAllTask sets it back to null.
     */
    private EditBookTask editBookTask = null;
    CancelBookTask cancelBookTask = null;
    private LinearLayout ll_right_title = null;
    private TextView tv_right_title = null;
    /**
     * The edit, delete and debug-report tasks share these two worker threads. onDestroy shuts the
     * pool down.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(2);
    /**
     * Kept so later code, including the handler's page_from check and initView's title, can read
     * the launching extras.
     */
    private Intent editIntent = null;

    private String pageFrom = null;
    /**
     * These names and codes come from the extras and are replaced together when the area dialog
     * confirms a full pick. They go into the save array as they are. On an add, the blank area
     * line blocks saving until an area has been chosen.
     */
    private String provice = null, city = null, county = null, proviceCode = null, cityCode = null, countyCode = null;
    private String pay_username = null;
    private String pay_usertel = null;
    /**
     * Read from the isEdit extra. It decides whether the form is prefilled, whether the save sends
     * the stored id, and which success or failure toast is shown.
     */
    private boolean isEdit = false;

    //收货人是否设为默认地址 0-非默认地址 1-默认地址
    private int isdefult = 0;


    /**
     * 名单表
     */
    private String consignee_id = null; //收货地址id
    private String receiveUserName = null; //收货人
    private String receiveUserTel = null;  //收货人手机号
    private String deliveryAddress = null; //详细地址
    private String deliveryZip = null;//邮政编码

    private static final int RESULT_ADD_AREA = 1;
    // The maximum characters allowed in the address content
    private static final int MAX_CHARACTER_COUNT = 200;

    // 预编辑的回调处理
    Handler editHandler = new Handler() {
        // Runs on the thread that built the activity for every reply from the edit, delete and
        // debug tasks. msg.what picks the outcome: 0 is a failure, 192 and 193 are save success
        // and failure, 190 and 191 are delete success and failure.
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;

            try {
                // The reply is parsed before looking at msg.what. Text that is not JSON leaves
                // jsonObject null.
                if (msg.obj != null) {
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        jsonObject = null;
                    }
                }

                // Any other what value falls through every case and does nothing here.
                switch (msg.what) {
                    case 0: // 失败回调
                        LoadingDialog.dismissProgressDialog();
                        Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        // A failure cancels and clears both task references, so a later tap on
                        // save or delete can start a fresh task.
                        stopAllTask();
                        break;
                    case 192: // 保存成功
                    {
                        LoadingDialog.dismissProgressDialog();
                        editBookTask = null;

                        if (isEdit) {
                            Toast.makeText(mContext,getString(R.string.book_edit_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, getString(R.string.book_add_succuss), Toast.LENGTH_SHORT).show();
                        }
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        // The reply JSON is put into the result Intent only when the caller passed
                        // page_from CommitOrder and the reply parsed as JSON. Other callers get
                        // RESULT_OK with an empty Intent.
                        if (editIntent.getStringExtra("page_from").equals("CommitOrder") && jsonObject != null) {
                            intent.putExtra("address", jsonObject.toString());
                        }
                        finish();
                    }
                    break;
                    case 193: // 保存失败
                    {
                        LoadingDialog.dismissProgressDialog();
                        // Clearing the reference lets the next tap on save start a new
                        // EditBookTask while the form stays open for another try.
                        editBookTask = null;
                        if (isEdit) {
                            Toast.makeText(mContext, getString(R.string.book_edit_fail), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext,  getString(R.string.book_add_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                    case 190: // 删除成功
                    {
                        LoadingDialog.dismissProgressDialog();

                        cancelBookTask = null;

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        // Same rule as for a save: only a CommitOrder caller gets the reply JSON
                        // back.
                        if (editIntent.getStringExtra("page_from").equals("CommitOrder") && jsonObject != null) {
                            intent.putExtra("address", jsonObject.toString());
                        }
                        finish();

                    }
                    break;
                    case 191: // 删除失败
                    {
                        LoadingDialog.dismissProgressDialog();

                        // The form stays open after a failed delete, and the cleared reference
                        // lets the delete action start a new task.
                        cancelBookTask = null;
                        Toast.makeText(mContext, getString(R.string.book_delete_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any exception thrown in the branches above is handled like a failure reply: the
                // dialog is closed, the timeout toast is shown and the tasks are stopped.
                e.printStackTrace();
                LoadingDialog.dismissProgressDialog();

                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();

            }
        }

        ;
    };
    /**
     * 调试信息上报任务
     */
    private ReportDebugTask reportDebugTask = null;

    /**
     * The extras must be read before initView, which uses the title and isdefult, and before
     * setControlValue, which copies these fields into the inputs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        mContext = this;
        editIntent = getIntent();
        pageFrom = editIntent.getStringExtra("page_from");
        consignee_id = editIntent.getStringExtra("consignee_id");
        // isEdit defaults to false, so a launch without that extra opens the add form.
        isEdit = editIntent.getBooleanExtra("isEdit", false);

        //收货人姓名
        receiveUserName = editIntent.getStringExtra("receiveUserName");
        //收货人电话
        receiveUserTel = editIntent.getStringExtra("receiveUserTel");
        //省
        provice = editIntent.getStringExtra("provice");
        proviceCode = editIntent.getStringExtra("provicecode");

        //市
        city = editIntent.getStringExtra("city");
        cityCode = editIntent.getStringExtra("citycode");

        //区
        county = editIntent.getStringExtra("deliveryArea");
        countyCode = editIntent.getStringExtra("deliveryAreacode");
        //详细地址
        deliveryAddress = editIntent.getStringExtra("deliveryAddress");
        //邮政编码
        deliveryZip = editIntent.getStringExtra("deliveryZip");
        //付款人电话
        pay_usertel = editIntent.getStringExtra("pay_usertel");
        //是否默认地址，0-不默认； 1-默认
        isdefult = editIntent.getIntExtra("isdefult", 0);

        initView();

        // Only an add loads the payer phone from preferences. An edit keeps pay_usertel from the
        // extra.
        if (isEdit) {
            setControlValue();
        } else {
            initValue();
        }

        // 读取商户信息
        getStoreName();

    }

    /**
     * Fills the form for an edit from the fields read in onCreate. The area line joins province,
     * city and county with single spaces, the same layout the area dialog's OK handler builds.
     */
    private void setControlValue() {
        et_consignee_name.setText(receiveUserName);
        CharSequence text = et_consignee_name.getText();
        // Moves the cursor to the end of the prefilled name, so typing appends instead of
        // inserting at the start.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        et_consignee_phone.setText(receiveUserTel);
        tv_address.setText(provice + " " + city + " " + county);
        et_consignee_address.setText(deliveryAddress);
        et_consignee_zip.setText(deliveryZip);
    }

    /**
     * 读取商户店名
     */
    private void getStoreName() {
        // The stored value must be a JSON object with a storeName key. An empty string skips
        // parsing and a parse failure is only logged; in both cases pay_username keeps its current
        // value, which is then sent as the payer name.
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

    /**
     * 表单默认参数
     */
    private void initValue() {
        //付款人电话取登录用户名
        pay_usertel = SharedPreferencesUtil.getInstance(mContext).getStringValue("username");

    }


    /**
     * Looks up the views, wires listeners and fonts, and sets the checkbox from isdefult. It must
     * run after onCreate has read the extras and before setControlValue uses the input fields.
     */
    private void initView() {
        viewTop = (LinearLayout) findViewById(R.id.view_top);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(editIntent.getStringExtra("title"));

        // The delete action is shown only when the title extra contains 编辑, whatever isEdit says.
        // A null title skips it.
        if (editIntent.getStringExtra("title") != null && editIntent.getStringExtra("title").contains("编辑")) {
            ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
            ll_right_title.setVisibility(View.VISIBLE);
            tv_right_title = (TextView) findViewById(R.id.tv_right_title);
            tv_right_title.setText("删除");
            tv_right_title.setOnClickListener(this);
        }

        cb_defult = (CheckBox) findViewById(R.id.cb_set_defult);
        // Any nonzero isdefult checks the box. doAddBook later writes 1 or 0 back from the
        // checkbox state.
        if (isdefult == 0) {
            cb_defult.setChecked(false);
        } else {
            cb_defult.setChecked(true);
        }

        // Tapping anywhere on the default row flips the checkbox through onClick.
        findViewById(R.id.ll_default).setOnClickListener(this);

        //添加按钮
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);


        tv_consignee_info = (TextView) findViewById(R.id.tv_consignee_info);
        et_consignee_name = (EditText) findViewById(R.id.et_consignee_name);

        et_consignee_phone = (EditText) findViewById(R.id.et_consignee_phone);

        tv_address = (TextView) findViewById(R.id.tv_address);
        FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(btn_save, mContext, "fonts/zhunyuan.ttf");
        tv_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and given the current names and true.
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

                        // An incomplete pick keeps the previous area and codes and leaves the
                        // dialog open.
                        if (!mDialog.isFullArea()) {
                            Toast.makeText(mContext, getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
                        } else {
                            // 选择以后处理
                            provice = mDialog.getProvince();
                            city = mDialog.getCity();
                            county = mDialog.getCounty();
                            proviceCode = mDialog.getProvinceCode();
                            cityCode = mDialog.getCityCode();
                            countyCode = mDialog.getCountyCode();

                            // Builds the same space-separated line that setControlValue shows; for
                            // example the names A, B and C become "A B C".
                            String area = provice;
                            area += " " + city;
                            area += " " + county;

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

        //添加地址 详细收货地址
        et_consignee_address = (EditText) findViewById(R.id.et_consignee_address);
        //收货邮编
        et_consignee_zip = (EditText) findViewById(R.id.et_consignee_zip);
        // Caps the detailed address at MAX_CHARACTER_COUNT characters and turns off long-press
        // while the text is at or over the cap.
        et_consignee_address.addTextChangedListener(new TextWatcher() {
            // Created on the first warning and reused for every later one.
            Toast mToast = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final int nSelStart = et_consignee_address.getSelectionStart();
                final int nSelEnd = et_consignee_address.getSelectionEnd();
                // Example: with 200 characters, typing one more at the end gives length 201 with
                // the cursor at 201, so delete(200, 201) removes just the new character.
                final boolean nOverMaxLength = s.length() > MAX_CHARACTER_COUNT;
                if (nOverMaxLength) {
                    et_consignee_address.setLongClickable(false);
                    if (mToast == null) {
                        mToast = Toast
                                .makeText(
                                        mContext,
                                        getResources()
                                                .getText(
                                                        R.string.AddWishActivity_character_count_overflow)
                                                .toString(), Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                    s.delete(nSelStart - 1, nSelEnd);
                    // setTextKeepState puts the trimmed text back while keeping the view's current
                    // state such as the selection.
                    et_consignee_address.setTextKeepState(s);
                } else if (s.length() == MAX_CHARACTER_COUNT) {

                    // At exactly the cap the text is kept but the warning still shows, so the user
                    // sees that the next character will be removed.
                    et_consignee_address.setLongClickable(false);
                    if (mToast == null) {
                        mToast = Toast
                                .makeText(
                                        mContext,
                                        getResources()
                                                .getText(
                                                        R.string.AddWishActivity_character_count_overflow)
                                                .toString(), Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                } else {
                    // Below the cap, long-press is allowed again.
                    et_consignee_address.setLongClickable(true);
                }

            }

        });
        TextView tv_set_defult = (TextView) findViewById(R.id.tv_set_default);

        // Focus goes to the save button, so no input field holds focus when the form first opens.
        btn_save.requestFocus();

        FontUtil.setFont(tv_set_defult, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_consignee_info, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_consignee_name, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_consignee_phone, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_address, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_consignee_address, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_consignee_zip, mContext, "fonts/xiyuan.ttf");
    }

    // 将省市县信息显示在界面
    private void getArea(String area) {

        // Only the shown text changes here. The OK handler has already stored the names and codes.
        tv_address.setText(area);
    }


    @Override
    protected void onDestroy() {
        VpAux.destroyView(this);
        // After shutdown the pool accepts no new tasks. Tasks already running are not interrupted
        // by this call.
        threadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                doAddBook();
                break;
            case R.id.ll_default:
                // Inverts the checkbox. The value is read only when saving.
                if (cb_defult.isChecked()) {
                    cb_defult.setChecked(false);
                } else {
                    cb_defult.setChecked(true);
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_right_title:
                // Deletes with the id from the extras. runCancelBookTask starts nothing while an
                // earlier delete is still tracked.
                runCancelBookTask(consignee_id);
                break;
        }
    }


    /**
     * Checks the name, phone, area and detailed address in that order and stops at the first blank
     * field with its own toast. Whitespace-only text counts as blank, and the zip code may be left
     * empty.
     */
    private boolean isSatisfyCondition() {
        if (et_consignee_name.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext,
                    getString(R.string.consignee_name_not_null), Toast.LENGTH_SHORT).show();
            // setFocusable(true) makes the field focusable but does not move focus to it.
            et_consignee_name.setFocusable(true);
            return false;
        }
        if (et_consignee_phone.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext,
                    getString(R.string.consignee_phone_not_null), Toast.LENGTH_SHORT).show();
            et_consignee_phone.setFocusable(true);
            return false;
        }
        if (tv_address.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext,
                    getString(R.string.choise_address_not_null), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (et_consignee_address.getText().toString().trim().length() <= 0) {
            Toast.makeText(mContext,
                    getString(R.string.consignee_address_not_null), Toast.LENGTH_SHORT).show();
            et_consignee_address.setFocusable(true);
            return false;
        }

        return true;

    }

    private void doAddBook() {

        // An add sends an empty id, while an edit sends the id from the extras.
        String consignee_id = "";
        if (isEdit) {
            consignee_id = this.consignee_id;
        }

        //是否默认地址，0-不默认; 1-默认
        if (cb_defult.isChecked()) {
            isdefult = 1;
        } else {
            isdefult = 0;
        }
        final String phone = et_consignee_phone.getText().toString();
        // The untrimmed phone text must be exactly 11 characters, and this check runs before the
        // blank-field rules. For example, an empty phone gets the phone-format toast, not the
        // phone-required one.
        if (phone.length() != 11) {
            showToast(R.string.phone_number_not_allow);
        } else {
            if (isSatisfyCondition()) {
                // The 14 entries are positional: id, payer name, payer phone, default flag as "0"
                // or "1", consignee name, phone, province, province code, city, city code, county,
                // county code, detailed address and zip.
                String[] par = {consignee_id, pay_username,
                        pay_usertel, (isdefult + ""), et_consignee_name.getText().toString(),
                        phone, provice, proviceCode, city, cityCode, county, countyCode,
                        et_consignee_address.getText().toString(), et_consignee_zip.getText().toString()};
                runEditBookTask(par);
            }
        }
    }

    private void runEditBookTask(String[] par) {
        // The loading dialog is shown even when a task is already tracked. In that case no new
        // task starts, and only the running task's reply reaches the handler.
        LoadingDialog.showProgressDialog(mContext, editHandler);
        if (editBookTask == null) {
            editBookTask = new EditBookTask(mContext, editHandler);
            editBookTask.executeOnExecutor(threadPool, par);
        }
    }

    /**
     * Sends a name and value pair on the same pool, and its replies arrive at editHandler like the
     * others.
     */
    private void runReportDebugTask(String name, String value) {
        LoadingDialog.showProgressDialog(mContext, editHandler);
        if (reportDebugTask == null) {
            reportDebugTask = new ReportDebugTask(mContext, editHandler);
            String[] par = {name, value};
            reportDebugTask.executeOnExecutor(threadPool, par);
        }
    }


    /**
     * 删除名单地址
     */
    private void runCancelBookTask(String consignee_id) {
        // Uses the same guard as runEditBookTask: a tracked delete task blocks a second one.
        LoadingDialog.showProgressDialog(mContext, editHandler);
        if (cancelBookTask == null) {
            cancelBookTask = new CancelBookTask(mContext, editHandler);
            String[] par = {consignee_id};
            cancelBookTask.executeOnExecutor(threadPool, par);
        }
    }


    /**
     * 停止编辑任务
     */
    private void stopAllTask() {
        // The edit and delete tasks are cancelled and cleared here. reportDebugTask keeps its
        // reference.
        if (editBookTask != null) {
            // cancel(true) asks the AsyncTask to interrupt its worker. The reference is dropped at
            // once, so a new task can start straight away.
            editBookTask.cancel(true);
            editBookTask = null;
        }
        if (cancelBookTask != null) {
            cancelBookTask.cancel(true);
            cancelBookTask = null;
        }
    }
}
