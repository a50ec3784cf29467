/*
 * Lets the user enter or correct a bank card binding. On creation it fills the bank spinner from a
 * string array, then runs MyProfitAsyncTask, whose reply through the shared handler prefills name,
 * card number, bank and region. Picking a region goes through RegionalDialogFragment, which
 * reports back in onResultCallBack. Submitting checks the fields locally with a Luhn-style digit
 * check and, if they pass, runs BindBankCardTask with the same handler; its success reply marks
 * the card as bound in shared preferences and closes the screen. Each task is held in a field so
 * that a second one is not started while the first is held.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.BindBankCardTask;
import com.talletia.weidian.task.MyProfitAsyncTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ActBindingBankCard extends BaseActivity implements AdapterView.OnItemSelectedListener,
        RegionalDialogFragment.ResultCallBack {
    // 信用卡识别字段
    public static final int MASTERCARD = 0, VISA = 1, AMEX = 2, DISCOVER = 3,
            DINERS = 4;

    /**
     * MASTERCARD through DINERS take the values 0 to 4, and CARDS lists the same values in that
     * order.
     */
    public static final int[] CARDS = new int[]{0, 1, 2, 3, 4};// MasterCard,
    // Visa, AmEx,
    // Discover,
    // Diners
    private String bankaccount = null, bankname = null, masterName = null,
            bank_branch = null;
    private TextView mTopTitle;
    private LinearLayout mBackBtn;
    private EditText mAddName, mBankNum, mBankNums;
    private String[] banks = null;
    private Spinner mBankName;
    private String bankName;
    private Button mBankRegional, mSubmitBtn;
    private MyProfitAsyncTask mMyProfitTask;
    private BindBankCardTask mBindTask;
    /**
     * Region text from the saved binding; empty strings until the code-28 reply fills them.
     */
    private String province = "", city = "", area = "";
    /**
     * Region actually sent on submit. It is set from the saved binding in the code-28 reply and
     * overwritten by onResultCallBack when the user picks a region, so whichever came last wins.
     */
    private CharSequence mProvince, mCity, mCounty;
    public int validatedType = -1;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(
                TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_binding_bankcard, TypefaceHelper.FONT_NORMAL));
        mContext = this;
        mAddName = (EditText) findViewById(R.id.add_name);
        mBankNum = (EditText) findViewById(R.id.bank_num);
        mBankNums = (EditText) findViewById(R.id.bank_nums);
        mBankName = (Spinner) findViewById(R.id.bank_name);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mBankRegional = (Button) findViewById(R.id.bank_regional);
        mBankRegional.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        // initTitleBar also calls initView, which installs the spinner adapter. This must happen
        // before runMyProfitTask, because the code-28 reply casts and reads that adapter to select
        // the saved bank.
        initTitleBar();
        runMyProfitTask();
    }

    /**
     * Nothing here clears mMyProfitTask, so the saved binding is requested at most once per
     * activity instance.
     */
    private void runMyProfitTask() {
        if (mMyProfitTask == null) {
            LoadingDialog.showProgressDialog(mContext);
            mMyProfitTask = new MyProfitAsyncTask(mContext, handler);
            mMyProfitTask.execute("");
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 28:
                        // Code 28 carries the saved binding under "Data"; each value is trimmed
                        // before it fills the fields and views.
                        JSONObject jsondata = jsonObject.getJSONObject("Data");
                        bankaccount = jsondata.getString("bankaccount").trim();
                        bankname = jsondata.getString("bankname").trim();
                        masterName = jsondata.getString("masterName").trim();
                        province = jsondata.getString("bank_province").trim();
                        city = jsondata.getString("bank_city").trim();
                        area = jsondata.getString("bank_area").trim();
                        mProvince = province;
                        mCity = city;
                        mCounty = area;
                        mAddName.setText(masterName);
                        mBankNum.setText(bankaccount);
                        mBankName.setContentDescription(bankName);
                        // getPosition returns -1 when the saved bank is not in the spinner's list,
                        // and Math.max turns that into the first entry.
                        mBankName.setSelection(Math.max(0, ((ArrayAdapter<String>) mBankName.getAdapter()).getPosition(bankname)));
                        // The region button keeps its layout text unless at least one part is
                        // non-empty. With only a province "A", the label becomes "A" followed by
                        // two spaces.
                        if (!TextUtils.isEmpty(province)
                                || !TextUtils.isEmpty(city) || !TextUtils.isEmpty(area)) {
                            mBankRegional.setText(province + " " + city + " " + area);
                        }
                        break;
                    case 35:
                        // Code 35 means binding succeeded. Clearing mBindTask lets
                        // onBindingBankCard start a new task, and the flag stored under
                        // isBankBinded is the string "true".
                        mBindTask = null;
                        SharedPreferencesUtil.getInstance(mContext).putStringValue("isBankBinded", "true");
                        finish();
                        UiUtils.toastMessage(mContext, getString(R.string.AddBankNum_save_success), Toast.LENGTH_SHORT);
                        break;
                    case 1035: {
                        // Code 1035 shows the server's "Message" text and leaves the form open, so
                        // the user can correct the entries and submit again.
                        mBindTask = null;
                        UiUtils.toastMessage(mContext, jsonObject.getString("Message"));
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void initView() {
        Resources res = getResources();
        ArrayAdapter<String> apModeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                res.getStringArray(R.array.banks));
        apModeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mBankName.setAdapter(apModeAdapter);
        mBankName.setOnItemSelectedListener(this);
    }

    private void initTitleBar() {
        mTopTitle = (TextView) findViewById(R.id.tv_top_title);
        mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
        mBackBtn.setVisibility(View.VISIBLE);
        mTopTitle.setVisibility(View.VISIBLE);
        mTopTitle.setText(getString(R.string.card));
        mBackBtn.setOnClickListener(this);
        initView();
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                // Submitting only goes ahead while a network is connected.
                if (HttpUtil.isNetworkActive(this)) {
                    onBindingBankCard();
                } else {
                    UiUtils.toastMessage(this, getString(R.string.common_network_timeout));
                }

                break;
            case R.id.bank_regional:
                RegionalDialogFragment dialogFragment = new RegionalDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "RegionalDialogFragment");
                break;
            case R.id.ll_back:
                finishWithAnim();
                break;
        }
    }

    private void onBindingBankCard() {
        String name = mAddName.getText().toString().trim();
        String bankNum = mBankNum.getText().toString().trim();
        String bankNums = mBankNums.getText().toString().trim();

        // Name and both card fields must be filled, the card number must be digits that pass the
        // check digit, and the two card numbers must match exactly.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bankNum)
                || TextUtils.isEmpty(bankNums)) {
            UiUtils.toastMessage(this, "未填写完整");
            return;
        }
        // The digits-only match runs first, so validateCardNumber only ever parses digits and
        // cannot throw NumberFormatException here.
        if (!bankNum.matches("\\d+") || !validateCardNumber(bankNum)) {
            UiUtils.toastMessage(this, "卡号有误");
        } else if (!TextUtils.equals(bankNum, bankNums)) {
            UiUtils.toastMessage(this, getString(R.string.AddBankNum_input_card_id_dif));
        } else if (mBindTask == null) {
            LoadingDialog.showProgressDialog(this);
            mBindTask = new BindBankCardTask(this, handler);
            // mProvince, mCity and mCounty hold the saved region until another is picked. Before the
            // saved region loads they are null, and String.valueOf sends the text "null" for each.
            String[] params = new String[]{name, bankNum, bankName, String.valueOf(mProvince), String.valueOf(mCity), String.valueOf(mCounty)};
            // Parameter order is name, card number, bank name from the spinner, then province,
            // city and county.
            mBindTask.execute(params);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        TextView textView = (TextView) view;
        textView.setTextColor(getResources().getColor(R.color.top_background_red));
        TypefaceHelper.getInstance().setTypeface(textView, TypefaceHelper.FONT_NORMAL);
        // bankName holds the text of the currently selected spinner item, and it is what
        // onBindingBankCard sends.
        bankName = parent.getItemAtPosition(position).toString();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResultCallBack(CharSequence... regions) {
        // Expects at least three regions, taken as province, city and county; fewer throws
        // ArrayIndexOutOfBoundsException. This label is joined with dashes, unlike the spaces used
        // for the saved region.
        mProvince = regions[0];
        mCity = regions[1];
        mCounty = regions[2];
        mBankRegional.setText(regions[0] + "-" + regions[1] + "-" + regions[2]);
    }

    /**
     * 验证信用卡有效性
     */
    public static boolean validateCardNumber(String cardNumber) throws NumberFormatException {
        // Luhn-style sum from the rightmost digit: every second digit going left is doubled and
        // reduced by 9 if above 9, and the number passes when the total is a multiple of 10. For
        // example, with "75" the sum is 5, then 7 doubled to 14 minus 9 is 5, for a total of 10,
        // so it passes. An empty string sums to 0 and passes; a non-digit character throws
        // NumberFormatException from Integer.parseInt.
        boolean validatedOK = false;
        int num = 0;
        boolean isOdd = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = Integer.parseInt(cardNumber.substring(i, i + 1));
            if (isOdd) {
                digit *= 2;
                if (digit > 9)
                    digit -= 9;
            }
            num += digit;
            if (!isOdd) {
                isOdd = true;
            } else {
                isOdd = false;

            }
        }
        if (num % 10 == 0) {
            validatedOK = true;
        }
        if (!validatedOK) {
            return false;
        }
        return true;
    }

    /**
     * 验证银行卡卡号 代表算法
     */
    public static boolean checkBankCard(String cardId) {
        // Splits off the last character as the check digit and recomputes it from the rest. A
        // one-character id leaves an empty body, which getBankCardCheckCode rejects with
        // IllegalArgumentException; an empty id makes substring throw
        // StringIndexOutOfBoundsException.
        char bit = getBankCardCheckCode(cardId.substring(0,
                cardId.length() - 1));
        return cardId.charAt(cardId.length() - 1) == bit;
    }

    /**
     * 从不含校验位的银行卡卡号采用 Luhm 校验算法获得校验位
     */
    public static char getBankCardCheckCode(String nonCheckCodeCardId) {
        // Rejects null, blank and non-digit input; the digit match runs on the untrimmed string,
        // so surrounding spaces also fail it.
        if (nonCheckCodeCardId == null
                || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            throw new IllegalArgumentException("Bank card code must be number!");
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // j counts from the rightmost digit of the body, and positions with even j are doubled
        // because they sit in odd positions once the check digit is appended. k / 10 + k % 10 adds
        // the two digits of the product, so 14 becomes 5.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        // Returns the digit that brings the sum to a multiple of 10. For body "7" the sum is 5, so
        // the check digit is '5', which makes "75" pass validateCardNumber.
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }
}
