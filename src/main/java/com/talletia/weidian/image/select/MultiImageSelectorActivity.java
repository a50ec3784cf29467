/*
 * Lets the user pick device images, grouped into albums, or take a photo, and returns their paths
 * in select_result. onCreate reads the launch extras and loads every MediaStore image into an
 * all-images album plus one album per parent directory. It then shows the first album in a grid;
 * the folder popup switches mAlbum and redraws the grid. resultList is the only selection state:
 * single mode finishes on the first tap, while multi mode toggles paths up to mMaxCount and
 * returns on commit. When the camera is enabled, the all-images album starts with a camera cell,
 * which shifts grid positions there by one.
 */
package com.talletia.weidian.image.select;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.bean.SelectAlbum;
import com.talletia.weidian.bean.SelectPhoto;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.UILApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片选择：按相册浏览本机图片，可拍照；单选时点一张即返回，多选时点“完成”返回。
 * 入参 show_camera、max_select_count、select_count_mode（0单选 1多选）、default_list；
 * 结果为 select_result（图片路径列表）
 */
public class MultiImageSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "MultiImageSelector";
	private static final int MODE_SINGLE = 0;
	private static final int REQUEST_CAMERA = 100;

	private boolean mShowCamera;
	private int mMaxCount;
	private int mMode;
	/**
	 * In multi mode it is preloaded from default_list and keeps paths in tap order. Single mode
	 * ignores default_list, so the list only ever holds the one path picked.
	 */
	private ArrayList<String> resultList = new ArrayList<String>();
	/**
	 * 第0个为全部图片，其余按所在目录分
	 */
	private List<SelectAlbum> mAlbums = new ArrayList<SelectAlbum>();
	/**
	 * Album shown in the grid. hasCameraCell and the folder indicator compare it by identity.
	 */
	private SelectAlbum mAlbum;
	private ImageAdapter mAdapter;
	private Button commit;
	private Button category_btn;
	private ListPopupWindow mFolderPopup;
	/**
	 * Set just before the camera starts; onActivityResult uses it to add the photo or delete the
	 * file.
	 */
	private String mCameraPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_default);
		Intent intent = getIntent();
		mShowCamera = intent.getBooleanExtra("show_camera", true);
		// Defaults apply when an extra is missing: camera shown, up to 9 images, multi mode.
		mMaxCount = intent.getIntExtra("max_select_count", 9);
		mMode = intent.getIntExtra("select_count_mode", 1);
		ArrayList<String> defaultList = intent.getStringArrayListExtra("default_list");
		if (mMode != MODE_SINGLE && defaultList != null) {
			resultList.addAll(defaultList);
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		commit = getView(R.id.commit);
		commit.setOnClickListener(this);
		commit.setVisibility(mMode == MODE_SINGLE ? View.GONE : View.VISIBLE);
		category_btn = getView(R.id.category_btn);
		category_btn.setOnClickListener(this);
		// Must run before mAlbums.get(0). It adds the all-images album first, even when the query
		// returns nothing or throws, so index 0 always exists.
		loadImages();
		mAlbum = mAlbums.get(0);
		category_btn.setText(mAlbum.bucketName);
		GridView grid = getView(R.id.grid);
		mAdapter = new ImageAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(this);
		// With two preselected paths and the default limit, the button reads the finish label plus
		// "(2/9)". It is disabled while nothing is chosen.
		updateCommit();
	}

	// 读取本机图片，最新的在前
	private void loadImages() {
		SelectAlbum all = newAlbum(getString(R.string.all_images));
		mAlbums.add(all);
		LinkedHashMap<String, SelectAlbum> dirs = new LinkedHashMap<String, SelectAlbum>();
		Cursor cursor = null;
		try {
			// Only the file path column is read, newest first by DATE_ADDED. So every album lists
			// its newest image first, and that image becomes its cover.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skips rows whose file is no longer on disk.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				SelectPhoto photo = new SelectPhoto();
				photo.sourcePath = path;
				photo.name = new File(path).getName();
				addPhoto(all, photo);
				File parent = new File(path).getParentFile();
				// Albums are keyed by the directory's absolute path, so two folders with the same
				// name stay separate. The linked map keeps them in first-seen order, which puts
				// the directory with the newest image first. The same photo object goes into both
				// the all-images album and its directory album.
				SelectAlbum album = dirs.get(parent.getAbsolutePath());
				if (album == null) {
					album = newAlbum(parent.getName());
					dirs.put(parent.getAbsolutePath(), album);
				}
				addPhoto(album, photo);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Directory albums are appended after the all-images album, which keeps it at index 0.
		mAlbums.addAll(dirs.values());
	}

	private SelectAlbum newAlbum(String name) {
		SelectAlbum album = new SelectAlbum();
		album.bucketName = name;
		album.imageList = new ArrayList<SelectPhoto>();
		return album;
	}

	private void addPhoto(SelectAlbum album, SelectPhoto photo) {
		album.imageList.add(photo);
		// Keeps count equal to the list size; the folder list displays it.
		album.count = album.imageList.size();
	}

	private boolean hasCameraCell() {
		// The camera cell appears only in the all-images album, and only when show_camera was
		// true.
		return mShowCamera && mAlbum == mAlbums.get(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.commit:
			// Taps on an empty selection do nothing, which matches the disabled state set by
			// updateCommit.
			if (resultList.size() > 0) {
				finishWithResult();
			}
			break;
		case R.id.category_btn:
			showFolders();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (hasCameraCell() && position == 0) {
			showCameraAction();
			return;
		}
		// getItem skips past the camera cell, so this is the image at that grid position.
		String path = (String) mAdapter.getItem(position);
		// Single mode adds the path and returns at once. Multi mode removes a path that is already
		// chosen, refuses a new one at the limit (for example the tenth pick when max is 9), and
		// otherwise adds it.
		if (mMode == MODE_SINGLE) {
			resultList.add(path);
			finishWithResult();
		} else if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= mMaxCount) {
			showToast(R.string.msg_amount_limit);
		} else {
			resultList.add(path);
		}
		// Refreshes the counter and redraws checkmarks and masks for the new selection.
		updateCommit();
		mAdapter.notifyDataSetChanged();
	}

	private void updateCommit() {
		commit.setText(getString(R.string.common_finish) + "(" + resultList.size() + "/" + mMaxCount + ")");
		commit.setEnabled(resultList.size() > 0);
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	// 拍照，照片存到应用的图片目录
	private void showCameraAction() {
		// The limit check applies only in multi mode; in single mode the camera always opens.
		if (mMode != MODE_SINGLE && resultList.size() >= mMaxCount) {
			showToast(R.string.msg_amount_limit);
			return;
		}
		try {
			// The photo file is named by the current time in milliseconds inside
			// Contents.imagepath, and its directories are created first. If starting the camera
			// fails, the user sees a no-camera toast.
			File file = new File(Contents.imagepath, System.currentTimeMillis() + ".jpg");
			file.getParentFile().mkdirs();
			mCameraPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			showToast(R.string.msg_no_camera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA) {
			// A taken photo is added and the picker returns at once, even in multi mode, together
			// with any earlier picks. If the camera is cancelled, the reserved file is deleted.
			if (resultCode == RESULT_OK && mCameraPath != null) {
				resultList.add(mCameraPath);
				finishWithResult();
			} else if (mCameraPath != null) {
				new File(mCameraPath).delete();
			}
		}
	}

	private void showFolders() {
		if (mFolderPopup == null) {
			mFolderPopup = new ListPopupWindow(this);
			mFolderPopup.setAdapter(new FolderAdapter());
			mFolderPopup.setAnchorView(findViewById(R.id.footer));
			mFolderPopup.setModal(true);
			mFolderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Popup rows map one-to-one onto mAlbums, so the position picks the album
					// directly.
					mAlbum = mAlbums.get(position);
					category_btn.setText(mAlbum.bucketName);
					mAdapter.notifyDataSetChanged();
					mFolderPopup.dismiss();
				}
			});
		}
		mFolderPopup.show();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Images in the current album, plus one for the camera cell when it is shown.
			return mAlbum.imageList.size() + (hasCameraCell() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			if (hasCameraCell()) {
				position--;
			}
			// With a camera cell, position 0 becomes -1 and yields null; the camera view never
			// asks for it.
			return position < 0 ? null : mAlbum.imageList.get(position).sourcePath;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the camera view and the image views from being recycled into
			// each other. Type 0 is the camera cell.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return hasCameraCell() && position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				return convertView != null ? convertView
						: LayoutInflater.from(mContext).inflate(R.layout.list_item_camera, parent, false);
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_image, parent, false);
			}
			String path = (String) getItem(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			mImageLoader.displayImage("file://" + path, image, UILApplication.setOptions());
			// Selection is matched by path string, so a path passed in through default_list shows
			// as checked.
			boolean selected = resultList.contains(path);
			View checkmark = convertView.findViewById(R.id.checkmark);
			// Single mode hides the checkmark; the mask overlay marks selected images.
			checkmark.setVisibility(mMode == MODE_SINGLE ? View.GONE : View.VISIBLE);
			checkmark.setSelected(selected);
			convertView.findViewById(R.id.mask).setVisibility(selected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_folder, parent, false);
			}
			SelectAlbum album = mAlbums.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(album.bucketName);
			((TextView) convertView.findViewById(R.id.size)).setText(String.valueOf(album.count));
			ImageView cover = (ImageView) convertView.findViewById(R.id.cover);
			// The cover is the album's first image, which is its newest. An empty album loads no
			// cover.
			if (album.count > 0) {
				mImageLoader.displayImage("file://" + album.imageList.get(0).sourcePath, cover,
						UILApplication.setOptions());
			}
			// Marks the album that is currently shown in the grid.
			convertView.findViewById(R.id.indicator).setVisibility(album == mAlbum ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
