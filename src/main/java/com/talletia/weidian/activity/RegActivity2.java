/*
 * Runs phone-number registration: the user asks for an SMS code, waits out a 60-second resend
 * countdown, submits the code with a password, and is logged in when registration succeeds. Each
 * network step runs as a background task whose reply arrives at the shared `handler`, which
 * switches on `msg.what` to decide the next step. The code-request reply starts the countdown, and
 * the registration reply starts the login task. A `java.util.Timer` drives the countdown by
 * posting ticks to `viewhandler`, which updates the views on the main thread and re-enables the
 * code button when the count reaches zero.
 */
package com.talletia.weidian.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.task.LoginAsyncTask;
import com.talletia.weidian.task.RegisterStoreTask;
import com.talletia.weidian.task.VerifyPhoneNumberTask;
import com.talletia.weidian.util.FileUtil;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.LicenseTipDialog;
import com.talletia.weidian.util.LoginLogoutAction;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity2 extends FragmentActivity implements
        View.OnClickListener {

    private final static String SMSTYPE_REGISTE = "1";// 注册
    private final static String SMSTYPE_FORGETPWD = "2";// 找回密码
    private final static String SMSTYPE_CHANGE = "3";// 更换手机
    /**
     * Length of the resend countdown in seconds; `viewhandler` subtracts one per tick, and the
     * timer ticks every 1000 ms.
     */
    private final static int VERIFYCODE_VILID_TIME = 60;
    private LinearLayout Top;

    private Context mContext = null;
    private int nowView = 0;
    private String username = null;
    private String password = null;
    private String phonenum = null;
    /**
     * Seconds left before a new code may be requested; 0 means no countdown is running, which is
     * what lets `setTimer` start one.
     */
    private int timenum = 0;

    private TextView tvTopTitle;
    private LinearLayout llBack;
    private LinearLayout ll_reg_phone;
    private LinearLayout ll_verify_code;
    private LinearLayout ll_reg_set_pass;
    private EditText et_set_pwd;
    private EditText et_set_repeatpassword;
    private EditText et_reg_sms;
    private EditText edit_phone;// 注册的手机号
    private CheckBox cb_reg_phone;
    private Button btn_reg_next;
    private LinearLayout btn_get_verifycode;

    private TextView tv_fragment_password;

    private TextView tv_sms_time_warning;
    private TextView tv_sms_time_warning1;
    private TextView tv_sms_phone;
    private LinearLayout ll_reg_protocol;
    private TextView tv_goods_info_web;
    private TextView tv_reg_info_web;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg2);
        mContext = RegActivity2.this;

        initTopBar();
        initview();
    }

    @Override
    public void onBackPressed() {
        // Back, from the system key or the top bar's back area, always opens the login screen with
        // a slide animation and closes this one.
        Intent intent = new Intent(RegActivity2.this,LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
        finish();

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and then dropping queued tick messages stops any pending tick from
        // touching views after the activity is gone.
        stopTimer();
        viewhandler.removeMessages(0);
        super.onDestroy();
    }

    private void initTopBar() {
        Top = (LinearLayout) findViewById(R.id.view_top);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.tv_reg);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        // The back area is made visible here, and its clicks go to `onClick`, which routes them to
        // `onBackPressed`.
        llBack.setVisibility(View.VISIBLE);
        llBack.setOnClickListener(this);

    }

    private void initview() {
        ll_reg_phone = (LinearLayout) findViewById(R.id.ll_reg_phone);
        ll_verify_code = (LinearLayout) findViewById(R.id.ll_verify_code);
        ll_reg_set_pass = (LinearLayout) findViewById(R.id.ll_reg_set_pass);

        et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        cb_reg_phone = (CheckBox) findViewById(R.id.cb_reg_phone);

        btn_get_verifycode = (LinearLayout) findViewById(R.id.btn_get_verifycode);
        btn_reg_next = (Button) findViewById(R.id.btn_reg_next);

        tv_sms_time_warning = (TextView) findViewById(R.id.tv_sms_time_warning);
        tv_sms_time_warning1 = (TextView) findViewById(R.id.tv_sms_time_warning1);
        tv_sms_phone = (TextView) findViewById(R.id.tv_sms_phone);

        ll_reg_protocol = (LinearLayout) findViewById(R.id.ll_reg_protocol);
        tv_goods_info_web = (TextView) findViewById(R.id.tv_goods_info_web);
        tv_reg_info_web = (TextView) findViewById(R.id.tv_reg_info_web);
        tv_goods_info_web.setOnClickListener(this);
        tv_reg_info_web.setOnClickListener(this);

        tv_sms_time_warning.setOnClickListener(this);
        btn_get_verifycode.setOnClickListener(this);

        btn_reg_next.setOnClickListener(this);

        et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
        et_set_repeatpassword = (EditText) findViewById(R.id.et_set_repeatpassword);
        tv_fragment_password = (TextView) findViewById(R.id.tv_fragment_password);

        // Both password fields get their own watcher, which strips characters rejected by
        // `FileUtil.stringFilter` as the user types.
        et_set_pwd.addTextChangedListener(mysetPwdTextWatcher);
        et_set_repeatpassword
                .addTextChangedListener(mysetRepeatpasswordTextWatcher);

        // Typefaces are loaded by asset path, so each named font file must exist under
        // assets/fonts.
        FontUtil.setFont(edit_phone, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_reg_sms, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_sms_time_warning, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_sms_time_warning1, mContext, "fonts/zhunyuan.ttf");
        FontUtil.setFont(tv_sms_phone, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_set_pwd, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_set_repeatpassword, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_fragment_password, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_goods_info_web, mContext, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_reg_info_web, mContext, "fonts/xiyuan.ttf");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_get_verifycode:
            case R.id.tv_sms_time_warning:
            case R.id.tv_sms_time_warning1:
                // `setTimer` makes the code button unclickable during the countdown, so taps on
                // the countdown labels do nothing until `viewhandler` makes it clickable again at
                // zero.
                if (btn_get_verifycode.isClickable()) {
                    getSignCode();
                }
                break;
            case R.id.tv_reg_info_web:
                showLicenseDialog(this.getString(R.string.register_license));
                break;
            case R.id.tv_goods_info_web:
                showLicenseDialog(this.getString(R.string.register_goods_limit));
                break;
            case R.id.btn_reg_next:
                register();
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showLicenseDialog(String content) {
        // The dialog is final so the button listener can close the same dialog it belongs to.
        final LicenseTipDialog mDialog = new LicenseTipDialog(this);
        mDialog.setOneContentViewText(content);
        mDialog.setPositiveBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    private void showWebviewDialog(String url) {
        // Shows the page inside a plain confirm dialog; the zero spacing passed to `setView` lets
        // the WebView fill the dialog body.
        WebView wv = new WebView(mContext);
        wv.loadUrl(url);
        wv.setBackgroundResource(R.drawable.bg_btn_login_red);
        Dialog dialog = new AlertDialog.Builder(mContext)
                .setPositiveButton(R.string.common_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
        ((AlertDialog) dialog).setView(wv, 0, 0, 0, 0);
        dialog.show();
    }


    /**
     * Clearing first means a failed read leaves no earlier number behind; the number is re-read
     * from the field on every request.
     */
    private void getSignCode() {
        phonenum = null;

        phonenum = edit_phone.getText().toString();

        if (!TextUtils.isEmpty(phonenum)) {

            // The empty check runs before the pattern check, so `isPhoneNumberValid` is never
            // handed an empty string from here.
            if (isPhoneNumberValid(phonenum)) {
                // The phone number doubles as the account name, which `register` later reads again
                // from the same field.
                username = phonenum;
                // The progress dialog is tied to `handler`, whose `handleMessage` dismisses it
                // when any reply arrives.
                LoadingDialog.showProgressDialog(mContext, handler);
                runVerifyPhoneNumberTask();

            } else {
                Toast.makeText(mContext,
                        getString(R.string.RegActivity_input_right_phone),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext,
                    getString(R.string.RegActivity_input_phone),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void runVerifyPhoneNumberTask() {
        // The null check keeps repeated taps from starting a second request while one is in
        // flight; `stopAllTask` clears the field after each reply, so the next request can go out.
        if (verifyPhoneNumberTask == null) {
            verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
            String[] par = {"1", phonenum}; // "1"指注册
            verifyPhoneNumberTask.execute(par);
        }
    }

    private void runRegisterStoreTask(String username, String vcode, String password, String repeatPassword) {
        // Guarded like the code request: one registration task at a time, reset by `stopAllTask`
        // when the reply is handled.
        if (registerStoreTask == null) {
            registerStoreTask = new RegisterStoreTask(mContext, handler);
            // Order matters to the task: account, SMS code, password, repeated password.
            String[] par = {username, vcode, password, repeatPassword};
            registerStoreTask.execute(par);
        }
    }

    /**
     * 判断一个字符串是否是手机号。以1开头，第二位是3-9，共十一位数字。
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        // Worked cases: "13812345678" matches (1, then 3, then nine digits); "12812345678" fails
        // on the second digit; "1381234567" fails with only ten digits. A null argument makes
        // `matcher` throw NullPointerException.
        String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Called when the code request reports ResultCode 1000: it shows the number the code was sent
     * to, focuses the code field, enables the next button and locks the code button.
     */
    public void setTimer() {
        ll_reg_phone.setVisibility(View.VISIBLE);
        et_reg_sms.requestFocus();
        tv_sms_phone.setText(phonenum);
        btn_reg_next.setClickable(true);
        tv_sms_time_warning1.setVisibility(View.VISIBLE);
        // The label shows the full 60 first; the first tick fires at once, so it drops to 59
        // almost immediately.
        tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
        tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
        btn_get_verifycode.setBackgroundResource(R.drawable.btn_default_pressed);
        btn_get_verifycode.setClickable(false);

        // A countdown already running is not restarted, so its remaining seconds carry on and are
        // not reset to 60.
        if (timenum == 0) {
            timenum = VERIFYCODE_VILID_TIME;
            startTimer();
        }
    }

    private Timer time;
    /**
     * Created on the main thread, so messages posted from the Timer's background thread are
     * handled where views may be changed.
     */
    Handler viewhandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // The guard keeps the count from going below zero if a tick arrives after it
                    // has already reached zero.
                    if (timenum > 0) {
                        timenum--;
                    }
                    // Reaching zero ends the countdown: starting at 60, the sixtieth tick brings
                    // it to 0, and the button becomes clickable again with the resend text.
                    if (timenum == 0) {
                        stopTimer();
                        tv_sms_time_warning1.setText("");
                        tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
                        btn_get_verifycode.setBackgroundResource(R.drawable.btn_default);
                        btn_get_verifycode.setClickable(true);
                    } else {
                        tv_sms_time_warning1.setText(timenum + "");
                        tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 开启计时线程
     */
    private void startTimer() {
        // Any previous timer is cancelled first so two timers never tick the same counter.
        stopTimer();
        time = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                viewhandler.sendEmptyMessage(0);
            }
        };
        // Delay 0 with a 1000 ms period: the first tick is immediate, then one tick per second
        // until `stopTimer`.
        time.schedule(task, 0, 1000);
    }

    /**
     * 停止计时进程
     */
    private void stopTimer() {
        if (time != null) {
            time.cancel();
            time = null;
            // Resetting the count here is what lets a later `setTimer` start a fresh countdown.
            timenum = 0;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: phone, SMS code,
     * password present, password length, passwords equal, agreement box ticked.
     */
    private void register() {
        String sign = et_reg_sms.getText().toString();
        username = edit_phone.getText().toString();
        password = et_set_pwd.getText().toString();
        String repeatpassword = et_set_repeatpassword.getText().toString();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this,
                    getString(R.string.RegActivity_input_phone),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sign)) {
            Toast.makeText(this,
                    getString(R.string.edit_fragment_sms_vcode_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this,
                    getString(R.string.RegActivity_input_password),
                    Toast.LENGTH_SHORT).show();
        } else {

            // Length bounds are inclusive: 6 and 16 characters pass, while a 5-character password
            // such as "abc12" or a 17-character one gets the length message.
            if (password.length() >= 6 && password.length() <= 16) {
                if (!password.equals(repeatpassword)) {
                    Toast.makeText(this,
                            getString(R.string.RegActivity_password_diffrent),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The agreement checkbox is checked last, so a mismatched password is reported
                    // before an unticked box.
                    if (!cb_reg_phone.isChecked()) {
                        Toast.makeText(this,
                                getString(R.string.RegActivity_read_ruler),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // Only a fully valid form reaches the network; the phone number is not
                        // matched against the pattern again here, and the SMS code alone ties the
                        // account to the number.
                        LoadingDialog.showProgressDialog(mContext,
                                handler);
                        runRegisterStoreTask(username, sign, password, repeatpassword);
                        return;
                    }
                }
            } else {
                Toast.makeText(this,
                        getString(R.string.RegActivity_password_length_error),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }

    }

    // 过滤密码中的非法字符，并保持光标位置
    TextWatcher mysetPwdTextWatcher = new TextWatcher() {
        private int cou = 0;
        int selectionEnd = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String str2 = et_set_pwd.getText().toString();

            // If the filter removed anything, the text is replaced and the cursor goes to where
            // the edit began; otherwise only the cursor is placed.
            String str1 = FileUtil.stringFilter(str2);
            if (!str2.equals(str1)) {
                et_set_pwd.setText(str1);
                et_set_pwd.setSelection(start);
            } else {

                // Typing one character at position 3 of "abcdef" gives start 3, before 0, count 1
                // and a new length of 7, so the cursor moves to 4, just after the new character. A
                // deletion has before > 0 and leaves the cursor at start.
                if (start < str2.length() && before <= 0) {
                    et_set_pwd.setSelection(start + count);
                } else {
                    et_set_pwd.setSelection(start);
                }
            }
            cou = et_set_pwd.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextWatcher mysetRepeatpasswordTextWatcher = new TextWatcher() {
        private int cou = 0;
        int selectionEnd = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Same filtering and cursor rule as the first password field, so both fields accept
            // the same characters before `register` compares them.
            String str2 = et_set_repeatpassword.getText().toString();

            String str1 = FileUtil.stringFilter(str2);
            if (!str2.equals(str1)) {
                et_set_repeatpassword.setText(str1);
                et_set_repeatpassword.setSelection(start);
            } else {

                if (start < str2.length() && before <= 0) {
                    et_set_repeatpassword.setSelection(start + count);
                } else {
                    et_set_repeatpassword.setSelection(start);
                }
            }
            cou = et_set_repeatpassword.length();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Receives the replies of all three tasks. The progress dialog is dismissed before any case
     * runs, and `msg.obj` is parsed as JSON only when present.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissProgressDialog();
            JSONObject jobj = null;
            try {
                if (msg.obj != null) {
                    jobj = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    // Reply to the code request: the server's message is always shown, and only
                    // ResultCode 1000 starts the countdown.
                    case 5:
                        stopAllTask();
                        Toast.makeText(mContext,
                                jobj.getString("Message"), Toast.LENGTH_SHORT)
                                .show();
                        if (jobj.getInt("ResultCode") == 1000) {
                            setTimer();
                        }
                        break;
                    // Login success: the parsed reply and the stored account name and password are
                    // passed to `LoginLogoutAction.onLoginSuccess`.
                    case 68:
                        stopAllTask();
                        LoginLogoutAction.onLoginSuccess(mContext, jobj, username, password);
                        break;
                    // Cases 69 and 0 both show the network timeout message after clearing the
                    // tasks.
                    case 69:
                        stopAllTask();
                        Toast.makeText(mContext,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 0:
                        stopAllTask();
                        Toast.makeText(mContext,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Reply to registration: on ResultCode 1000 the app logs in with the same
                    // phone number and password right away.
                    case 216:
                        stopAllTask();
                        Toast.makeText(mContext,
                                jobj.getString("Message"), Toast.LENGTH_SHORT)
                                .show();
                        if (jobj.getInt("ResultCode") == 1000) {
                            login();
                        }
                        break;


                    // Only clears the tasks and shows nothing.
                    case 155:
                        stopAllTask();

                        break;

                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is treated like a network timeout, and all tasks
                // are cleared so the user can retry.
                e.printStackTrace();
                Toast.makeText(mContext,
                        getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }

    };

    private void login() {

        // The account name and password are saved to shared preferences before the login request
        // starts.
        SharedPreferencesUtil helper = SharedPreferencesUtil
                .getInstance(mContext);

        helper.putStringValue(" username", username);
        helper.putStringValue(" password", password);
        String[] par = {username, password};

        LoadingDialog.showProgressDialog(mContext, handler);
        // Unlike the other two tasks, login is not guarded by a null check; a new task replaces
        // any earlier reference.
        loginAsyncTask = new LoginAsyncTask(mContext, handler);
        loginAsyncTask.execute(par);

    }

    private VerifyPhoneNumberTask verifyPhoneNumberTask = null;
    private RegisterStoreTask registerStoreTask = null;
    private LoginAsyncTask loginAsyncTask = null;

    /**
     * Called on every handled reply; `cancel(true)` may interrupt a running task, and clearing the
     * fields is what re-arms the null checks in the run methods.
     */
    private void stopAllTask() {
        if (registerStoreTask != null) {
            registerStoreTask.cancel(true);
            registerStoreTask = null;
        }
        if (verifyPhoneNumberTask != null) {
            verifyPhoneNumberTask.cancel(true);
            verifyPhoneNumberTask = null;
        }
        if (loginAsyncTask != null) {
            loginAsyncTask.cancel(true);
            loginAsyncTask = null;
        }

    }

}
