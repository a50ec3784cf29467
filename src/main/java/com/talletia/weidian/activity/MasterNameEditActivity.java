/*
 * Lets the user view and, when not verified, edit the master name passed in the "masterName"
 * extra, then saves it through SaveMasterNameTask. The "isIdentity" extra selects the mode. Values
 * 1 and 2 lock the field and the verification button. Any other value enables editing and shows a
 * confirm action in the top bar. Confirm trims and checks the text and starts the task, and
 * mHandler receives the reply on the main thread. On success the new name goes back to the caller
 * with RESULT_OK.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.SaveMasterNameTask;

public class MasterNameEditActivity extends BaseActivity{
	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	private LinearLayout ll_right_title = null;
	
	/**
	 * Trimmed text from the last confirm, kept so handleSaveName returns exactly the value that
	 * was sent.
	 */
	private String newName = "";
	private String masterName = "";
	private ImageButton ib_close;
	private EditText et_master_name;
	private Button btn_name;
	private ImageButton ib_certified;
	// 认证状态
	private int mIsIdentity;
	
	/**
	 * Non-null while a save request runs. runSaveMasterNameTask skips while it is set and mHandler
	 * clears it on reply 537, so repeated confirm taps send one request.
	 */
	private SaveMasterNameTask mSaveMasterName;
	
	private String btn_confirm = "";
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is closed for every message before its code is checked, not only
			// for reply 537.
			LoadingDialog.dismissProgressDialog();
			switch (msg.what) {
			case 537:
				mSaveMasterName = null;
				handleSaveName(msg.obj);
				break;

			default:
				break;
			}
    	};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_name_edit);
		mContext = this;
		// initData must run after initViewTop, because its editable branch uses ll_right_title and
		// tv_right_title, which initViewTop looks up.
		initView();
		initViewTop();
		initData();
	}
	
	private void initView() {
		et_master_name = (EditText) findViewById(R.id.et_master_name);
		ib_close = (ImageButton) findViewById(R.id.ib_close);
		ib_certified = (ImageButton)findViewById(R.id.ib_certified);
		et_master_name.setCursorVisible(false);
		
		btn_name = (Button) findViewById(R.id.btn_name);
		btn_name.setOnClickListener(this);
		
		masterName = getIntent().getStringExtra("masterName");
    	et_master_name.setText(masterName);
    	
    	// Defaults to 0 when the extra is absent, which initData treats as not verified and
    	// editable.
    	mIsIdentity = getIntent().getIntExtra("isIdentity", 0);
    	
    	if(mIsIdentity == 1 || mIsIdentity == 2)//认证中或已认证
    	{
    		et_master_name.setEnabled(false);
    	}
	}
	
	private void initData(){
		// Statuses 1 and 2 differ only in the label. Both disable the button, so it cannot open
		// NameAuthActivity.
		if(mIsIdentity == 1){
			btn_name.setText(R.string.profile_name_authing);
			
			btn_name.setClickable(false);
			btn_name.setFocusable(false);
			btn_name.setEnabled(false);
			ib_certified.setVisibility(View.VISIBLE);
		}else if (mIsIdentity == 2) {
			btn_name.setText(R.string.profile_name_auth_ok);
			
			btn_name.setClickable(false);
			btn_name.setFocusable(false);
			btn_name.setEnabled(false);
			ib_certified.setVisibility(View.VISIBLE);
		}else {
			btn_confirm = getResources().getString(R.string.common_confirm);
			btn_name.setText(R.string.profile_name_auth_no);
			btn_name.setClickable(true);
			// The clear button and the tap that reveals the cursor are wired only in this branch,
			// so a locked name cannot be cleared.
			ib_close.setOnClickListener(this);
			et_master_name.setOnClickListener(this);
			ll_right_title.setVisibility(View.VISIBLE);
			tv_right_title.setText(btn_confirm);
			tv_right_title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveMasterNameInfo();
				}
			});
		}
	}
	
	private void initViewTop() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.common_name));
		
		ll_right_title =  (LinearLayout) findViewById(R.id.ll_right_title);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
	}
	
	protected void saveMasterNameInfo() {
		newName = et_master_name.getText().toString().trim();
		// Example: "  Li " is saved as "Li". Input of only spaces becomes empty and just shows a
		// toast, and an unchanged name leaves the screen with no request.
		if(TextUtils.isEmpty(newName)){
			showToast(R.string.profile_name_null);
		}else if(newName.equals(masterName)){
			onBackPressed();
		}else {
			runSaveMasterNameTask(newName);
		}
	}
	
	private void runSaveMasterNameTask(String shopName) {
        if (mSaveMasterName == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            mSaveMasterName = new SaveMasterNameTask(mContext, mHandler);
            mSaveMasterName.execute(shopName);
        }
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.et_master_name:
			et_master_name.setCursorVisible(true);
			ib_close.setVisibility(View.VISIBLE);
			break;
		case R.id.ib_close:
			et_master_name.setText("");
			break;
		case R.id.btn_name:
			turnToActivity(NameAuthActivity.class, false);
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void handleSaveName(Object obj) {
        // Only when the inherited handleHttpResult2 returns true is the name handed back and the
        // screen closed. Otherwise the user stays on the screen and can confirm again.
        if (handleHttpResult2(obj, false, true)) {
            Intent intent = new Intent();
            intent.putExtra("masterName", newName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
