/*
 * Runs the app's launch screen: unless the "netRemind" preference is set it first asks about
 * mobile-data use, and then initialization sets up statistics, crash handling and storage folders
 * and either shows a four-page guide or starts a silent login. The guide appears only while the
 * "oneint" preference reads false, and tapping its last page leads to the same silent login.
 * Silent login runs LoginAsyncTask with the saved credentials and the shared handler, which
 * receives the task's result codes, a 10-second timeout message and the guide's auto-advance
 * message. The failure and timeout codes cancel the task and open LoginActivity, while the success
 * code hands the JSON reply to LoginLogoutAction.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talletia.statistics.sdk.ZTEStatistics;
import com.talletia.weidian.R;
import com.talletia.weidian.task.LoginAsyncTask;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FileUtil;
import com.talletia.weidian.util.WeiHandler;
import android.util.Log;
import com.talletia.weidian.util.LoginLogoutAction;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.SDUtil;
import com.talletia.weidian.util.SendResult;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.ZteUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FirstPageActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Delay in milliseconds, 2000, before the guide moves from its first page to the second on its
	 * own.
	 */
	private static final int INTERVAL = 2 * 1000;
	private static final int CHANGE_PAGE = 1000;
	private static final int CLEAR_CACHE = 3000;
	/**
	 * A handler what code, not a delay; the timeout itself is the 10000 ms passed in initLogin.
	 */
	private static final int MSG_LOGIN_TIMEOUT = 2000;
	private ViewPager guidePages;
	private GuidePageChangeListener guidePageChangeListener;
	private SharedPreferences sp;
	public static final String fistload = "firstload";
	private Context mContext;
    String username;
    String password;
    SharedPreferencesUtil sharedPreferencesHelper = null;
    /**
     * Guide page views; the list stays empty when the guide is skipped, so onDestroy then has
     * nothing to release.
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    private LoginAsyncTask loginTask = null;
    
    private Button btn_first_register = null;
    private Button btn_first_Preview = null;
    private Button btn_first_login = null;
    private LinearLayout ll_button = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		
		initView();
		
		mContext = this;
		Contents.VERSION_CODE =	ZteUtil.GetVersionCode(mContext);
		
		/**
		 * 是否开启了流量提醒
		 */
		sharedPreferencesHelper = SharedPreferencesUtil.getInstance(this);
		// When the flag is set, initialization runs from here; otherwise it runs only from the
		// dialog's positive button, and the negative button ends the activity.
		if(!sharedPreferencesHelper.getBooleanValue("netRemind")) {
			showDataChargeDialog();
		} else {
			sharedPreferencesHelper = SharedPreferencesUtil.getInstance(this);
		    
		    if(!sharedPreferencesHelper.getBooleanValue("netRemind")) {
		    	showDataChargeDialog();
		    } else {
		    	initialization();
		    }
		}

	}
	

	/**
	 * 清除缓存
	 */
	public void clearCache(){	
		Log.i("eeee","set firstload false");
		
		// The delete runs on a worker thread so the UI is not held up; any exception is only
		// logged, and when the folder is absent nothing is deleted.
		if(FileUtil.isFolderExist(Contents.imagepath)){
			new Thread() {
				@Override
				public void run() {
					Log.i("eeee","folder is exit");
					try {
						FileUtil.deleteFile(Contents.imagepath);
						Log.i("eeee","step2");		          	
						super.run();
					} catch (Exception e) {
						Log.i("eeee","catch:"+e.getMessage());		          		          	
					}
				}
			}.start();	
		} else {
			Log.i("eeee","step 3");
		}
		
	}
	private void initialization() {
		/**
		 * 程序初始化：引导页、统计、文件目录
		 */
		/**
		 * 初始化界面
		 */
		initGuidePage();		
		/**
		 * 初始化统计
		 */
		ZTEStatistics.init(this); 
		/**
		 * 更新用户量
		 */
		ZTEStatistics.increaseUseTimes();
		/**
		 * 发送统计消息
		 */
		ZTEStatistics.sendCollectionInfo(new SendResult());
		createFileDir();
	}
	@Override
	public void onBackPressed() {
		// Drop the pending timeout and cancel the login task before leaving, so the timeout cannot
		// later toast and open LoginActivity.
		removeLoginTimeoutMsg();
		stopAllTask();
		super.onBackPressed();
	}
	 /**
     * @Description: 文件系统初始化
     */
    private void createFileDir()
    {  	
    	/*
		 * 异常处理堆栈信息等问题收集 
		 */
		WeiHandler crashHandler = WeiHandler.getInstance();
		crashHandler.init(this);
		File fileapp;
		File filememo;
        // With external storage mounted the fixed Contents paths are used; otherwise both folders
        // go under the second entry of SDUtil.storePathList, so that list must hold at least two
        // paths.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	Log.i("FirstPage", "Enter 1");
            fileapp   = new File(Contents.HOME_DIR);
            filememo = new File(Contents.imagepathmemo);
        }else{
        	Log.i("FirstPage", "Enter 2");
        	String[] SDCardPath = SDUtil.storePathList(FirstPageActivity.this);
        	String pathString = SDCardPath[1] + "/zteweidian/";
        	fileapp   = new File(pathString.trim());
        	filememo = new File(SDCardPath[1] +"/zteweidian/image/memo/");
        }
        Log.i("LoginActivity", "YBB1-createFileDir-fileapp"+fileapp);
        if(!fileapp.exists()){
        	Log.i("FirstPage", "1 not exist");
        	fileapp.mkdirs();
        }
        
        if(!filememo.exists()){
        	Log.i("FirstPage", "2 not exist");
        	filememo.mkdirs();
        }
    }
	/**
	 * 初始化图片浏览界面
	 */
	private void initGuidePage() {
		Log.i("", "initGuidePage");
		guidePages = (ViewPager) this.findViewById(R.id.guidePages);
		   
		// The flag is written before the guide is built, so the guide shows only once even if the
		// user leaves partway through it.
		if(!sharedPreferencesHelper.getBooleanValue("oneint")){
			sharedPreferencesHelper.putBooleanValue("oneint", true);
			
			guidePages.setVisibility(View.VISIBLE);
			ll_button.setVisibility(View.GONE);
			
		    View view1 = new View(this);
		    view1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		    view1.setBackgroundResource(R.drawable.image_ing_1);
		  
		   
		    View view2 = new View(this);
		    view2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		    view2.setBackgroundResource(R.drawable.image_ing_2);
		    View view3 = new View(this);
		    view3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		    view3.setBackgroundResource(R.drawable.image_ing_3);
		    View view4 = new View(this);
		    view4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		    view4.setBackgroundResource(R.drawable.image_ing_4);    
		    pageViews.add(view1);    
		    pageViews.add(view2);    
		    pageViews.add(view3);
		    pageViews.add(view4);
		    // Only tapping the last page leaves the guide: it hides the pager and starts the
		    // silent login.
		    view4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					guidePages.setVisibility(View.GONE);
					initLogin();
					
				}
			});
		
		    Log.i("", "initGuidePage-onPageSelected(0)");
		    guidePageChangeListener = new GuidePageChangeListener();
		    guidePages.setAdapter(new GuidePageAdapter(pageViews));
		    guidePages.setOnPageChangeListener(guidePageChangeListener);
		    // Called by hand for the first page; with position 0 it keeps the CHANGE_PAGE message
		    // posted next, which jumps to page index 1 after INTERVAL unless the user has already
		    // swiped on.
		    guidePageChangeListener.onPageSelected(0);
		    handler.sendEmptyMessageDelayed(CHANGE_PAGE, INTERVAL);
		} else {
			initLogin();
		}
		
	}
	
	private void initView(){
		Log.i("", "initView");
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		btn_first_register = (Button) findViewById(R.id.btn_first_register);
		btn_first_register.setOnClickListener(this);
		btn_first_login = (Button) findViewById(R.id.btn_first_login);
		btn_first_login.setOnClickListener(this);
		btn_first_Preview = (Button) findViewById(R.id.btn_first_Preview);
		btn_first_Preview.setOnClickListener(this);
	}
	
	   

    @Override
	public void onClick(View v) {
		// Login and register finish this screen so back does not return to it; preview leaves it
		// on the stack.
		switch(v.getId()){
		    case R.id.btn_first_login:
		    	Intent intentLogin = new Intent(this , LoginActivity.class);
		    	startActivity(intentLogin);
		    	finish();
		    	break;
		    case R.id.btn_first_Preview:
		    	Intent intentPreview = new Intent(this , WebActivity.class);
		    	intentPreview.putExtra("url", "http://preview.example/ztewd/137.html");
		    	intentPreview.putExtra("web_title", getString(R.string.login_preview_title));
		    	startActivity(intentPreview);
		    	break;
		    case R.id.btn_first_register:
		    	Intent intent = new Intent(this , RegisterActivity.class);
		    	// RegisterActivity is started with the extra "login" set to 1.
		    	intent.putExtra("login", 1);
		        startActivity(intent);
		        finish();
		    	break;
	    	default:
	    		break;
		}
	}

	/**
     * @Description: 静默登录
     */
    private void initLogin()
    {
        String[] par = new String[2];
    	// The keys are read exactly as written, leading space included. Both values must be
    	// non-empty, otherwise the user goes straight to LoginActivity.
    	username = sharedPreferencesHelper.getStringValue(" username");
    	password = sharedPreferencesHelper.getStringValue(" password");
    	if((!TextUtils.isEmpty(username)) && (!TextUtils.isEmpty(password))){
    		par[0] = username;
        	par[1] = password;
    		loginTask = new LoginAsyncTask(this,handler);
        	loginTask.execute(par);
        	// Posted once the task is running; if no result code removes it within 10 s, the
        	// handler shows a timeout toast, cancels the task and opens LoginActivity.
        	handler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 10000L);
    	} else {
    		startLoginActivity();
    	}
    }
    
    private void startLoginActivity() {
    	Intent intent = new Intent(this, LoginActivity.class);
    	startActivity(intent);
    	//跳转动画
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    	// Finishing after the start means back from the login screen leaves the app instead of
    	// returning here.
    	finish();
    }
    private boolean isNetWorkVersion(){
    	boolean result = true;
    	try {
			Class<?> cls = Class.forName("com.talletia.config.zteConfig");
			
			Method[] m = cls.getDeclaredMethods();
			Field[] fieldlist = cls.getDeclaredFields();
			Constructor<?> ct = cls.getConstructor();
			Object config = ct.newInstance();
			for (int i = 0; i < m.length; i++) {
				Method method = m[i];
				Object returned = method.invoke(config);
				Integer versionType = (Integer) returned;
				for (int j = 0; j < fieldlist.length; j++) {
					if (fieldlist[j].getName().equals("NETWORK_VER")) {
						int network_ver_value = fieldlist[j].getInt(fieldlist);
						// 查找是否存在当前的版本字段值
						if (versionType == network_ver_value) {
							
							return true;
						}
					}
				}
			}
			result = false;
		} catch (Exception e) {
			// 读取配置失败时保持默认结果
		}
    	return result;
	}
   /**
    * Shared by the guide, the login task and the timeout. Every message first dismisses the
    * loading dialog and, when it carries an object, parses its string form as JSON; a parse
    * failure sends the user to LoginActivity.
    */
   Handler handler = new Handler() {
    	
    	public void handleMessage(Message msg) {
    		try {
	    		super.handleMessage(msg);
	    		int what = msg.what;
	    		LoadingDialog.dismissProgressDialog();
	    		JSONObject jsonObject = null; 
	    		if(null != msg.obj) {
	    			jsonObject = new JSONObject(msg.obj.toString());
	    		}
	    		switch (what) {
	    		case CHANGE_PAGE:
	    			// Jumps to the second page (index 1); the message is posted once, so there is
	    			// no further auto-advance.
	    			guidePages.setCurrentItem(1);
	    			break;
	    		case CLEAR_CACHE:
	    			Log.i("eeee", "receive clear cache");
	    			Intent intent = new Intent(mContext, FirstPageActivity.class);
	    			mContext.startActivity(intent);
	    			Log.i("eeee", "delete finished");
	    			break;
	    		// Code 69 removes the timeout, cancels the task and falls back to LoginActivity
	    		// without a toast.
	    		case 69:
	    			removeLoginTimeoutMsg();
	    			stopAllTask();
	    			startLoginActivity();
	    			break;
	    		// Code 68 is the only path that keeps the user logged in: the task reference is
	    		// cleared without cancelling, and the parsed reply goes to
	    		// LoginLogoutAction.onLoginSuccess with the saved credentials.
	    		case 68:
	    			removeLoginTimeoutMsg();
	    			loginTask = null;
	    			LoginLogoutAction.onLoginSuccess(FirstPageActivity.this, jsonObject, username, password);
	    			break;
	    		case MSG_LOGIN_TIMEOUT:
	    			// No removeLoginTimeoutMsg here, since this message is the timeout itself.
	    			Toast.makeText(FirstPageActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
	    			stopAllTask();
					startLoginActivity();
	    			break;
	    		// Code 0 is handled like the timeout, but it removes the pending timeout first so
	    		// the toast appears only once.
	    		case 0:
	    			removeLoginTimeoutMsg();
	    			Toast.makeText(FirstPageActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
	    			stopAllTask();
					startLoginActivity();
	    			break;
	    		default:
	    			break;
	    		}			
    		} catch (JSONException e) {
    			e.printStackTrace();
    			startLoginActivity();
    		}
    	}
    };
    /**
     * Removes the pending 10 s timeout; called on each login result code and on back.
     */
    private void removeLoginTimeoutMsg() {
    	if(handler.hasMessages(MSG_LOGIN_TIMEOUT)) {
    		handler.removeMessages(MSG_LOGIN_TIMEOUT);
    	}
    }
    /**
     * Cancels with interruption allowed and clears the field, so a second call does nothing.
     */
    private void stopAllTask() {
    	if(null != loginTask) {
    		loginTask.cancel(true);
    		loginTask = null;
    	}
    }
	/**
	 * Serves the guide views directly: instantiateItem adds the view at a position and returns
	 * that view as its key, so isViewFromObject compares by identity and destroyItem removes by
	 * position.
	 */
	class GuidePageAdapter extends PagerAdapter {
		ArrayList<View> mlistview;
		public GuidePageAdapter(ArrayList<View> listview) {
			mlistview = listview;
		}

		@Override
		public int getCount() {
			return mlistview.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mlistview.get(arg1));

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mlistview.get(arg1));
			return mlistview.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}

	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public GuidePageChangeListener() {

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		/**
		 * arg0 is the leftmost page in view; the login, register and preview buttons stay hidden
		 * while the first page is showing and appear once the user moves past it.
		 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			if(arg0==0){
				ll_button.setVisibility(View.GONE);
			}else{
				ll_button.setVisibility(View.VISIBLE);
			}
		}

		public void onPageSelected(int position) {
			// Cancels the pending auto-advance once any later page is selected; selecting page 0
			// leaves it queued.
			if(position>0 && handler.hasMessages(CHANGE_PAGE)){
				handler.removeMessages(CHANGE_PAGE);
			}
		}
	}
	/**
	 * The dialog cannot be cancelled, so only its two buttons close it: the negative one finishes
	 * the activity, and the positive one runs initialization and clears the image cache.
	 */
	private void showDataChargeDialog() {
		final CommonTipDialog mDialog = new CommonTipDialog(FirstPageActivity.this);
		mDialog.setCancelable(false);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewGravity(Gravity.LEFT);
		mDialog.setOneContentViewText(getString(R.string.common_remind_info));
		mDialog.setCheckBoxVisible(true);
		mDialog.setNegativeBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				finish();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.cancel();
				// Only a ticked box stores "netRemind"; unticked, this launch still goes on, but
				// the dialog comes back next time.
				if(mDialog.getCheckBoxChecked()) {
					sharedPreferencesHelper.putBooleanValue("netRemind", true);
				}
				initialization();
				clearCache();
			}
		});
		mDialog.show();
    }
	
	@Override
	public void onDestroy(){
		// Releases each guide page's background; any exception, including guidePages never having
		// been looked up because initialization did not run, is only printed, so super.onDestroy
		// still runs.
		try{  
            int size = pageViews.size();  
            for(int i=0;i<size;i++){  
                View v = pageViews.get(i);  
                destroyView(v);  
            }  
            guidePages.removeAllViews();  
            guidePages.removeAllViewsInLayout();  
        }catch(Exception e){  
            e.printStackTrace();  
        }  
        super.onDestroy(); 
	}
	  private void destroyView(View v){  
	        if(v!=null){  
	            try{  
	                // Clearing the drawable callback unhooks the background from the view before
	                // it is dropped; a view without a background throws here and the exception is
	                // caught.
	                v.getBackground().setCallback(null);  
	                v.destroyDrawingCache();  
	                v.setBackgroundDrawable(null);  
	            }catch(Exception e){  
	                e.printStackTrace();  
	            }  
	        }  
	    } 	
}
