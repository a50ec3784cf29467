/*
 * Registers a new account by phone number, then logs in automatically. On start it fetches an
 * image captcha. The phone, password and captcha text are sent to request an SMS code, and the SMS
 * code with the password creates the account. Each network call runs as a task that posts its JSON
 * result to the shared handler, which dismisses the loading dialog, clears every task through
 * stopAllTask and dispatches on msg.what. Each task field also acts as a busy flag: a run method
 * starts a task only while its field is null. A one-second Timer feeds viewhandler, which counts
 * the resend delay down in timenum.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LicenseDialog;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainGraphicConfirm;
import com.talletia.weidian.task.LoginAsyncTask;
import com.talletia.weidian.task.RegisterStoreTask;
import com.talletia.weidian.task.VerifyPhoneNumberTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.Base64Util;
import com.talletia.weidian.util.FileUtil;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.LoginStatusUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页面
 */
public class RegisterActivity extends BaseActivity {
    /**
     * 验证码有效时间（秒）
     */
    private static final int VERIFYCODE_VILID_TIME = 60;
    /**
     * 当前类型的验证码，目前注册
     */
    private static final String SMSTYPE_REGISTE = "1";
    /**
     * 头部
     */
    private TextView tvTopTitle;
    /**
     * 返回
     */
    private LinearLayout llBack;
    /**
     * 图片验证码
     */
    private ImageView img_code;
    /**
     * 验证码输入框
     */
    private EditText et_imgcode;
    /**
     * 商品信息协议
     */
    private TextView tv_goods_info_web;
    /**
     * 管理信息协议
     */
    private TextView tv_reg_info_web;
    /**
     * 获取验证码的view
     */
    private LinearLayout btn_get_verifycode;
    /**
     * 输入手机号
     */
    private EditText edit_phone;
    /**
     * 注册用户名
     */
    private String username = null;
    /**
     * 注册密码
     */
    private String password = null;
    /**
     * 输入手机号
     */
    private String phonenum = null;
    /**
     * 时间数
     */
    private int timenum = 0;
    /**
     * 时间Timer
     */
    private Timer time;
    /**
     * 验证码输入框的LinearLayout
     */
    private LinearLayout ll_reg_phone;
    /**
     * 输入验证码
     */
    private EditText et_reg_sms;
    /**
     * 时间数
     */
    private TextView tv_sms_time_warning;
    /**
     * 时间数
     */
    private TextView tv_sms_time_warning1;
    /**
     * 验证码提示语从手机
     */
    private TextView tv_sms_phone;
    /**
     * 验证手机号码
     */
    private VerifyPhoneNumberTask verifyPhoneNumberTask = null;
    /**
     * 注册
     */
    private RegisterStoreTask registerStoreTask = null;
    /**
     * 登录
     */
    private LoginAsyncTask loginAsyncTask = null;
    /**
     * 获取图片验证码
     */
    private GainGraphicConfirm mGainGraphicConfirm = null;
    /**
     * 同意协议的CheckBox
     */
    private CheckBox cb_reg_phone;
    /**
     * 下一步、完成注册按钮
     */
    private TextView btn_reg_next, btn_reg_finish;

    /**
     * 图片key
     */
    private String photokey;
    /**
     * 图片验证码
     */
    private String vcode;
    /**
     * 输入密码
     */
    private EditText et_set_pwd;
    /**
     * 登录后是否跳转到填写商家信息页面
     */
    private boolean jumpToProfileActivityTag = false;

    /**
     * Ticks come from the Timer's own thread, so they are posted here to update views on the main
     * thread; each what=0 message lowers timenum by one and shows the remaining seconds.
     */
    Handler viewhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The guard keeps timenum from going below zero when a tick is still queued
                    // after stopTimer has reset it to 0.
                    if (timenum > 0) {
                        timenum--;
                    }
                    // Example: setTimer sets 60 and the first tick fires at once, showing 59; the
                    // 60th tick brings timenum to 0, which cancels the timer, shows the resend
                    // text and unlocks btn_get_verifycode.
                    if (timenum == 0) {
                        stopTimer();
                        tv_sms_time_warning1.setText("");
                        tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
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
     * 监听设置密码
     */
    TextWatcher mysetPwdTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        // The whole password is filtered again on every change. When FileUtil.stringFilter removes
        // characters, the text is replaced, which fires this watcher again with the filtered text,
        // and the cursor is put back at the edit start.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = et_set_pwd.getText().toString();
            String str = FileUtil.stringFilter(editable);
            if (!editable.equals(str)) {
                et_set_pwd.setText(str);
                et_set_pwd.setSelection(start);
            } else {
                // A pure insertion (before is 0) inside the text moves the cursor past the
                // inserted characters, start + count; other edits leave it at start.
                if (start < editable.length() && before <= 0) {
                    et_set_pwd.setSelection(start + count);
                } else {
                    et_set_pwd.setSelection(start);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 处理任务返回的结果
     */
    Handler handler = new Handler() {
        // Every message first dismisses the loading dialog. msg.obj, when present, is parsed as
        // JSON before the switch so the cases can read Message and ResultCode.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                // A null obj leaves jsonObject null; of the cases below, 5, 68, 216 and 680 read
                // it.
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    // Code 0 is handled as a failed request: all tasks are dropped so the user can
                    // retry.
                    case 0:
                        // 返回的错误
                        stopAllTask();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    // Reply to the SMS code request: the server message is always shown, and
                    // ResultCode 1000 starts the countdown and reveals the SMS input.
                    case 5:
                        stopAllTask();
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        int restltCode = jsonObject.getInt("ResultCode");
                        if (restltCode == 1000) {
                            setTimer();
                        }
                        break;
                    case 68:
                        stopAllTask();
                        // jumpToProfileActivityTag was set by register when the request was sent;
                        // it chooses between the merchant-info login flow and the normal one, both
                        // given the username and password kept from register.
                        if (jumpToProfileActivityTag) {
                            LoginStatusUtil.onLoginSuccessToFillShopperInfo(mContext, jsonObject, username, password);
                        } else {
                            LoginStatusUtil.onLoginSuccess(mContext, jsonObject, username, password);
                        }
                        break;
                    case 69:
                        stopAllTask();
                        break;
                    case 155:
                        stopAllTask();
                        break;
                    case 216:
                        // 注册结果，成功后登录
                        stopAllTask();
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        // stopAllTask above has already cleared loginAsyncTask, and login then
                        // starts a new one with the stored username and password.
                        if (jsonObject.getInt("ResultCode") == 1000) {
                            login();
                        }
                        break;
                    case 680:
                        // 获取图片验证码
                        stopAllTask();
                        gainGraphicConfirmSuccess(jsonObject);
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };


    /**
     * 取图片验证的返回
     */
    private void gainGraphicConfirmSuccess(JSONObject mJSONObject) {
        // Only ResultCode 1000 updates the captcha; any other code shows the server message and
        // keeps the previous image and photokey.
        try {
            if (mJSONObject.getInt("ResultCode") == 1000) {
                // Data holds the captcha key and a Base64 image separated by '|'. For example,
                // "k1|<base64>" gives photokey "k1" for getSignCode, and the decoded bytes become
                // the bitmap in img_code.
                String[] str = mJSONObject.getString("Data").split("\\|");
                photokey = str[0];
                byte[] array = Base64.decode(str[1], Base64.DEFAULT);
                img_code.setImageBitmap(BitmapFactory.decodeByteArray(array, 0, array.length));
            } else {
                Toast.makeText(mContext, mJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreate
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated through TypefaceHelper so the normal font is applied before it is
        // set. mContext must be assigned before initTopBar and initValue, which both use it.
        View view = TypefaceHelper.getInstance().setTypeface(RegisterActivity.this, R.layout.activity_register, TypefaceHelper.FONT_NORMAL);
        setContentView(view);
        mContext = this;
        initTopBar();
        initview();
        initValue();
    }

    @Override
    public void onBackPressed() {

        // Goes to LoginActivity and closes this screen, so both the back key and the top-bar back
        // button land on the login page.
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * 初始化TopBar
     */
    private void initTopBar() {
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.tv_reg);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setVisibility(View.VISIBLE);
        // The activity itself is the click listener; onClick sends ll_back to onBackPressed.
        llBack.setOnClickListener(this);
        FontUtil.setFont(tvTopTitle, mContext, "fonts/zhunyuan.ttf");
    }

    /**
     * initview
     */
    private void initview() {
        ll_reg_phone = (LinearLayout) findViewById(R.id.ll_reg_phone);
        et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        et_imgcode = (EditText) findViewById(R.id.et_imgcode);
        img_code = (ImageView) findViewById(R.id.img_code);
        cb_reg_phone = (CheckBox) findViewById(R.id.cb_reg_phone);
        btn_get_verifycode = (LinearLayout) findViewById(R.id.btn_get_verifycode);
        btn_reg_next = (TextView) findViewById(R.id.btn_reg_next);
        btn_reg_finish = (TextView) findViewById(R.id.btn_reg_finish);
        tv_sms_time_warning = (TextView) findViewById(R.id.tv_sms_time_warning);
        tv_sms_time_warning1 = (TextView) findViewById(R.id.tv_sms_time_warning1);
        tv_sms_phone = (TextView) findViewById(R.id.tv_sms_phone);
        tv_goods_info_web = (TextView) findViewById(R.id.tv_goods_info_web);
        tv_reg_info_web = (TextView) findViewById(R.id.tv_reg_info_web);
        img_code.setOnClickListener(this);
        tv_goods_info_web.setOnClickListener(this);
        tv_reg_info_web.setOnClickListener(this);
        tv_sms_time_warning.setOnClickListener(this);
        btn_get_verifycode.setOnClickListener(this);
        btn_reg_next.setOnClickListener(this);
        btn_reg_finish.setOnClickListener(this);
        et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
        // The watcher is attached only after et_set_pwd is found, because it reads that field
        // directly.
        et_set_pwd.addTextChangedListener(mysetPwdTextWatcher);
    }

    /**
     * 初始化数据
     */
    private void initValue() {

        // The first captcha is requested as soon as the screen opens.
        runGainGraphicConfirm();
    }

    /**
     * 设置监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the image asks for a new captcha, but runGainGraphicConfirm ignores it
            // while an earlier captcha task is still held.
            case R.id.img_code:
                // 获取验证码
                runGainGraphicConfirm();
                break;
            case R.id.btn_get_verifycode:
            case R.id.tv_sms_time_warning:
            case R.id.tv_sms_time_warning1:
                // 获取短信验证码
                if (btn_get_verifycode.isClickable()) {
                    getSignCode();
                }
                break;
            case R.id.btn_reg_next:
                // 下一步
                register(true);
                break;
            case R.id.btn_reg_finish:
                // 完成注册
                register(false);
                break;
            case R.id.tv_reg_info_web:
                showLicenseDialog(getString(R.string.register_license));
                break;
            case R.id.tv_goods_info_web:
                showLicenseDialog(getString(R.string.register_goods_limit));
                break;
            case R.id.ll_back:
                // 返回
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 显示协议
     */
    private void showLicenseDialog(String content) {
        // The agreement text is shown in a LicenseDialog whose positive button only closes it.
        final LicenseDialog mDialog = new LicenseDialog(this);
        mDialog.setOneContentViewText(content);
        mDialog.setPositiveBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();

    }

    /**
     * 获取短信验证
     */
    private void getSignCode() {
        // Checks in order that the phone is present, the phone matches isPhoneNumberValid, a
        // password is present and captcha text is present; the first failure shows a toast and
        // nothing is sent.
        phonenum = null;
        phonenum = edit_phone.getText().toString();
        if (TextUtils.isEmpty(phonenum)) {
            Toast.makeText(mContext, this.getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
        } else if (!isPhoneNumberValid(phonenum)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_set_pwd.getText().toString())) {
            Toast.makeText(mContext, "请输入密码！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(et_imgcode.getText().toString())) {
            Toast.makeText(mContext, getString(R.string.reg_img_code_hint) + "!", Toast.LENGTH_SHORT).show();
        } else {
            username = phonenum;
            // The captcha key and the typed text are joined as "key|text" and encoded with
            // Base64Util, then sent as the third task parameter.
            vcode = Base64Util.encodeStr(photokey + "|" + et_imgcode.getText().toString());
            LoadingDialog.showProgressDialog(mContext, handler);
            runVerifyPhoneNumberTask();
        }
    }

    /**
     * 获取图片验证码
     */
    private void runGainGraphicConfirm() {
        // Nothing happens while a captcha task is still held; only stopAllTask clears the field,
        // and the handler calls it for each result code it handles.
        if (mGainGraphicConfirm == null) {
            mGainGraphicConfirm = new GainGraphicConfirm(mContext, handler);
            mGainGraphicConfirm.execute("");
        }
    }

    /**
     * 获取短信验证码
     */
    private void runVerifyPhoneNumberTask() {
        if (verifyPhoneNumberTask == null) {
            verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
            // Parameters go in the order SMS type, phone, encoded captcha; SMSTYPE_REGISTE marks
            // this as a registration code.
            String[] par = {SMSTYPE_REGISTE, phonenum, vcode};
            verifyPhoneNumberTask.execute(par);
        }
    }

    /**
     * 注册商家
     */
    private void runRegisterStoreTask(String username, String smscode, String password, String passwordrepeat) {
        if (registerStoreTask == null) {
            registerStoreTask = new RegisterStoreTask(mContext, handler);
            // register passes the same password as both password and repeated password.
            String[] par = {username, smscode, password, passwordrepeat};
            registerStoreTask.execute(par);
        }
    }

    /**
     * 判断手机号是否合法
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        // Matches exactly 11 digits: 1, then 3 to 9, then nine more digits. 13000000000 passes,
        // 12000000000 fails on the second digit and 1300000000 fails on length.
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
     * 设置timer
     */
    public void setTimer() {
        // Shows the SMS input with the target phone, enables Next and locks the resend button. A
        // new countdown starts only when timenum is 0, so a second success during a running
        // countdown does not restart it.
        ll_reg_phone.setVisibility(View.VISIBLE);
        et_reg_sms.requestFocus();
        tv_sms_phone.setText(phonenum);
        btn_reg_next.setClickable(true);
        tv_sms_time_warning1.setVisibility(View.VISIBLE);
        tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
        tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
        btn_get_verifycode.setClickable(false);
        if (timenum == 0) {
            timenum = VERIFYCODE_VILID_TIME;
            startTimer();
        }
    }


    /**
     * startTimer
     */
    private void startTimer() {
        // Any earlier Timer is cancelled first. The TimerTask runs off the main thread, so it only
        // posts a message and viewhandler changes the views.
        stopTimer();
        time = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                viewhandler.sendEmptyMessage(0);
            }
        };
        // The first tick fires with no delay, then one tick every 1000 ms.
        time.schedule(task, 0, 1000);
    }

    /**
     * stopTimer
     */
    private void stopTimer() {
        // timenum is reset only when a timer exists, so repeated calls, such as from onDestroy
        // after the countdown ended, do nothing.
        if (time != null) {
            time.cancel();
            time = null;
            timenum = 0;
        }
    }

    /**
     * 注册
     */
    private void register(boolean jumpToModiftyTag) {
        // Checks in order the phone, SMS code, password, length 6 to 16 and the agreement
        // checkbox. For example, a 5-character password gets the length toast, while 6 or 16
        // characters pass.
        String eSms = et_reg_sms.getText().toString();
        // 注册
        username = edit_phone.getText().toString();
        password = et_set_pwd.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(eSms)) {
            Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_password), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(mContext, getString(R.string.RegActivity_password_length_error), Toast.LENGTH_SHORT).show();
        } else if (!cb_reg_phone.isChecked()) {
            // 用户注册协议
            Toast.makeText(mContext, getString(R.string.RegActivity_read_ruler), Toast.LENGTH_SHORT).show();
        } else {
            // The flag is stored only when the request is actually sent, and the login result case
            // reads it later.
            jumpToProfileActivityTag = jumpToModiftyTag;
            LoadingDialog.showProgressDialog(mContext, handler);
            runRegisterStoreTask(username, eSms, password, password);
        }
    }


    /**
     * 注册成功登录
     */
    private void login() {
        // Saves the credentials to preferences under "username" and "password", then starts
        // LoginAsyncTask directly, without the null check the run methods use.
        SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
        helper.putStringValue("username", username);
        helper.putStringValue("password", password);
        String[] par = {username, password};
        LoadingDialog.showProgressDialog(mContext, handler);
        loginAsyncTask = new LoginAsyncTask(mContext, handler);
        loginAsyncTask.execute(par);

    }

    /**
     * 去除掉所有的task
     */
    private void stopAllTask() {
        // Each task is cancelled with interruption and its field set to null. This reopens the
        // null checks in the run methods, so the next tap can start a new request.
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
        if (mGainGraphicConfirm != null) {
            mGainGraphicConfirm.cancel(true);
            mGainGraphicConfirm = null;
        }

    }

    @Override
    protected void onDestroy() {
        // Tasks and the timer are stopped first. Pending ticks are then removed so viewhandler
        // cannot touch views after destruction. Errors from destroyView are only logged, so
        // super.onDestroy still runs.
        this.stopAllTask();
        stopTimer();
        viewhandler.removeCallbacksAndMessages(null);
        try {
            this.destroyView(findViewById(R.id.ll_image));
            this.destroyView(findViewById(R.id.iv_image));
            this.destroyView(findViewById(R.id.edit_phone));
            this.destroyView(findViewById(R.id.et_set_pwd));
            this.destroyView(findViewById(R.id.et_set_repeatpassword));
            this.destroyView(findViewById(R.id.ll_reg_sms));
            this.destroyView(findViewById(R.id.btn_reg_next));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

}
