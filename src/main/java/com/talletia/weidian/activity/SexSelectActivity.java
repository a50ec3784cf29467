package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.SaveGenderTask;

public class SexSelectActivity extends BaseActivity {
	
	/** 
	 * Save the gender info of user. 
	 */
	private String gender = "";
	private String newGender = "";
	
	/** 
	 * XML element. 
	 */
	private LinearLayout ll_gender_male;
	private LinearLayout ll_gender_female;
	private ImageView iv_gender_male;
	private ImageView iv_gender_female;
	private ImageButton lb_back;
	private TextView tv_top_title;
	
	/** 
	 * Request code. 
	 */
    public final static int REQUEST_SEX = 1;
	
	/** 
	 * Task. 
	 */
	private SaveGenderTask mSaveGender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex_select);
		
		mContext = this;
		initTopView();
		initView();
	}

	private void initView(){
		ll_gender_male = (LinearLayout) findViewById(R.id.gender_male);
		ll_gender_female = (LinearLayout) findViewById(R.id.gender_female);
		ll_gender_male.setOnClickListener(this);
		ll_gender_female.setOnClickListener(this);
		
		iv_gender_male = (ImageView) findViewById(R.id.iv_gender_male);
		iv_gender_female = (ImageView) findViewById(R.id.iv_gender_female);
	
		// The "gender" extra uses "1" for male and "2" for female. A null value or any other value
		// leaves both check marks as the layout sets them.
		gender = getIntent().getStringExtra("gender");
		if(gender != null){
			if(gender.equalsIgnoreCase("1")){
				iv_gender_male.setVisibility(View.VISIBLE);
				iv_gender_female.setVisibility(View.INVISIBLE);
			} else if(gender.equalsIgnoreCase("2")){
				iv_gender_female.setVisibility(View.VISIBLE);
				iv_gender_male.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void initTopView() {
		lb_back = (ImageButton) findViewById(R.id.iv_top_left);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		
		lb_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		
		lb_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_top_title.setText(R.string.my_profile_gender);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gender_male:
			// 1 is male, 2 is female.
			iv_gender_male.setVisibility(View.VISIBLE);
			iv_gender_female.setVisibility(View.INVISIBLE);
			saveGenderInfo("1");
			break;
		case R.id.gender_female:
			iv_gender_female.setVisibility(View.VISIBLE);
			iv_gender_male.setVisibility(View.INVISIBLE);
			saveGenderInfo("2");
		break;
		default:
			break;
		}
	}
	
	/**
	 * Save the gender.
	 * 
	 * Goes back if the gender is unchanged, otherwise sends the value to server.
	 */
	protected void saveGenderInfo (String sGender) {
		// sGender is always "1" or "2" here. Tapping the gender that was passed in only closes the
		// screen, with no request. If the extra was absent, gender is null, so equals is false and
		// a request is sent.
		if(sGender.equals(gender)){
			onBackPressed();
		} else {
			runSaveGenderTask(sGender);
		}
	}
	
	/**
	 * Save the gender.
	 * 
	 * Send a request to server and receive the result.
	 */
	private void runSaveGenderTask (String sGender) {
		// Only one save runs at a time. Taps made while a request is pending still move the check
		// mark but send nothing. The field is cleared when message 538 arrives.
		if (mSaveGender == null) {		
			LoadingDialog.showProgressDialog(mContext, mHandler);
			newGender = sGender;
			mSaveGender = new SaveGenderTask(mContext, mHandler);
			mSaveGender.execute(sGender);		
		}	
	}
	
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {           
        	 // The loading dialog is dismissed for every message, not only 538.
        	 LoadingDialog.dismissProgressDialog();
			switch (msg.what)
			{
			// Result of the save gender request.
			case 538:
				// Clear the task before handling the result so a later tap can send again, even if
				// this save failed.
				mSaveGender = null;
				handleSaveGender(msg.obj);
				break;
                 
			default:
				break;
			}     
        }
    };
	
    /**
     * Handle http result.
     */
    private void handleSaveGender (Object obj){
    	// Handle error code first.
		if (handleHttpResult2(obj, false, true)) {		
			// The screen closes only when handleHttpResult2 accepts the response. The caller then
			// gets RESULT_OK with the value that was sent under "gender". Otherwise the screen stays
			// open.
			Intent intent = new Intent();
			intent.putExtra("gender", newGender);
			setResult(RESULT_OK, intent);
			finish();
		}
    }
}
