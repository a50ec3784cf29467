/*
 * Changes the account password and then logs in again with the new one. Each field is filtered as
 * it is typed. The finish button calls changePwd, which checks the three inputs and runs
 * ChangePwdTask, whose reply arrives in handler. A successful reply stores the new password in
 * shared preferences and calls login, which runs LoginAsyncTask with the stored username and
 * passes its reply to LoginStatusUtil. handler reads the password field written in
 * runChangePwdTask and the username field written in login, so these steps must run in that order.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ChangePwdTask;
import com.talletia.weidian.task.LoginAsyncTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FileUtil;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.LoginStatusUtil;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码Activity
 */
public class ModifyPwdActivity extends BaseActivity {

	private EditText et_person_name_old;//旧密码
	private EditText et_set_pwd;//新密码
	private EditText et_set_repeatpassword;//确认密码
	private Button btn_reg_pw_next;//完成按钮
	private LinearLayout ll_back;//左侧返回按钮
	private TextView tv_top_title;//标题名称

	private ChangePwdTask changePwdTask;
	private LoginAsyncTask loginAsyncTask;
	
	/**
	 * The new password, recorded when the change request starts. It is later stored locally and
	 * used for the relogin.
	 */
	private String password;
	/**
	 * Filled only by login, from the stored username, before the relogin reply reads it.
	 */
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated through TypefaceHelper with the normal font before any views are
		// looked up.
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_modify_pwd, TypefaceHelper.FONT_NORMAL));
		mContext=this;
		
		initTopBar();
		initView();
	}
	
	private void initView() {
		et_person_name_old = (EditText) findViewById(R.id.et_pwd_old);
		btn_reg_pw_next = (Button) findViewById(R.id.btn_reg_pw_next);
		btn_reg_pw_next.setOnClickListener(this);
		et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
		et_set_repeatpassword = (EditText) findViewById(R.id.et_set_repeatpassword);
		//设置输入过滤
		et_person_name_old.addTextChangedListener(mynameOldTextWatcher);
		et_set_pwd.addTextChangedListener(mysetPwdTextWatcher);
		et_set_repeatpassword.addTextChangedListener(mysetRepeatpasswordTextWatcher);
		
	}

	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				ModifyPwdActivity.this.finish();
			}
		});
		tv_top_title.setText(R.string.menu_sliding_changepassword);
		FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
		
	}
	
	
	/**
	 * 修改密码
	 */
	private void changePwd() {
		String oldPwd = et_person_name_old.getText().toString();
		String newPwd1 = et_set_pwd.getText().toString();
		String newPwd2 = et_set_repeatpassword.getText().toString();
		if(!TextUtils.isEmpty(oldPwd)&& !TextUtils.isEmpty(newPwd1)&& !TextUtils.isEmpty(newPwd2)){//非空判断
			// The bounds are exclusive, so 6 to 16 characters pass. A 5-character "abc12" or any
			// 17-character entry gets the old-password length message.
			if(oldPwd.length()>5&&oldPwd.length()<17){
				// The match is checked before the new length, so two different short passwords
				// report the mismatch first.
				if(newPwd1.equals(newPwd2)){
					if(newPwd1.length()>5&&newPwd1.length()<17){//修改密码
						LoadingDialog.showProgressDialog(this, handler);
		                runChangePwdTask(oldPwd,newPwd1);
					}else{
						Toast.makeText(this, getString(R.string.RegActivity_new_password_error), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, getString(R.string.RegActivity_two_new_password_dif), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, getString(R.string.RegActivity_old_password_length_error), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, getString(R.string.RegActivity_input_password), Toast.LENGTH_SHORT).show();
		}

	}

	  private void runChangePwdTask(String oldPwd, String newPwd1) {
	        // Allows only one change request at a time. The field is cleared on reply 43, in the
	        // JSONException path or through stopAllTask.
	        if (changePwdTask == null) {
	        	this.password =newPwd1;
	        	changePwdTask = new ChangePwdTask(this, handler);
	            String[] params = {oldPwd, newPwd1};
	            changePwdTask.execute(params);
	        }
	    }
	    
	    
	    
	    
	    
	 @Override
	protected void onDestroy() {
		 // Both tasks are cancelled and cleared before the views are released through destroyView.
		 // An error during release is printed, and super.onDestroy still runs.
		 stopAllTask();
		 try {
	    	 destroyView(findViewById(R.id.et_pwd_old));
			 destroyView(findViewById(R.id.et_set_pwd));
			 destroyView(findViewById(R.id.et_set_repeatpassword));
			 destroyView(findViewById(R.id.btn_reg_pw_next));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onDestroy();
	}

	 private void stopAllTask() {
	        // Cancelling and nulling the change task also reopens the guard in runChangePwdTask.
	        if (changePwdTask != null) {
	        	changePwdTask.cancel(true);
	        	changePwdTask = null;
	        }
	        if (loginAsyncTask != null) {
	        	loginAsyncTask.cancel(true);
	        	loginAsyncTask = null;
	        }
	    }
	 
	 private void toastResultMessage(JSONObject jo) {
	        try {
	            Toast.makeText(this,jo.getString("Message"),Toast.LENGTH_SHORT).show();
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }
	 
	 Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);

	            LoadingDialog.dismissProgressDialog();
	            JSONObject jsonObject = null;
	            try {
	                // A null reply or the literal "anyType{}" leaves jsonObject null. Case 43 then
	                // throws so that it reaches the catch below.
	                if (msg.obj != null&&!msg.obj.equals("anyType{}")) {
	                    jsonObject = new JSONObject(msg.obj.toString());
	                }
	                Log.i("fish", "msg.what="+msg.what);
	                switch (msg.what) {
	                case 155:
	                	stopAllTask();
						break;
	                case 68:
	    				stopAllTask();
	    				// Uses username, set by login, and password, set by runChangePwdTask.
	    				LoginStatusUtil.onLoginSuccess(mContext, jsonObject, username , password);
	    				break;	        
	                /**修改密码*/
	                case 43:
	                	changePwdTask = null;
	                	if (jsonObject == null) {
	                		// Thrown so that an empty reply takes the same toast-and-cleanup path
	                		// as a malformed one.
	                		throw new JSONException("empty response");
	                	}
	                	toastResultMessage(jsonObject);
	                    // Only ResultCode 1000 saves the new password and logs in again. Other
	                    // codes show the server message and cancel both tasks.
	                    if (jsonObject.getInt("ResultCode") == 1000) {
	                    	//修改本地密码
	                    	SharedPreferencesUtil  shelper= SharedPreferencesUtil.getInstance(ModifyPwdActivity.this);
	                    	shelper.putStringValue("password", password);
	                    	login();//修改密码成功重登录
	                       	
	                    } else {
	                    	stopAllTask();
	                       
	                    }
	                	break;
	                case 0:
	                	// Code 0 cancels both tasks and shows the change-failed message.
	                	stopAllTask();
	                    Toast.makeText(ModifyPwdActivity.this, getString(R.string.RegActivity_modify_password_fail),
	                            Toast.LENGTH_SHORT).show();
	                   

	                    break;
	                }
	                
	            } catch (JSONException e) {
	                // Any JSON failure shows the timeout text and cancels both tasks, which frees
	                // the guard in runChangePwdTask.
	                e.printStackTrace();
	                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
	                stopAllTask();
	            }
	        };
	    };
	    
	      
	    /**
	     * 重新登录
	     */
	    private void login() {
			// The username is read from shared preferences. The password is the one just stored
			// there by the case 43 branch.
			username = SharedPreferencesUtil.getInstance(mContext).getStringValue("username");
	    	String par[] = {username,password};
	    	LoadingDialog.showProgressDialog(mContext, handler);
			loginAsyncTask = new LoginAsyncTask(mContext, handler);
			loginAsyncTask.execute(par);
		}

	    /*旧密码edittext输入监听*/
	    TextWatcher mynameOldTextWatcher = new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;

			// Runs after each edit. The whole text goes through FileUtil.stringFilter. If the
			// filter changes it, the filtered text replaces the field, which calls this watcher
			// again on the new text, and the cursor returns to the edit start.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		    	//判断输入框中输入的字符是否符合规定，如符合不需要更改输入框中的内容
				//获取当前输入框的内容
				String str = et_person_name_old.getText().toString();
				//过滤输入框中的内容
				String str2=FileUtil.stringFilter(str);

				//输入内容超出规则后更新输入框中的内容，并重新设置光标位置
	    		if(!str.equals(str2) ){   
	    			et_person_name_old.setText(str2);
	    			//重新设置光标位置
	    			et_person_name_old.setSelection(start);
	    			
	    		}else{
	    			// Example: inserting one character at index 2 of a 4-character text gives
	    			// start 2, before 0 and count 1, so the cursor moves to 3, just after it. A
	    			// deletion has before above 0 and leaves the cursor at start.
	    			if(start < str.length() && before <= 0){//插入内容时将光标置于新内容之后
	    				et_person_name_old.setSelection(start + count);
	    			}else{
	    				et_person_name_old.setSelection(start);
	    			}
	    		}
				//记录当前输入长度
				cou = et_person_name_old.length();
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		};
	
		/*新密码edittext输入监听*/
	    TextWatcher mysetPwdTextWatcher = new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;

			// Same filtering and cursor logic as the old-password watcher, applied to the
			// new-password field.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		    	//判断输入框中输入的字符是否符合规定，如符合不需要更改输入框中的内容
				//获取当前输入框的内容
				String str = et_set_pwd.getText().toString();
				//过滤输入框中的内容
				String str2=FileUtil.stringFilter(str);

				//输入内容超出规则后更新输入框中的内容，并重新设置光标位置
	    		if(!str.equals(str2) ){   
	    			et_set_pwd.setText(str2);
	    			//重新设置光标位置
	    			et_set_pwd.setSelection(start);
	    			
	    		}else{
	    			if(start < str.length() && before <= 0){//插入内容时将光标置于新内容之后
	    				et_set_pwd.setSelection(start + count);
	    			}else{
	    				et_set_pwd.setSelection(start);
	    			}
	    		}
				//记录当前输入长度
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
		
		 /*确认密码edittext输入监听*/
	    TextWatcher mysetRepeatpasswordTextWatcher = new TextWatcher() {
			private int cou = 0;
			int selectionEnd = 0;

			// Same filtering and cursor logic again, applied to the confirm-password field.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
		    	//判断输入框中输入的字符是否符合规定，如符合不需要更改输入框中的内容
				//获取当前输入框的内容
				String str = et_set_repeatpassword.getText().toString();
				//过滤输入框中的内容
				String str2=FileUtil.stringFilter(str);

				//输入内容超出规则后更新输入框中的内容，并重新设置光标位置
	    		if(!str.equals(str2) ){   
	    			et_set_repeatpassword.setText(str2);
	    			//重新设置光标位置
	    			et_set_repeatpassword.setSelection(start);
	    			
	    		}else{
	    			if(start < str.length() && before <= 0){//插入内容时将光标置于新内容之后
	    				et_set_repeatpassword.setSelection(start + count);
	    			}else{
	    				et_set_repeatpassword.setSelection(start);
	    			}
	    		}
				//记录当前输入长度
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
	    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the finish button is routed here. The back button has its own listener, set in
		// initTopBar.
		case R.id.btn_reg_pw_next://点击后修改密码
			changePwd();
			break;
		default:
			break;
		}
	}

	
}
