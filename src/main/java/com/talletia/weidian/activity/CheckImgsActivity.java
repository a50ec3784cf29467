/*
 * Lets the user tick images in a grid built from one FileTraversal's file list, shows each choice
 * as a thumbnail in a bottom strip, and returns the chosen paths to the caller. The caller's
 * extras give the folder, the maximum number of images and any paths already chosen, and only the
 * remaining slots can be filled here. Grid clicks and thumbnail clicks both update filelist, the
 * strip and the "(chosen/slots)" counter in the top bar. The finish text returns the earlier paths
 * followed by the new ones, and passes the wish description back unchanged.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.demo.FileTraversal;
import com.talletia.weidian.demo.ImgCallBack;
import com.talletia.weidian.demo.ImgsAdapter;
import com.talletia.weidian.demo.Util;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CheckImgsActivity extends BaseActivity {
	private GridView imgGridView;
	private ImgsAdapter imgsAdapter;
	private RelativeLayout relativeLayout2;
	private LinearLayout select_layout;
	private Util util;
	/**
	 * Maps a grid position to its thumbnail, so unticking a grid cell removes the matching view
	 * from the strip.
	 */
	private HashMap<Integer, ImageView> hashImage;	

	private Bundle bundle;
	private FileTraversal fileTraversal;
	/**
	 * Paths ticked during this visit, in click order.
	 */
	private ArrayList<String> filelist;
	/**
	 * Maximum total number of images, from the caller's "picSelectCount".
	 */
	private int imgMaxCount = 0;

	private RelativeLayout rlViewTopBar = null;
	private LinearLayout llRightImage = null;
	private LinearLayout backLinearLayout = null;
	private TextView tvTopTitle = null;
	private TextView tvImageText = null;
	private String wishDes = "";
	/**
	 * Slots left for this visit: the maximum minus the paths the caller had already chosen.
	 */
	private int imageCount = 0;
	/**
	 * Callback passed to Util.imgExcute; it puts the bitmap it receives into the given ImageView.
	 */
	ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);

		}
	};

	/**
	 * Toggles a grid cell. A ticked cell is unticked and its thumbnail and path are removed; an
	 * unticked cell is ticked only while fewer than imageCount paths are chosen.
	 */
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

		@Override
		public void onItemClick(View v, int Position, CheckBox checkBox) {
			String filapath = fileTraversal.filecontent.get(Position);
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				ImageView iv = hashImage.get(Position);
				select_layout.removeView(iv);
				filelist.remove(filapath);
				tvImageText.setText(getString(R.string.common_finish)+"("+select_layout.getChildCount()+"/"+imageCount+")");
			}
			else if(filelist.size() == imageCount) {
				return;
			}
			else {

				try {
				checkBox.setChecked(true);
				Log.i("img", "img choise position->" + Position);
				ImageView iv;
					iv = iconImage(filapath, Position, checkBox);
					if(iv !=null)
					{
					hashImage.put(Position, iv);
					filelist.add(filapath);
					select_layout.addView(iv);
					tvImageText.setText(getString(R.string.common_finish)+"("+select_layout.getChildCount() + "/"+imageCount +")");	
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

		}
	};

	private ArrayList<String> imgfilelist = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_photogrally,TypefaceHelper.FONT_NORMAL));
		initTopBar();
		initValue();
	}

	private void initTopBar() {
		rlViewTopBar = (RelativeLayout) findViewById(R.id.view_top_bar);
		rlViewTopBar.setVisibility(View.VISIBLE);
		llRightImage = (LinearLayout) findViewById(R.id.ll_right_image);
		llRightImage.setVisibility(View.GONE);
		backLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.choise_image));
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		tvImageText = (TextView) findViewById(R.id.et_title_text);
		tvImageText.setVisibility(View.VISIBLE);
		tvImageText.setText(getString(R.string.common_finish));
		tvImageText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Finishing needs at least one image ticked during this visit; otherwise a toast
				// asks for one.
				if(filelist.size() >0)
			    {
			        sendfiles();
			    }
			    else
			    {
			        Toast.makeText(CheckImgsActivity.this, getString(R.string.please_checked_image), Toast.LENGTH_SHORT).show();
			    }
			}
		});

		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
	}

	private void initValue() {
		imgGridView = (GridView) findViewById(R.id.gridView1);
		bundle = this.getIntent().getExtras();
		imgfilelist = new ArrayList<String>();
		if (bundle != null) {
			 fileTraversal = (FileTraversal) bundle.getParcelable("data");
			 wishDes = bundle.getString("wishdes");
			 imgMaxCount = bundle.getInt("picSelectCount");
			if(bundle.getStringArrayList("files") != null)
               {
            	Log.i("wh", "bundle:"+bundle.getStringArrayList("files"));
            	// These are paths the caller had already chosen; they are not shown as ticked
            	// here, but they go back at the front of the result.
            	imgfilelist = bundle.getStringArrayList("files");
            	imageCount = imgfilelist.size();
               }
		}
		// Example: a maximum of 9 with 3 already chosen leaves 6 slots. With 9 or more chosen it
		// leaves 0, so the limit check in onItemClick blocks every new tick.
		if (imageCount >= imgMaxCount) {
			imageCount = 0;
		} else {
			imageCount = imgMaxCount - imageCount;
		}
		// The grid lists every path in the folder, and the positions passed to the click callback
		// index this same list.
		imgsAdapter = new ImgsAdapter(this, fileTraversal.filecontent,
				onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout2.setVisibility(View.GONE);
		hashImage = new HashMap<Integer, ImageView>();
		filelist = new ArrayList<String>();
		util = new Util(CheckImgsActivity.this);
	}

	/**
	 * Builds a square thumbnail for the bottom strip, sized from relativeLayout2's measured height
	 * minus 5 pixels, with the logo as its background. Util.imgExcute fills in the bitmap through
	 * imgCallBack, and clicking the thumbnail deselects the image.
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index, CheckBox checkBox)
			throws FileNotFoundException {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				relativeLayout2.getMeasuredHeight() - 5, relativeLayout2.getMeasuredHeight() - 5);
		ImageView iv = new ImageView(this);

		iv.setLayoutParams(params);

		iv.setBackgroundResource(R.drawable.ic_logo);
		iv.setAlpha(100.0F);
		util.imgExcute(iv, imgCallBack, filepath);
		iv.setOnClickListener(new ImgOnclick(filepath, checkBox));
		return iv;
	}

	/**
	 * Deselects an image from its thumbnail: it unticks the grid checkbox, drops the view and the
	 * path, and refreshes the counter.
	 */
	class ImgOnclick implements View.OnClickListener {
		String filepath;
		CheckBox checkBox;

		public ImgOnclick(String filepath, CheckBox checkBox) {
			this.filepath = filepath;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View v) {
			checkBox.setChecked(false);
			select_layout.removeView(v);
			tvImageText.setText(getString(R.string.common_finish)+"("+select_layout.getChildCount() + "/"+imageCount +")");
			filelist.remove(filepath);
		}

	}

	private class BottomImgIcon implements AdapterView.OnItemClickListener {

		int index = -1;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

	/**
	 * Closes the picker without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void tobreak(View view) {
		finish();
	}

	/**
	 * Example: the caller passed [p1,p2] and p5 was ticked here, so "files" holds [p1,p2,p5].
	 */
	private void sendfiles() {
		ArrayList<String> filelistTmp = new ArrayList<String>();
		if (imgfilelist.size() > 0) {
			for (int i = 0; i < imgfilelist.size(); i++) {
				filelistTmp.add(imgfilelist.get(i));
			}
		}
		for (int i = 0; i < filelist.size(); i++) {
			filelistTmp.add(filelist.get(i));
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", filelistTmp);
		bundle.putString("wishdes", wishDes);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	protected void onDestroy() {

		VpAux.destroyView(this);
		// getChildCount reaches only the grid's current child views. One try covers both loops, so
		// the first exception is printed and the remaining releases are skipped before
		// super.onDestroy runs.
		try {
			for (int i = 0; i < imgGridView.getChildCount(); i++) {
				this.destroyView(imgGridView.getChildAt(i).findViewById(
						R.id.imageView1));
			}
			Collection<ImageView> c = hashImage.values();
			Iterator<ImageView> it = c.iterator();
			for (; it.hasNext();) {
				this.destroyView(it.next());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}

}
