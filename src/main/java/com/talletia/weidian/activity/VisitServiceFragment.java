/*
 * A phone-based visit booking form. The user enters a phone number, requests an SMS code and then
 * confirms, which opens VisitOrderActivity with the phone and code as extras; the register and
 * login buttons open those screens and finish the host activity. Requesting a code validates the
 * number, shows a loading dialog and runs VerifyPhoneNumberTask, and a reply with what 5 starts a
 * 60-second countdown. The countdown uses a java.util.Timer that posts message 229 every second to
 * the handler. The handler lowers timenum on the main thread, updates the two warning labels and
 * re-enables the code button at zero.
 */
package com.talletia.weidian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.VerifyPhoneNumberTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.ZteUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 参观服务
 */
public class VisitServiceFragment extends BaseFragment {
	
	private LinearLayout ll_tip, ll_code;
	private TextView tv_tip, tv_register, tv_login, tv_confirm, tv_sms_time_warning, tv_sms_time_warning1, tv_title;
	private EditText et_phone, et_code;
	
	/**
	 * Length of the countdown in seconds.
	 */
	private static final int VERIFYCODE_VILID_TIME = 60;// 验证码有效时间
	
	private VerifyPhoneNumberTask verifyPhoneNumberTask = null;
	
	/**
	 * Seconds left in the countdown; 0 means no countdown is running, which is what lets setTimer
	 * start a new one.
	 */
	private int timenum = 0;
	
	/**
	 * Timer driving the countdown ticks; null when none is running.
	 */
	private Timer time;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_visit_service, container, false);
		mContext = getActivity();
		initView(v);
		return v;
	}
	
	@Override
    	public void setUserVisibleHint(boolean isVisibleToUser) {
        
        if (isVisibleToUser) {
            initValue();
        } else { 
            destroyValue();
        }
        
        super.setUserVisibleHint(isVisibleToUser);
    	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			Intent intent1 = new Intent(mContext, RegisterActivity.class);
			startActivity(intent1);
			((Activity) mContext).finish();
			break;
		case R.id.tv_login:
			Intent intent2 = new Intent(mContext, LoginActivity.class);
			startActivity(intent2);
			((Activity) mContext).finish();
			break;
		case R.id.tv_confirm:
			onOrder();
			break;
		case R.id.ll_code:
			onCode();
			break;
		default:
			break;
		}
		
	}
	
	private void initView(View v){
		ll_tip = (LinearLayout) v.findViewById(R.id.ll_tip);
		ll_code = (LinearLayout) v.findViewById(R.id.ll_code);
		tv_tip = (TextView) v.findViewById(R.id.tv_tip);
		tv_register = (TextView) v.findViewById(R.id.tv_register);
		tv_login = (TextView) v.findViewById(R.id.tv_login);
		tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);

		tv_sms_time_warning = (TextView) v.findViewById(R.id.tv_sms_time_warning);
		tv_sms_time_warning1 = (TextView) v.findViewById(R.id.tv_sms_time_warning1);
		
		et_phone = (EditText) v.findViewById(R.id.et_phone);
		et_code = (EditText) v.findViewById(R.id.et_code);
		
		tv_register.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		et_code.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		ll_code.setOnClickListener(this);
		
		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_register, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_login, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_confirm, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_tip, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_phone, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_code, mContext, "fonts/xiyuan.ttf");
		FontUtil.changeFonts(ll_code, ((Activity) mContext), "fonts/xiyuan.ttf");
		
	}
	
	private void initValue(){
		
	}
	
	/**
	 * Checks run in order, empty number first and then the format check, so an empty field gets
	 * the "input phone" message rather than the "right phone" one; only a number passing both
	 * starts the request.
	 */
	private void onCode() {      

		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_phone),
					Toast.LENGTH_SHORT).show();

		} else if (!ZteUtil.isPhoneNumberValid(et_phone.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone),
					Toast.LENGTH_SHORT).show();

		} else {

			LoadingDialog.showProgressDialog(mContext, handler);

			verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
			String[] params = { "5", et_phone.getText().toString(), "" };
			verifyPhoneNumberTask.execute(params);
		}
	}
	
	/**
	 * Uses the same phone checks as onCode plus a non-empty code; the code is not checked here but
	 * handed on to VisitOrderActivity.
	 */
	private void onOrder() {
		
		if (TextUtils.isEmpty(et_phone.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_phone),
					Toast.LENGTH_SHORT).show();

		} else if (!ZteUtil.isPhoneNumberValid(et_phone.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();

		}  else if (TextUtils.isEmpty(et_code.getText().toString())) {
			Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint),
					Toast.LENGTH_SHORT).show();

		} else {
			
		    Intent intent = new Intent(mContext, VisitOrderActivity.class);
		    intent.putExtra("phone", et_phone.getText().toString());
		    intent.putExtra("code", et_code.getText().toString());
		    startActivity(intent);
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Every message, each countdown tick included, dismisses the loading dialog and,
				// in the finally block, cancels verifyPhoneNumberTask.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 5:
					reflashView(msg.obj);
					break;
				// Countdown tick: with timenum 60 it drops to 59 and the label shows "59"; with
				// timenum 1 it drops to 0, the timer stops, the number label clears, the resend
				// text appears and ll_code becomes clickable again.
				case 229:
					if (timenum > 0) {
						timenum--;
					}
					if(timenum <= 0) {
						stopTimer();
						
						tv_sms_time_warning1.setText("");
						tv_sms_time_warning.setText(getString(R.string.RegActivity_resend));
						ll_code.setClickable(true);
						
					}else {
						
						tv_sms_time_warning1.setText(timenum + "");
						tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
					}
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			} finally {
				cancelTask(verifyPhoneNumberTask);
			}
		}
	};
	
	private void reflashView(Object obj) {
		try {
			
			// The reply content is not inspected; any what-5 message starts the countdown.
			setTimer();
			
		} catch (Exception e) {
		}
	}
	
	public void setTimer() {
    	
    	// The labels show 60 at once, and the first tick, scheduled with no delay, lowers that to
    	// 59 straight away.
    	et_code.requestFocus();
		tv_sms_time_warning1.setVisibility(View.VISIBLE);
		tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
		tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
		ll_code.setClickable(false);
		
		// If a countdown is already running (timenum above 0), the button is disabled again but
		// the existing count continues instead of restarting.
		if(timenum == 0) {
			
			timenum = VERIFYCODE_VILID_TIME;
			startTimer();
		}
    }
	
	private void startTimer(){
    	// Cancelling any earlier timer first means only one timer posts ticks at a time.
    	stopTimer();
    		
    	time = new Timer(); 
    	TimerTask task = new TimerTask(){ 
          @Override 
          public void run() { 
        	  // This runs on the Timer thread, so the count and the views are changed only through
        	  // the handler on the main thread.
              handler.sendEmptyMessage(229); 
          } 
        };     
        // The first tick fires immediately, then one every 1000 ms until the timer is cancelled.
        time.schedule(task, 0, 1000); 
    }
    
    /**
     * Does nothing when no timer exists; otherwise cancels it and resets timenum to 0, marking the
     * countdown as finished.
     */
    private void stopTimer(){
    	if(time != null){
    		time.cancel();
    		time = null;
    		timenum = 0;
    	}
    }
	
	/**
	 * Hiding the fragment cancels a pending code request but leaves a running countdown alone.
	 */
	private void destroyValue(){
		cancelTask(verifyPhoneNumberTask);

	}

	@Override
	public void onDestroyView() {
		// Stopping the timer and dropping queued 229 messages keeps ticks from reaching the
		// handler after the views are gone.
		stopTimer();
		handler.removeMessages(229);
		super.onDestroyView();
	}
}
