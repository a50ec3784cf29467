/*
 * Builds a labelled form row from the view_title_edit_view layout: a title TextView and one input
 * control chosen from XML attributes. If a spinner array is given, a Spinner is shown; otherwise,
 * if a radio array is given, a row of RadioButtons is built; otherwise an EditText is shown.
 * initView reads the styled attributes, styles the title and picks the control. Listeners keep the
 * current choice in selectContent (spinner) or radioContent (radio), and getText returns the
 * trimmed edit text.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.weidian.R;

public class TitleEditView extends LinearLayout {
	private TextView tv_title;
	private EditText et_content;
	private Spinner spinner_content;
	private RadioGroup radio_content;
	private CharSequence[] spinnerEntries;
	private String selectContent;
	private String radioContent;
	/**
	 * Input type that addEdit gives the edit box; setInputTypes can change it later.
	 */
	private int InputTypes = 1;

	public TitleEditView(Context context, AttributeSet attrs) {
		// Every constructor ends in the three-argument one, which inflates the layout and wires
		// the children.
		this(context, attrs, 0);
	}

	public TitleEditView(Context context) {
		this(context, null);
	}

	public TitleEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing this as the root attaches the layout's children to this LinearLayout, so
		// findViewById on the returned view finds them.
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_title_edit_view, this);
		initView(view, context, attrs);
	}

	private void initView(View view, Context context, AttributeSet attrs) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		et_content = (EditText) view.findViewById(R.id.et_content);
		spinner_content = (Spinner) view.findViewById(R.id.spinner_content);
		radio_content = (RadioGroup) view.findViewById(R.id.radio_content);
		// attr
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TitleEditView);
		CharSequence title = typedArray.getText(R.styleable.TitleEditView_tevTitle);
		// Kept as a field because the spinner listener and setSelectContent index into it.
		spinnerEntries = typedArray.getTextArray(R.styleable.TitleEditView_tevSpinnerArrays);
		CharSequence[] radioEntries = typedArray.getTextArray(R.styleable.TitleEditView_tevRadioGroupArrays);
		CharSequence prompt = typedArray.getText(R.styleable.TitleEditView_tevSPinnerPrompt);

		CharSequence hint = typedArray.getText(R.styleable.TitleEditView_tevHint);

		// Falls back to the black colour resource when the attribute is absent.
		int textColor = typedArray.getColor(R.styleable.TitleEditView_tevTextColor, getResources().getColor(
				R.color.black));
		// getDimension returns pixels, so the size is applied in pixels. Falls back to 16sp when the
		// attribute is absent.
		float textSize = typedArray.getDimension(R.styleable.TitleEditView_tevTextSize, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

		tv_title.setText(title);
		tv_title.setTextColor(textColor);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		/*
		   有下拉列表项时显示下拉列表，有单选项时显示单选按钮，否则显示输入框
         */
		if (spinnerEntries != null) {
			addSpinner(context, prompt);
		} else if (radioEntries != null) {
			addRadio(context, radioEntries);
		} else {
			addEdit(hint, textColor, textSize);
		}
		// Recycled only after every attribute has been read.
		typedArray.recycle();
	}

	/**
	 * Each button gets width 0 and weight 1, so all the buttons share the row equally. Button ids
	 * are their indexes 0 to n-1.
	 */
	private void addRadio(Context context, CharSequence[] radioEntries) {
		et_content.setVisibility(View.GONE);
		spinner_content.setVisibility(View.GONE);
		radio_content.setVisibility(View.VISIBLE);
		/*
		for循环创建N个单选按钮
        */
		for (int i = 0; i < radioEntries.length; i++) {
			RadioButton rdoButton = new RadioButton(context);
			rdoButton.setButtonDrawable(R.drawable.toggle_selector);
			rdoButton.setText(radioEntries[i]);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1f);
			rdoButton.setLayoutParams(params);
			if (i == 0) {
				// The first button is checked before its listener is attached, so the listener
				// does not run; radioContent is therefore set directly here.
				radioContent = (String) radioEntries[i];
				rdoButton.setChecked(true);
			} else {
				rdoButton.setChecked(false);
			}
			rdoButton.setId(i);
			rdoButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								radioContent = (String) buttonView.getText();
							}
						}
					});
			radio_content.addView(rdoButton);
		}
	}

	private void addEdit(CharSequence hint, int textColor, float textSize) {
		/*
		   如果真有hint，当无内容输入材显示出来
         */
		if (TextUtils.isEmpty(hint)) {
			// A missing or empty hint is replaced by an empty one.
			et_content.setHint("");
		} else {
			et_content.setHint(hint);
		}
		et_content.setTextColor(textColor);
		et_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		et_content.setInputType(InputTypes);
		et_content.setVisibility(View.VISIBLE);
		spinner_content.setVisibility(View.GONE);
	}

	/**
	 * Shows the spinner over spinnerEntries, with the prompt applied only when it is non-empty.
	 * Each selection stores the chosen entry in selectContent.
	 */
	private void addSpinner(Context context, CharSequence prompt) {
		et_content.setVisibility(View.GONE);
		radio_content.setVisibility(View.GONE);
		spinner_content.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(prompt)) {
			spinner_content.setPrompt(prompt);
		}
		// 建立数据源
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				context, android.R.layout.simple_spinner_item, spinnerEntries);
		// 下拉风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置显示内容
		spinner_content.setAdapter(adapter);
		// 设置响应
		spinner_content.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectContent = (String) spinnerEntries[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Both accessors depend on the edit box having been found; getInputTypes returns 0 when it is
	 * absent.
	 */
	public void setInputTypes(int inputType) {
		if (et_content != null) {
			et_content.setInputType(inputType);
		}
	}

	public int getInputTypes() {
		if (et_content != null) {
			return et_content.getInputType();
		}
		return 0;
	}

	public TextView getTextView() {
		return tv_title;
	}

	public EditText getEditText() {
		return et_content;
	}

	public void setText(String conetnt) {
		et_content.setText(conetnt);
	}

	public void setTextColor(int color) {
		et_content.setTextColor(color);
	}

	/**
	 * Surrounding whitespace is removed, so input made only of spaces returns "".
	 */
	public String getText() {
		return et_content.getText().toString().trim();
	}

	public String getSelectContent() {
		return selectContent;
	}

	/**
	 * Scans every entry and selects the last index whose entry equals content, or index 0 if none
	 * matches. Example: entries A, B, C and content "B" select 1. This works only in spinner mode,
	 * where spinnerEntries is set.
	 */
	public void setSelectContent(String content) {
		selectContent = content;
		/*设置选定值*/
		int select = 0;
		for (int i = 0; i < spinnerEntries.length; i++) {
			if (selectContent.equals(spinnerEntries[i])) {
				select = i;
			}
		}
		spinner_content.setSelection(select);
	}

	public String getRadioContent() {
		return radioContent;
	}
}
