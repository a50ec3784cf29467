/*
 * Base activity for pages that attach pictures. It starts MultiImageSelectorActivity either for
 * several images, through a grid with a trailing add cell, or for a single photo. Both launches
 * use request code 8, so a subclass reads the path list from select_result in onActivityResult.
 * mItems holds the chosen paths and is sent as default_list, so earlier choices come back
 * pre-selected.
 */
package com.talletia.weidian.image.select;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.WeiDianConfig;

import java.util.ArrayList;

/**
 * 需要选图片的页面的基类。选图结果在子类的 onActivityResult 中以请求码 8、select_result 取得
 */
public class BaseSelectActivity extends BaseActivity {

	protected static final int REQUEST_SELECT_IMAGE = 8;
	/**
	 * 已选图片的路径
	 */
	protected ArrayList<String> mItems = new ArrayList<String>();
	protected SelectAdapter mAdapter;

	/**
	 * 已选图片后面跟一个“添加”格，点“添加”多选图片，最多 IMAGE_MAX_SIZE 张
	 */
	protected void initSelect(GridView grid) {
		mAdapter = new SelectAdapter(this, mItems);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add cell comes right after the selected images, at index mItems.size(). Taps
				// on images already chosen do nothing here.
				if (position == mItems.size()) {
					Intent intent = new Intent(BaseSelectActivity.this, MultiImageSelectorActivity.class);
					intent.putExtra("show_camera", true);
					intent.putExtra("max_select_count", WeiDianConfig.IMAGE_MAX_SIZE);
					// Mode 1 is multi-select, capped at IMAGE_MAX_SIZE, with the current picks
					// passed in.
					intent.putExtra("select_count_mode", 1);
					intent.putStringArrayListExtra("default_list", mItems);
					startActivityForResult(intent, REQUEST_SELECT_IMAGE);
				}
			}
		});
	}

	/**
	 * 单选一张图片（可拍照）
	 */
	public void onSelectPhoto() {
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		intent.putExtra("show_camera", true);
		intent.putExtra("max_select_count", 1);
		intent.putExtra("select_count_mode", 0);
		startActivityForResult(intent, REQUEST_SELECT_IMAGE);
	}

	/**
	 * 路径中最后一个“/”之后的文件名，作为上传的文件名
	 */
	public String getPathName(String path) {
		// For example, "/sdcard/DCIM/a.jpg" gives "a.jpg". With no slash, lastIndexOf returns -1
		// and the whole path comes back.
		return path.substring(path.lastIndexOf("/") + 1);
	}
}
