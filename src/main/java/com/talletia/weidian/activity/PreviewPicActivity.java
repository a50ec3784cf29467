/*
 * Shows a list of images in a full-screen pager, with a page counter and a delete action in local
 * mode. onCreate builds imglist from the launching intent and opens the pager at the "location"
 * index. The adapter makes one EnlargeFragment per entry. Each fragment draws a local file or
 * loads a web image, based on the static imgFromLocal flag and the URL. Deleting removes the entry
 * at lastPositon and refreshes the adapter. Back, the back button, or deleting the last image each
 * finish with RESULT_OK and the launching intent.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.util.CommonTipDialog;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.PictureUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.VpAux;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片查看器
 * 
 */
public class PreviewPicActivity extends BaseActivity {

	/**
	 * Ordered image sources for the pager; each index is one page, and both the adapter count and
	 * the title counter read its size.
	 */
	private List<String> imglist;
	private JSONArray path;
	private ViewPager viewPager;
	private int position;
	private Intent intent;
	private LinearLayout viewTop;
	private TopBar topbar;
	/**
	 * Index of the page last shown, updated on page changes; the delete confirmation removes
	 * exactly this index from imglist.
	 */
	private int lastPositon;
	/**
	 * Static so the static EnlargeFragment can read it; onCreate sets it from the "local" extra
	 * before the adapter is attached, and it also decides whether the top bar is built.
	 */
	private static boolean imgFromLocal = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_pic);
		intent = getIntent();
		imgFromLocal = intent.getBooleanExtra("local", false);
		// Has to run before initTopBar and setAdapter, because both read imglist and position.
		initImages();
		if (imgFromLocal) {
			initTopBar();
		}
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(fragmentPagerAdp);
		viewPager.setCurrentItem(position);
		lastPositon = position;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(imgFromLocal){
					// The guard is needed because topbar is only created in local mode; selecting
					// index 0 of 4 images shows "1/4".
					topbar.pageTitle.setText(position+1+"/"+imglist.size());
				}
				if(position != lastPositon){
					ZoomableImageView curEnlareView = (ZoomableImageView) viewPager.findViewWithTag(String.valueOf(imglist.get(position)));
					lastPositon = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged rebuilds every page from
	 * imglist and pages after a deleted entry shift down instead of keeping stale fragments.
	 */
	private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return imglist.size();
		}

		@Override
		public Fragment getItem(int position) {
			// newInstance keeps the entry in the fragment arguments, so the state adapter can
			// recreate the page later.
			return EnlargeFragment.newInstance(imglist.get(position));
		}

		// 这个方法刷新Fragment
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			container.removeView(viewPager);
		}
	};

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 初始化本地图片预览的标题栏（页码与删除按钮）
	 * 
	 * */

	private void initTopBar() {
		topbar = new TopBar();
		viewTop = (LinearLayout) findViewById(R.id.wish_view_top);
		viewTop.setVisibility(View.VISIBLE);
		topbar.backLinearLayout = (LinearLayout) viewTop.findViewById(R.id.ll_back);
		// The back and delete listeners are only attached here, so the delete flow in onClick is
		// reachable only in local mode.
		topbar.backLinearLayout.setOnClickListener(this);
		topbar.pageTitle = (TextView) viewTop.findViewById(R.id.tv_top_title);
		// Opening at position 2 with 5 images shows "3/5".
		topbar.pageTitle.setText((position + 1) + "/" + imglist.size());
		FontUtil.setFont(topbar.pageTitle, PreviewPicActivity.this, "fonts/zhunyuan.ttf");

		topbar.ll_right_delete = (LinearLayout) viewTop.findViewById(R.id.ll_right_delete);
		topbar.ll_right_delete.setOnClickListener(this);
		topbar.ll_right_delete.setVisibility(View.VISIBLE);
		topbar.tv_right_delete = (TextView) viewTop.findViewById(R.id.tv_right_delete);
		topbar.tv_right_delete.setText(getResources().getText(R.string.AddWishActivity_delete_image).toString());
		topbar.tv_right_delete.setOnClickListener(this);

	}

	/**
	 * 图片查看界面的标题栏
	 * 
	 */
	private class TopBar {
		LinearLayout backLinearLayout;
		TextView pageTitle;
		LinearLayout ll_right_delete;
		TextView tv_right_delete;
	}

	private void initImages() {
		String pathArray = intent.getStringExtra("pathArray");
		String location = intent.getStringExtra("location");
		try {
			path = new JSONArray(pathArray);
			// Entries from "filelist" come first and each "fileWebPath" is appended after them, so
			// with two files and one pathArray object the web image sits at index 2.
			imglist = intent.getStringArrayListExtra("filelist");
			if (imglist == null) {
				imglist = new ArrayList<String>();
			}

			// "location" must be a decimal string: a NumberFormatException is not caught by the
			// JSONException handler. If pathArray fails to parse, control reaches the catch before
			// imglist and position are assigned.
			position = Integer.parseInt(location);
			String filepath;
			for (int i = 0; i < path.length(); i++) {
				filepath = path.getJSONObject(i).getString("fileWebPath");
				imglist.add(filepath);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * 释放资源
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	public static class EnlargeFragment extends Fragment {

		public static EnlargeFragment newInstance(String imgUrl) {
			EnlargeFragment fragment = new EnlargeFragment();
			Bundle bundle = new Bundle();
			bundle.putString("url", imgUrl);

			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ZoomableImageView img = new ZoomableImageView(getActivity());
			String imageUrl = getArguments().getString("url");
			// A web path is loaded through the image loader for this page only; the shared flag
			// stays as onCreate set it.
			boolean fromLocal = imgFromLocal;
			if(imageUrl.contains("http://")){
				fromLocal = false;
			}
			if (fromLocal) {
				Bitmap bitmap = getLoacalBitmap(imageUrl);
				img.setImageBitmap(bitmap);
			} else {
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(imageUrl, img, options);
			}
			return img;
		}

		/**
		 * Loads a reduced bitmap through PictureUtil, encodes it in memory as JPEG at quality 60
		 * and decodes those bytes back, so the page shows the re-encoded image.
		 */
		public static Bitmap getLoacalBitmap(String url) {
			Bitmap bm = PictureUtil.getSmallBitmap(url);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			return bytes2Bimap(baos.toByteArray());
		}

		public static Bitmap bytes2Bimap(byte[] b) {
			// An empty byte array returns null without calling the decoder.
			if (b.length != 0) {
				return BitmapFactory.decodeByteArray(b, 0, b.length);
			} else {
				return null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.ll_right_delete:
		case R.id.tv_right_delete:
			final CommonTipDialog lmDialog = new CommonTipDialog(this);
			lmDialog.setSecondLineContentVisi(View.GONE);
			lmDialog.setFirstLineContent(getString(R.string.common_delete_pic));

			lmDialog.setNegativeBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lmDialog.dismiss();

				}
			});
			lmDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("devtag_a", "lastposition:" + lastPositon);
					// Removes by index; deleting the third of five images leaves four and the
					// title becomes "3/4".
					imglist.remove(lastPositon);
					// With nothing left to show, the screen closes with the result instead of
					// refreshing an empty pager.
					if (imglist.size() == 0) {
						setResult(RESULT_OK, intent);
						finish();
					} else {
						lmDialog.dismiss();
						fragmentPagerAdp.notifyDataSetChanged();
						topbar.pageTitle.setText((lastPositon + 1) + "/" + imglist.size());
					}
				}
			});
			lmDialog.show();
			break;
		default:
			break;
		}
	}

}
