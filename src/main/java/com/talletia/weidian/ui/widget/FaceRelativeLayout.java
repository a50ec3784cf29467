/*
 * Builds a chat emoji panel in code: a toggle button and, below it, a seven-column grid of face
 * icons that starts hidden. The face codes are loaded the first time the grid is shown. Tapping a
 * face writes its code into et_sendmessage over the current selection. mTextWatcher, on any
 * editable where it is registered, turns the codes into face images. The input field is a public
 * field set from outside; while it is null, taps insert nothing and the keyboard is not hidden.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talletia.weidian.util.FaceConversionUtil;

import java.util.List;

/**
 * 聊天的表情面板：“表情”按钮打开/关闭表情格子，点一个表情把它的代码插入输入框，
 * 输入框里的表情代码由mTextWatcher显示为表情图片。输入框由调用者赋给et_sendmessage。
 */
public class FaceRelativeLayout extends RelativeLayout {

	public EditText et_sendmessage;
	public TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Face images are 1.2 times the input's text size, e.g. 40px text gives 48px faces.
			// Without an input field they are 20dp.
			int size = et_sendmessage == null ? dp(20) : (int) (et_sendmessage.getTextSize() * 1.2f);
			FaceConversionUtil.getInstace().setFaceSpans(getContext(), s, size);
		}
	};

	private final GridView mFaceGrid;
	private List<String> mFaces;

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Button btnFace = new Button(context);
		// A fixed id lets the grid's BELOW rule refer to the button.
		btnFace.setId(android.R.id.button1);
		btnFace.setText("表情");
		btnFace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFaceGrid.getVisibility() == VISIBLE) {
					hideFaceView();
				} else {
					showFaceView();
				}
			}
		});
		addView(btnFace, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mFaceGrid = new GridView(context);
		mFaceGrid.setNumColumns(7);
		mFaceGrid.setVisibility(GONE);
		mFaceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (et_sendmessage != null) {
					// The selection ends are -1 when the field has no selection, so they are
					// raised to 0. Min and max then order a selection made backwards.
					int start = Math.max(et_sendmessage.getSelectionStart(), 0);
					int end = Math.max(et_sendmessage.getSelectionEnd(), 0);
					// Replacing the range removes any selected text and puts the face code in its
					// place, or at the cursor.
					et_sendmessage.getText().replace(Math.min(start, end), Math.max(start, end), mFaces.get(position));
				}
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(180));
		params.addRule(BELOW, btnFace.getId());
		addView(mFaceGrid, params);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private void showFaceView() {
		// The face list and adapter are created only on the first show. Before that the grid has
		// no adapter, so no item click can reach mFaces while it is null.
		if (mFaces == null) {
			FaceConversionUtil util = FaceConversionUtil.getInstace();
			// If the shared util holds no codes yet, they are loaded from its file before being
			// read.
			if (util.getFaceCodes().isEmpty()) {
				util.getFileText(getContext());
			}
			mFaces = util.getFaceCodes();
			mFaceGrid.setAdapter(new FaceAdapter());
		}
		if (et_sendmessage != null) {
			// Hides the soft keyboard so it does not cover the face grid.
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
		}
		mFaceGrid.setVisibility(VISIBLE);
	}

	public void hideFaceView() {
		mFaceGrid.setVisibility(GONE);
	}

	private class FaceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFaces.size();
		}

		@Override
		public Object getItem(int position) {
			return mFaces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView face = (ImageView) convertView;
			// Only new views get the 40dp size and 4dp padding; recycled views keep theirs.
			if (face == null) {
				face = new ImageView(getContext());
				face.setLayoutParams(new AbsListView.LayoutParams(dp(40), dp(40)));
				face.setPadding(dp(4), dp(4), dp(4), dp(4));
			}
			// The face code also serves as the icon's content description.
			face.setContentDescription(mFaces.get(position));
			face.setImageResource(FaceConversionUtil.getInstace().getFaceResId(getContext(), mFaces.get(position)));
			return face;
		}
	}
}
