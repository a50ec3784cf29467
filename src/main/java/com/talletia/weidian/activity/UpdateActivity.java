/*
 * About screen that shows the app's version name and lets the user start an update check or go
 * back. This activity is the click listener for both the back area and the check button.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.download.DownloadSharedPreferences;
import com.talletia.weidian.util.UpdateOperation;
import com.talletia.weidian.util.VpAux;
import com.talletia.weidian.util.WeiApplication;

public class UpdateActivity extends BaseActivity {
	private Button btn_check;
	private TextView version_view; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		initTitleBar();	
		initView();
		initValue();		
	}
	
	private void initTitleBar() {	
		TextView tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.set_menu_aboutus);
		
	    LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back); 
	    // Clicks go to onClick below, which handles both this view and btn_check.
	    ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);	  
	}
		
	private void initView() {
	    btn_check = (Button)findViewById(R.id.btn_check);
	    version_view = (TextView)findViewById(R.id.about_version);   
		
		btn_check.setOnClickListener(this);
	}
	
	private void initValue() {
		// The label is the common_version string followed directly by the version name from
		// WeiApplication.
		version_view.setText(getString(R.string.common_version) 
				+ WeiApplication.getInstance().getVersionName(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_check:
			    // The "usercheck" flag is stored as true before the check starts, so it is already
			    // saved when UpdateOperation runs checkUpdateNow.
			    DownloadSharedPreferences.getInstance(this).putBooleanValue(
						"usercheck", true);
			    UpdateOperation mUpdateOperation = new UpdateOperation(this);
		    	mUpdateOperation.checkUpdateNow();
	    		 break;
	    	case R.id.ll_back:
	    		onBackPressed();
	    		break;
	    }
	}
	
	@Override
	protected void onDestroy() {
		// Releases the activity and three of its views through VpAux before super.onDestroy runs.
		destoryImageBackGround();
		super.onDestroy();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_about));
		VpAux.destroyView(findViewById(R.id.aboutapp_app_icon));
		VpAux.destroyView(findViewById(R.id.btn_check));
	}

}
