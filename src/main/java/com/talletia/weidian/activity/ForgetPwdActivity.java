/*
 * Drives a password-reset flow through three network steps that share one result handler. On
 * start, GainGraphicConfirm fetches an image code whose key is kept in photokey. The user then
 * enters a phone number and the image code, and VerifyPhoneNumberTask requests an SMS code; a
 * ResultCode of 1000 starts a 60-second countdown that blocks re-sending. The next button sends
 * the 5-character SMS code and the phone through VerifySignCodeTask, and a 1000 result opens
 * ResetPwdActivity with both values. Each task field guards against duplicate requests. The
 * countdown runs on a Timer thread that posts ticks to viewhandler, so the views change on the
 * main thread.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainGraphicConfirm;
import com.talletia.weidian.task.VerifyPhoneNumberTask;
import com.talletia.weidian.task.VerifySignCodeTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.Base64Util;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

	private TextView tv_top_title;
	private LinearLayout ll_back;

    private Button btn_reg_next;
    private LinearLayout btn_get_verifycode;
    private EditText et_imgcode;
    
    private TextView tv_sms_time_warning;
    private TextView tv_sms_time_warning1;

    private EditText edit_phone;
    private EditText et_reg_sms;
    /**
     * Sent as the first parameter of VerifyPhoneNumberTask.
     */
    private static final String SMSTYPE_FORGETPWD = "2";
    private static final int VERIFYCODE_VILID_TIME = 60;// 获取验证码的有效时间（秒）
    private String username = null;
    private String password = null;
    private String phonenum = null;
    /**
     * Seconds left in the countdown. A value of 0 means no countdown is running, and setTimer
     * checks for that before starting one.
     */
    private int timenum = 0;

    private VerifySignCodeTask verifySignCodeTask;
    private GainGraphicConfirm mGainGraphicConfirm = null;
    private VerifyPhoneNumberTask verifyPhoneNumberTask;
    
    /**
     * Copy of the SMS code typed at the last confirm tap, forwarded to ResetPwdActivity as the
     * "rankCode" extra.
     */
    private String rankcode;

    /**
     * Non-null only while the countdown runs. viewhandler ignores ticks once it is null, so a tick
     * queued just before stopTimer changes nothing.
     */
    private Timer time;
    
    private String phone;
    private String photokey;
    private ImageView img_code;
    private String vcode;
    /**
     * Receives all task results on the main thread and dismisses the loading dialog first. Codes
     * 0, 5, 680 and 155 cancel every task. Code 7 clears only verifySignCodeTask. A JSONException
     * from any branch shows the network-timeout toast and cancels all tasks.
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
                    case 0:// 网络请求失败
                        stopAllTask();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    case 5:// 获取短信验证码
                        stopAllTask();
                        // The server message is shown whatever the outcome; only ResultCode 1000
                        // starts the countdown.
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        int phone_num_result = jsonObject.getInt("ResultCode");
                        if (phone_num_result == 1000) {
                            setTimer();
                        }
                        break;
                    case 7:// 校验短信验证码
                        verifySignCodeTask = null;
                        int vilidate_code_result = jsonObject.getInt("ResultCode");
                        if (vilidate_code_result == 1000) {
                            stopTimer();
                            onNext();// 跳转到重置密码页面
                        } else {
                        	toastResultMessage(jsonObject);
                        }
                        break;

                    case 680:// 获取图形验证码
                    	stopAllTask();
                    	gainGraphicConfirmSuccess(jsonObject);
                    	break;
                    case 155:
                    	stopAllTask();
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
     * Runs once per Timer tick. Trace from setTimer: timenum is set to 60 and the first tick fires
     * at once, showing 59. After 60 ticks it reaches 0, stopTimer resets the state, the label
     * switches to the resend text, and the get-code button becomes clickable again.
     */
    Handler viewhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (time == null) {
                        break;
                    }
                    timenum--;
                    if (timenum <= 0) {
                        stopTimer();
                        tv_sms_time_warning1.setText("");
                        tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
                        btn_get_verifycode.setClickable(true);
                    } else {
                        tv_sms_time_warning1.setText("" + timenum);
                        tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_forget_pwd, TypefaceHelper.FONT_NORMAL));
        mContext = this;

        initTopBar();
        initView();
        initValue();
        
    }
	
	private void initTopBar(){
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		tv_top_title.setText(R.string.tv_forget_pw);
        FontUtil.setFont(tv_top_title,this,"fonts/zhunyuan.ttf");
	}
	
    /**
     * Passes the verified SMS code and the phone to ResetPwdActivity and finishes this activity,
     * so Back from the reset screen does not return here.
     */
    public void onNext() {
        Intent intent = new Intent(mContext, ResetPwdActivity.class);
        intent.putExtra("rankCode", rankcode);
        intent.putExtra("phone", phone);
        startActivity(intent);
        finish();

    }

    /**
     * Reads the phone from the input field again instead of using phonenum, so it sends whatever
     * the field holds now. Only a non-empty code of exactly 5 characters, such as "12345", is
     * sent. A 4- or 6-character code shows the validate-code error, and an empty one shows the
     * hint toast. A second tap while verification is running does nothing.
     */
    private void setSignCode() {//校验验证码
    	String sms=et_reg_sms.getText().toString();
    	rankcode=sms;
    	phone=edit_phone.getText().toString();
		Log.i("fish", "onClick-sms=" + sms);
		if (!TextUtils.isEmpty(sms)) {
			if (sms.length() == 5) {
				if (verifySignCodeTask == null) {
					verifySignCodeTask = new VerifySignCodeTask(this,
							handler);
					String[] params = { sms, phone };
					LoadingDialog.showProgressDialog(
							mContext, handler);
					verifySignCodeTask.execute(params);
				}
			} else {
				Toast.makeText(this, getString(R.string.RegActivity_validate_code_error), Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(this, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
		}
        
    }

    private void initView() {
        et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
        edit_phone = (EditText) findViewById(R.id.et_phoneNumber);
        et_imgcode = (EditText) findViewById(R.id.et_imgcode);
        img_code = (ImageView) findViewById(R.id.img_code);
        
        btn_get_verifycode = (LinearLayout) findViewById(R.id.btn_get_verifycode);
        btn_reg_next = (Button) findViewById(R.id.btn_reg_next);
        tv_sms_time_warning = (TextView) findViewById(R.id.tv_sms_time_warning);
        tv_sms_time_warning1 = (TextView) findViewById(R.id.tv_sms_time_warning1);
        img_code.setOnClickListener(this);
        tv_sms_time_warning.setOnClickListener(this);
        btn_get_verifycode.setOnClickListener(this);
        btn_reg_next.setOnClickListener(this);

    }

    /**
     * 初始化值
     */
    private void initValue() {
        runGainGraphicConfirm();
    }

    @Override
    public void onClick(View arg0) {
        // The get-code button and both countdown labels share one branch. The isClickable check on
        // btn_get_verifycode turns their taps into no-ops while setTimer has the button disabled.
        switch (arg0.getId()) {
            case R.id.img_code:
        		runGainGraphicConfirm();
        		break;
        	case R.id.btn_get_verifycode:// 获取验证码
        	case R.id.tv_sms_time_warning:
        	case R.id.tv_sms_time_warning1:
        	    if (btn_get_verifycode.isClickable()) {
        	        getSignCode();
        	    }
        	        break;
        	case R.id.btn_reg_next:// 确定按钮
        	    setSignCode();
        	    break;
        	case R.id.ll_back:
        		onBackPressed();
        		break;
        }

    }
    /**
     * The checks run in order: empty phone, malformed phone, empty image code. Only when all three
     * pass is the loading dialog shown and the SMS request started.
     */
    private void getSignCode() {//校验图形验证码,获取短信验证码
        phonenum = null;
        phonenum = edit_phone.getText().toString();
        if (TextUtils.isEmpty(phonenum)) {
            Toast.makeText(mContext,
                    getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
        } else if (!isPhoneNumberValid(phonenum)) {// 电话号码不正确
            Toast.makeText(mContext,
                    getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(et_imgcode.getText().toString())) {// 图片验证码输入
            Toast.makeText(mContext, getString(R.string.reg_img_code_hint) + "!", Toast.LENGTH_SHORT).show();
        } else {
            username = phonenum;
            // photokey and the typed image code are joined by "|" and encoded with Base64Util, so
            // the image code is checked against the image that photokey identifies.
            vcode = Base64Util.encodeStr(photokey+"|"+et_imgcode.getText().toString());
            LoadingDialog.showProgressDialog(mContext, handler);
            runVerifyPhoneNumberTask();

        }
    }
    /**
     * Accepts exactly 11 digits where the first is 1 and the second is 3 to 9. "13812345678"
     * matches, while "12812345678" or any 10-digit number does not.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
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
  	 * 获取图形验证码
  	 * */
  	private void runGainGraphicConfirm() {//获取图形验证码
  		// A tap on the image while a fetch is pending is ignored. stopAllTask clears the field
  		// when result 680 arrives, so the next tap fetches a fresh image.
  		if (mGainGraphicConfirm == null) {
  			mGainGraphicConfirm = new GainGraphicConfirm(mContext, handler);
  			mGainGraphicConfirm.execute("");
  		}
  	}
    
    /**
     * 发送手机短信
     */
    private void runVerifyPhoneNumberTask() {//获取短信验证码
        if (verifyPhoneNumberTask == null) {
            verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
            String[] params = {SMSTYPE_FORGETPWD, phonenum, vcode };
            verifyPhoneNumberTask.execute(params);
        }

    }
	/**
	 * 获取图形验证码成功
	 * */
	private void gainGraphicConfirmSuccess(JSONObject mJSONObject){
		try {
		    if(mJSONObject.getInt("ResultCode")==1000){
		    	
	      		String[] str=mJSONObject.getString("Data").split("\\|");
	      		photokey=str[0];
	      		byte[] bitmapArray = android.util.Base64.decode(str[1], android.util.Base64.DEFAULT);//通过base64解出图形验证码的字节流
	      		
	 			 img_code.setImageBitmap(BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length));  

		    	}
		    else{
				Toast.makeText(mContext, mJSONObject.getString("Message"), Toast.LENGTH_SHORT).show();
		    }
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Cancels and nulls each of the three task fields so the matching run method can start a new
	 * task; fields that are already null are skipped.
	 */
	private void stopAllTask() {
		if (verifyPhoneNumberTask != null) {
			verifyPhoneNumberTask.cancel(true);
			verifyPhoneNumberTask = null;
		}
		if (verifySignCodeTask != null) {
			verifySignCodeTask.cancel(true);
			verifySignCodeTask = null;
		}
		if(mGainGraphicConfirm != null){
			mGainGraphicConfirm.cancel(true);
			mGainGraphicConfirm = null;
		}
	}

    /**
     * 设置计时器
     */
    public void setTimer() {
        et_reg_sms.requestFocus();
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

    // 计时器
    private void startTimer() {
        // Any earlier Timer is cancelled first so that only one ticks. Ticks go through
        // viewhandler because TimerTask.run executes off the main thread.
        stopTimer();
        time = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                viewhandler.sendEmptyMessage(0);
            }
        };
        time.schedule(task, 0, 1000);
    }

    private void stopTimer() {
        if (time != null) {
            time.cancel();
            time = null;
            timenum = 0;
        }
    }
    @Override
	protected void onDestroy() {
		// Pending requests are cancelled and the Timer is stopped before the views are released.
		stopAllTask();
		stopTimer();
		// Errors during view cleanup are caught and logged, so super.onDestroy still runs.
		try {
			VpAux.destroyView(this);
			destroyView(this.findViewById(R.id.btn_reg_next));
			destroyView(this.findViewById(R.id.et_phoneNumber));
			destroyView(this.findViewById(R.id.ll_reg_sms));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	private void toastResultMessage(JSONObject jo){
		try {
			Toast.makeText(this, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
