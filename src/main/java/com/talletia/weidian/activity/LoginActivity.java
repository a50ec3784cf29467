/*
 * Login screen that prefills the saved username and password, filters what is typed into the
 * password field, and sends the credentials through LoginAsyncTask. onCreate gets the
 * shared-preferences helper before initialization, because initLogin reads the stored credentials
 * from it. Task replies come back through handler: 68 passes the response to LoginStatusUtil, 69
 * shows the server's "Message" text, and 0 and 155 stop the task. volleyLogin is a second login
 * path that posts to the VerifyAccount endpoint with a Base64-encoded password, and onStop cancels
 * that request by its tag.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.http.VolleyHelper;
import com.talletia.weidian.task.LoginAsyncTask;
import com.talletia.weidian.util.Base64Util;
import com.talletia.weidian.util.FileUtil;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.LoginStatusUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.VpAux;
import com.talletia.weidian.util.ZteUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

    protected static final String TAG = "LoginActivity";
    private LinearLayout ll_back;
    private TextView tv_top_title;
    private EditText et_username = null;
    private EditText et_password = null;
    private TextView tv_forget = null;
    private TextView tv_register = null;
    private LoginAsyncTask loginAsyncTask = null;
    SharedPreferencesUtil sharedPreferencesUtil = null;
    /**
     * Hold the credentials last read from the fields or the preferences; both success paths pass
     * these to LoginStatusUtil, so they must match what was sent.
     */
    String username = "";
    String password = "";

    Bitmap bitMap01;
    Bitmap bitMap02;
    Bitmap bitMap03;
    Bitmap bitMap04;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_login);
        mContext = this;
        initTopBar();
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        initialization();
        // ADJUST_PAN pans the window so the focused field stays visible above the keyboard,
        // without resizing the layout.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }

    protected void initTopBar() {
        super.initTopView();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_top_title.setText(R.string.visit_enter);
    }

    /**
     * A true "isforgetPwd" extra skips the prefill. The extra defaults to false, so a plain launch
     * fills in the saved credentials.
     */
    private void initialization() {
        initView();
        boolean isforgetPwd = getIntent().getBooleanExtra("isforgetPwd", false);
        if (!isforgetPwd) {
            initLogin();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Both fields are trimmed before the check, so input made only of spaces counts as empty: a
     * toast is shown and nothing is sent. Otherwise the dialog and the task share handler, which
     * dismisses the dialog when the reply arrives.
     */
    public void login(View view) {
        try {
            username = et_username.getText().toString().trim();
            password = et_password.getText().toString().trim();
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                ZteUtil.showToast(this, getString(R.string.LoginActivity_login_input),
                        Toast.LENGTH_SHORT);
                return;
            }
            LoadingDialog.showProgressDialog(this, handler);
            String[] par = {username, password};
            loginAsyncTask = new LoginAsyncTask(this, handler);
            loginAsyncTask.execute(par);
        } catch (Exception e) {

        }
    }

    /**
     * The same path string is given as the URL and as the request tag, which is what lets onStop
     * cancel it. Both callbacks dismiss the progress dialog first. On success, the body goes to
     * LoginStatusUtil only if handleHttpResult2 accepts it.
     */
    private void volleyLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", Base64Util.encodeStr(password));
        VolleyHelper.post("/StoreServer/Store/VerifyAccount", "/StoreServer/Store/VerifyAccount", params,
                new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                if (handleHttpResult2(result, true, true)) {
                    try {
                        LoginStatusUtil.onLoginSuccessFromLoginActivity(LoginActivity.this, new
                                JSONObject(result), username, password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                LoadingDialog.dismissProgressDialog();
                showToast(R.string.common_network_timeout);
            }
        });
    }

    /**
     * Passes "login" = 1 to the register screen and finishes, so this screen is not left on the
     * back stack.
     */
    public void register(View view) {
        Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("login", 1);
        startActivity(intent);
        finish();
    }

    public void forgetpwd(View view) {
        Intent intent = new Intent(this, ForgetPwdActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the visitor main screen and finishes this one.
     */
    public void preview(View view) {
        startActivity(new Intent(this, MainVisitActivity.class));
        finish();
    }

    /**
     * 方法描述：初始化视图
     */
    private void initView() {
        et_username = (EditText) findViewById(R.id.edit_login_username);
        et_password = (EditText) findViewById(R.id.edit_login_pwd);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        tv_register = (TextView) findViewById(R.id.tv_register);
        // 设置字体
        FontUtil.setFont(et_username, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(et_password, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_forget, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(tv_register, this, "fonts/xiyuan.ttf");
        FontUtil.setFont(findViewById(R.id.btn_login), this, "fonts/zhunyuan.ttf");

        // Keeps the password field limited to whatever FileUtil.stringFilter allows, and places
        // the cursor after each edit.
        et_password.addTextChangedListener(new TextWatcher() {
            private int cou = 0;
            int selectionEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the whole current text rather than only the changed part. If filtering
                // changes it, setText replaces it and fires this callback again. On that second
                // pass the text already equals its filtered form, so the else branch runs and the
                // recursion stops.
                String editable = et_password.getText().toString();
                String str = FileUtil.stringFilter(editable);
                if (!editable.equals(str)) {
                    et_password.setText(str);
                    et_password.setSelection(start);
                } else {
                    // 正确字符输入
                    if (start < editable.length() && before <= 0) {
                        et_password.setSelection(start + count);
                    } else {
                        et_password.setSelection(start);
                    }
                }
                cou = et_password.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The stored values can be null. Each non-null value is put into its field with the cursor at
     * its end; login() reads the fields again before sending.
     */
    private void initLogin() {

        username = sharedPreferencesUtil
                .getStringValue("username");
        password = sharedPreferencesUtil
                .getStringValue("password");
        if (username != null) {
            et_username.setText(username);
            et_username.setSelection(username.length());
        }
        if (password != null) {
            et_password.setText(password);
            et_password.setSelection(password.length());
        }
    }

    /**
     * Each message dismisses the dialog first, then parses msg.obj as JSON when it is present. Any
     * exception, including a failed parse, ends in the timeout toast and stopAllTask.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                LoadingDialog.dismissProgressDialog();
                JSONObject jsonObject = null;
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 155:
                        stopAllTask();
                        break;
                    case 0:
                        Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    case 68:
                        LoginStatusUtil.onLoginSuccessFromLoginActivity(LoginActivity.this, jsonObject, username, password);
                        break;

                    case 69:
                        Toast.makeText(LoginActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };

    /**
     * Cancels and forgets the task; with no task it does nothing, so the handler and onDestroy can
     * both call it.
     */
    public void stopAllTask() {
        if (loginAsyncTask != null) {
            loginAsyncTask.cancel(true);
            loginAsyncTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the VerifyAccount request by its tag once the screen is no longer visible, so
        // its callback does not arrive while the activity is stopped.
        VolleyHelper.cancelRequest("/StoreServer/Store/VerifyAccount");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllTask();
        // Releases the login views and the helper's view after the task has been stopped.
        destoryImageBackGround();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
        destroyView(findViewById(R.id.ll_logo));
        destroyView(findViewById(R.id.img_logo));
        destroyView(findViewById(R.id.edit_login_username));
        destroyView(findViewById(R.id.iv_username));
        destroyView(findViewById(R.id.edit_login_pwd));
        destroyView(findViewById(R.id.iv_userpw));
        destroyView(findViewById(R.id.btn_login));
    }
}
