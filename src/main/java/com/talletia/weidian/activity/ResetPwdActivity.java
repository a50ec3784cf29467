/*
 * Sets a new password using the rankCode and phone received through the starting Intent. resetPwd,
 * which takes the clicked View, checks that the new password is 6 to 16 characters and that both
 * entries match. It then runs ResetPwdTask with rankCode, the new password and the phone. The
 * handler shows the server message, and on ResultCode 1000 it opens LoginActivity with isforgetPwd
 * set and closes this screen. The resetPwdTask field acts as a busy flag that the handler clears.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ResetPwdTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FontUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class ResetPwdActivity extends BaseActivity {
    /**
     * 返回
     */
    private LinearLayout ll_back;
    /**
     * 标题
     */
    private TextView tv_top_title;
    /**
     * 重置密码task
     */
    private ResetPwdTask resetPwdTask;

    String rankCode;
    private String phonenum;

    /**
     * Every message dismisses the loading dialog first; msg.obj, when present, is parsed as JSON
     * before the switch.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 0:
                        // 返回的错误
                        stopAllTask();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 42:
                        // The field is cleared without cancelling the task, so a reply other than
                        // 1000 still lets the user submit again; case 42 reads jsonObject, so it
                        // depends on a payload.
                        resetPwdTask = null;
                        toastResultMessage(jsonObject);
                        // Only success leaves this screen, opening LoginActivity with isforgetPwd
                        // set to true.
                        if (jsonObject.getInt("ResultCode") == 1000) {
                            Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
                            intent.putExtra("isforgetPwd", true);
                            startActivity(intent);
                            ResetPwdActivity.this.finish();
                        }
                        break;
                    case 155:
                        stopAllTask();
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
     * 重置密码
     *
     * @param savedInstanceState
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = TypefaceHelper.getInstance().setTypeface(ResetPwdActivity.this, R.layout.activity_reset_pwd,
                TypefaceHelper.FONT_NORMAL);
        setContentView(view);
        mContext = this;
        initTopBar();
        initValue();
    }

    /**
     * 初始化数据
     */
    private void initValue() {
        Intent intent = getIntent();
        // Both values are kept as received and passed on to ResetPwdTask; an extra missing from
        // the Intent leaves its field null.
        rankCode = intent.getStringExtra("rankCode");
        phonenum = intent.getStringExtra("phone");
    }

    /**
     * 设置TopBar
     */
    private void initTopBar() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_top_title.setText(R.string.tv_resetPwd);
        FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
    }

    /**
     * 确定修改密码
     *
     * @param v
     */
    public void resetPwd(View v) {
        TextView et_set_pwd = (TextView) findViewById(R.id.et_pwd_new);
        String newPwd = et_set_pwd.getText().toString();
        TextView et_set_repeatpassword = (TextView) findViewById(R.id.et_pwd_new_retype);
        String newPwdRetype = et_set_repeatpassword.getText().toString();
        // Example: "abc123" typed twice has length 6 and passes. "abc12" shows the pattern toast.
        // If the length is wrong and the entries also differ, both toasts are shown.
        if (newPwd.length() > 5 && newPwd.length() < 17 && newPwdRetype.equals(newPwd)) {
            LoadingDialog.showProgressDialog(this, handler);
            runResetPwdTask(rankCode, newPwd);
        } else {
            if (newPwd.length() < 6 || newPwd.length() > 16) {
                Toast.makeText(this, getString(R.string.RegActivity_password_pattern), Toast.LENGTH_SHORT).show();
            }
            if (!newPwdRetype.equals(newPwd)) {
                Toast.makeText(this, getString(R.string.RegActivity_password_diffrent), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 重置密码
     */
    private void runResetPwdTask(String rankCode, String newpwd) {
        // A second submit is ignored until the handler clears resetPwdTask.
        if (resetPwdTask == null) {
            resetPwdTask = new ResetPwdTask(this, handler);
            String[] par = {rankCode, newpwd, phonenum};
            resetPwdTask.execute(par);
        }
    }

    /**
     * toast网络返回的消息
     *
     * @param jo
     */
    private void toastResultMessage(JSONObject jo) {
        try {
            Toast.makeText(this, jo.getString("Message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去除掉所有的task
     */
    private void stopAllTask() {
        if (resetPwdTask != null) {
            resetPwdTask.cancel(true);
            resetPwdTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The running task is cancelled before the views are released; errors from destroyView are
        // only logged, so super.onDestroy still runs.
        this.stopAllTask();
        try {
            this.destroyView(findViewById(R.id.et_pwd_new));
            this.destroyView(findViewById(R.id.et_pwd_new_retype));
            this.destroyView(findViewById(R.id.bt_resetPwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
