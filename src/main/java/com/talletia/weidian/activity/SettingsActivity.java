/*
 * Settings screen with option rows and a logout button, all routed by view id to this activity's
 * onClick. The account, intro and update rows open their screens through turnToActivity. Clear
 * cache deletes the files under Contents.imagepath and then shows a toast. The score row opens the
 * app's market page, with a toast when nothing can handle it, and logout hands off to
 * LoginStatusUtil's dialog.
 */
package com.talletia.weidian.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talletia.weidian.R;
import com.talletia.weidian.ui.widget.ArrowItemView;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.LoginStatusUtil;

import java.io.File;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {

	private static final String TAG = "SettingsActivity";
	private Button btn_settings_logout;
	private ArrowItemView arrow_settings_account_safe,arrow_settings_function_intro,arrow_settings_update;
	private ArrowItemView arrow_settings_clear_cache,arrow_settings_score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// mContext is set before initTopView and initEvent, and the logout dialog later uses it.
		mContext = this;
		initTopView();
		initView();
		initEvent();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(getString(R.string.myinfo_settings));
	}

	private void initView() {
		arrow_settings_account_safe = (ArrowItemView) getView(R.id.arrow_settings_account_safe); //账号与安全
		arrow_settings_function_intro = (ArrowItemView) getView(R.id.arrow_settings_function_intro); //功能介绍
		arrow_settings_update = (ArrowItemView) getView(R.id.arrow_settings_update); //检查更新
		arrow_settings_clear_cache = (ArrowItemView) getView(R.id.arrow_settings_clear_cache); //清除缓存
		arrow_settings_score = (ArrowItemView) getView(R.id.arrow_settings_score); //软件评分
		
		btn_settings_logout = (Button) getView(R.id.btn_settings_logout); //退出登录
	}

	private void initEvent() {
		arrow_settings_account_safe.setOnClickListener(this);
		arrow_settings_function_intro.setOnClickListener(this);
		arrow_settings_update.setOnClickListener(this);
		arrow_settings_clear_cache.setOnClickListener(this);
		arrow_settings_score.setOnClickListener(this);
		
		btn_settings_logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.arrow_settings_account_safe: //账号与安全
			turnToActivity(LoginPwdActivity.class, false);
			break;
		case R.id.arrow_settings_function_intro: //功能介绍
			turnToActivity(FunctionIntroActivity.class, false);
			break;
		case R.id.arrow_settings_update: //检查更新
			turnToActivity(UpdateActivity.class, false);
			break;
		case R.id.arrow_settings_clear_cache: //清除缓存
			clearImageFile();
			// The toast is shown after the deletion walk returns.
			showToast(R.string.set_menu_clear_cache_success);
			break;
		case R.id.arrow_settings_score: //软件评分
			// The market: URI is built from getPackageName(), so it points at this installed app's
			// listing.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
	        Intent scoreIntent = new Intent(Intent.ACTION_VIEW, uri);
	        try {
	            startActivity(scoreIntent);
	        } catch (ActivityNotFoundException e) {
	            Log.e(TAG, e.toString());
	            showToast(R.string.settings_score_market_null);
	        }
			break;
		case R.id.btn_settings_logout: //退出登录
			LoginStatusUtil.showLogoutDialog(mContext);
			break;
		default:
			break;
		}
	}

	/**
	 * 清除图片缓存文件
	 */
	private void clearImageFile(){
		File file = new File(Contents.imagepath);
		deleteFile(file);
	}

    /**
     * Files are deleted, and directories are walked recursively but not removed themselves, so
     * Contents.imagepath and its subfolders remain, empty. A path that does not exist is skipped.
     */
    public void deleteFile(File file){
        if(file.exists()){ // 判断文件是否存在
            if(file.isFile()){ // 判断是否是文件
                file.delete(); // 删除文件
            }else if(file.isDirectory()){ // 否则如果它是一个目录
                File[] childFile = file.listFiles();	// 声明目录下所有的文件 files[];
                for(File f : childFile){	// 遍历目录下所有的文件
                    deleteFile(f);		// 把每个文件用这个方法进行迭代
                }
            }
        }
    }
}
