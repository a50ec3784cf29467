/*
 * Lists the local image folders returned by Util.LocalImgFileList; each row shows a folder's name,
 * its image count and its first image. Tapping a folder opens CheckImgsActivity with that folder,
 * plus the files, picSelectCount and wishdes extras this screen was started with. An OK result
 * from there is passed back unchanged to this screen's caller and the screen closes. Any other
 * result leaves the folder list open.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.demo.FileTraversal;
import com.talletia.weidian.demo.Util;
import com.talletia.weidian.util.UILApplication;

import java.util.List;

/**
 * 选择图片的第一步：列出本机图片文件夹，选中文件夹后在CheckImgsActivity中选图。
 * 返回RESULT_OK时，files为完整的图片列表（原有的加新选的）
 */
public class ImgFileListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final int REQUEST_CHECK_IMGS = 0;
	private List<FileTraversal> mFolders;
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_imgfilelist);
		initTopView();
		setTopViewTitleBack(getString(R.string.choise_image));
		mBundle = getIntent().getExtras();
		// A start without extras gets an empty bundle, so the lookups in onItemClick return null
		// or 0 instead of failing on a null bundle.
		if (mBundle == null) {
			mBundle = new Bundle();
		}
		mFolders = new Util(this).LocalImgFileList();
		ListView lv_image = getView(R.id.lv_image);
		lv_image.setAdapter(new FolderAdapter());
		lv_image.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, CheckImgsActivity.class);
		Bundle bundle = new Bundle();
		// The chosen FileTraversal travels inside the intent as a Parcelable.
		bundle.putParcelable("data", mFolders.get(position));
		bundle.putStringArrayList("files", mBundle.getStringArrayList("files"));
		bundle.putInt("picSelectCount", mBundle.getInt("picSelectCount"));
		bundle.putString("wishdes", mBundle.getString("wishdes"));
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CHECK_IMGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHECK_IMGS && resultCode == RESULT_OK) {
			// data is forwarded as is, so the caller reads the full files list that
			// CheckImgsActivity returned.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolders.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given; the name, the count and the image are set
			// every time, so a reused row never shows an earlier folder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.imgfileadapter, parent, false);
			}
			FileTraversal folder = mFolders.get(position);
			ImageView filephoto_imgview = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			((TextView) convertView.findViewById(R.id.filename_textview)).setText(folder.filename);
			((TextView) convertView.findViewById(R.id.filecount_textview)).setText(String.valueOf(folder.filecontent.size()));
			// 文件夹中第一张图作封面
			mImageLoader.displayImage("file://" + folder.filecontent.get(0), filephoto_imgview, UILApplication.setOptions());
			return convertView;
		}
	}
}
